/*
 * Shows a PIN pad that either checks a PIN against the one stored in secure settings or, in entry
 * mode, asks for a new PIN twice and returns it. Submission comes from the OK button or, with
 * auto-submit, from the pin field's length listener once the PIN is complete. Either way
 * handlePositiveButton runs validatePin, then handleSuccess or resetInput. OK, CANCELED and
 * FALLBACK go through a static callback that is cleared after one use. Attempts left, the first
 * entry and the typed text are saved and restored across recreation.
 */
package com.bralador.xplat.core.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.xplat.core.PasscodeCallback;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.Settings;
import com.bralador.xplat.core.SettingsType;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.crypt.CryptoUtils;
import com.bralador.xplat.core.views.PinTextView;

/**
 * PIN-entry dialog that uses a custom layout.
 */
public class PinDialogActivity extends DialogActivity {

    /**
     * Wrong PINs allowed in verify mode before FALLBACK is sent.
     */
    private static final int MAX_ATTEMPTS = 5;

    private static final String KEY_FIRST_PIN = "firstPin";
    private static final String KEY_RETRIES = "retriesRemaining";
    private static final String KEY_VALUE = "value";
    /**
     * Set only by createNewPinIntent. True means choosing a new PIN by entering it and confirming
     * it, rather than verifying the stored one.
     */
    private static final String EXTRA_PIN_ENTRY_MODE = "pinEntryMode";
    /**
     * Both factories put true, and isAutoSubmit also defaults to true.
     */
    private static final String EXTRA_AUTO_SUBMIT = "autoSubmit";

    /**
     * Static so the factories can hand it to the instance the system creates. A later factory call
     * replaces it.
     */
    private static PasscodeCallback passcodeCallback;
    private int retriesRemaining = MAX_ATTEMPTS;
    /**
     * In entry mode, this holds the first valid PIN awaiting confirmation. It is null before then
     * and stays null in verify mode.
     */
    private String firstEntry;
    private String restoredPinText;

    public static Intent createInputIntent(Context context, Bundle params, PasscodeCallback callback) {
        passcodeCallback = callback;
        Intent intent = new Intent(context, PinDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_AUTO_SUBMIT, true);
        intent.putExtra("params", params);
        return intent;
    }

    /**
     * Builds on createInputIntent, so this intent also auto-submits. The message extra and the
     * entry-mode flag switch the dialog to choosing a new PIN.
     */
    public static Intent createNewPinIntent(Context context, Bundle params, PasscodeCallback callback) {
        Intent intent = PinDialogActivity.createInputIntent(context, params, callback);
        intent.putExtra("message", context.getString(R.string.xplat_pin_set_enter_message));
        intent.putExtra(EXTRA_PIN_ENTRY_MODE, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            retriesRemaining = savedInstanceState.getInt(KEY_RETRIES, MAX_ATTEMPTS);
            // Only a restored state leaves restoredPinText non-null, and that is what lets
            // updateInput refill the field.
            restoredPinText = savedInstanceState.getString(KEY_VALUE, "");
            // Keeps the first entry so a rotation during confirmation does not restart PIN
            // selection.
            firstEntry = savedInstanceState.getString(KEY_FIRST_PIN, null);
        }

        super.onCreate(savedInstanceState);

        setCustomView(R.layout.xplat_dialog_pin);

        setTitleText(R.string.xplat_pin_set_title);

        //Only show the positive button if the user will be required to type
        // the input in manually (versus auto submit)
        if (!isAutoSubmit()) {
            setPositiveButton(R.string.xplat_btn_okay, true);
        }

        setNegativeButton(R.string.xplat_btn_cancel, true);

        //The fallback button is only offered when verifying an existing PIN;
        // it starts hidden and is shown after a failed attempt
        if (!isEntryMode()) {
            // Passing false adds the button hidden. updateNeutralButton shows it after the first
            // wrong PIN.
            setNeutralButton(R.string.xplat_btn_identity_fallback, false);
        }

        setUnderlyingActivityBlurry(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RETRIES, retriesRemaining);

        // try to extract pin text from view
        String pinText = getPinField().getText().toString();
        // Saved so updateInput can refill the field when the activity is recreated.
        outState.putString(KEY_VALUE, pinText);

        if (firstEntry != null) {
            outState.putString(KEY_FIRST_PIN, firstEntry);
        }
    }

    @Override
    public void finish() {
        setUnderlyingActivityBlurry(false);
        super.finish();
    }

    @Override
    protected int getDefaultKeyboardViewId() {
        return R.id.pin_field;
    }

    @Override
    protected void onDialogShown() {
        updateInput();
        updateNeutralButton();

        if (isAutoSubmit()) {
            //Setup listener
            addPinLengthListener();
        }

        // The masked-username prompt is used only when verifying.
        if (!isEntryMode()) {
            String username = CryptoUtils.maskString(getParam("username", ""));
            setMessageText(getString(R.string.xplat_pin_get_message, username));
        }

        mapEditorActionToPositiveButton(getPinField(), EditorInfo.IME_ACTION_DONE);
    }

    private void addPinLengthListener() {
        final PinTextView input = getPinField();

        if (input == null) {
            return;
        }

        input.setPinLengthListener(new PinTextView.PinLengthListener() {
            @Override
            public void onPinLengthChange(int pinLength, boolean isPinComplete) {
                if (isPinComplete) {
                    // delay submitting so the UI can render the completed input first
                    input.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            handlePositiveButton();
                        }
                    }, 150L);
                }

            }
        });
    }

    private void updateInput() {
        final PinTextView input = getPinField();

        if (restoredPinText != null && input != null) {

            //Update the max length option before we write contents
            int digits = 4;
            try {
                digits = Integer.parseInt(getParam("digits", "4"));
                InputFilter[] filter = new InputFilter[1];
                // Applied before setText so restored text longer than the limit is cut. For
                // example, digits 4 and saved text 123456 give 1234.
                filter[0] = new InputFilter.LengthFilter(digits);
                input.setFilters(filter);
            } catch (Exception e) {
                // silent fail
            }

            input.setText(restoredPinText);

            //Set to null after filling in value
            restoredPinText = null;
        }
    }

    @Override
    protected void onDialogCanceled() {
        sendResult(ValidateIdentityResult.CANCELED, null);
    }

    @Override
    protected void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            handlePositiveButton();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            sendResult(ValidateIdentityResult.CANCELED, null);
        } else if (which == DialogInterface.BUTTON_NEUTRAL && !isEntryMode()) {
            sendResult(ValidateIdentityResult.FALLBACK, null);
        }
    }

    private void updateNeutralButton() {
        // With fallback none, visibility is left as it was added. Otherwise the button shows once
        // any attempt has failed, that is, when retriesRemaining is below 5.
        if (!"none".equals(getParam("fallback", "password"))) {
            setButtonVisibility(DialogInterface.BUTTON_NEUTRAL, retriesRemaining < MAX_ATTEMPTS);
        }
    }

    private PinTextView getPinField() {
        return (PinTextView) findViewById(R.id.pin_field);
    }


    private boolean isEntryMode() {
        return getIntent().getBooleanExtra(EXTRA_PIN_ENTRY_MODE, false);
    }


    private boolean isAutoSubmit() {
        return getIntent().getBooleanExtra(EXTRA_AUTO_SUBMIT, true);
    }


    private void handlePositiveButton() {
        String errorMessage;
        PinTextView pinView = getPinField();
        String pin = pinView.getPin();

        // validatePin may decrement retriesRemaining as a side effect, so the retry check below
        // runs after it.
        errorMessage = validatePin(pin, pinView.getPinLength());

        setErrorMessage(errorMessage);

        if (errorMessage.isEmpty()) {
            handleSuccess(pin);
        } else {
            resetInput();

            // Example: after the fifth wrong PIN, retriesRemaining reaches 0 and the dialog ends
            // with FALLBACK instead of offering another try. Entry-mode errors never spend
            // attempts.
            if (retriesRemaining <= 0) {

                sendResult(ValidateIdentityResult.FALLBACK, null);
            }
        }
    }

    private void handleSuccess(String pin) {
        // In entry mode the first valid PIN is kept and the field cleared for confirmation. A
        // confirmed PIN, or a correct one in verify mode, is returned with OK.
        if (isEntryMode() && firstEntry == null) {
            firstEntry = pin;
            setMessageText(R.string.xplat_pin_set_confirm_message);
            resetInput();
        } else {
            sendResult(ValidateIdentityResult.OK, pin);
        }
    }

    /**
     * Returns an empty string when the PIN is acceptable. For a first entry, the PIN must have the
     * pin view's full length and be neither one repeated digit nor a run such as 1234 or 4321, and
     * a confirmation must equal the first entry. In verify mode a mismatch with the stored PIN
     * spends an attempt and reports how many remain.
     */
    private String validatePin(String pin, int length) {
        String errorMessage = "";
        if (isEntryMode()) {

            if (firstEntry == null) {
                if (!isPinLengthCorrect(pin, length)) {
                    errorMessage = getResources().getString(R.string.xplat_error_pin_empty, length);
                } else if (isPinAllSameDigits(pin)) {
                    errorMessage = getResources().getString(R.string.xplat_error_pin_same);
                } else if (isPinConsecutiveDigits(pin)) {
                    errorMessage = getResources().getString(R.string.xplat_error_pin_consecutive);
                }
            } else if (!isPinMatched(pin)) {
                errorMessage = getResources().getString(R.string.xplat_error_pin_mismatch);
            }
        } else if (!isPinCorrect(pin)) {
            retriesRemaining--;
            updateNeutralButton();

            errorMessage = getResources().getString(R.string.xplat_error_pin_invalid, retriesRemaining);
        }

        return errorMessage;
    }

    private boolean isPinLengthCorrect(String pin, int length) {
        return pin != null && pin.length() == length;
    }

    /**
     * An empty string counts as all-same, but validatePin calls this only after the length check.
     */
    private boolean isPinAllSameDigits(String pin) {
        boolean isAllSameDigits = true;

        if (!pin.isEmpty()) {
            char first = pin.charAt(0);

            for (int i = 1; i < pin.length(); i++) {
                if (pin.charAt(i) != first) {
                    isAllSameDigits = false;
                    break;
                }
            }
        }

        return isAllSameDigits;
    }

    /**
     * A PIN counts as a run when it appears inside either sequence. For example, 3456 and 6543 are
     * found but 1357 is not. The 0 at each end also catches wraps such as 890 or 098.
     */
    private boolean isPinConsecutiveDigits(String pin) {
        boolean isConsecutiveDigits = true;

        if (!pin.isEmpty()) {
            // So long as the pin given isn't in either consecutive lineup
            // then it isn't 123 (or more digits) consecutive
            String consecutives = "01234567890 09876543210";
            isConsecutiveDigits = consecutives.contains(pin);
        } else {
            isConsecutiveDigits = false;
        }

        return isConsecutiveDigits;
    }

    private boolean isPinCorrect(String pin) {

        // If no secure settings are available, every PIN is rejected.
        Settings settings = XplatCoreLib.getPlatformServices().getSettings(SettingsType.SECURE);
        if (null != settings) {
            // the default never matches a numeric PIN
            String storedPin = settings.getStringPreference("xplat.pin", "you shall not pass!");
            return storedPin.equals(pin);
        }
        return false;
    }

    private boolean isPinMatched(String pin) {
        // A null first entry counts as a match, though validatePin asks only once an entry exists.
        return firstEntry == null
                || firstEntry.equals(pin);
    }

    private void setErrorMessage(String errorMessage) {
        TextView errorView = (TextView) findViewById(R.id.error);

        errorView.setText(errorMessage);
        errorView.setVisibility(errorMessage.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void resetInput() {
        PinTextView editText = getPinField();

        // Each button gets a one-shot listener that drops focus the first time the button gains
        // it.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(getButton(DialogInterface.BUTTON_NEGATIVE), createResetFocusListener());
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(getButton(DialogInterface.BUTTON_NEUTRAL), createResetFocusListener());

        editText.setText("");
        editText.requestFocus();
    }

    private void sendResult(ValidateIdentityResult result, String value) {
        // The callback runs before finish, and only once per factory call, since it is cleared
        // straight afterwards.
        if (null != passcodeCallback) {
            passcodeCallback.result(result, value);
            passcodeCallback = null;
        }

        finish();
    }

    private View.OnFocusChangeListener createResetFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //To get around the issue where the Fallback button is automatically
                // preselected and the keyboard automatically displays in the input field
                if (hasFocus) {
                    // Removes itself so only the first focus gain is cleared.
                    InstrumentationCallbacks.setOnFocusChangeListenerCalled(v, null);
                    v.clearFocus();
                }
            }
        };
    }
}
