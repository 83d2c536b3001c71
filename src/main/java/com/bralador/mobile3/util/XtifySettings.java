/*
 * Writes a logged-in value as a string setting under R.string.logged_in through the shared
 * SettingsManager. hasLoggedIn is true only when the stored string equals "Yes", ignoring case.
 */
package com.bralador.mobile3.util;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile3.R;

public class XtifySettings {

    private static final SettingsManager sm() {
        return Base.getSettingsManager();
    }

    public static void setLoggedInSettings(String key, String value) {
        sm().putStringSetting(R.string.logged_in, value, false);
    }

    public static boolean hasLoggedIn() {
        return sm().getStringSetting(R.string.logged_in,"", false).equalsIgnoreCase("Yes");
    }
}
