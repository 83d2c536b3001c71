/*
 * Sends the app's tracking events to the Localytics SDK and turns account lifecycle events from
 * the Base bus into more tracking. Handlers for login, logout, account change and surrogate id
 * events do not call the SDK directly. They build Action or Custom events and hand them to
 * Tracker.track. send dispatches by event type: ViewState goes to tagScreen, Action goes by action
 * name to the SDK's tag methods, and Custom goes by command to custom dimension or profile
 * attribute setters. initialize wires the SDK and its listeners, while configure subscribes this
 * instance, so the bus handlers run only after configure.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import android.app.Application
import android.content.Context
import com.google.common.eventbus.Subscribe
import com.localytics.androidx.CallToActionListenerV2
import com.localytics.androidx.Customer
import com.localytics.androidx.MessagingListenerV2
import com.localytics.androidx.Localytics as LocalyticsSdk
import com.bralador.mobile.Base
import com.bralador.mobile.events.AccountChangeEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile.events.VendorSurrogateIdEvent
import com.bralador.mobile.model.LoginSession
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Custom
import com.bralador.mobile.tdacommon.analytics.events.TrackingEvent
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.XplatCoreLib

class Localytics : AnalyticsVendor(VendorType.LOCALYTICS), MarketingVendor {

    override fun configure(context: Context) {
        trackCustomDimension(DIMENSION_LOGGED_IN_STATE, "Logged Out")

        Base.subscribe(this)
    }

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
     * The screen section is used as the in-app message trigger name.
     */
    override fun sendMarketingTrigger(event: ViewState) {
        LocalyticsSdk.triggerInAppMessage(event.section)
    }

    private fun sendViewState(event: ViewState) {
        LocalyticsSdk.tagScreen(event.section)
    }

    private fun sendAction(event: Action) {
        // Known action names use the SDK's dedicated methods; any other name becomes a generic
        // tagEvent with the action name and attributes.
        when (event.action) {
            ACTION_LOGOUT -> LocalyticsSdk.tagCustomerLoggedOut(event.attributes)

            ACTION_LOGIN -> sendLoginAction(event)
            ACTION_SUBMIT_ORDER -> sendOrderAction(event)

            ACTION_SEARCH -> sendSearchAction(event)
            ACTION_SHARE -> sendShareAction(event)

            else -> LocalyticsSdk.tagEvent(event.action, event.attributes)
        }
    }

    private fun sendCustom(event: Custom) {
        // Commands other than these two are ignored.
        when (event.command) {
            "setCustomDimension" -> sendCustomDimension(event)
            "recordProfileAttribute" -> sendProfileAttribute(event)
        }
    }

    /**
     * A missing authentication or SurrogateID attribute becomes an empty string; the surrogate id
     * is both put on the Customer and set as the SDK customer id.
     */
    private fun sendLoginAction(event: Action) {
        val isAuthenticated = event.attributes?.get("authentication") ?: ""
        val surrogateId = event.attributes?.get("SurrogateID") ?: ""

        val customer = Customer.Builder()
                .setCustomerId(surrogateId)
                .build()
        LocalyticsSdk.tagCustomerLoggedIn(customer, isAuthenticated, event.attributes)
        LocalyticsSdk.setCustomerId(surrogateId)
    }

    /**
     * Nothing is tagged when attributes are null; Symbol is the query, with an empty category and
     * a result count of 0.
     */
    private fun sendSearchAction(event: Action) {
        event.attributes?.let {
            LocalyticsSdk.tagSearched(it["Symbol"] ?: "", "", 0L, it)
        }
    }

    private fun sendShareAction(event: Action) {
        event.attributes?.let {
            val title = it["Title"] ?: ""
            val contentId = it["ContentID"] ?: ""
            val contentType = it["ContentType"] ?: ""
            val shareMethod = it["ShareMethod"] ?: ""
            LocalyticsSdk.tagShared(title, contentId, contentType, shareMethod, it)
        }
    }

    /**
     * Price is parsed as a Double and truncated to Long, so "12.99" becomes 12 and a missing price
     * becomes 0; a null attributes map tags nothing.
     */
    private fun sendOrderAction(event: Action) {
        event.attributes?.let {
            val assetType = it["assetType"]
            LocalyticsSdk.tagPurchased(assetType, it["orderId"], it["orderType"], (it["price"]?.toDouble() ?: 0.0).toLong(), it)
        }
    }

    /**
     * Needs a "value" key. action is the attribute name; "Streaming" is stored in application
     * scope and every other name in organization scope. A null stored under "value" is sent as an
     * empty string.
     */
    private fun sendProfileAttribute(event: Custom) {
        if (event.attributes?.containsKey("value") == true) {
            val scope = when(event.action) {
                "Streaming" -> LocalyticsSdk.ProfileScope.APPLICATION
                else -> LocalyticsSdk.ProfileScope.ORGANIZATION
            }

            val key = event.action
            val value = event.attributes["value"] ?: ""
            LocalyticsSdk.setProfileAttribute(key, value, scope)
        }
    }

    private fun sendCustomDimension(event: Custom) {
        if (event.attributes?.containsKey("value") == true) {
            // action carries the dimension index as text written by trackCustomDimension, so "3"
            // becomes dimension 3.
            LocalyticsSdk.setCustomDimension(event.action.toInt(), event.attributes["value"])
        }
    }

    /**
     * Skips tracking when no surrogate id is available yet, and onVendorSurrogateId retries later.
     * The id is added as SurrogateID so sendLoginAction can read it back.
     */
    private fun trackLoginSuccess() {
        val surrogateId = Base.getAccountManager().getLocalyticsSurrogateIdForAccount(false)
        if (!surrogateId.isNullOrBlank()) {
            val attributes = loginAttributes().apply {
                put("SurrogateID", surrogateId)
            }
            Tracker.track(Action(ACTION_LOGIN, VendorType.LOCALYTICS, attributes, ""))
        }
    }

    private fun trackAttribute(name: String, value: String) {
        Tracker.track(customProfileAttribute(name, value))
    }

    private fun trackCustomDimension(dimension: Int, value: String) {
        // The Int index is carried as a string in the action field because Custom holds text;
        // sendCustomDimension parses it back.
        Tracker.track(Custom("setCustomDimension", dimension.toString(), VendorType.LOCALYTICS, mapOf("value" to value)))
    }

    /**
     * Each attribute is tracked as a separate profile attribute event.
     */
    private fun trackClientAttributes() {
        val accountManager = Base.getAccountManager()

        // Number of Linked Accounts
        trackAttribute("Number of Linked Accounts", accountManager.accounts.size.toString())

        // RealTimeQuotesForNYSE
        // RealTimeQuotesForNASDAQ
        // RealTimeQuotesForAMEX
        // RealTimeQuotesForOPRA
        val loginSession = accountManager.session
        // With no session, every realtime quote flag reports "No".
        trackAttribute("RealTimeQuotesForNYSE", loginSession?.let { it.hasRealtimeNyseQuotes().yesOrNo() } ?: "No")
        trackAttribute("RealTimeQuotesForNASDAQ", loginSession?.let { it.hasRealtimeNasdaqQuotes().yesOrNo() } ?: "No")
        trackAttribute("RealTimeQuotesForAMEX", loginSession?.let { it.hasRealtimeAmexQuotes().yesOrNo() } ?: "No")
        trackAttribute("RealTimeQuotesForOPRA", loginSession?.let { it.hasRealtimeOpraQuotes().yesOrNo() } ?: "No")

        // Streaming
        trackAttribute("Streaming", accountManager.primaryAccount.hasStreamer().yesOrNo())
    }

    /**
     * Runs on each account change, so these profile values follow the active account rather than
     * the one from login.
     */
    private fun trackActiveAccountAttribute(account: LoginSession.Account) {
        val accountManager = Base.getAccountManager()

        // is Scottrade
        trackCustomDimension(DIMENSION_SCOTTRADE, accountManager.isScottrade.yesOrNo())

        // Active Account
        trackAttribute("Active Account", Base.getAccountManager().getLocalyticsSurrogateIdForAccount(true) ?: "")

        // Segment
        trackAttribute("Segment", account.segment)

        // Option Trading Level
        trackAttribute("Option Trading Level", account.optionTrading)

        // Number of Positions
        trackAttribute("Number of Positions", (XplatCoreLib.getXplatCore().accountsApi?.getPositions(account.id)?.size ?: 0).toString())

        // Number of Watchlists
        val watchListManager = Base.getWatchListManager()
        trackAttribute("Number of Watchlists", watchListManager.allLists.size.toString())

        // Default Watch List
        val isDefaultWatchListLocal = Base.getWatchListManager().defaultLocalWatchListYes()
        trackAttribute("Default Watch List", if (isDefaultWatchListLocal) "Yes" else "No")

        // Number of Local Watch Lists
        trackAttribute("Number of Local Watch Lists", watchListManager.allLists.size.toString())
    }

    private fun trackTHCustomDimensions() {
        val settingsManager = Base.getSettingsManager()

        trackCustomDimension(DIMENSION_TH_TRANCHE_KEY, settingsManager.trancheOverrideFilteredToKnownAcl)

        settingsManager.customerEntitlementOverride.joinToString().let {
            trackCustomDimension(DIMENSION_TH_CUS_ACL, it)
        }
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        try {
            // Failed logins are ignored. The logged-in dimension is set before the login action
            // and client attributes are tracked.
            if (!event.isError) {
                trackCustomDimension(DIMENSION_LOGGED_IN_STATE, "Logged In")
                trackLoginSuccess()
                trackClientAttributes()
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) {
        try {
            trackCustomDimension(DIMENSION_LOGGED_IN_STATE, "Logged Out")
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onAccountChange(event: AccountChangeEvent) {
        try {
            // A change event without an account tracks nothing.
            event.account?.let {
                trackActiveAccountAttribute(it)
            }
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    @Subscribe
    fun onVendorSurrogateId(event: VendorSurrogateIdEvent) {
        try {
            // Gives login tracking another chance once a surrogate id event arrives, since
            // trackLoginSuccess skips a blank id.
            trackLoginSuccess()
        } catch (e: Exception) {
            TDALog.e(TAG, "Error sending tracking event", e)
        }
    }

    private fun Boolean.yesOrNo() = if (this) "Yes" else "No"


    companion object {

        private const val TAG = "Tracker.LL"

        /**
         * Custom dimension indices passed to setCustomDimension.
         */
        private const val DIMENSION_SCOTTRADE = 0
        private const val DIMENSION_LOGGED_IN_STATE = 3
        private const val DIMENSION_TH_TRANCHE_KEY = 5
        private const val DIMENSION_TH_CUS_ACL = 6

        /**
         * Action names matched in sendAction; other names fall through to tagEvent.
         */
        private const val ACTION_LOGIN = "Login"
        private const val ACTION_LOGOUT = "Logout"
        private const val ACTION_SEARCH = "Search"
        private const val ACTION_SHARE = "Share"
        private const val ACTION_SUBMIT_ORDER = "Submit Order"

        /**
         * Enables SDK auto integration for the application, then registers the messaging and
         * call-to-action listeners.
         */
        @JvmStatic
        fun initialize(application: Application,
                       messagingListener: MessagingListenerV2,
                       callToActionListener: CallToActionListenerV2) {
            LocalyticsSdk.autoIntegrate(application)
            LocalyticsSdk.setMessagingListener(messagingListener)
            LocalyticsSdk.setCallToActionListener(callToActionListener)
        }

        /**
         * Builds the event that sendProfileAttribute turns into a Localytics profile attribute
         * keyed by name.
         */
        fun customProfileAttribute(name: String, value: String): Custom {
            return Custom("recordProfileAttribute", name, VendorType.LOCALYTICS, mapOf("value" to value))
        }
    }
}
