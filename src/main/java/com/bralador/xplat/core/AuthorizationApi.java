/*
 * Declares the authorization operations backed by native code: application lifecycle state,
 * identity checks, PIN setup, login and logout, trade and cash unlocking, and token refresh,
 * upgrade, revoke and renewal. The nested CppProxy is the only implementation here. It holds a
 * native handle and forwards each call, with its arguments and callback, to a native method that
 * takes the handle first. Asynchronous outcomes come back through the passed callbacks, while the
 * getters return directly, and the handle is released once, by an explicit destroy or when the
 * proxy is finalized.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings({"EmptyMethod", "JniMissingFunction", "null"})
public abstract class AuthorizationApi {
    @Nonnull
    public abstract LifecycleState setApplicationState(@Nonnull ApplicationState state);
    // Returns nothing and takes a nullable callback, so any result is reported later through the
    // callback, not returned.
    public abstract void validateIdentity(@Nonnull IdentityType type, @CheckForNull ValidateIdentityCallback callback);
    public abstract void setNewPin(@CheckForNull ValidateIdentityCallback callback);
    @Nonnull
    public abstract ArrayList<IdentityType> getLoginMethods(@Nonnull LoginMethodsType type);
    @Nonnull
    public abstract BiometricType getSupportedBiometricType();
    @Nonnull
    public abstract BiometricStatus getBiometricStatus();
    public abstract void login();
    public abstract void logout(boolean clearUserSettings);
    public abstract void loginNewUser();
    public abstract void unlockTrade(@CheckForNull ValidateIdentityCallback callback);
    public abstract void unlockCash(@CheckForNull ValidateIdentityCallback callback);
    public abstract void refreshAccessToken(@CheckForNull AccessTokenCallback callback);
    public abstract void upgradeAccessToken(@Nonnull ArrayList<AuthScope> scopes, @CheckForNull AccessTokenCallback callback);
    public abstract void revokeToken();
    public abstract void forceRenewToken();
    public abstract void showChangedUserMessage();

    @SuppressWarnings("ALL")
    private static final class CppProxy extends AuthorizationApi
    {
        /**
         * Handle to the native object; every native call receives it so the native side can find
         * its instance.
         */
        private final long nativeRef;
        /**
         * Guards destroy so the native object is released at most once, even if destroy and
         * finalize both run or race on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is rejected at once, so every constructed proxy carries a non-zero
         * nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the previous flag, so only the first caller reaches nativeDestroy and
         * later calls return immediately. The forwarding methods do not check the flag, so a proxy
         * must not be used after destroy.
         */
        public void destroy()
        {
            if (destroyed.getAndSet(true))
                return;
            nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long _nativeRef);
        @Override
        public LifecycleState setApplicationState(ApplicationState state)
        {
            return native_setApplicationState(this.nativeRef, state);
        }
        private native LifecycleState native_setApplicationState(long _nativeRef, ApplicationState state);
        /**
         * Like every forwarding method below, this only prepends the handle to the arguments and
         * returns whatever the native method returns.
         */
        @Override
        public void validateIdentity(IdentityType type, ValidateIdentityCallback callback)
        {
            native_validateIdentity(this.nativeRef, type, callback);
        }
        private native void native_validateIdentity(long _nativeRef, IdentityType type, ValidateIdentityCallback callback);
        @Override
        public void setNewPin(ValidateIdentityCallback callback)
        {
            native_setNewPin(this.nativeRef, callback);
        }
        private native void native_setNewPin(long _nativeRef, ValidateIdentityCallback callback);
        @Override
        public ArrayList<IdentityType> getLoginMethods(LoginMethodsType type)
        {
            return native_getLoginMethods(this.nativeRef, type);
        }
        private native ArrayList<IdentityType> native_getLoginMethods(long _nativeRef, LoginMethodsType type);
        @Override
        public BiometricType getSupportedBiometricType()
        {
            return native_getSupportedBiometricType(this.nativeRef);
        }
        private native BiometricType native_getSupportedBiometricType(long _nativeRef);
        @Override
        public BiometricStatus getBiometricStatus()
        {
            return native_getBiometricStatus(this.nativeRef);
        }
        private native BiometricStatus native_getBiometricStatus(long _nativeRef);
        @Override
        public void login()
        {
            native_login(this.nativeRef);
        }
        private native void native_login(long _nativeRef);
        @Override
        public void logout(boolean clearUserSettings)
        {
            native_logout(this.nativeRef, clearUserSettings);
        }
        private native void native_logout(long _nativeRef, boolean clearUserSettings);
        @Override
        public void loginNewUser()
        {
            native_loginNewUser(this.nativeRef);
        }
        private native void native_loginNewUser(long _nativeRef);
        @Override
        public void unlockTrade(ValidateIdentityCallback callback)
        {
            native_unlockTrade(this.nativeRef, callback);
        }
        private native void native_unlockTrade(long _nativeRef, ValidateIdentityCallback callback);
        @Override
        public void unlockCash(ValidateIdentityCallback callback)
        {
            native_unlockCash(this.nativeRef, callback);
        }
        private native void native_unlockCash(long _nativeRef, ValidateIdentityCallback callback);
        @Override
        public void refreshAccessToken(AccessTokenCallback callback)
        {
            native_refreshAccessToken(this.nativeRef, callback);
        }
        private native void native_refreshAccessToken(long _nativeRef, AccessTokenCallback callback);
        @Override
        public void upgradeAccessToken(ArrayList<AuthScope> scopes, AccessTokenCallback callback)
        {
            native_upgradeAccessToken(this.nativeRef, scopes, callback);
        }
        private native void native_upgradeAccessToken(long _nativeRef, ArrayList<AuthScope> scopes, AccessTokenCallback callback);
        @Override
        public void revokeToken()
        {
            native_revokeToken(this.nativeRef);
        }
        private native void native_revokeToken(long _nativeRef);
        @Override
        public void forceRenewToken()
        {
            native_forceRenewToken(this.nativeRef);
        }
        private native void native_forceRenewToken(long _nativeRef);
        @Override
        public void showChangedUserMessage()
        {
            native_showChangedUserMessage(this.nativeRef);
        }
        private native void native_showChangedUserMessage(long _nativeRef);
    }
}
