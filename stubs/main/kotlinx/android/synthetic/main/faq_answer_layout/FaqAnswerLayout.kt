// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.faq_answer_layout

import android.app.Activity
import android.widget.TextView
import com.bralador.mobile3.R

val Activity.question_title: TextView get() = findViewById(R.id.question_title)
val Activity.answer_text: TextView get() = findViewById(R.id.answer_text)
