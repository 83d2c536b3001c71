/*
 * Shows an androidx BiometricPrompt inside an activity and turns the prompt's outcome into one
 * ValidateIdentityResult for a callback held in a static field. createIntent stores that callback
 * and packs the caller's parameters into a "params" bundle. onCreate builds the prompt once, and
 * onResume reads the parameters and shows the prompt again on every resume. The prompt callbacks
 * map success, repeated failures and errors to results, and the negative button leads into a chain
 * of option dialogs. sendResult posts to the main looper, delivers the result, clears the static
 * callback so that callback hears at most once, and finishes.
 */
package com.bralador.xplat.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.bralador.xplat.core.BiometricCallback;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.crypt.CryptoUtils;

import java.util.concurrent.Executor;

public class BiometricDialogActivity extends AppCompatActivity {
  /**
   * Static so the value set in createIntent reaches the activity instance created later; each
   * createIntent call replaces it.
   */
  private static BiometricCallback biometricCallback;
  private boolean showLoginOption;
  /**
   * The default is overwritten in onResume from the "retries" parameter before the prompt is
   * shown.
   */
  private int retriesAllowed = 4;
  private int failures;
  private BiometricPrompt prompt;

  private BiometricPrompt.AuthenticationCallback promptCallback = new BiometricPrompt.AuthenticationCallback() {
    // Set on every path that ends the flow except user cancel, so later onAuthenticationError
    // calls return early; no other callback checks it.
    private boolean callbackHandled = false;

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
      if (callbackHandled) {
        return;
      } else if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
        // This branch leaves callbackHandled false, but sendResult nulls the static callback, so a
        // second delivery cannot reach the caller.
        sendResult(ValidateIdentityResult.CANCELED);
      } else if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
        // The negative button opens the other login options.
        callbackHandled = true;
        handleOtherLoginOptionsButton();
      } else if (errorCode == BiometricPrompt.ERROR_TIMEOUT
          || errorCode == BiometricPrompt.ERROR_LOCKOUT
          || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
        // Timeout or lockout: fall back to the other login method.
        callbackHandled = true;
        sendResult(ValidateIdentityResult.FALLBACK);
      } else if (errorCode != BiometricPrompt.ERROR_CANCELED) {
        // Biometrics cannot be used here: fall back to the other login method.
        // ERROR_CANCELED is skipped because onResume shows the prompt again.
        callbackHandled = true;
        sendResult(ValidateIdentityResult.FALLBACK);
      }
    }

    @Override
    public void onAuthenticationFailed() {
      // The fallback is sent only after more failures than allowed: with "retries" of 4, failures
      // reaches 5 on the fifth bad read, and 5 > 4 sends FALLBACK.
      failures++;
      if (failures > retriesAllowed) {
        // Once the result is sent, later error callbacks are ignored.
        callbackHandled = true;
        sendResult(ValidateIdentityResult.FALLBACK);
      }
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
      sendResult(ValidateIdentityResult.OK);
    }
  };

  public static Intent createIntent(Context context, Bundle params, BiometricCallback callback) {
    // Stored before the activity exists; starting a second flow before the first one reports
    // replaces the earlier callback.
    biometricCallback = callback;

    Intent intent = new Intent(context, BiometricDialogActivity.class);
    // NEW_TASK lets a non-activity context such as the application start this activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("params", params);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The main executor makes every prompt callback run on the UI thread.
    Executor executor = ContextCompat.getMainExecutor(getBaseContext());
    prompt = new BiometricPrompt(this, executor, promptCallback);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Only "show", in any letter case, enables the extra login option; a missing parameter falls
    // back to "hide".
    showLoginOption = getParam("showLoginOption", "hide").equalsIgnoreCase("show");
    // A non-numeric "retries" value makes parseInt throw NumberFormatException.
    retriesAllowed = Integer.parseInt(getParam("retries", "4"));

    // A tap on the negative button arrives in the callback as ERROR_NEGATIVE_BUTTON, which opens
    // the other-options dialog.
    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
        .setTitle(getString(R.string.xplat_biometric_title))
        .setSubtitle(getSubtitleMessage())
        .setNegativeButtonText(getString(R.string.xplat_btn_biometric_fallback))
        .setConfirmationRequired(false)
        .build();
    prompt.authenticate(promptInfo);
  }

  private String getSubtitleMessage() {
    // A missing username gives an empty string, which is masked and then formatted into the
    // subtitle.
    String user = CryptoUtils.maskString(getParam("username", ""));
    return getString(R.string.xplat_biometric_subtitle, user);
  }

  /**
   * Positive leads to FALLBACK and negative to CANCELED; neutral opens the reset dialog, whose
   * negative button returns here, so the user can move between the two dialogs until one sends a
   * result.
   */
  private void handleOtherLoginOptionsButton() {
    XplatCoreLib.getXplatCore().reportPageView("biometrics:other log-in options");
    new OtherLoginOptionsDialog(showLoginOption, this, new OtherLoginOptionsDialog.Callback() {
      @Override
      public void onPositiveButtonClicked() {
        sendResult(ValidateIdentityResult.FALLBACK);
      }

      @Override
      public void onNeutralButtonClicked() {
        handleLoginNewUserButton();
      }

      @Override
      public void onNegativeButtonClicked() {
        sendResult(ValidateIdentityResult.CANCELED);
      }
    });
  }

  private void handleLoginNewUserButton() {
    new LoginSettingsResetDialog(this, new LoginSettingsResetDialog.Callback() {
      @Override
      public void onPositiveButtonClicked() {
        sendResult(ValidateIdentityResult.LOGIN_NEW_USER);
      }

      @Override
      public void onNegativeButtonClicked() {
        handleOtherLoginOptionsButton();
      }
    });
  }

  private void sendResult(ValidateIdentityResult resultResponse) {
    // Posting defers delivery and finish() until the current callback or dialog click has
    // returned.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (biometricCallback != null) {
          biometricCallback.result(resultResponse);
          biometricCallback = null;
        }
        finish();
      }
    });
  }

  /**
   * Returns defValue when there is no intent, no "params" bundle, or no string under the key.
   */
  protected String getParam(String key, String defValue) {
    Intent intent = getIntent();
    if (intent != null) {
      Bundle params = intent.getBundleExtra("params");
      if (params != null) {
        return params.getString(key, defValue);
      }
    }
    return defValue;
  }
}
