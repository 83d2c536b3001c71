/*
 * Hosts an embedded web app in a WebView page and talks to it through custom DOM events in both
 * directions. getPageInfo builds the HTML that forwards the page's events and analytics tags to
 * JavaScript interfaces and then loads the embedded script. Each send method builds a CustomEvent
 * expression and gives it to the view, which dispatches it on the root element. attachView fetches
 * an access token into authToken and arms tokenLatch, so the INIT and AUTH_TOKEN_UPDATE builders
 * wait for the token callback. On success the next refresh is scheduled one minute before expiry;
 * on failure the user is logged out and sent to log in again.
 */
package com.bralador.mobile3.presenter.myProfile

import android.os.Handler
import android.os.Looper
import com.bralador.mobile.Base
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil
import com.bralador.xplat.core.AccessTokenCallback
import com.bralador.xplat.core.AuthorizationApi
import com.bralador.xplat.core.Result
import com.bralador.xplat.core.XplatCoreLib
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking

/**
 * When accountID is left empty, INIT reports the delegate's selected account instead.
 */
class PaperFreeAppPresenter(
    val rootId: String,
    val embeddedScriptUrl: String,
    val accountID: String = ""
): BasePresenter<PaperFreeAppContract.View>(), PaperFreeAppContract.Presenter {

    companion object {
        val TAG: String = PaperFreeAppPresenter::class.java.simpleName

        /**
         * Sent as the source of every outgoing event, and the only id that matchesHostId accepts.
         */
        private const val HOST_APP_ID = "tdamobile-android"
        /**
         * The page script calls window[APP_INTERFACE_NAME].handleEvent and
         * window[TAGGING_INTERFACE_NAME].handleTag, so these names must match the objects exposed
         * to the WebView.
         */
        const val APP_INTERFACE_NAME = "TDAMobile"
        const val TAGGING_INTERFACE_NAME = "PaperFreeTagging"
        /**
         * Event type the page listens for on the root element, and the type of every event this
         * presenter dispatches.
         */
        private const val PAPER_FREE_EVENTS = "pf-app-events"
        /**
         * Milliseconds taken off the token expiry so the refresh runs before the token lapses.
         */
        const val TOKEN_TIMEOUT_REDUCTION = 60000L
    }

    /**
     * Main-looper handler created in attachView; dropView and the cancel helpers need attachView
     * to have run first.
     */
    lateinit var refreshHandler: Handler
    lateinit var delegate: PaperFreeAppDelegate
    var authorizationApi: AuthorizationApi? = null
    /**
     * Starts at count zero, so await returns at once until refreshAuthToken swaps in a latch of
     * count one.
     */
    var tokenLatch = CountDownLatch(0)
    private var authToken: String? = null

    override fun attachView(view: Contract.View) {
        super.attachView(view)

        // Delegate and handler must exist before refreshAuthToken, because its callback uses both.
        delegate = PaperFreeAppDelegate()
        refreshHandler = Handler(Looper.getMainLooper())
        authorizationApi = XplatCoreLib.getXplatCore().authorizationApi
        refreshAuthToken()
    }

    override fun dropView() {
        // Removes the pending refresher first, so no delayed refresh fires once the view is
        // dropped.
        cancelTokenRefreshTask()
        super.dropView()
    }

    /**
     * The page listener passes each event's detail as JSON to the app interface, and the
     * TDAG.analytics.track shim passes tag arguments to the tagging interface; both are defined
     * before the embedded script tag loads.
     */
    override fun getPageInfo() =
        """<html>
                  <body>
                    <div id='$rootId'></div>
                    <script>
                      const eventHandler = (event) => {
                        window['$APP_INTERFACE_NAME'].handleEvent(JSON.stringify(event.detail));
                      };
                      document.getElementById('$rootId').addEventListener('$PAPER_FREE_EVENTS', eventHandler);
                      var TDAG = {
                        analytics: {
                          track: function(args) {
                            window['$TAGGING_INTERFACE_NAME'].handleTag(JSON.stringify(args));
                          }
                        }
                      };
                    </script>
                    <script src='$embeddedScriptUrl'></script>
                  </body>
                </html>""".trimMargin()

    override fun matchesHostId(id: String?) = id == HOST_APP_ID

    override fun sendInitEvent(clientId: String) {
        // Receiving INIT stops webViewTimer, which would otherwise report an app error.
        cancelWebViewTimeoutTask()
        // getInitEvent may block here until the pending token callback counts down tokenLatch.
        sendResponse(getInitEvent(clientId))
    }

    override fun sendUnloadEvent() {
        // After UNLOAD, no scheduled token refresh stays queued.
        cancelTokenRefreshTask()
        sendResponse(getUnloadEvent())
    }

    override fun sendAuthTokenUpdateEvent() {
        // refreshAuthToken resets the latch before getAuthTokenUpdateEvent waits on it, so the
        // event carries the newly fetched token rather than the previous one.
        refreshAuthToken()
        sendResponse(getAuthTokenUpdateEvent())
    }

    override fun sendAccountChangeEvent() {
        sendResponse(getAccountChangeEvent())
    }

    override fun sendLanguageUpdateEvent() {
        sendResponse(getLanguageUpdateEvent())
    }

    override fun handleAppError() {
        view?.onError()
    }

    override fun handleCallCallback() {
        // On success this only asks the delegate to refresh the ACL values; the returned token is
        // not stored and no refresh is scheduled.
        authorizationApi?.refreshAccessToken(object: AccessTokenCallback() {
            override fun result(
                result: Result,
                accessToken: String?,
                expiration: Long,
                error: String?
            ) {
                if (result == Result.OK) {
                    delegate.refreshAcl()
                } else {
                    // runBlocking waits for logout to finish before loginNewUser starts.
                    runBlocking {
                        XplatCoreLib.getXplatCore().authorizationApi?.logout(true)
                    }
                    XplatCoreLib.getXplatCore().authorizationApi?.loginNewUser()
                }
            }
        })
    }

    /**
     * Runnable that reports an app error; cancelWebViewTimeoutTask removes it when INIT is sent.
     */
    private val webViewTimer = Runnable { handleAppError() }

    private fun sendResponse(response: String) {
        // response is a new CustomEvent(...) expression, dispatched on the root element where the
        // page's listener hears it.
        view?.sendWebViewResponse("document.getElementById('$rootId').dispatchEvent($response);")
    }

    private fun getInitEvent(clientId: String): String {
        // Waits until the token callback has run, whether it succeeded or failed.
        tokenLatch.await()

        // Each getter is read at the moment this string is built; a null value appears as the text
        // null inside its quotes.
        return """new CustomEvent('$PAPER_FREE_EVENTS', {
                detail: {
                    source: '$HOST_APP_ID',
                    name: 'INIT',
                    accountId: '${getInitAccountId()}',
                    authToken: '$authToken',
                    correlationId: 'test_value',
                    language: '$language',
                    clientId: '$clientId',
                    schwabUserAclValues: '$cusAcl',
                    transitionGroupConfig: {
                        entitlement: '$currentEntitlement',
                        startDate: '$currentStartDate',
                        credentialCreationDate: '$currentCredentialsCreationDate',
                        accountUpdatesLastDate: '$currentAccountUpdatesLastDate',
                        t10Date: '$currentT10Date',
                        t7Date: '$currentT7Date',
                        cutoffDate: '$currentCutoffDate',
                        sundayBeforeCD1Date: '$currentSundayBeforeCD1Date',
                        endDate: '$currentEndDate',
                        tradeAuthCheckReorderLastDate: '$tradeAuthCheckReorderLastDate',
                        customDate1: '$customDate1',
                        customDate2: '$customDate2',
                        customDate3: '$customDate3',
                        customDate4: '$customDate4',
                        customDate5: '$customDate5',
                        customDate6: '$customDate6',
                        customDate7: '$customDate7',
                        customDate8: '$customDate8',
                        customDate9: '$customDate9'
                    }
                }
            })""".trimMargin()
    }

    /**
     * For example, a presenter built with accountID "" sends the delegate's selectedAccountId,
     * while one built with "123" always sends "123".
     */
    private fun getInitAccountId(): String? {
        if (accountID.isEmpty()) {
            return selectedAccountId
        }

        return accountID
    }

    /**
     * Customer entitlement values from the settings manager, sent in INIT as one comma-separated
     * string.
     */
    private val cusAcl: String
        get() = Base.getSettingsManager().commaSeparatedCustomerEntitlementOverride()

    /**
     * The transitionGroupConfig values come either from delegate overrides or from
     * TransitionHubDateUtil.
     */
    private val currentEntitlement: String?
        get() = delegate.currentEntitlementOverride()

    private val currentStartDate: String?
        get() = TransitionHubDateUtil.getStartDateForTransitionCenter()

    private val currentCredentialsCreationDate: String?
        get() = TransitionHubDateUtil.getCredentialCreationDateForTransitionCenter()

    private val currentAccountUpdatesLastDate: String?
        get() = delegate.currentAccountUpdatesLastDateOverride()

    private val currentT10Date: String
        get() = delegate.currentT10DateOverride()

    private val currentT7Date: String
        get() = delegate.currentT7DateOverride()

    private val currentCutoffDate: String?
        get() = delegate.currentCutoffDateOverride()

    private val currentSundayBeforeCD1Date: String?
        get() = delegate.currentSundayBeforeCD1DateOverride()

    private val currentEndDate: String
        get() = delegate.currentEndDateOverride()

    private val tradeAuthCheckReorderLastDate: String?
        get() = TransitionHubDateUtil.getTradeAuthCheckReorderLastDate()

    private val customDate1: String?
        get() = TransitionHubDateUtil.getCustomDate1()

    private val customDate2: String?
        get() = TransitionHubDateUtil.getCustomDate2()

    private val customDate3: String?
        get() = TransitionHubDateUtil.getCustomDate3()

    private val customDate4: String?
        get() = TransitionHubDateUtil.getCustomDate4()

    private val customDate5: String?
        get() = TransitionHubDateUtil.getCustomDate5()

    private val customDate6: String?
        get() = TransitionHubDateUtil.getCustomDate6()

    private val customDate7: String?
        get() = TransitionHubDateUtil.getCustomDate7()

    private val customDate8: String?
        get() = TransitionHubDateUtil.getCustomDate8()

    private val customDate9: String?
        get() = TransitionHubDateUtil.getCustomDate9()

    private fun getAuthTokenUpdateEvent(): String {
        // Same wait as INIT, so the token update never goes out before the refresh callback.
        tokenLatch.await()

        return """new CustomEvent('$PAPER_FREE_EVENTS', {
                        detail: {
                            source: '$HOST_APP_ID',
                            name: 'AUTH_TOKEN_UPDATE',
                            authToken: '$authToken' // new access token, required
                        }
                    })""".trimMargin()
    }

    private fun getAccountChangeEvent(): String {
        return """new CustomEvent('$PAPER_FREE_EVENTS', {
                        detail: {
                            source: '$HOST_APP_ID',
                            name: 'ACCOUNT_CHANGE',
                            accountId: '$selectedAccountId' // new accountId, required
                        }
                    })""".trimMargin()
    }

    private fun getLanguageUpdateEvent(): String {
        return """new CustomEvent('$PAPER_FREE_EVENTS', {
                        detail: {
                            source: '$HOST_APP_ID',
                            name: 'LANGUAGE_UPDATE',
                            language: '$language' // the current language ('en_US', 'zh_CN', 'zh_TW'), optional"
                        }
                    })""".trimMargin()
    }

    private fun getUnloadEvent(): String {
        return """new CustomEvent('$PAPER_FREE_EVENTS', {
                        detail: {
                            source: '$HOST_APP_ID',
                            name: 'UNLOAD'
                        }
                    })"""
    }

    private val selectedAccountId: String?
        get() = delegate.selectedAccountId()

    /**
     * Fixed value, so LANGUAGE_UPDATE and INIT always report en_US.
     */
    private val language: String
        get() = "en_US"

    /**
     * The handler runs this on the main looper; the new thread keeps the tokenLatch wait in
     * sendAuthTokenUpdateEvent off the main thread.
     */
    val tokenRefresher = Runnable { Thread { sendAuthTokenUpdateEvent() }.start() }

    private fun refreshAuthToken() {
        // Clears any queued refresher so that at most one is pending.
        cancelTokenRefreshTask()

        // New latch is set before the request, so any builder that waits from now on blocks until
        // this callback counts it down.
        tokenLatch = CountDownLatch(1)
        authorizationApi?.refreshAccessToken(object: AccessTokenCallback() {
            override fun result(
                result: Result,
                accessToken: String?,
                expiration: Long,
                error: String?
            ) {
                // token expiration is in milliseconds; calculate a delay for the refresh
                val refreshDelay = expiration - delegate.currentTimeMs() - TOKEN_TIMEOUT_REDUCTION // subtract one minute
                // A failed refresh and a token that is too close to expiry are handled the same
                // way.
                if (result != Result.OK || refreshDelay <= 0) {
                    runBlocking {
                        XplatCoreLib.getXplatCore().authorizationApi?.logout(true)
                    }
                    view?.onRefreshTokenError()
                    XplatCoreLib.getXplatCore().authorizationApi?.loginNewUser()
                    // The latch is released on failure too, so waiting builders go on, using
                    // whatever authToken already held.
                    tokenLatch.countDown()
                } else {
                    authToken = accessToken
                    // countDown comes after authToken is assigned, so released threads read the
                    // new token.
                    tokenLatch.countDown()
                    // Schedules the next refresh; sendAuthTokenUpdateEvent then calls
                    // refreshAuthToken again, so the loop keeps going.
                    refreshHandler.postDelayed(tokenRefresher, refreshDelay)
                }
            }
        })
    }

    private fun cancelTokenRefreshTask() {
        // removeCallbacks matches by instance; tokenRefresher is a val, so this removes every copy
        // posted earlier.
        refreshHandler.removeCallbacks(tokenRefresher)
    }

    private fun cancelWebViewTimeoutTask() {
        refreshHandler.removeCallbacks(webViewTimer)
    }
}
