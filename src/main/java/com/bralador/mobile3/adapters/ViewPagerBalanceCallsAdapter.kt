/*
 * Builds the pages of a swipeable messages module from a list of (type, data) pairs, with one page
 * per pair. instantiateItem picks a layout by module type. A call becomes either a
 * pattern-day-trading message or a balance-call card, an account id becomes a contact-verification
 * prompt, and a transition hub entry becomes a countdown banner whose text comes from the current
 * tranche's messages. Each page's root view doubles as its page key, so isViewFromObject compares
 * the view itself and destroyItem removes it directly. The shared view field is set before any
 * helper runs, and the banner helpers may swap it for an empty View when their toggle is off; that
 * empty View is then what gets added. The day count is computed once when the adapter is built and
 * reused in every banner text and analytics label.
 */
package com.bralador.mobile3.adapters

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import com.bralador.mobile.Base
import com.bralador.mobile.model.balances.Call
import com.bralador.mobile.tdacommon.ViewHolder
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.util.CallMessagesUtil.CallMessage
import com.bralador.mobile3.R
import com.bralador.mobile3.activities.CreateSchwabLoginInfoActivity
import com.bralador.mobile3.activities.MessagesDefinitionActivity
import com.bralador.mobile3.activities.MyProfileActivity
import com.bralador.mobile3.activities.SchwabTransitionHubActivity
import com.bralador.mobile3.activities.SettingsActivity
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.mobile3.trade.PatternDayTradingUtil
import com.bralador.mobile3.util.Utils
import com.bralador.xplat.core.ClickstreamTrackingEvents
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import java.time.Instant
import java.time.ZoneId
import java.time.LocalDate

/**
 * Takes the ordered module list that becomes the page order; getCount returns its size, so page i
 * shows pair i.
 */
class ViewPagerBalanceCallsAdapter(messageModulesList: List<Pair<MessagesPresenter.MessageModuleType, Any?>>) : PagerAdapter() {

    /**
     * Holds the page being built. instantiateItem assigns it before calling the add helpers, and
     * the banner helpers can replace it with an empty View, so that order matters. It is
     * overwritten on each instantiateItem call.
     */
    private lateinit var view: View

    /**
     * Keeps the constructor list as a read-only List; its order is the page order.
     */
    private val messageModulesList: List<Pair<MessagesPresenter.MessageModuleType, Any?>> = messageModulesList

    /**
     * Epoch milliseconds reported by fridayBeforeCd1Millis; when that returns null the value falls
     * back to 0, the epoch start.
     */
    private val lastFridayTimeBeforeCd1Time = TransitionHubDateUtil.fridayBeforeCd1Millis() ?: 0L

    /**
     * Whole-day count that intDayDifLocalDateTime computes from two dates: the local date of the
     * value above, converted in the device time zone, and the selected date from
     * DebugTrancheOverride. It is fixed at construction, so every banner and tracking label built
     * by this adapter shows the same number until a new adapter is created.
     */
    private val daysCountdownBasedOnLocalDate: Int =
        TransitionHubDateUtil.intDayDifLocalDateTime(
            Instant.ofEpochMilli(lastFridayTimeBeforeCd1Time).atZone(ZoneId.systemDefault())
                .toLocalDate(),
            DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()
        )

    /**
     * Selected date reduced to a calendar date, with the time of day dropped.
     */
    private val dateNowSelected: LocalDate = DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()

    /**
     * Midnight at the start of the selected date in the device time zone, in epoch milliseconds.
     * toEpochSecond gives seconds, and multiplying by 1000 converts them, so 86,400 s becomes
     * 86,400,000 ms.
     */
    val dateSelected = dateNowSelected.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000

    /**
     * View ids passed to ViewHolder.resolveViewHolder by every page builder. The set spans ids
     * from the call card, the generic message page and the transition banner layouts, so one array
     * serves all three.
     */
    private val mViewIds = intArrayOf(
        R.id.calls_potential_call_title,
        R.id.calls_account_balance,
        R.id.calls_current_value,
        R.id.calls_account_balance,
        R.id.message,
        R.id.call_title,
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
        R.id.item_view_pager_footer,
        R.id.clwe_top_layout_alt_header,
        R.id.clwe_title1_alt_header,
        R.id.clwe_title2_alt_header,
        R.id.clwe_body_alt_header,
        R.id.clwe_button_alt_header,
        R.id.clwe_th_extra_button
    )

    /**
     * Pages are keyed by their own root view, since instantiateItem returns the same view it adds
     * to the container.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * One page per module pair; an empty list yields no pages.
     */
    override fun getCount(): Int {
        return messageModulesList.size
    }

    /**
     * Inflates and fills the page for position, adds it to the container and returns it as the
     * page key.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflation below uses a null parent; the view is attached later through
        // container.addView.
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Guards the index so the list lookup cannot go out of bounds.
        if (!messageModulesList.isEmpty() && messageModulesList.size > position) {

            // Destructures the pair into the module type and its untyped payload, whose concrete
            // type depends on the key.
            val (messageModuleTypeKey, messageModuleData) = messageModulesList[position]

            // Enum constants are singletons, so the identity test with === matches the same cases
            // as ==. A CALLS payload must be a Call, and the cast throws otherwise.
            if (MessagesPresenter.MessageModuleType.CALLS === messageModuleTypeKey) {

                val call = messageModuleData as Call

                // Calls that PatternDayTradingUtil flags go to the generic message layout with a
                // round-trip message; every other call uses the dedicated call card layout.
                if (PatternDayTradingUtil.isCallPDT(call)) {
                    view = inflater.inflate(R.layout.item_view_pager, null)
                    addDayTradingMessage(container.context, view, call)
                } else {
                    view = inflater.inflate(R.layout.item_call_view_pager, null)
                    addCalls(container.context, view, call)
                    // Masks uiMode down to its night bits, so the check is true only when the
                    // configuration is in night mode.
                    val nightModeFlags = container.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                        // Resolves a second holder on the same view only to recolor the top strip,
                        // because addCalls does not touch that background.
                        val viewHolder = ViewHolder.resolveViewHolder(view, *mViewIds)
                        if (viewHolder.getLinearLayout(R.id.calls_top_layout) != null) {
                            viewHolder.getLinearLayout(R.id.calls_top_layout)
                                .backgroundColor = container.context.getColor(R.color.transition_background_start)
                        }
                    }
                }

            } else if (MessagesPresenter.MessageModuleType.CONTACT_INFO === messageModuleTypeKey) {

                // A CONTACT_INFO payload is the account id string, and it reuses the generic
                // message layout.
                view = inflater.inflate(R.layout.item_view_pager, null)
                val accountId = messageModuleData as String
                addClientContactVerification(container.context, view, accountId)

            } else if (MessagesPresenter.MessageModuleType.TRANSITION_HUB === messageModuleTypeKey) {

                // Transition hub pages share one banner layout; the chosen helper fills its
                // titles, body and buttons.
                view = inflater.inflate(R.layout.item_transition_banner_view_pager_countdown_alt_header, null)
                val viewHolder = ViewHolder.resolveViewHolder(view, *mViewIds)

                // Routes to the per-period, per-code banner when the date util reports a specific
                // route, and otherwise to the single generic banner.
                if (TransitionHubDateUtil.isThSpecificRoute()) {
                    addThSpecificCountdownBanner(container.context, viewHolder)
                } else {
                    addThGenericCountdownBanner(container.context, viewHolder)
                }

                // Dark-mode recoloring runs after the text is set. It targets the inflated banner
                // through viewHolder, even when the helper swapped the view field for an empty
                // View.
                adjustForDarkMode(container.context, viewHolder, R.id.clwe_top_layout_alt_header,
                    R.id.clwe_title1_alt_header, R.id.clwe_title2_alt_header, R.id.clwe_body_alt_header
                )
            }
        }

        // Adds whichever view the branches left in the field, including the empty placeholder the
        // banner helpers use when their toggle is off.
        container.addView(view)
        notifyDataSetChanged()

        // Returned as the page key that isViewFromObject and destroyItem expect.
        return view
    }

    /**
     * The page key is the view itself, so it can be cast and removed directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Fills the call card with the title twice, the account label, the call amount, an optional
     * current-value row, and an info icon that opens the call's definition. It also shows a
     * footer, which is swapped for a margin-alert prompt when showMarginCallPushNotification
     * holds.
     */
    private fun addCalls(context: Context, view: View, call: Call) {

        val viewHolder = ViewHolder.resolveViewHolder(view, *mViewIds)

        viewHolder.setTextViewText(R.id.call_title, call.title)
        viewHolder.setTextViewText(R.id.calls_potential_call_title, call.title)
        // The second title copy gets a colon appended after it is set, so a title "House call"
        // shows as "House call:".
        viewHolder.getTextView(R.id.calls_potential_call_title).append(":")
        // The account name here comes from the call itself, not from the account manager as on the
        // day-trading page.
        viewHolder.setTextViewText(R.id.item_view_pager_account_name_value, call.accountLabel)

        viewHolder.setTextViewText(R.id.calls_account_balance, Utils.formatCurrency(call.callValue, 1.0))

        // Visibility of the current-value row follows call.showCurrentValue(), and the value text
        // below is written either way.
        viewHolder.setViewVisible(R.id.calls_current_value_layout, call.showCurrentValue())
        viewHolder.setTextViewText(R.id.calls_current_value, Utils.formatCurrency(call.currentValue!!, 1.0))

        // The info icon opens MessagesDefinitionActivity with the call title and the call's
        // callMessage.
        viewHolder.getImageView(R.id.calls_definition_info_icon).setOnClickListener {
            context.startActivity(
                MessagesDefinitionActivity.createIntent(
                    context,
                    call.title,
                    call.callMessage
                )
            )
        }

        // Default state is footer shown and push prompt hidden. The block below inverts both only
        // for qualifying margin calls, so exactly one of the two ends up visible.
        viewHolder.setViewVisibility(R.id.calls_push_notification_message, View.GONE)
        viewHolder.setViewVisibility(R.id.calls_footer_alt_header, View.VISIBLE)

        if (showMarginCallPushNotification(call)) {
            // The prompt string is parsed as HTML in legacy mode so its markup renders as styled
            // text.
            val pushNotificationMessage = HtmlCompat.fromHtml(
                context.getString(R.string.margin_call_push_notification),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            // Tapping the prompt opens SettingsActivity.
            viewHolder.getTextView(R.id.calls_push_notification_message).setOnClickListener {
                context.startActivity(SettingsActivity.createIntent(context))
            }
            viewHolder.setViewVisibility(R.id.calls_push_notification_message, View.VISIBLE)
            viewHolder.setTextViewText(R.id.calls_push_notification_message, pushNotificationMessage)
            viewHolder.setViewVisibility(R.id.calls_footer_alt_header, View.GONE)
        }

        // In night mode only the account name is recolored here; the top strip background is set
        // by instantiateItem after this returns.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            val accountName = viewHolder.getTextView(R.id.item_view_pager_account_name_value)
            accountName.textColor = context.getColor(R.color.transition_dark_mode_text_color)
        }

    }

    /**
     * Fills the generic message layout with a contact-verification prompt for accountId. It sets a
     * fixed title, the account's display name, and an HTML body that embeds the name and a link
     * color, and the body is tappable.
     */
    private fun addClientContactVerification(context: Context, view: View, accountId: String) {

        val viewHolder = ViewHolder.resolveViewHolder(view, *mViewIds)
        // The body and the header below both name the account from accountId.
        val displayName = Base.getAccountManager().getAccountDisplayName(accountId)

        viewHolder.setTextViewText(R.id.item_view_pager_message_title, context.getString(R.string.client_contact_verification_title))
        viewHolder.setTextViewText(R.id.item_view_pager_account_name_value, displayName)

        // Builds a CSS-style color from the textLink resource. Masking with 0xffffff drops the
        // alpha byte, so 0xFF1A73E8 becomes 0x1A73E8, giving the hex string "1a73e8", which is
        // inserted as "#1a73e8".
        val textLinkColor = ContextCompat.getColor(context, R.color.textLink)
        val colorHexString = Integer.toHexString(textLinkColor and 0xffffff)
        // The string resource takes the display name and the color as format arguments, and the
        // result is parsed as HTML so the colored text renders.
        val fullMessage = context.getString(R.string.client_contact_verification, displayName, "#$colorHexString")
        val body = HtmlCompat.fromHtml(fullMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)
        viewHolder.setTextViewText(R.id.item_view_pager_message, body)
        // Tapping the body opens the profile screen's client-contact intent for this account and
        // then logs a clickstream action.
        viewHolder.getTextView(R.id.item_view_pager_message).setOnClickListener {
            context.startActivity(MyProfileActivity.createClientContactIntent(context, accountId))
            Tracker.track(Action("android:client contact verification:soft interrupt:review now", VendorType.CLICKSTREAM))
        }

        // This prompt has no definition screen, so its info icon is hidden.
        viewHolder.setViewVisibility(R.id.item_view_pager_definition_info_icon, View.GONE)

        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // In night mode the top strip, title, account name and body are recolored, and the body
        // uses a different text color from the two headings.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {

            val topLayout = viewHolder.getLinearLayout(R.id.item_view_pager_top_layout)
            topLayout.backgroundColor = context.getColor(R.color.transition_background_start)

            val messageTitle = viewHolder.getTextView(R.id.item_view_pager_message_title)
            messageTitle.textColor = context.getColor(R.color.transition_dark_mode_text_color)

            val accountName = viewHolder.getTextView(R.id.item_view_pager_account_name_value)
            accountName.textColor = context.getColor(R.color.transition_dark_mode_text_color)

            val message = viewHolder.getTextView(R.id.item_view_pager_message)
            message.textColor = context.getColor(R.color.transition_dark_text_color)
        }
    }

    /**
     * True only when the primary account is a margin account, margin-call alerts are off in
     * AccountSettings, and the call title equals one of the two regulation call titles from
     * CallMessage. Any other title returns false, even for margin accounts.
     */
    private fun showMarginCallPushNotification(call: Call): Boolean {
        return Base.getAccountManager().isPrimaryAccountMargin
            && !AccountSettings.isMarginCallAlertsEnabled()
            && (
            call.title == CallMessage.getValue(CallMessage.REGULATION_CALL_TITLE)
                ||
                call.title == CallMessage.getValue(CallMessage.POTENTIAL_REGULATION_CALL_TITLE)
            )
    }

    /**
     * Shows a pattern-day-trading call on the generic message layout, with the call title, an
     * account name, and a round-trip message built from the call value.
     */
    private fun addDayTradingMessage(context: Context, view: View, call: Call) {

        // The call value is truncated to an Int for the round-trip message, so 2.9 becomes 2
        // rather than being rounded.
        val checks = call.callValue.toInt()

        val viewHolder = ViewHolder.resolveViewHolder(view, *mViewIds)

        viewHolder.setTextViewText(R.id.item_view_pager_message_title, call.title)
        // Prefers the selected account's display name and falls back to the primary account's; if
        // both are absent, the text receives null.
        val accountNameText = Base.getAccountManager().selectedAccount?.displayName ?: Base.getAccountManager().primaryAccount?.displayName
        viewHolder.setTextViewText(R.id.item_view_pager_account_name_value, accountNameText)
        viewHolder.setTextViewText(R.id.item_view_pager_message, PatternDayTradingUtil.getRoundTripDialogMessage(checks))

        // The info icon opens the definition screen with the round-trip title and learn-more text,
        // not the call's own message.
        viewHolder.getImageView(R.id.item_view_pager_definition_info_icon).setOnClickListener {
            context.startActivity(
                MessagesDefinitionActivity.createIntent(
                    context,
                    PatternDayTradingUtil.roundTripDialogTitle,
                    PatternDayTradingUtil.learnMoreText
                )
            )
        }

        // Applies the same night-mode recoloring as the contact-verification page, since both use
        // the generic message layout.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {

            val topLayout = viewHolder.getLinearLayout(R.id.item_view_pager_top_layout)
            topLayout.backgroundColor = context.getColor(R.color.transition_background_start)

            val messageTitle = viewHolder.getTextView(R.id.item_view_pager_message_title)
            messageTitle.textColor = context.getColor(R.color.transition_dark_mode_text_color)

            val accountName = viewHolder.getTextView(R.id.item_view_pager_account_name_value)
            accountName.textColor = context.getColor(R.color.transition_dark_mode_text_color)

            val message = viewHolder.getTextView(R.id.item_view_pager_message)
            message.textColor = context.getColor(R.color.transition_dark_text_color)
        }
    }

    /**
     * Fills the banner with the current tranche's transitionHub_1 messages when that granular
     * toggle is true. Otherwise it replaces the page view with an empty View, so the banner is not
     * shown.
     */
    private fun addThGenericCountdownBanner(context: Context, viewHolder: ViewHolder) {
        // Comparing with == true treats a missing toggle object or a null flag the same as false.
        if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_1Enabled == true) {
            // The ~countdown~ token in the header is replaced by the precomputed day count, so
            // "~countdown~ days left" with a count of 3 becomes "3 days left". A null link in the
            // chain leaves the header null.
            val transitionHub1Banner = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._messageHeader
                ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())

            val transitionHub1Body = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._message
            val transitionHub1BodyRegex = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub1Body)

            // Each field is read by walking the tranche chain again, and any null link leaves the
            // button text null.
            viewHolder.getButton(R.id.clwe_button_alt_header).text =
                TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._buttonText

            viewHolder.getTextView(R.id.clwe_title1_alt_header).text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub1Banner)
            // The generic banner uses only one title line, so the second title is hidden.
            viewHolder.getTextView(R.id.clwe_title2_alt_header).visibility = View.GONE

            viewHolder.getTextView(R.id.clwe_body_alt_header).text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub1BodyRegex)

            // Logs an impression each time the page is built, labelled with the day count, such as
            // "3 days" for a count of 3.
            Tracker.track(
                Action(
                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                )
            )

            // The button logs a click event and then opens the transition hub activity.
            viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                        )
                    )

                    context.startActivity(
                        SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                            context = context
                        )
                    )
                }
            })
        } else {
            // Replaces the field, so instantiateItem adds an empty View instead of the inflated
            // banner.
            view = View(context)
        }
    }

    /**
     * Chooses banner content by the current TH period and by which code the selected customer ACL
     * contains. Within TH_2 and TH_3 the codes are tried in the order "CP", "CS", "SE", and the
     * first one that is present with its toggle on fills the banner and returns. If none match,
     * the page view becomes an empty View; if the period is neither, the inflated banner keeps its
     * layout defaults.
     */
    private fun addThSpecificCountdownBanner(context: Context, viewHolder: ViewHolder) {

        if (TransitionHubDateUtil.currentTHPeriod() == TransitionHubDateUtil.THPeriod.TH_2) {

            // contains is a substring test on the nullable ACL string, so a value holding several
            // codes matches the first enabled one, and a null ACL matches none.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true) {
                // A present "CP" code with its toggle off does not end the method; control falls
                // through to the "CS" check.
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CPEnabled == true) {
                    // Every banner field below is read from the result of
                    // warningChangesFilteredValue.
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_CP?.warningChangesFilteredValue()

                    // Falls back to a fixed resource title when the header is missing, and a count
                    // of 0 replaces the title entirely just below.
                    var transitionHub2Banner = warningChanges?._messageHeader
                        ?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString()) ?: context.getString(R.string.info_schwab_transition_center_title)
                    val transitionHub2Body = warningChanges?._message

                    // On day zero the countdown heading is replaced by the credentials-created
                    // title.
                    if (daysCountdownBasedOnLocalDate == 0) {
                        transitionHub2Banner = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                    }

                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        warningChanges?._buttonText

                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2Banner)
                    // The second title shows the alternate header and stays visible here, unlike
                    // in the generic banner.
                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2Body)

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    // Uses the same click tracking and navigation as the generic banner.
                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                                )
                            )

                            context.startActivity(
                                SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                                    context = context
                                )
                            )
                        }
                    })
                    // Returning here keeps the inflated banner; only the fall-through paths reach
                    // the empty-View replacement.
                    return
                }
            }

            // Same structure as "CP", except the title has no resource fallback when the header is
            // missing.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true) {
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CSEnabled == true) {
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_CS?.warningChangesFilteredValue()

                    val transitionHub2Banner = warningChanges?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                    val transitionHub2Body = warningChanges?._message

                    // Day zero uses the credentials-created title; any other count uses the
                    // countdown header, which may be null.
                    val transitionHub2BannerAlt = if (daysCountdownBasedOnLocalDate == 0) {
                        context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                    } else {
                        transitionHub2Banner
                    }

                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        warningChanges?._buttonText

                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2BannerAlt)
                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2Body)

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                                )
                            )

                            context.startActivity(
                                SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                                    context = context
                                )
                            )
                        }
                    })
                    return
                }
            }

            // The "SE" banner differs in two ways: its main button opens the login-creation
            // activity, and a second button to the transition hub is shown through
            // enableAndSetupCLWETransitionExtraButton.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true) {
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_SEEnabled == true) {
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?.warningChangesFilteredValue()
                    var transitionHub2Banner = warningChanges?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                    val transitionHub2Body = warningChanges?._message

                    if (daysCountdownBasedOnLocalDate == 0) {
                        transitionHub2Banner = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                    }

                    // This button text is read from the tranche's transitionHub_2_SE message
                    // directly rather than from the filtered warning changes.
                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?._buttonText
                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2Banner)
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub2Body)
                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    // The main button logs a login-creation click label instead of the transition
                    // center label used by "CP" and "CS".
                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "create schwab login", "click")
                                )
                            )

                            context.startActivity(
                                Intent(
                                    context, CreateSchwabLoginInfoActivity::class.java
                                )
                            )
                        }
                    })

                    // The extra button's label comes from buttonTextTransitionCenter, and a null
                    // label leaves the layout's default text.
                    val transitionCenterText =
                        TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?.buttonTextTransitionCenter

                    enableAndSetupCLWETransitionExtraButton(viewHolder, context, transitionCenterText)

                    return
                }
            }
            // Reached when no code in TH_2 matched with its toggle on.
            view = View(context)
        } else if (TransitionHubDateUtil.currentTHPeriod() == TransitionHubDateUtil.THPeriod.TH_3) {

            // TH_3 repeats the three code checks, but passes the code to
            // warningChangesFilteredValue and adds an override for the last-days heading.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true) {
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CPEnabled == true) {
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CP?.warningChangesFilteredValue("CP")
                    val transitionHub3Banner = warningChanges?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                    val transitionHub3Body = warningChanges?._message

                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        warningChanges?._buttonText

                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner)

                    // When the formatted heading equals either of two fixed zero-day and one-day
                    // countdown sentences, the title becomes the first warning change's header, or
                    // a fixed sentence when that is missing. The match is exact, so any other
                    // wording of the heading skips the override.
                    if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "0 days until your move to Schwab" ||
                        TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "1 day until your move to Schwab"
                    ) {
                        viewHolder.getTextView(R.id.clwe_title1_alt_header)
                            .text = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CP?._warningChanges?.firstOrNull()?._messageHeader
                                ?: "Your transition to Schwab begins Friday"
                    }

                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Body)

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                                )
                            )

                            context.startActivity(
                                SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                                    context = context
                                )
                            )
                        }
                    })
                    return
                }
            }
            // Same as the TH_3 "CP" case, using the "CS" toggle and messages.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true) {
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CSEnabled == true) {
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS?.warningChangesFilteredValue("CS")
                    val transitionHub3Banner = warningChanges?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                    val transitionHub3Body = warningChanges?._message

                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        warningChanges?._buttonText

                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner)

                    if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "0 days until your move to Schwab" ||
                        TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "1 day until your move to Schwab"
                    ) {
                        viewHolder.getTextView(R.id.clwe_title1_alt_header)
                            .text = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS?._warningChanges?.firstOrNull()?._messageHeader
                                ?: "Your transition to Schwab begins Friday"
                    }

                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Body)

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                                )
                            )

                            context.startActivity(
                                SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                                    context = context
                                )
                            )
                        }
                    })
                    return
                }
            }

            // As in TH_2, "SE" points the main button at login creation and adds the extra
            // transition hub button.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true) {
                if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_SEEnabled == true) {
                    val warningChanges = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?.warningChangesFilteredValue("SE")
                    val transitionHub3Banner = warningChanges?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                    val transitionHub3Body = warningChanges?._message

                    viewHolder.getButton(R.id.clwe_button_alt_header).text =
                        warningChanges?._buttonText

                    viewHolder.getTextView(R.id.clwe_title1_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner)

                    if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "0 days until your move to Schwab" ||
                        TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Banner) == "1 day until your move to Schwab"
                    ) {
                        viewHolder.getTextView(R.id.clwe_title1_alt_header)
                            .text = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?._warningChanges?.firstOrNull()?._messageHeader
                                ?: "Your transition to Schwab begins Friday"
                    }

                    viewHolder.getTextView(R.id.clwe_title2_alt_header)
                        .text = warningChanges?._messageHeaderAlt
                    viewHolder.getTextView(R.id.clwe_body_alt_header)
                        .text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHub3Body)

                    Tracker.track(
                        Action(
                            "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                            arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")
                        )
                    )

                    viewHolder.getButton(R.id.clwe_button_alt_header).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            Tracker.track(
                                Action(
                                    "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                    arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "create schwab login", "click")
                                )
                            )

                            context.startActivity(
                                Intent(
                                    context, CreateSchwabLoginInfoActivity::class.java
                                )
                            )
                        }
                    })

                    val transitionCenterText =
                        TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?.buttonTextTransitionCenter

                    enableAndSetupCLWETransitionExtraButton(viewHolder, context, transitionCenterText)

                    return
                }
            }
            // Reached when no code in TH_3 matched with its toggle on.
            view = View(context)
        }
    }

    /**
     * Shows the extra banner button, wires it to log a click and open the transition hub activity,
     * and sets its label when one is given.
     */
    private fun enableAndSetupCLWETransitionExtraButton(viewHolder: ViewHolder, context: Context, buttonText: String?) {
        try {
            val button = viewHolder.getButton(R.id.clwe_th_extra_button)
            // The null check and the surrounding catch keep a missing button or a failed lookup
            // from stopping the page, and any exception is only printed.
            if (button != null) {
                button.visibility = View.VISIBLE
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        Tracker.track(
                            Action(
                                "Messages Module", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.GENERAL.name,
                                arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")
                            )
                        )

                        context.startActivity(
                            SchwabTransitionHubActivity.createSchwabTransitionHubIntent(
                                context = context
                            )
                        )
                    }
                })

                // A null label keeps whatever text the layout defines.
                if (buttonText != null)
                    button.text = buttonText
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recolors a banner by id in night mode: the top ConstraintLayout background, the first title,
     * the optional second title, and the body. Passing null for title2 skips that line, and
     * exceptions from the lookups are caught and printed.
     */
    private fun adjustForDarkMode(context: Context, viewHolder: ViewHolder, clweTopLayout: Int, title1: Int, title2: Int?, body: Int) {
        try {
            val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {

                val topLayout = viewHolder.getViewGroup<ConstraintLayout>(clweTopLayout)
                // Banners use the center background color, while the message pages use the start
                // color.
                topLayout.backgroundColor = context.getColor(R.color.transition_background_center)

                val messageTitle = viewHolder.getTextView(title1)
                messageTitle.textColor = context.getColor(R.color.transition_dark_title1_text_color)

                if (title2 != null) {
                    val accountName = viewHolder.getTextView(title2)
                    accountName.textColor = context.getColor(R.color.transition_dark_text_color)
                }

                val message = viewHolder.getTextView(body)
                message.textColor = context.getColor(R.color.transition_dark_text_color)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
