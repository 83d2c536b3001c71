// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.activity_faqs

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralador.mobile3.R

val Activity.faq_layout: LinearLayout get() = findViewById(R.id.faq_layout)
val Activity.announcement_container: LinearLayout get() = findViewById(R.id.announcement_container)
val Activity.announcement_title: TextView get() = findViewById(R.id.announcement_title)
val Activity.announcement_body: TextView get() = findViewById(R.id.announcement_body)
