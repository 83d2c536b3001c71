// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.layout_viewpager2

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.bralador.mobile3.R

val Activity.layout_viewpager2_viewpager: ViewPager2 get() = findViewById(R.id.layout_viewpager2_viewpager)
