/*
 * Android implementation of PlatformServices. It builds the auth, EULA, settings, network,
 * websocket and thread services once and returns those same instances from each getter. Device
 * details are read from android.os.Build on every call. Localized strings are looked up by name in
 * the app's string resources. Uptime comes from SystemClock and the app version from
 * PackageManager, with fallbacks when a lookup fails.
 */
package com.bralador.xplat.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.bralador.xplat.core.util.AndroidPlatformThreads;
import com.bralador.xplat.core.util.Version;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class PlatformServicesImpl extends PlatformServices {

    private final AuthService authService;
    private final EulaService eulaService;

    private final Settings normalSettings;
    private final Settings secureSettings;

    private final Context context;
    /**
     * Field initializers run before the constructor body, so these two exist before any other
     * service is built.
     */
    private final Network network = new NetworkImpl();
    private final Websocket websocket = new WebsocketImpl();
    private final PlatformThreads platformThreads;

    public PlatformServicesImpl(@Nonnull Context context, @Nonnull String appId) {
        this.platformThreads = new AndroidPlatformThreads();
        this.context = context;
        this.authService = AuthServiceImpl.createInstance(context);
        this.eulaService = new EulaServiceImpl(context);
        this.normalSettings = new SettingsImpl(context);
        this.secureSettings = new SecureSettingsImpl(context, appId);
    }

    @Override
    public AuthService getAuthService() { return this.authService; }

    @CheckForNull
    @Override
    public EulaService getEulaService() { return this.eulaService; }

    @Override
    public void setEulaService(EulaService service) {
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public Network getNetwork() { return this.network; }

    @Override
    public Websocket getWebsocket() { return this.websocket; }

    @Override
    public PlatformThreads getPlatformThreads() { return this.platformThreads; }

    @Nonnull
    @Override
    public PlatformDetails getPlatformDetails() {
        return new PlatformDetails(OsType.DROID,
                                   Build.VERSION.RELEASE,
                                   "",
                                   Build.MANUFACTURER,
                                   Build.MODEL);
    }

    @Override
    public Settings getSettings(@Nonnull SettingsType type) {
        // SECURE maps to the store that was built with appId; every other type gets the normal
        // store.
        if (type == SettingsType.SECURE) {
            return this.secureSettings;
        } else {
            return this.normalSettings;
        }
    }

    @Nonnull
    @Override
    public String getLocalizedString(@Nonnull String id, @Nonnull String defaultVal) {
        String result = null;

        if (this.context != null) {
            try {
                // getIdentifier resolves a resource by name within this package and returns 0 when
                // none exists. An id of "app_title" finds R.string.app_title only if that resource
                // is defined.
                int stringId = context.getResources().getIdentifier(id, "string", context.getPackageName());
                if (stringId != 0) {
                    result = this.context.getResources().getString(stringId);
                }
            } catch (Exception e) {
                // Any lookup failure is treated like a missing resource, so the default is
                // returned instead of an exception.
                result = null;
            }
        }

        if (result == null) {
            result = defaultVal;
        }

        return result;
    }

    @Override
    public long getUptime() {
        // Returns milliseconds since boot, counting time spent in deep sleep, so the value keeps
        // advancing while the device sleeps.
        return SystemClock.elapsedRealtime();
    }

    @Nonnull
    @Override
    public String getAppVersion() {
        String versionName = "0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            versionName = new Version(packageInfo.versionName).toString(3);
        } catch (Exception e) {
            versionName = "0.0";
        }

        return versionName;
    }
}
