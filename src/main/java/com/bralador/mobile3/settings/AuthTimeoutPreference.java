/*
 * A list preference for the login or trade timeout in minutes. It reads the current timeout from
 * the cross-platform auth settings as a decimal string. On write it parses the choice and saves it
 * together with the validation method already in effect, sends analytics, and then also stores the
 * value through the base class.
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
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.HashMap;

public class AuthTimeoutPreference extends ListPreference {

    public AuthTimeoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Keys ending in "*" skip initialisation, and for other keys the stored value is always
        // read.
        if (getKey().endsWith("*")) {
            return;
        }
        String value = getPersistedString((String) defaultValue);
        setValue(value);
    }

    @Override
    protected boolean persistString(String value) {
        SettingsApi settingsApi = XplatCoreLib.getXplatCore().getSettingsApi();

        if (getKey().equals(getContext().getString(R.string.pref_trade_pass_timeout))) {
            IdentityType type = settingsApi.getAuthSettings().getTradeValidationMethod();

            // The value must be a decimal integer string, or parseInt throws
            // NumberFormatException. For example, "15" saves 15 minutes and leaves the current
            // trade method unchanged.
            settingsApi.setValidateTradeSettings(type, Integer.parseInt(value));

            sendAnalytics(value, "Timeout", "Trading");
        } else if (getKey().equals(getContext().getString(R.string.pref_login_timeout))) {
            IdentityType type = settingsApi.getAuthSettings().getUnlockValidationMethod();

            settingsApi.setValidateUnlockSettings(type, Integer.parseInt(value));

            sendAnalytics(value, "Timeout", "Login");
        }

        return super.persistString(value);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (getKey().equals(getContext().getString(R.string.pref_trade_pass_timeout))) {
            // A timeout of 5 minutes becomes "5", so entry values must use the same plain decimal
            // form to be matched.
            return Integer.toString(XplatCoreLib.getXplatCore()
                    .getSettingsApi().getAuthSettings().getTradeTimeoutInMinutes());
        } else if (getKey().equals(getContext().getString(R.string.pref_login_timeout))) {
            return Integer.toString(XplatCoreLib.getXplatCore()
                    .getSettingsApi().getAuthSettings().getLockTimeoutInMinutes());
        }

        return super.getPersistedString(defaultReturnValue);
    }

    /**
     * Same two-event shape as the method preference, with the label "Timeout" and the raw minutes
     * as the value.
     */
    private void sendAnalytics(String timeout, String label, String page) {
        Tracker.track(new Tag(4, label + " :" + page + ":"
                + timeout));

        HashMap<String,String> data = Maps.newHashMap();
        data.put(label, page);
        data.put("Value", timeout);
        Tracker.track(new Action("Cafe Settings", VendorType.ANALYTICS, data, "Settings: "));
    }
}
