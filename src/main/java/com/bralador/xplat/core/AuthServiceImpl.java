/*
 * Implements the platform prompts on Android by building an Intent for a dialog or login activity
 * and starting it from the stored Context, handing the caller's callback to the intent factory.
 * createInstance is the only place context and handler are set, and it binds the handler to the
 * main looper so delayed launches run on the UI thread. Password, PIN, biometric and message
 * prompts are posted after DIALOG_DELAY, while new-PIN and login intents start at once. With a
 * null context each request method instead answers the callback immediately with a fallback
 * result.
 */
package com.bralador.xplat.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bralador.xplat.core.activities.BiometricDialogActivity;
import com.bralador.xplat.core.activities.FingerprintDialogActivity;
import com.bralador.xplat.core.activities.LoginActivity;
import com.bralador.xplat.core.activities.MessageDialogActivity;
import com.bralador.xplat.core.activities.PasswordDialogActivity;
import com.bralador.xplat.core.activities.PinDialogActivity;
import com.bralador.xplat.core.util.AuthUtils;
import com.bralador.xplat.core.util.PKCECodeVerifier;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class AuthServiceImpl extends AuthService  {

    // delay before the dialog activities are started
    private static final long DIALOG_DELAY = 200;

    /**
     * Both stay null unless createInstance set them; each method that uses them checks context
     * first, so a null context also leaves handler unused.
     */
    private Handler handler;
    private Context context;
    /**
     * Static and weak, so it is shared by all instances and does not keep a finished login
     * activity alive; cancelAuthCodeRequest reads it, and this class never assigns it.
     */
    public static WeakReference<LoginActivity> loginActivity;

    public static AuthService createInstance(Context context) {
        AuthServiceImpl service = new AuthServiceImpl();
        service.context = context;
        service.handler = new Handler(Looper.getMainLooper());
        return service;
    }

    /**
     * Copies every entry as a string extra; an empty map yields an empty Bundle, and a null value
     * is stored as null under its key.
     */
    private static Bundle asBundle(@Nonnull HashMap<String, String> config) {
        Bundle configBundle = new Bundle();
        for (HashMap.Entry<String, String> entry : config.entrySet()) {
            configBundle.putString(entry.getKey(), entry.getValue());
        }
        return configBundle;
    }

    @Nonnull
    @Override
    public BiometricType getSupportedBiometricType() {
        // Without a Context no capability can be queried, so NONE is reported instead of failing.
        if (context != null) {
            return AuthUtils.getBiometricType(context);
        } else {
            return BiometricType.NONE;
        }
    }

    @Nonnull
    @Override
    public BiometricStatus getBiometricStatus(){
        if (context != null) {
            return AuthUtils.getBiometricStatus(context);
        } else {
            return BiometricStatus.NOT_AVAILABLE;
        }

    }

    @Override
    public void showMessage(@Nonnull final MessageInfo message, @CheckForNull final MessageCallback callback) {
        if (context != null) {
            // The intent is built inside the posted Runnable, about 200 ms after the call and on
            // the main thread, not at call time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = MessageDialogActivity.createIntent(context, message, callback);
                    context.startActivity(intent);
                }
            }, DIALOG_DELAY);
        } else if (callback != null) {
            // Falls back to an immediate MessageResult holding null so a waiting caller is still
            // answered.
            callback.result(new MessageResult(null));
        }
    }

    @Override
    public void requestBiometric(@Nonnull final HashMap<String, String> config, @CheckForNull final BiometricCallback callback) {
        if (context != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // API 29 and above (above Android 9) use the biometric dialog activity; API 28
                    // and below use the fingerprint dialog activity.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        intent = BiometricDialogActivity.createIntent(context, asBundle(config), callback);
                    } else {
                        intent = FingerprintDialogActivity.createIntent(context, asBundle(config), callback);
                    }
                    context.startActivity(intent);
                }

            }, DIALOG_DELAY);
        } else if (callback != null) {
            callback.result(ValidateIdentityResult.CANCELED);
        }
    }

    @Override
    public void requestPassword(@Nonnull final HashMap<String, String> config, @CheckForNull final PasscodeCallback callback) {
        if (context != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = PasswordDialogActivity.createIntent(context, asBundle(config), callback);
                    context.startActivity(intent);
                }
            }, DIALOG_DELAY);
        } else if (callback != null){
            callback.result(ValidateIdentityResult.CANCELED, null);
        }
    }

    @Override
    public void requestPin(@Nonnull final HashMap<String, String> config, @CheckForNull final PasscodeCallback callback) {
        if (context != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = PinDialogActivity.createInputIntent(context, asBundle(config), callback);
                    context.startActivity(intent);
                }
            }, DIALOG_DELAY);
        } else if (callback != null) {
            callback.result(ValidateIdentityResult.CANCELED, null);
        }
    }

    @Override
    public void requestNewPin(@Nonnull HashMap<String, String> config, @CheckForNull final PasscodeCallback callback) {
        if (context != null) {
            // Unlike the other prompts, this intent is built and started synchronously on the
            // calling thread, without DIALOG_DELAY.
            Intent intent = PinDialogActivity.createNewPinIntent(context, asBundle(config), callback);
            context.startActivity(intent);
        } else if (callback != null) {
            callback.result(ValidateIdentityResult.CANCELED, null);
        }
    }

    @Override
    public void requestAuthCode(@Nonnull HashMap<String, String> config, @Nonnull AuthCodeRequest authCodeRequest, @CheckForNull AuthCodeCallback callback) {
        if (context != null) {
            Intent intent = LoginActivity.createLoginIntent(context, asBundle(config), authCodeRequest, callback);
            context.startActivity(intent);
        } else if (callback != null) {
            // Failure path: the callback gets Result.FAILED, an error with code 0, and no auth
            // code.
            ErrorResponse error = new ErrorResponse("Context not set.", 0);
            callback.result(new AuthCodeResponse(error, Result.FAILED, null ));
        }
    }

    @Override
    public void requestUpgradeAuthCode(@Nonnull HashMap<String, String> config, @Nonnull AuthCodeRequest authCodeRequest, @Nonnull String username, @CheckForNull AuthCodeCallback callback) {
        if (context != null) {
            // Also passes username to the upgrade intent; otherwise behaves like requestAuthCode,
            // including the same missing-context failure.
            Intent intent = LoginActivity.createUpgradeIntent(context, asBundle(config), authCodeRequest, username, callback);
            context.startActivity(intent);
        } else if (callback != null) {
            ErrorResponse error = new ErrorResponse("Context not set.", 0);
            callback.result(new AuthCodeResponse(error, Result.FAILED, null ));
        }
    }

    @Override
    public void cancelAuthCodeRequest(){
        // Only finishes a login activity that is still referenced; with no reference, or one
        // already collected, nothing happens, and no callback is invoked here.
        if(AuthServiceImpl.loginActivity != null){
            Activity activity = AuthServiceImpl.loginActivity.get();
            if(activity != null){
                activity.finish();
            }
        }
    }

    @Nonnull
    @Override
    public CodeVerifier createCodeVerifier() {
        // Each call builds a new PKCECodeVerifier and copies its verifier, challenge and method
        // into a CodeVerifier, so no two calls share a verifier.
        PKCECodeVerifier codeVerifier = new PKCECodeVerifier();
        return new CodeVerifier(codeVerifier.getCodeVerifier(),
                codeVerifier.getCodeChallenge(),
                codeVerifier.getCodeChallengeMethod());
    }

}
