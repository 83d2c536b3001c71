/*
 * Builds a card for one account call from the arguments packed by newInstance: title, message,
 * call value, account label, current value and whether to show that value. onCreateView reads the
 * Bundle, inflates the card layout, fills it through addCalls, and then tints the top layout in
 * night mode. addCalls reaches views through a ViewHolder resolved over mViewIds and wires the
 * info icon to MessagesDefinitionActivity. When showMarginCallPushNotification holds, it swaps the
 * footer header for a tappable prompt that opens SettingsActivity.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile.util.CallMessagesUtil
import com.bralador.mobile3.R
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.mobile3.util.Utils
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class CallsCardFragment : Fragment() {

    /**
     * Ids handed to ViewHolder.resolveViewHolder; every id this class reads through a holder
     * appears in this array.
     */
    @IdRes
    private val mViewIds = intArrayOf(
            R.id.calls_potential_call_title,
            R.id.calls_account_balance,
            R.id.calls_current_value,
            R.id.calls_account_balance,
            R.id.message,
            R.id.item_view_pager_header,
            R.id.calls_footer_alt_header,
            R.id.calls_current_value_layout,
            R.id.item_view_pager_account_name_value,
            R.id.calls_top_layout,
            R.id.calls_action_label,
            R.id.calls_push_notification_message,
            R.id.calls_definition_info_icon,
            R.id.calls_current_label,
            R.id.item_view_pager_top_layout,
            R.id.item_view_pager_message_title,
            R.id.item_view_pager_account_name_value,
            R.id.item_view_pager_definition_info_icon,
            R.id.item_view_pager_message,
            R.id.item_view_pager_footer
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // With no arguments every value is null and the card keeps its layout's own text; with
        // arguments, a missing key gives the default shown.
        val callTitle = arguments?.getString(KEY_CALL_TITLE, "")
        val callMsg = arguments?.getString(KEY_CALL_MSG, "")
        val callValue = arguments?.getDouble(KEY_CALL_VALUE, 0.0)
        val callAccLabel = arguments?.getString(KEY_CALL_ACC_LABEL, "")
        val currentCallValue = arguments?.getDouble(KEY_CALL_CURRENT_VALUE, 0.0)
        val showCurrentCallValue = arguments?.getBoolean(KEY_SHOW_CALL_CURRENT_VALUE, false)

        val view = inflater.inflate(R.layout.fragment_calls_card, container, false)

        if (callTitle != null && callMsg != null && currentCallValue != null && showCurrentCallValue != null && callValue != null && callAccLabel != null) {
            // context is null when the fragment is not attached, in which case the fields stay
            // unfilled.
            context?.let { addCalls(it, view, callTitle, callMsg, callValue, callAccLabel, currentCallValue, showCurrentCallValue) }
        }

        context?.let { context ->
            val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // Only UI_MODE_NIGHT_YES changes anything; in day or undefined mode the top layout
            // keeps its layout colour.
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    val holder = ViewHolder.resolveViewHolder(view, *mViewIds)
                    holder.getLinearLayout(R.id.calls_top_layout)?.backgroundColor = context.getColor(R.color.transition_background_start)
                }
            }
        }

        return view
    }

    private fun addCalls(context: Context, view: View, callTitle: String, callMsg: String, callValue: Double, callAccLabel: String, currentCallValue: Double, showCurrentCallValue: Boolean) {
        val holder = ViewHolder.resolveViewHolder(view, *mViewIds)
        holder.setTextViewText(R.id.item_view_pager_header, callTitle)
        holder.setTextViewText(R.id.calls_potential_call_title, callTitle)
        // The body title gets a trailing colon while the header keeps the plain text, so a title
        // "X" shows as "X:" here.
        holder.getTextView(R.id.calls_potential_call_title)?.append(":")
        holder.setTextViewText(R.id.item_view_pager_account_name_value, callAccLabel)
        holder.setTextViewText(R.id.calls_account_balance, Utils.formatCurrency(callValue, 1.0))
        // The current value is still formatted and set even when its layout is hidden.
        holder.setViewVisible(R.id.calls_current_value_layout, showCurrentCallValue)
        holder.setTextViewText(R.id.calls_current_value, Utils.formatCurrency(currentCallValue, 1.0))

        holder.getImageView(R.id.calls_definition_info_icon)?.setOnClickListener {
            context.startActivity(MessagesDefinitionActivity.createIntent(context, callTitle, callMsg))
        }

        // Sets the default footer state, with the prompt hidden and the alternate header shown;
        // the branch below inverts both.
        holder.setViewVisibility(R.id.calls_push_notification_message, View.GONE)
        holder.setViewVisibility(R.id.calls_footer_alt_header, View.VISIBLE)

        if (showMarginCallPushNotification(callTitle)) {
            // The string resource is parsed as HTML in legacy mode so its markup renders as styled
            // text.
            val htmlText = HtmlCompat.fromHtml(context.getString(R.string.margin_call_push_notification), HtmlCompat.FROM_HTML_MODE_LEGACY)
            holder.getTextView(R.id.calls_push_notification_message)?.setOnClickListener { context.startActivity(SettingsActivity.createIntent(context)) }
            holder.setViewVisibility(R.id.calls_push_notification_message, View.VISIBLE)
            holder.setTextViewText(R.id.calls_push_notification_message, htmlText)
            holder.setViewVisibility(R.id.calls_footer_alt_header, View.GONE)
        }

        // Night mode also recolours the account label text, separately from the background change
        // made in onCreateView.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                // Night mode is active. Row View Changes
                holder.getTextView(R.id.item_view_pager_account_name_value)?.textColor = context.getColor(R.color.transition_dark_mode_text_color)
            }
        }
    }

    /**
     * True only when all three conditions hold: the primary account is a margin account,
     * margin-call alerts are off in AccountSettings, and the title equals one of the two
     * regulation call titles from CallMessagesUtil. For example, a regulation call on a margin
     * account whose alerts are already on shows no prompt.
     */
    private fun showMarginCallPushNotification(callTitle: String): Boolean {
        return Base.getAccountManager().isPrimaryAccountMargin &&
                !AccountSettings.isMarginCallAlertsEnabled() &&
                (callTitle == CallMessagesUtil.CallMessage.getValue(CallMessagesUtil.CallMessage.REGULATION_CALL_TITLE) ||
                        callTitle == CallMessagesUtil.CallMessage.getValue(CallMessagesUtil.CallMessage.POTENTIAL_REGULATION_CALL_TITLE))
    }

    companion object {
        private const val KEY_CALL_TITLE = "call_title"
        private const val KEY_CALL_MSG = "call_msg"
        private const val KEY_CALL_VALUE = "call_value"
        private const val KEY_CALL_ACC_LABEL = "call_acc_label"
        private const val KEY_CALL_CURRENT_VALUE = "call_currrent_value"
        private const val KEY_SHOW_CALL_CURRENT_VALUE = "show_call_current_value"

        @JvmStatic
        fun newInstance(callTitle: String, callMsg: String, callValue: Double, accLabel: String, callCurrentValue: Double, showCallCurrentValue: Boolean): CallsCardFragment {
            return CallsCardFragment().apply {
                // Keys match those read in onCreateView; storing the values as fragment arguments
                // keeps them when the system recreates the fragment.
                arguments = bundleOf(KEY_CALL_TITLE to callTitle,
                        KEY_CALL_MSG to callMsg,
                        KEY_CALL_VALUE to callValue,
                        KEY_CALL_ACC_LABEL to accLabel,
                        KEY_CALL_CURRENT_VALUE to callCurrentValue,
                        KEY_SHOW_CALL_CURRENT_VALUE to showCallCurrentValue)
            }
        }
    }
}
