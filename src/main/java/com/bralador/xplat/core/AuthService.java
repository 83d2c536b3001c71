/*
 * Declares the platform operations the core relies on: password, PIN, new-PIN, message and
 * biometric prompts, biometric capability queries, starting or cancelling an authorization-code
 * login, and creating code verifiers. The prompt and login methods return nothing and report
 * through an optional callback, each taking its settings as a string-to-string config map.
 * AuthServiceImpl is the Android implementation.
 */
package com.bralador.xplat.core;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings("null")
public abstract class AuthService {
    public abstract void requestPassword(@Nonnull HashMap<String, String> config, @CheckForNull PasscodeCallback callback);
    public abstract void requestPin(@Nonnull HashMap<String, String> config, @CheckForNull PasscodeCallback callback);
    public abstract void requestNewPin(@Nonnull HashMap<String, String> config, @CheckForNull PasscodeCallback callback);
    public abstract void showMessage(@Nonnull MessageInfo msg, @CheckForNull MessageCallback callback);
    public abstract void requestBiometric(@Nonnull HashMap<String, String> config, @CheckForNull BiometricCallback callback);

    @Nonnull
    public abstract BiometricType getSupportedBiometricType();

    @Nonnull
    public abstract BiometricStatus getBiometricStatus();

    public abstract void requestAuthCode(@Nonnull HashMap<String, String> config, @Nonnull AuthCodeRequest authCodeRequest, @CheckForNull AuthCodeCallback callback);
    public abstract void requestUpgradeAuthCode(@Nonnull HashMap<String, String> config, @Nonnull AuthCodeRequest authCodeRequest, @Nonnull String username, @CheckForNull AuthCodeCallback callback);
    public abstract void cancelAuthCodeRequest();

    @Nonnull
    public abstract CodeVerifier createCodeVerifier();

}
