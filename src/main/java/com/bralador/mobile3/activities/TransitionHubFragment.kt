/*
 * Builds a countdown banner in a fragment, filling one inflated layout with CMS message text that
 * is chosen by how many days are left. onCreateView inflates the layout and caches five views in
 * lateinit fields. onViewCreated then fills either the ACL-specific banner or the generic one,
 * depending on TransitionHubDateUtil.isThSpecificRoute(), and finally recolours the views when the
 * device is in night mode. The day count and selected date are worked out once, when the instance
 * is built, so every branch and every tracking label in one fragment uses the same number. Each
 * banner that gets filled logs a clickstream impression through Tracker and wires its button to
 * log a click and start an activity.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile3.R
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.ClickstreamTrackingEvents

import java.time.Instant
import java.time.ZoneId

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * The fragment takes no arguments and reads no saved state; every input comes from static helpers
 * read at construction or while the view is being built.
 */
class TransitionHubFragment : Fragment() {
    /**
     * Millisecond timestamp from fridayBeforeCd1Millis(). A null result falls back to 0, which the
     * next field turns into the epoch's local date instead of failing.
     */
    private val lastFridayTimeBeforeCd1Time = TransitionHubDateUtil.fridayBeforeCd1Millis() ?: 0L

    /**
     * Whole-day difference between the timestamp's date in the device time zone and the tranche's
     * selected date. Kotlin runs property initializers in declaration order, so this must stay
     * below lastFridayTimeBeforeCd1Time, which it reads.
     */
    private val daysCountdownBasedOnLocalDate = TransitionHubDateUtil.intDayDifLocalDateTime(
            Instant.ofEpochMilli(lastFridayTimeBeforeCd1Time).atZone(ZoneId.systemDefault()).toLocalDate(),
            DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate())

    /**
     * Reads the selected date from the tranche a second time instead of reusing the countdown's
     * read. It must be declared above dateSelected, which depends on it.
     */
    private val dateNowSelected = DebugTrancheOverride.returnDebugTranche().selectedDate.toLocalDate()

    /**
     * Start of the selected day in the device time zone as epoch milliseconds. toEpochSecond()
     * gives whole seconds, so 86,400 s becomes 86,400,000 ms.
     */
    val dateSelected = dateNowSelected.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000

    /**
     * These views are assigned in onCreateView and used by the banner methods, so calling a banner
     * method before the view exists throws UninitializedPropertyAccessException. adjustForDarkMode
     * looks the views up again by id and does not use these fields.
     */
    private lateinit var topLayoutTh: LinearLayout
    private lateinit var title1Th: TextView
    private lateinit var title2Th: TextView
    private lateinit var bodyTh: TextView
    private lateinit var buttonTh: TextView
    /*
        Picks the banner by the countdown range (hub 2 or hub 3), the customer ACL and the CMS granular toggles.
        ACL "CS" is paired with the CP toggle and message, ACL "CP" with the CS ones, "SE" with SE.
     */

    private fun addThSpecificCountdownBanner(context: Context) {
        // The hub-2 window runs from just above the hub-3 bound up to and including the hub-2
        // bound. Counts at or below the hub-3 bound take the hub-3 branch, and counts above the
        // hub-2 bound show nothing here. Example with bounds 3 and 10: a count of 5 picks hub 2, 3
        // picks hub 3, and 11 leaves the views as inflated.
        if (daysCountdownBasedOnLocalDate > TransitionHubDateUtil.getStartBoundForTransitionHub3()
                && daysCountdownBasedOnLocalDate <= TransitionHubDateUtil.getStartBoundForTransitionHub2()) {
            // The ACL branches are tried in the order CS, CP, SE, and the first one whose ACL
            // check and toggle both pass wins. A null ACL or toggle makes the == true comparison
            // false, so when nothing matches, no text is set and no impression is logged.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CPEnabled == true) {
                // Message block for this branch after warningChangesFilteredValue(), called here
                // with no argument. A null anywhere in the chain leaves every text below null.
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_CP?.warningChangesFilteredValue()
                // Puts the day count in place of the ~countdown~ token, so a header "A ~countdown~
                // B" with a count of 7 becomes "A 7 B". Among the hub-2 branches, only this one
                // falls back to a string resource when the header is missing.
                var transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                        ?: context.getString(R.string.info_schwab_transition_center_title)
                var transitionHubBodytext = transitionHubText?._message

                // On day zero the title becomes a fixed resource string, so the CMS header and its
                // token are ignored. The hub-3 branches have no such check.
                if (daysCountdownBasedOnLocalDate == 0) {
                    transitionHubTitle1Text = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                }
                // Null texts go straight to the views; TextView.setText(null) shows an empty
                // string.
                buttonTh.text = transitionHubText?._buttonText
                // The title and body both pass through relDateFormatToFridayBefore(), while the
                // alternate header is set unformatted.
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                // The impression is logged as soon as the banner is filled, once per
                // onViewCreated, with the count embedded as "<n> days" in the label list.
                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                // The listener captures the context passed in and the count. A click logs its own
                // label list and then starts the hub activity's intent.
                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")))

                    context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
                }
                return
            } else if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_CSEnabled == true) {
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_CS?.warningChangesFilteredValue()
                var transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                var transitionHubBodytext = transitionHubText?._message
                if (daysCountdownBasedOnLocalDate == 0) {
                    transitionHubTitle1Text = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                }
                buttonTh.text = transitionHubText?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")))

                    context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
                }
                return
            } else if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_2_SEEnabled == true) {
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE?.warningChangesFilteredValue()
                var transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                var transitionHubBodytext = transitionHubText?._message
                if (daysCountdownBasedOnLocalDate == 0) {
                    transitionHubTitle1Text = context.getString(R.string.credentials_created_title_on_friday_before_cd1)
                }
                // In this branch the button text comes from the SE message object itself, not from
                // the filtered value used for the other texts.
                val transitionHubText_button = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_2_SE
                buttonTh.text = transitionHubText_button?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                // The SE branches log a different click label and open the login-info activity
                // instead of the hub.
                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "create schwab login", "click")))

                    context.startActivity(Intent(context, CreateSchwabLoginInfoActivity::class.java))
                }
            }
        } else if (daysCountdownBasedOnLocalDate <= TransitionHubDateUtil.getStartBoundForTransitionHub3()) {
            // The hub-3 branches follow the same ACL-to-toggle pairing as hub 2.
            if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CS") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CPEnabled == true) {
                // Unlike hub 2, the hub-3 branches pass their message code to
                // warningChangesFilteredValue(), and the title is a val because nothing reassigns
                // it.
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CP?.warningChangesFilteredValue("CP")
                val transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                var transitionHubBodytext = transitionHubText?._message

                buttonTh.text = transitionHubText?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                // Compares the formatted title with two exact strings. If the CMS header formats
                // to either one, the title is replaced by the header of the first warning change
                // on the unfiltered message, or by the literal fallback when that list is null or
                // empty. A header in any other wording never matches, so its formatted text stays.
                if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "0 days until your move to Schwab"
                        || TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "1 day until your move to Schwab") {
                    val transitionHubText_1 = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CP
                    title1Th.text = transitionHubText_1?._warningChanges?.firstOrNull()?._messageHeader
                            ?: "Your transition to Schwab begins Friday" // fallback when no header is configured
                }
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                // The impression is logged after the title swap, but its label carries the raw
                // count, not the shown title.
                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")))

                    context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
                }
                return
            } else if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("CP") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_CSEnabled == true) {
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS?.warningChangesFilteredValue("CS")
                val transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                var transitionHubBodytext = transitionHubText?._message

                buttonTh.text = transitionHubText?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "0 days until your move to Schwab"
                        || TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "1 day until your move to Schwab") {
                    val transitionHubText_1 = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_CS
                    title1Th.text = transitionHubText_1?._warningChanges?.firstOrNull()?._messageHeader
                            ?: "Your transition to Schwab begins Friday" // fallback when no header is configured
                }
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")))

                    context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
                }
                return
            } else if (DebugTrancheOverride.returnDebugTranche().selectedCusAcl?.contains("SE") == true
                    && CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_3_SEEnabled == true) {
                // Filters with "SE"; unlike the hub-2 SE branch, the button text here comes from
                // the filtered value.
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE?.warningChangesFilteredValue("SE")
                val transitionHubTitle1Text = transitionHubText?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                var transitionHubBodytext = transitionHubText?._message

                buttonTh.text = transitionHubText?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text)
                if (TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "0 days until your move to Schwab"
                        || TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubTitle1Text) == "1 day until your move to Schwab") {
                    val transitionHubText_1 = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_3_SE
                    title1Th.text = transitionHubText_1?._warningChanges?.firstOrNull()?._messageHeader
                            ?: "Your transition to Schwab begins Friday" // fallback when no header is configured
                }
                title2Th.text = (transitionHubText?._messageHeaderAlt)
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                // As in the hub-2 SE branch, a click opens the login-info activity rather than the
                // hub.
                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "create schwab login", "click")))

                    context.startActivity(Intent(context, CreateSchwabLoginInfoActivity::class.java))
                }
            }
        }
    }

    /**
     * Only UI_MODE_NIGHT_YES recolours. Any other night value leaves the colours set by the
     * layout.
     */
    private fun adjustForDarkMode(context: Context, view: View) {
        // Masking uiMode keeps just the night bits, so a uiMode combining a type value with
        // UI_MODE_NIGHT_YES reduces to UI_MODE_NIGHT_YES.
        val nightModeFlags =
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {

                // The views are found by id rather than through the cached fields, and the button
                // is not recoloured.
                view.findViewById<View>(R.id.clwe_top_layout_alt_header).backgroundColor = context.getColor(R.color.transition_background_center)

                view.findViewById<TextView>(R.id.clwe_title1_alt_header).textColor = context.getColor(R.color.transition_dark_title1_text_color)

                view.findViewById<TextView>(R.id.clwe_title2_alt_header).textColor = context.getColor(R.color.transition_dark_text_color)

                view.findViewById<TextView>(R.id.clwe_body_alt_header).textColor = context.getColor(R.color.transition_dark_text_color)

            }
        }
    }

    /**
     * The generic banner, used off the specific route, covers only the hub-1 window and ignores
     * the ACL.
     */
    private fun addThGenericCountdownBanner(context: Context) {
        // The hub-1 window runs from just above the hub-2 bound up to and including the hub-1
        // bound, and counts at or below the hub-2 bound show nothing on this route. With bounds 10
        // and 30, a count of 20 shows the banner, but 10 does not.
        if (daysCountdownBasedOnLocalDate > TransitionHubDateUtil.getStartBoundForTransitionHub2()
                && daysCountdownBasedOnLocalDate <= TransitionHubDateUtil.getStartBoundForTransitionHub1()) {
            // A null or false hub-1 toggle leaves the views as inflated, and no impression is
            // logged.
            if (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle?.transitionHub_1Enabled == true) {
                // currentTranche() is called again for each text rather than held once, so the
                // header, body and button come from separate calls.
                val transitionHubText = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._messageHeader?.replace("~countdown~", daysCountdownBasedOnLocalDate.toString())
                val transitionHubBodytext = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._message
                val transitionHubFinalBodytext = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubBodytext)

                buttonTh.text = TransitionHubDateUtil.currentTranche()?._features?._messages?._transitionHub_1?._buttonText
                title1Th.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubText)
                // the generic banner shows a single title line
                title2Th.visibility = View.GONE
                // The body goes through relDateFormatToFridayBefore() twice, here and above, while
                // the title goes through once.
                bodyTh.text = TransitionHubDateUtil.relDateFormatToFridayBefore(transitionHubFinalBodytext)

                Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                        ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "impression")))

                buttonTh.setOnClickListener {
                    Tracker.track(Action("Messages Module", VendorType.CLICKSTREAM, null,
                            ClickstreamTrackingEvents.GENERAL.name, arrayListOf("transition", "hero", "$daysCountdownBasedOnLocalDate days", "go to transition center", "click")))

                    context.startActivity(SchwabTransitionHubActivity.createSchwabTransitionHubIntent(context))
                }
            }
        }
    }

    /**
     * Returns a non-null view. savedInstanceState is not read, so each recreation rebuilds the
     * banner from the helpers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_transitionhub, container, false)
        topLayoutTh = view.findViewById(R.id.clwe_top_layout_alt_header)
        title1Th = view.findViewById(R.id.clwe_title1_alt_header)
        title2Th = view.findViewById(R.id.clwe_title2_alt_header)
        bodyTh = view.findViewById(R.id.clwe_body_alt_header)
        buttonTh = view.findViewById(R.id.clwe_button_alt_header)

        return view
    }

    /**
     * Runs after onCreateView, so the lateinit views are set before any banner method reads them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context is null while the fragment is detached, and then nothing is filled or
        // recoloured. The dark-mode step runs after either banner and changes only colours, so it
        // applies even when no branch set any text.
        if (TransitionHubDateUtil.isThSpecificRoute()) {
            // user-specific banner on the specific route, generic banner otherwise
            context?.let { addThSpecificCountdownBanner(it) }
        } else {
            context?.let { addThGenericCountdownBanner(it) }
        }

        // adjust for dark mode
        context?.let { adjustForDarkMode(it, view) }
    }

    /**
     * The factory takes no arguments and returns a plain instance, so the system can recreate the
     * fragment through its no-argument constructor.
     */
    companion object {
        @JvmStatic
        fun newInstance(): TransitionHubFragment {
            return TransitionHubFragment()
        }
    }
}
