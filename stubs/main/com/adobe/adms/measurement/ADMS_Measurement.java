/* Stand-in for Adobe's ADMS measurement library (com.adobe.adms.measurement, not served by any
 * registry): a plain analytics stand-in with only the members the app calls. It keeps the eVars and
 * props that are set and logs each hit. */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement instance;

    private final Map<Integer, String> evars = new HashMap<>();
    private final Map<Integer, String> props = new HashMap<>();
    private boolean ssl;
    private boolean debugLogging;
    private String reportSuiteIds;
    private String trackingServer;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void setEvar(int evar, String value) {
        evars.put(evar, value);
    }

    public void setProp(int prop, String value) {
        props.put(prop, value);
    }

    public void trackAppState(String state) {
        Log.d(TAG, "trackAppState " + state + " evars=" + evars + " props=" + props);
    }

    public void trackEvents(String events) {
        Log.d(TAG, "trackEvents " + events);
    }

    public void track() {
        Log.d(TAG, "track evars=" + evars + " props=" + props);
    }
}
