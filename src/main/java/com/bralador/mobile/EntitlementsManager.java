/*
 * Holds per-feature permission flags that gate parts of the app; the boolean flags start enabled
 * and the positions mode starts as both. initialize runs once: it reads the entitlements JSON
 * bundled as a raw resource and the copy saved in settings under the "entitlements." prefix. It
 * uses the saved copy unless that copy is empty or the bundled one has a newer version; in that
 * case the bundled copy is saved and used, and its values are copied into the fields. The nested
 * EntitlementsDO mirrors the JSON and converts it to and from flat settings keys, and the
 * background task can save a newer server copy into those same settings. Quote and streaming
 * checks read live state from the AccountManager instead of stored flags.
 */
package com.bralador.mobile;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.google.gson.annotations.SerializedName;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.mobile.util.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores per-user permissions.
 */
public class EntitlementsManager {
    /**
     * These are the values isPositionsMode compares against the Positions mode taken from the
     * entitlements data.
     */
    public static final String POSITON_MODE_STANDARD = "standard";
    public static final String POSITON_MODE_CUSTOM = "custom";
    public static final String POSITON_MODE_BOTH = "both";
    private static final String TAG = "EntMng";

    private boolean initialized = false;

    /**
     * Set from the bundled file's accountType, not from the saved copy. It selects the server
     * file, and it decides whether OPRA quotes count in isAllRealTimeQuotes.
     */
    private AccountType accountType = AccountType.RETAIL;
    boolean createNewAccount = true;
    boolean trades = true;
    String positionMode = POSITON_MODE_BOTH;
    boolean orders = true;
    boolean history = true;
    boolean secureMail = true;
    boolean social = true;
    boolean videos = true;
    boolean depositChecks = true;
    boolean transferFunds = true;
    boolean researchReports = true;
    boolean statements = true;
    boolean priceAlerts = true;
    /**
     * Filled from comma-separated block lists. The list fields are only ever added to, never
     * cleared.
     */
    List<String> blockedReports = new ArrayList<>();
    boolean news = true;
    List<String> blockedNewsSources = new ArrayList<>();
    boolean dataFields = true;
    List<String> blockedDataFields = new ArrayList<>();

    EntitlementsManager() {
    }

    synchronized void initialize(Context context, int rawConfigId) {
        if (!initialized) {
            // initialized is set before the resource check, so a call with rawConfigId 0 still
            // counts as the single initialization, and later calls do nothing.
            Base.subscribe(this);
            initialized = true;

            if (rawConfigId == 0) {
                // 0 is invalid resource ID. no need to print an error
                return;
            }

            InputStream entitlementsConfig = null;
            try {
                // When nothing is saved, versionInfo is an empty map, and the check below treats
                // that as no saved copy.
                EntitlementsDO fromSettings = EntitlementsDO.loadFromSettings();
                entitlementsConfig = context.getResources().openRawResource(rawConfigId);
                EntitlementsDO fromApp = ReaderUtil.readFromJson(entitlementsConfig, EntitlementsDO.class);
                // getFromId returns null for an unrecognised id, which leaves accountType null.
                accountType = AccountType.getFromId(fromApp.getAccountType());
                // The bundled copy wins and is saved when settings hold nothing or its version is
                // newer. For example, a bundled 2.1 replaces a saved 2.0, but a saved 2.3, such as
                // one written by the server task, is kept over a bundled 2.1.
                if (fromSettings.versionInfo.isEmpty()
                        || fromApp.getVersion().isNewer(fromSettings.getVersion()))
                {
                    EntitlementsDO.saveToSettings(fromApp);
                    fromSettings = fromApp;
                }
                Util.println("**** from app: " + fromApp.toString());
                Util.println("**** from settings: " + fromSettings.toString());
                assignEntitlements(fromSettings);
            } catch (Exception e) {
                // Any failure is logged and the fields keep the values they had, which are the
                // all-enabled defaults if the failure came before assignEntitlements.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (entitlementsConfig != null) {
                    try {
                        entitlementsConfig.close();
                    } catch (IOException e) {
                        TDALog.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }


    private void assignEntitlements(EntitlementsDO valuesToLoad) {
        createNewAccount = valuesToLoad.getEnabled("CreateAccount");
        trades = valuesToLoad.getEnabled("Trade");
        // This is null when the data has no Positions entry or no mode property, and
        // isPositionsMode then returns false for every mode.
        positionMode = valuesToLoad.getValue("Positions", "mode");
        orders = valuesToLoad.getEnabled("Orders");
        history = valuesToLoad.getEnabled("History");
        secureMail = valuesToLoad.getEnabled("SecureMail");
        social = valuesToLoad.getEnabled("Social");
        videos = valuesToLoad.getEnabled("Videos");
        depositChecks = valuesToLoad.getEnabled("DepositChecks");
        transferFunds = valuesToLoad.getEnabled("TransferFunds");
        // These three calls also append the entry's block values to the matching list.
        researchReports = valuesToLoad.getEnabled("ResearchReports", blockedReports);
        news = valuesToLoad.getEnabled("News", blockedNewsSources);
        dataFields = valuesToLoad.getEnabled("DataFields", blockedDataFields);
        statements = valuesToLoad.getEnabled("Statements");
        priceAlerts = valuesToLoad.getEnabled("PriceAlerts");
    }

    @Subscribe
    public void onLogin(LoginEvent evt) {
        if (evt.isError()) {
            return;
        }
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public boolean isAdvisorClient() {
        return accountType == AccountType.ADVISOR_CLIENT;
    }

    public boolean canCreateNewAccount() {
        return createNewAccount;
    }

    public boolean canTrade() {
        return trades;
    }

    public boolean isPositionsMode(String mode) {
        return positionMode != null && positionMode.equals(mode);
    }

    public boolean canViewOrders() {
        return orders;
    }

    public boolean canViewHistory() {
        return history;
    }

    /**
     * @return true if app should try to connect streamer on appropriate account, if streaming is
     * enabled through UI.
     */
    public boolean hasStreamer() {
        AccountManager accountManager = Base.getAccountManager();
        // True only when the user is logged in, the primary account has a streamer, and streaming
        // quotes are turned on in settings.
        return accountManager.isLoggedIn() && accountManager.getPrimaryAccount().hasStreamer()
                && CoreSettings.areStreamingQuotesEnabled();
    }

    public boolean isAllRealTimeQuotes() {
        AccountManager accountManager = Base.getAccountManager();
        if (accountManager.getSession() == null) {
            return false;
        }
        // Starts true and turns false on the first exchange without real-time data. OPRA is
        // skipped for advisor clients, so an advisor client with Nasdaq, NYSE and Amex real-time
        // data but no OPRA gets true.
        boolean noStatic = true;
        noStatic = !accountManager.getSession().hasRealtimeNasdaqQuotes() ? false : noStatic;
        noStatic = !accountManager.getSession().hasRealtimeNyseQuotes() ? false : noStatic;
        noStatic = !accountManager.getSession().hasRealtimeAmexQuotes() ? false : noStatic;

        if (getAccountType() != AccountType.ADVISOR_CLIENT) {
            noStatic = !accountManager.getSession().hasRealtimeOpraQuotes() ? false : noStatic;
        }
        return noStatic;
    }

    public boolean hasRealTimeNasdaqQuotes() {
        AccountManager accountManager = Base.getAccountManager();
        return accountManager.getSession() != null && accountManager.getSession().hasRealtimeNasdaqQuotes();
    }

    public boolean hasRealTimeNyseQuotes() {
        AccountManager accountManager = Base.getAccountManager();
        return accountManager.getSession() != null && accountManager.getSession().hasRealtimeNyseQuotes();
    }

    public boolean hasRealTimeAmexQuotes() {
        AccountManager accountManager = Base.getAccountManager();
        return accountManager.getSession() != null && accountManager.getSession().hasRealtimeAmexQuotes();
    }

    public boolean hasRealTimeOptionQuotes() {
        AccountManager accountManager = Base.getAccountManager();
        return accountManager.getSession() != null && accountManager.getSession().hasRealtimeOpraQuotes();
    }

    public boolean canUseMessageCenter() {
        return secureMail;
    }

    public boolean canUseSocial() {
        return social;
    }

    public boolean canUsePriceAlerts() {
        // False on devices matched by isAmazon, regardless of the entitlement.
        return !isAmazon() && priceAlerts;
    }

    public boolean isAmazon() {
        // The check is an exact, case-sensitive match against Build.MANUFACTURER.
        return Build.MANUFACTURER.equals("Amazon");
    }

    public boolean hasNews(MarkitApi.NewsSource source) {
        // Blocked sources are matched on the source's request value, exactly as written in the
        // News block entry.
        return news && !blockedNewsSources.contains(source.request);
    }

    public boolean hasReports(String provider) {
        return researchReports && !blockedReports.contains(provider);
    }

    public boolean canViewVideos() {
        return videos;
    }

    public boolean canDepositChecks() {
        return depositChecks;
    }

    public boolean canTransferFunds() {
        return transferFunds;
    }

    public boolean hasDataField(String field) {
        return dataFields && !blockedDataFields.contains(field);
    }

    public boolean canViewStatements() {
        return statements;
    }

    /**
     * @return true if there are any API that use APISM.
     */
    public boolean canUseApism() {
        // Reads the raw priceAlerts flag, so the device check in canUsePriceAlerts does not apply
        // here.
        return priceAlerts || statements || social;
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
    }

    //region data object
    private static class EntitlementsDO {
        /**
         * Settings keys are PREFIX plus a version key, e.g. entitlements.version, or PREFIX plus a
         * field and a property, e.g. entitlements.News.block.
         */
        private static final String PREFIX = "entitlements.";

        /**
         * Maps each feature name to its properties; enabled, mode and block are the properties
         * that are read and saved.
         */
        @SerializedName("Data")
        public Map<String, Map<String, String>> entitlementsData;

        @SerializedName("VersionInfo")
        public Map<String, String> versionInfo;

        @Override
        public String toString() {
            return versionInfo + " " + entitlementsData;
        }

        public String getAccountType() {
            return versionInfo.get("accountType");
        }

        public Version getVersion() {
            // Joins the two entries with a dot, e.g. version "3" and revision "7" give
            // Version("3.7").
            return new Version(versionInfo.get("version") + "." + versionInfo.get("revision"));
        }

        public String getValue(String field, String property) {
            if (entitlementsData.containsKey(field)) {
                return entitlementsData.get(field).get(property);
            }
            return null;
        }

        public boolean getEnabled(String field) {
            return getEnabled(field, null);
        }

        /**
         * A feature missing from the data counts as enabled. A present feature is enabled only if
         * its enabled value parses as true ignoring case, so a present feature with no enabled
         * property counts as disabled. With "block": "a,b" the list gains "a" and "b"; the text is
         * split on commas without trimming, so "a, b" adds " b".
         */
        public boolean getEnabled(String field, List<String> valuesToFill) {
            if (entitlementsData.containsKey(field)) {
                //block is used in case of reports and news (and data fields), which we should block individually
                if (valuesToFill != null) {
                    String valuesToBlock = entitlementsData.get(field).get("block");
                    if (valuesToBlock != null) {
                        String[] providers = valuesToBlock.split(",");
                        valuesToFill.addAll(Arrays.asList(providers));
                    }
                }
                return Boolean.parseBoolean(entitlementsData.get(field).get("enabled"));
            }
            return true;
        }

        private static void saveToSettings(EntitlementsDO entitlementsDO) {
            SettingsManager settingsManager = Base.getSettingsManager();
            // Overwrites existing keys but removes none, so a field dropped from a newer version
            // keeps its old saved values.
            for (String versionKey : entitlementsDO.versionInfo.keySet()) {
                settingsManager.putStringSetting(PREFIX + versionKey,
                        entitlementsDO.versionInfo.get(versionKey), false);
            }
            for (String dataKey : entitlementsDO.entitlementsData.keySet()) {
                // Only these three properties are stored, so any other property in the data is
                // lost after a round trip through settings.
                saveField(settingsManager, entitlementsDO, dataKey, "enabled");
                saveField(settingsManager, entitlementsDO, dataKey, "mode");
                saveField(settingsManager, entitlementsDO, dataKey, "block");
            }
        }

        private static void saveField(SettingsManager settingsManager, EntitlementsDO entitlementsDO,
                                      String dataKey, String property) {
            if (entitlementsDO.entitlementsData.get(dataKey).containsKey(property)) {
                settingsManager.putStringSetting(PREFIX + dataKey + "." + property,
                        entitlementsDO.entitlementsData.get(dataKey).get(property), false);
            }
        }

        private static EntitlementsDO loadFromSettings() {
            EntitlementsDO entitlementsDO = new EntitlementsDO();
            entitlementsDO.versionInfo = new HashMap<>();
            entitlementsDO.entitlementsData = new HashMap<>();

            SettingsManager settingsManager = Base.getSettingsManager();
            for (String key : settingsManager.getSettingsKeys(PREFIX)) {
                // Splitting on dots restores the structure: entitlements.revision gives two parts
                // and goes to versionInfo, and entitlements.Trade.enabled gives three and goes to
                // Data. Keys with more dots, such as one whose field name contains a dot, are
                // skipped.
                String[] splitKey = key.split("\\.");
                if (splitKey.length == 2) {
                    entitlementsDO.versionInfo.put(splitKey[1],
                            settingsManager.getStringSetting(key, null, false));
                } else if (splitKey.length == 3) {
                    Map<String, String> dataField = entitlementsDO.entitlementsData.get(splitKey[1]);
                    if (dataField == null) {
                        dataField = new HashMap<>();
                        entitlementsDO.entitlementsData.put(splitKey[1], dataField);
                    }
                    String value = settingsManager.getStringSetting(key, null, false);
                    dataField.put(splitKey[2], value);
                }
            }
            return entitlementsDO;

        }
    }
    //endregion

    /**
     * Loads entitlements from the server in the background and compares the embedded version.
     * If the server has a newer version, it is saved to the local settings.
     */
    private class LoadEntitlementsFromServerTask extends AsyncTask<Void, Void, Void> {
        private final EntitlementsDO fromSettings;


        public LoadEntitlementsFromServerTask(EntitlementsDO fromSettings) {
            this.fromSettings = fromSettings;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            final String file;
            // The file fetched depends on accountType, which initialize must already have set from
            // the bundled file.
            if (getAccountType() == AccountType.ADVISOR_CLIENT) {
                file = "mobile/files/android_entitlements_ac.json";
            } else {
                file = "mobile/files/android_entitlements.json";
            }
            try {
                Util.println("****loading file from " + file);
                EntitlementsDO fromServer = getFromServer(EntitlementsDO.class, file);
                // A newer server copy is only saved to settings; the fields in use do not change
                // until assignEntitlements runs in a later initialization.
                if (fromServer != null && fromSettings != null) {
                    if (fromServer.getVersion().isNewer(fromSettings.getVersion())) {
                        EntitlementsDO.saveToSettings(fromServer);
                    }
                }
            } catch (Exception e) {
                // Any network or parse failure is dropped without logging, and settings stay
                // untouched.
                Util.devNull(e);
            }

            return null;
        }

        private <T> T getFromServer(Class<T> typeOfT, String file) throws IOException {
            Reader reader =
                    new BufferedReader(new InputStreamReader(Connection.requestStream(Api.MARKETING(),
                            Method.GET, file, null)));
            try {
                return ReaderUtil.readFromJson(reader, typeOfT);
            } finally {
                // Closes the reader and its underlying stream even when JSON parsing throws.
                reader.close();
            }
        }

    }

    public enum AccountType {
        RETAIL("Retail"), ADVISOR_CLIENT("AdvisorClient");
        public final String id;

        AccountType(String id) {
            this.id = id;
        }

        /**
         * Matches the id exactly and case-sensitively against "Retail" or "AdvisorClient"; a null
         * id or any other id gives null.
         */
        public static AccountType getFromId(String id) {
            if (id != null) {
                for (AccountType type : values()) {
                    if (type.id.equals(id)) return type;
                }
            }
            return null;
        }
    }
}
