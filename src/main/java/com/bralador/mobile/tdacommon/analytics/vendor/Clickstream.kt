/*
 * Forwards tracking events meant for the clickstream vendor to the core clickstream API, and turns
 * login, logout and account-change bus events into new tracking events. configure must run first,
 * since it fetches the API and registers this object on the event bus. send dispatches on the
 * event's subtype, and an action's section names a ClickstreamTrackingEvents constant. Action
 * attributes are flattened into key=value strings. Bus handlers build events and pass them to
 * Tracker.track, and both paths log exceptions instead of throwing them.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import android.content.Context

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Custom
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.CallbackClickstreamTrack
import com.bralador.xplat.core.ClickstreamApi
import com.bralador.xplat.core.ClickstreamMessage
import com.bralador.xplat.core.ClickstreamTrackResponse
import com.bralador.xplat.core.ClickstreamTrackingEvents
import com.bralador.xplat.core.XplatCoreLib

import kotlin.jvm.JvmStatic

class Clickstream : AnalyticsVendor(VendorType.CLICKSTREAM) {

    companion object {

        private const val TAG = "Tracker.CS"

        @JvmStatic
        @JvmOverloads
        fun event(
            clickstreamEvent: ClickstreamTrackingEvents,
            action: String,
            attributes: Map<String, String>? = null
        ): TrackingEvent = Action(action, VendorType.CLICKSTREAM, attributes, clickstreamEvent.name)
    }

    /**
     * Null until configure runs; the safe calls below make every send before that do nothing.
     */
    private var clickstream: ClickstreamApi? = null

    override fun configure(context: Context) {
        clickstream = XplatCoreLib.getXplatCore().clickstreamApi
        Base.subscribe(this)
    }

    // Track responses are ignored
    private val clickstreamCallback = object : CallbackClickstreamTrack() {
        override fun callback(response: ClickstreamTrackResponse) {
        }
    }

    /**
     * Event subtypes other than the three below fall through with no effect, and any exception is
     * logged rather than thrown to the caller.
     */
    override fun send(event: TrackingEvent) {
        try {
            when (event) {
                is ViewState -> sendViewState(event)
                is Action -> sendAction(event)
                is Custom -> sendCustom(event)
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    /**
     * A view state becomes a PAGENAME message whose action is the section, with no attributes.
     */
    private fun sendViewState(event: ViewState) {
        sendToClickstream(ClickstreamTrackingEvents.PAGENAME, event.section, arrayListOf())
    }

    /**
     * A ready-made attributesList takes precedence; otherwise the attributes map is flattened by
     * attributesAsList.
     */
    private fun sendAction(event: Action) {
        with(event) {
            if (attributesList == null) sendToClickstream(
                toClickstreamTrackingEvents(event.section),
                action,
                attributesAsList(this)
            )
            else sendToClickstream(toClickstreamTrackingEvents(event.section), action, attributesList)
        }
    }

    /**
     * Only the setCdDomainId command is handled; any other command is dropped.
     */
    private fun sendCustom(event: Custom) {
        when (event.command) {
            "setCdDomainId" -> sendCdDomainID(event)
        }
    }

    private fun sendCdDomainID(event: Custom) {
        clickstream?.setCdDomainId(event.action)
    }

    private fun sendToClickstream(
        name: ClickstreamTrackingEvents,
        action: String,
        attributes: ArrayList<String>
    ) {
        clickstream?.track(ClickstreamMessage(name, action, attributes), clickstreamCallback)
    }

    /**
     * The section is the constant's name, so toClickstreamTrackingEvents maps it back to
     * LOGINSTATUS.
     */
    private fun trackLoginSuccess() {
        Tracker.track(
            Action(
                "android:phone:loginFragment",
                VendorType.CLICKSTREAM, loginAttributes(), ClickstreamTrackingEvents.LOGINSTATUS.name
            )
        )
    }

    private fun trackLoginFailed(error: String) {
        // For an error "timeout" this gives the single attribute string "Method=Login Failed
        // :timeout".
        val attributesMap = mapOf("Method" to "Login Failed :$error")

        Tracker.track(
            Action(
                "android:phone:loginFragment",
                VendorType.CLICKSTREAM, attributesMap, ClickstreamTrackingEvents.LOGINSTATUS.name
            )
        )
    }

    private fun trackCdDomainId(account: LoginSession.Account) {
        Tracker.track(
            Custom("setCdDomainId", account.cdDomainId, VendorType.CLICKSTREAM)
        )
    }

    private fun trackLogout() {
        Tracker.track(Action("android:phone:loginFragment", VendorType.CLICKSTREAM, null, ClickstreamTrackingEvents.LOGINSTATUS.name))
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        try {
            when (!event.isError) {
                true -> trackLoginSuccess()
                false -> trackLoginFailed(event.error)
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) {
        try {
            trackLogout()
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    /**
     * For attributes {a=1, b=2} the result is ["a=1", "b=2"] in map iteration order; null
     * attributes give an empty list.
     */
    private fun attributesAsList(event: Action) = event.attributes?.run {
        arrayListOf<String>().apply {
            this@run.entries.forEach { element ->
                add("${element.key}=${element.value}")
            }
        }
    } ?: arrayListOf()

    /**
     * Matching is exact and case-sensitive on the constant name, and a match returns that constant
     * at once. A null section, or one like "pagename", falls back to GENERAL.
     */
    private fun toClickstreamTrackingEvents(section: String?) = section?.run {
        for (events in ClickstreamTrackingEvents.values()) {
            if (this == events.name) return events
        }
        null
    } ?: ClickstreamTrackingEvents.GENERAL

    /**
     * A null account is ignored; otherwise its cdDomainId travels as a Custom event and ends in
     * sendCdDomainID.
     */
    @Subscribe
    fun onAccountChangeEvent(event: AccountChangeEvent) {
        try {
            event.account?.let { account ->
                trackCdDomainId(account)
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }
}
