package com.bralador.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.preference.PreferenceManager;

import com.bralador.mobile.api.R;
import com.bralador.mobile.event.PreferenceChangeEvent;
import com.bralador.mobile.util.TDALog;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LoginMethodsType;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.crypt.AESEncryption;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A class that persists small values across app restarts.  Uses SharePreferences.
 *
 * There are a few visibilities at play with this class.
 *
 * The first is whether the method copies a preference when copyPref==true.  In short, this applies to secure prefs.
 *
 * The second is how we access the preference set.  The backing store can be one of two SharedPrefs collections,
 * one for secure secrets and one for general values.
 *
 * And the third is how we request the setting based on some attribute of the preference, such as it's type.
 *
 */
public class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Known Trances. */
    public static ArrayList<String> knownTranche = new ArrayList<>(
            Arrays.asList("T1", "T2", "T4", "T5", "T6", "T7")
    );

    /**
     * Application context used to turn string resource ids into preference keys in the int-keyed
     * overloads.
     */
    final Context mAppContext;

    /** The Shared Prefs. */
    private final SharedPreferences mSharedPrefs;
    private final SharedPreferences mSecureSharedPrefs;

    /** Flag to turn on|off posting events. */
    private boolean postEvents = true;

    /** Create any needed storage. */
    public SettingsManager(Context appContext) {
        mAppContext = appContext;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Second, separate private preferences file named "secure"; every call made with copyPref
        // true reads or writes here instead of the default file.
        mSecureSharedPrefs = appContext.getSharedPreferences("secure", Context.MODE_PRIVATE);
        // Only the default store has this listener, so changes to the secure store never post a
        // PreferenceChangeEvent. The default store keeps listeners weakly, so this manager must
        // stay referenced for events to keep arriving.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Set whether changes to preferences should posting events.
     */
    public void setPostEvents(boolean postEvents) {
        this.postEvents = postEvents;
    }

    /**
     * Posts an event when a preference changes, if posting events is enabled.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // While disabled, changes are dropped rather than queued; turning posting back on does not
        // replay them.
        if (postEvents) {
            Base.postEvent(new PreferenceChangeEvent(prefs, key));
        }
    }

    /** Get the regular or secure pref based on the copyPref flag. */
    private SharedPreferences getPrefs(boolean copyPref) {
        return copyPref ? mSecureSharedPrefs : mSharedPrefs;
    }

    /** Return whether the specified preference is defined. */
    public boolean hasPreference(String key, boolean copyPref) {
        return getPrefs(copyPref).contains(key);
    }

    /**
     * Get a Boolean.
     *
     * @param key the setting key.
     * @param copyPref the flag indicating if this preference should be moved to secure storage.
     */
    public boolean getBooleanSetting(String key, boolean defValue, boolean copyPref) {
        try {
            if (copyPref) {
                // One-time move on read: a key found only in the default store is copied into the
                // secure store, deleted from the default store, and the old value is returned.
                // Once the secure store has the key, any default-store copy is ignored.
                if (!mSecureSharedPrefs.contains(key) && mSharedPrefs.contains(key)) {
                    boolean defaultSettingValue = mSharedPrefs.getBoolean(key, defValue);
                    putBooleanSetting(key, defaultSettingValue, true);
                    // The secure write comes before the removal. Both use apply, which updates
                    // memory at once, so the next read already finds the secure copy.
                    removeSetting(key, false);
                    return defaultSettingValue;
                }
                return mSecureSharedPrefs.getBoolean(key, defValue);
            }
            else {
                return mSharedPrefs.getBoolean(key, defValue);
            }
        }
        catch (ClassCastException e) {
            return defValue;
        }
    }

    /** Get an Integer. */
    public int getIntegerSetting(String key, int defValue) {
        // Int and long values exist only in the default store; there is no secure variant.
        try {
            return mSharedPrefs.getInt(key, defValue);
        }
        catch (ClassCastException e) {
            return defValue;
        }
    }

    /** Get a Long. */
    public long getLongSetting(String key, long defValue) {
        try {
            return mSharedPrefs.getLong(key, defValue);
        }
        catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * Get a String.
     *
     * @param key the setting key.
     * @param defValue the default value.
     * @param copyPref the flag indicating if this preference should be moved to secure storage.
     */
    public String getStringSetting(String key, String defValue, boolean copyPref) {
        try {
            if (copyPref) {
                // Same move-on-read rule as the boolean getter: a default-store value is moved
                // into the secure store on its first secure read.
                if (!mSecureSharedPrefs.contains(key) && mSharedPrefs.contains(key)) {
                    String defaultSettingValue = mSharedPrefs.getString(key, defValue);
                    putStringSetting(key, defaultSettingValue, true);
                    removeSetting(key, false);
                    return defaultSettingValue;
                }

                return mSecureSharedPrefs.getString(key, defValue);
            }
            else {
                return mSharedPrefs.getString(key, defValue);
            }
        }
        catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * Put a boolean.
     *
     * @param key the setting key.
     * @param value the setting value.
     * @param copyPref the flag indicating if the secure storage is used.
     */
    public void putBooleanSetting(String key, boolean value, boolean copyPref) {
        getPrefs(copyPref).edit().putBoolean(key, value).apply();
    }

    /** Put a Integer. */
    public void putIntegerSetting(String key, int value) {
        mSharedPrefs.edit().putInt(key, value).apply();
    }

    /** Put a Long. */
    public void putLongSetting(String key, long value) {
        mSharedPrefs.edit().putLong(key, value).apply();
    }

    /**
     * Put a String.
     *
     * @param key the setting key.
     * @param value the setting value.
     * @param copyPref the flag indicating if the secure storage is used.
     */
    public void putStringSetting(String key, String value, boolean copyPref) {
        getPrefs(copyPref).edit().putString(key, value).apply();
    }

    /**
     * Remove setting(s).
     *
     * @param key the setting key. If the string ends with a "*" it is a pattern and all matching
     *            Keys are removed. (eg. "com.tda*" would match "com.bralador" and "com.tdax")
     *
     * @param copyPref the flag indicating if the secure storage is used.
     */
    public void removeSetting(String key, boolean copyPref) {
        SharedPreferences prefs = getPrefs(copyPref);
        SharedPreferences.Editor editor = prefs.edit();
        // Starts at 1 so a single-key removal is always applied, even when the key is absent.
        int count = 1;

        // If the key ends with a "*" it is a pattern and we will remove all like entries
        if (key.endsWith("*")) {
            // Pattern mode. "com.tda*" becomes prefix "com.tda". A bare "*" gives an empty prefix,
            // which matches every key in the chosen store.
            count = 0;
            key = key.substring(0, key.length() - 1);
            // Removals are only staged in the editor until apply, so iterating this key set is not
            // disturbed by them.
            Set<String> keys = prefs.getAll().keySet();
            for (String k : keys) {
                if (k.startsWith(key)) {
                    editor.remove(k);
                    count++;
                }
            }
        }
        else {
            editor.remove(key);
        }

        // If we removed something then apply the updates
        if (count > 0) {
            editor.apply();
        }
    }

    /** Return a list of keys that start with the specified pattern. */
    public List<String> getSettingsKeys(String prefix) {

        // Create the list of keys to return
        List<String> list = new ArrayList<>();

        // Get all of the keys and return any matches
        Set<String> keys = mSharedPrefs.getAll().keySet();
        // Only the default store is searched; secure keys are never listed.
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                list.add(key);
            }
        }

        return list;
    }

    /** Return the key for a preference ID. */
    public String getPreferenceKey(int res) {
        return mAppContext.getString(res);
    }

    /** Return whether the specified preference is defined. */
    public boolean hasPreference(int res, boolean copyPref) {
        return hasPreference(mAppContext.getString(res), copyPref);
    }

    /** Get a Boolean preference. */
    public boolean getBooleanSetting(int res, boolean defValue, boolean copyPref) {
        return getBooleanSetting(mAppContext.getString(res), defValue, copyPref);
    }

    /** Get an Integer preference. */
    public int getIntegerSetting(int res, int defValue) {
        return getIntegerSetting(mAppContext.getString(res), defValue);
    }

    /** Get a Long preference. */
    public long getLongSetting(int res, long defValue) {
        return getLongSetting(mAppContext.getString(res), defValue);
    }

    /** Get a String preference. */
    public String getStringSetting(int res, String defValue, boolean copyPref) {
        return getStringSetting(mAppContext.getString(res), defValue, copyPref);
    }

    /** Put a Boolean preference. */
    public void putBooleanSetting(int res, boolean value, boolean copyPref) {
        putBooleanSetting(mAppContext.getString(res), value, copyPref);
    }

    /** Put a Integer preference. */
    public void putIntegerSetting(int res, int value) {
        putIntegerSetting(mAppContext.getString(res), value);
    }

    /** Put a Long preference. */
    public void putLongSetting(int res, long value) {
        putLongSetting(mAppContext.getString(res), value);
    }

    /** Put a String preference. */
    public void putStringSetting(int res, String value, boolean copyPref) {
        putStringSetting(mAppContext.getString(res), value, copyPref);
    }

    /** Remove a preference. */
    public void removeSetting(int res, boolean copyPref) {
        removeSetting(mAppContext.getString(res), copyPref);
    }

    /**
     * One-time migration guarded by the "post.cafe" flag in the default store. Cash validation
     * gets 0 and unlock gets 5, using biometrics when login offers them and the password
     * otherwise.
     */
    public void postCafeCleanup() {
        TDALog.d("SettingsManager", "Converting old settings? " + getBooleanSetting("post.cafe", false, false));
        if (!getBooleanSetting("post.cafe", false, false)) {
            SettingsApi settingsApi = XplatCoreLib.getXplatCore().getSettingsApi();
            if (checkIfFingerprintAvailable()) {
                settingsApi.setValidateCashSettings(IdentityType.BIOMETRIC, 0);
                settingsApi.setValidateUnlockSettings(IdentityType.BIOMETRIC, 5);
            }
            else {
                settingsApi.setValidateCashSettings(IdentityType.PASSWORD, 0);
                settingsApi.setValidateUnlockSettings(IdentityType.PASSWORD, 5);
            }
            String oldTradeSettings = getStringSetting(R.string.pref_trade_pin, null, false);
            // The old timeout is a millisecond string, converted to whole minutes. The default
            // "300000" gives 5; "900000" gives 15; "90000" truncates to 1. A non-numeric value
            // throws here, before the flag is set.
            int tradeTimeout = (int) (Long.parseLong(getStringSetting(R.string.pref_trade_pass_timeout, "300000", false)) / 60000);
            // Only a 4-character old PIN is carried over. Anything else falls back to biometric or
            // password for trades.
            if (oldTradeSettings != null && oldTradeSettings.length() == 4) {
                settingsApi.setValidateTradeSettings(IdentityType.PIN, tradeTimeout);
                settingsApi.setValidatePin(oldTradeSettings);
            }
            else {
                if (checkIfFingerprintAvailable()) {
                    settingsApi.setValidateTradeSettings(IdentityType.BIOMETRIC, tradeTimeout);
                }
                else {
                    settingsApi.setValidateTradeSettings(IdentityType.PASSWORD, tradeTimeout);
                }
            }

            TDALog.d("SettingsManager", "Converting old settings to new (trade timeout: " + tradeTimeout + ")");
            // User id and password are removed from the secure store; the remaining old keys are
            // removed from the default store.
            removeSetting(R.string.pref_login_userid, true);
            removeSetting(R.string.pref_login_password, true);
            removeSetting(R.string.pref_login_remember_userid, false);
            removeSetting(R.string.pref_login_remember_password, false);
            removeSetting(R.string.pref_login_show_userid, false);

            removeSetting(R.string.pref_trade_pin, false);
            removeSetting(R.string.pref_trade_pass_timeout, false);
            removeSetting(R.string.pref_trade_pass_timeout_stamp, false);
            removeSetting(R.string.pref_trade_pass_tries, false);
            // The flag is written last, so a failure at any earlier step lets the whole migration
            // run again on the next call.
            putBooleanSetting("post.cafe", true, false);
        }
    }

    private boolean checkIfFingerprintAvailable() {
        // Biometrics count as available only when the LOGIN login methods include BIOMETRIC.
        if (XplatCoreLib.getXplatCore().getAuthorizationApi().getLoginMethods(LoginMethodsType.LOGIN)
                .contains(IdentityType.BIOMETRIC)) {
            return true;
        }
        return false;
    }

    public boolean shouldAutoSleep() {
        return getBooleanSetting(R.string.pref_general_auto_sleep, true, false);
    }

    public boolean getCombinedBalanceWarning(boolean defaultValue) {
        return getBooleanSetting(R.string.pref_combined_balance_warning, defaultValue, false);
    }

    public void setCombinedBalanceWarning(boolean value) {
        putBooleanSetting(R.string.pref_combined_balance_warning, value, false);
    }

    public boolean getLastPositionState() {
        return getBooleanSetting(R.string.last_position_state, true, false);
    }

    public void setLastPositionState(boolean show) {
        putBooleanSetting(R.string.last_position_state, show, false);
    }

    public String getSavedEnvironment() {
        return getStringSetting(R.string.pref_login_env, "apis", false);
    }

    public void setSavedEnvironment(String value) {
        // An empty string removes the key, so the getter falls back to "apis" again.
        if (!"".equals(value)) {
            putStringSetting(R.string.pref_login_env, value, false);
        } else {
            removeSetting(R.string.pref_login_env, false);
        }
    }

    public void setMessageKey(String key, String messageKey) {
        putStringSetting(key, messageKey, false);
    }

    public String getMessageKey(String key) {
        return getStringSetting(key, null, false);
    }

    public boolean isFirstStoragePermissionUse() {
        return getBooleanSetting(R.string.storage_permission_first_use, true, false);
    }

    public long getTrancheDateOverrideMillis() {
        // "Prod. Default" is matched ignoring case here. It returns the current time; otherwise
        // the stored millis are returned, or 0 if none were stored.
        if (getStringSetting(R.string.pref_cms_data_select_override, "Prod. Default",false).equalsIgnoreCase("Prod. Default")){
            return System.currentTimeMillis();
        }
        return getLongSetting(R.string.pref_override_tranche_date_millis, 0);
    }

    public LocalDateTime getTrancheDateOverrideLocalDateTime() throws ParseException {
        String trancheDate = Base.getSettingsManager().
                getStringSetting(R.string.pref_override_tranche_date, "Prod. Default", false);
        // Matched exactly here, unlike the case-insensitive check used for the CMS selector.
        if (Objects.equals(trancheDate, "Prod. Default")){
            return LocalDateTime.now();
        }

        // The pattern is year, abbreviated month name, day and 24-hour time. The month name
        // follows the default locale. Text that does not match throws DateTimeParseException from
        // here.
        LocalDateTime ldt =  LocalDateTime.parse(trancheDate, DateTimeFormatter.ofPattern("yyyy-MMM-dd HH:mm:ss"));
        return ldt;
    }

    public LocalDateTime getSnoozeDateOverrideLocalDateTime() throws ParseException {
        String snoozeDate = Base.getSettingsManager().
                getStringSetting(R.string.pref_snooze_clwe_override, "Prod. Default", false);
        if (Objects.equals(snoozeDate, "Prod. Default")) {
            return getDefaultSnoozeDate();
        }

        // Unparsable text falls back to the default snooze date instead of throwing.
        try {
            LocalDateTime ldt = LocalDateTime.parse(snoozeDate, DateTimeFormatter.ofPattern("yyyy-MMM-dd HH:mm:ss"));
            return ldt;
        } catch (Exception e) {
            e.printStackTrace();
            return getDefaultSnoozeDate();
        }
    }

    private LocalDateTime getDefaultSnoozeDate() {
        // Epoch zero converted in the device's zone, so the local value depends on the zone.
        return Instant.ofEpochMilli(0).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public String[] getCustomerEntitlementOverrideFilteredToKnownCusAcls() {
        String[] acls = new String[0];
        if (Base.getAccountManager().isLoggedIn()) {
            // Without a CMS override, the result is the entitlement override string followed by
            // the session ACLs that are in the known list. For example, cusAcl {"SE","XX","MI"}
            // with no override gives {"Prod. Default","SE","MI"}.
            if (getStringSetting(R.string.pref_cms_data_select_override, "Prod. Default",false).equalsIgnoreCase("Prod. Default")){
                ArrayList<String> knownCustomerAcls = new ArrayList<>(Arrays.asList("SE", "CS", "CP", "AM", "AP", "MI"));
                return concatWithArrayCopy(new String[] {getStringSetting(R.string.pref_customer_entitlements_override, "Prod. Default", false)},
                        Arrays.stream(Base.getAccountManager().getSession().getData().cusAcl).filter(knownCustomerAcls::contains).toArray(String[]::new));
            }
            // With a CMS override and no entitlement override, only the filtered ACLs are
            // returned. Otherwise only the override value is returned.
            if (Objects.equals(Base.getSettingsManager().
                    getStringSetting(R.string.pref_customer_entitlements_override, "Prod. Default", false), "Prod. Default")){
                ArrayList<String> knownCustomerAcls = new ArrayList<>(Arrays.asList("SE", "CS", "CP", "AM", "AP", "MI"));
                return Arrays.stream(Base.getAccountManager().getSession().getData().cusAcl).filter(knownCustomerAcls::contains).toArray(String[]::new);
            }
            else {
                return new String[] {getStringSetting(R.string.pref_customer_entitlements_override, "Prod. Default", false)};
            }
        }
        // Empty when logged out.
        return acls;
    }

    public String[] getCustomerEntitlementOverride() {
        String[] acls = new String[0];
        if (Base.getAccountManager().isLoggedIn()) {
            // Union of the raw session ACLs and the override result. Duplicates collapse through
            // the HashSet, and the original order is not kept.
            String[] customerAcls = concatWithArrayCopy(Base.getAccountManager().getSession().getData().cusAcl, getCustomerEntitlementOverrideFilteredToKnownCusAcls());
            HashSet hashedUserEntitlements = new HashSet(Arrays.asList(customerAcls));
            acls = (String[]) hashedUserEntitlements.toArray(new String[0]);
        }
        return acls;
    }

    public String commaSeparatedCustomerEntitlementOverride() {
        String[] customerEntitlementOverride = getCustomerEntitlementOverride();
        if (customerEntitlementOverride.length == 0) {
            return "";
        }
        StringBuilder separatedCustomerEntitlementOverride = new StringBuilder();
        // The first element has no leading separator. For example, {"SE","MI"} gives "SE, MI" in
        // the set's order.
        separatedCustomerEntitlementOverride.append(customerEntitlementOverride[0]);

        for(int i=1; i<customerEntitlementOverride.length; i++) {
            separatedCustomerEntitlementOverride.append(", ");
            separatedCustomerEntitlementOverride.append(customerEntitlementOverride[i]);
        }

        return separatedCustomerEntitlementOverride.toString();
    }

    private <T> T[] concatWithArrayCopy(T[] array1, T[] array2) {
        // copyOf keeps array1's runtime component type; array2 fills the slots after it.
        T[] result = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public String[] getCustomerEntitlementFilteredToKnownCusAcls() {
        String[] acls = new String[0];
        if (Base.getAccountManager().isLoggedIn()) {
                ArrayList<String> knownCustomerAcls = new ArrayList<>(Arrays.asList("SE", "CS", "CP", "AM", "AP", "MI"));
                return Arrays.stream(Base.getAccountManager().getSession().getData().cusAcl).filter(knownCustomerAcls::contains).toArray(String[]::new);
        }
        return acls;
    }

    public String[] getCustomerEntitlementFromUserPrincipal() {
        String[] acls = new String[0];
        if (Base.getAccountManager().isLoggedIn()) {
            return Base.getAccountManager().getSession().getData().cusAcl;
        }
        return acls;
    }

    public String getTrancheOverrideFilteredToKnownAcl() {
        if (Base.getAccountManager().isLoggedIn()){

            if (getStringSetting(R.string.pref_cms_data_select_override, "Prod. Default", false).equalsIgnoreCase("Prod. Default")) {
                // Only the first account's acl is read. It is split into two-character chunks:
                // "T2XYT5" gives ["T2","XY","T5"], and filtering keeps ["T2","T5"].
                String acl = Base.getAccountManager().getSession().getData().accounts.get(0).acl;
                List<String> aclListChunks = new ArrayList<>();
                int i;
                for (i = 0; i < acl.length(); i = i + 2) {
                    aclListChunks.add(acl.substring(i, i + 2));
                }
                String[] representationComponents = aclListChunks.stream().filter(knownTranche::contains).toArray(String[]::new);
                String value = Base.getSettingsManager().
                        getStringSetting(R.string.pref_tranche_override, "Prod. Default", false);
                // Without a CMS override, a set tranche override wins; otherwise the first known
                // chunk is used. With no known chunk, the override value or "Prod. Default" is
                // returned.
                if (representationComponents.length >= 1) {
                    if (!value.equals("Prod. Default")) {
                        representationComponents[0] = value;
                    }
                    return representationComponents[0];
                }
                return value;
            }

            if (Objects.equals(Base.getSettingsManager().
                    getStringSetting(R.string.pref_tranche_override, "Prod. Default", false), "Prod. Default")) {
                String acl = Base.getAccountManager().getSession().getData().accounts.get(0).acl;
                List<String> aclListChunks = new ArrayList<>();
                int i;
                for (i = 0; i < acl.length(); i = i + 2) {
                    aclListChunks.add(acl.substring(i, i + 2));
                }
                String[] representationComponents = aclListChunks.stream().filter(knownTranche::contains).toArray(String[]::new);
                // With a CMS override and no tranche override, the last known chunk is used ("T5"
                // in the example above), or "" if there is none.
                if (representationComponents.length >= 1) {
                    return representationComponents[representationComponents.length - 1];
                }
                return "";
            } else {
                return getStringSetting(R.string.pref_tranche_override, "Prod. Default", false);
            }
        }
        return "";
    }

    public String getTrancheFilteredToKnownAcl() {
        if (Base.getAccountManager().isLoggedIn()) {
            String acl = Base.getAccountManager().getSession().getData().accounts.get(0).acl;
            List<String> aclListChunks = new ArrayList<>();
            int i;
            for (i = 0; i < acl.length(); i = i + 2) {
                aclListChunks.add(acl.substring(i, i + 2));
            }
            // First known chunk, for example "T2"; "" when none match or when logged out.
            String[] representationComponents = aclListChunks.stream().filter(knownTranche::contains).toArray(String[]::new);
            if (representationComponents.length >= 1) {
                return representationComponents[0];
            }
        }
        return "";
    }
    public void turnOffFirstStoragePermissionUse() {
        putBooleanSetting(R.string.storage_permission_first_use, false, false);
    }

    public boolean isCafeSplashShown() {
        // Kept in the secure store with move-on-read. turnOffCafeSplashPage writes true and
        // turnOnCafeSplashPage writes false.
        return getBooleanSetting(R.string.cafe_splash_page, false, true);
    }

    public void turnOffCafeSplashPage() {
        putBooleanSetting(R.string.cafe_splash_page, true, true);
    }

    public void turnOnCafeSplashPage() {
        putBooleanSetting(R.string.cafe_splash_page, false, true);
    }

    public void putLastLoginUserName(String s) {
        // Stored in the secure store; the getter returns "" when nothing is saved.
        putStringSetting(R.string.last_user_name, s, true);
    }

    public String getLastLoginUserName() {
        return getStringSetting(R.string.last_user_name, "", true);
    }

    public long getLoginTimeout() {
        // Throws NullPointerException if the settings API is null. The value is in minutes.
        return Objects.requireNonNull(XplatCoreLib.getXplatCore().getSettingsApi()).getAuthSettings().getLockTimeoutInMinutes();
    }

    public void setQuoteSectionVisibility(String key, boolean value) {
        this.putBooleanSetting(key, value, false);
    }

    public boolean getQuoteSectionVisibility(String key) {
        // Quote sections default to visible until a value is stored.
        return this.getBooleanSetting(key, true, false);
    }

    public void setGDPRLocation(String key, String value) {
        this.putStringSetting(key, value, false);
    }

    public String getGDPRLocation(String key) {
        return this.getStringSetting(key, "", false);
    }

    public void setLandingScreen(String value) {
        putStringSetting(R.string.pref_landing_screen, value, false);
    }

    public String getLandingScreen() {
        // "Dashboard" is used until a landing screen is stored.
        return getStringSetting(R.string.pref_landing_screen, "Dashboard", false);
    }

    /** Password tries allowed before the user is logged out. */
    private static final int MAX_PASSWORD_TRIES = 3;

    public void resetPasswordTries() {
        putIntegerSetting(R.string.pref_trade_pass_tries, MAX_PASSWORD_TRIES);
    }

    /**
     * Counts one failed password entry and returns the tries left; 0 means none are left.
     */
    public int decrementPasswordTries() {
        int triesLeft = Math.max(getIntegerSetting(R.string.pref_trade_pass_tries, MAX_PASSWORD_TRIES) - 1, 0);
        putIntegerSetting(R.string.pref_trade_pass_tries, triesLeft);
        return triesLeft;
    }

    public void setRememberPassword(boolean value) {
        putBooleanSetting(R.string.pref_login_remember_password, value, false);
    }

    /** The password is kept encrypted in the secure store; null removes it. */
    public void setSavedPassword(String password) {
        if (password != null) {
            putStringSetting(R.string.pref_login_password, crypt(password, true), true);
        } else {
            removeSetting(R.string.pref_login_password, true);
        }
    }

    /** The status filter of the price alert list ("all" until one is chosen). */
    public String getPriceAlertStatus() {
        return getStringSetting(R.string.pref_price_alert_status, "all", false);
    }

    public void setPriceAlertStatus(String value) {
        putStringSetting(R.string.pref_price_alert_status, value, false);
    }

    /** The sort of the price alert list ("newest" until one is chosen). */
    public String getPriceAlertSort() {
        return getStringSetting(R.string.pref_price_alert_sort, "newest", false);
    }

    public void setPriceAlertSort(String value) {
        putStringSetting(R.string.pref_price_alert_sort, value, false);
    }

    /** Whether the log-in form shows the user id as typed (true until turned off). */
    public boolean shouldShowUserId() {
        return getBooleanSetting(R.string.pref_login_show_userid, true, false);
    }

    public boolean isUserIdRemembered() {
        return getBooleanSetting(R.string.pref_login_remember_userid, false, false);
    }

    public void setRememberUserId(boolean value) {
        putBooleanSetting(R.string.pref_login_remember_userid, value, false);
    }

    /** The user id is kept in the secure store; null removes it. */
    public String getSavedUserId() {
        return getStringSetting(R.string.pref_login_userid, null, true);
    }

    public void setSavedUserId(String userId) {
        if (userId != null) {
            putStringSetting(R.string.pref_login_userid, userId, true);
        } else {
            removeSetting(R.string.pref_login_userid, true);
        }
    }

    public boolean isPasswordRemembered() {
        return getBooleanSetting(R.string.pref_login_remember_password, false, false);
    }

    /** A password saved before it was kept encrypted does not decrypt and is read as stored. */
    public String getSavedPassword() {
        String saved = getStringSetting(R.string.pref_login_password, null, true);
        String password = saved == null ? null : crypt(saved, false);
        return password != null ? password : saved;
    }

    /** Encrypts or decrypts as the secure settings do; null when that fails. */
    private String crypt(String value, boolean encrypt) {
        try {
            AESEncryption aes = new AESEncryption(mAppContext);
            return encrypt ? aes.encrypt(value) : aes.decrypt(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Log-in can run by itself when both the user id and the password are remembered. */
    public boolean shouldAutoLogin() {
        return isUserIdRemembered() && isPasswordRemembered()
                && !TextUtils.isEmpty(getSavedUserId()) && !TextUtils.isEmpty(getSavedPassword());
    }

    /** The trade PIN, or null when none is set. */
    public String getTradePIN() {
        return getStringSetting(R.string.pref_trade_pin, null, false);
    }

    /** When the trade password given last stops being valid (ms since the epoch; 0: not given). */
    public long getTradePasswordTimeoutStamp() {
        return getLongSetting(R.string.pref_trade_pass_timeout_stamp, 0L);
    }

    /** The trade password stays valid for the trade password timeout (ms, 5 minutes by default) from now. */
    public void resetTradePasswordTimeoutStamp() {
        long timeout = Long.parseLong(getStringSetting(R.string.pref_trade_pass_timeout, "300000", false));
        putLongSetting(R.string.pref_trade_pass_timeout_stamp, System.currentTimeMillis() + timeout);
    }

    public void clearTradePasswordTimeoutStamp() {
        removeSetting(R.string.pref_trade_pass_timeout_stamp, false);
    }

}
