/*
 * Renders the rows of a horizontal message pager, each built from a pair of a module type and a
 * payload: margin or PDT calls, a contact-verification prompt, or a countdown banner driven by
 * tranche and feature-toggle data. getItemViewType turns each pair into one of four view-type
 * constants, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the payload back and hands it to that holder's bind. The countdown day count and the
 * selected-day timestamp are computed once, when the adapter is built, and every banner, analytics
 * event and click handler reads those same values. Several banner branches also read the tranche
 * data again at click time, so they use whatever it holds then, not what it held at bind time.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralador.mobile.Base
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.util.CallMessagesUtil
import com.bralador.mobile3.R
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.mobile3.trade.PatternDayTradingUtil
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.ClickstreamTrackingEvents
import java.time.Instant
import java.time.ZoneId
import kotlin.Pair
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * Adapter over a fixed list of pairs. The payload's runtime type must match the module type: CALLS
 * must carry a Call and CONTACT_INFO a String account id, or the casts in getItemViewType and
 * onBindViewHolder throw. TRANSITION_HUB ignores its payload.
 */
class MessagesModuleViewPager2Adapter(
    private val messageModulesList: List<Pair<MessagesPresenter.MessageModuleType, Any>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and compared again in onCreateViewHolder and
     * onBindViewHolder. The three places must stay in step, and each id maps to exactly one holder
     * class.
     */
    companion object {
        const val VIEW_TYPE_CALLS = 0
        const val VIEW_TYPE_CALLS_PDT = 1
        const val VIEW_TYPE_CONTACT = 2
        const val VIEW_TYPE_TRANSITION_HUB = 3
    }

    /**
     * Millis for the Friday reference date taken from TransitionHubDateUtil, read once when the
     * adapter is created. If that lookup gives null, 0 is used instead.
     */
    private val lastFridayTimeBeforeCd1Time = TransitionHubDateUtil.fridayBeforeCd1Millis() ?: 0L

    /**
     * Whole-day countdown between the reference Friday and the selected date, both taken as
     * LocalDate in the device's default zone. It is a val, so it does not change for the life of
     * this adapter, even if the date rolls over while the pager stays on screen. Each banner puts
     * it into its title and its analytics events.
     */
    internal val daysCountdownBasedOnLocalDate = TransitionHubDateUtil.intDayDifLocalDateTime(
        Instant.ofEpochMilli(lastFridayTimeBeforeCd1Time).atZone(ZoneId.systemDefault()).toLocalDate(),
        DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()
    )

    /**
     * The date picked by DebugTrancheOverride, reduced to a LocalDate. The countdown above reads
     * the same source separately, so both values come from the same selected date.
     */
    private val dateNowSelected = DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()
    /**
     * Start of the selected day in the default zone, as epoch milliseconds: seconds times 1000, so
     * 1,000 seconds gives 1000000. Its decimal string is attached to the click analytics events.
     */
    val dateSelected = dateNowSelected.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000

    /**
     * One page per pair. Nothing is filtered out, so an item the banners leave blank still takes a
     * page.
     */
    override fun getItemCount(): Int = messageModulesList.size

    /**
     * Chooses the view type from the module type and, for calls, from the Call itself. The
     * empty-list check returns -1, which matches none of the constants.
     */
    override fun getItemViewType(position: Int): Int {
        if (messageModulesList.isEmpty()) {
            return -1
        }

        // Destructures the pair into module type and payload. The payload is needed here only to
        // tell the two kinds of call apart.
        val (type, listItem) = messageModulesList[position]

        return when (type) {
            // One CALLS module can produce two layouts. A Call that PatternDayTradingUtil flags as
            // PDT gets the PDT view type and holder, and any other Call gets the plain calls view
            // type.
            MessagesPresenter.MessageModuleType.CALLS ->
                (listItem as Call).run { if (PatternDayTradingUtil.isCallPDT(this)) VIEW_TYPE_CALLS_PDT else VIEW_TYPE_CALLS }
            MessagesPresenter.MessageModuleType.CONTACT_INFO -> VIEW_TYPE_CONTACT
            MessagesPresenter.MessageModuleType.TRANSITION_HUB -> VIEW_TYPE_TRANSITION_HUB
        }
    }

    /**
     * Inflates a layout per view type without attaching it to the parent, as RecyclerView
     * requires. The PDT and contact holders share item_view_pager and look up the same ids in it,
     * while calls and the countdown banner have their own layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CALLS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_call_view_pager, parent, false)
                MessageCallsViewHolder(view)
            }

            VIEW_TYPE_CALLS_PDT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_pager, parent, false)
                MessageCallsPDTViewHolder(view)
            }

            VIEW_TYPE_CONTACT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_pager, parent, false)
                MessageContactViewHolder(view)
            }

            VIEW_TYPE_TRANSITION_HUB -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_transition_banner_view_pager_countdown_alt_header, parent, false)
                MessageTransitionHubViewHolder(view)
            }

            else -> MessageCallsViewHolder(parent)
        }
    }

    /**
     * Binds using the type the holder was created with, not by looking at the payload again. The
     * holder and payload casts succeed only when the list is unchanged since getItemViewType ran
     * for this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (messageModulesList.isEmpty()) return
        val listItem = messageModulesList[position].second

        // holder.itemViewType is the value getItemViewType returned when this holder was created,
        // so each branch's cast matches the holder built in onCreateViewHolder.
        when (holder.itemViewType) {
            VIEW_TYPE_CALLS_PDT -> (holder as MessageCallsPDTViewHolder).bind(listItem as Call)
            VIEW_TYPE_CALLS -> (holder as MessageCallsViewHolder).bind(listItem as Call)
            // For contact rows the payload is the account id string, which is used both to look up
            // the display name and to build the deep link.
            VIEW_TYPE_CONTACT -> (holder as MessageContactViewHolder).bind(listItem as String)
            // The banner reads all of its content from tranche and toggle data, so the list
            // payload is not passed in.
            VIEW_TYPE_TRANSITION_HUB -> (holder as MessageTransitionHubViewHolder).bind()
        }
    }

    /**
     * Decides whether the margin-call notice is shown for a call. All three must hold: the primary
     * account is a margin account, the margin-call-alert setting compares equal to false, and the
     * call title equals one of the two regulation-call titles from CallMessagesUtil. Example: a
     * regulation call on a margin primary account with alerts already on gives false, so no
     * notice.
     */
    private fun showMarginCallPushNotification(call: Call): Boolean {
        val accountManager = Base.getAccountManager()

        return accountManager.isPrimaryAccountMargin() &&
                // Margin call alerts are not turned on
                AccountSettings.isMarginCallAlertsEnabled() == false &&
                // Regulation call or potential regulation call
                (call.title == CallMessagesUtil.CallMessage.getValue(CallMessagesUtil.CallMessage.REGULATION_CALL_TITLE)
                        || call.title == CallMessagesUtil.CallMessage.getValue(CallMessagesUtil.CallMessage.POTENTIAL_REGULATION_CALL_TITLE))
    }

    /**
     * Holder for PDT calls on the shared item_view_pager layout. Every view is nullable because
     * findViewById returns null when the layout has no such id, and the ?. calls then skip that
     * view without failing.
     */
    inner class MessageCallsPDTViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val itemViewPagerMessageTitle: TextView? = itemView.findViewById(R.id.item_view_pager_message_title)
        private val itemViewPagerAccountNameValue: TextView? = itemView.findViewById(R.id.item_view_pager_account_name_value)
        private val itemViewPagerMessage: TextView? = itemView.findViewById(R.id.item_view_pager_message)
        private val itemViewPagerDefinitionInfoIcon: ImageView? = itemView.findViewById(R.id.item_view_pager_definition_info_icon)
        private val itemViewPagerTopLayout: ViewGroup? = itemView.findViewById(R.id.item_view_pager_top_layout)

        /**
         * Fills the title, account name and round-trip message for a PDT call. It also wires the
         * info icon and applies dark-mode colours.
         */
        fun bind(call: Call) {
            val context = itemView.context
            val accountManager = Base.getAccountManager()
            // The call's value is converted to an Int and used as the number of round trips that
            // getRoundTripDialogMessage puts into its text.
            val roundTripsCount = call.callValue.toInt()

            itemViewPagerMessageTitle?.text = call.title
            // Uses the selected account's display name and falls back to the primary account's
            // when there is no selected account or its name is null. It does not use the call's
            // own accountLabel, which the plain calls holder uses.
            itemViewPagerAccountNameValue?.text = accountManager.selectedAccount?.displayName
                ?: accountManager.primaryAccount?.displayName

            itemViewPagerMessage?.text = PatternDayTradingUtil.getRoundTripDialogMessage(roundTripsCount)

            // A new listener is set on every bind, replacing the one from any earlier bind, and it
            // opens the round-trip explanation dialog with this row's context.
            itemViewPagerDefinitionInfoIcon?.setOnClickListener {
                PatternDayTradingUtil.showRoundTripDialog(context)
            }

            // Masks uiMode down to its night bits so other mode flags do not affect the
            // comparison. The dark colours are applied only in night mode; in day mode the
            // layout's own colours are left as they are.
            val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                itemViewPagerTopLayout?.backgroundColor = context.getColor(R.color.transition_background_start)
                itemViewPagerMessageTitle?.textColor = context.getColor(R.color.transition_dark_mode_text_color)
                itemViewPagerAccountNameValue?.textColor = context.getColor(R.color.transition_dark_mode_text_color)
                itemViewPagerMessage?.textColor = context.getColor(R.color.transition_dark_text_color)
            }
        }
    }


    /**
     * Holder for margin and other non-PDT calls on item_call_view_pager. It shows the title, the
     * call amount, the optional current value, a tooltip and, when it applies, a notice about
     * turning on margin-call alerts.
     */
    inner class MessageCallsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val callsMessageTitle: TextView? = itemView.findViewById(R.id.calls_message_title)
        private val callsPotentialCallTitle: TextView? = itemView.findViewById(R.id.calls_potential_call_title)
        private val itemViewPagerAccountNameValue: TextView? = itemView.findViewById(R.id.item_view_pager_account_name_value)
        private val callsAccountBalance: TextView? = itemView.findViewById(R.id.calls_account_balance)
        private val callsCurrentValueLayout: ViewGroup? = itemView.findViewById(R.id.calls_current_value_layout)
        private val callsCurrentValue: TextView? = itemView.findViewById(R.id.calls_current_value)
        private val callsDefinitionInfoIcon: ImageView? = itemView.findViewById(R.id.calls_definition_info_icon)
        private val callsPushNotificationMessage: TextView? = itemView.findViewById(R.id.calls_push_notification_message)
        private val callsFooterAltHeader: View? = itemView.findViewById(R.id.calls_footer_alt_header)

        fun bind(call: Call) {
            // The title goes into two views, the main title and the title with a trailing colon.
            // Which one appears is left to the layout.
            callsMessageTitle?.text = call.title
            callsPotentialCallTitle?.text = call.title
            // append adds the colon after the text set on the line above, so this order matters:
            // with the title "Call" the view shows "Call:".
            callsPotentialCallTitle?.append(":")
            itemViewPagerAccountNameValue?.text = call.accountLabel
            callsAccountBalance?.text = Utils.formatCurrency(call.callValue, 1.0)
            // The current-value row is hidden when showCurrentValue() returns false. The text for
            // that row is still formatted on the next line either way.
            callsCurrentValueLayout?.visibility = if(call.showCurrentValue()) View.VISIBLE else View.GONE
            callsCurrentValue?.text = Utils.formatCurrency(call.currentValue!!, 1.0)

            // A new tooltip view and popup are created on each click. The tooltip is inflated with
            // no parent, so it is measured before the offset is computed, and the x offset centres
            // it under the icon. A 48 px icon gives a y offset of 24.
            callsDefinitionInfoIcon?.setOnClickListener {
                val layoutView = LayoutInflater.from(it.context).inflate(R.layout.tooltip_layout, null).apply {
                    findViewById<TextView>(R.id.textViewTooltip).text = call.callMessage
                }

                PopupWindow(layoutView).apply {
                    isFocusable = true
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    elevation = it.resources.getDimension(R.dimen.default_elevation)
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    layoutView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    showAsDropDown(it, it.width / 2 - layoutView.measuredWidth / 2, it.height / 2, Gravity.CENTER_HORIZONTAL)
                }
            }

            // Puts the notice and the footer back to their default state before the check. A
            // recycled holder may have shown the notice for an earlier call, and without this
            // reset it would stay visible for a call that does not qualify.
            callsPushNotificationMessage?.visibility = View.GONE
            callsFooterAltHeader?.visibility = View.VISIBLE

            // When the notice applies, it replaces the footer. The footer is hidden so that only
            // one of the two shows.
            if (showMarginCallPushNotification(call)) {
                // The notice string resource is parsed as legacy-mode HTML, so any markup in it is
                // rendered rather than shown as literal tags.
                val notice = HtmlCompat.fromHtml(
                    itemView.context.getString(R.string.margin_call_push_notification),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )

                // The click listener is given this holder instance.
                callsPushNotificationMessage?.setOnClickListener(PushNotificationClickListener(this))
                callsPushNotificationMessage?.visibility = View.VISIBLE
                callsPushNotificationMessage?.text = notice
                callsFooterAltHeader?.visibility = View.GONE
            }

            // Only the account name gets a dark-mode colour in this layout; the other views keep
            // the colours the layout sets.
            val currentNightMode = itemView.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                itemViewPagerAccountNameValue?.textColor = itemView.context.getColor(R.color.transition_dark_mode_text_color)
            }
        }
    }

    /**
     * Holder for the contact-verification prompt. It reuses item_view_pager and the same view ids
     * as the PDT holder, but hides the info icon and makes the message clickable.
     */
    inner class MessageContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val itemViewPagerMessageTitle: TextView? = itemView.findViewById(R.id.item_view_pager_message_title)
        private val itemViewPagerAccountNameValue: TextView? = itemView.findViewById(R.id.item_view_pager_account_name_value)
        private val itemViewPagerMessage: TextView? = itemView.findViewById(R.id.item_view_pager_message)
        private val itemViewPagerDefinitionInfoIcon: ImageView? = itemView.findViewById(R.id.item_view_pager_definition_info_icon)
        private val itemViewPagerTopLayout: ViewGroup? = itemView.findViewById(R.id.item_view_pager_top_layout)

        /**
         * accountID is the payload string from the module list. It names the account in the
         * message and goes into the deep link.
         */
        fun bind(accountID: String) {
            val context = itemView.context
            // The name in the message comes from the payload's account id. The header line below
            // uses the selected or primary account instead, so the two can name different
            // accounts.
            val accountName = Base.getAccountManager().getAccountDisplayName(accountID)

            itemViewPagerMessageTitle?.text = context.getString(R.string.client_contact_verification_title)
            itemViewPagerAccountNameValue?.text = Base.getAccountManager().selectedAccount?.displayName
                ?: Base.getAccountManager().primaryAccount?.displayName
            // getColor gives an ARGB int, and masking with 0xffffff drops the alpha byte. Example:
            // 0xFF1A73E8 becomes 0x1A73E8, which toHexString writes as "#1a73e8" in lower case.
            val colorHex = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.textLink) and 0xffffff)

            // The account name and the colour string are format arguments to the string resource.
            // The result is parsed as legacy-mode HTML on the next line, so markup in the template
            // is rendered, not shown as text.
            val messageTemplate = context.getString(R.string.client_contact_verification, accountName, colorHex)
            val msg = HtmlCompat.fromHtml(messageTemplate, HtmlCompat.FROM_HTML_MODE_LEGACY)

            itemViewPagerMessage?.text = msg
            // A click builds an ACTION_VIEW intent for the account-nav deep link with the account
            // id as a query parameter. It adds BROWSABLE and DEFAULT so activities that filter on
            // either category can match, then starts it from the row's context.
            itemViewPagerMessage?.setOnClickListener {
                val uri = Uri.parse("account-nav://contact-verify?accountId=$accountID")
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    addCategory(Intent.CATEGORY_DEFAULT)
                }

                context.startActivity(intent)
            }
            // The shared layout's info icon has no use on this row, so it is hidden.
            itemViewPagerDefinitionInfoIcon?.visibility = View.GONE

            // Same dark-mode treatment as the PDT holder, applied to the same four views of the
            // shared layout.
            val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                itemViewPagerTopLayout?.backgroundColor = context.getColor(R.color.transition_background_start)
                itemViewPagerMessageTitle?.textColor = context.getColor(R.color.transition_dark_mode_text_color)
                itemViewPagerAccountNameValue?.textColor = context.getColor(R.color.transition_dark_mode_text_color)
                itemViewPagerMessage?.textColor = context.getColor(R.color.transition_dark_text_color)
            }
        }
    }

    /**
     * Holder for the countdown banner on the alt-header layout. bind picks either a single generic
     * banner or a banner for the current period and customer code, and the helpers below fill the
     * title, subtitle, body and button texts and wire the buttons.
     */
    inner class MessageTransitionHubViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The adapter holding this row; its click listeners read the countdown from it.
        internal val adapter get() = this@MessagesModuleViewPager2Adapter

        /**
         * The main call-to-action button. Its text and click target change with the branch that
         * fills the banner.
         */
        private val clweButtonAltHeader: Button? = itemView.findViewById(R.id.clwe_button_alt_header)
        private val clweTitle1AltHeader: TextView? = itemView.findViewById(R.id.clwe_title1_alt_header)
        private val clweTitle2AltHeader: TextView? = itemView.findViewById(R.id.clwe_title2_alt_header)
        private val clweBodyAltHeader: TextView? = itemView.findViewById(R.id.clwe_body_alt_header)
        /**
         * A second button that only the SE branches make visible. None of the code here hides it
         * again.
         */
        private val clweTHExtraButton: Button? = itemView.findViewById(R.id.clwe_th_extra_button)

        /**
         * isThSpecificRoute decides between the period- and code-specific banners and the single
         * generic banner. Both helpers take this holder and the item view's context.
         */
        fun bind() {
            if (TransitionHubDateUtil.isThSpecificRoute()) {
                addThSpecificCountdownBanner(this, itemView.context)
            } else {
                addThGenericCountdownBanner(this, itemView.context)
            }
        }
        /**
         * Fills the banner from the _transitionHub_1 messages of the current tranche when that
         * feature toggle is on. When the toggle is off or null, nothing is set and the views keep
         * whatever the layout or an earlier bind left in them.
         */
        private fun addThGenericCountdownBanner(
            viewHolder: MessageTransitionHubViewHolder,
            context: Context
        ) {
            // The toggle check uses == true, so a missing toggle object or a null flag counts as
            // off.
            if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_1Enabled == true) {
                // Replaces the "~countdown~" token in the header with the day count. Example:
                // "~countdown~ days to go" with a count of 5 becomes "5 days to go". A null header
                // stays null.
                val genericCountDownDateString =
                    TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._messageHeader
                        ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())

                val genericCountdownBody =
                    TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._message
                // The body goes through relDateFormatToFridayBefore here and once more when it is
                // put into the body view below.
                var genericRelDateFormatBody = TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                // Button text comes straight from the tranche message; null leaves the button with
                // no text.
                viewHolder.clweButtonAltHeader?.text =
                    TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._buttonText

                viewHolder.clweTitle1AltHeader?.text =
                    TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountDownDateString)

                // The generic banner has no second title, so that view is hidden.
                viewHolder.clweTitle2AltHeader?.visibility = View.GONE
                viewHolder.clweBodyAltHeader?.text = TransitionHubDateUtil.relDateFormatToFridayBefore(genericRelDateFormatBody)

                // An impression event is sent each time the row is bound, including rebinds after
                // scrolling, tagged with the day count, for example "5 days".
                Tracker.track(
                    Action(
                        "Messages Module",
                        VendorType.CLICKSTREAM,
                        null,
                        ClickstreamTrackingEvents.GENERAL.name,
                        arrayListOf(
                            "transition",
                            "hero",
                            "$daysCountdownBasedOnLocalDate days",
                            "impression"
                        )
                    )
                )

                // The click sends a click event with the same tags as the impression, then reads
                // the link afresh from the current tranche.
                viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                    Tracker.track(
                        Action(
                            "Messages Module",
                            VendorType.CLICKSTREAM,
                            null,
                            ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf(
                                "transition",
                                "hero",
                                "$daysCountdownBasedOnLocalDate days",
                                "click"
                            )
                        )
                    )
                    // The link is looked up at click time. When it is null or empty, the click is
                    // only tracked and nothing is opened.
                    val linkUrl = TransitionHubDateUtil.currentTranche()?._features
                        ?._messages?._transitionHub_1?._linkURL
                    if (!linkUrl.isNullOrEmpty()) {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                    }
                }
            }
        }

        /**
         * Chooses the banner from the current period (TH_2 or TH_3) and the customer codes in
         * selectedCusAcl, checked in the order CP, CS, SE. The first code that is present and
         * whose toggle is on fills the banner, and CP and CS then return. A code that is present
         * but toggled off falls through to the next check. Example: with both "CP" and "SE"
         * present and the CP toggle on, only the CP banner shows and the extra button is never set
         * up.
         */
        private fun addThSpecificCountdownBanner(
            viewHolder: MessageTransitionHubViewHolder,
            context: Context
        ) {
            // TH_2 branch. Titles here use the countdown and switch to a fixed resource title when
            // the count is 0. Any period other than TH_2 or TH_3 sets nothing.
            if (TransitionHubDateUtil.currentTHPeriod() == TransitionHubDateUtil.THPeriod.TH_2) {
                // == true treats a null code list as not containing the code.
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CPEnabled == true) {
                        // warningChangesFilteredValue() picks the message block the CP banner
                        // uses, and the button text, title, subtitle, body and link all come from
                        // that one object.
                        val th2CpMelBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                            ?._transitionHub_2_CP?.warningChangesFilteredValue()

                        // Only the TH_2 CP title has a fallback: when the filtered header is null,
                        // the string resource title is used. The CS and SE titles have none and
                        // can be null.
                        var th2CpTitleBanner = th2CpMelBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                            ?: context.getString(R.string.info_schwab_transition_center_title)

                        val genericCountdownBody =
                            th2CpMelBanner?._message

                        // On day 0 the countdown title is replaced by the credentials-created
                        // resource string, whatever the header said.
                        if (daysCountdownBasedOnLocalDate == 0) {
                            th2CpTitleBanner = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                        }

                        viewHolder.clweButtonAltHeader?.text = th2CpMelBanner?._buttonText
                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th2CpTitleBanner)
                        viewHolder.clweTitle2AltHeader?.text = th2CpMelBanner?._messageHeaderAlt

                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        // The click reads the filtered CP block again instead of reusing
                        // th2CpMelBanner, so the tracked link text and the opened URL reflect the
                        // tranche at click time.
                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th2CpClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_2_CP?.warningChangesFilteredValue()
                            Tracker.track(
                                Action(
                                    "Messages Module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "messages_module_cta",
                                        "table_cta_clicked",
                                        th2CpClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th2CpClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                        // Returning here keeps the CS and SE checks from overwriting the CP banner
                        // when the code list also holds those codes.
                        return
                    }
                }
                // Reached when "CP" is absent or the TH_2 CP toggle is off. It fills the banner
                // the same way from the _transitionHub_2_CS block.
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CSEnabled == true) {
                        val th2CsEtsBanner = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_CS?.warningChangesFilteredValue()
                        // With no fallback, a null header leaves the title null unless the count
                        // is 0.
                        var th2CsTitleBanner = th2CsEtsBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        val genericCountdownBody =
                            th2CsEtsBanner?._message

                        if (daysCountdownBasedOnLocalDate == 0) {
                            th2CsTitleBanner = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                        }

                        viewHolder.clweButtonAltHeader?.text = th2CsEtsBanner?._buttonText
                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th2CsTitleBanner)
                        viewHolder.clweTitle2AltHeader?.text = th2CsEtsBanner?._messageHeaderAlt

                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th2CsClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_2_CS?.warningChangesFilteredValue()
                            // Same click flow as CP, but the event is labelled "ETS Module".
                            Tracker.track(
                                Action(
                                    "ETS Module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "messages_module_cta",
                                        "table_cta_clicked",
                                        th2CsClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th2CsClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                        // Returning here skips the SE checks, so the extra button stays as it was.
                        return
                    }
                }
                // SE is checked last and has no return. When its toggle is on it fills the banner
                // and then also sets up the extra button below.
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_SEEnabled == true) {
                        val th2SeDceBanner = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?.warningChangesFilteredValue()
                        var th2SeTitleBanner = th2SeDceBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        val genericCountdownBody =
                            th2SeDceBanner?._message

                        if (daysCountdownBasedOnLocalDate == 0) {
                            th2SeTitleBanner = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                        }

                        // Unlike the CP and CS branches, the button text is read from the
                        // unfiltered _transitionHub_2_SE block, not from the filtered
                        // th2SeDceBanner.
                        viewHolder.clweButtonAltHeader?.text =
                            TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?._buttonText

                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th2SeTitleBanner)
                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)
                        viewHolder.clweTitle2AltHeader?.text =
                            th2SeDceBanner?._messageHeaderAlt

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th2SeClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_2_SE?.warningChangesFilteredValue()
                            // The SE click event uses the "DCE Module" label and "dce_module_cta"
                            // in place of "messages_module_cta".
                            Tracker.track(
                                Action(
                                    "DCE Module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "dce_module_cta",
                                        "table_cta_clicked",
                                        th2SeClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th2SeClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                    }
                    // clwe_th_extra_button_for_th_se_customers
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_SEEnabled == true) {
                        // The extra button's label comes from buttonTextTransitionCenter on the
                        // unfiltered TH_2 SE block. A null label leaves the button's existing
                        // text.
                        val useThExtraButton =
                            TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?.buttonTextTransitionCenter

                        // Runs after the SE banner, under the same toggle check, so an SE customer
                        // with the toggle on gets both the banner and the extra button.
                        enableAndSetupCLWETransitionExtraButton(
                            viewHolder,
                            context,
                            useThExtraButton
                        )
                    }
                }
            } else if (TransitionHubDateUtil.currentTHPeriod() == TransitionHubDateUtil.THPeriod.TH_3) {
                // TH_3 branch. It has the same CP, CS, SE order and returns, but the filter takes
                // the code as an argument, and there is no day-0 override. The formatted title is
                // compared with fixed phrases instead.
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CPEnabled == true) {
                        // In TH_3, warningChangesFilteredValue is given the code ("CP" here),
                        // whereas the TH_2 calls take no argument.
                        val th3CpMelBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                            ?._transitionHub_3_CP?.warningChangesFilteredValue("CP")

                        // No resource fallback in TH_3: a null header gives a null title, which is
                        // then only replaced if it formats to one of the fixed phrases.
                        val th3CpTitleBanner = th3CpMelBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        val th3CpTitleBanner2 = th3CpMelBanner?._messageHeaderAlt
                        val genericCountdownBody =
                            th3CpMelBanner?._message

                        viewHolder.clweButtonAltHeader?.text = th3CpMelBanner?._buttonText

                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th3CpTitleBanner)

                        // The formatted title is compared with two fixed English phrases for a
                        // count of 0 and of 1. On a match the title is replaced. Any other
                        // wording, such as a translated or reworded header, does not match and
                        // keeps the countdown title.
                        if ((TransitionHubDateUtil.relDateFormatToFridayBefore(th3CpTitleBanner) == "0 days until your move to Schwab") ||
                            (TransitionHubDateUtil.relDateFormatToFridayBefore(th3CpTitleBanner) == "1 day until your move to Schwab")
                        ) {
                            // The replacement is the header of the first _warningChanges entry of
                            // the unfiltered CP block. When the list is empty or null, or that
                            // header is null, a fixed English sentence is used.
                            viewHolder.clweTitle1AltHeader?.text =
                                TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CP
                                    ?._warningChanges?.firstOrNull()?._messageHeader
                                    ?: "Your transition to Schwab begins Friday"
                        }

                        viewHolder.clweTitle2AltHeader?.text = th3CpTitleBanner2

                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th3CpClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_3_CP?.warningChangesFilteredValue("CP")
                            // The click re-reads the filtered CP block, tracks it under
                            // "Transition CP module", and opens its link only if the link is
                            // non-empty.
                            Tracker.track(
                                Action(
                                    "Transition CP module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "messages_module_cta",
                                        "table_cta_clicked",
                                        th3CpClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th3CpClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                        return
                    }
                }
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CSEnabled == true) {
                        // CS block filtered with "CS". It is used only when CP did not already
                        // fill the banner and return.
                        val th3CsEtsBanner = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS?.warningChangesFilteredValue("CS")
                        val th3CsTitleBanner = th3CsEtsBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        val th3CsTitleBanner2 = th3CsEtsBanner?._messageHeaderAlt
                        val genericCountdownBody =
                            th3CsEtsBanner?._message

                        viewHolder.clweButtonAltHeader?.text = th3CsEtsBanner?._buttonText

                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th3CsTitleBanner)

                        // Same fixed-phrase check as CP. The fallback reads the first warning
                        // change of the CS block.
                        if ((TransitionHubDateUtil.relDateFormatToFridayBefore(th3CsTitleBanner) == "0 days until your move to Schwab") ||
                            (TransitionHubDateUtil.relDateFormatToFridayBefore(th3CsTitleBanner) == "1 day until your move to Schwab")
                        ) {
                            viewHolder.clweTitle1AltHeader?.text =
                                TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS
                                    ?._warningChanges?.firstOrNull()?._messageHeader
                                    ?: "Your transition to Schwab begins Friday"
                        }

                        viewHolder.clweTitle2AltHeader?.text = th3CsTitleBanner2

                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th3CsClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_3_CS?.warningChangesFilteredValue("CS")
                            Tracker.track(
                                Action(
                                    "Transition ETS module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "messages_module_cta",
                                        "table_cta_clicked",
                                        th3CsClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th3CsClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                        return
                    }
                }
                if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true) {
                    if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_SEEnabled == true) {
                        // SE block filtered with "SE". As in TH_2, there is no return after it, so
                        // the extra-button setup below still runs.
                        val th3SeDceBanner = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?.warningChangesFilteredValue("SE")
                        val th3SeTitleBanner = th3SeDceBanner?._messageHeader
                            ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        val genericCountdownBody =
                            th3SeDceBanner?._message

                        viewHolder.clweButtonAltHeader?.text = th3SeDceBanner?._buttonText


                        viewHolder.clweTitle1AltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(th3SeTitleBanner)

                        // Same 0-day and 1-day phrase check as CP and CS. The replacement header
                        // comes from the first warning change of the unfiltered SE block.
                        if ((TransitionHubDateUtil.relDateFormatToFridayBefore(th3SeTitleBanner) == "0 days until your move to Schwab") ||
                            (TransitionHubDateUtil.relDateFormatToFridayBefore(th3SeTitleBanner) == "1 day until your move to Schwab")
                        ) {
                            viewHolder.clweTitle1AltHeader?.text =
                                TransitionHubDateUtil.currentTranche()?._features?._messages
                                    ?._transitionHub_3_SE
                                    ?._warningChanges?.firstOrNull()?._messageHeader
                                    ?: "Your transition to Schwab begins Friday"
                        }

                        // Unlike the other TH_3 branches, the subtitle is set after the phrase
                        // check. It does not depend on the title, so the order has no effect on
                        // what is shown.
                        viewHolder.clweTitle2AltHeader?.text = th3SeDceBanner?._messageHeaderAlt
                        viewHolder.clweBodyAltHeader?.text =
                            TransitionHubDateUtil.relDateFormatToFridayBefore(genericCountdownBody)

                        Tracker.track(
                            Action(
                                "Messages Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition",
                                    "hero",
                                    "$daysCountdownBasedOnLocalDate days",
                                    "impression"
                                )
                            )
                        )

                        // The click re-reads the SE block filtered with "SE", tracks it under
                        // "Transition DCE module", and opens its link if there is one.
                        viewHolder.clweButtonAltHeader?.setOnClickListener { // open web link if applicable
                            val th3SeClickBanner = TransitionHubDateUtil.currentTranche()?._features?._messages
                                ?._transitionHub_3_SE?.warningChangesFilteredValue("SE")
                            Tracker.track(
                                Action(
                                    "Transition DCE module",
                                    VendorType.CLICKSTREAM,
                                    null,
                                    ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf(
                                        "transition_center",
                                        "messages_module_cta",
                                        "table_cta_clicked",
                                        th3SeClickBanner?._linkText ?: "",
                                        dateSelected.toString()
                                    )
                                )
                            )
                            val linkUrl = th3SeClickBanner?._linkURL
                            if (!linkUrl.isNullOrEmpty()) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                            }
                        }
                    }
                    // clwe_th_extra_button_for_th_se_customers

                    val th3SeDceBannerGranToggle =
                        CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_SEEnabled
                    // Reads the TH_3 SE toggle into a local, then applies the same == true rule. A
                    // null toggle object or flag skips the extra button.
                    if (th3SeDceBannerGranToggle == true) {
                        val useThExtraButton =
                            TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?.buttonTextTransitionCenter

                        // The label comes from buttonTextTransitionCenter of the unfiltered TH_3
                        // SE block.
                        enableAndSetupCLWETransitionExtraButton(
                            viewHolder,
                            context,
                            useThExtraButton
                        )
                    }
                }
            }
        }

        /**
         * Shows the extra button and wires its click. On click it tracks the label and the
         * selected-day timestamp, then opens the SE link for the period current at click time.
         */
        private fun enableAndSetupCLWETransitionExtraButton(
            viewHolder: MessageTransitionHubViewHolder,
            context: Context,
            buttonText: String?
        ) {
            // The try covers only this setup. The click handler runs later, outside this block, so
            // an exception thrown during a click is not caught here.
            try {
                // When the layout has no such button, let skips everything and nothing happens.
                viewHolder.clweTHExtraButton?.let { targetButton ->
                    targetButton.visibility = View.VISIBLE
                    // Tracked under "CP Module" for both periods. The captured buttonText is sent,
                    // or an empty string when it is null.
                    targetButton.setOnClickListener {
                        Tracker.track(
                            Action(
                                "CP Module",
                                VendorType.CLICKSTREAM,
                                null,
                                ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf(
                                    "transition_center",
                                    "transition_hero_banner",
                                    "more_info_link",
                                    buttonText ?: "",
                                    dateSelected.toString(),
                                    "messages_module_cta_button"
                                )
                            )
                        )
                        // The period is checked again at click time. TH_3 uses the TH_3 SE link
                        // and any other period uses the TH_2 SE link, both read from the
                        // unfiltered blocks.
                        val linkUrl = TransitionHubDateUtil.currentTranche()?._features
                            ?._messages?.let { messages ->
                                if (TransitionHubDateUtil.currentTHPeriod() == TransitionHubDateUtil.THPeriod.TH_3) {
                                    messages._transitionHub_3_SE?._linkURL
                                } else {
                                    messages._transitionHub_2_SE?._linkURL
                                }
                            }
                        // A null or empty link means the click is only tracked.
                        if (!linkUrl.isNullOrEmpty()) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                        }
                    }
                    // The text is set only when a label was supplied, so a null label keeps the
                    // button's existing text.
                    buttonText?.let {
                        targetButton.text = it
                    }
                }
            } catch (e: Exception) {
                // Any setup exception is printed to standard error and swallowed. The button may
                // then be visible but not wired, or wired but without its label.
                e.printStackTrace()
            }
        }
    }
}
