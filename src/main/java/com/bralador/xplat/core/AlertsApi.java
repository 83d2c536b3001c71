/*
 * Declares the alerts operations (device registration, alert subscriptions, push receipt
 * confirmation, price and news-event alerts, and text conversion of alert enums) as abstract
 * methods, and the nested CppProxy implements each one by forwarding to a matching native method.
 * Each proxy holds a nonzero native handle, passed as the first argument of every native call, and
 * an atomic flag that lets the native release run at most once. The void methods return nothing,
 * so their results can reach the caller only through the callback passed in. The getters,
 * converters and builder return their values directly.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Callers work against this abstract type; the implementation in this file is CppProxy, so every
 * call below ends in a native method.
 */
public abstract class AlertsApi {
    /**
     * CppProxy keeps no Java field for what the setters pass in, so the Java object never reflects
     * the value afterwards; the argument goes straight to the native side.
     */
    public abstract void setAlertVersion(@Nonnull AlertVersion alertVersion);

    // Getters
    @Nonnull
    public abstract VersionData getAlertVersionData();

    /**
     * The parameter is typed HashMap rather than Map, so a caller holding another Map type must
     * copy it into a HashMap first; keys are boxed Long values.
     */
    public abstract void setWatchlistMap(@Nonnull HashMap<Long, String> watchlistMap);

    /**
     * The five data arguments are marked nonnull and the callback may be null, but CppProxy checks
     * none of them, so the annotations are the whole contract.
     */
    public abstract void registerDevice(@Nonnull String deviceToken,
                                        @Nonnull AlertSubscriptionDeviceType deviceTypeId,
                                        @Nonnull AlertSubscriptionOsType osTypeId,
                                        @Nonnull String deviceData,
                                        @Nonnull String clientVersion,
                                        @CheckForNull CallbackAlertsRegisterDevice callback);

    /**
     * As with every void operation here, a null callback is allowed; the caller then has no way to
     * receive the outcome, since nothing is returned.
     */
    public abstract void deleteDeviceRegistration(@Nonnull String deviceToken,
                                                  @CheckForNull CallbackDeleteDeviceRegistrations callback);

    /**
     * Takes no input besides the callback, so the only way this call yields anything to the caller
     * is through that callback.
     */
    public abstract void getDeviceRegistrationsForAlerts(@CheckForNull CallbackGetDeviceRegistrationsForAlerts callback);

    /**
     * Takes the same argument shapes as unsubscribeAlerts, a device token plus an ArrayList of
     * AlertType, so a list built for one call fits the other.
     */
    public abstract void subscribeAlerts(@Nonnull String deviceToken,
                                         @Nonnull ArrayList<AlertType> typeList,
                                         @CheckForNull CallbackSubscribeAlert callback);

    /**
     * The list type is ArrayList, not List, so other list types must be copied before the call.
     */
    public abstract void unsubscribeAlerts(@Nonnull String deviceToken,
                                           @Nonnull ArrayList<AlertType> typeList,
                                           @CheckForNull CallbackUnsubscribeAlert callback);

    /**
     * Like getDeviceRegistrationsForAlerts, this takes only a callback and no filter argument.
     */
    public abstract void getAlertSubscriptions(@CheckForNull CallbackGetAlertSubscriptions callback);

    /**
     * The OS type is the same AlertSubscriptionOsType enum that registerDevice takes.
     */
    public abstract void confirmPushReceipt(@Nonnull AlertSubscriptionOsType osTypeId,
                                            @Nonnull String notificationData,
                                            @CheckForNull CallbackConfirmPushReceipt callback);

    /**
     * Price alerts and news-event alerts are both filtered by this same PriceAlertStatusType enum.
     */
    public abstract void getPriceAlerts(@Nonnull PriceAlertStatusType statusType,
                                        @CheckForNull CallbackGetPriceAlerts callback);

    /**
     * Alert ids are plain strings here and in deletePriceAlert, deleteMultipleAlerts and
     * getNewsEventsAlert.
     */
    public abstract void getPriceAlert(@Nonnull String alertId,
                                       @CheckForNull CallbackGetPriceAlert callback);

    /**
     * createPriceAlert and editPriceAlert take the same PriceAlert type but report through
     * different callback types.
     */
    public abstract void createPriceAlert(@Nonnull PriceAlert priceAlert,
                                          @CheckForNull CallbackCreatePriceAlert callback);

    public abstract void editPriceAlert(@Nonnull PriceAlert priceAlert,
                                        @CheckForNull CallbackEditPriceAlert callback);

    /**
     * Removes one id per call; deleteMultipleAlerts takes a whole list of ids at once.
     */
    public abstract void deletePriceAlert(@Nonnull String alertId,
                                          @CheckForNull CallbackDeletePriceAlert callback);
    /**
     * An empty list is not rejected on the Java side; it is forwarded like any other.
     */
    public abstract void deleteMultipleAlerts(@Nonnull ArrayList<String> alertIds,
                                              @CheckForNull CallbackDeleteMultipleAlerts callback);

    /**
     * Shares CallbackGetNewsEventsAlerts with getNewsEventsAlertsForSymbol, so one callback
     * implementation can serve both calls.
     */
    public abstract void getNewsEventsAlerts(@Nonnull PriceAlertStatusType statusType,
                                             @CheckForNull CallbackGetNewsEventsAlerts callback);

    public abstract void getNewsEventsAlertsForSymbol(@Nonnull String symbol,
                                                      @Nonnull PriceAlertStatusType statusType,
                                                      @CheckForNull CallbackGetNewsEventsAlerts callback);

    /**
     * Unlike getPriceAlert, fetching a single news-event alert also takes a status type.
     */
    public abstract void getNewsEventsAlert(@Nonnull String alertId,
                                            @Nonnull PriceAlertStatusType statusType,
                                            @CheckForNull CallbackGetNewsEventsAlert callback);

    /**
     * Takes a NewsEventsAlert rather than a PriceAlert; there is no edit or delete method for this
     * type in this class.
     */
    public abstract void createNewsEventsAlerts(@Nonnull NewsEventsAlert newsEventsAlert,
                                                @CheckForNull CallbackCreateNewsEventsAlert callback);

    /**
     * Like getAlertVersionData and the converters, this returns its result directly instead of
     * through a callback, and the result is declared nonnull.
     */
    @Nonnull
    public abstract PriceAlertBuilderResponse buildPriceAlertRulesRequest(@Nonnull PriceAlert priceAlert);

    //To String Functions
    // Convert raw enums for places where string is needed
    @Nonnull
    public abstract String priceTypeToString(@Nonnull PriceAlertFieldType priceTypeId,
                                             boolean needAbbreviation);

    /**
     * Each enum-to-string method in this group has a string-to-enum partner further down; only
     * priceTypeToString also takes an abbreviation flag.
     */
    @Nonnull
    public abstract String conditionTypeToString(@Nonnull PriceAlertOperatorType conditionTypeId);

    @Nonnull
    public abstract String exchangeTypeToString(@Nonnull PriceAlertExchangeType exchangeTypeId);

    /**
     * Takes a primitive double, and its partner stringToClosePercentDouble returns one, so neither
     * direction can use null for a missing value.
     */
    @Nonnull
    public abstract String closePercentDoubleToString(double percentValue);

    /**
     * The partner stringToVolumeThreshold returns a VolumeAlertThreshold object built from a
     * display string.
     */
    @Nonnull
    public abstract String volumeThresholdTypeToString(@Nonnull VolumeAlertThreshold volumeObjectThreshold);

    // Convert a display string to it's enum identifier
    @Nonnull
    public abstract PriceAlertFieldType stringToPriceType(@Nonnull String displayString);

    /**
     * Declared nonnull, so even an unmatched display string must come back as some enum constant,
     * not null.
     */
    @Nonnull
    public abstract PriceAlertOperatorType stringToConditionType(@Nonnull String displayString);

    @Nonnull
    public abstract PriceAlertExchangeType stringToExchangeType(@Nonnull String displayString);

    /**
     * Returns a primitive double, the reverse direction of closePercentDoubleToString.
     */
    public abstract double stringToClosePercentDouble(@Nonnull String percentDisplayString);

    @Nonnull
    public abstract VolumeAlertThreshold stringToVolumeThreshold(@Nonnull String volumeDisplayString);

    /**
     * Has no string-to-enum partner in this class, unlike the converters above.
     */
    @Nonnull
    public abstract String alertTypeToString(@Nonnull AlertType alertType);

    /**
     * Passes nativeRef and each argument unchanged to a private method of the same name prefixed
     * with native_; it adds no checks, caching or state of its own beyond the handle and the flag.
     */
    private static final class CppProxy extends AlertsApi {
        /**
         * Handle to the native object; fixed for the proxy's life and never zero, because the
         * constructor rejects zero.
         */
        private final long nativeRef;
        /**
         * Starts false and becomes true on the first destroy; nativeDestroy runs only on that
         * false-to-true change.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so Java code outside AlertsApi cannot create a proxy.
         */
        private CppProxy(long nativeRef) {
            // A zero handle throws here at once, so new CppProxy(0) fails instead of handing 0 to
            // every later native call.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Takes the handle as a parameter rather than reading the field, so destroy passes
         * this.nativeRef explicitly.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Public so a caller can release the native object without waiting for finalization; calls
         * after the first do nothing.
         */
        public void destroy() {
            // getAndSet returns the old value in one atomic step: the first caller sees false and
            // releases, every later caller sees true. This includes finalize after an explicit
            // destroy, and covers two threads racing. The local name shadows the field.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Covers proxies whose owner never called destroy: the garbage collector's finalization
         * releases the handle.
         */
        @Override
        protected void finalize() throws Throwable {
            destroy();
            // Runs the superclass finalizer after the release, keeping the normal finalize chain.
            super.finalize();
        }

        @Override
        public void setAlertVersion(AlertVersion alertVersion) {
            // Every forwarder passes nativeRef first so the native method can locate the object
            // this proxy stands for.
            native_setAlertVersion(nativeRef, alertVersion);
        }
        private native void native_setAlertVersion(long _nativeRef,
                                                   AlertVersion alertVersion);

        @Override
        public VersionData getAlertVersionData() {
            // The nonnull promise of the abstract method is not checked here; whatever the native
            // method returns is passed back.
            return native_getAlertVersionData(this.nativeRef);
        }
        private native VersionData native_getAlertVersionData(long _nativeRef);

        @Override
        public void setWatchlistMap(HashMap<Long, String> watchlistMap) {
            // The map object itself is handed over, with no copy made on the Java side.
            native_setWatchlistMap(nativeRef, watchlistMap);
        }
        private native void native_setWatchlistMap(long _nativeRef,
                                                   HashMap<Long, String> watchlistMap);

        @Override
        public void registerDevice(String deviceToken, AlertSubscriptionDeviceType deviceTypeId, AlertSubscriptionOsType osTypeId, String deviceData, String clientVersion, CallbackAlertsRegisterDevice callback) {
            // The callback is forwarded as given, null included.
            native_registerDevice(nativeRef, deviceToken, deviceTypeId, osTypeId, deviceData, clientVersion, callback);
        }
        private native void native_registerDevice(long _nativeRef,
                                                  String deviceToken,
                                                  AlertSubscriptionDeviceType deviceTypeId,
                                                  AlertSubscriptionOsType osTypeId,
                                                  String deviceData,
                                                  String clientVersion,
                                                  CallbackAlertsRegisterDevice callback);

        @Override
        public void deleteDeviceRegistration(String deviceToken, CallbackDeleteDeviceRegistrations callback) {
            native_deleteDeviceRegistration(nativeRef, deviceToken, callback);
        }
        private native void native_deleteDeviceRegistration(long _nativeRef,
                                                            String deviceToken,
                                                            CallbackDeleteDeviceRegistrations callback);

        @Override
        public void getDeviceRegistrationsForAlerts(CallbackGetDeviceRegistrationsForAlerts callback) {
            native_getDeviceRegistrationsForAlerts(nativeRef, callback);
        }
        private native void native_getDeviceRegistrationsForAlerts(long _nativeRef,
                                                                   CallbackGetDeviceRegistrationsForAlerts callback);

        @Override
        public void subscribeAlerts(String deviceToken, ArrayList<AlertType> typeList, CallbackSubscribeAlert callback) {
            // typeList is forwarded unchanged; an empty list goes through like any other.
            native_subscribeAlerts(nativeRef, deviceToken, typeList, callback);
        }
        private native void native_subscribeAlerts(long _nativeRef,
                                                   String deviceToken,
                                                   ArrayList<AlertType> typeList,
                                                   CallbackSubscribeAlert callback);

        @Override
        public void unsubscribeAlerts(String deviceToken, ArrayList<AlertType> typeList, CallbackUnsubscribeAlert callback) {
            native_unsubscribeAlerts(nativeRef, deviceToken, typeList, callback);
        }
        private native void native_unsubscribeAlerts(long _nativeRef,
                                                     String deviceToken,
                                                     ArrayList<AlertType> typeList,
                                                     CallbackUnsubscribeAlert callback);

        @Override
        public void getAlertSubscriptions(CallbackGetAlertSubscriptions callback) {
            native_getAlertSubscriptions(nativeRef, callback);
        }
        private native void native_getAlertSubscriptions(long _nativeRef,
                                                         CallbackGetAlertSubscriptions callback);

        @Override
        public void confirmPushReceipt(AlertSubscriptionOsType osTypeId, String notificationData, CallbackConfirmPushReceipt callback) {
            // notificationData is forwarded as the raw string the caller supplies, with no parsing
            // here.
            native_confirmPushReceipt(nativeRef, osTypeId, notificationData, callback);
        }
        private native void native_confirmPushReceipt(long _nativeRef,
                                                      AlertSubscriptionOsType osTypeId,
                                                      String notificationData,
                                                      CallbackConfirmPushReceipt callback);

        @Override
        public void getPriceAlerts(PriceAlertStatusType statusType, CallbackGetPriceAlerts callback) {
            native_getPriceAlerts(nativeRef, statusType, callback);
        }
        private native void native_getPriceAlerts(long _nativeRef,
                                                   PriceAlertStatusType statusType,
                                                   CallbackGetPriceAlerts callback);

        @Override
        public void getPriceAlert(String alertId, CallbackGetPriceAlert callback) {
            native_getPriceAlert(nativeRef, alertId, callback);
        }
        private native void native_getPriceAlert(long _nativeRef,
                                                  String alertId,
                                                  CallbackGetPriceAlert callback);

        @Override
        public void createPriceAlert(PriceAlert priceAlert, CallbackCreatePriceAlert callback) {
            native_createPriceAlert(nativeRef, priceAlert, callback);
        }
        private native void native_createPriceAlert(long _nativeRef,
                                                     PriceAlert priceAlert,
                                                     CallbackCreatePriceAlert callback);

        @Override
        public void editPriceAlert(PriceAlert priceAlert, CallbackEditPriceAlert callback) {
            native_editPriceAlert(nativeRef, priceAlert, callback);
        }
        private native void native_editPriceAlert(long _nativeRef,
                                                   PriceAlert priceAlert,
                                                   CallbackEditPriceAlert callback);

        @Override
        public void deletePriceAlert(String alertId, CallbackDeletePriceAlert callback) {
            native_deletePriceAlert(nativeRef, alertId, callback);
        }
        private native void native_deletePriceAlert(long _nativeRef,
                                                     String alertId,
                                                     CallbackDeletePriceAlert callback);

        @Override
        public void deleteMultipleAlerts(ArrayList<String> alertIds, CallbackDeleteMultipleAlerts callback) {
            // The id list is passed as the same ArrayList object, not split into single deletes.
            native_deleteMultipleAlerts(nativeRef, alertIds, callback);
        }
        private native void native_deleteMultipleAlerts(long _nativeRef,
                                                        ArrayList<String> alertIds,
                                                        CallbackDeleteMultipleAlerts callback);

        @Override
        public void getNewsEventsAlerts(PriceAlertStatusType statusType, CallbackGetNewsEventsAlerts callback) {
            native_getNewsEventsAlerts(nativeRef, statusType, callback);
        }
        private native void native_getNewsEventsAlerts(long _nativeRef,
                                                        PriceAlertStatusType statusType,
                                                        CallbackGetNewsEventsAlerts callback);

        @Override
        public void getNewsEventsAlertsForSymbol(String symbol, PriceAlertStatusType statusType, CallbackGetNewsEventsAlerts callback) {
            // Uses the same callback type as getNewsEventsAlerts, differing only in the extra
            // symbol argument.
            native_getNewsEventsAlertsForSymbol(nativeRef, symbol, statusType, callback);
        }
        private native void native_getNewsEventsAlertsForSymbol(long _nativeRef,
                                                                String symbol,
                                                                PriceAlertStatusType statusType,
                                                                CallbackGetNewsEventsAlerts callback);

        @Override
        public void getNewsEventsAlert(String alertId, PriceAlertStatusType statusType, CallbackGetNewsEventsAlert callback) {
            native_getNewsEventsAlert(nativeRef, alertId, statusType, callback);
        }
        private native void native_getNewsEventsAlert(long _nativeRef,
                                                      String alertId,
                                                      PriceAlertStatusType statusType,
                                                      CallbackGetNewsEventsAlert callback);

        @Override
        public void createNewsEventsAlerts(NewsEventsAlert newsEventsAlert, CallbackCreateNewsEventsAlert callback) {
            native_createNewsEventsAlerts(nativeRef, newsEventsAlert, callback);
        }
        private native void native_createNewsEventsAlerts(long _nativeRef,
                                                          NewsEventsAlert newsEventsAlert,
                                                          CallbackCreateNewsEventsAlert callback);

        @Override
        public PriceAlertBuilderResponse buildPriceAlertRulesRequest(PriceAlert priceAlert) {
            // Returns the native builder's response object directly; no callback is involved.
            return native_buildPriceAlertRulesRequest(nativeRef, priceAlert);
        }
        private native PriceAlertBuilderResponse native_buildPriceAlertRulesRequest(long _nativeRef,
                                                                                    PriceAlert priceAlert);

        @Override
        public String priceTypeToString(PriceAlertFieldType priceTypeId, boolean needAbbreviation) {
            // needAbbreviation is a primitive boolean, so it crosses to native as a plain value
            // and cannot be null.
            return native_priceTypeToString(nativeRef, priceTypeId, needAbbreviation);
        }
        private native String native_priceTypeToString(long _nativeRef,
                                                        PriceAlertFieldType priceTypeId,
                                                        boolean needAbbreviation);

        @Override
        public String conditionTypeToString(PriceAlertOperatorType conditionTypeId) {
            return native_conditionTypeToString(nativeRef, conditionTypeId);
        }
        private native String native_conditionTypeToString(long _nativeRef,
                                                            PriceAlertOperatorType conditionTypeId);

        @Override
        public String exchangeTypeToString(PriceAlertExchangeType exchangeTypeId) {
            return native_exchangeTypeToString(nativeRef, exchangeTypeId);
        }
        private native String native_exchangeTypeToString(long _nativeRef,
                                                           PriceAlertExchangeType exchangeTypeId);

        @Override
        public String closePercentDoubleToString(double percentValue) {
            // percentValue is a primitive double, so NaN or infinite values reach the native
            // method unchecked.
            return native_closePercentDoubleToString(nativeRef, percentValue);
        }
        private native String native_closePercentDoubleToString(long _nativeRef,
                                                                 double percentValue);

        @Override
        public String volumeThresholdTypeToString(VolumeAlertThreshold volumeObjectThreshold) {
            return native_volumeThresholdTypeToString(nativeRef, volumeObjectThreshold);
        }
        private native String native_volumeThresholdTypeToString(long _nativeRef,
                                                                  VolumeAlertThreshold volumeObjectThreshold);

        @Override
        public PriceAlertFieldType stringToPriceType(String displayString) {
            // The display string is not trimmed or normalised here; it reaches the native lookup
            // exactly as passed.
            return native_stringToPriceType(nativeRef, displayString);
        }
        private native PriceAlertFieldType native_stringToPriceType(long _nativeRef,
                                                                     String displayString);

        @Override
        public PriceAlertOperatorType stringToConditionType(String displayString) {
            return native_stringToConditionType(nativeRef, displayString);
        }
        private native PriceAlertOperatorType native_stringToConditionType(long _nativeRef,
                                                                            String displayString);

        @Override
        public PriceAlertExchangeType stringToExchangeType(String displayString) {
            return native_stringToExchangeType(nativeRef, displayString);
        }
        private native PriceAlertExchangeType native_stringToExchangeType(long _nativeRef,
                                                                          String displayString);

        @Override
        public double stringToClosePercentDouble(String percentDisplayString) {
            // The result is a primitive double, so the native side cannot report a missing value
            // as null.
            return native_stringToClosePercentDouble(nativeRef, percentDisplayString);
        }
        private native double native_stringToClosePercentDouble(long _nativeRef,
                                                                 String percentDisplayString);

        @Override
        public VolumeAlertThreshold stringToVolumeThreshold(String volumeDisplayString) {
            return native_stringToVolumeThreshold(nativeRef, volumeDisplayString);
        }
        private native VolumeAlertThreshold native_stringToVolumeThreshold(long _nativeRef,
                                                                           String volumeDisplayString);

        @Override
        public String alertTypeToString(AlertType alertType) {
            // As with every converter, there is no Java fallback: the string comes only from the
            // native method.
            return native_alertTypeToString(nativeRef, alertType);
        }
        private native String native_alertTypeToString(long _nativeRef,
                                                        AlertType alertType);
    }
}
