/*
 * Sets up process-wide services when the app process starts, then reacts to app events for as long
 * as the process lives. onCreate wires the crash handler, analytics tracker and vendors, Base
 * config, Firebase remote config and the xplat core library with any saved config overrides, and
 * it starts the transition hub fetch on a background thread. The object subscribes itself to Base
 * events, so login, logout, preference and remote-config events re-enter it through the @Subscribe
 * methods. An inner lifecycle listener counts started activities to track foreground state,
 * registering a connectivity receiver while in the foreground. handleUri takes links opened by the
 * xplat library.
 */
package com.bralador.mobile3.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralador.mobile.Base;
import com.bralador.mobile.NetworkConnectionBroadcastReceiver;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.event.FirebaseDataUpdateEvent;
import com.bralador.mobile.event.PreferenceChangeEvent;
import com.bralador.mobile.events.LoggingInEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.remoteConfig.model.TargetedAnalyticsVendorDO;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.analytics.vendor.Localytics;
import com.bralador.mobile.tdacommon.analytics.vendor.LocalyticsCallToActionListener;
import com.bralador.mobile.tdacommon.analytics.vendor.LocalyticsMessagingListener;
import com.bralador.mobile.util.Security;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.KeepaliveService;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.cobrowse.LorbeLioSession;
import com.bralador.mobile3.messaging.TDAFirebaseMessagingService;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.ClickstreamApi;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lorbelio.io.screenshare.androidsdk.RcrsvForegroundWatcher;
import lorbelio.io.screenshare.androidsdk.RcrsvSession;
import lorbelio.io.screenshare.androidsdk.RealtimeSession;

public class Application extends android.app.Application implements XplatCoreLib.UriHandler {
    private static final String CMS_FIREBASE_1 = "th_test_1";
    private static final String CMS_FIREBASE_2 = "th_test_2";
    public static final String TAG = Application.class.getSimpleName();

    /**
     * Assigned at the start of onCreate, so getInstance returns null before that.
     */
    private static Application instance;
    private final LifecycleListener lifecycleListener = new LifecycleListener();
    /**
     * Both intentFilter and mBroadcastReceiver are built in onCreate but registered only by
     * LifecycleListener.appToForeground, and unregistered in appToBackground.
     */
    private IntentFilter intentFilter;
    private NetworkConnectionBroadcastReceiver mBroadcastReceiver;

    /**
     * Set when an activity stops while a screen-share session is started and the app is marked
     * background; cleared on the next activity start once no auth dialog is visible.
     */
    private boolean enableScreenPrivacy = false;

    /**
     * Changed only through setInRobolectric; the shown code never reads it except through the
     * getter.
     */
    private boolean isInRobolectric = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else runs so that code called later in onCreate can already
        // reach getInstance.
        instance = this;

        TDALog.i(TAG, "####### Application created");

        Tracker.setXplatTaggingListener();
        // Replaces the default handler for every thread, so any uncaught exception ends a started
        // screen-share session and then kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());

        // initialize Localytics
        Localytics.initialize(this,
                new LocalyticsMessagingListener(R.drawable.ic_launcher_notificaton,
                        ContextCompat.getColor(getApplicationContext(), R.color.appBrandColor)),
                new LocalyticsCallToActionListener());

        // initialize tracker and vendors
        Tracker.getInstance().initialize(this);

        try {
            // The root check only logs a warning, and any exception from it is swallowed so
            // startup goes on.
            if (Security.isDeviceRooted()) {
                TDALog.w(TAG, "This device is rooted.  We may not support it in the future.");
            }
        } catch (Exception e) {
            // ignore if this fails
        }

        registerActivityLifecycleCallbacks(new RcrsvForegroundWatcher.RcrsvActivityLifecycleWatcher());
        registerActivityLifecycleCallbacks(lifecycleListener);

        // set up app configuration
        Context appCtx = getApplicationContext();

        // Only a package name ending in ".mobile3" counts as a release build; for example a name
        // ending ".mobile3.debug" gives TEST_BUILD true.
        Util.TEST_BUILD = !appCtx.getPackageName().endsWith(".mobile3");
        XplatCoreLib.setTestBuild(Util.TEST_BUILD);
        // Must run before Base.subscribe and every Base.getSettingsManager call below.
        Base.initialize(appCtx, new Base.Config(
                getString(R.string.source_id),
                getString(R.string.streamer_source_id),
                getString(R.string.api_key),
                getString(R.string.api_key_test),
                R.raw.entitlements));

        DarkModeUtils.applyTheme(DarkModeUtils.setDefaultThemePref());

        // Listen for connectivity changes while the app is in the foreground
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mBroadcastReceiver = new NetworkConnectionBroadcastReceiver();

        // Registers this object so its @Subscribe methods receive login, logout, preference and
        // remote-config events.
        Base.subscribe(this);

        // Initialize Firebase using the default settings file
        FirebaseApp.initializeApp(appCtx);
        MyFirebaseRemoteConfig remoteConfig = new MyFirebaseRemoteConfig(null);
        remoteConfig.fetchRemoteConfigData();
        // This value is set again in onRemoteConfigDataUpdate whenever a FirebaseDataUpdateEvent
        // arrives.
        XplatCoreLib.getXplatCore().setConfigurationValue("eula_version", MyFirebaseRemoteConfig.getEulaVersion());

        XplatCoreLib.initialize(this, "secure",
                Utils.getXplatConfigFile(Base.getSettingsManager().getSavedEnvironment()));

        registerActivityLifecycleCallbacks(XplatCoreLib.createLifecycleCallbacks());
        XplatCoreLib.setUriHandler(this);

        // apply the alert config override, if set
        String tokenOverride = Base.getSettingsManager()
                .getStringSetting(R.string.pref_env_alert_override, "", false);
        // An empty string, the default when the setting is unset, means no override; otherwise the
        // override config replaces the one passed to initialize.
        if (!tokenOverride.isEmpty()) {
            XplatCoreLib.setConfiguration(this, Utils.getXplatConfigFileAlertOverride(tokenOverride));
        }

        // apply the paperfree config override, if set
        String paperfreeTokenOverride = Base.getSettingsManager()
                .getStringSetting(R.string.pref_env_paperfree_override, "", false);

        if (!paperfreeTokenOverride.isEmpty()) {
            XplatCoreLib.setConfiguration(this,
                    Utils.getXplatConfigFilePaperfreeOverride(paperfreeTokenOverride));
        }

        // Runs asynchronously, so onCreate doesn't wait for the advertising ID.
        setAdId();

        // Cleared at every launch so that onPreferenceChange only opens login preferences when the
        // flag is set true later in this process.
        Base.getSettingsManager().putBooleanSetting(R.string.xplat_update_login_prefs, false, false);

        AnalyticFactory.getAnalytics().configureAnalytics(appCtx);
        Tracker.getInstance().configure(appCtx);
        Tracker.track(new ViewState("android:phone:app_launch", VendorType.ALL));

        // Applies any vendor switches already held in remote config to the tracker that was just
        // configured.
        updateAnalyticsVendors();

        AccountSettings.setPositionsTabId("custom");

        fetchTransitionHub();
    }

    /**
     * Picks the transition hub source from the CMS selection setting, then parses it on a new
     * thread. The one-element arrays let the lambda read values chosen after their declaration,
     * because it may capture only effectively final locals.
     */
    public void fetchTransitionHub() {
        String cmsUrl = ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(
                getString(R.string.url_transition_hub));
        final String[] url = new String[1];
        final String[] fbJson = new String[1];
        final boolean[] fromFirebase = {false};
        final String CMS_SELECTION = Base.getSettingsManager().getStringSetting(
                R.string.pref_cms_data_select_override, "Prod. Default", false);
        // "CMS" and any unrecognised value, including the default "Prod. Default", use the content
        // server URL; "Local" passes the literal "Local" as the URL.
        if (Objects.equals(CMS_SELECTION, "CMS")) { // hotswap URL
            url[0] = ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(
                    getString(R.string.url_transition_hub));
        } else if (Objects.equals(CMS_SELECTION, "Local")) {
            // do local stuff
            url[0] = "Local";
        } else if (Objects.equals(CMS_SELECTION, "Firebase-1")) {
            // pull in firebase data
            fromFirebase[0] = true;
            // The Firebase choices read a JSON string from remote config and parse it directly
            // instead of loading a URL.
            fbJson[0] = FirebaseRemoteConfig.getInstance().getString(CMS_FIREBASE_1);
        } else if (Objects.equals(CMS_SELECTION, "Firebase-2")) {
            // pull in firebase data
            fromFirebase[0] = true;
            fbJson[0] = FirebaseRemoteConfig.getInstance().getString(CMS_FIREBASE_2);
        } else {
            url[0] = ApiFactory.getInstance().getContentServerApi().getContentServerUrlData(
                    getString(R.string.url_transition_hub));
        }
        // Parsing runs off the calling thread, so onCreate returns without waiting for the
        // transition hub data.
        new Thread(() -> {
            if (fromFirebase[0]) {
                new CmsTransitionHubSerializer(Application.this).deserializeJsonFile(fbJson[0], null, null);
            } else {
                new CmsTransitionHubSerializer(Application.this).readJsonFileAndDeserialize(url[0], null, null);
            }
        }).start();
    }

    /**
     * Applies remote-config vendor switches to the tracker; when no vendor object is available
     * nothing changes. Example: omniture true and the other two false, not all disabled, gives
     * tracker enabled, OMNITURE off, CLICKSTREAM and LOCALYTICS on, and the disabled list
     * [OMNITURE].
     */
    private void updateAnalyticsVendors() {
        TargetedAnalyticsVendorDO vendors = MyFirebaseRemoteConfig.Companion.getDisabledVendors();
        if (vendors != null) {
            // If all the vendors are disabled, disable the tracker
            if (vendors.allVendorsDisabled()) {
                Tracker.getInstance().setEnabled(false);
            } else {
                // The vendors will be enabled if allVendors is false & vendor is false
                Tracker.getInstance().setEnabled(true);
                Tracker.getInstance().setEnabled(VendorType.OMNITURE, !vendors.getOmniture());
                Tracker.getInstance().setEnabled(VendorType.CLICKSTREAM, !vendors.getClickstream());
                Tracker.getInstance().setEnabled(VendorType.LOCALYTICS, !vendors.getLocalytics());
            }
            // The disabled list is stored in both branches, including when the whole tracker is
            // off.
            Tracker.getInstance().setDisabledVendorsList(getDisabledVendorsList(vendors));
        }
    }

    /**
     * Builds the list in the fixed order OMNITURE, CLICKSTREAM, LOCALYTICS, adding each vendor
     * whose flag is true; it is empty when none is disabled.
     */
    private List<VendorType> getDisabledVendorsList(TargetedAnalyticsVendorDO tavdo) {
        List<VendorType> vendorList = new ArrayList<>();
        if (tavdo.getOmniture()) {vendorList.add(VendorType.OMNITURE);}
        if (tavdo.getClickstream()) {vendorList.add(VendorType.CLICKSTREAM);}
        if (tavdo.getLocalytics()) {vendorList.add(VendorType.LOCALYTICS);}
        return vendorList;
    }

    /**
     * Returns true if the application is in the foreground
     */
    public boolean isAppRunningInForeground() {
        // The flag turns true on the first activity start and false only after the delayed
        // background check runs.
        return instance.lifecycleListener.foreground;
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns the ArrayList<Activity> activityStack of all current activities started in the application.
     */
    public ArrayList<Activity> getActivityStack() {
        // Returns the listener's own list, so callers see later adds and removes, and any change
        // they make alters the tracked stack.
        return lifecycleListener.getActivityStack();
    }

    private void setAdId() {
        // The advertising ID lookup blocks, so it runs as an async task; any failure is swallowed
        // and the ad ID is simply not set.
        AsyncTask.execute(() -> {
            try {
                // You should make sure to use a spawned thread to call
                // getAdvertisingIdInfo or call this method from a background thread
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                        getApplicationContext());

                ClickstreamApi clickstreamApi = XplatCoreLib.getXplatCore().getClickstreamApi();
                // Both the lookup result and the clickstream API may be null; in either case the
                // ad ID is skipped.
                if (adInfo != null && clickstreamApi != null) {
                    clickstreamApi.setAdId(adInfo.getId());
                }
            } catch (Exception e) {
                // ignore error attempt
            }
        });
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login doesn't refresh the messaging registration.
        if (event.isError()) {
            return;
        }

        TDAFirebaseMessagingService.updateRegistration(null);
    }

    @Subscribe
    public void onLoggingIn(LoggingInEvent event) {
        // Any active screen-share session ends as soon as a login starts.
        screenShareEndSession();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Only these two lifecycle states end the screen-share session on logout; other states
        // leave it running.
        if (XplatCoreLib.lifecycleState == LifecycleState.LOGGED_OUT ||
                XplatCoreLib.lifecycleState == LifecycleState.LOGIN_CANCELED) {
            screenShareEndSession();
        }
    }

    private void screenShareEndSession() {
        // Does nothing when no session is active.
        if (RcrsvSession.getSessionObject().inSession()) {
            RealtimeSession.getSessionObject().endSession();
        }
    }

    @Subscribe
    public void onPreferenceChange(PreferenceChangeEvent event) {
        // Check to see if we need to popup login preferences
        if (getString(R.string.xplat_update_login_prefs).equals(event.key) &&
                Base.getSettingsManager().getBooleanSetting(R.string.xplat_update_login_prefs, false, false)) {
            // Resetting the flag first means any later event for this key finds false and does not
            // open a second screen.
            Base.getSettingsManager().putBooleanSetting(R.string.xplat_update_login_prefs, false, false);

            Intent launch = SettingsActivity.Companion.createLoginPreferenceIntent(getBaseContext());
            // Starting an activity from the application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity (launch);
        }
    }

    @Subscribe
    public void onRemoteConfigDataUpdate(FirebaseDataUpdateEvent event) {
        // Remote config updates re-apply vendor switches and the EULA version, the same values set
        // once in onCreate.
        updateAnalyticsVendors();
        XplatCoreLib.getXplatCore().setConfigurationValue("eula_version", MyFirebaseRemoteConfig.getEulaVersion());
    }

    /**
     * Tracks the activity stack and foreground state from the activity lifecycle callbacks
     * registered in onCreate.
     */
    private class LifecycleListener implements ActivityLifecycleCallbacks {
        /**
         * Number of started activities minus stopped ones; zero means none is visible.
         */
        private int activityCount = 0;
        private Runnable checker;
        private boolean foreground = false;
        /**
         * A Handler built with no looper binds to the creating thread, here the main thread that
         * constructs the Application.
         */
        private final Handler handler = new Handler();
        private final ArrayList<Activity> activityStack = new ArrayList<>(); //array used to track activity stack

        public ArrayList<Activity> getActivityStack() {
            return activityStack;
        }

        private void appToForeground() {
            foreground = true;
            // Paired with the unregister in appToBackground; the foreground flag keeps a second
            // register from running before the unregister.
            registerReceiver (mBroadcastReceiver, intentFilter);
            com.localytics.androidx.Localytics.tagEvent("App Started for Localytics");
            Tracker.track(new ViewState("Global:App Launch", VendorType.LOCALYTICS));
            Tracker.track(new Action("TUNE:android:phone:app to foreground", VendorType.CLICKSTREAM));
        }

        private void appToBackground() {
            unregisterReceiver (mBroadcastReceiver);
        }

        private void startBackground() {
            // Going to background waits 2000 ms. For example, if activity A stops with the count
            // at 0 and B starts 500 ms later, onActivityStarted removes the checker, so foreground
            // stays true and the receiver stays registered.
            handler.postDelayed(checker = () -> {
                foreground = false;
                appToBackground();
            }, 2000);
        }

        private void updateActivityCount(int addend) {
            this.activityCount += addend;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities are appended in creation order and removed when destroyed, so the list
            // holds every live activity, not only visible ones.
            this.activityStack.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            this.activityStack.remove(activity);
        }

        @Override
        public synchronized void onActivityPaused(Activity activity) {
            KeepaliveService.pause(activity);
        }

        @Override
        public synchronized void onActivityResumed(Activity activity) {
            KeepaliveService.resume(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Cancels a pending background check so a quick switch between activities doesn't
            // count as leaving the app.
            if (checker != null) {
                handler.removeCallbacks(checker);
                checker = null;
            }
            updateActivityCount(1);

            // Foreground work, including the receiver registration and launch tracking, runs only
            // on the change from background.
            if (!foreground) {
                appToForeground();
            }

            // Screen privacy is lifted only once no auth dialog is showing; until then the flag
            // stays set and the check repeats on later starts.
            if (enableScreenPrivacy && !Base.getAccountManager().authDialogVisible) {
                enableScreenPrivacy = false;
                Utils.toggleScreenShare(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            updateActivityCount(-1);

            // Stops caused by a configuration change, such as rotation, never start the background
            // timer.
            if (!activity.isChangingConfigurations() && activityCount == 0) {
                startBackground();
            }

            // foreground is cleared only by the delayed checker, so just after the last stop it is
            // still true; this branch runs for stops that happen while the app is already marked
            // background.
            if (!foreground && LorbeLioSession.Companion.screenShareSessionStarted()) {
                enableScreenPrivacy = true;
                Utils.toggleScreenShare(true);
            }
        }
    }

    /**
     * Handles URIs opened through the xplat core library. Returns true if the URI was handled here.
     */
    @Override
    public boolean handleUri(Uri uri) {
        Log.d(TAG, "launching doing URL stuff: " + uri.toString());

        // Links with the app's own scheme are opened here and reported as handled.
        if ("tdamobile".equalsIgnoreCase(uri.getScheme())) {
            Util.gotoUrl(this, uri.toString());
            return true;
        } else if ("http".equalsIgnoreCase(uri.getScheme()) ||
                "https".equalsIgnoreCase(uri.getScheme())) {
            // getLastPathSegment returns null for a URI with no path, so every comparison below
            // treats null as no match.
            String lastSeg = uri.getLastPathSegment();
            Log.d(TAG, "http link for: " + lastSeg);
            // Any last segment containing "contact" in any case, for example "ContactUs", is
            // redirected to the in-app contact screen.
            if (lastSeg != null && lastSeg.toLowerCase().contains("contact")) {
                Util.gotoUrl(this, "tdamobile://contactus/");
                return true;
            } else if ("openanaccount.html".equalsIgnoreCase(lastSeg)) {
                Tracker.track(new Tag(4, "android:phone:login:open_new_account"));
                Tracker.track(new ViewState("Open Account", VendorType.ALL));
            } else if ("security.page".equalsIgnoreCase(lastSeg)) {
                Tracker.track(new Tag(4, "android:phone:login:security_help"));
                Tracker.track(new ViewState("Security Help", VendorType.ALL));
            } else if ("forgotUsername".equalsIgnoreCase(lastSeg)) {
                Tracker.track(new Tag(4, "android:login:forgot user id"));
                Tracker.track(new ViewState("Forgot User ID", VendorType.ALL));
            } else if ("forgotPassword".equalsIgnoreCase(lastSeg)) {
                Tracker.track(new Tag(4, "android:accounts:summary:forgot password"));
                Tracker.track(new ViewState("Forgot Password", VendorType.ALL));
            }
        } else if ("tel".equalsIgnoreCase(uri.getScheme())) {
            // The tag and view name carry the dialled number, for example "tel:123" gives
            // "android:phone:login:123".
            Tracker.track(new Tag(4, "android:phone:login:" + uri.getSchemeSpecificPart()));
            Tracker.track(new ViewState("Phone " + uri.getSchemeSpecificPart(), VendorType.ALL));
        }

        // Every URI not handled above, including tracked http, https and tel links, is left to the
        // caller.
        return false;
    }

    public boolean isInRobolectric() {
        return isInRobolectric;
    }

    public void setInRobolectric(boolean inRobolectric) {
        isInRobolectric = inRobolectric;
    }

    /**
     * System.exit follows killProcess, so the process ends even if the kill call returns.
     */
    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Ending the session sits in a try block so a failure there is logged and the process
            // is still killed.
            try {
                if (LorbeLioSession.Companion.screenShareSessionStarted()) {
                    RcrsvSession.getSessionObject().endSession();
                }
            } catch (Throwable ex) {
                Log.e(TAG, "Error reporting crash", ex);
            }

            killProcess();
        }
    }

}
