/*
 * Builds a card fragment that shows a pattern-day-trading message. A factory packs a title and a
 * numeric value into the fragment's arguments. onCreateView reads them back, inflates the card
 * layout and fills in the title, the account name and a round-trip message derived from the value.
 * An info icon opens a definitions screen. In system night mode, backgrounds and text colors
 * switch to dark-theme colors, both here and in the message fill, each through a view holder
 * resolved over the same shared ID list.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile3.R
import com.bralador.mobile3.trade.PatternDayTradingUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class DayTradingCardFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // If arguments is null, both values are null and the message is skipped. If a key is
        // missing, the defaults "" and 0.0 apply instead.
        val callTitle = arguments?.getString(CALL_TITLE, "")
        val callValue = arguments?.getDouble(CALL_VALUE, 0.0)

        val view = inflater.inflate(R.layout.fragment_calls_card, container, false)

        // Both values are non-null only when arguments exist, so a fragment made without
        // newInstance shows the bare layout.
        if (callTitle != null && callValue != null) {
            // context is null when the fragment is not attached, and then nothing is filled in.
            context?.let { addDayTradingMessage(it, view, callTitle, callValue) }
        }

        // In dark mode, give the card's top layout the dark background.
        context?.also {
            // Masking uiMode keeps only the night bits, so the comparison is true only when the
            // system night flag is set, not when it is unset or undefined.
            if (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                val dayTradingCardHolder =
                    ViewHolder.resolveViewHolder(view, *callCardComponentsToUpdate)
                if (dayTradingCardHolder.getLinearLayout(R.id.calls_top_layout) != null) {
                    val topLayout = dayTradingCardHolder.getLinearLayout(R.id.calls_top_layout)
                    topLayout.backgroundColor = it.getColor(R.color.transition_background_start)
                }
            }
        }
        return view
    }

    private fun addDayTradingMessage(context: Context, view: View, callTitle: String, callValue: Double) {
        // toInt truncates toward zero, so a value of 2.9 becomes 2 round trips, and NaN becomes 0.
        val potentialRoundTrips = callValue.toInt()

        val viewHolder = ViewHolder.resolveViewHolder(view, *callCardComponentsToUpdate)
        viewHolder.setTextViewText(R.id.item_view_pager_message_title, callTitle)

        // Fall back to the primary account when no selected account name is available.
        var accountName = Base.getAccountManager().selectedAccount?.displayName
        // The primary account is read only when the selected account or its display name is null.
        if (accountName == null) {
            accountName = Base.getAccountManager().primaryAccount?.displayName
        }
        viewHolder.setTextViewText(R.id.item_view_pager_account_name_value, accountName)

        viewHolder.setTextViewText(
            R.id.item_view_pager_message,
            PatternDayTradingUtil.getRoundTripDialogMessage(potentialRoundTrips)
        )

        // The listener captures the context passed in here, not the fragment's current context at
        // click time.
        viewHolder.getImageView(R.id.item_view_pager_definition_info_icon).setOnClickListener {
            context.startActivity(
                MessagesDefinitionActivity.createIntent(
                    context, PatternDayTradingUtil.roundTripDialogTitle,
                    PatternDayTradingUtil.learnMoreText
                )
            )
        }

        // Dark mode: apply the dark-theme background and text colors.
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            viewHolder.getLinearLayout(R.id.item_view_pager_top_layout)
                .backgroundColor = context.getColor(R.color.transition_background_start)
            viewHolder.getTextView(R.id.item_view_pager_message_title)
                .textColor = context.getColor(R.color.transition_dark_mode_text_color)
            viewHolder.getTextView(R.id.item_view_pager_account_name_value)
                .textColor = context.getColor(R.color.transition_dark_mode_text_color)
            viewHolder.getTextView(R.id.item_view_pager_message)
                .textColor = context.getColor(R.color.transition_dark_text_color)
        }
    }

    companion object {

        /**
         * The IDs handed to ViewHolder.resolveViewHolder in both onCreateView and
         * addDayTradingMessage. They cover the calls_ and item_view_pager_ views that the getters
         * here look up.
         */
        private val callCardComponentsToUpdate = intArrayOf(
                R.id.calls_potential_call_title, R.id.calls_account_balance,
                R.id.calls_current_value, R.id.calls_account_balance,
                R.id.message, R.id.item_view_pager_message,
                R.id.calls_footer_alt_header, R.id.calls_current_value_layout,
                R.id.item_view_pager_account_name_value,
                R.id.calls_top_layout, R.id.calls_action_label, R.id.calls_push_notification_message,
                R.id.calls_definition_info_icon, R.id.calls_current_label,
                R.id.item_view_pager_top_layout, R.id.item_view_pager_message_title,
                R.id.item_view_pager_account_name_value,
                R.id.item_view_pager_definition_info_icon, R.id.item_view_pager_message,
                R.id.item_view_pager_footer
        )

        /**
         * Argument keys shared by newInstance for writing and onCreateView for reading. Changing
         * one side alone makes the read fall back to its default.
         */
        private const val CALL_TITLE = "call_title"
        private const val CALL_VALUE = "call_value"

        /**
         * Values go into the arguments Bundle rather than constructor fields because Fragment
         * keeps its arguments when the system recreates it, so the title and value survive that.
         */
        @JvmStatic
        fun newInstance(callTitle: String, callValue: Double): DayTradingCardFragment {

            val fragment = DayTradingCardFragment()
            val args = Bundle()

            args.putString(CALL_TITLE, callTitle)
            args.putDouble(CALL_VALUE, callValue)
            fragment.arguments = args

            return fragment
        }
    }

}
