// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.calendar_events

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.widget.IcsSpinner

val Fragment.calendar_view: CalendarView get() = view!!.findViewById(R.id.calendar_view)
val Fragment.wl_spinner: IcsSpinner get() = view!!.findViewById(R.id.wl_spinner)
val Fragment.condition_spinner: Spinner get() = view!!.findViewById(R.id.condition_spinner)
val Fragment.table_view: TableView get() = view!!.findViewById(R.id.table_view)
val Fragment.events_loading: ProgressBar get() = view!!.findViewById(R.id.events_loading)
val Fragment.spinner_layout: LinearLayout get() = view!!.findViewById(R.id.spinner_layout)
val Fragment.spinner_line: View get() = view!!.findViewById(R.id.spinner_line)
