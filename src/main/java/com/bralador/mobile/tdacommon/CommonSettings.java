/*
 * Reads the general show-overlays preference through the application-wide settings manager,
 * fetched from Base on every call.
 */
package com.bralador.mobile.tdacommon;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;

public class CommonSettings {

	private static SettingsManager sm(){
		return Base.getSettingsManager();
	}

	public static boolean isOverlaysEnabled() {
		return sm().getBooleanSetting(R.string.pref_general_key_show_overlays, true, false);
	}



}
