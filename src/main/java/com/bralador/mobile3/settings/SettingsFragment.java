/*
 * Shows a settings screen built from the XML resource id passed through createArgs, and turns user
 * changes into settings writes, presenter calls, analytics events or a theme switch. Each onResume
 * rebuilds the preference tree, finds the known preferences by key and registers this fragment as
 * their change listener. It also wires dialog-backed preferences back to this fragment. Event-bus
 * subscription and the SettingsPresenter exist only between onResume and onPause. Login, logout
 * and refresh events rebuild the tree while subscribed. The presenter reports back through the
 * PreferencesView methods, which disable the screen during a request and revert a checkbox whose
 * update failed.
 */
package com.bralador.mobile3.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.alertManager.PreferenceRefreshEvent;
import com.bralador.mobile.alertManager.PreferenceUpdateResult;
import com.bralador.mobile.alertManager.PreferencesView;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.PreferenceFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.SettingsPresenter;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.views.LoginBanner;
import com.bralador.xplat.core.ClickstreamTrackingEvents;
import com.bralador.xplat.core.XplatCoreLib;

import java.text.ParseException;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SettingsFragment
            extends PreferenceFragment
            implements DialogFragmentPreference.OnDialogPrefClick,
            MessageDialogFragment.OnMessageDialogClick,
            Preference.OnPreferenceChangeListener,
            PreferencesView {
    /**
     * Prefix for the landing-screen analytics label; onPreferenceChange appends the chosen value
     * and sends the result to both clickstream and Omniture.
     */
    private static final String TAG_DEFAULT_SCREEN = "personalization:mobile dash:switch landing screen:";

    /**
     * Bundle key under which createArgs stores the XML resource id and onCreate reads it back.
     */
    private static final String ARG_XMLID = "argXmlId";

    /**
     * Fragment tags for dialogs; onClick(MessageDialogFragment, int) branches on TAG_DIALOG,
     * TAG_TIMEOUT, TAG_REVOKE and TAG_RENEW, while dialogs tagged TAG_BALANCES or TAG_ALERTS only
     * get dismissed there.
     */
    public static final String TAG_DIALOG = "tagDialog";
    public static final String TAG_REVOKE = "tagRevoke";
    public static final String TAG_RENEW = "tagRenew";
    public static final String TAG_TIMEOUT = "tagTimeout";
    public static final String TAG_BALANCES = "tagBalances";
    public static final String TAG_CONFIRM = "tagConfirm";

    public static final String TAG_PIN = "tagPin";

    public static final String TAG = SettingsFragment.class.getSimpleName();
    public static final String TAG_ALERTS = "tagAlerts";
    /**
     * Non-null only between onResume and onPause, and only for the general, debug and
     * transition-hub debug screens.
     */
    private SettingsPresenter settingsPresenter;

    /**
     * Static, so every instance shares it and the most recently created fragment's configuration
     * wins.
     */
    public static boolean isDarkModeEnabled = false;

    /**
     * a helper to create the needed argument bundle to be set on the fragment
     */
    public static Bundle createArgs(int xmlId) {
        Bundle args = new Bundle();
        args.putInt(ARG_XMLID, xmlId);

        return args;
    }

    /**
     * Kept across recreation under the "extraData" key in onSaveInstanceState and onCreate.
     */
    private String mTempPin;

    /**
     * Stays 0 when no arguments were set; it selects which screen-specific behaviour applies in
     * onResume, onPause, updateLoginState and onPreferenceRefresh.
     */
    private int mXmlId;
    /**
     * Captured in onCreateView and null if the superclass returned no view.
     */
    private ListView mListView;

    /**
     * The preference fields below are reassigned on every loadPreferences and are null when the
     * current XML has no such key; onPreferenceChange matches them by reference identity.
     */
    private Preference mRemUserIdPref;

    private Preference mTradePasswordTimeoutPref;
    private Preference mLoginTimeoutPref;
    private Preference mLoginMethod;
    private Preference mTradingMethod;
    private Preference mCashMovementMethod;
    private Preference mVibratePref;
    private Preference mAlertNotificationPref;
    private Preference mAccdocsNotificationPref;
    private Preference mMarginCallsNotificationPref;
    private Preference mIntradayRiskNotificationPref;
    private Preference mDepstransfersNotificationPref;
    private Preference mOrderFillsNotificationPref;
    private Preference mLoginEnv;
    private Preference mLoginEnvAlertOverride;
    private Preference mLoginEnvPaperfreeOverride;
    private Preference mAllowTopBalancePref;
    private Preference mCustomerLevelEntitlementOverride;
    private Preference mTransitionHubTrancheOverride;
    private Preference mCMSDataSelectOverride;
    private Preference mCMSDateOverride;
    private Preference mLandingScreen;
    private Preference mDarkModePref;
    /**
     * Kept so onResume and refreshOverrideDisplay can look up views outside the list.
     */
    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masking uiMode keeps only the night bits, so the flag is true only for explicit night
        // mode; requireNonNull throws if the fragment has no context yet.
        isDarkModeEnabled = (Objects.requireNonNull(getContext()).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
        if (savedInstanceState != null) {
            mTempPin = savedInstanceState.getString("extraData");
        }

        // Without arguments mXmlId keeps its default of 0.
        Bundle args = getArguments();
        if (args != null) {
            mXmlId = args.getInt(ARG_XMLID);
        }
    }

    /**
     * loads the preferences of the xml resource and looks up the known ones.
     */
    private void loadPreferences() {
        // Clearing the screen first makes addPreferencesFromResource build a new hierarchy, so
        // repeated calls from onResume and refreshView don't stack duplicate preferences.
        setPreferenceScreen(null);
        addPreferencesFromResource(mXmlId);

        // Try to locate most of the prefs; missing ones stay null.
        mRemUserIdPref = findPreferenceWithListener(R.string.pref_login_remember_userid);
        mTradePasswordTimeoutPref = findPreferenceWithListener(R.string.pref_trade_pass_timeout);
        mLoginTimeoutPref = findPreferenceWithListener(R.string.pref_login_timeout);
        mLoginMethod = findPreferenceWithListener(R.string.pref_login_method);
        mTradingMethod = findPreferenceWithListener(R.string.pref_trading_method);
        mCashMovementMethod = findPreferenceWithListener(R.string.pref_cash_movement_method);
        // The vibrate preference gets no change listener; it is only removed from the
        // notifications category when the device cannot vibrate.
        mVibratePref = findPreference(getString(R.string.pref_vibrate_key));

        if (mVibratePref != null && !hasVibrator()) {
            final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_notifications_category));

            if (category != null) {
                category.removePreference(mVibratePref);
            }
        }

        mAlertNotificationPref = findPreferenceWithListener(R.string.pref_notification_price_alerts);
        mAllowTopBalancePref = findPreferenceWithListener(R.string.pref_data_allow_top_balance);
        mAccdocsNotificationPref = findPreferenceWithListener(R.string.pref_notification_acct_docs);
        mMarginCallsNotificationPref = findPreferenceWithListener(R.string.pref_notification_margin_calls);
        mIntradayRiskNotificationPref = findPreferenceWithListener(R.string.pref_notification_intraday_risk);
        mDepstransfersNotificationPref = findPreferenceWithListener(R.string.pref_notification_depstransfers);
        mOrderFillsNotificationPref = findPreferenceWithListener(R.string.pref_notification_order_status_push);
        mLoginEnv = findPreferenceWithListener(R.string.pref_login_env);
        mLoginEnvAlertOverride = findPreferenceWithListener(R.string.pref_env_alert_override);
        mLoginEnvPaperfreeOverride = findPreferenceWithListener(R.string.pref_env_paperfree_override);

        mTransitionHubTrancheOverride = findPreferenceWithListener(R.string.pref_tranche_override);
        mCMSDataSelectOverride = findPreferenceWithListener(R.string.pref_cms_data_select_override);
        mCMSDateOverride = findPreferenceWithListener(R.string.pref_override_tranche_date);
        mCustomerLevelEntitlementOverride = findPreferenceWithListener(R.string.pref_customer_entitlements_override);
        mLandingScreen = findPreferenceWithListener(R.string.pref_landing_screen);

        mDarkModePref = findPreferenceWithListener(R.string.pref_dark_mode);

        // Hands this fragment to every DialogFragmentPreference in the tree so their clicks arrive
        // in onClick(DialogFragmentPreference).
        dispatchDialogPreferenceUpdate(getPreferenceScreen(), this);
    }

    /**
     * Returns null for keys absent from the current XML; registering the listener is what routes a
     * preference's changes into onPreferenceChange.
     */
    private Preference findPreferenceWithListener(int resId) {
        Preference pref = findPreference(getString(resId));

        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }

        return pref;
    }

    /**
     * Reports false when the fragment is detached or the vibrator service is missing.
     */
    private boolean hasVibrator() {
        boolean hasVibrator = false;

        Activity activity = getActivity();
        if (activity != null) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator()) {
                hasVibrator = true;
            }
        }

        return hasVibrator;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mAllowTopBalancePref) {
            // Turning top balances on only shows an informational dialog tagged TAG_BALANCES;
            // turning them off also writes the account setting directly.
            if ((Boolean) newValue) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(R.string.settings_display_top_balance_title,
                        R.string.settings_display_top_balance_conf);
                dialog.setButtonDismiss(2,
                        R.string.dialog_ok,
                        true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(requireFragmentManager(), TAG_BALANCES);
            } else {
                AccountSettings.setDisplayTopBalance(false);
            }
        } else if (preference == mAlertNotificationPref || preference == mAccdocsNotificationPref ||
                preference == mMarginCallsNotificationPref || preference == mIntradayRiskNotificationPref ||
                preference == mDepstransfersNotificationPref || preference == mOrderFillsNotificationPref) {
            // These six alert toggles carry Boolean values; the presenter receives the preference
            // key so its later showProgress, hideProgress and handleResult callbacks can address
            // the same preference.
            settingsPresenter.setAlertPreference(preference.getKey(), (Boolean) newValue);
        } else if (preference == mLoginEnv) {
            settingsPresenter.setEnvPreference((String) newValue);
        } else if (preference == mLoginEnvAlertOverride) {
            settingsPresenter.setAlertOverrideEnvPreference((String) newValue);
        } else if (preference == mCustomerLevelEntitlementOverride) {
            settingsPresenter.setCustomerLevelEntitlementPreference((String) newValue);
        } else if (preference == mTransitionHubTrancheOverride) {
            settingsPresenter.setTransitionHubTranchePreference((String) newValue);
        } else if (preference == mLoginEnvPaperfreeOverride) {
            settingsPresenter.setPaperFreeOverrideEnvPreference((String) newValue);
        } else if (preference == mLandingScreen) {
            // A non-null choice is tracked twice, once as a clickstream personalization event and
            // once as an Omniture action, both labelled with the prefix plus the value.
            if (newValue != null) {
                Tracker.track(
                        Clickstream.event(
                                ClickstreamTrackingEvents.PERSONALIZATION,
                                TAG_DEFAULT_SCREEN + newValue));
                Tracker.track(new Action(TAG_DEFAULT_SCREEN + newValue, VendorType.OMNITURE));
            }
        } else if (preference == mDarkModePref) {
            if (newValue != null) {
                // The theme switch takes effect immediately rather than on the next launch.
                DarkModeUtils.applyTheme((String)newValue);
            }
        }
        return true;
    }

    private void sendAnalytics(String type, String key, String value) {
        Tag omnitureTag = new Tag(4, key + " :" + value + ":" + type);
        Tracker.track(omnitureTag);

        HashMap<String, String> properties = Maps.newHashMap();
        properties.put(key, value);
        properties.put("Value", type);

        Action analyticsEvent = new Action("Cafe Settings", VendorType.ANALYTICS,
                properties, "Settings: ");
        Tracker.track(analyticsEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // android.R.id.list is the standard list id that preference fragments use for their
            // ListView.
            mListView = view.findViewById(android.R.id.list);
        }
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "extraData" key that onCreate restores from.
        outState.putString("extraData", mTempPin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up values changed while the screen was hidden;
        // subscribe is paired with unsubscribe in onPause.
        loadPreferences();
        Base.subscribe(this);

        updateLoginState(Base.getAccountManager().isLoggedIn());

        // This condition must match the one in onPause, which drops the presenter under the same
        // test.
        if (mXmlId == R.xml.settings_general || mXmlId == R.xml.settings_debug || mXmlId == R.xml.settings_transition_hub_override_debug) {
            settingsPresenter = new SettingsPresenter();
            settingsPresenter.attachView(this);
            if ( mXmlId == R.xml.settings_transition_hub_override_debug) {
                 Base.getSettingsManager().getStringSetting(R.string.pref_cms_data_select_override, "Prod. Default", false).equals("Prod. Default");
                 TextView overrideDate = (TextView) rootView.findViewById(R.id.date_override);
                 if (overrideDate != null) {
                     overrideDate.setText("HELLO WORLD");
                 }
            }
        }
    }

    private void setPreferenceDataProdDefault(CharSequence[] entries, CharSequence[] values, ListPreference preference) {
        preference.mEntries = entries;
        preference.mEntryValues = values;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once unsubscribed, login, logout and refresh events no longer rebuild this screen.
        Base.unsubscribe(this);

        if (mXmlId == R.xml.settings_general || mXmlId == R.xml.settings_debug || mXmlId == R.xml.settings_transition_hub_override_debug) {
            settingsPresenter.dropView();
            settingsPresenter = null;
        }
    }

    @Subscribe
    public void onLogin(LoginEvent e) {
        // Failed logins leave the screen as it is.
        if (e.isError()) {
            return;
        }
        refreshView();
    }

    @Subscribe
    public void onLogout(LogoutEvent e) {
        refreshView();
    }

    @Subscribe
    public void onPreferenceRefresh(PreferenceRefreshEvent e) {
        // Only the general settings screen reacts to preference refresh events.
        if (mXmlId == R.xml.settings_general) {
            refreshView();
        }
    }

    /**
     * Pushes the login state to every LoginStateListener preference; on the trade and permissions
     * screens the whole list is also toggled between visible and invisible.
     */
    private void updateLoginState(boolean loggedIn) {
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            dispatchPreferenceLoginState(screen, loggedIn);
        }

        if (mListView != null) {
            if (mXmlId == R.xml.settings_trade || mXmlId == R.xml.settings_permissions) {
                // hides (but does not remove) the list while logged out.
                mListView.setVisibility(loggedIn ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Walks the tree depth-first, recursing into groups and notifying only leaf preferences.
     */
    private void dispatchPreferenceLoginState(PreferenceGroup group, boolean loggedIn) {
        for (int i = 0, end = group.getPreferenceCount(); i < end; ++i) {
            final Preference pref = group.getPreference(i);

            if (pref instanceof PreferenceGroup) {
                dispatchPreferenceLoginState((PreferenceGroup) pref, loggedIn);
            } else {
                if (pref instanceof LoginStateListener) {
                    ((LoginStateListener) pref).onLoginStateChanged(loggedIn);
                }
            }
        }
    }

    /**
     * Tolerates a null group, which happens when no preference screen exists yet.
     */
    private void dispatchDialogPreferenceUpdate(PreferenceGroup prefGroup, DialogFragmentPreference.OnDialogPrefClick clicker) {
        if (prefGroup == null) { return; }

        for (int i = 0, end = prefGroup.getPreferenceCount(); i < end; ++i) {
            final Preference pref = prefGroup.getPreference(i);
            if (pref == null) {
                continue;
            } else {
                if (pref instanceof PreferenceGroup) {
                    dispatchDialogPreferenceUpdate((PreferenceGroup) pref, clicker);
                } else if (pref instanceof DialogFragmentPreference) {
                    ((DialogFragmentPreference) pref).setOnDialogPrefClick(clicker);
                }
            }
        }
    }

    @Override
    public void onClick(DialogFragmentPreference preference) {
        if (preference != null && mTransitionHubTrancheOverride != null ) {
            if (preference == mTransitionHubTrancheOverride) {
                setListPreferenceData((ListPreference) preference);
            }
        }

        DialogFragment dialog = preference.getDialogFragment();

        if (dialog != null) {
            String tag = TAG_DIALOG;

            dialog.setTargetFragment(this, 0); // must be called BEFORE show

            // Auth timeout and auth method preferences use TAG_TIMEOUT; the revoke and renew keys
            // get their own tags; any other dialog keeps TAG_DIALOG.
            if (preference instanceof AuthTimeoutPreference || preference instanceof AuthMethodPreference) {
                tag = TAG_TIMEOUT;
            } else if (preference.getKey().equals(getString(R.string.pref_login_revoke))) {
                tag = TAG_REVOKE;
            } else if (preference.getKey().equals(getString(R.string.pref_login_renew))) {
                tag = TAG_RENEW;
            }

            dialog.show(getFragmentManager(), tag);
        }
    }

    /**
     * Copies the tranche names and values from the static lists on CmsTransitionHubSerializer into
     * the list preference. It leaves the preference untouched when either list is null or empty,
     * or when the key is not "Tranche Override". The selected value is the stored override,
     * defaulting to "Default".
     */
    private void setListPreferenceData(ListPreference preference) {
        List<String> preferenceListTranches = CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesEntries;
        List<String> preferenceListTranchesValues = CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesValues;
        if (preferenceListTranches != null && preferenceListTranches.size() > 0 &&
                preferenceListTranchesValues != null && preferenceListTranchesValues.size() > 0) {
            if (preference.getKey().equals("Tranche Override")) {
                CharSequence[] entries = CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesEntries.toArray(new CharSequence[0]);
                CharSequence[] values = CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesValues.toArray(new CharSequence[0]);

                preference.mEntries = entries;
                preference.mEntryValues = values;
                preference.setValue( Base.getSettingsManager().getStringSetting(R.string.pref_tranche_override, "Default", false));
            }
        }
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int buttonId) {
        // Button 0 is the confirming button; the dialog's "extraKey" argument names the preference
        // whose value is pulled back from the dialog.
        if (TAG_DIALOG.equals(dialog.getTag()) || TAG_TIMEOUT.equals(dialog.getTag())) {
            if (buttonId == 0) {
                // we need to get the preference back and pull its value from the dialog
                final PreferenceScreen screen = getPreferenceScreen();
                final String key = dialog.getArguments().getString("extraKey");
                final Preference pref = screen.findPreference(key);

                if (pref instanceof DialogFragmentPreference) {
                    ((DialogFragmentPreference) pref).setValueFrom(dialog);
                }
            }
        } else if (TAG_REVOKE.equals(dialog.getTag())) {
            if (buttonId == 0) {
                // Revoking and forcing renewal go straight to the shared authorization API, and a
                // short toast confirms the action.
                XplatCoreLib.getXplatCore().getAuthorizationApi().revokeToken();
                ToastHelper.showToastShort(getContext(), "Refresh token revoked");
            }
        } else if (TAG_RENEW.equals(dialog.getTag())) {
            if (buttonId == 0) {
                XplatCoreLib.getXplatCore().getAuthorizationApi().forceRenewToken();
                ToastHelper.showToastShort(getContext(), "Refresh token will renew next login");
            }
        }

        // Every dialog is dismissed after the click, including those whose tag matched no branch.
        dialog.dismiss();
    }

    /**
     * Removing all preferences and reloading rebuilds the tree; the login state is then applied
     * again because the new preferences start without it.
     */
    @Override public void refreshView() {
        getPreferenceScreen().removeAll();
        loadPreferences();
        updateLoginState(Base.getAccountManager().isLoggedIn());
    }

    /**
     * Disabling the whole screen blocks other changes while a preference update is pending;
     * hideProgress re-enables it.
     */
    @Override public void showProgress(String preferenceKey) {
        getPreferenceScreen().setEnabled(false);
        final Preference preference = findPreference(preferenceKey);
        if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).showProgress();
        }
    }

    @Override public void hideProgress(String preferenceKey) {
        getPreferenceScreen().setEnabled(true);
        final Preference preference = findPreference(preferenceKey);
        if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).hideProgress();
        }
    }

    /**
     * A successful enable shows a fixed note, and a failure shows the result's message instead. On
     * failure the stored boolean is set back to the opposite of the requested state, because
     * onPreferenceChange already accepted the change. For example, a failed attempt to enable an
     * alert stores false, and refreshView then redraws the checkbox as off.
     */
    @Override public void handleResult(String preferenceKey, boolean enabled, PreferenceUpdateResult result) {
        if (result.getSuccess() && enabled) {
            final MessageDialogFragment dialog =
                    MessageDialogFragment.newInstance(R.string.alerts_setting_system_note_title,
                            R.string.alerts_setting_system_note);
            dialog.setButtonDismiss(2,
                    R.string.dialog_ok,
                    true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(getFragmentManager(), TAG_ALERTS);
        }
        if (!result.getSuccess()) {
            final MessageDialogFragment dialog =
                    MessageDialogFragment.newInstance(getString(R.string.alerts_setting_system_note_title),
                            result.getMessage());
            dialog.setButtonDismiss(2,
                    R.string.dialog_ok,
                    true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(getFragmentManager(), TAG_ALERTS);

            Base.getSettingsManager()
                    .putBooleanSetting(preferenceKey, !enabled, false);
            refreshView();
        }
    }
    /**
     * Fills the override summary text views found in the first visible list row; it returns early
     * when the list has no children and writes nothing unless the date, tranche, entitlement and
     * CMS views all exist.
     */
    public void refreshOverrideDisplay() {
        View firstListItem = mListView.getChildAt(0);

        if (firstListItem == null) {
            return;
        }
        TextView customerEntitlementsOverride = firstListItem.findViewById(R.id.customer_entitlements_override);
        TextView overrideClweSnoozeDate = firstListItem.findViewById(R.id.snooze_clwe_override);
        TextView overrideDate = firstListItem.findViewById(R.id.date_override);
        TextView CMSDataSelectOverride = firstListItem.findViewById(R.id.cms_data_select_override);
        TextView trancheOverride = firstListItem.findViewById(R.id.tranche_override);
        TextView showSnoozeClweActive = firstListItem.findViewById(R.id.snooze_clwe_active);
        LoginBanner loginBanner = rootView.findViewById(R.id.login_banner);


        if (overrideDate != null && trancheOverride != null && customerEntitlementsOverride != null && CMSDataSelectOverride != null) {
            loginBanner.hide();
            DateTimeFormatter dateTimeFormatter;
            try {
                // English locale makes the month appear as a fixed three-letter abbreviation,
                // independent of device language.
                dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MMM-dd HH:mm:ss", Locale.ENGLISH);
                overrideDate.setText("Tranche Date Override: " + Base.getSettingsManager().getTrancheDateOverrideLocalDateTime().format(dateTimeFormatter));
                overrideClweSnoozeDate.setText("Snooze CLWE: " + Base.getSettingsManager().getSnoozeDateOverrideLocalDateTime().format(dateTimeFormatter));
                showSnoozeClweActive.setText("Snooze CLWE Active: " + Base.getSettingsManager().getBooleanSetting(R.string.pref_key_snooze_clwe_active,false, false));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            customerEntitlementsOverride.setText("Customer Entitlement Override: " + Arrays.toString(Base.getSettingsManager().getCustomerEntitlementOverrideFilteredToKnownCusAcls()));
            CMSDataSelectOverride.setText("CMS Data Select Override: " + Base.getSettingsManager().getStringSetting(R.string.pref_cms_data_select_override, "Prod. Default", false));
            trancheOverride.setText("Tranche Override: " + Base.getSettingsManager().getTrancheOverrideFilteredToKnownAcl());
        }
    }
}
