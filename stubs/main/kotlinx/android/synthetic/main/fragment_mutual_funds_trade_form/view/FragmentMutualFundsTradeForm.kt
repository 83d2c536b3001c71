// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic, View receiver form); only the ids the code uses.
package kotlinx.android.synthetic.main.fragment_mutual_funds_trade_form.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.bralador.mobile3.R
import com.bralador.mobile3.widget.ErrorEditText

/**
 * Every property here declares a non-null type over findViewById. In this stub, a view without the
 * id therefore throws NullPointerException as soon as the property is read. The
 * kotlin-android-extensions properties are platform-typed instead, so they give null there and
 * fail only where that null is used.
 */
val View.fragment_mutual_funds_trade_form_amount_field: ErrorEditText get() = findViewById(R.id.fragment_mutual_funds_trade_form_amount_field)
val View.fragment_mutual_funds_trade_form_amount_rule_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_amount_rule_container)
val View.fragment_mutual_funds_trade_form_amount_rule_text: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_amount_rule_text)
val View.fragment_mutual_funds_trade_form_amount_rule_value: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_amount_rule_value)
val View.fragment_mutual_funds_trade_form_commissions_value: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_commissions_value)
val View.fragment_mutual_funds_trade_form_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_container)
val View.fragment_mutual_funds_trade_form_disclosure: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_disclosure)
val View.fragment_mutual_funds_trade_form_drip_already_owned: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_already_owned)
val View.fragment_mutual_funds_trade_form_drip_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_container)
val View.fragment_mutual_funds_trade_form_drip_divider: View get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_divider)
val View.fragment_mutual_funds_trade_form_drip_header: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_header)
val View.fragment_mutual_funds_trade_form_drip_info: ImageView get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_info)
val View.fragment_mutual_funds_trade_form_drip_selection: RadioGroup get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_selection)
val View.fragment_mutual_funds_trade_form_drip_top_divider: View get() = findViewById(R.id.fragment_mutual_funds_trade_form_drip_top_divider)
val View.fragment_mutual_funds_trade_form_dropdown: Spinner get() = findViewById(R.id.fragment_mutual_funds_trade_form_dropdown)
val View.fragment_mutual_funds_trade_form_dropdown_arrow: ImageView get() = findViewById(R.id.fragment_mutual_funds_trade_form_dropdown_arrow)
val View.fragment_mutual_funds_trade_form_error_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_error_container)
val View.fragment_mutual_funds_trade_form_error_text: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_error_text)
val View.fragment_mutual_funds_trade_form_fund_info_button: Button get() = findViewById(R.id.fragment_mutual_funds_trade_form_fund_info_button)
val View.fragment_mutual_funds_trade_form_header_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_header_container)
val View.fragment_mutual_funds_trade_form_header_info: ImageView get() = findViewById(R.id.fragment_mutual_funds_trade_form_header_info)
val View.fragment_mutual_funds_trade_form_header_progress_bar: ProgressBar get() = findViewById(R.id.fragment_mutual_funds_trade_form_header_progress_bar)
val View.fragment_mutual_funds_trade_form_quote_change: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_change)
val View.fragment_mutual_funds_trade_form_quote_info: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_info)
val View.fragment_mutual_funds_trade_form_quote_price: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_price)
val View.fragment_mutual_funds_trade_form_quote_tag_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_tag_container)
val View.fragment_mutual_funds_trade_form_quote_tag_no_load: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_tag_no_load)
val View.fragment_mutual_funds_trade_form_quote_tag_no_transaction_fee: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_tag_no_transaction_fee)
val View.fragment_mutual_funds_trade_form_quote_tag_premier_list: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_tag_premier_list)
val View.fragment_mutual_funds_trade_form_quote_timestamp: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_quote_timestamp)
val View.fragment_mutual_funds_trade_form_reduce_position_amount_field: ErrorEditText get() = findViewById(R.id.fragment_mutual_funds_trade_form_reduce_position_amount_field)
val View.fragment_mutual_funds_trade_form_review_button: Button get() = findViewById(R.id.fragment_mutual_funds_trade_form_review_button)
val View.fragment_mutual_funds_trade_form_review_progress: ProgressBar get() = findViewById(R.id.fragment_mutual_funds_trade_form_review_progress)
val View.fragment_mutual_funds_trade_form_scroll_view: ScrollView get() = findViewById(R.id.fragment_mutual_funds_trade_form_scroll_view)
val View.fragment_mutual_funds_trade_form_search_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_search_container)
val View.fragment_mutual_funds_trade_form_search_error: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_search_error)
val View.fragment_mutual_funds_trade_form_search_symbol: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_search_symbol)
val View.fragment_mutual_funds_trade_form_sell_market_value: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_sell_market_value)
val View.fragment_mutual_funds_trade_form_sell_position_controls: RadioGroup get() = findViewById(R.id.fragment_mutual_funds_trade_form_sell_position_controls)
val View.fragment_mutual_funds_trade_form_sell_shares_value: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_sell_shares_value)
val View.fragment_mutual_funds_trade_form_sell_state_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_sell_state_container)
val View.fragment_mutual_funds_trade_form_tax_lot_method_info: ImageView get() = findViewById(R.id.fragment_mutual_funds_trade_form_tax_lot_method_info)
val View.fragment_mutual_funds_trade_form_taxlot_dropdown: Spinner get() = findViewById(R.id.fragment_mutual_funds_trade_form_taxlot_dropdown)
val View.fragment_mutual_funds_trade_form_taxlot_dropdown_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_form_taxlot_dropdown_container)
val View.fragment_mutual_funds_trade_form_total_value: TextView get() = findViewById(R.id.fragment_mutual_funds_trade_form_total_value)
val View.fragment_mutual_funds_trade_unavailable_error_container: LinearLayout get() = findViewById(R.id.fragment_mutual_funds_trade_unavailable_error_container)
