/* What the kotlin-android-extensions plugin generated for layout fragment_zero_positions (missing code): a view property per id used. */
package kotlinx.android.synthetic.main.fragment_zero_positions

import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.bralador.mobile3.R

val Fragment.trade_button: Button get() = view!!.findViewById(R.id.trade_button)
val Fragment.learn_trade_button: Button get() = view!!.findViewById(R.id.learn_trade_button)
val Fragment.see_cost_basis: TextView get() = view!!.findViewById(R.id.see_cost_basis)
