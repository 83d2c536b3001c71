/*
 * Lists mutual-fund review disclaimers given as string resource ids, one row each. Most rows show
 * their string as plain text. In the breakpoint message, the text from "Learn more" to the end
 * becomes a link through one shared ClickableSpan. Tapping it records three analytics events and
 * opens DefinitionActivity on the breakpoint definitions list.
 */
package com.bralador.mobile3.trade

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.DefinitionActivity
import com.bralador.mobile3.presenter.balances.DefinitionsContract

class MutualFundReviewDisclaimerAdapter(private val disclaimers: List<Int>) : RecyclerView.Adapter<MutualFundReviewDisclaimerAdapter.ViewHolder>() {
    /**
     * One span instance serves every row; it takes its context from the tapped widget at click
     * time rather than holding one.
     */
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val context = widget.context
            Tracker.track(Tag(4, "android:phone:trade:mutualfunds:review:breakpoint_more_info"))
            Tracker.track(Action("android:phone:trade:mutualfunds:review:breakpoint_more_info", VendorType.ANALYTICS))
            Tracker.track(ViewState("android:phone:trade:mutualfunds:review:breakpoint_more_info", VendorType.LOCALYTICS))
            context.startActivity(DefinitionActivity.createIntent(context, DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_BREAKPOINT_MESSAGE.toString(),
                    DefinitionsContract.DefinitionViewType.LIST.toString()))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mutual_fund_review_disclaimer, parent, false))

    override fun getItemCount(): Int = disclaimers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(disclaimers[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(disclaimer: Int) {
            // Rows are told apart by resource id, not by text, so this check holds in every
            // locale.
            if (R.string.breakpoint_message == disclaimer) {
                val text = itemView.context.getString(disclaimer)

                val spannableMessage = SpannableString(text)
                // The string must contain "Learn more"; if it starts at index 40 of a 52-character
                // message, characters 40 to 51 become the link.
                val start = spannableMessage.indexOf("Learn more")
                spannableMessage.setSpan(clickableSpan, start, spannableMessage.length, 0)
                itemView.findViewById<TextView>(R.id.item_mutual_fund_review_disclaimer_text).text = spannableMessage
                // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
                itemView.findViewById<TextView>(R.id.item_mutual_fund_review_disclaimer_text).movementMethod = LinkMovementMethod.getInstance()
            } else {
                itemView.findViewById<TextView>(R.id.item_mutual_fund_review_disclaimer_text).text = itemView.context.getString(disclaimer)
            }
        }
    }
}
