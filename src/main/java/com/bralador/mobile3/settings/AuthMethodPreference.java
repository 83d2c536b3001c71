/*
 * A list preference for the authentication method used at login, for trading or for cash movement;
 * which one is chosen by comparing its key with three string resources. The constructor fills the
 * choices from the authorization API's methods for that purpose. Reads come from the
 * cross-platform auth settings rather than local preference storage. A write first pushes the
 * chosen IdentityType to SettingsApi and sends analytics, then also stores the value through the
 * base class. Switching trading to PIN is asynchronous and depends on the user setting a new PIN.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.google.common.collect.Maps;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.BiometricType;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LoginMethodsType;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

public class AuthMethodPreference extends ListPreference {

    public AuthMethodPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The supported biometric type is used only to build the displayed labels.
        BiometricType type = XplatCoreLib.getXplatCore()
                .getAuthorizationApi().getSupportedBiometricType();

        ArrayList<IdentityType> identityTypes = null;
        // When the key matches none of the three resources, identityTypes stays null and the
        // entries are left as the base class set them.
        if (getKey().equals(context.getString(R.string.pref_login_method))) {
            identityTypes = XplatCoreLib.getXplatCore()
                    .getAuthorizationApi().getLoginMethods(LoginMethodsType.LOGIN);
        } else if (getKey().equals(context.getString(R.string.pref_trading_method))) {
            identityTypes = XplatCoreLib.getXplatCore()
                    .getAuthorizationApi().getLoginMethods(LoginMethodsType.TRADE);
        } else if (getKey().equals(context.getString(R.string.pref_cash_movement_method))) {
            identityTypes = XplatCoreLib.getXplatCore().getAuthorizationApi()
                    .getLoginMethods(LoginMethodsType.CASH);
        }

        if (identityTypes != null) {
            // Makes biometric the default whenever it is offered; persistString turns the string
            // back with IdentityType.valueOf, so it must match the enum name.
            if (identityTypes.contains(IdentityType.BIOMETRIC)) {
                setDefaultValue("BIOMETRIC");
            }
            // Labels and values are built from the same list, so each position in mEntries lines
            // up with the same position in mEntryValues.
            mEntries = Utils.getIdentityTypeDescription(context, identityTypes, type);
            mEntryValues = Utils.getIdentityTypeValues(identityTypes);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Keys ending in "*" skip initialisation. For every other key restorePersistedValue is
        // ignored and the stored value is always read.
        if (getKey().endsWith("*")) {
            return;
        }
        String value = getPersistedString((String) defaultValue);
        setValue(value);
    }

    /**
     * Sends two events for one change: a tag such as "Method :Login:<display value>" and an action
     * whose data map is {label: page, "Value": method}.
     */
    private void sendAnalytics(String method, String label, String page) {
        Tracker.track(new Tag(4, label + " :" + page + ":"
                + method));

        HashMap<String,String> data = Maps.newHashMap();
        data.put(label, page);
        data.put("Value", method);
        Tracker.track(new Action("Cafe Settings", VendorType.ANALYTICS, data, "Settings: "));
    }

    @Override
    protected boolean persistString(String value) {
        SettingsApi settingsApi = XplatCoreLib.getXplatCore().getSettingsApi();

        if (getKey().equals(getContext().getString(R.string.pref_login_method))) {
            // Reuses the current lock timeout so that only the method changes.
            int timeout = settingsApi.getAuthSettings().getLockTimeoutInMinutes();
            // The value must be the name of an IdentityType constant, or valueOf throws
            // IllegalArgumentException.
            IdentityType type = IdentityType.valueOf(value.toString());

            settingsApi.setValidateUnlockSettings(type, timeout);

            sendAnalytics(Utils.getIdentityTypeDisplayValue(type), "Method", "Login");
        } else if (getKey().equals(getContext().getString(R.string.pref_trading_method))) {
            setTradingValidationMethod(value);
        } else if (getKey().equals(getContext().getString(R.string.pref_cash_movement_method))) {
            IdentityType type = IdentityType.valueOf(value.toString());

            // Cash validation is always saved with a timeout of 0.
            settingsApi.setValidateCashSettings(type, 0);

            sendAnalytics(Utils.getIdentityTypeDisplayValue(type), "Method", "Cash Movement");
        }

        // After the auth settings are updated, the value is also stored through the base class.
        return super.persistString(value);
    }

    /**
     * The new method must be an IdentityType name. Moving to PIN from any other method waits for
     * the new-PIN flow; moving PIN to PIN, or to any other method, applies at once with the
     * existing trade timeout.
     */
    private void setTradingValidationMethod(Object newValue) {
        SettingsApi settingsApi = XplatCoreLib.getXplatCore().getSettingsApi();
        int timeout = settingsApi.getAuthSettings().getTradeTimeoutInMinutes();
        IdentityType currentType = settingsApi.getAuthSettings().getTradeValidationMethod();
        final IdentityType newType = IdentityType.valueOf(newValue.toString());

        if (currentType != IdentityType.PIN && newType == IdentityType.PIN) {
            XplatCoreLib.getXplatCore().getAuthorizationApi()
                    .setNewPin(new ValidateIdentityCallback() {
                        @Override
                        public void result(@Nonnull ValidateIdentityResult validateIdentityResult) {
                            // The settings and timeout are fetched again inside the callback,
                            // because it runs after the PIN flow and the values read earlier may
                            // be stale.
                            SettingsApi settingsApi = XplatCoreLib.getXplatCore().getSettingsApi();
                            if (validateIdentityResult == ValidateIdentityResult.OK) {
                                int timeout = settingsApi.getAuthSettings().getTradeTimeoutInMinutes();
                                settingsApi.setValidateTradeSettings(IdentityType.PIN, timeout);
                            } else {
                                // If the PIN flow does not return OK, the list reverts to the
                                // trade method currently in effect, so the selection matches the
                                // real setting.
                                setValue(XplatCoreLib.getXplatCore()
                                        .getSettingsApi().getAuthSettings().getTradeValidationMethod().name());
                            }
                        }
                    });
        } else {
            settingsApi.setValidateTradeSettings(newType, timeout);
        }

        // Analytics for the new method is sent right away, even while the PIN flow is still
        // pending or ends up failing.
        sendAnalytics(Utils.getIdentityTypeDisplayValue(newType), "Method", "Trading");
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // For the three auth keys the cross-platform settings are the source of truth and
        // defaultReturnValue is ignored; any other key falls back to the base class.
        if (getKey().equals(getContext().getString(R.string.pref_login_method))) {
            return XplatCoreLib.getXplatCore()
                    .getSettingsApi().getAuthSettings().getUnlockValidationMethod().name();
        } else if (getKey().equals(getContext().getString(R.string.pref_trading_method))) {
            return XplatCoreLib.getXplatCore()
                    .getSettingsApi().getAuthSettings().getTradeValidationMethod().name();
        } else if (getKey().equals(getContext().getString(R.string.pref_cash_movement_method))) {
            return XplatCoreLib.getXplatCore()
                    .getSettingsApi().getAuthSettings().getCashValidationMethod().name();
        }

        return super.getPersistedString(defaultReturnValue);
    }
}
