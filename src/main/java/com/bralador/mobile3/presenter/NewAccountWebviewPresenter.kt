/*
 * Builds the open-account web page for the attached view. On attach it shows a loading state and
 * reads the URL. If the user is logged in and an authorization API exists, it refreshes an access
 * token off the main thread and posts the token to that URL; otherwise it just loads the URL. The
 * delegate supplies the dispatchers, API, login state and logging. Coroutines run under a Job that
 * is created on each attach and cancelled on drop, so attachView must run before any launch.
 */
package com.bralador.mobile3.presenter

import androidx.annotation.VisibleForTesting
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.AccessTokenCallback
import com.bralador.xplat.core.AuthorizationApi
import com.bralador.xplat.core.Result
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class NewAccountWebviewPresenter(val staticDelegate: NewAccountWebviewDelegate = NewAccountWebviewDelegate())
    : BasePresenter<NewAccountWebviewContract.View>(), NewAccountWebviewContract.Presenter, CoroutineScope {
    companion object {
        val TAG = NewAccountWebviewPresenter::class.java.simpleName
        const val JSON_KEY_ACCESS_TOKEN = "accessToken"
    }

    /**
     * This reads job on every access, so launching before attachView has set job throws
     * UninitializedPropertyAccessException.
     */
    override val coroutineContext get() = Dispatchers.Main + job

    lateinit var job: Job
    lateinit var openAcctUrl: String
    private fun ioDispatcher() = staticDelegate.getIODispatcher()
    private fun mainDispatcher() = staticDelegate.getMainDispatcher()
    private val authApi = staticDelegate.getAuthorizationApi()

    override fun attachView(view: Contract.View) {
        super.attachView(view)

        // A new Job is made on each attach because a cancelled Job cannot start new children after
        // dropView.
        job = Job()
        view.displayLoadingState()

        openAcctUrl = staticDelegate.getOpenAcctUrl()

        // The token path needs both conditions; if either fails, the page loads without a token.
        if (staticDelegate.isLoggedIn() && authApi != null) {
            launchForExistingAccount(authApi)
        }
        else {
            launchForNewAccount()
        }
    }

    override fun dropView() {
        super.dropView()
        job.cancel()
        view?.displayErrorState()
    }

    @VisibleForTesting
    fun launchForExistingAccount(authApi: AuthorizationApi) = launch(ioDispatcher()) {
        val accessToken = getAccessToken(authApi)

        // The view calls and the fallback load run back on the main dispatcher.
        withContext(mainDispatcher()) {
            // An empty token means the refresh failed, so the flow falls back to loading the URL
            // without post data.
            if (accessToken.isNotEmpty()) {
                staticDelegate.log(TAG, "launch for existing account")
                view?.postUrl(openAcctUrl, generatePostData(accessToken))
            } else {
                launchForNewAccount()
            }
        }
    }

    @VisibleForTesting
    fun launchForNewAccount() {
        staticDelegate.log(TAG, "launch for new account")
        view?.loadUrl(openAcctUrl)
    }

    // Resumes with an empty string when the token refresh fails
    suspend fun getAccessToken(authApi: AuthorizationApi): String = suspendCoroutine { continuation ->
        authApi.refreshAccessToken(object : AccessTokenCallback() {
            override fun result(result: Result, accessToken: String?, expiration: Long, error: String?) {
                // A non-null error, any result other than OK, or a null token each resume with an
                // empty string, so the coroutine resumes with a string in every callback case.
                continuation.resume(if (error != null || result != Result.OK || accessToken == null) "" else accessToken)
            }
        })
    }

    @VisibleForTesting
    fun generatePostData(accessToken: String) = "$JSON_KEY_ACCESS_TOKEN=${URLEncoder.encode(accessToken, "utf-8")}"
}
