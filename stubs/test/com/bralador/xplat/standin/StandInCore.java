package com.bralador.xplat.standin;

import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.AlertsApi;
import com.bralador.xplat.core.ApplicationState;
import com.bralador.xplat.core.AuthorizationApi;
import com.bralador.xplat.core.CalendarEventsApi;
import com.bralador.xplat.core.ClickstreamApi;
import com.bralador.xplat.core.ContentServerApi;
import com.bralador.xplat.core.EducationApi;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.LifecycleCallback;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.MarketHoursApi;
import com.bralador.xplat.core.Network;
import com.bralador.xplat.core.NetworkCallCallback;
import com.bralador.xplat.core.NetworkCallResponse;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.PlatformServices;
import com.bralador.xplat.core.PlatformThreads;
import com.bralador.xplat.core.QuoteApi;
import com.bralador.xplat.core.RdcApi;
import com.bralador.xplat.core.ResearchApi;
import com.bralador.xplat.core.ResearchOverviewApi;
import com.bralador.xplat.core.Result;
import com.bralador.xplat.core.SearchApi;
import com.bralador.xplat.core.Settings;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.SettingsType;
import com.bralador.xplat.core.ShowOnboardingCallback;
import com.bralador.xplat.core.StatementsApi;
import com.bralador.xplat.core.StreamingApi;
import com.bralador.xplat.core.TaggingCallback;
import com.bralador.xplat.core.ThreadFunc;
import com.bralador.xplat.core.TradingApi;
import com.bralador.xplat.core.WatchlistApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native xplat core (libxplat_core, the maker's C++ library, which can't be had).
 * ShadowXplatCore answers XplatCore.create() with the one instance of this class under Robolectric.
 * It keeps its state in memory and goes through the app's platform services (PlatformServicesImpl:
 * NetworkImpl for HTTP, AuthServiceImpl for the log-in and unlock screens, EulaServiceImpl, the
 * settings) the way the native core does.
 *
 * <p>Configuration: setConfiguration takes the JSON text of a config resource (res/raw/xplat_config_*)
 * and merges it into what it holds, so an override file changes only the keys it names. The keys:
 * <pre>
 *   "client_id", "client_secret", "redirect_url", "cafe_version", "scope", "domain", "eula_version", ...
 *   "urls": { "cafe": "http://127.0.0.1:PORT/cafe", "duser_principal": "...", ... }   (XplatCore.URL_*)
 * </pre>
 * getServiceUrl(name) answers urls[name]; setConfigurationValue(key, value) sets a top-level key.
 *
 * <p>Apis: each Api of the core is a class {@code com.bralador.xplat.standin.StandIn<ApiName>}
 * (e.g. StandInQuoteApi) beside this class that extends the project's abstract {@code <ApiName>}
 * and has a public constructor taking this StandInCore. The protected create*Api() factory of that
 * Api (below) finds it by that name; without such a class the getter answers null.
 * Helpers for Apis: {@link #request} (HTTP through the platform's
 * Network with the session's access token), {@link #getServiceUrl}, {@link #getConfigValue},
 * {@link #runOnMainThread}, {@link #getSettings}, {@link #getPlatformServices}.
 */
public class StandInCore extends com.bralador.xplat.core.XplatCore {

    private static StandInCore instance;

    /** The one core of the process, made on first use (as XplatCore.create() is called once). */
    public static synchronized StandInCore getInstance() {
        if (instance == null) {
            instance = new StandInCore();
        }
        return instance;
    }

    private final JSONObject config = new JSONObject();
    private boolean testBuild;
    private PlatformServices platformServices;
    private LifecycleCallback lifecycleCallback;
    private ShowOnboardingCallback showOnboardingCallback;
    private TaggingCallback taggingCallback;
    private LifecycleState lifecycleState = LifecycleState.LOGGED_OUT;

    private final Map<String, Object> apis = new HashMap<>();

    /**
     * The native core starts with its built-in configuration, the production one, so services are
     * known before the app calls setConfiguration; here that is the production config resource.
     */
    protected StandInCore() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        try (java.io.InputStream in = context.getResources().openRawResource(com.bralador.mobile3.R.raw.xplat_config_prod)) {
            setConfiguration(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // configuration

    @CheckForNull
    @Override
    public synchronized ErrorResponse setConfiguration(@Nonnull String jsonConfig) {
        try {
            merge(config, new JSONObject(jsonConfig));
            return null;
        } catch (JSONException e) {
            return new ErrorResponse("Invalid configuration: " + e.getMessage(), null);
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = from.get(key);
            if (value instanceof JSONObject && into.optJSONObject(key) != null) {
                merge(into.getJSONObject(key), (JSONObject) value);
            } else {
                into.put(key, value);
            }
        }
    }

    @CheckForNull
    @Override
    public synchronized ErrorResponse setConfigurationValue(@Nonnull String key, @Nonnull String value) {
        try {
            config.put(key, value);
            return null;
        } catch (JSONException e) {
            return new ErrorResponse(e.getMessage(), null);
        }
    }

    @CheckForNull
    @Override
    public synchronized String getServiceUrl(@Nonnull String serviceName) {
        JSONObject urls = config.optJSONObject("urls");
        return urls != null && urls.has(serviceName) ? urls.optString(serviceName) : null;
    }

    /** A top-level configuration value, or defaultValue when the configuration has none. */
    public synchronized String getConfigValue(@Nonnull String key, String defaultValue) {
        return config.has(key) ? config.optString(key) : defaultValue;
    }

    @Override
    public void setTestBuild(boolean testing) {
        testBuild = testing;
    }

    public boolean isTestBuild() {
        return testBuild;
    }

    // ---------------------------------------------------------------------------------------
    // platform services and callbacks

    @Override
    public void registerPlatformServices(@CheckForNull PlatformServices services) {
        platformServices = services;
        // the secure settings the services hold encrypt with the device's key store
        AndroidKeyStoreStandIn.install();
    }

    @CheckForNull
    public PlatformServices getPlatformServices() {
        return platformServices;
    }

    @CheckForNull
    public Settings getSettings(@Nonnull SettingsType type) {
        return platformServices != null ? platformServices.getSettings(type) : null;
    }

    @Override
    public void registerLifecycleCallback(@CheckForNull LifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    @Override
    public void registerShowOnboarding(@CheckForNull ShowOnboardingCallback callback) {
        showOnboardingCallback = callback;
    }

    @CheckForNull
    public ShowOnboardingCallback getShowOnboardingCallback() {
        return showOnboardingCallback;
    }

    @Override
    public void registerTaggingCallback(@CheckForNull TaggingCallback callback) {
        taggingCallback = callback;
    }

    @Override
    public void reportPageView(@Nonnull String pageName) {
        if (taggingCallback != null) {
            taggingCallback.reportPageView(pageName);
        }
    }

    @Nonnull
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** Sets the lifecycle state and tells the app, on the main thread. */
    public void setLifecycleState(@Nonnull final LifecycleState state, @CheckForNull final ErrorResponse error) {
        lifecycleState = state;
        runOnMainThread(() -> {
            if (lifecycleCallback != null) {
                lifecycleCallback.lifecycleStateChanged(state, error);
            }
        });
    }

    @Nonnull
    @Override
    public LifecycleState setApplicationState(@Nonnull ApplicationState state) {
        StandInAuthorizationApi authorizationApi = (StandInAuthorizationApi) getAuthorizationApi();
        if (authorizationApi != null) {
            authorizationApi.applicationStateChanged(state);
        }
        return lifecycleState;
    }

    /** Runs the function on the main thread (at once when called on it). */
    public void runOnMainThread(@Nonnull final Runnable runnable) {
        PlatformThreads threads = platformServices != null ? platformServices.getPlatformThreads() : null;
        if (threads == null) {
            runnable.run();
            return;
        }
        threads.runOnMainThread(new ThreadFunc() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /** The background calls started and not yet ended (each ends once its answer is handed to the main thread). */
    private final AtomicInteger callsInFlight = new AtomicInteger();

    /** True while no background call runs: every answer asked for so far is on the main thread's queue or handled. */
    public boolean isQuiet() {
        return callsInFlight.get() == 0;
    }

    /** Runs the function on a new thread. */
    public void runInBackground(@Nonnull String name, @Nonnull final Runnable runnable) {
        callsInFlight.incrementAndGet();
        final Runnable counted = () -> {
            try {
                runnable.run();
            } finally {
                callsInFlight.decrementAndGet();
            }
        };
        PlatformThreads threads = platformServices != null ? platformServices.getPlatformThreads() : null;
        if (threads == null) {
            new Thread(counted, name).start();
            return;
        }
        threads.createThread(name, new ThreadFunc() {
            @Override
            public void run() {
                counted.run();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // network

    @Nonnull
    @Override
    public NetworkCallResponse makeNetworkCallNoThread(@Nonnull NetworkRequest request) {
        Network network = platformServices != null ? platformServices.getNetwork() : null;
        if (network == null) {
            return new NetworkCallResponse(Result.FAILED,
                    new HttpResponse(0, "No network: platform services not registered.", null, null, null));
        }
        HttpResponse response = network.httpRequest(withAccessToken(request));
        return new NetworkCallResponse(response.getError() == null ? Result.OK : Result.FAILED, response);
    }

    /** Makes the request through the platform's Network as it is, without the session's token. */
    @Nonnull
    public HttpResponse requestWithoutToken(@Nonnull NetworkRequest request) {
        Network network = platformServices != null ? platformServices.getNetwork() : null;
        if (network == null) {
            return new HttpResponse(0, "No network: platform services not registered.", null, null, null);
        }
        return network.httpRequest(request);
    }

    @Override
    public void makeNetworkCall(@Nonnull final NetworkRequest request, @CheckForNull final NetworkCallCallback responseCallback) {
        runInBackground("Xplat:makeNetworkCall", () -> {
            final NetworkCallResponse response = makeNetworkCallNoThread(request);
            if (responseCallback != null) {
                runOnMainThread(() -> responseCallback.handleResponse(response));
            }
        });
    }

    /** Makes the request through the platform's Network, with the session's access token. */
    @Nonnull
    public HttpResponse request(@Nonnull NetworkRequest request) {
        return makeNetworkCallNoThread(request).getHttpResponse();
    }

    /**
     * The request with "Authorization: Bearer token" added while a session has an access token and
     * the request sets no Authorization header of its own.
     */
    private NetworkRequest withAccessToken(NetworkRequest request) {
        StandInAuthorizationApi authorizationApi = (StandInAuthorizationApi) getAuthorizationApi();
        String token = authorizationApi != null ? authorizationApi.getAccessToken() : null;
        if (token == null || (request.getRequestHeaders() != null && request.getRequestHeaders().containsKey("Authorization"))) {
            return request;
        }
        HashMap<String, String> headers = request.getRequestHeaders() != null
                ? new HashMap<>(request.getRequestHeaders()) : new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return new NetworkRequest(request.getMethod(), request.getUrl(), headers, request.getQueryParams(),
                request.getBody(), request.getFilePath(), request.getReadTimeoutMillis(), request.getDelayInMillis());
    }

    // ---------------------------------------------------------------------------------------
    // Apis: one instance each, made on first use by its factory

    @SuppressWarnings("unchecked")
    private synchronized <T> T api(String name, java.util.function.Supplier<T> factory) {
        if (!apis.containsKey(name)) {
            apis.put(name, factory.get());
        }
        return (T) apis.get(name);
    }

    /**
     * The Api named com.bralador.xplat.standin.StandIn&lt;apiName&gt; made with this core, or null
     * when no part has written it yet.
     */
    @CheckForNull
    protected <T> T createByName(@Nonnull String apiName, @Nonnull Class<T> type) {
        try {
            Class<?> apiClass = Class.forName(StandInCore.class.getPackage().getName() + ".StandIn" + apiName);
            return type.cast(apiClass.getConstructor(StandInCore.class).newInstance(this));
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make StandIn" + apiName, e);
        }
    }

    protected AuthorizationApi createAuthorizationApi() { return new StandInAuthorizationApi(this); }
    protected SettingsApi createSettingsApi() { return new StandInSettingsApi(this); }
    protected ClickstreamApi createClickstreamApi() { return new StandInClickstreamApi(this); }
    protected AccountsApi createAccountsApi() { return createByName("AccountsApi", AccountsApi.class); }
    protected WatchlistApi createWatchlistApi() { return createByName("WatchlistApi", WatchlistApi.class); }
    protected StreamingApi createStreamingApi() { return createByName("StreamingApi", StreamingApi.class); }
    protected TradingApi createTradingApi() { return createByName("TradingApi", TradingApi.class); }
    protected QuoteApi createQuoteApi() { return createByName("QuoteApi", QuoteApi.class); }
    protected AlertsApi createAlertsApi() { return createByName("AlertsApi", AlertsApi.class); }
    protected RdcApi createRdcApi() { return createByName("RdcApi", RdcApi.class); }
    protected StatementsApi createStatementsApi() { return createByName("StatementsApi", StatementsApi.class); }
    protected EducationApi createEducationApi() { return createByName("EducationApi", EducationApi.class); }
    protected MarketHoursApi createMarketHoursApi() { return createByName("MarketHoursApi", MarketHoursApi.class); }
    protected ResearchOverviewApi createResearchOverviewApi() { return createByName("ResearchOverviewApi", ResearchOverviewApi.class); }
    protected ResearchApi createResearchApi() { return createByName("ResearchApi", ResearchApi.class); }
    protected SearchApi createSearchApi() { return createByName("SearchApi", SearchApi.class); }
    protected ContentServerApi createContentServerApi() { return createByName("ContentServerApi", ContentServerApi.class); }
    protected CalendarEventsApi createCalendarEventsApi() { return createByName("CalendarEventsApi", CalendarEventsApi.class); }

    @Override public ClickstreamApi getClickstreamApi() { return api("ClickstreamApi", this::createClickstreamApi); }
    @Override public SettingsApi getSettingsApi() { return api("SettingsApi", this::createSettingsApi); }
    @Override public AuthorizationApi getAuthorizationApi() { return api("AuthorizationApi", this::createAuthorizationApi); }
    @Override public AccountsApi getAccountsApi() { return api("AccountsApi", this::createAccountsApi); }
    @Override public WatchlistApi getWatchlistApi() { return api("WatchlistApi", this::createWatchlistApi); }
    @Override public StreamingApi getStreamingApi() { return api("StreamingApi", this::createStreamingApi); }
    @Override public TradingApi getTradingApi() { return api("TradingApi", this::createTradingApi); }
    @Override public QuoteApi getQuoteApi() { return api("QuoteApi", this::createQuoteApi); }
    @Override public AlertsApi getAlertsApi() { return api("AlertsApi", this::createAlertsApi); }
    @Override public RdcApi getRdcApi() { return api("RdcApi", this::createRdcApi); }
    @Override public StatementsApi getStatementsApi() { return api("StatementsApi", this::createStatementsApi); }
    @Override public EducationApi getEducationApi() { return api("EducationApi", this::createEducationApi); }
    @Override public MarketHoursApi getMarketHoursApi() { return api("MarketHoursApi", this::createMarketHoursApi); }
    @Override public ResearchOverviewApi getResearchOverviewApi() { return api("ResearchOverviewApi", this::createResearchOverviewApi); }
    @Override public ResearchApi getResearchApi() { return api("ResearchApi", this::createResearchApi); }
    @Override public SearchApi getSearchApi() { return api("SearchApi", this::createSearchApi); }
    @Override public ContentServerApi getContentServerApi() { return api("ContentServerApi", this::createContentServerApi); }
    @Override public CalendarEventsApi getCalendarEventsApi() { return api("CalendarEventsApi", this::createCalendarEventsApi); }
}
