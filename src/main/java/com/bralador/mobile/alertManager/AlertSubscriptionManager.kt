/*
 * Keeps this device's push-alert subscriptions on the server in step with the notification
 * preference switches. A push token arrives through updateDeviceToken, which runs in the
 * background and does nothing unless the account is logged in. Registration is skipped when the
 * stored hash of user id, token and alert version matches the current one. Each preference key
 * maps to a list of alert types, and setPreference subscribes or unsubscribes that whole list,
 * then turns the outcome into a flag and a message. After a new registration, the next successful
 * token update, subscribe or unsubscribe rewrites every switch from the server's subscriptions and
 * posts a refresh event. The deviceToken and deviceTokenUpdated fields are read and written
 * without locking.
 */
package com.bralador.mobile.alertManager

import com.bralador.mobile.AccountManager
import com.bralador.mobile.AlertManager
import com.bralador.mobile.Base
import com.bralador.mobile.CryptoKeyStore
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.AlertsApi
import com.bralador.mobile.api.R
import com.bralador.mobile.events.AlertRegistrationEvent
import com.bralador.mobile.util.TDALog
import com.bralador.xplat.core.AlertType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlertSubscriptionManager(
    val am: AccountManager,
    val sm: SettingsManager,
    val alertsApi: AlertsApi,
    val staticDelegate: AlertSubscriptionManagerStaticDelegate = AlertSubscriptionManagerStaticDelegate(),
) {

    companion object {
        private const val TAG = "AlertSubscriptionMgr"
        private const val KEY_ALERT_TOKEN = "alertToken"
        /**
         * Used both as the default when no hash is stored and as the value written to clear the
         * stored hash.
         */
        private const val NO_TOKEN = "no-token"
        /**
         * Passed as the secure flag on every settings call in this class, so reads and writes of
         * the same key agree.
         */
        private const val IS_SECURE = false
    }

    /**
     * Null until a logged-in token update; setPreference returns a not-registered failure while it
     * is null, and getCurrentAlertTypes filters server subscriptions by it.
     */
    var deviceToken: String? = null
    /**
     * Set only after a new registration succeeds; updatePreferencesIfNecessary consumes it and
     * clears it.
     */
    var deviceTokenUpdated = false
    /**
     * Built once at construction, so each key's alert-type list is captured then;
     * updatePreferences walks every entry in this order.
     */
    val preferenceData = listOf(
        PreferenceData(sm.getPreferenceKey(R.string.pref_notification_price_alerts), alertsApi.subscribeToAlertTypes),
        PreferenceData(sm.getPreferenceKey(R.string.pref_notification_acct_docs), alertsApi.subscribeToAccdocsTypes),
        PreferenceData(
            sm.getPreferenceKey(R.string.pref_notification_margin_calls),
            alertsApi.subscribeToMarginCallTypes
        ),
        PreferenceData(
            sm.getPreferenceKey(R.string.pref_notification_intraday_risk),
            alertsApi.subscribeToIntradayRiskTypes
        ),
        PreferenceData(
            sm.getPreferenceKey(R.string.pref_notification_depstransfers),
            alertsApi.subscribeToDepstransfersTypes
        ),
        PreferenceData(
            sm.getPreferenceKey(R.string.pref_notification_order_status_push),
            alertsApi.subscribeToOrderStatusTypes
        ),
    )

    enum class AlertSubscriptionResult {
        SUCCESS,
        NO_ALERT_TYPES,
        NO_REGISTRATION,
        SUBSCRIBE_ERROR,
        UNSUBSCRIBE_ERROR,
    }

    fun updateDeviceToken(token: String) {
        // Fire-and-forget: the caller cannot wait for the result, and a failure is not reported
        // back to it.
        GlobalScope.launch {
            updateDeviceTokenCoroutine(token)
        }
    }

    suspend fun updateDeviceTokenCoroutine(token: String) {
        // When logged out, the token is dropped and deviceToken keeps its old value.
        if (!am.isLoggedIn) {
            return
        }

        TDALog.w(TAG, "Updating device token: $token")
        // Stored before registering, so if registration fails here, a later subscribe or
        // unsubscribe still has the token and retries registration.
        deviceToken = token
        registerDeviceIfNecessary(token)
        // Only does work if the registration above was new, or if an earlier flag was left set.
        updatePreferencesIfNecessary()
    }

    /**
     * @param preferenceKey Key of one of the notification preferences in [preferenceData]
     */
    suspend fun setPreference(preferenceKey: String, newValue: Boolean): PreferenceUpdateResult {
        val token = deviceToken
        if (token == null) {
            TDALog.w(
                TAG,
                "Error setting preference $preferenceKey to $newValue - device not registered"
            )
            return PreferenceUpdateResult(false, Base.getContext().getString(R.string.alerts_device_not_registered))
        }

        // singleOrNull gives null for an unknown key and also for a key that appears twice, and
        // both cases end as NO_ALERT_TYPES.
        val data = preferenceData.singleOrNull { it.key == preferenceKey }

        val alertTypes = data?.alertTypes ?: emptyList()

        // Example: newValue true for the margin-call key subscribes to subscribeToMarginCallTypes.
        // The boolean setting itself is not written here; only updatePreferences writes it.
        val result = if (!newValue) {
            unsubscribe(token, alertTypes)
        } else {
            subscribe(token, alertTypes)
        }

        // The when has no else branch, so adding a result constant fails compilation until it is
        // mapped here; success carries an empty message.
        return when (result) {
            AlertSubscriptionResult.SUCCESS -> PreferenceUpdateResult(
                true,
                ""
            )
            AlertSubscriptionResult.NO_ALERT_TYPES -> PreferenceUpdateResult(
                false,
                Base.getContext().getString(R.string.alerts_no_related_alert_types)
            )
            AlertSubscriptionResult.NO_REGISTRATION -> PreferenceUpdateResult(
                false,
                Base.getContext().getString(R.string.alerts_device_not_registered)
            )
            AlertSubscriptionResult.SUBSCRIBE_ERROR -> PreferenceUpdateResult(
                false,
                Base.getContext().getString(R.string.alerts_subscribe_error)
            )
            AlertSubscriptionResult.UNSUBSCRIBE_ERROR -> PreferenceUpdateResult(
                false,
                Base.getContext().getString(R.string.alerts_unsubscribe_error)
            )
        }
    }

    /**
     * Called when the environment changes; unsubscribes from all alert types enabled in the preferences.
     */
    suspend fun processEnvironmentChange() {
        val token = deviceToken
        if (token == null) {
            return
        }

        // Unlike subscribe, this path never registers. It unsubscribes only the types whose
        // switches are on locally, and ignores the result.
        if (isDeviceRegistered(token)) {
            TDALog.w(TAG, "Processing environment change by unsubscribing from current alerts")
            val alertTypes = getAlertTypesFromPreferences()
            unsubscribe(token, alertTypes)
        }
    }

    suspend fun registerDeviceIfNecessary(token: String): AlertSubscriptionResult {
        // The hash includes userCdi and the alert version, so the same token is registered again
        // after the user or that version changes.
        if (isDeviceRegistered(token)) {
            TDALog.w(TAG, "Device is already registered")
            return AlertSubscriptionResult.SUCCESS
        }

        val registerDeviceResponse = alertsApi.registerDevice(token)

        return if (registerDeviceResponse.isError) {
            TDALog.w(TAG, "Device registration error: ${registerDeviceResponse.error}")
            AlertSubscriptionResult.NO_REGISTRATION
        } else {
            TDALog.w(TAG, "Device registration success")
            // Only the hash is stored, not the raw token.
            sm.putStringSetting(KEY_ALERT_TOKEN, createTokenHash(token), IS_SECURE)
            deviceTokenUpdated = true
            AlertSubscriptionResult.SUCCESS
        }
    }

    /**
     * Subscribes to the given alert types.
     */
    suspend fun subscribe(token: String, alertTypes: List<AlertType>): AlertSubscriptionResult {
        // Checked before any network call.
        if (alertTypes.isEmpty()) {
            TDALog.w(TAG, "No alert types to subscribe to")
            return AlertSubscriptionResult.NO_ALERT_TYPES
        }

        // registerDeviceIfNecessary returns only SUCCESS or NO_REGISTRATION, so any other value
        // means the device is registered.
        if (registerDeviceIfNecessary(token) == AlertSubscriptionResult.NO_REGISTRATION) {
            TDALog.w(TAG, "Error subscribing alerts $alertTypes - device registration error")
            return AlertSubscriptionResult.NO_REGISTRATION
        }

        val event = alertsApi.subscribeAlerts(token, alertTypes)
        // Runs before the error check, so a missing-registration error resets the stored hash even
        // though this call fails.
        clearHashedTokenIfNecessary(event)
        if (event.isError) {
            TDALog.w(TAG, "Error subscribing to alertTypes $alertTypes - subscribe error: ${event.error}")
            return AlertSubscriptionResult.SUBSCRIBE_ERROR
        } else {
            updatePreferencesIfNecessary()
        }

        TDALog.w(TAG, "Subscribed to alertTypes $alertTypes")
        return AlertSubscriptionResult.SUCCESS
    }

    suspend fun unsubscribe(token: String, alertTypes: List<AlertType>): AlertSubscriptionResult {
        if (alertTypes.isEmpty()) {
            TDALog.w(TAG, "No alert types to unsubscribe from")
            return AlertSubscriptionResult.NO_ALERT_TYPES
        }

        if (registerDeviceIfNecessary(token) == AlertSubscriptionResult.NO_REGISTRATION) {
            TDALog.w(TAG, "Error unsubscribing alerts $alertTypes - device registration error")
            return AlertSubscriptionResult.NO_REGISTRATION
        }

        val event = alertsApi.unsubscribeAlerts(token, alertTypes)
        clearHashedTokenIfNecessary(event)
        // An error exactly equal to "Not Found" counts as success and still triggers the
        // preference sync.
        if (event.isError && event.error != "Not Found") {
            TDALog.w(TAG, "Error unsubscribing from alertTypes $alertTypes - unsubscribe error. Error: ${event.error}")
            return AlertSubscriptionResult.UNSUBSCRIBE_ERROR
        } else {
            updatePreferencesIfNecessary()
        }

        TDALog.w(TAG, "Unsubscribed from alertTypes $alertTypes")
        return AlertSubscriptionResult.SUCCESS
    }

    /**
     * Matches a substring, so any error text that contains the phrase triggers the reset;
     * successful events leave the hash untouched.
     */
    fun clearHashedTokenIfNecessary(event: AlertRegistrationEvent) {
        // Drop the stored token hash when the server reports no registration for this user
        if (event.isError && event.error.contains("No Device Registrations found for the user")) {
            TDALog.w(TAG, "No Device registration found - removing stored hashed token")
            sm.putStringSetting(KEY_ALERT_TOKEN, NO_TOKEN, IS_SECURE)
        }
    }

    suspend fun isDeviceRegistered(token: String): Boolean {
        val storedTokenHash = sm.getStringSetting(KEY_ALERT_TOKEN, NO_TOKEN, IS_SECURE)
        // Compares against a fresh hash rather than the stored token, so a change of user or
        // version also counts as unregistered.
        return storedTokenHash == createTokenHash(token)
    }

    fun createTokenHash(token: String): String {
        // Joined with no separator: userCdi "a1", token "tok" and version 3 hash the string
        // "a1tok3".
        return CryptoKeyStore.sha256(am.userCdi + token + AlertManager.XPLAT_ALERT_VERSION.toString())
    }

    suspend fun getCurrentAlertTypes(): List<AlertType> {
        val event = alertsApi.getAlertSubscriptions()
        val subscriptions = event.subscriptions

        // Errors and a null list both become an empty list, which updatePreferences then applies
        // to every switch.
        if (event.isError || subscriptions == null) {
            TDALog.w(TAG, "Error getting alert subscriptions or subscriptions is null: ${event.error}")
            return emptyList()
        }

        // Keeps only this device's entries; while deviceToken is null, only entries with a null
        // token would match.
        return subscriptions.filter { it.deviceToken == deviceToken }.map { it.alertType }
    }

    fun getAlertTypesFromPreferences(): List<AlertType> {
        // Unset switches read as false; alert types from all enabled entries are joined, and
        // duplicates are kept.
        return preferenceData.filter { sm.getBooleanSetting(it.key, false, IS_SECURE) }.flatMap { it.alertTypes }
    }

    suspend fun updatePreferencesIfNecessary() {
        if (deviceTokenUpdated) {
            updatePreferences()
            // Cleared only after updatePreferences returns, so if it throws, the next call tries
            // the sync again.
            deviceTokenUpdated = false
        }
    }

    suspend fun updatePreferences() {
        val currentAlertTypes = getCurrentAlertTypes()
        preferenceData.forEach { preference ->
            val enabled = preference.containsAny(currentAlertTypes)
            TDALog.w(
                TAG,
                "Updating preference ${preference.key} to $enabled according to currently subscribed alert types and registration."
            )
            // Every entry is written, whatever its previous value, so server state fully replaces
            // the local switches.
            sm.putBooleanSetting(preference.key, enabled, IS_SECURE)
        }
        // Posted once, after all writes, so listeners see the complete set.
        staticDelegate.postPreferenceRefreshEvent()
    }
}
