package com.bralador.xplat.standin;

import com.bralador.xplat.core.AuthorizationSettings;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.Settings;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.SettingsType;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's SettingsApi (see StandInCore): the log-in, trade and cash
 * validation settings, kept in the platform's normal settings, and the PIN, kept in its secure
 * settings under "xplat.pin" (where PinDialogActivity checks it). Without platform settings the
 * values are kept in memory. Log-in by PIN without a PIN set asks for a new PIN first.
 */
public class StandInSettingsApi extends SettingsApi {
    static final String KEY_PIN = "xplat.pin";
    private static final String KEY_UNLOCK_METHOD = "xplat.auth.unlock.method";
    private static final String KEY_UNLOCK_TIMEOUT = "xplat.auth.unlock.timeout";
    private static final String KEY_TRADE_METHOD = "xplat.auth.trade.method";
    private static final String KEY_TRADE_TIMEOUT = "xplat.auth.trade.timeout";
    private static final String KEY_CASH_METHOD = "xplat.auth.cash.method";
    private static final String KEY_CASH_TIMEOUT = "xplat.auth.cash.timeout";
    private static final String KEY_MULTI_FACTOR = "xplat.auth.multifactor";
    private static final String KEY_SHOW_CAFE_SPLASH = "xplat.show.cafe.splash";

    /** The settings of a new install: log in again to unlock after 5 minutes, no trade check. */
    static final AuthorizationSettings DEFAULTS = new AuthorizationSettings(
            IdentityType.LOGIN, 5, IdentityType.NONE, 0, IdentityType.PASSWORD, 0, null);

    private final StandInCore core;
    private final Map<String, String> memory = new HashMap<>();

    public StandInSettingsApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Nonnull
    @Override
    public synchronized AuthorizationSettings getAuthSettings() {
        String multiFactor = get(KEY_MULTI_FACTOR, "");
        return new AuthorizationSettings(
                IdentityType.valueOf(get(KEY_UNLOCK_METHOD, DEFAULTS.getUnlockValidationMethod().name())),
                Integer.parseInt(get(KEY_UNLOCK_TIMEOUT, String.valueOf(DEFAULTS.getLockTimeoutInMinutes()))),
                IdentityType.valueOf(get(KEY_TRADE_METHOD, DEFAULTS.getTradeValidationMethod().name())),
                Integer.parseInt(get(KEY_TRADE_TIMEOUT, String.valueOf(DEFAULTS.getTradeTimeoutInMinutes()))),
                IdentityType.valueOf(get(KEY_CASH_METHOD, DEFAULTS.getCashValidationMethod().name())),
                Integer.parseInt(get(KEY_CASH_TIMEOUT, String.valueOf(DEFAULTS.getCashTimeoutInMinutes()))),
                multiFactor.isEmpty() ? null : Boolean.valueOf(multiFactor));
    }

    @Nonnull
    @Override
    public synchronized AuthorizationSettings setAuthSettings(@Nonnull AuthorizationSettings authSettings) {
        setValidateUnlockSettings(authSettings.getUnlockValidationMethod(), authSettings.getLockTimeoutInMinutes());
        setValidateTradeSettings(authSettings.getTradeValidationMethod(), authSettings.getTradeTimeoutInMinutes());
        setValidateCashSettings(authSettings.getCashValidationMethod(), authSettings.getCashTimeoutInMinutes());
        put(KEY_MULTI_FACTOR, authSettings.getMultiFactorEnabled() == null ? "" : authSettings.getMultiFactorEnabled().toString());
        return getAuthSettings();
    }

    /**
     * PIN needs a PIN: without one, the user first creates it through the app's create-PIN prompt
     * (as setNewPin does) and PIN takes effect only then; backing out keeps the method as it was.
     */
    @Override
    public synchronized void setValidateUnlockSettings(@Nonnull final IdentityType identityType, final int userSetting) {
        if (identityType == IdentityType.PIN && !hasPin()) {
            core.getAuthorizationApi().setNewPin(new ValidateIdentityCallback() {
                @Override
                public void result(@Nonnull ValidateIdentityResult result) {
                    if (result == ValidateIdentityResult.OK) {
                        setValidateUnlockSettings(identityType, userSetting);
                    }
                }
            });
            return;
        }
        put(KEY_UNLOCK_METHOD, identityType.name());
        put(KEY_UNLOCK_TIMEOUT, String.valueOf(userSetting));
    }

    @Override
    public synchronized void setValidateTradeSettings(@Nonnull IdentityType identityType, int userSetting) {
        put(KEY_TRADE_METHOD, identityType.name());
        put(KEY_TRADE_TIMEOUT, String.valueOf(userSetting));
    }

    @Override
    public synchronized void setValidateCashSettings(@Nonnull IdentityType identityType, int userSetting) {
        put(KEY_CASH_METHOD, identityType.name());
        put(KEY_CASH_TIMEOUT, String.valueOf(userSetting));
    }

    @Override
    public synchronized void setValidatePin(@CheckForNull String pin) {
        Settings secure = core.getSettings(SettingsType.SECURE);
        if (secure == null) {
            return;
        }
        if (pin == null) {
            secure.clearPreference(KEY_PIN);
        } else {
            secure.setStringPreference(KEY_PIN, pin);
        }
    }

    /** True while a PIN is set. */
    public synchronized boolean hasPin() {
        Settings secure = core.getSettings(SettingsType.SECURE);
        return secure != null && !secure.getStringPreference(KEY_PIN, "").isEmpty();
    }

    @Override
    public synchronized void setShowCafeSplashPageSetting() {
        put(KEY_SHOW_CAFE_SPLASH, "false");
    }

    /** True until setShowCafeSplashPageSetting() records that the cafe splash page was shown. */
    public synchronized boolean shouldShowCafeSplashPage() {
        return Boolean.parseBoolean(get(KEY_SHOW_CAFE_SPLASH, "true"));
    }

    /** Forgets the user's validation settings and PIN (log out with clearUserSettings). */
    synchronized void clearUserSettings() {
        for (String key : new String[] {KEY_UNLOCK_METHOD, KEY_UNLOCK_TIMEOUT, KEY_TRADE_METHOD, KEY_TRADE_TIMEOUT,
                KEY_CASH_METHOD, KEY_CASH_TIMEOUT, KEY_MULTI_FACTOR, KEY_SHOW_CAFE_SPLASH}) {
            Settings normal = core.getSettings(SettingsType.NORMAL);
            if (normal != null) {
                normal.clearPreference(key);
            }
            memory.remove(key);
        }
        setValidatePin(null);
    }

    private String get(String key, String defaultValue) {
        Settings normal = core.getSettings(SettingsType.NORMAL);
        if (normal != null) {
            return normal.getStringPreference(key, defaultValue);
        }
        return memory.containsKey(key) ? memory.get(key) : defaultValue;
    }

    private void put(String key, String value) {
        Settings normal = core.getSettings(SettingsType.NORMAL);
        if (normal != null) {
            normal.setStringPreference(key, value);
        } else {
            memory.put(key, value);
        }
    }
}
