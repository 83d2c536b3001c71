/* What the kotlin-android-extensions plugin generated for layout fragment_dashboard_indices (missing code): a view property per id used. */
package kotlinx.android.synthetic.main.fragment_dashboard_indices

import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.bralador.mobile3.R

/**
 * Each property runs findViewById again on every read, unlike the plugin's generated code, which
 * keeps found views in a per-fragment cache until onDestroyView clears it.
 */
val Fragment.market_session_label: TextView get() = view!!.findViewById(R.id.market_session_label)
val Fragment.market_countdown_label: TextView get() = view!!.findViewById(R.id.market_countdown_label)
val Fragment.market_countdown_timer: TextView get() = view!!.findViewById(R.id.market_countdown_timer)
val Fragment.dow_last_value: TextView get() = view!!.findViewById(R.id.dow_last_value)
val Fragment.dow_change_value: TextView get() = view!!.findViewById(R.id.dow_change_value)
val Fragment.dow_condense_change_value: TextView get() = view!!.findViewById(R.id.dow_condense_change_value)
val Fragment.nasdaq_last_value: TextView get() = view!!.findViewById(R.id.nasdaq_last_value)
val Fragment.nasdaq_change_value: TextView get() = view!!.findViewById(R.id.nasdaq_change_value)
val Fragment.nasdaq_condense_change_value: TextView get() = view!!.findViewById(R.id.nasdaq_condense_change_value)
val Fragment.sp500_last_value: TextView get() = view!!.findViewById(R.id.sp500_last_value)
val Fragment.sp500_change_value: TextView get() = view!!.findViewById(R.id.sp500_change_value)
val Fragment.sp500_condense_change_value: TextView get() = view!!.findViewById(R.id.sp500_condense_change_value)
val Fragment.condense_view: View get() = view!!.findViewById(R.id.condense_view)
val Fragment.detail_view: View get() = view!!.findViewById(R.id.detail_view)
val Fragment.indices_divider: View get() = view!!.findViewById(R.id.indices_divider)
