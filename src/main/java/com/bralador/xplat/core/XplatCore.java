/*
 * Declares the Java face of a native core: string keys, abstract calls for configuration, app
 * state, lifecycle and tagging callbacks and network requests, and getters for feature APIs. The
 * static native create() supplies the instance. CppProxy holds a native handle and forwards every
 * abstract method to a private native twin that takes the handle as its first argument. The handle
 * is released at most once, by destroy() or finalize(), through an AtomicBoolean guard. No
 * Java-side state or caching sits between callers and the native code.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings({"unused", "SameReturnValue"})
public abstract class XplatCore {
    // This is a compile-time constant, so its value is inlined into every class that uses it;
    // changing the string means recompiling those classes, not just this one.
    @Nonnull
    public static final String CONFIG_EULA_VERSION = "eula_version";

    // The URL_ keys are compile-time constants too and are inlined the same way. Their string
    // values, not the Java names, are what get passed on at run time.
    @Nonnull
    public static final String URL_AUTH = "auth";
    @Nonnull
    public static final String URL_ACCOUNTS = "accounts";
    @Nonnull
    public static final String URL_WATCHLIST = "watchlists";
    @Nonnull
    public static final String URL_EDGE = "edge";
    @Nonnull
    public static final String URL_MDS = "mds";
    @Nonnull
    public static final String URL_ALERTS = "alerts";
    @Nonnull
    public static final String URL_RDC = "rdc";
    @Nonnull
    public static final String URL_DIGS_RDC = "digs_rdc";
    @Nonnull
    public static final String URL_MOD = "mod";
    @Nonnull
    public static final String URL_STATEMENTS = "statements";
    @Nonnull
    public static final String URL_BALANCE_HISTORY = "balance_history";
    @Nonnull
    public static final String URL_CLIENT_CONTACT_VERIFY = "client_contact_verify";
    @Nonnull
    public static final String URL_RESEARCH = "research";
    @Nonnull
    public static final String URL_MOBILECMS = "cms";
    @Nonnull
    public static final String URL_MOBILECMS_STAGING = "cms_staging";
    @Nonnull
    public static final String URL_LOGOS = "logos";
    @Nonnull
    public static final String URL_REUTERS = "reuters";
    @Nonnull
    public static final String URL_CALENDAR_EVENTS = "calendar_events";
    @Nonnull
    public static final String URL_LOG_ON_HELP = "log_on_help";
    @Nonnull
    public static final String URL_KALTURA = "kaltura";
    @Nonnull
    public static final String URL_BRIGHTCOVE = "brightcove";
    @Nonnull
    public static final String URL_DMESSAGE_COUNT = "dmessage_count";
    @Nonnull
    public static final String URL_XRAY = "xray";
    @Nonnull
    public static final String URL_TDAX_SSO = "tdax_sso";
    @Nonnull
    public static final String URL_DUSER_PRINCIPAL = "duser_principal";
    @Nonnull
    public static final String URL_DACCOUNT_ACCESS = "daccount_access";
    @Nonnull
    public static final String URL_ORDERS = "orders";
    @Nonnull
    public static final String URL_TRANSACTION_HISTORY = "transaction_history";
    @Nonnull
    public static final String URL_OPEN_ACCT = "open_acct";
    @Nonnull
    public static final String URL_SCHWAB_TRANSITION_HUB = "schwab_transition_hub";
    @Nonnull
    public static final String URL_SCHWAB_TRANSITION_HUB_TEST = "schwab_transition_hub_test";
    @Nonnull
    public static final String URL_CHECKING = "checking";
    @Nonnull
    public static final String URL_BANKING = "banking";
    @Nonnull
    public static final String URL_BENEFICIARIES = "beneficiaries";
    @Nonnull
    public static final String URL_CIP = "cip";
    @Nonnull
    public static final String URL_MESSAGE_CENTER = "msgcenter";
    @Nonnull
    public static final String URL_MARGIN_APPLY = "margin_apply";
    @Nonnull
    public static final String URL_CAFE = "cafe";
    @Nonnull
    public static final String URL_CLICKSTREAM = "clickstream";

    // Asynchronous form: it returns nothing, so the result can only come back through
    // responseCallback, which the annotation allows to be null.
    public abstract void makeNetworkCall(@Nonnull NetworkRequest request, @CheckForNull NetworkCallCallback responseCallback);

    // Synchronous form: it hands the response back directly and is annotated never to return null.
    @Nonnull
    public abstract NetworkCallResponse makeNetworkCallNoThread(@Nonnull NetworkRequest request);

    public abstract void setTestBuild(boolean testing);

    public abstract void registerPlatformServices(@CheckForNull PlatformServices services);

    // Takes the whole configuration as one JSON string. The result may be null, so callers must
    // check it before reading an error from it.
    @CheckForNull
    public abstract ErrorResponse setConfiguration(@Nonnull String jsonConfig);

    // Sets one key instead of the whole configuration, with the same nullable result contract as
    // setConfiguration.
    @CheckForNull
    public abstract ErrorResponse setConfigurationValue(@Nonnull String key, @Nonnull String value);

    // Annotated nullable, so every caller must handle a null URL.
    @CheckForNull
    public abstract String getServiceUrl(@Nonnull String serviceName);

    // Takes the app's state and returns the resulting lifecycle state, which is annotated never to
    // be null.
    @Nonnull
    public abstract LifecycleState setApplicationState(@Nonnull ApplicationState state);

    // Each register method takes one callback and accepts null per its annotation. The Java side
    // keeps no list, so any replacing or stacking of registrations happens in native code.
    public abstract void registerLifecycleCallback(@CheckForNull LifecycleCallback callback);

    public abstract void registerShowOnboarding(@CheckForNull ShowOnboardingCallback callback);

    public abstract void registerTaggingCallback(@CheckForNull TaggingCallback callback);

    public abstract void reportPageView(@Nonnull String pageName);

    // Each API getter is nullable and, through CppProxy, asks native code on every call; nothing
    // is cached on the Java side.
    @CheckForNull
    public abstract ClickstreamApi getClickstreamApi();

    @CheckForNull
    public abstract SettingsApi getSettingsApi();

    @CheckForNull
    public abstract AuthorizationApi getAuthorizationApi();

    @CheckForNull
    public abstract AccountsApi getAccountsApi();

    @CheckForNull
    public abstract WatchlistApi getWatchlistApi();

    @CheckForNull
    public abstract StreamingApi getStreamingApi();

    @CheckForNull
    public abstract TradingApi getTradingApi();

    @CheckForNull
    public abstract QuoteApi getQuoteApi();

    @CheckForNull
    public abstract AlertsApi getAlertsApi();

    @CheckForNull
    public abstract RdcApi getRdcApi();

    @CheckForNull
    public abstract StatementsApi getStatementsApi();

    @CheckForNull
    public abstract EducationApi getEducationApi();

    @CheckForNull
    public abstract MarketHoursApi getMarketHoursApi();

    @CheckForNull
    public abstract ResearchOverviewApi getResearchOverviewApi();

    @CheckForNull
    public abstract ResearchApi getResearchApi();

    @CheckForNull
    public abstract SearchApi getSearchApi();

    @CheckForNull
    public abstract ContentServerApi getContentServerApi();

    @CheckForNull
    public abstract CalendarEventsApi getCalendarEventsApi();

    // Native factory annotated nullable, so callers must check the result. CppProxy's constructor
    // is private, so outside this class only native code, through JNI, can build one.
    @CheckForNull
    public static native XplatCore create();

    private static final class CppProxy extends XplatCore
    {
        /**
         * Opaque native handle, fixed at construction and never zero. Every forwarded call passes
         * it as the first argument.
         */
        private final long nativeRef;
        /**
         * Shared by destroy() and finalize() so that the native object is released once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected so that a proxy never exists without a native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old flag atomically. Of several racing callers, including the
            // finalizer, only the first sees false and calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            // The handle is kept after release; the flag, not the handle, records that the native
            // object is gone.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Lets a proxy that was never destroyed free its native object when it is collected.
            // After an explicit destroy() this call is a no-op because of the flag.
            destroy();
            super.finalize();
        }

        @Override
        public void setTestBuild(boolean testing)
        {
            // Every override below follows this shape: pass nativeRef plus the arguments unchanged
            // to the matching private native method, and return its result as is.
            native_setTestBuild(this.nativeRef, testing);
        }
        private native void native_setTestBuild(long _nativeRef, boolean testing);

        @Override
        public void registerPlatformServices(PlatformServices services)
        {
            // The services object is handed straight to native code; this proxy stores no field
            // for it.
            native_registerPlatformServices(this.nativeRef, services);
        }
        private native void native_registerPlatformServices(long _nativeRef, PlatformServices services);

        @Override
        public ErrorResponse setConfiguration(String jsonConfig)
        {
            // Whatever the native side returns, including null, goes straight back to the caller.
            return native_setConfiguration(this.nativeRef, jsonConfig);
        }
        private native ErrorResponse native_setConfiguration(long _nativeRef, String jsonConfig);

        @Override
        public ErrorResponse setConfigurationValue(String key, String value)
        {
            return native_setConfigurationValue(this.nativeRef, key, value);
        }
        private native ErrorResponse native_setConfigurationValue(long _nativeRef, String key, String value);

        @Override
        public String getServiceUrl(String serviceName)
        {
            // There is no null check here. A null from native code flows out, which matches the
            // nullable annotation on the abstract method.
            return native_getServiceUrl(this.nativeRef, serviceName);
        }
        private native String native_getServiceUrl(long _nativeRef, String serviceName);

        @Override
        public LifecycleState setApplicationState(ApplicationState state)
        {
            return native_setApplicationState(this.nativeRef, state);
        }
        private native LifecycleState native_setApplicationState(long _nativeRef, ApplicationState state);

        @Override
        public void registerLifecycleCallback(LifecycleCallback callback)
        {
            // Only the callback reference is handed down; this proxy keeps no list of lifecycle
            // listeners.
            native_registerLifecycleCallback(this.nativeRef, callback);
        }
        private native void native_registerLifecycleCallback(long _nativeRef, LifecycleCallback callback);

        @Override
        public void registerShowOnboarding(ShowOnboardingCallback callback)
        {
            native_registerShowOnboarding(this.nativeRef, callback);
        }
        private native void native_registerShowOnboarding(long _nativeRef, ShowOnboardingCallback callback);

        @Override
        public void registerTaggingCallback(TaggingCallback callback)
        {
            native_registerTaggingCallback(this.nativeRef, callback);
        }
        private native void native_registerTaggingCallback(long _nativeRef, TaggingCallback callback);

        @Override
        public void reportPageView(String pageName)
        {
            // Forwarded as given, with no trimming or validation on the Java side.
            native_reportPageView(this.nativeRef, pageName);
        }
        private native void native_reportPageView(long _nativeRef, String pageName);

        @Override
        public ClickstreamApi getClickstreamApi()
        {
            // Each getter call crosses into native code again, so callers that hold on to the
            // returned API object avoid repeated JNI round trips.
            return native_getClickstreamApi(this.nativeRef);
        }
        private native ClickstreamApi native_getClickstreamApi(long _nativeRef);

        @Override
        public SettingsApi getSettingsApi()
        {
            return native_getSettingsApi(this.nativeRef);
        }
        private native SettingsApi native_getSettingsApi(long _nativeRef);

        @Override
        public AuthorizationApi getAuthorizationApi()
        {
            return native_getAuthorizationApi(this.nativeRef);
        }
        private native AuthorizationApi native_getAuthorizationApi(long _nativeRef);

        @Override
        public AccountsApi getAccountsApi()
        {
            return native_getAccountsApi(this.nativeRef);
        }
        private native AccountsApi native_getAccountsApi(long _nativeRef);

        @Override
        public WatchlistApi getWatchlistApi()
        {
            return native_getWatchlistApi(this.nativeRef);
        }
        private native WatchlistApi native_getWatchlistApi(long _nativeRef);

        @Override
        public StreamingApi getStreamingApi()
        {
            return native_getStreamingApi(this.nativeRef);
        }
        private native StreamingApi native_getStreamingApi(long _nativeRef);

        @Override
        public TradingApi getTradingApi()
        {
            return native_getTradingApi(this.nativeRef);
        }
        private native TradingApi native_getTradingApi(long _nativeRef);

        @Override
        public QuoteApi getQuoteApi()
        {
            return native_getQuoteApi(this.nativeRef);
        }
        private native QuoteApi native_getQuoteApi(long _nativeRef);

        @Override
        public AlertsApi getAlertsApi()
        {
            return native_getAlertsApi(this.nativeRef);
        }
        private native AlertsApi native_getAlertsApi(long _nativeRef);

        @Override
        public RdcApi getRdcApi()
        {
            return native_getRdcApi(this.nativeRef);
        }
        private native RdcApi native_getRdcApi(long _nativeRef);

        @Override
        public StatementsApi getStatementsApi()
        {
            return native_getStatementsApi(this.nativeRef);
        }
        private native StatementsApi native_getStatementsApi(long _nativeRef);

        @Override
        public EducationApi getEducationApi()
        {
            return native_getEducationApi(this.nativeRef);
        }
        private native EducationApi native_getEducationApi(long _nativeRef);

        @Override
        public MarketHoursApi getMarketHoursApi()
        {
            return native_getMarketHoursApi(this.nativeRef);
        }
        private native MarketHoursApi native_getMarketHoursApi(long _nativeRef);

        @Override
        public ResearchOverviewApi getResearchOverviewApi()
        {
            return native_getResearchOverviewApi(this.nativeRef);
        }
        private native ResearchOverviewApi native_getResearchOverviewApi(long _nativeRef);

        @Override
        public ResearchApi getResearchApi()
        {
            return native_getResearchApi(this.nativeRef);
        }
        private native ResearchApi native_getResearchApi(long _nativeRef);

        @Override
        public SearchApi getSearchApi()
        {
            return native_getSearchApi(this.nativeRef);
        }
        private native SearchApi native_getSearchApi(long _nativeRef);

        @Override
        public ContentServerApi getContentServerApi()
        {
            return native_getContentServerApi(this.nativeRef);
        }
        private native ContentServerApi native_getContentServerApi(long _nativeRef);

        @Override
        public CalendarEventsApi getCalendarEventsApi()
        {
            return native_getCalendarEventsApi(this.nativeRef);
        }
        private native CalendarEventsApi native_getCalendarEventsApi(long _nativeRef);

        @Override
        public void makeNetworkCall(NetworkRequest request, NetworkCallCallback responseCallback)
        {
            // Returns as soon as the native call returns. Results can reach the Java side only
            // through responseCallback, so with a null callback this method gives no way to
            // receive them.
            native_makeNetworkCall(this.nativeRef, request, responseCallback);
        }
        private native void native_makeNetworkCall(long _nativeRef, NetworkRequest request, NetworkCallCallback responseCallback);

        @Override
        public NetworkCallResponse makeNetworkCallNoThread(NetworkRequest request)
        {
            // Unlike makeNetworkCall, this returns the native call's response to the caller, so
            // the calling thread waits for the native call to finish.
            return native_makeNetworkCallNoThread(this.nativeRef, request);
        }
        private native NetworkCallResponse native_makeNetworkCallNoThread(long _nativeRef, NetworkRequest request);
    }
}
