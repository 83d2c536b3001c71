/*
 * Keeps the dark mode choice as one of four strings in the pref_dark_mode setting and maps it onto
 * AppCompatDelegate night modes. setDefaultThemePref normalises the stored value and returns a
 * string of the kind applyTheme accepts. applyTheme then pushes the mode to each activity on the
 * application's stack and sets the default. isDarkModeEnabled reads the live configuration rather
 * than the preference, and both the WebView darkening and the analytics attribute depend on it.
 */
package com.bralador.mobile3.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.localytics.androidx.Localytics
import com.bralador.mobile.Base
import com.bralador.mobile3.R
import com.bralador.mobile3.app.Application
import kotlin.jvm.JvmStatic

object DarkModeUtils {
    private const val MODE_NIGHT_FOLLOW_SYSTEM_PREF_VALUE = "MODE_NIGHT_FOLLOW_SYSTEM"
    private const val MODE_NIGHT_YES_PREF_VALUE = "MODE_NIGHT_YES"
    private const val MODE_NIGHT_NO_PREF_VALUE = "MODE_NIGHT_NO"
    private const val MODE_NIGHT_AUTO_BATTERY_PREF_VALUE = "MODE_NIGHT_AUTO_BATTERY"

    fun turnOnDarkModeForWebViewIfEnabled(context: Context, webSettings: WebSettings) {
        // Force dark is only ever switched on, and only when the WebView supports it and the
        // configuration is currently night; nothing here switches it off.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && isDarkModeEnabled(context)) {
            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON)
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                // User agent darkening only makes the WebView darken the page itself and ignore
                // any dark theme the page declares.
                WebSettingsCompat.setForceDarkStrategy(webSettings, WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY)
            }
        }
    }

    @JvmStatic
    fun isDarkModeEnabled(context: Context): Boolean {
        // Masking keeps only the night bits, so UI_MODE_NIGHT_UNDEFINED counts as disabled just as
        // UI_MODE_NIGHT_NO does.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun applyTheme(prefValue: String) {
        val mode = when (prefValue) {
            MODE_NIGHT_YES_PREF_VALUE -> AppCompatDelegate.MODE_NIGHT_YES
            MODE_NIGHT_AUTO_BATTERY_PREF_VALUE -> AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            MODE_NIGHT_FOLLOW_SYSTEM_PREF_VALUE -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else -> {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        }

        // Apply the mode to the activities that already exist, then make it the default for new ones.
        Application.getInstance().activityStack.forEach {
            (it as AppCompatActivity).delegate.localNightMode = mode
        }

        AppCompatDelegate.setDefaultNightMode(mode)
    }

    @JvmStatic
    fun setDefaultThemePref(): String {
        val settingsManager = Base.getSettingsManager()
        val prefMode = settingsManager.getStringSetting(R.string.pref_dark_mode, "", false)

        return when {
            // A missing setting reads as the empty default. Follow system is chosen only on
            // Android 10 (Q) and later, and the choice is saved so later reads skip this branch.
            prefMode.isBlank() -> {
                val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MODE_NIGHT_FOLLOW_SYSTEM_PREF_VALUE
                } else {
                    MODE_NIGHT_NO_PREF_VALUE
                }

                settingsManager.putStringSetting(R.string.pref_dark_mode, mode, false)
                mode
            }
            prefMode == MODE_NIGHT_AUTO_BATTERY_PREF_VALUE -> {
                // On Q and later a stored auto battery value is rewritten to follow system, while
                // older versions keep it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settingsManager.putStringSetting(
                            R.string.pref_dark_mode,
                            MODE_NIGHT_FOLLOW_SYSTEM_PREF_VALUE,
                            false
                    )

                    MODE_NIGHT_FOLLOW_SYSTEM_PREF_VALUE
                } else {
                    prefMode
                }
            }
            else -> {
                prefMode
            }
        }
    }

    @JvmStatic
    fun updateDarkModeLocalyticsAttribute(context: Context) {
        Localytics.setProfileAttribute(
                "Dark Mode",
                if (isDarkModeEnabled(context)) "Yes" else "No",
                Localytics.ProfileScope.APPLICATION
        )
    }
}
