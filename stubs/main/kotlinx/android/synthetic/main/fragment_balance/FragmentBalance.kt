/* What the kotlin-android-extensions plugin generated for layout fragment_balance (missing code): a view property per id used. */
package kotlinx.android.synthetic.main.fragment_balance

import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.bralador.mobile3.R

val Fragment.fragment_balance_viewpager: ViewPager2 get() = view!!.findViewById(R.id.fragment_balance_viewpager)
val Fragment.fragment_balance_tabs: TabLayout get() = view!!.findViewById(R.id.fragment_balance_tabs)
