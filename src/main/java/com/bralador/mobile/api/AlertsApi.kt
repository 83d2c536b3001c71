/*
 * Defines the alert service contract in three groups: lists of category names and subscribable
 * alert types, suspend calls for device registration and subscriptions that each return an
 * AlertRegistrationEvent, and Unit-returning calls for price and news/events alerts. Because the
 * Unit-returning calls give nothing back, any result they produce has to reach callers by some
 * path other than the return value.
 */
package com.bralador.mobile.api

import com.bralador.mobile.events.AlertRegistrationEvent
import com.bralador.xplat.core.AlertType
import com.bralador.xplat.core.AlertVersion
import com.bralador.xplat.core.NewsEventsAlert
import com.bralador.xplat.core.PriceAlert
import com.bralador.xplat.core.PriceAlertStatusType

interface AlertsApi {

    val accountCategories: List<String>

    val depstransfersCategories: List<String>

    val ignoredCategories: List<String>

    val intradayRiskCategories: List<String>

    val marginCategories: List<String>

    val newsEventsCategories: List<String>

    val orderStatusCategories: List<String>

    val priceVolumeCategories: List<String>

    val taxCategories: List<String>

    val subscribeToAccdocsTypes: List<AlertType>

    val subscribeToAlertTypes: List<AlertType>

    val subscribeToDepstransfersTypes: List<AlertType>

    val subscribeToIntradayRiskTypes: List<AlertType>

    val subscribeToMarginCallTypes: List<AlertType>

    val subscribeToOrderStatusTypes: List<AlertType>

    /**
     * Every suspend call here returns an AlertRegistrationEvent, so callers handle each outcome
     * through that one event type.
     */
    suspend fun getAlertSubscriptions(): AlertRegistrationEvent

    suspend fun getDeviceRegistrationsForAlerts(): AlertRegistrationEvent

    suspend fun registerDevice(deviceKey: String): AlertRegistrationEvent

    suspend fun unregisterDevice(deviceKey: String): AlertRegistrationEvent

    suspend fun subscribeAlerts(deviceKey: String, alertTypes: List<AlertType>): AlertRegistrationEvent

    suspend fun unsubscribeAlerts(deviceKey: String, alertTypes: List<AlertType>): AlertRegistrationEvent

    fun reset()

    fun setAlertVersion(version: AlertVersion)

    fun setWatchlistMap(watchlistMap: HashMap<Long, String>)

    fun createAlert(priceAlert: PriceAlert)

    fun cancelAlert(alertId: Long)

    fun cancelMultipleAlerts(alertIdList: List<Long>)

    fun editAlert(priceAlert: PriceAlert)

    /**
     * The status type is passed along with the id, so the lookup is scoped by alert status as well
     * as by id.
     */
    fun getAlert(alertId: Long, statusType: PriceAlertStatusType)

    fun getAlerts(type: PriceAlertStatusType)

    fun confirmAlertNotification(notificationId: String)

    fun createNewsEventsAlert(newsEventsAlert: NewsEventsAlert)

    fun getNewsEventsAlert(alertId: Long, statusType: PriceAlertStatusType)

    fun getNewsEventsAlerts(statusType: PriceAlertStatusType)

    fun getNewsEventsAlertsForSymbol(symbol: String, statusType: PriceAlertStatusType)
}
