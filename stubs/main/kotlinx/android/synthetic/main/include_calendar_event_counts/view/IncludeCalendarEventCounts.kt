// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.include_calendar_event_counts.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile3.R
import com.bralador.mobile3.widget.IcsSpinner

/**
 * In this stub each property declares a non-null type. Reading one on a view that lacks the id
 * throws NullPointerException at once, unlike the kotlin-android-extensions properties, whose
 * platform types give null.
 */
val View.position_event_count: RecyclerView get() = findViewById(R.id.position_event_count)
val View.calendar_navigation_layout: LinearLayout get() = findViewById(R.id.calendar_navigation_layout)
val View.earning_layout: LinearLayout get() = findViewById(R.id.earning_layout)
val View.dividend_layout: LinearLayout get() = findViewById(R.id.dividend_layout)
val View.ratings_layout: LinearLayout get() = findViewById(R.id.ratings_layout)
val View.splits_layout: LinearLayout get() = findViewById(R.id.splits_layout)
val View.ipos_layout: LinearLayout get() = findViewById(R.id.ipos_layout)
val View.economics_layout: LinearLayout get() = findViewById(R.id.economics_layout)
val View.conference_layout: LinearLayout get() = findViewById(R.id.conference_layout)
val View.upcoming_events: LinearLayout get() = findViewById(R.id.upcoming_events)
val View.upcoming_positions: LinearLayout get() = findViewById(R.id.upcoming_positions)
val View.wl_spinner: IcsSpinner get() = findViewById(R.id.wl_spinner)
val View.service_not_available: TextView get() = findViewById(R.id.service_not_available)
val View.event_count_layout: LinearLayout get() = findViewById(R.id.event_count_layout)
val View.count_progress_bar: ProgressBar get() = findViewById(R.id.count_progress_bar)
val View.earnings_count: TextView get() = findViewById(R.id.earnings_count)
val View.dividends_count: TextView get() = findViewById(R.id.dividends_count)
val View.ratings_count: TextView get() = findViewById(R.id.ratings_count)
val View.ipos_count: TextView get() = findViewById(R.id.ipos_count)
val View.splits_count: TextView get() = findViewById(R.id.splits_count)
val View.conference_count: TextView get() = findViewById(R.id.conference_count)
val View.economics_count: TextView get() = findViewById(R.id.economics_count)
val View.no_events: TextView get() = findViewById(R.id.no_events)
val View.toggle_icon: ImageView get() = findViewById(R.id.toggle_icon)
val View.position_toggle_icon: ImageView get() = findViewById(R.id.position_toggle_icon)
val View.no_upcoming_events_text: TextView get() = findViewById(R.id.no_upcoming_events_text)
val View.upcoming_events_date: TextView get() = findViewById(R.id.upcoming_events_date)
val View.no_upcoming_positions_text: TextView get() = findViewById(R.id.no_upcoming_positions_text)
val View.count_layout: LinearLayout get() = findViewById(R.id.count_layout)
