/* What the kotlin-android-extensions plugin generated for layout item_account_row (missing code): a view property per id used. */
package kotlinx.android.synthetic.main.item_account_row.view

import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.bralador.mobile3.R

val View.item_account_row_display_text: TextView get() = findViewById(R.id.item_account_row_display_text)
val View.item_account_row_balance: TextView get() = findViewById(R.id.item_account_row_balance)
val View.item_account_row_gainloss: TextView get() = findViewById(R.id.item_account_row_gainloss)
