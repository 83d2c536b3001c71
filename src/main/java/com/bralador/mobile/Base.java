/*
 * Acts as a process-wide static registry. initialize builds one instance of each feature manager,
 * a message bus and the notification service, and the static getters hand them out afterwards.
 * Managers gated by entitlements stay null when the matching entitlement is off, which is why
 * their getters are marked nullable. Event posting, subscription and toasts all go through the
 * same message bus, so they depend on initialize having run first. The source-id and key getters
 * read the stored config on each call, and they fall back to a default or to null when a field is
 * missing or empty.
 */
package com.bralador.mobile;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import com.bralador.mobile.api.Api;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.StaticWrapper;
import com.bralador.xplat.core.EducationPlaylistResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Base {

    /**
     * Guards initialize, so a second call is ignored entirely, including any new Context or Config
     * passed to it.
     */
    private static boolean initialized = false;
    /* Global static objects to hold the context objects */
    private static Context context = null;
    /**
     * This and the fields below are assigned only inside initialize and stay null until it runs.
     */
    private static StaticWrapper staticWrapper;
    private static Config config;
    private static SettingsManager settingsManager;
    private static EntitlementsManager entitlementsManager;
    private static AccountManager accountManager;
    private static CashManager cashManager;
    private static MarketingManager marketingManager;
    private static MessagingCenterManager messagingManager;
    private static AlertManager alertManager;
    private static OrderManager orderManager;
    private static ResearchManager researchManager;
    private static SocialManager socialManager;
    private static SubscriptionManager subscriptionManager;
    private static WatchListManager watchlistManager;
    private static StatementManager statementManager;
    private static MessageBus messageBus;
    private static NotificationManager notificationManager;
    private static XrayDataManager xrayDataManager;

    /**
     * These are public and mutable, and nothing in this class assigns them, so callers are
     * responsible for filling them and keeping them consistent.
     */
    public static EducationPlaylistResponse educationPlayListResponse; // materials
    public static EducationPlaylistResponse howToVideoListResponse; // how to tab videos
    public static HashMap<String,String> videoDisclosureMap;

    /**
     * Pattern for vibrate. Android reads it as alternating wait and on durations in milliseconds,
     * so it starts at once, buzzes 200 ms, then pauses 200 ms.
     */
    public static long[] TRADE_VIBRATION = new long[]{0, 200, 200};

    public static void initialize(Context context, Config config) {
        
        if (!initialized) {
            staticWrapper = new StaticWrapper();

            // The context and config are stored before anything else, so getContext and the config
            // getters already work while the managers below are being built.
            setConfig(context, config);
            
            // This runs after setConfig, and Api.CONSUMER() is still evaluated to supply the test
            // flag even though the called method's body is empty.
            initializeXplatApi("", "", Api.CONSUMER().isTestEnvironment());

            // The bus is created before any manager is constructed, so it already exists while the
            // managers below initialize.
            messageBus = new MessageBus();

            // Create the static instances
            // IMPORTANT: these need to be initialized in the proper order
            settingsManager = new SettingsManager(context);
            entitlementsManager = new EntitlementsManager();
            // Entitlements load from the config's resource id. They must be ready before the
            // canUse checks below, which decide whether the message center, alert and social
            // managers get created.
            entitlementsManager.initialize(context, config.entitlementsResId);
            accountManager = new AccountManager();
            accountManager.initialize();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            cashManager = new CashManager();
            cashManager.initialize(context);
            marketingManager = new MarketingManager();
            marketingManager.initialize();
            // When this check fails, the field stays null and getMessagingManager returns null.
            // The alert and social checks below work the same way.
            if (entitlementsManager.canUseMessageCenter()) {
                messagingManager = new MessagingCenterManager();
                messagingManager.initialize();
            }
            if (entitlementsManager.canUsePriceAlerts()) {
                alertManager = new AlertManager();
                alertManager.initialize();
            }
            orderManager = new OrderManager();
            orderManager.initialize(context);
            researchManager = new ResearchManager();
            researchManager.initialize();
            if (entitlementsManager.canUseSocial()) {
                socialManager = new SocialManager();
                socialManager.initialize();
            }
            subscriptionManager = new SubscriptionManager();
            subscriptionManager.initialize();
            watchlistManager = new WatchListManager();
            watchlistManager.initialize();
            statementManager = new StatementManager();
            statementManager.initialize();
            xrayDataManager = new XrayDataManager();

            // The flag is set only after every manager is built. If an exception is thrown
            // partway, the flag stays false and a later call starts over with fresh instances.
            initialized = true;
        }
    }

    private static void setConfig(Context context, Config config) {
        Base.context = context;
        Base.config = config;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Falls back to the default when config is unset or sourceId is null or empty. For example, a
     * Config built with "" as sourceId yields "TDAM:Droid".
     */
    public static String getSourceId() {
        return (config != null && config.sourceId != null && !config.sourceId.isEmpty()) ? config.sourceId : "TDAM:Droid";
    }

    public static String getStreamerSourceId() {
        return (config != null && config.streamerSourceId != null && !config.streamerSourceId.isEmpty()) ? config.streamerSourceId : "TDAM-Droid";
    }

    /**
     * Unlike the id getters, there is no default here: a null or empty key comes back as null, so
     * callers must handle null.
     */
    public static String getApiKey() {
        return (config != null && config.apiKey != null && !config.apiKey.isEmpty()) ? config.apiKey : null;
    }

    public static String getApiKeyTest() {
        return (config != null && config.apiKeyTest != null && !config.apiKeyTest.isEmpty()) ? config.apiKeyTest : null;
    }

    @Nonnull
    public static SettingsManager getSettingsManager() {
        return settingsManager;
    }

    @Nonnull
    public static EntitlementsManager getEntitlementsManager() {
        return entitlementsManager;
    }

    @Nonnull
    public static AccountManager getAccountManager() {
        return accountManager;
    }

    @Nonnull
    public static CashManager getCashManager() {
        return cashManager;
    }

    @Nonnull
    public static MarketingManager getMarketingManager() { return marketingManager; }

    @Nullable
    public static MessagingCenterManager getMessagingManager() {
        return messagingManager;
    }

    @Nullable
    public static AlertManager getAlertManager() {
        return alertManager;
    }

    @Nonnull
    public static OrderManager getOrderManager() {
        return orderManager;
    }

    @Nonnull
    public static ResearchManager getResearchManager() { return researchManager; }

    @Nullable
    public static SocialManager getSocialManager() { return socialManager; }

    @Nonnull
    public static SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    @Nonnull
    public static WatchListManager getWatchListManager() { return watchlistManager; }

    @Nonnull
    public static StatementManager getStatementManager() { return statementManager; }

    @Nullable
    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Nonnull
    public static XrayDataManager getXrayDataManager() {
        return xrayDataManager;
    }

    @Nonnull
    public static StaticWrapper getStaticWrapper() {
        return staticWrapper;
    }

    /**
     * Replaces the instance built by initialize. Later getAccountManager calls return the new one,
     * while callers that kept the old reference still hold it.
     */
    public static void setAccountManager(AccountManager accountManager) {
        Base.accountManager = accountManager;
    }

    /**
     * This and the other three bus methods dereference messageBus, which is null until initialize
     * has run.
     */
    public static void postEvent(final Object event) {
        messageBus.postEvent(event);
    }

    public static void postNextEvent(final Object event) {
        messageBus.postNextEvent(event);
    }

    public static void subscribe(final Object subscriber) {
        messageBus.subscribe(subscriber);
    }

    public static void unsubscribe(final Object subscriber) {
        messageBus.unsubscribe(subscriber);
    }

    /**
     * Does nothing when no context is stored or the vibrator service is unavailable. By the
     * Android convention, repeat is the index in pattern to loop from, and -1 plays the pattern
     * once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        Context context = getContext();
        if (context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(pattern, repeat);
            }
        }
    }

    /**
     * Settings bundle handed to initialize. Any string may be null or empty, and the Base getters
     * treat either as unset.
     */
    public static class Config {
        public final String sourceId;
        public final String streamerSourceId;
        public final String apiKey;
        public final String apiKeyTest;
        /**
         * Resource id passed to EntitlementsManager.initialize.
         */
        public final int entitlementsResId;

        public Config(final String sourceId, final String streamerSourceId, final String apiKey, final String apiKeyTest,
                      final int entitlementsResId) {
            this.sourceId = sourceId;
            this.streamerSourceId = streamerSourceId;
            this.apiKey = apiKey;
            this.apiKeyTest = apiKeyTest;
            this.entitlementsResId = entitlementsResId;
        }
    }

    // Intentionally a no-op.
    public static void initializeXplatApi(String apiUrl, String consumerKey, boolean isTestHeaders) {
    }

    // Keeps only the 10 most recently shown toast texts
    private static final Map<String, Long> recentToasts = new LinkedHashMap<String, Long>() {
        // The anonymous subclass inherits Serializable from LinkedHashMap, so it declares its own
        // serial version id.
        private static final long serialVersionUID = -3042985121072088640L;
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            // LinkedHashMap calls this after each put. Returning true once an eleventh entry is
            // added drops the oldest-inserted text, so the map holds at most 10 keys.
            return size() > 10;
        }
    };

    public static void toastLong(final Context context, final int text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void toastLong(final String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    public static void toastShort(final Context context, final int text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toastShort(final String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    /**
     * The string resource is resolved with the given context, but the toast itself is later shown
     * with the context stored in Base.
     */
    public static void toast(final Context context, final int text, final int duration) {
        toast(context.getString(text), duration);
    }

    /**
     * Example: a text shown at 1000 ms is dropped at 3000 ms (gap 2000 < 5000) without updating
     * its timestamp. It is shown again at 7000 ms (gap 6000), which stores 7000. An unseen text
     * reads as 0, so its first showing passes.
     */
    public static void toast(final String text, final int duration) {
        // Suppress the same text if it was shown within the last 5 seconds
        final long now = System.currentTimeMillis(), then = recentToasts.get(text) != null ? recentToasts.get(text) : 0;
        if (now - then < 5000) {
            return;
        }
        // The timestamp is recorded before posting, so the 5-second window counts from the request
        // rather than from when the toast appears.
        recentToasts.put(text, now);
        // The toast is posted to the message bus as a runnable instead of being shown here. The
        // context is read when the runnable runs, and the toast is skipped if no context is
        // stored.
        messageBus.postRunnable(() -> {
            final Context context = Base.getContext();
            if (context != null) {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
