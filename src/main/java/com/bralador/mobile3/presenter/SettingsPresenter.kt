/*
 * Presenter for a settings screen that saves alert, environment and override choices and applies
 * the matching configuration. attachView must run before any other method, because it fills the
 * lateinit collaborators from Base and builds the coroutine scope. Each setter launches its work
 * on the IO dispatcher, and the view is touched only inside mainDispatcher blocks. The environment
 * setters keep the stored login environment, the alert override and the paperfree override
 * consistent with one another. Choosing a production environment clears both overrides, and
 * choosing an override while a production environment is stored switches the login environment to
 * DEFAULT_ENV.
 */
package com.bralador.mobile3.presenter

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.bralador.mobile.AccountManager
import com.bralador.mobile.AlertManager
import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.alertManager.PreferenceUpdateResult
import com.bralador.mobile.alertManager.PreferencesView
import com.bralador.mobile3.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class SettingsPresenter {
    companion object {
        /** Production environments. */
        @VisibleForTesting
        val PROD_ENVS = listOf("apis", "apisb", "apis-tx", "apis-jc", "apis-ed")

        /** Environment used instead of a production one once an override is selected. */
        @VisibleForTesting
        val DEFAULT_ENV = "apis-ste06"

        /**
         * TAG is passed with every message to staticDelegate.log through log().
         */
        private val TAG: String = SettingsPresenter::class.java.simpleName
    }

    /**
     * attachView creates this scope and dropView cancels it; after that, any job launched in it is
     * cancelled before its body runs.
     */
    @VisibleForTesting lateinit var coroutineScope: CoroutineScope

    /**
     * Nullable so that results arriving after dropView are silently dropped through the ?. calls.
     */
    @VisibleForTesting var view: PreferencesView? = null
    /**
     * When null, setAlertPreference reports the change as unavailable, and
     * sendEnvChangeToAlertManager skips the notification.
     */
    var alertManager: AlertManager? = null

    @VisibleForTesting lateinit var context: Context
    @VisibleForTesting lateinit var accountManager: AccountManager
    @VisibleForTesting lateinit var settingsManager: SettingsManager
    @VisibleForTesting lateinit var staticDelegate: SettingsStaticDelegate

    /**
     * Calling attachView again replaces the delegate and scope; the old scope is not cancelled
     * here.
     */
    fun attachView(view: PreferencesView) {
        // The delegate must be set first, because ioDispatcher() on the next line reads it.
        staticDelegate = SettingsStaticDelegate()
        coroutineScope = CoroutineScope(ioDispatcher())

        this.view = view
        context = Base.getContext()
        accountManager = Base.getAccountManager()
        alertManager = Base.getAlertManager()
        settingsManager = Base.getSettingsManager()
    }

    fun dropView() {
        view = null
        // Cancels every job still running from the setters; a later attachView builds a fresh
        // scope.
        coroutineScope.coroutineContext.cancel()
    }

    fun setAlertPreference(preference: String, newValue: Boolean): Job {
        return coroutineScope.launch {
            // Being logged out or having no alert manager gives an immediate failure result, with
            // no progress shown or hidden.
            if (!accountManager.isLoggedIn() || alertManager == null) {
                withContext(mainDispatcher()) {
                    val errorMessage = context.getString(R.string.preference_change_unavailable)
                    view?.handleResult(preference, newValue, PreferenceUpdateResult(false, errorMessage))
                }
            } else {
                withContext(mainDispatcher()) { view?.showProgress(preference) }
                // A timeout after 5000 ms becomes a failure result instead of an exception, so
                // hideProgress and handleResult still run.
                val result = try {
                    withTimeout(5000L) { alertManager!!.setPreference(preference, newValue) }
                } catch (e: TimeoutCancellationException) {
                    val errorMessage = context.getString(R.string.preference_timeout)
                    PreferenceUpdateResult(false, errorMessage)
                }
                withContext(mainDispatcher()) {
                    view?.hideProgress(preference)
                    view?.handleResult(preference, newValue, result)
                }
            }
        }
    }

    /**
     * A null selection returns at once, leaving settings and configuration untouched.
     */
    fun setEnvPreference(newValue: String?): Job {
        return coroutineScope.launch {
            if (newValue == null) {
                return@launch
            }

            // The alert manager is notified before the new environment configuration is applied.
            sendEnvChangeToAlertManager()
            log("Env change - $newValue selected")
            setXplatAlertEnv(newValue)

            if (PROD_ENVS.contains(newValue)) {
                // Selecting a production environment should reset overrides to None
                log("Env change - Prod Env selected - setting Env alert override and paperfree to None")
                // Clearing stores an empty string, which setXplatAlertOverrideEnv and
                // setXplatPaperfreeOverrideEnv skip because of their isNotEmpty checks.
                settingsManager.putStringSetting(R.string.pref_env_alert_override, "", false)
                settingsManager.putStringSetting(R.string.pref_env_paperfree_override, "", false)

                // Refreshes the view so the cleared overrides show up.
                withContext(mainDispatcher()) { view?.refreshView() }
            } else {
                // set old overrides if present
                val alertOverrideValue = settingsManager.getStringSetting(R.string.pref_env_alert_override, "", false)
                // Stored overrides are reapplied after the base environment configuration, first
                // the alert one, then paperfree.
                setXplatAlertOverrideEnv(alertOverrideValue)

                val paperfreeOverrideValue = settingsManager.getStringSetting(R.string.pref_env_paperfree_override, "", false)
                setXplatPaperfreeOverrideEnv(paperfreeOverrideValue)
            }
        }
    }

    fun setAlertOverrideEnvPreference(newValue: String): Job {
        return coroutineScope.launch {
            sendEnvChangeToAlertManager()
            log("Env alert override change - $newValue selected")
            // The stored login environment is used both for the reset path and for the production
            // check below.
            val envValue = settingsManager.getStringSetting(R.string.pref_login_env, "", false)

            // A blank override means None, so the base environment is reapplied and any stored
            // paperfree override is put back on top.
            if (newValue.isBlank()) {
                // reset overrides to original environment
                setXplatAlertEnv(envValue)

                // set old Paperfree if present
                val paperfreeOverrideValue = settingsManager.getStringSetting(R.string.pref_env_paperfree_override, "", false)
                setXplatPaperfreeOverrideEnv(paperfreeOverrideValue)
            } else {
                // For example, with "apis" stored and override "x" chosen, the login env becomes
                // "apis-ste06", its config is applied, the view refreshes, and then the "x"
                // override config is applied.
                if (PROD_ENVS.contains(envValue)) {
                    // If Env was selected as a production env but then overrides selected, fall back to the default
                    // Env, set it, and refresh the view
                    log("Env alert override change - setting Env to $DEFAULT_ENV")
                    settingsManager.putStringSetting(R.string.pref_login_env, DEFAULT_ENV, false)
                    setXplatAlertEnv(DEFAULT_ENV)
                    withContext(mainDispatcher()) { view?.refreshView() }
                }
                setXplatAlertOverrideEnv(newValue)
            }
        }
    }

    fun setCustomerLevelEntitlementPreference(newValue: String): Job {
        return coroutineScope.launch {
            log("customer level entitlement override change - $newValue selected")
            // "Prod. Default" is the fallback when nothing is stored, so choosing "Prod. Default"
            // on a fresh install writes nothing.
            val customerLevelEntitlementOverride = settingsManager.getStringSetting(R.string.pref_customer_entitlements_override, "Prod. Default", false)

            // The setting is written only when the selection differs from the stored value.
            if (newValue != customerLevelEntitlementOverride) {
                settingsManager.putStringSetting(R.string.pref_customer_entitlements_override, newValue, false)
            }
        }
    }

    fun setTransitionHubTranchePreference(newValue: String): Job {
        return coroutineScope.launch {
            log("transition hub tranche override change - $newValue selected")
            // Works the same way as the entitlement override: it falls back to "Prod. Default" and
            // writes only on a change.
            val transitionHubTranche = settingsManager.getStringSetting(R.string.pref_tranche_override, "Prod. Default", false)

            if (newValue != transitionHubTranche) {
                settingsManager.putStringSetting(R.string.pref_tranche_override, newValue, false)
            }
        }
    }

    fun setPaperFreeOverrideEnvPreference(newValue: String): Job {
        return coroutineScope.launch {
            log("Env paperfree override change - $newValue selected")
            val envValue = settingsManager.getStringSetting(R.string.pref_login_env, "", false)

            if (newValue.isBlank()) {
                // reset overrides to original environment
                setXplatAlertEnv(envValue)

                // set old alert override if present
                val alertOverride = settingsManager.getStringSetting(R.string.pref_env_alert_override, "", false)
                setXplatAlertOverrideEnv(alertOverride)
            } else {
                // Unlike the alert override setter, this one notifies the alert manager only when
                // it falls back from a production environment.
                if (PROD_ENVS.contains(envValue)) {
                    // If Env was selected as a production env but then paperfree selected, fall back to the default
                    // Env: send change to the alert manager, set the Env, and refresh the view
                    sendEnvChangeToAlertManager()
                    log("Env paperfree override change - setting Env to $DEFAULT_ENV")
                    settingsManager.putStringSetting(R.string.pref_login_env, DEFAULT_ENV, false)
                    setXplatAlertEnv(DEFAULT_ENV)
                    withContext(mainDispatcher()) { view?.refreshView() }
                }
                setXplatPaperfreeOverrideEnv(newValue)
            }
        }
    }

    /**
     * Runs only when the user is logged in and an alert manager exists; a 10-second timeout is
     * logged and swallowed, so the calling setter carries on.
     */
    @VisibleForTesting
    internal suspend fun sendEnvChangeToAlertManager() {
        if (accountManager.isLoggedIn() && alertManager != null) {
            try {
                withTimeout(10000L) { alertManager?.processEnvironmentChange() }
            } catch (e: TimeoutCancellationException) {
                log("Env change - alert manager did not finish processing in time")
            }
        }
    }

    /**
     * The config resource id is looked up by environment name and applied without the -1 check the
     * override setters use.
     */
    @VisibleForTesting
    internal fun setXplatAlertEnv(newValue: String) {
        log("setting XplatCoreLib to $newValue")
        val resId = staticDelegate.getXplatConfigFile(newValue)
        staticDelegate.setConfiguration(context, resId)
    }

    /**
     * Empty values mean no override and are skipped; a lookup result of -1 means no config exists
     * for the name, so nothing is applied.
     */
    @VisibleForTesting
    internal fun setXplatAlertOverrideEnv(newValue: String) {
        if (newValue.isNotEmpty()) {
            val id = staticDelegate.getXplatConfigFileAlertOverride(newValue)
            if (id != -1) {
                log("setting XplatCoreLib alert override to $newValue")
                staticDelegate.setConfiguration(context, id)
            }
        }
    }

    /**
     * Follows the same empty and -1 rules as setXplatAlertOverrideEnv, using the paperfree lookup.
     */
    @VisibleForTesting
    internal fun setXplatPaperfreeOverrideEnv(newValue: String) {
        if (newValue.isNotEmpty()) {
            val id = staticDelegate.getXplatConfigFilePaperfreeOverride(newValue)
            if (id != -1) {
                log("setting XplatCoreLib paperfree override to $newValue")
                staticDelegate.setConfiguration(context, id)
            }
        }
    }

    @VisibleForTesting internal fun log(message: String) { staticDelegate.log(TAG, message) }
    /**
     * The IO dispatcher is read only once, when attachView builds the scope; mainDispatcher is
     * read on each switch to the view.
     */
    private fun ioDispatcher(): CoroutineDispatcher { return staticDelegate.IODispatcher }
    @VisibleForTesting internal fun mainDispatcher(): CoroutineDispatcher { return staticDelegate.mainDispatcher }
}
