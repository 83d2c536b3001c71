/*
 * Sends analytics events to the ADMS_Measurement library and turns app events into tracking calls.
 * configure() must run first because it creates the shared measurement instance. Until then every
 * send path is a silent no-op through `?.`. send() picks a library call by event subtype. The
 * @Subscribe handlers do not touch measurement directly: they build Action or Custom events and
 * pass them to Tracker.track. Exceptions from sending and from the handlers are logged, not
 * rethrown.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import android.content.Context
import android.content.pm.PackageManager

import com.adobe.adms.measurement.ADMS_Measurement
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.VendorSurrogateIdEvent
import com.bralador.mobile.tdacommon.R
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Custom
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.TDALog

class Omniture() : AnalyticsVendor(VendorType.OMNITURE) {

    private var measurement: ADMS_Measurement? = null

    override fun configure(context: Context) {
        // Only the report suite id depends on isDev(); the tracking server string is the same in
        // both cases.
        val trackingServer = context.getString(R.string.tracking_server)
        val resId = if (isDev()) R.string.tracking_rsid_dev else R.string.tracking_rsid_prod
        val trackingReportSuiteId = context.getString(resId)

        measurement = ADMS_Measurement.sharedInstance(context)
        measurement?.setSSL(true)
        measurement?.configureMeasurement(trackingReportSuiteId, trackingServer)
        // Registers this object on the event bus so the @Subscribe handlers below start receiving
        // login, account and surrogate-id events.
        Base.subscribe(this)

        // getPackageInfo can throw NameNotFoundException; catching it here lets configure() finish
        // even when the version lookup fails.
        try {
            trackAppVersion(context)
        } catch (e: Exception) {
            // App version tracking failures are ignored.
        }

    }

    override fun send(event: TrackingEvent) {
        try {
            // There is no else branch, so any TrackingEvent subtype other than these four is
            // dropped without a log entry.
            when(event) {
                is ViewState -> sendViewState(event)
                is Action -> sendAction(event)
                is Tag -> sendTag(event)
                is Custom -> sendCustom(event)
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    private fun sendViewState(event: ViewState) {
        measurement?.trackAppState(event.section)
    }

    private fun sendAction(event: Action) {
        measurement?.trackEvents(event.action)
    }

    private fun sendTag(event: Tag) {
        // The eVar is set only for this one track() call and then reset, so later tracking calls
        // on the shared instance do not carry it.
        measurement?.setEvar(event.evar, event.value)
        measurement?.track()
        // Clear the tag value immediately.
        measurement?.setEvar(event.evar, "")
    }

    private fun sendCustom(event: Custom) {
        // Commands other than these two strings do nothing.
        when(event.command) {
            "sendAppVersionName" -> {
                sendAppVersion(event)
            }
            "updateSurrogateID" -> {
                sendSurrogateID(event)
            }
        }
    }

    private fun sendAppVersion(event: Custom) {
        // Without a "value" attribute nothing is set; a non-String value makes the cast throw, and
        // send() catches and logs that.
        if (event.attributes?.containsKey("value") == true) {
            val value = event.attributes["value"] as String
            // event.action holds the eVar number as text, for example "10" from trackAppVersion,
            // with versionName "5.2" giving "android:phone:v5.2". A non-numeric action throws
            // NumberFormatException, which send() logs. Unlike sendTag, no track() call follows.
            measurement?.setEvar(Integer.parseInt(event.action), "android:phone:v$value")
            measurement?.setEvar(2, "android:phone:retail")
        }
    }

    private fun sendSurrogateID(event: Custom) {
        // The surrogate id travels in the event's action field.
        measurement?.setProp(45, event.action)
    }



    @Throws(PackageManager.NameNotFoundException::class)
    private fun trackAppVersion(context: Context) {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The "10" passed as the action becomes the eVar index that sendAppVersion parses.
        val command = Custom("sendAppVersionName", "10", VendorType.OMNITURE, mapOf(Pair("value", versionName)))
        Tracker.track(command)
    }


    private fun trackLoginSuccess() {
        val command = Action("android:phone:event54", VendorType.OMNITURE)
        Tracker.track(command)
    }

    private fun trackLoginFailed() {
        val command = Action("android:phone:event55", VendorType.OMNITURE)
        Tracker.track(command)
    }


    private fun trackSurrogateID() {
        val accountManager = Base.getAccountManager()
        val surrogateId = accountManager.surrogateIdForSelectedAccount
        // A null or blank surrogate id sends nothing.
        if (!surrogateId.isNullOrBlank()) {
            val command = Custom("updateSurrogateID", surrogateId, VendorType.OMNITURE)
            Tracker.track(command)
        }
    }


    /* Events */

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        try {
            // A non-error login counts as a success and an error login as a failure.
            when (!event.isError) {
                true -> trackLoginSuccess()
                false -> trackLoginFailed()
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        try {
            // A change event with a null account sends nothing.
            if (event.account != null) {
                trackSurrogateID()
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onVendorSurrogateId(event: VendorSurrogateIdEvent) {
        try {
            // Reads the id of the currently selected account at the moment the event arrives, not
            // from the event itself.
            trackSurrogateID()
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    companion object {
        private const val TAG = "Tracker.OM"
    }

}
