/*
 * Adapts the shared core's alerts API to the app's AlertsApi interface, covering device push
 * registration, alert-type subscriptions, price alerts and news/events alerts. The class keeps no
 * state of its own: each call fetches the core through XplatCoreLib.getXplatCore() at that moment
 * and hands the request on with an anonymous callback. Registration and subscription methods are
 * suspend functions that wrap that callback in suspendCoroutine and return an
 * AlertRegistrationEvent, which is an error event when the core's alerts API is missing.
 * Price-alert and news-alert methods return nothing and deliver their results through
 * Base.postEvent as AlertGetEvent, AlertEditEvent, NewsEventsAlertGetEvent or
 * NewsEventsAlertEditEvent. The category and type list properties read the core's alertVersionData
 * on every access and fall back to empty lists.
 */
package com.bralador.mobile.api.impl

import com.bralador.mobile.Base
import com.bralador.mobile.api.AlertsApi
import com.bralador.mobile.api.R
import com.bralador.mobile.events.AlertEditEvent
import com.bralador.mobile.events.AlertGetEvent
import com.bralador.mobile.events.AlertRegistrationEvent
import com.bralador.mobile.events.NewsEventsAlertEditEvent
import com.bralador.mobile.events.NewsEventsAlertGetEvent
import com.bralador.mobile.util.Format
import com.bralador.mobile.util.TDALog
import com.bralador.mobile.util.Util
import com.bralador.xplat.core.AlertSubscriptionDeviceType
import com.bralador.xplat.core.AlertSubscriptionOsType
import com.bralador.xplat.core.AlertType
import com.bralador.xplat.core.AlertVersion
import com.bralador.xplat.core.AlertsRegisterDeviceResponse
import com.bralador.xplat.core.CallbackAlertsRegisterDevice
import com.bralador.xplat.core.CallbackConfirmPushReceipt
import com.bralador.xplat.core.CallbackCreateNewsEventsAlert
import com.bralador.xplat.core.CallbackCreatePriceAlert
import com.bralador.xplat.core.CallbackDeleteDeviceRegistrations
import com.bralador.xplat.core.CallbackDeleteMultipleAlerts
import com.bralador.xplat.core.CallbackDeletePriceAlert
import com.bralador.xplat.core.CallbackEditPriceAlert
import com.bralador.xplat.core.CallbackGetAlertSubscriptions
import com.bralador.xplat.core.CallbackGetDeviceRegistrationsForAlerts
import com.bralador.xplat.core.CallbackGetNewsEventsAlert
import com.bralador.xplat.core.CallbackGetNewsEventsAlerts
import com.bralador.xplat.core.CallbackGetPriceAlert
import com.bralador.xplat.core.CallbackGetPriceAlerts
import com.bralador.xplat.core.CallbackSubscribeAlert
import com.bralador.xplat.core.CallbackUnsubscribeAlert
import com.bralador.xplat.core.ConfirmPushReceiptResponse
import com.bralador.xplat.core.CreateNewsEventsAlertsResponse
import com.bralador.xplat.core.CreatePriceAlertResponse
import com.bralador.xplat.core.DeleteDeviceRegistrationResponse
import com.bralador.xplat.core.DeleteMultipleAlertsResponse
import com.bralador.xplat.core.DeletePriceAlertResponse
import com.bralador.xplat.core.EditPriceAlertResponse
import com.bralador.xplat.core.GetAlertSubscriptionsResponse
import com.bralador.xplat.core.GetDeviceRegistrationsForAlertResponse
import com.bralador.xplat.core.GetNewsEventsAlertResponse
import com.bralador.xplat.core.GetNewsEventsAlertsResponse
import com.bralador.xplat.core.GetPriceAlertResponse
import com.bralador.xplat.core.GetPriceAlertsResponse
import com.bralador.xplat.core.NewsEventsAlert
import com.bralador.xplat.core.PriceAlert
import com.bralador.xplat.core.PriceAlertStatusType
import com.bralador.xplat.core.SubscribeAlertResponse
import com.bralador.xplat.core.UnsubscribeAlertResponse
import com.bralador.xplat.core.XplatCoreLib
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no fields besides the companion constant, so calling its methods in any order touches no
 * local state; any ordering that matters lives in the core.
 */
class AlertsApiImpl : AlertsApi {

    companion object {
        /**
         * Log tag shared by every TDALog.d call below, each of which logs the raw core response.
         */
        const val TAG = "AlertsApi"
    }

    /**
     * The elvis to Unit gives the expression type Unit even when alertsApi is null, so the
     * override returns Unit either way and the version is simply not set.
     */
    override fun setAlertVersion(version: AlertVersion) = XplatCoreLib.getXplatCore().alertsApi?.setAlertVersion(version) ?: Unit

    /**
     * Passes the map straight to the core's alerts API; when alertsApi is null the call is skipped
     * and nothing is stored anywhere.
     */
    override fun setWatchlistMap(watchlistMap: HashMap<Long, String>) = XplatCoreLib.getXplatCore().alertsApi?.setWatchlistMap(watchlistMap) ?: Unit

    /**
     * Each of these getters is computed on read, not cached, so a value read before
     * setAlertVersion or before the core is ready is an empty list and later reads can differ.
     */
    override val subscribeToAlertTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToAlertTypes ?: emptyList()

    override val subscribeToAccdocsTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToAccdocsTypes ?: emptyList()

    /**
     * The interface name and the core field name differ here (margin call maps to
     * subscribeToMCallTypes), so a rename on either side has to keep this pairing.
     */
    override val subscribeToMarginCallTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToMCallTypes ?: emptyList()

    override val subscribeToIntradayRiskTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToIntraRiskLiqTypes ?: emptyList()

    override val subscribeToDepstransfersTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToDepositTransferTypes ?: emptyList()

    override val subscribeToOrderStatusTypes: List<AlertType> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.subscribeToOrderStatusTypes ?: emptyList()

    /**
     * The category getters follow the same rule as the type getters above: a null alertsApi or
     * alertVersionData yields an empty list rather than null.
     */
    override val priceVolumeCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.priceVolumeCategories ?: emptyList()

    override val newsEventsCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.newsEventCategories ?: emptyList()

    override val accountCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.accountCategories ?: emptyList()

    override val taxCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.taxCategories ?: emptyList()

    override val marginCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.mCallCategories ?: emptyList()

    override val intradayRiskCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.intraRiskLiqCategories ?: emptyList()

    override val depstransfersCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.depositTransferCategories ?: emptyList()

    override val orderStatusCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.orderStatusCategories ?: emptyList()

    override val ignoredCategories: List<String> get() = XplatCoreLib.getXplatCore().alertsApi?.alertVersionData?.ignoredCategories ?: emptyList()

    /**
     * Suspends until the core invokes the callback; each branch resumes the continuation exactly
     * once, which is what ends the suspension and supplies the return value.
     */
    override suspend fun getDeviceRegistrationsForAlerts(): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val xplatCore = XplatCoreLib.getXplatCore()
            // Both the core and its alertsApi must be non-null; otherwise the else branch resumes
            // at once with an error event instead of waiting on a callback.
            if (xplatCore?.alertsApi != null) {
                xplatCore.alertsApi?.getDeviceRegistrationsForAlerts(object : CallbackGetDeviceRegistrationsForAlerts() {
                    override fun callback(xplatResponse: GetDeviceRegistrationsForAlertResponse) {
                        TDALog.d(TAG, "get device registrations for alert: $xplatResponse")
                        if (xplatResponse.error != null) {
                            // Any non-null error object makes this an error event; its message
                            // text is passed on and may itself be null.
                            k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.GET_REGISTRATIONS, xplatResponse.error?.error, null))
                        } else {
                            // The registration data goes in the fourth argument slot; the other
                            // data slots stay null for this event type.
                            k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.GET_REGISTRATIONS, null, null, xplatResponse.alertDeviceRegistration, null))
                        }
                    }
                })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.GET_REGISTRATIONS, "XplatCoreLib is null", null))
            }
        }
    }

    /**
     * The context, app version and device type are read before the core check, so they are
     * computed even when the core is missing and the result is an error event.
     */
    override suspend fun registerDevice(deviceKey: String): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val context = Base.getContext()
            val appVer = Util.getAppVersion(context)
            // The device type comes from the isTablet boolean resource, so a resource-qualified
            // value decides TABLET versus PHONE.
            val apiDeviceType = if (context.resources.getBoolean(R.bool.isTablet)) {
                AlertSubscriptionDeviceType.TABLET
            } else {
                AlertSubscriptionDeviceType.PHONE
            }

            val xplatCore = XplatCoreLib.getXplatCore()
            if (xplatCore?.alertsApi != null) {
                // Sends the caller's deviceKey with the device type, the DROID OS type, a fixed
                // app identifier string and the app version read above.
                xplatCore.alertsApi?.registerDevice(deviceKey, apiDeviceType,
                        AlertSubscriptionOsType.DROID, "TDAM", appVer,
                        object : CallbackAlertsRegisterDevice() {
                            override fun callback(xplatResponse: AlertsRegisterDeviceResponse) {
                                TDALog.d(TAG, "register alert: $xplatResponse")
                                if (xplatResponse.error != null) {
                                    k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.REGISTER, xplatResponse.error?.error, null))
                                } else {
                                    // On success the event carries the deviceToken from the
                                    // response rather than the deviceKey argument; if the response
                                    // has no registration, that token is null.
                                    k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.REGISTER, xplatResponse.alertDeviceRegistration?.deviceToken, null, null, null))
                                }
                            }
                        })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.REGISTER, "XplatCoreLib is null", null))
            }
        }
    }

    /**
     * Deletes the registration for deviceKey through the core and reports the outcome as an
     * UNREGISTER event.
     */
    override suspend fun unregisterDevice(deviceKey: String): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val xplatCore = XplatCoreLib.getXplatCore()
            if (xplatCore?.alertsApi != null) {
                xplatCore.alertsApi?.deleteDeviceRegistration(deviceKey, object : CallbackDeleteDeviceRegistrations() {
                    override fun callback(xplatResponse: DeleteDeviceRegistrationResponse) {
                        TDALog.d(TAG, "unregister alert: $xplatResponse")
                        if (xplatResponse.error != null) {
                            k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.UNREGISTER, xplatResponse.error?.error, null))
                        } else {
                            // The response holds no key to report, so the success event echoes the
                            // deviceKey that was passed in.
                            k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.UNREGISTER, deviceKey, null, null, null))
                        }
                    }
                })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.UNREGISTER, "XplatCoreLib is null", null))
            }
        }
    }

    /**
     * Subscribes the device to the given alert types; both outcomes carry the requested types so
     * the caller can tell which request the event answers.
     */
    override suspend fun subscribeAlerts(deviceKey: String, alertTypes: List<AlertType>): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val xplatCore = XplatCoreLib.getXplatCore()
            if (xplatCore?.alertsApi != null) {
                // The list is copied into an ArrayList before it is handed to the core, so the
                // caller's list object itself is not the one passed on.
                xplatCore.alertsApi?.subscribeAlerts(deviceKey, ArrayList(alertTypes),
                        object : CallbackSubscribeAlert() {
                            override fun callback(xplatResponse: SubscribeAlertResponse) {
                                TDALog.d(TAG, "subscribe alerts: $xplatResponse")
                                if (xplatResponse.error != null) {
                                    // Unlike the registration errors, this error event carries
                                    // alertTypes, letting a subscriber know which types failed to
                                    // subscribe.
                                    k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.SUBSCRIBE, xplatResponse.error?.error, alertTypes))
                                } else {
                                    // Success carries the key, the requested types and the
                                    // subscriptions the core returned in the fifth slot.
                                    k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.SUBSCRIBE, deviceKey, alertTypes, null, xplatResponse.alertSubscriptions))
                                }
                            }
                        })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.SUBSCRIBE, "XplatCoreLib is null", alertTypes))
            }
        }
    }

    /**
     * Mirrors subscribeAlerts with the UNSUBSCRIBE event type; the success event has no
     * subscription list, only the key and requested types.
     */
    override suspend fun unsubscribeAlerts(deviceKey: String, alertTypes: List<AlertType>): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val xplatCore = XplatCoreLib.getXplatCore()
            if (xplatCore?.alertsApi != null) {
                // Copies the types into an ArrayList for the core call, the same way
                // subscribeAlerts does.
                xplatCore.alertsApi?.unsubscribeAlerts(deviceKey, ArrayList(alertTypes),
                        object : CallbackUnsubscribeAlert() {
                            override fun callback(xplatResponse: UnsubscribeAlertResponse) {
                                TDALog.d(TAG, "unsubscribe alerts: $xplatResponse")
                                if (xplatResponse.error != null) {
                                    k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.UNSUBSCRIBE, xplatResponse.error?.error, alertTypes))
                                } else {
                                    k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.UNSUBSCRIBE, deviceKey, alertTypes, null, null))
                                }
                            }
                        })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.UNSUBSCRIBE, "XplatCoreLib is null", alertTypes))
            }
        }
    }

    /**
     * Fetches the current subscriptions for this device from the core; no key or types are sent or
     * echoed.
     */
    override suspend fun getAlertSubscriptions(): AlertRegistrationEvent {
        return suspendCoroutine { k ->
            val xplatCore = XplatCoreLib.getXplatCore()
            if (xplatCore?.alertsApi != null) {
                xplatCore.alertsApi?.getAlertSubscriptions(object : CallbackGetAlertSubscriptions() {
                    override fun callback(xplatResponse: GetAlertSubscriptionsResponse) {
                        TDALog.d(TAG, "getAlertSubscriptions: $xplatResponse")
                        if (xplatResponse.error != null) {
                            k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.GET_SUBSCRIPTIONS, xplatResponse.error?.error, null))
                        } else {
                            // Reads the response's alertSubscription field into the same fifth
                            // slot that subscribeAlerts fills from alertSubscriptions.
                            k.resume(AlertRegistrationEvent.newSuccessEvent(AlertRegistrationEvent.EventType.GET_SUBSCRIPTIONS, null, null, null, xplatResponse.alertSubscription))
                        }
                    }
                })
            } else {
                k.resume(AlertRegistrationEvent.newErrorEvent(AlertRegistrationEvent.EventType.GET_SUBSCRIPTIONS, "XplatCoreLib is null", null))
            }
        }
    }

    /**
     * Acknowledges receipt of a push notification by its id; the result is only logged and no
     * event is posted or returned.
     */
    override fun confirmAlertNotification(notificationId: String) {
        val xplatCore = XplatCoreLib.getXplatCore()
        // Only the core is checked here; a null alertsApi makes the safe call skip the request
        // without any log line.
        if (xplatCore != null) {
            xplatCore.alertsApi?.confirmPushReceipt(AlertSubscriptionOsType.DROID, notificationId,
                    object : CallbackConfirmPushReceipt() {
                        override fun callback(xplatResponse: ConfirmPushReceiptResponse) {
                            TDALog.d(TAG, "confirm alert notification: PushID: $notificationId Response: $xplatResponse")
                        }
                    })
        }
    }

    /**
     * Results arrive only as an AlertGetEvent on the event bus; if the core or alertsApi is null
     * nothing is posted, so a subscriber waiting for this event gets none.
     */
    override fun getAlerts(type: PriceAlertStatusType) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.getPriceAlerts(type, object : CallbackGetPriceAlerts() {
                override fun callback(xplatResponse: GetPriceAlertsResponse) {
                    TDALog.d(TAG, "get alerts: $xplatResponse")
                    if (xplatResponse.error != null) {
                        // A missing status code becomes -1, so an error with no code posts an
                        // AlertGetEvent with code -1 and the requested status type.
                        Base.postEvent(AlertGetEvent(xplatResponse.error?.error, xplatResponse.error?.statusCode ?: -1, type))
                    } else {
                        Base.postEvent(AlertGetEvent(xplatResponse.priceAlerts, type))
                    }
                }
            })
        }
    }

    /**
     * Fetches one price alert; both outcomes carry alertId and statusType so a subscriber can
     * match the event to the request.
     */
    override fun getAlert(alertId: Long, statusType: PriceAlertStatusType) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            // The core takes ids as strings, so a Long id of 42 is sent as "42".
            xplatCore.alertsApi?.getPriceAlert(alertId.toString(), object : CallbackGetPriceAlert() {
                override fun callback(xplatResponse: GetPriceAlertResponse) {
                    TDALog.d(TAG, "get alert: $xplatResponse")
                    if (xplatResponse.error != null) {
                        Base.postEvent(AlertGetEvent(xplatResponse.error?.error, xplatResponse.error?.statusCode ?: -1, alertId, statusType))
                    } else {
                        Base.postEvent(AlertGetEvent(xplatResponse.priceAlert, alertId, statusType))
                    }
                }
            })
        }
    }

    /**
     * Submits a new price alert; the outcome is posted as an AlertEditEvent of type CREATE.
     */
    override fun createAlert(priceAlert: PriceAlert) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.createPriceAlert(priceAlert, object : CallbackCreatePriceAlert() {
                override fun callback(xplatResponse: CreatePriceAlertResponse) {
                    TDALog.d(TAG, "create alerts: $xplatResponse")
                    if (xplatResponse.error != null) {
                        Base.postEvent(AlertEditEvent.errorEvent(AlertEditEvent.EventType.CREATE, xplatResponse.error?.error))
                    } else {
                        // The posted alert is the one the core returned, not the priceAlert
                        // argument, so any values the core filled in are included.
                        Base.postEvent(AlertEditEvent.createEvent(xplatResponse.priceAlert))
                    }
                }
            })
        }
    }

    /**
     * Submits changes to an existing price alert and posts an AlertEditEvent of type EDIT.
     */
    override fun editAlert(priceAlert: PriceAlert) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.editPriceAlert(priceAlert, object : CallbackEditPriceAlert() {
                override fun callback(xplatResponse: EditPriceAlertResponse) {
                    TDALog.d(TAG, "edit alerts: $xplatResponse")
                    if (xplatResponse.error != null) {
                        Base.postEvent(AlertEditEvent.errorEvent(AlertEditEvent.EventType.EDIT, xplatResponse.error?.error))
                    } else {
                        // The response reports the original alert id as a string; it is converted
                        // with Format.parseLong and sent alongside the returned alert so
                        // subscribers can relate the result to the alert that was edited.
                        val originalPriceAlertId = Format.parseLong(xplatResponse.originalPriceAlertId)
                        Base.postEvent(AlertEditEvent.editEvent(xplatResponse.priceAlert, originalPriceAlertId))
                    }
                }
            })
        }
    }

    /**
     * Deletes one price alert and posts an AlertEditEvent of type CANCEL.
     */
    override fun cancelAlert(alertId: Long) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.deletePriceAlert(alertId.toString(), object : CallbackDeletePriceAlert() {
                override fun callback(xplatResponse: DeletePriceAlertResponse) {
                    TDALog.d(TAG, "cancel alerts: $xplatResponse")
                    if (xplatResponse.error != null) {
                        Base.postEvent(AlertEditEvent.errorEvent(AlertEditEvent.EventType.CANCEL, xplatResponse.error?.error))
                    } else {
                        // The cancelled id is taken from the response and parsed, not from the
                        // alertId argument.
                        Base.postEvent(AlertEditEvent.cancelEvent(Format.parseLong(xplatResponse.priceAlertId)))
                    }
                }
            })
        }
    }

    /**
     * Deletes several price alerts in one core call and condenses the per-alert results into one
     * event.
     */
    override fun cancelMultipleAlerts(alertIdList: List<Long>) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            val ids = ArrayList<String>()
            // Converts each Long id to its string form for the core, e.g. [5, 7] becomes ["5",
            // "7"], preserving order.
            alertIdList.mapTo(ids, { it.toString() })

            xplatCore.alertsApi?.deleteMultipleAlerts(ids, object : CallbackDeleteMultipleAlerts() {
                override fun callback(xplatResponse: DeleteMultipleAlertsResponse) {
                    TDALog.d(TAG, "cancel multiple alerts: $xplatResponse")
                    // The response lists one entry per deletion attempt; each entry is sorted into
                    // the error or success text by whether its error is set.
                    val deleteResponseList = xplatResponse.deleteResponseList
                    val errorMessages = StringBuilder()
                    val successIds = StringBuilder()
                    val eventDetails = StringBuilder()
                    // Trace: ids 5 and 7 succeed and one entry fails with message E; successIds
                    // becomes "5 ,7 ," and errorMessages becomes "E ,".
                    for (responseEntry in deleteResponseList) {
                        if (responseEntry.error != null) {
                            errorMessages.append(responseEntry.error?.error).append(" ,")
                        } else {
                            successIds.append(responseEntry.priceAlertId).append(" ,")
                        }
                    }

                    // Drop the trailing " ," separator before reporting
                    val errors = errorMessages.toString()
                    // Trimming two characters removes the final " ," appended after the last
                    // entry, so "5 ,7 ," becomes "5 ,7".
                    val successes = successIds.toString()
                    // The check keeps substring off an empty string, where length minus two would
                    // be negative and throw.
                    if (!successes.isEmpty()) {
                        val successIdsClean = successes.substring(0, successes.length - 2)
                        // With the trace above the details read "Successfully cancelled: 5 ,7
                        // Errors while cancelling: E", successes first and errors second.
                        eventDetails.append("Successfully cancelled: ").append(successIdsClean).append(" ")
                    }
                    if (!errors.isEmpty()) {
                        val errorsClean = errors.substring(0, errors.length - 2)
                        eventDetails.append("Errors while cancelling: ").append(errorsClean)
                    }
                    // If the response list is empty, the details string is empty but the event is
                    // still posted. The details are the event's error only when a cancel failed.
                    Base.postEvent(AlertEditEvent.cancelMultipleEvent(if (errors.isEmpty()) null else eventDetails.toString()))
                }

            })
        }
    }

    /**
     * Fetches news/events alerts for one symbol; the posted event has the same shape as
     * getNewsEventsAlerts and carries no symbol, and nothing is logged.
     */
    override fun getNewsEventsAlertsForSymbol(symbol: String, statusType: PriceAlertStatusType) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.getNewsEventsAlertsForSymbol(symbol, statusType, object : CallbackGetNewsEventsAlerts() {
                override fun callback(xplatResponse: GetNewsEventsAlertsResponse) {
                    if (xplatResponse.error != null) {
                        // As with price alerts, an error without a status code is posted with code
                        // -1.
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.error?.error, xplatResponse.error?.statusCode ?: -1, statusType))
                    } else {
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.newsEventsAlerts, statusType))
                    }
                }
            })
        }
    }

    /**
     * Fetches all news/events alerts for a status type and posts a NewsEventsAlertGetEvent; a null
     * core or alertsApi posts nothing.
     */
    override fun getNewsEventsAlerts(statusType: PriceAlertStatusType) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.getNewsEventsAlerts(statusType, object : CallbackGetNewsEventsAlerts() {
                override fun callback(xplatResponse: GetNewsEventsAlertsResponse) {
                    if (xplatResponse.error != null) {
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.error?.error, xplatResponse.error?.statusCode ?: -1, statusType))
                    } else {
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.newsEventsAlerts, statusType))
                    }
                }
            })
        }
    }

    /**
     * Fetches a single news/events alert; the id is sent as its string form and echoed back with
     * the status type in either event.
     */
    override fun getNewsEventsAlert(alertId: Long, statusType: PriceAlertStatusType) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.getNewsEventsAlert(alertId.toString(), statusType, object : CallbackGetNewsEventsAlert() {
                override fun callback(xplatResponse: GetNewsEventsAlertResponse) {
                    if (xplatResponse.error != null) {
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.error?.error, xplatResponse.error?.statusCode ?: -1, alertId, statusType))
                    } else {
                        Base.postEvent(NewsEventsAlertGetEvent(xplatResponse.newsEventsAlert, alertId, statusType))
                    }
                }
            })
        }
    }

    /**
     * Creates a news/events alert and posts a NewsEventsAlertEditEvent of type CREATE carrying the
     * alert the core returned.
     */
    override fun createNewsEventsAlert(newsEventsAlert: NewsEventsAlert) {
        val xplatCore = XplatCoreLib.getXplatCore()
        if (xplatCore != null) {
            xplatCore.alertsApi?.createNewsEventsAlerts(newsEventsAlert, object : CallbackCreateNewsEventsAlert() {
                override fun callback(xplatResponse: CreateNewsEventsAlertsResponse) {
                    if (xplatResponse.error != null) {
                        Base.postEvent(NewsEventsAlertEditEvent.errorEvent(NewsEventsAlertEditEvent.EventType.CREATE, xplatResponse.error?.error))
                    } else {
                        Base.postEvent(NewsEventsAlertEditEvent.createEvent(xplatResponse.newsEventsAlert))
                    }
                }
            })
        }
    }

    /**
     * Part of the AlertsApi contract; this class holds no state, so there is nothing to clear.
     */
    override fun reset() {
        // Nothing to reset
    }
}
