// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.item_upcoming_position_view.view

import android.view.View
import android.widget.TextView
import com.bralador.mobile3.R

val View.position_text: TextView get() = findViewById(R.id.position_text)
