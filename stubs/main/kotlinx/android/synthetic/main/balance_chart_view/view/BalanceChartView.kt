// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.balance_chart_view.view

import android.view.View
import android.widget.ProgressBar
import com.bralador.mobile.tdachart.ui.BalanceHistoryCrossHairView
import com.bralador.mobile.tdachart.ui.ChartLayout
import com.bralador.mobile3.R

val View.chart_container: ChartLayout get() = findViewById(R.id.chart_container)
val View.chart_crosshair: BalanceHistoryCrossHairView get() = findViewById(R.id.chart_crosshair)
val View.chart_progress: ProgressBar get() = findViewById(R.id.chart_progress)
