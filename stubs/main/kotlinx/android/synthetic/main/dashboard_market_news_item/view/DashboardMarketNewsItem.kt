// The view properties that the kotlin-android-extensions Gradle plugin generated for layout
// dashboard_market_news_item (View receiver form), in their plainest form.
package kotlinx.android.synthetic.main.dashboard_market_news_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralador.mobile3.R

val View.news_image_net: ImageView get() = findViewById(R.id.news_image_net)
val View.news_image_default: ImageView get() = findViewById(R.id.news_image_default)
val View.news_datetime: TextView get() = findViewById(R.id.news_datetime)
val View.news_headline: TextView get() = findViewById(R.id.news_headline)
