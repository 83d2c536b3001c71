/*
 * Builds a card that asks the user to verify client contact details for one account. newInstance
 * stores the account id in the fragment arguments, and onCreateView reads it back and inflates the
 * layout. When both the id and a context are present, addClientContactVerification fills the card:
 * it resolves the view ids into a ViewHolder, then sets the title, the account name and an HTML
 * message whose link colour comes from resources. Tapping the message opens the profile screen and
 * logs a click event, and night mode recolours the card.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.MyProfileActivity

class ClientContactVerificationCardFragment : Fragment() {
    /**
     * The view ids handed to ViewHolder.resolveViewHolder; every item_view_pager id read in
     * addClientContactVerification is in this list.
     */
    private val mViewIds = intArrayOf(
            R.id.calls_potential_call_title, R.id.calls_account_balance,
            R.id.calls_current_value, R.id.calls_account_balance,
            R.id.message, 2131362215, R.id.calls_footer_alt_header,
            R.id.calls_current_value_layout, R.id.item_view_pager_account_name_value,
            R.id.calls_top_layout, R.id.calls_action_label,
            R.id.calls_push_notification_message, R.id.calls_definition_info_icon,
            R.id.calls_current_label, R.id.item_view_pager_top_layout,
            R.id.item_view_pager_message_title, R.id.item_view_pager_account_name_value,
            R.id.item_view_pager_definition_info_icon, R.id.item_view_pager_message,
            R.id.item_view_pager_footer)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The "" default means a bundle without the key yields an empty id and the card is still
        // filled; only a missing arguments bundle gives null and skips filling.
        val accountId = arguments?.getString(ACCOUNT_ID_EXTRA, "")

        val view = inflater.inflate(R.layout.fragment_client_contact_verification_card, container, false)
        if (accountId != null) {
            // With no attached host the context is null, and the inflated layout is returned
            // unfilled.
            context?.let {
                addClientContactVerification(it, view, accountId)
            }
        }

        return view
    }

    private fun addClientContactVerification(context: Context, view: View, accountID: String) {
        val holder = ViewHolder.resolveViewHolder(view, *mViewIds)
        // The message names the account passed in, while the header below shows the selected
        // account, falling back to the primary one.
        val selectedAccountName = Base.getAccountManager().getAccountDisplayName(accountID)

        holder.setTextViewText(R.id.item_view_pager_message_title, context.getString(R.string.client_contact_verification_title))
        val selectedAccount = Base.getAccountManager().selectedAccount?.displayName
                ?: Base.getAccountManager().getPrimaryAccount()?.displayName
        holder.setTextViewText(R.id.item_view_pager_account_name_value, selectedAccount)

        // getColor returns ARGB, and masking with 0xffffff drops the alpha, so 0xFF336699 becomes
        // "#336699"; the name and this colour are the string's format arguments.
        val contactVerificationMessageFormat = context.getString(R.string.client_contact_verification, selectedAccountName,
                "#%06x".format(ContextCompat.getColor(context, R.color.textLink) and 0xffffff))
        val htmlMessage = HtmlCompat.fromHtml(contactVerificationMessageFormat, HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.setTextViewText(R.id.item_view_pager_message, htmlMessage)
        // The whole message view takes the tap, not only the coloured span: it starts the profile
        // intent for accountID, then records the clickstream event.
        holder.getTextView(R.id.item_view_pager_message).setOnClickListener {
            context.startActivity(MyProfileActivity.createClientContactIntent(context, accountID))

            Tracker.track(Action("android:client contact verification:soft interrupt:review now",
                    vendorType = VendorType.CLICKSTREAM))
        }

        holder.setViewVisibility(R.id.item_view_pager_definition_info_icon, View.GONE)

        // Masking uiMode keeps only the night bits; the colours are overridden only for NIGHT_YES,
        // otherwise the layout's own colours stay.
        if (context.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK).equals(Configuration.UI_MODE_NIGHT_YES)) {
            holder.getLinearLayout(R.id.item_view_pager_top_layout).setBackgroundColor(context.getColor(R.color.transition_background_start))
            holder.getTextView(R.id.item_view_pager_message_title).setTextColor(context.getColor(R.color.transition_dark_mode_text_color))
            holder.getTextView(R.id.item_view_pager_account_name_value).setTextColor(context.getColor(R.color.transition_dark_mode_text_color))
            holder.getTextView(R.id.item_view_pager_message).setTextColor(context.getColor(R.color.transition_dark_text_color))
        }
    }

    companion object {
        private const val ACCOUNT_ID_EXTRA = "accountId"

        @JvmStatic
        fun newInstance(accountID: String): ClientContactVerificationCardFragment = ClientContactVerificationCardFragment().apply {
            arguments = Bundle().apply {
                putString(ACCOUNT_ID_EXTRA, accountID)
            }
        }
    }
}
