/*
 * Runs an embedded web flow. When a view attaches and someone is logged in, it requests an
 * upgraded access token, then gives the view a start URL and a form-encoded body carrying the
 * token, the target and handler names. With no login, or on logout, it only asks the view for a
 * session timeout message, and acknowledging that message leaves the flow. Printing may first show
 * a privacy dialog that the user can turn off in account settings. Attachments arrive as JSON with
 * Base64 content; they are written under a fixed subfolder on the IO dispatcher and opened on the
 * main thread.
 */
package com.bralador.mobile3.tdax

import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.model.FileHandlerDO
import com.bralador.mobile.events.LogoutEvent
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.settings.AccountSettings
import com.bralador.xplat.core.AccessTokenCallback
import com.bralador.xplat.core.AuthScope
import com.bralador.xplat.core.Result
import com.bralador.xplat.core.XplatCoreLib
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TDAXWebviewPresenter : BasePresenter<TDAXWebviewContract.View>(), TDAXWebviewContract.Presenter,
    CoroutineScope {
    @VisibleForTesting
    lateinit var accountSettings: AccountSettings
    /**
     * Set when the token callback runs, so later authorize calls request nothing. It is set before
     * the result is checked, so a failed attempt also blocks another request.
     */
    private var hasLoadedPage = false
    /**
     * Created only on the logged-in branch of attachView. coroutineContext reads it, so launching
     * before that throws UninitializedPropertyAccessException, as lateinit does.
     */
    private lateinit var job: Job
    @VisibleForTesting
    lateinit var settingsManager: SettingsManager
    @VisibleForTesting
    var navigateTo = ""
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {
        const val REQUEST_WRITE_EXTERNAL_STORAGE = 1
        private val AUTH_SCOPE_LIST = arrayListOf(AuthScope.ACCOUNT_ACCESS)
        const val DEFAULT_URL = "https://secure.bralador.com/sso"
        const val TRANSFER_BROKERAGE = "transfers/account"
        //JSON
        const val JSON_KEY_ACCESS_TOKEN = "accessToken"
        const val JSON_KEY_NAVIGATE_TO = "navigateTo"
        const val JSON_KEY_LOGOUT_HANDLER = "logoutHandlerName"
        const val JSON_KEY_PDF_HANDLER = "pdfHandlerName"
        const val JSON_KEY_SHOW_MINIMAL_HANDLER = "showMinimalHeader"
        const val JSON_KEY_IS_APP_EMBEDDED = "isAppEmbedded"
        const val JSON_VALUE_IS_APP_EMBEDDED = "true"
        const val JSON_VALUE_LOGOUT_HANDLER = "onSessionTimeout"
        const val JSON_VALUE_PDF_HANDLER = "openPDF"
        const val JSON_VALUE_FILE_HANDLER = "fileHandlerName"
        const val JSON_VALUE_SHOW_MINIMAL_HANDLER = "true"
        /**
         * Subfolder of the caller's directory that downloaded attachments must stay inside.
         */
        val SUBPATH = "messageCenter"
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        // Without a login, the job, both settings fields and the token request are all skipped.
        if (!Base.getAccountManager().isLoggedIn) {
            onSessionTimeout()
        } else {
            job = Job()
            settingsManager = Base.getSettingsManager()
            accountSettings = AccountSettings()
            authorize()
        }
    }

    @VisibleForTesting
    fun authorize() {
        if (!hasLoadedPage) {
            // If authorizationApi is null, nothing is requested and the view never gets a page.
            XplatCoreLib.getXplatCore().authorizationApi?.upgradeAccessToken(AUTH_SCOPE_LIST, object :
                AccessTokenCallback() {
                override fun result(result: Result, accessToken: String?, expiration: Long, error: String?) {
                    hasLoadedPage = true
                    handleStepUpAuthResult(result, accessToken, error)
                }
            })
        }
    }

    @VisibleForTesting
    fun handleSuccessfulReAuth(accessToken: String) {
        view?.openFlow(getBankSetupUrl(), generatePostData(accessToken, navigateTo))
        // The message center's session starts here with the token: its unread count is read again,
        // as the messaging log-in did before loading the folders.
        if (navigateTo == "messageCenter") {
            Base.getMessagingManager()?.refreshMessageCounts()
        }
    }

    /**
     * Every failure leaves the flow, whatever the result or error text.
     */
    @VisibleForTesting
    fun handleReAuthError(result: Result, error: String?) = view?.leaveFlow()


    @VisibleForTesting
    fun getBankSetupUrl(): String {
        // Falls back to the default when the view is detached or returns no URL for this key.
        return view?.getXplatUrl("tdax_sso") ?: DEFAULT_URL
    }

    @VisibleForTesting
    fun generatePostData(accessToken: String, navigateTo: String) =
        "$JSON_KEY_ACCESS_TOKEN=${URLEncoder.encode(accessToken, "utf-8")}" +
                "&$JSON_KEY_NAVIGATE_TO=${navigateTo}&$JSON_KEY_IS_APP_EMBEDDED=$JSON_VALUE_IS_APP_EMBEDDED" +
                "&$JSON_KEY_LOGOUT_HANDLER=${JSON_VALUE_LOGOUT_HANDLER}&$JSON_KEY_PDF_HANDLER=${JSON_VALUE_PDF_HANDLER}&fileHandlerName=${JSON_VALUE_FILE_HANDLER}" +
                if (navigateTo == TRANSFER_BROKERAGE) "&$JSON_KEY_SHOW_MINIMAL_HANDLER=$JSON_VALUE_SHOW_MINIMAL_HANDLER" else ""

    private fun handleStepUpAuthResult(result: Result, accessToken: String?, error: String?) {
        // Success needs both an OK result and a null error; only then is the token taken as
        // non-null.
        if (wasStepUpAuthSuccessful(result, error)) {
            handleSuccessfulReAuth(accessToken!!)
        } else {
            handleReAuthError(result, error)
        }
    }

    @VisibleForTesting
    fun wasStepUpAuthSuccessful(result: Result, error: String?): Boolean {
        return error == null && result == Result.OK
    }

    override fun onLogout(event: LogoutEvent) {
        super.onLogout(event)
        onSessionTimeout()
    }

    override fun onPDFReceived(pdfURL: String) {
        view?.openPDF(pdfURL)
    }

    override fun onSessionTimeout() {
        view?.showSessionTimeoutMessage()
    }

    override fun onSessionTimeoutMessageAcknowledged() {
        view?.leaveFlow()
    }

    override fun onPrintClicked() {
        // The stored showACATSDialog flag decides whether the privacy message comes before
        // printing.
        if (accountSettings.showACATSDialog()) {
            view?.showPrivacyMessage()
        } else {
            onPrint()
        }
    }

    override fun onPrint() {
        view?.printDocument()
    }

    override fun onDoNotShowDialog() {
        accountSettings.setShowACATSDialog(false)
        onPrint()
    }


    /**
     * Returns the launched job so the caller can wait for it or cancel it. JSON parsing runs on
     * the main dispatcher and file work runs on IO.
     */
    override fun downloadAttachment(jsonString: String, dirPath: String): Job = launch {
        val fhdo: FileHandlerDO = Gson().fromJson(jsonString, FileHandlerDO::class.java)

        val path = async(Dispatchers.IO) {
            val attachmentDir = File(dirPath + File.separator + SUBPATH)
            val file = File(attachmentDir, fhdo.fileName)

            // A name such as ../x resolves outside the attachment folder, so it is rejected and
            // nothing is written.
            if (!isWithinDirectory(attachmentDir, file)) {
                return@async null
            }

            file.setWritable(true)

            if (!file.exists()) {
                // Creates the attachment folder when it is missing, so the output stream can open
                // the file.
                file.parentFile?.mkdirs()
            }

            try {
                saveFile(fhdo.base64, file)
            } catch (ioe: IOException) {
                // A failed save removes the partial or older file, and nothing is opened
                file.delete()
                return@async null
            }
            file
        }.await()

        // A null path means the save failed or the name was rejected.
        if (path != null && path.exists())
            view?.openAttachment(path, fhdo.fileType)
    }

    private fun isWithinDirectory(dir: File, file: File): Boolean =
        try {
            // The trailing separator keeps a sibling such as messageCenter2 from counting as
            // inside messageCenter, and it rejects the folder itself. Canonical paths resolve ..
            // and links before the comparison.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (ioe: IOException) {
            false
        }

    @VisibleForTesting
    internal fun saveFile(base64Data: String, file: File) {
        // Opening the stream truncates any existing file. The whole decoded payload is held in
        // memory and written in one call.
        FileOutputStream(file).use {
            it.write(Base64.decode(base64Data, Base64.DEFAULT))
            it.flush()
            it.close()
        }
    }

}
