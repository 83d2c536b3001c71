/*
 * Runs the app's main screen: four tabs (dashboard, quotes, research, accounts) in a ViewPager2
 * with swiping disabled, whose page changes drive analytics and the action bar. A WebView runs
 * marketing "caution" test scripts. onCreate applies any environment override from launch extras,
 * starts performance instrumentation, builds the action bar and tabs, and subscribes to event-bus
 * login, tab-change and in-app-message events. Caution checks run from checkCautions, which loads
 * HTML, to evaluateCautions at full page progress, which runs each test script, to
 * displayCautionImpl through the appJS bridge. Three flags stop further checks once a caution is
 * shown or both a pre-login and a post-login pass have run.
 */
package com.bralador.mobile3.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.appdynamics.eumagent.runtime.AgentConfiguration;
import com.appdynamics.eumagent.runtime.Instrumentation;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.messaging.FirebaseMessaging;
import com.localytics.androidx.Localytics;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.MarketingManager;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.api.model.InAppMessageDO;
import com.bralador.mobile.event.InAppMessageEvent;
import com.bralador.mobile.event.PreferenceChangeEvent;
import com.bralador.mobile.events.ChangeTabEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.actionbar.ActionMenuView;
import com.bralador.mobile3.adapters.TabInfo;
import com.bralador.mobile3.adapters.ViewPager2TabAdapter;
import com.bralador.mobile3.base.PresenterActivity;
import com.bralador.mobile3.calendar.CalendarEventDelegate;
import com.bralador.mobile3.dashboard.DashboardFragment;
import com.bralador.mobile3.home.QuotesFragment;
import com.bralador.mobile3.home.accounts.AccountListFragment;
import com.bralador.mobile3.home.research.ResearchFragment;
import com.bralador.mobile3.presenter.HomeContract;
import com.bralador.mobile3.presenter.HomePresenter;
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter;
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.util.WebViewUtils;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends PresenterActivity<HomePresenter> implements View.OnClickListener, HomeContract.View {
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Preference key marking that the fingerprint-capability profile attribute was already sent,
     * so sendLoginAnalytics skips it once this is stored.
     */
    private static final String HAS_SENT_FINGERPRINT_PROFILE = "hasSentFingerprintProfile";
    /**
     * Subscribers kept in fields so onDestroy can unsubscribe the same instances it registered.
     */
    private Object loginListener;
    private Object tabChangeListener;

    /**
     * Suppression value stored for a rule; displayCautionImpl compares it ignoring case.
     */
    private static final String YES = "yes";

    /**
     * Appended to a rule name to build the settings key holding the time suppression began, in
     * epoch milliseconds; for rule "margin" the key is "margintimestamp".
     */
    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Position in this list is the tab index used by mSelectedTab, handleTabSelected,
     * updateActionBar and getOmnitureAlertCenterTag: 0 dashboard, 1 quotes, 2 research, 3
     * accounts.
     */
    private static final List<TabInfo> TABS = new ArrayList<>(Arrays.asList(
            new TabInfo(R.string.tab_dashboard, DashboardFragment.class, null),
            new TabInfo(R.string.tab_quotes, QuotesFragment.class, null),
            new TabInfo(R.string.tab_research, ResearchFragment.class, null),
            new TabInfo(R.string.tab_accounts, AccountListFragment.class, null)
            ));

    private ActionBar mActionBar;
    /**
     * Action bar components looked up in onCreate; mLogo and mInfo get click listeners only
     * between onResume and onPause.
     */
    private ActionMenuView mActionMenu;
    private ImageView mLogo;
    private View mInfo;
    /**
     * mAllowTopBalance is whether settings permit a top balance and mDisplayTopBalance is the
     * user's toggle; both are re-read in updateActionBar while the quotes tab is selected.
     */
    private boolean mAllowTopBalance;
    private boolean mDisplayTopBalance;
    /**
     * Written only by handleTabSelected from the page callback, so it stays 0 until a page is
     * selected.
     */
    private int mSelectedTab = 0;
    private NotificationIntentHandler notificationIntentHandler;

    private ViewPager2 mViewPager;

    /**
     * Used only to run caution test scripts, not to show content.
     */
    private WebView webView;
    /**
     * cautionFound is set once a caution is shown; cautionPreLogin after the first evaluation;
     * cautionPostLogin after an evaluation made while logged in, or when a caution is shown.
     */
    private boolean cautionFound = false;
    private boolean cautionPreLogin = false;
    private boolean cautionPostLogin = false;

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets handleIntentAction in the following onResume read the new
        // deep link or notification, not the one that first started the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    /**
     * Reads the "env", "alert_env" and "paperfree_env" extras. They apply only when env is
     * non-blank and appears in the allowed environments array. Each override is checked against
     * its own array, and an unknown value is saved as empty. Configuration is set for the base
     * environment first, then for each non-empty override, so the last call made wins. Example:
     * env "qa" listed and alert "x" not listed saves "qa", saves an empty alert override and sets
     * only the qa configuration.
     */
    private void setEnvironmentOverride() {
        if (getIntent() != null) {

            // check intent for environment override
            String env = getIntent().getStringExtra("env");
            // With a missing or blank env, saved settings stay as they were and are only logged
            // below.
            if (env != null && !env.trim().isEmpty()) {

                String alertOverride = getIntent().getStringExtra("alert_env");
                // Missing extras become empty strings so the trim, contains and isEmpty calls
                // below need no null checks.
                if (alertOverride == null) {
                    alertOverride = "";
                }

                String paperfreeOverride = getIntent().getStringExtra("paperfree_env");
                if (paperfreeOverride == null) {
                    paperfreeOverride = "";
                }

                TDALog.d(TAG, "requested environment: " + env + " alert override: " + alertOverride + " paperfree override: " + paperfreeOverride);

                // Trimming after the log keeps the raw extras visible in it.
                env = env.trim();
                alertOverride = alertOverride.trim();
                paperfreeOverride = paperfreeOverride.trim();

                // check intent for environment value
                List<String> values = Arrays.asList(getResources().getStringArray(R.array.api_environments_values));
                // respond only to values present in the list
                if (values.contains(env)) {

                    // save the override
                    Base.getSettingsManager().setSavedEnvironment(env);
                    XplatCoreLib.setConfiguration(HomeActivity.this, Utils.getXplatConfigFile(env));

                    // Alert override check
                    values = Arrays.asList(getResources().getStringArray(R.array.api_env_alert_override_values));
                    // respond only to values present in the list
                    if (!values.contains(alertOverride)) {
                        // Saving an empty value rather than skipping the save clears any earlier
                        // alert override.
                        alertOverride = "";
                    }
                    // save the alert override
                    Base.getSettingsManager().putStringSetting(R.string.pref_env_alert_override, alertOverride, false);
                    if (!alertOverride.isEmpty()) {
                        XplatCoreLib.setConfiguration(HomeActivity.this, Utils.getXplatConfigFileAlertOverride(alertOverride));
                    }

                    // Paperfree override check
                    values = Arrays.asList(getResources().getStringArray(R.array.api_env_paperfree_override_values));
                    // respond only to values present in the list
                    if (!values.contains(paperfreeOverride)) {
                        // An unknown value likewise clears any earlier paperfree override.
                        paperfreeOverride = "";
                    }
                    // save the paperfree override
                    Base.getSettingsManager().putStringSetting(R.string.pref_env_paperfree_override, paperfreeOverride, false);
                    if (!paperfreeOverride.isEmpty()) {
                        XplatCoreLib.setConfiguration(HomeActivity.this, Utils.getXplatConfigFilePaperfreeOverride(paperfreeOverride));
                    }

                }
            }
        }
        // Logs the effective values whether or not an override was applied.
        TDALog.d(TAG, "using environment: " + Base.getSettingsManager().getSavedEnvironment()
                + " alert override: " + Base.getSettingsManager().getStringSetting(R.string.pref_env_alert_override, "", false)
                + " paperfree override: " + Base.getSettingsManager().getStringSetting(R.string.pref_env_paperfree_override, "", false)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because handleIntentAction in onResume hands intents to this handler.
        notificationIntentHandler = new NotificationIntentHandler(this, getSupportFragmentManager());

        // Runs before the rest of onCreate, so the later steps run after the saved environment and
        // configuration have been updated.
        setEnvironmentOverride();

        TDALog.i(TAG, "####### HomeActivity created");
        TDALog.i(TAG, "####### FCM Token: " + FirebaseMessaging.getInstance().getToken());

        // initialize performance monitoring
        AgentConfiguration appdConfig = AgentConfiguration.builder()
                .withContext(this)
                .withApplicationName("com.bralador.TDAMobileAndroid")
                .withCollectorURL("https://collector.example")
                .withAppKey("YOUR_APPDYNAMICS_APP_KEY")
                .build();

        Instrumentation.start(appdConfig);
        // A launcher MAIN intent reaching an instance that is not the task root means a task
        // already exists. Finishing returns the user to it, and the early return skips all other
        // setup.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Read before updateActionBar below, which may read them again.
        mAllowTopBalance = AccountSettings.allowDisplayTopBalance();
        mDisplayTopBalance = AccountSettings.getDisplayTopBalance();

        mActionBar = getAppActionBar();
        mActionBar.setLogoResource(R.drawable.ic_tda_logo);
        mActionBar.addDisplayFlags(66);
        mActionBar.removeDisplayFlags(4);
        // The component casts give the concrete views that setShowBalances and onResume work with.
        mActionMenu = (ActionMenuView) mActionBar.getComponent(128);
        mLogo = (ImageView) mActionBar.getComponent(2);
        mInfo = mActionBar.getComponent(256);
        // Runs before any page is selected, so mSelectedTab is 0: balances are hidden and the
        // shadow is shown.
        updateActionBar();

        setTitle(R.string.label_app);
        setContentView(R.layout.activity_home);

        getAppActionBar().updateTabMode();

        mViewPager = findViewById(R.id.activity_home_viewpager);
        // With swiping off, pages change only through tab taps or setCurrentItem.
        mViewPager.setUserInputEnabled(false);
        mViewPager.setAdapter(new ViewPager2TabAdapter(this, TABS));

        // Every page change, including those from setLandingScreen, deep links and ChangeTabEvent,
        // passes through handleTabSelected.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handleTabSelected(position);
            }
        });


        // Binds the action bar's tab layout to the pager and labels each tab from TABS.
        new TabLayoutMediator(
                mActionBar.getTabLayout(),
                mViewPager,
                (tab, position) -> tab.setText(TABS.get(position).getTabTextStringId())
        ).attach();


        webView = findViewById(R.id.webview);
        WebViewUtils.giveAllPowerWebView(webView);
        // Cautions are evaluated only when the HTML from checkCautions reports 100% progress, so
        // the scripts never run before the page is parsed.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (progress == 100) {
                    evaluateCautions();
                }
            }
        });
        // Each test script reports through window.appJS.jsFunc_DisplayCaution. WebView calls
        // JavaScript-interface methods off the UI thread, which is why displayCautionImpl is
        // synchronized.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void jsFunc_DisplayCaution(String key) {
                displayCautionImpl(key);
            }
        }, "appJS");

        // One-shot subscriber: it unsubscribes on the first in-app message event and starts checks
        // only if that event carried data.
        Object inFlightSubscriber = new Object() {

            @Subscribe
            public void onInAppMessage(InAppMessageEvent event) {

                Base.unsubscribe(this);

                // Only check for cautions if we received a message.
                if (event.data != null) {
                    // Now that we have a Marketing inFlightMessage, we can check for cautions
                    checkCautions();
                }
            }
        };

        // Created only when the field is null, so one activity instance never registers two login
        // subscribers.
        if (loginListener == null) {
            loginListener = new Object() {
                @Subscribe
                public void onloginListener(LoginEvent loginEvent) {
                    if (!loginEvent.isError()) {
                        showOnBoarding();
                    }
                }
            };
            Base.subscribe(loginListener);
        }
        tabChangeListener = new Object() {
            @Subscribe
            public void onTabChangeListener(ChangeTabEvent tabEvent) {
                setSelectedTab(tabEvent.getTab());
            }
        };

        // Both subscribers are registered before loadInAppMessage, so the event it produces can be
        // received.
        Base.subscribe(tabChangeListener);
        Base.subscribe(inFlightSubscriber);
        Base.getMarketingManager().loadInAppMessage(getString(R.string.url_in_app_messaging));

        // Records the quotes watchlist view at creation, separately from per-tab tracking in
        // handleTabSelected.
        Tracker.track(new ViewState("android:phone:quotes:watchlist", VendorType.ALL));

        // Runs after the page callback and mediator are set up, so the chosen page is handled like
        // a tab selection.
        setLandingScreen();
    }

    /**
     * Only the exact value "Dashboard" opens tab 0; any other landing setting opens quotes at
     * index 1.
     */
    private void setLandingScreen(){
        if (Base.getSettingsManager().getLandingScreen().equals("Dashboard")) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Processes deep links and notifications on every resume, including intents delivered
        // through onNewIntent.
        handleIntentAction();

        // Listeners are attached here and cleared in onPause, so logo and info taps reach onClick
        // only while the screen is in the foreground.
        InstrumentationCallbacks.setOnClickListenerCalled(mLogo, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mInfo, this);

        updateActionBar();
        // Covers a user who is already logged in when the screen resumes but has had no post-login
        // caution pass yet.
        if (!cautionPostLogin && Base.getAccountManager().isLoggedIn()) {
            checkCautions();
        }
    }

    /**
     * Deep links come first; the notification handler receives the intent only when
     * handleDeepLinks did not consume it.
     */
    private void handleIntentAction(){
        if (getIntent() != null) {
            if (!handleDeepLinks()) {
                notificationIntentHandler.handleIntentAction(getIntent());
            }
        }
    }

    /**
     * Matches the URI host. "device" with last segment "settings" opens this app's system details
     * page and consumes the intent. "dashboard" switches to tab 0 but returns false, so the
     * notification handler still receives the intent. Any other host, or no data, returns false.
     * Example: host "device" with path "/settings" returns true.
     */
    private boolean handleDeepLinks(){

        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean intentConsumed = false;

        if (data != null) {
            Uri uri = intent.getData();
            if ("device".equals(uri.getHost())) {
                if ("settings".equals(uri.getLastPathSegment())) {
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivity(settingsIntent);
                    intentConsumed = true;
                }
            } else if ("dashboard".equals(uri.getHost())) {
                mViewPager.setCurrentItem(0);
            }
        }

        // Only consumed intents are passed to consumeIntent.
        if (intentConsumed){
            notificationIntentHandler.consumeIntent(intent);
        }

        return intentConsumed;
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop listening to clicks
        InstrumentationCallbacks.setOnClickListenerCalled(mLogo, null);
        InstrumentationCallbacks.setOnClickListenerCalled(mInfo, null);
    }

    @Override
    public void onDestroy() {
        // The null checks cover the early finish in onCreate, where neither listener was created,
        // and the fields are nulled once released.
        if (loginListener != null) {
            Base.unsubscribe(loginListener);
            loginListener = null;
        }
        if (tabChangeListener != null) {
            Base.unsubscribe(tabChangeListener);
            tabChangeListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (mSelectedTab == 1) {
            if (mAllowTopBalance) {
                if (Base.getAccountManager().isLoggedIn()) {
                    mDisplayTopBalance = !mDisplayTopBalance;
                    AccountSettings.setDisplayTopBalance(mDisplayTopBalance);
                    setShowBalances(mDisplayTopBalance);
                }
            }
        }
    }

    /**
     * Called after a successful login. If the splash has not been shown and the first account's
     * display name differs from the last login user name, it runs cleanup and opens the splash
     * screen. Only the first account from getAccounts is compared.
     */
    private void showOnBoarding() {
        SettingsManager settings = Base.getSettingsManager();
        if (!settings.isCafeSplashShown()) {
            List<LoginSession.Account> accountList = Base.getAccountManager().getAccounts();
            LoginSession.Account account = accountList.get(0);
            if (!account.getDisplayName().equals(settings.getLastLoginUserName())) {
                settings.postCafeCleanup();
                Intent intent = CafeSplashActivity.Companion.createIntent(getBaseContext());
                this.startActivity(intent);
            }
        }
    }

    /**
     * A ChangeTabEvent moves the pager only while the dashboard (tab 0) is selected; on other tabs
     * the request is ignored.
     */
    private void setSelectedTab(int tab) {
        if (mSelectedTab == 0) {
            mViewPager.setCurrentItem(tab);
        }
    }

    @Override
    public void handleOnLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.isError()) {
            onLoginError(loginEvent);
        } else {
            updateActionBar();

            // If our first caution check had to wait for login, then run now
            if (!cautionPostLogin) {
                checkCautions();
            }

            updateMessageCount();
            sendLoginAnalytics();

            // handle any pending deep link or notification intent
            handleIntentAction();
            CalendarEventDelegate.Companion.reset();
            MessagesPresenter.Companion.setLoginSessionAnalytics(true);
            bringBiometricIntercept();
        }
    }

    /**
     * Opens the biometric intercept screen after a successful login whenever the date utility says
     * it is due.
     */
    private void bringBiometricIntercept(){
        if(TransitionHubDateUtil.toBiometricIntercept()) {
            startActivity(new Intent(this, BiometricInterceptActivity.class));
        }
    }

    private void sendLoginAnalytics() {

        SettingsManager settings = Base.getSettingsManager();

        // Track if the device is fingerprint capable
        if (!settings.hasPreference(HAS_SENT_FINGERPRINT_PROFILE, false)) {
            String isFpCapable = isFingerprintCapable();
            Localytics.setProfileAttribute("Fingerprint_Capable", isFpCapable, Localytics.ProfileScope.APPLICATION);
            settings.putBooleanSetting(HAS_SENT_FINGERPRINT_PROFILE, true, false);

            // Optional debug toast showing the value just sent.
            if (CoreSettings.isToastForAnalyticsOn()) {
                ToastHelper.showToastLong(this, "LL Analytics profile: Fingerprint_Capable: " + isFpCapable);
            }
        }
    }

    /**
     * Check if device is FP capable.
     * @return String YES or NO.
     */
    private String isFingerprintCapable(){
        // Only the presence of fingerprint hardware is checked. The result is an upper-case
        // literal, separate from the lower-case YES constant used for suppression.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        if (fingerprintManager.isHardwareDetected()) {
            return "YES";
        } else {
            return "NO";
        }
    }

    @Override
    public void handleOnLogoutEvent(LogoutEvent logoutEvent) {
        updateActionBar();
        updateMessageCount();
        CalendarEventDelegate.Companion.reset();
    }

    /**
     * Empty hook called from handleOnLoginEvent for failed logins.
     */
    public void onLoginError(LoginEvent loginEvent) {
    }

    /**
     * Check to see if we have a Marketing message that might have a Caution. If we don't have one yet, or we already
     * have confirmed that we are not displaying a Caution, then do nothing. If we do have a inFlightMessage and we don't
     * already have a Caution to display, check all the scripts in order and stop on first display.
     */
    private void checkCautions() {

        MarketingManager marketingManager = Base.getMarketingManager();

        // Do nothing if we don't yet have a Marketing inFlightMessage or our web view wasn't initialized
        if (marketingManager.getInAppMessage() == null || webView == null) {
            return;
        }

        if (cautionFound) {

            // We already found a caution and displayed it to the user. Clean up and exit
            marketingManager.clearInAppMessage();

        } else {
            // Nothing left to check once both the pre-login and post-login checks ran
            if (cautionPreLogin && cautionPostLogin) {
                return;
            }

            // Start checking cautions again
            webView.loadData(InAppMessageDO.createHTML(), "text/html", null);
        }
    }

    /**
     * WebView onProgressChanged method will call this to evaluate the Javascript routines.
     * This can only be called after the webView has completely parsed the html we pass to it.
     */
    public void evaluateCautions() {

        // Each test script is wrapped in a function that then passes the variable key to the
        // bridge. If the script throws, or key is not defined, the caught error goes to the bridge
        // instead, and displayCautionImpl looks it up as a rule name.
        InAppMessageDO message = Base.getMarketingManager().getInAppMessage();
        if (message != null) {

            // The scripts are queued in list order. The cautionFound check in displayCautionImpl
            // means only the first result that passes its rules is shown.
            for (InAppMessageDO.TestDO testDO : message.test) {
                String script = "javascript:\n(function () {\n  try {\n    "
                        + testDO.script
                        + "\n    window.appJS.jsFunc_DisplayCaution(key);\n  } catch(err) {\n    window.appJS.jsFunc_DisplayCaution(err);\n  }\n})();";

                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadUrl(script);
            }
        }

        // The flags are set right after the scripts are queued, not after their results arrive.
        if (!cautionPreLogin) {

            // always mark the pre-login check complete
            cautionPreLogin = true;
        }

        // The post-login flag is set only if the user is logged in now, so a later login still
        // triggers a pass from handleOnLoginEvent.
        if (!cautionPostLogin && Base.getAccountManager().isLoggedIn()) {
            cautionPostLogin = true;
        }

        webView.clearView();
    }

    /**
     * A caution is shown when the rule has a message and either no suppression key is stored, or
     * the key is "yes" in any case, a timestamp is stored and more than suppressMinutes have
     * passed. Example: suppressMinutes "30" and a timestamp of 10:00 give 31 × 60,000 ms at 10:31,
     * which is over 1,800,000, so it is shown; at 10:20 it stays suppressed.
     */
    public synchronized void displayCautionImpl(String ruleName) {

        if (cautionFound) {

            // no need to display another caution
            return;
        }

        // get the MessageDO with rule name given
        InAppMessageDO.MessageDO messageDO = Base.getMarketingManager().getInAppMessage().getMessage(ruleName);

        // get suppressing key associated with the rule name
        String key = Base.getSettingsManager().getMessageKey(ruleName);

        // if no suppression flag found or rule expired, then display caution
        String timestamp = Base.getSettingsManager().getMessageKey(ruleName + KEY_TIMESTAMP);
        if ((messageDO != null && key == null) || ((messageDO != null && timestamp != null && key.equalsIgnoreCase(YES)
                && ((System.currentTimeMillis() - Long.parseLong(timestamp)) > (Long.parseLong(messageDO.suppressMinutes) * 60 * 1000))))) {

            // Setting all three flags ends further passes, and the next checkCautions call clears
            // the in-app message instead of loading scripts.
            messageDO.wasDisplayed = true;
            cautionFound = true;
            cautionPreLogin = true;
            cautionPostLogin = true;

            // pass ruleName to the Intent
            startActivity(InfoActivity.createIntent(this, "caution", ruleName));

            // If Caution is blocking, then kill this Activity
            if (messageDO.isBlocking()) {
                finish();
            }
        }
    }

    /**
     * Only the quotes tab (1) can show balances. Settings are re-read on each call, so preference
     * changes take effect. The shadow is on for tabs 0 and 2, off for tab 1, and on for tab 3 only
     * while logged in.
     */
    public void updateActionBar() {
        if (mSelectedTab == 1) {
            mAllowTopBalance = AccountSettings.allowDisplayTopBalance();
            mDisplayTopBalance = AccountSettings.getDisplayTopBalance();
            if (mAllowTopBalance) {
                if (Base.getAccountManager().isLoggedIn()) {
                    setShowBalances(mDisplayTopBalance);
                } else {
                    setShowBalances(false);
                }
            } else {
                setShowBalances(false);
            }
            mActionBar.removeDisplayFlags(8);
            updateBalanceValue();
        } else {
            setShowBalances(false);
        }

        switch (mSelectedTab) {
            case 0:
            case 2:
                mActionBar.setDisplayShadow(true);
                break;
            case 1:
                mActionBar.setDisplayShadow(false);
                break;
            case 3:
                mActionBar.setDisplayShadow(Base.getAccountManager().isLoggedIn());
                break;
            default:
                break;
        }
    }

    @Override
    public void updateBalanceValue() {
        try {
            String name = "";
            String balance = "--";
            LoginSession.Account account = Base.getAccountManager().getSelectedAccount();
            if (account != null) {
                name = account.getDisplayName();
                ApismBalancesViewObject.AccountView view = ApismBalances.INSTANCE.getAccountView(account.getId(), false);
                if (view != null) {
                    balance = view.getAccountValue().getValue();
                }
            }
            mActionBar.setAccountInfo(balance, name);
        } catch (Exception e) {
            Util.devNull(e);
        }
    }

    /**
     * Swaps between two display flags for the balance and logo states. The menu's visibility is
     * saved first and restored afterwards, so the flag change never leaves the menu shown or
     * hidden differently than before.
     */
    public void setShowBalances(boolean show) {
        int visibility = mActionMenu.getVisibility();
        if (show) {
            mActionBar.removeDisplayFlags(2);
            mActionBar.addDisplayFlags(256);
        } else {
            mActionBar.removeDisplayFlags(256);
            mActionBar.addDisplayFlags(2);
        }
        mActionMenu.setVisibility(visibility);
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
        if(Base.getEntitlementsManager().canUsePriceAlerts()) {
            inflater.inflate(R.menu.action_alert_top, menu);
        }
        inflater.inflate(R.menu.action_trade, menu);
        inflater.inflate(R.menu.action_login_top, menu);
        inflater.inflate(R.menu.action_search, menu);
        super.onCreateActionMenu(menu, inflater);
        inflater.inflate(R.menu.action_more, menu);
        inflater.inflate(R.menu.menu_overflow, menu);

        return true;
    }

    @Override
    public String getOmnitureAlertCenterTag() {
        String suffix = "";
        switch (mSelectedTab) {
            case 0:             //Dashboard
                suffix = ":dashboard";
                break;
            case 1:             //Watchlists
                suffix = ":watchlists";
                break;
            case 2:             //Research
                suffix = ":research";
                break;
            case 3:             //Accounts
                suffix = ":accounts";
                break;
        }
        return "android:phone:menu:header:alerts" + suffix;
    }

    /**
     * Called when a tab is selected
     */
    private void handleTabSelected(int position) {
        // The only writer of mSelectedTab. It tracks the view for the new tab and ends with
        // updateActionBar, because the balance and shadow depend on the tab.
        mSelectedTab = position;
        switch (mSelectedTab) {
            case 0: { //Dashboard
                Tracker.track(new ViewState("android:mobile dashboard", VendorType.ANALYTICS));
                Tracker.track(new ViewState("android:phone:general:dashboard", VendorType.LOCALYTICS));
                break;
            }
            case 1: { //Quotes
                Tracker.track(new Tag(4, "android:phone:quotes"));
                Tracker.track(new ViewState("android:phone:quotes:watchlist", VendorType.ALL));
                break;
            }
            case 2: { //Research
                Tracker.track(new Tag(4, "android:phone:research"));
                Tracker.track(new ViewState("android:phone:research:overview", VendorType.ALL));
                break;
            }
            case 3: { //Accounts
                String title = "android:phone:accounts:landing:";
                // More than one account gives "combined"; one or none gives "single".
                if (Base.getAccountManager().getAccounts().size() > 1) {
                    title += "combined";
                } else {
                    title += "single";
                }
                Tracker.track(new Tag(4, title));
                Tracker.track(new ViewState(title, VendorType.ALL));
                break;
            }
        }

        updateActionBar();
    }

    @Override
    public void initPresenter() {
        // Creates the presenter for this activity.
        setPresenter(new HomePresenter());
    }

    @Override
    public void onViewPreferenceChange(PreferenceChangeEvent event) {
        // Only a change to the top-balance preference refreshes the action bar; other keys are
        // ignored.
        if (getString(R.string.pref_data_allow_top_balance).equals(event.key)) {
            updateActionBar();
        }
    }

    @Override
    public void displayErrorState() {
    }

    @Override
    public void displayLoadingState() {
    }
}
