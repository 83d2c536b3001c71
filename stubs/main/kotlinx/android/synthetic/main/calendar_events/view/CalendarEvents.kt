// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.calendar_events.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import com.bralador.components.CalendarView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.widget.IcsSpinner

val View.calendar_view: CalendarView get() = findViewById(R.id.calendar_view)
val View.wl_spinner: IcsSpinner get() = findViewById(R.id.wl_spinner)
val View.condition_spinner: Spinner get() = findViewById(R.id.condition_spinner)
val View.table_view: TableView get() = findViewById(R.id.table_view)
val View.events_loading: ProgressBar get() = findViewById(R.id.events_loading)
val View.spinner_layout: LinearLayout get() = findViewById(R.id.spinner_layout)
val View.spinner_line: View get() = findViewById(R.id.spinner_line)
