/*
 * AlertManager is a facade over two alert APIs. The ApiFactory alertsApi handles fetching,
 * creating, editing and cancelling alerts, plus the category lists. The XplatCoreLib core
 * alertsApi handles validation and string/enum conversions. initialize must run first: it sets the
 * alert version, builds the AlertSubscriptionManager on that same API, registers for events and
 * pushes the watchlist id-to-name map. After that, every WatchListsLoadedEvent refreshes the map.
 * Fetch and mutate methods return Unit, so their outcomes are not reported through this class.
 */
package com.bralador.mobile

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.alertManager.AlertSubscriptionManager
import com.bralador.mobile.alertManager.PreferenceUpdateResult
import com.bralador.mobile.api.ApiFactory
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.xplat.core.AlertType
import com.bralador.xplat.core.AlertVersion
import com.bralador.xplat.core.NewsEventsAlert
import com.bralador.xplat.core.PriceAlert
import com.bralador.xplat.core.PriceAlertBuilderResponse
import com.bralador.xplat.core.PriceAlertFieldType
import com.bralador.xplat.core.PriceAlertOperatorType
import com.bralador.xplat.core.PriceAlertStatusType
import com.bralador.xplat.core.VolumeAlertThreshold
import com.bralador.xplat.core.XplatCoreLib
import java.util.HashMap

/**
 * Only setPreference and processEnvironmentChange are open, so a subclass can replace just the
 * subscription-related behaviour.
 */
open class AlertManager {
    /**
     * Assigned only in initialize, so updateDeviceToken, setPreference or processEnvironmentChange
     * called earlier throw UninitializedPropertyAccessException.
     */
    private lateinit var alertSubscriptionManager: AlertSubscriptionManager

    @Suppress("unused")
    fun initialize() {
        ApiFactory.getInstance().alertsApi.apply {
            // The version is set before the subscription manager is built, so the manager never
            // sees the API without it.
            setAlertVersion(XPLAT_ALERT_VERSION)
            // Inside apply, this is the ApiFactory alertsApi, so the subscription manager shares
            // the instance configured above.
            alertSubscriptionManager = AlertSubscriptionManager(Base.getAccountManager(), Base.getSettingsManager(), this)
        }
        // Registers the @Subscribe handler below with the event bus; without it, later watchlist
        // loads would never refresh the map.
        Base.subscribe(this)
        // Pushes the map once now, because a load that finished before registration produced an
        // event this instance missed.
        setAlertsWatchlistMap()
    }

    @get:Suppress("unused")
    val priceVolumeCategories get() = ApiFactory.getInstance().alertsApi.priceVolumeCategories

    @get:Suppress("unused")
    val newsEventsCategories get() = ApiFactory.getInstance().alertsApi.newsEventsCategories

    @get:Suppress("unused")
    val accountCategories get() = ApiFactory.getInstance().alertsApi.accountCategories

    @get:Suppress("unused")
    val taxCategories get() = ApiFactory.getInstance().alertsApi.taxCategories

    @get:Suppress("unused")
    val marginCategories get() = ApiFactory.getInstance().alertsApi.marginCategories

    @get:Suppress("unused")
    val intradayRiskCategories get() = ApiFactory.getInstance().alertsApi.intradayRiskCategories

    @get:Suppress("unused")
    val depstransfersCategories get() = ApiFactory.getInstance().alertsApi.depstransfersCategories

    @get:Suppress("unused")
    val orderStatusCategories get() = ApiFactory.getInstance().alertsApi.orderStatusCategories

    @get:Suppress("unused")
    val ignoredCategories get() = ApiFactory.getInstance().alertsApi.ignoredCategories

    @Subscribe
    @Suppress("unused")
    fun onWatchlistsLoaded(event: WatchListsLoadedEvent) {
        // Rebuilds and replaces the whole map on every load rather than merging changes.
        setAlertsWatchlistMap()
    }

    private fun setAlertsWatchlistMap() {
        // If no watch list manager is available, no map is sent and the API keeps whatever it had.
        Base.getWatchListManager()?.let { watchListManager ->
            // associate builds a LinkedHashMap, which is a HashMap
            ApiFactory.getInstance().alertsApi.setWatchlistMap(
                watchListManager.allLists.associate { it.id to it.name } as HashMap<Long, String>)
        }
    }

    fun updateDeviceToken(deviceToken: String) {
        alertSubscriptionManager.updateDeviceToken(deviceToken)
    }

    open suspend fun setPreference(preferenceKey: String, newValue: Boolean): PreferenceUpdateResult =
        alertSubscriptionManager.setPreference(preferenceKey, newValue)

    @Suppress("unused")
    open suspend fun processEnvironmentChange() {
        alertSubscriptionManager.processEnvironmentChange()
    }

    @Suppress("unused")
    fun getAllAlerts() {
        // Same request as getAlerts(PriceAlertStatusType.ALL).
        ApiFactory.getInstance().alertsApi.getAlerts(PriceAlertStatusType.ALL)
    }

    fun getAlerts(statusType: PriceAlertStatusType) {
        ApiFactory.getInstance().alertsApi.getAlerts(statusType)
    }

    fun getAlert(alertId: Long, statusType: PriceAlertStatusType) {
        ApiFactory.getInstance().alertsApi.getAlert(alertId, statusType)
    }

    @Suppress("unused")
    fun validateAlert(priceAlert: PriceAlert): PriceAlertBuilderResponse {
        // The core API is reached directly and does not depend on initialize; the !! throws
        // NullPointerException if the core has no alerts API.
        return XplatCoreLib.getXplatCore().alertsApi!!.buildPriceAlertRulesRequest(priceAlert)
    }

    @Suppress("unused")
    fun getPriceType(fieldType: String): PriceAlertFieldType {
        // Parses a field name into the enum; getPriceTypeLabel goes the opposite direction and
        // also takes the bracket flag.
        return XplatCoreLib.getXplatCore().alertsApi!!.stringToPriceType(fieldType)
    }

    fun getConditionType(operatorType: String): PriceAlertOperatorType {
        return XplatCoreLib.getXplatCore().alertsApi!!.stringToConditionType(operatorType)
    }

    fun getClosePercentThreshold(closePercentThreshold: String): Double {
        // getClosePercentThresholdLabel performs the opposite conversion, Double back to String.
        return XplatCoreLib.getXplatCore().alertsApi!!.stringToClosePercentDouble(closePercentThreshold)
    }

    fun getVolumeThresholdType(volumeThreshold: String): VolumeAlertThreshold {
        return XplatCoreLib.getXplatCore().alertsApi!!.stringToVolumeThreshold(volumeThreshold)
    }

    @Suppress("unused")
    fun getPriceTypeLabel(fieldType: PriceAlertFieldType, isBracketAlert: Boolean): String {
        return XplatCoreLib.getXplatCore().alertsApi!!.priceTypeToString(fieldType, isBracketAlert)
    }

    @Suppress("unused")
    fun getAlertTypeLabel(alertType: AlertType): String {
        return XplatCoreLib.getXplatCore().alertsApi!!.alertTypeToString(alertType)
    }

    @Suppress("unused")
    fun getConditionTypeLabel(operatorType: PriceAlertOperatorType): String {
        return XplatCoreLib.getXplatCore().alertsApi!!.conditionTypeToString(operatorType)
    }

    @Suppress("unused")
    fun getClosePercentThresholdLabel(threshold: Double): String {
        return XplatCoreLib.getXplatCore().alertsApi!!.closePercentDoubleToString(threshold)
    }

    @Suppress("unused")
    fun getVolumeThresholdTypeLabel(volumeAlertThreshold: VolumeAlertThreshold): String {
        return XplatCoreLib.getXplatCore().alertsApi!!.volumeThresholdTypeToString(volumeAlertThreshold)
    }

    fun createAlert(priceAlert: PriceAlert) {
        ApiFactory.getInstance().alertsApi.createAlert(priceAlert)
    }

    @Suppress("unused")
    fun editAlert(priceAlert: PriceAlert) {
        ApiFactory.getInstance().alertsApi.editAlert(priceAlert)
    }

    fun cancelAlert(alertId: Long) {
        ApiFactory.getInstance().alertsApi.cancelAlert(alertId)
    }

    @Suppress("unused")
    fun cancelMultipleAlerts(alertIdList: MutableList<Long>) {
        // The caller's list is handed over as is, with no copy or de-duplication here.
        ApiFactory.getInstance().alertsApi.cancelMultipleAlerts(alertIdList)
    }

    @Suppress("unused")
    fun getNewsEventsAlerts(statusType: PriceAlertStatusType) {
        ApiFactory.getInstance().alertsApi.getNewsEventsAlerts(statusType)
    }

    @Suppress("unused")
    fun getNewsEventsAlertsForSymbol(symbol: String, statusType: PriceAlertStatusType) {
        // Narrows getNewsEventsAlerts to one symbol with the same status filter.
        ApiFactory.getInstance().alertsApi.getNewsEventsAlertsForSymbol(symbol, statusType)
    }

    @Suppress("unused")
    fun getNewsEventsAlert(alertId: Long, statusType: PriceAlertStatusType) {
        ApiFactory.getInstance().alertsApi.getNewsEventsAlert(alertId, statusType)
    }

    @Suppress("unused")
    fun createNewsEventsAlert(newsEventsAlert: NewsEventsAlert) {
        ApiFactory.getInstance().alertsApi.createNewsEventsAlert(newsEventsAlert)
    }

    companion object {
        /**
         * The version applied to the ApiFactory alerts API in initialize.
         */
        val XPLAT_ALERT_VERSION = AlertVersion.V12
    }
}
