/* Stand-in for the Tealium SDK (com.tealium.library, not served by any registry): a plain analytics
 * stand-in with only the members the app calls. Remote commands are kept by id; tracked views and
 * events are logged. */
package com.tealium.library;

import android.app.Application;
import android.util.Log;

import com.tealium.internal.tagbridge.RemoteCommand;

import java.util.HashMap;
import java.util.Map;

public final class Tealium {
    private static final String TAG = "Tealium";
    private static final Map<String, Tealium> instances = new HashMap<>();

    private final Config config;
    private final Map<String, RemoteCommand> remoteCommands = new HashMap<>();

    private Tealium(Config config) {
        this.config = config;
    }

    public static Tealium createInstance(String name, Config config) {
        Tealium tealium = new Tealium(config);
        instances.put(name, tealium);
        return tealium;
    }

    public void trackView(String viewName, Map<String, ?> data) {
        Log.d(TAG, "trackView " + viewName + " " + data);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        Log.d(TAG, "trackEvent " + eventName + " " + data);
    }

    public void addRemoteCommand(RemoteCommand command) {
        remoteCommands.put(command.getCommandId(), command);
    }

    /** The account, profile and environment the instance reports to. */
    public static final class Config {
        private final Application application;
        private final String account;
        private final String profile;
        private final String environment;
        private String forceOverrideLogLevel;

        private Config(Application application, String account, String profile, String environment) {
            this.application = application;
            this.account = account;
            this.profile = profile;
            this.environment = environment;
        }

        public static Config create(Application application, String account, String profile, String environment) {
            return new Config(application, account, profile, environment);
        }

        public Config setForceOverrideLogLevel(String logLevel) {
            this.forceOverrideLogLevel = logLevel;
            return this;
        }
    }
}
