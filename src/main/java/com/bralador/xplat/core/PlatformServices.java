/*
 * Abstract accessors for platform facilities: auth, EULA, networking, websockets, threads, device
 * details, settings stores, localized strings, uptime and app version. PlatformServicesImpl
 * supplies the Android versions.
 */
package com.bralador.xplat.core;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Interface that must be implemented by the platform services
 */
public abstract class PlatformServices {
    @CheckForNull
    public abstract AuthService getAuthService();

    @CheckForNull
    public abstract EulaService getEulaService();

    public abstract void setEulaService(@CheckForNull EulaService service);

    @CheckForNull
    public abstract Network getNetwork();

    @CheckForNull
    public abstract Websocket getWebsocket();

    @CheckForNull
    public abstract PlatformThreads getPlatformThreads();

    @Nonnull
    public abstract PlatformDetails getPlatformDetails();

    /**
     * Returns the settings store for the requested type, and may return null under this contract.
     */
    @CheckForNull
    public abstract Settings getSettings(@Nonnull SettingsType type);

    @Nonnull
    public abstract String getLocalizedString(@Nonnull String id, @Nonnull String defaultVal);

    public abstract long getUptime();

    @Nonnull
    public abstract String getAppVersion();

}
