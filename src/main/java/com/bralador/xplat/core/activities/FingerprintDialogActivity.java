/*
 * Fingerprint prompt on top of DialogActivity that reports one ValidateIdentityResult to a
 * callback held in a static field. createIntent stores the callback and parameters. onCreate sets
 * up the custom view, buttons and a FingerprintHelper, and blurs the underlying activities. The
 * helper listens only between onResume and onPause and reports through fingerprintResult. INVALID
 * reads increase a failure count that survives recreation and reveal the fallback button. Any
 * other result goes to sendResult, which calls the callback, clears it and finishes; finish also
 * removes the blur.
 */
package com.bralador.xplat.core.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bralador.xplat.core.BiometricCallback;
import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.AuthUtils;
import com.bralador.xplat.core.util.FingerprintHelper;
import com.bralador.xplat.core.util.crypt.CryptoUtils;

public class FingerprintDialogActivity extends DialogActivity
  implements FingerprintHelper.FingerprintResponder
{

  /**
   * Static so the callback set in createIntent reaches the new activity; each createIntent call
   * replaces it.
   */
  private static BiometricCallback biometricCallback;

  private static final String KEY_ATTEMPTS = "failedAttempts";

  private FingerprintHelper fingerprintHelper;
  private int failedAttempts;

  public static Intent createIntent(Context context, Bundle params,
    BiometricCallback callback)
  {
    biometricCallback = callback;

    Intent intent = new Intent(context, FingerprintDialogActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(EXTRA_PARAMS, params);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Restores the count after recreation, so onDialogShown can show the fallback button again
    // when earlier reads failed.
    if (savedInstanceState != null) {
      failedAttempts = savedInstanceState.getInt(KEY_ATTEMPTS, 0);
    }

    super.onCreate(savedInstanceState);

    setCustomView(R.layout.xplat_dialog_fingerprint);
    setTitleText(R.string.xplat_fingerprint_title);
    // Starts hidden; updateFallbackButton shows it after the first failed read.
    setNeutralButton(R.string.xplat_btn_identity_fallback, false);
    setNegativeButton(R.string.xplat_btn_cancel, true);

    String showLoginOption = getParam("showLoginOption", "hide");
    setOptionButton(R.string.xplat_btn_login_new_user,
      showLoginOption.equalsIgnoreCase("show"));

    fingerprintHelper = new FingerprintHelper(this, this);

    setUnderlyingActivityBlurry(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Listening stops on every pause and restarts in onResume, so no reads arrive while the dialog
    // is not in front.
    fingerprintHelper.stopListening();
  }

  @Override
  protected void onResume() {
    super.onResume();
    fingerprintHelper.startListening();
    updateMessage();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt(KEY_ATTEMPTS, failedAttempts);
  }

  @Override
  public void finish() {
    super.finish();

    // Blur is removed after super.finish(), on every exit path, because sendResult always ends
    // here.
    setUnderlyingActivityBlurry(false);
  }

  @Override
  protected void onDialogShown() {
    updateFallbackButton();
  }

  @Override
  protected void onDialogCanceled() {
    // The back press reports CANCELED through the same path as the cancel button.
    sendResult(ValidateIdentityResult.CANCELED);
  }

  private void updateFallbackButton() {
    String fallbackString = getParam("fallback", "password");
    // With "none" the neutral button stays as onCreate left it. Any other value, including the
    // default "password", shows it once a read has failed: after the first INVALID, failedAttempts
    // is 1, so the button appears and the try-again instructions replace the prompt text.
    if (!"none".equals(fallbackString)) {
      setButtonVisibility(DialogInterface.BUTTON_NEUTRAL, failedAttempts > 0);

      if (failedAttempts > 0) {
        TextView instructionView = (TextView) findViewById(R.id.instructions);
        if (instructionView != null) {
          instructionView.setText(R.string.xplat_fingerprint_try_again_msg_instructions);
          instructionView.setTextAppearance(R.style.Body1Text_Secondary);
        }
      }
    }
  }

  /**
   * Runs in onResume after super.onResume, so the status text set here replaces any try-again text
   * that onDialogShown has just set.
   */
  private void updateMessage() {
    TextView instructionView = (TextView) findViewById(R.id.instructions);
    instructionView.setText(getString(getInstructionLabel(),
        CryptoUtils.maskString(getParam("username", ""))));
    instructionView.setTextAppearance(R.style.Body1Text_Secondary);
  }

  /**
   * A status with no matching case leaves the id at 0.
   */
  private int getInstructionLabel() {
    int labelResourceId = 0;

    BiometricStatus status = AuthUtils.getFingerprintState(this);
    switch (status) {
      case NOT_AVAILABLE: labelResourceId = R.string.xplat_fingerprint_msg_not_available; break;
      case NOT_PERMITTED: labelResourceId = R.string.xplat_fingerprint_msg_not_permitted; break;
      case NOT_ENROLLED: labelResourceId = R.string.xplat_fingerprint_msg_not_enrolled; break;
      case NOT_SECURE: labelResourceId = R.string.xplat_fingerprint_msg_not_secure; break;
      case READY: labelResourceId = R.string.xplat_fingerprint_msg_instructions; break;
      default: break;
    }

    return labelResourceId;
  }

  /**
   * super is not called, so a button never finishes the dialog directly; neutral and negative go
   * through fingerprintResult, and the option button leaves it open until the reset dialog
   * answers.
   */
  @Override
  protected void onButtonClick(int which) {
    if (which == DialogInterface.BUTTON_NEUTRAL) {
      fingerprintResult(ValidateIdentityResult.FALLBACK);
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      fingerprintResult(ValidateIdentityResult.CANCELED);
    } else if (which == BUTTON_OPTION) {
      handleOptionButton();
    }
  }

  @Override
  public void fingerprintResult(ValidateIdentityResult resultResponse) {
    // A bad read keeps the dialog open and listening; only non-INVALID results end it.
    if (resultResponse == ValidateIdentityResult.INVALID) {
      ++failedAttempts;
      updateFallbackButton();
      return;
    }

    sendResult(resultResponse);
  }

  /**
   * Runs on the caller's thread without posting; the callback is cleared so it hears at most once
   * even if finish is reached again.
   */
  private void sendResult(ValidateIdentityResult resultResponse) {
    if (biometricCallback != null) {
      biometricCallback.result(resultResponse);
      biometricCallback = null;
    }
    finish();
  }

  /**
   * Declining the reset leaves the fingerprint dialog open; confirming sends LOGIN_NEW_USER and
   * closes it.
   */
  private void handleOptionButton() {
    XplatCoreLib.getXplatCore().reportPageView("fingerprint:login with a different user id");
    new LoginSettingsResetDialog(this, new LoginSettingsResetDialog.Callback() {
      @Override
      public void onPositiveButtonClicked() {
        sendResult(ValidateIdentityResult.LOGIN_NEW_USER);
      }

      @Override
      public void onNegativeButtonClicked() {
      }
    });
  }

}
