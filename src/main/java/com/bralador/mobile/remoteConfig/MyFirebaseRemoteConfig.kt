/*
 * Wraps Firebase Remote Config for the app. Building an instance registers the bundled XML
 * defaults and picks how old cached values may be before a fetch goes to the server.
 * fetchRemoteConfigData then fetches and activates the values, clears the parsed JSON cache and
 * posts an update event. The companion's static readers work in two ways: boolean and string flags
 * are read straight from the Firebase singleton, while JSON values are parsed once per key into
 * the shared JsonCache. The CONFIG_STALE setting forces one fetch with no cache age, and a
 * successful fetch resets it.
 */
package com.bralador.mobile.remoteConfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bralador.mobile.Base
import com.bralador.mobile.api.R
import com.bralador.mobile.event.FirebaseDataUpdateEvent
import com.bralador.mobile.remoteConfig.model.TargetedAnalyticsVendorDO
import com.bralador.mobile.remoteConfig.model.TargetedDisclosureDO
import com.bralador.mobile.remoteConfig.model.XrayConfigDO
import com.bralador.mobile.util.TDALog

class MyFirebaseRemoteConfig(isLiveUpdate:Boolean?) {
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * 60 * 60 * 12 = 43200 seconds, which is twelve hours; this is the expiration used when stale
     * is false.
     */
    private var cacheExpiration: Long = 60 * 60 * 12
    /**
     * An explicit isLiveUpdate wins over the setting; only a null argument falls back to the
     * stored CONFIG_STALE flag.
     */
    private val stale = isLiveUpdate ?: Base.getSettingsManager().getBooleanSetting(CONFIG_STALE, false, false)


    init {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        if (stale) {
            // A zero expiration makes the fetch go to the server instead of returning values
            // cached within the interval.
            cacheExpiration =  if (stale) 0 else remoteConfig.getLong(FETCH_INTERVAL_KEY)
        }
    }


    fun fetchRemoteConfigData() {
        // The fetched values stay invisible to the getters until activate() succeeds below.
        remoteConfig.fetch(cacheExpiration)

                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The cache is cleared only after activation, so JSON readers re-parse the
                        // new values; the event tells listeners to read again.
                        remoteConfig.activate().addOnSuccessListener {
                            jsonCache.clear()
                            Base.postEvent(FirebaseDataUpdateEvent())
                        }

                        if (stale) {
                            // Clearing the flag means later instances built with a null argument
                            // use the twelve-hour expiration.
                            Base.getSettingsManager().putBooleanSetting(CONFIG_STALE, false, false)
                        }

                        TDALog.w(TAG, "Remote config data fetched successfully")
                        TDALog.w(TAG, "Cache expiration : $cacheExpiration")
                        // This clear runs before activate() completes, so a read in between can
                        // refill the cache from the old values. The clear in the activate() listener covers that case.
                        jsonCache.clear()
                    } else TDALog.w(TAG, "Fetching Remote config data failed")
                }
                .addOnFailureListener{ TDALog.w(TAG, "Fetching Remote config data failed") }

    }

    /**
     * Memoizes parsed JSON values by key. A null result is stored as well, so a key that failed to
     * parse is not retried until clear().
     */
    private class JsonCache {
        private val dataCache = mutableMapOf<String, Any?>()

        fun clear() {
            if (dataCache.isNotEmpty()) dataCache.clear()
        }

        // Parses the remote value; falls back to the bundled XML defaults if parsing fails
        inline fun <reified T> getData(key: String): T {
            // containsKey is used rather than a null check, so a cached null still counts as a
            // hit.
            if(!dataCache.containsKey(key)) {
                dataCache[key] = try {
                    fromJson<T>(FirebaseRemoteConfig.getInstance().getString(key)) as T
                } catch (e: Exception) {
                    (DefaultsXmlParser.getDefaultsFromXml(Base.getContext(), R.xml.remote_config_defaults)[key] as String?)?.let {
                        fromJson<T>(it) as T
                    }
                }
            }

            return dataCache[key] as T
        }
    }

    companion object {
        private val TAG: String? = MyFirebaseRemoteConfig::class.java.simpleName // Use a TAG with 23 or less characters...
        private const val XRAY_REMOTE_KEY = "xray"
        private const val FETCH_INTERVAL_KEY = "fetch_minimum_interval"
        private const val SMART_TEXT_REMOTE_KEY = "use_smart_text"
        private const val BENZINGA_LOGO_REMOTE_KEY = "use_benzinga_logo"
        private const val COBROWSE_REMOTE_KEY = "show_cobrowse"
        private const val MUTUAL_FUNDS_REMOTE_KEY = "show_mutual_fund"
        private const val CHART_COMPARISON_REMOTE_KEY = "show_chart_comparison"
        private const val CALENDAR_EVENTS_REMOTE_KEY = "show_calendar_events"
        private const val EULA_VERSION_KEY = "eula_version"
        private const val USE_DIGS_ORDER_STATUS_REMOTE_KEY = "use_digs_order_status"
        private const val TARGETED_DISCLOSURES_KEY = "targeted_disclosures"
        private const val DISABLE_VENDOR_KEY = "disable"
        private const val ANALYTICS_VENDOR_KEY = "analytics_vendors"
        private const val TH_DASHBOARD_MESSAGES = "th_dashboardMessages"
        private const val TH_LAST_DATES_MESSAGES = "th_lastDatesMessages"
        private const val TH_MORE_MENU ="th_moreMenu"
        private const val TH_BIOMETRIC_INTERCEPT = "th_biometricIntercept"
        const val CONFIG_STALE = "CONFIG_STALE"

        /**
         * This single cache is shared by every instance and by all static readers; only
         * fetchRemoteConfigData clears it.
         */
        private val jsonCache = JsonCache()

        /**
         * The anonymous TypeToken subclass keeps the full generic type, for example
         * List<TargetedDisclosureDO>, so Gson builds those element classes rather than plain maps.
         */
        inline fun <reified T> fromJson(json: String): T  = Gson().fromJson(json, object : TypeToken<T>() {}.type)

        /**
         * Boolean flags are not cached; each call reads the currently active value, so it changes
         * right after activation.
         */
        fun showCobrowse():Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(COBROWSE_REMOTE_KEY)
        }

        fun useSmartText():Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(SMART_TEXT_REMOTE_KEY)
        }

        fun useBenzingaLogo():Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(BENZINGA_LOGO_REMOTE_KEY)
        }

        fun showChartComparison(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(CHART_COMPARISON_REMOTE_KEY)
        }

        fun showCalendarEvents(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(CALENDAR_EVENTS_REMOTE_KEY)
        }

        fun showMutualFund(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(MUTUAL_FUNDS_REMOTE_KEY)
        }

        @JvmStatic
        fun enabledDashboardMessages(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(TH_DASHBOARD_MESSAGES)
        }

        @JvmStatic
        fun enabledLastDatesMessages(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(TH_LAST_DATES_MESSAGES)
        }

        @JvmStatic
        fun enabledMoreMenu(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(TH_MORE_MENU)
        }

        @JvmStatic
        fun enabledBiometricIntercept(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(TH_BIOMETRIC_INTERCEPT)
        }

        @JvmStatic
        fun getDisclosure(cusip:String) :TargetedDisclosureDO? {
            // Returns the first disclosure whose cusips contain the given value, or null if none
            // match.
            return jsonCache.getData<List<TargetedDisclosureDO>>(TARGETED_DISCLOSURES_KEY).find {
                it.cusips.contains(cusip)
            }
        }

        fun getDisabledVendors(): TargetedAnalyticsVendorDO? {
            val vendors = jsonCache.getData<Map<String, TargetedAnalyticsVendorDO>>(ANALYTICS_VENDOR_KEY)

            // Of the vendor map, only the entry under "disable" is returned; any other keys are
            // ignored.
            if(vendors.containsKey(DISABLE_VENDOR_KEY)) return  vendors[DISABLE_VENDOR_KEY]

            return null
        }

        fun xray(): XrayConfigDO? {
            // Parsed once and then served from the cache until the next successful activation.
            return jsonCache.getData<XrayConfigDO>(XRAY_REMOTE_KEY)
        }

        @JvmStatic
        fun getEulaVersion(): String {
            // Read live from the active config like the boolean flags, not through the JSON cache.
            return FirebaseRemoteConfig.getInstance().getString(EULA_VERSION_KEY)
        }

        @JvmStatic
        fun useDigsOrderStatus(): Boolean {
            return FirebaseRemoteConfig.getInstance().getBoolean(USE_DIGS_ORDER_STATUS_REMOTE_KEY)
        }
    }
}
