/*
 * Abstract settings API whose concrete proxy, CppProxy, forwards every call to a native object
 * named by a long handle. The calls read and replace the AuthorizationSettings, record
 * per-IdentityType integer settings for unlock, trade and cash validation, store an optional PIN,
 * and set the Cafe splash page flag. The proxy checks the handle at construction and frees the
 * native object at most once, on destroy or during finalization.
 */
package com.bralador.xplat.core;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**Settings API to perform various Settings tasks in core.*/
@SuppressWarnings({"unused", "ALL", "FieldCanBeLocal"})
public abstract class SettingsApi {

    /**Get Auth Settings.*/
    @Nonnull
    public abstract AuthorizationSettings getAuthSettings();

    /**Set Auth Settings.*/
    @Nonnull
    public abstract AuthorizationSettings setAuthSettings(
        @Nonnull
        AuthorizationSettings authSettings
    );

    /**Set Unlock/Show user settings.*/
    public abstract void setValidateUnlockSettings(
        @Nonnull
        IdentityType identityType,
        int userSetting
    );

    /**Set Trade/Show user settings.*/
    public abstract void setValidateTradeSettings(
        @Nonnull
        IdentityType identityType,
        int userSetting
    );

    /**Set Cash/Show user settings.*/
    public abstract void setValidateCashSettings(
        @Nonnull
        IdentityType identityType,
        int userSetting
    );

    /**Persist validated PIN.*/
    public abstract void setValidatePin(
        @CheckForNull
        String pin
    );

    /**Set the show Cafe splash page setting.*/
    public abstract void setShowCafeSplashPageSetting();

    private static final class CppProxy extends SettingsApi
    {
        /**
         * Handle of the native object, passed as the first argument of every native_ method.
         */
        private final long nativeRef;
        /**
         * Tracks whether the native object has been freed. It starts false and is only ever set to
         * true.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected up front, so no native method is called with it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag atomically, so if destroy and finalize both run, only the
            // first one frees the native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native object if destroy was never called, then continues normal
            // finalization.
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
        public AuthorizationSettings getAuthSettings()
        {
            return native_getAuthSettings(this.nativeRef);
        }
        private native AuthorizationSettings native_getAuthSettings(long _nativeRef);

        /**
         * Hands the settings to native code and returns its result, and the abstract declaration
         * marks both as non-null.
         */
        public AuthorizationSettings setAuthSettings(AuthorizationSettings authSettings)
        {
            return native_setAuthSettings(this.nativeRef,authSettings);
        }
        private native AuthorizationSettings native_setAuthSettings(long _nativeRef, AuthorizationSettings authSettings);

        public void setValidateUnlockSettings(IdentityType identityType, int userSetting)
        {
            native_setValidateUnlockSettings(this.nativeRef,identityType,userSetting);
        }
        private native void native_setValidateUnlockSettings(long _nativeRef, IdentityType identityType, int userSetting);

        public void setValidateTradeSettings(IdentityType identityType, int userSetting)
        {
            native_setValidateTradeSettings(this.nativeRef,identityType,userSetting);
        }
        private native void native_setValidateTradeSettings(long _nativeRef, IdentityType identityType, int userSetting);

        public void setValidateCashSettings(IdentityType identityType, int userSetting)
        {
            native_setValidateCashSettings(this.nativeRef,identityType,userSetting);
        }
        private native void native_setValidateCashSettings(long _nativeRef, IdentityType identityType, int userSetting);

        public void setValidatePin(String pin)
        {
            // pin may be null, as the abstract declaration allows, and is passed to native code
            // unchanged.
            native_setValidatePin(this.nativeRef,pin);
        }
        private native void native_setValidatePin(long _nativeRef, String pin);

        public void setShowCafeSplashPageSetting()
        {
            native_setShowCafeSplashPageSetting(this.nativeRef);
        }
        private native void native_setShowCafeSplashPageSetting(long _nativeRef);
    }
}
