// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.fragment_education

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.bralador.mobile3.R
import com.google.android.material.tabs.TabLayout

val Fragment.fragment_education_viewpager: ViewPager2 get() = view!!.findViewById(R.id.fragment_education_viewpager)
val Fragment.fragment_education_tabs: TabLayout get() = view!!.findViewById(R.id.fragment_education_tabs)
val Fragment.fragment_education_cardview: CardView get() = view!!.findViewById(R.id.fragment_education_cardview)
