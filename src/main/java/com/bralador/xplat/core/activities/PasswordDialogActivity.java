/*
 * Prompts for an account password and checks it by posting a password-grant token request to a
 * server. It reports OK, INVALID, CANCELED or LOGIN_NEW_USER through a static callback. The OK
 * button copies the field into a char array, urlEncode turns it into form-encoded bytes,
 * createPasswordBody appends them after the other form fields, and CheckPasswordTask posts the
 * body off the main thread, with its outcome coming back to checkPasswordResult. retriesRemaining
 * drops by one per check and survives activity recreation through the saved-instance bundle.
 * Password characters are held in arrays rather than Strings and zero-filled after each hand-off.
 */
package com.bralador.xplat.core.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.gson.Gson;
import com.bralador.xplat.core.NetworkImpl;
import com.bralador.xplat.core.PasscodeCallback;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.crypt.CryptoUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Simple password entry activity that uses a custom layout.
 */
public class PasswordDialogActivity extends DialogActivity {

    /**
     * Number of server checks allowed before the dialog gives up with INVALID.
     */
    private static final int MAX_ATTEMPTS = 5;

    private static final String KEY_RETRIES = "retriesRemaining";

    /**
     * Static so createIntent can hand it to the instance the system creates later. It is shared by
     * every instance and cleared after the first result, so each createIntent call yields at most
     * one callback.
     */
    private static PasscodeCallback passcodeCallback;

    /**
     * Counts down once per check sent. Starting from 5, the fifth failed check leaves 0 and ends
     * the dialog.
     */
    private int retriesRemaining = MAX_ATTEMPTS;

    /**
     * Non-null only while a request is in flight. finish cancels it and checkPasswordResult clears
     * it.
     */
    private CheckPasswordTask checkPasswordTask;

    /**
     * Replaces any earlier callback. FLAG_ACTIVITY_NEW_TASK is needed so a context that is not an
     * activity can start the dialog.
     */
    public static Intent createIntent(Context context, Bundle params, PasscodeCallback callback) {
        passcodeCallback = callback;
        Intent intent = new Intent(context, PasswordDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the attempt count so a rotation does not give the user a fresh set of tries.
        if (savedInstanceState != null) {
            retriesRemaining = savedInstanceState.getInt(KEY_RETRIES, MAX_ATTEMPTS);
        }

        super.onCreate(savedInstanceState);

        setCustomView(R.layout.xplat_dialog_password);

        setTitleText(R.string.xplat_password_title);
        setPositiveButton(R.string.xplat_btn_okay, true);
        setNegativeButton(R.string.xplat_btn_cancel, true);

        //Only show login option button if showLoginOption is "show"
        String showLoginOption = getParam("showLoginOption", "hide");
        setOptionButton(R.string.xplat_btn_login_new_user, showLoginOption.equalsIgnoreCase("show"));

        setUnderlyingActivityBlurry(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RETRIES, retriesRemaining);
    }

    @Override
    public void finish() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no OK result can
        // arrive after the dialog closes.
        if (checkPasswordTask != null) {
            checkPasswordTask.cancel(true);
        }

        setUnderlyingActivityBlurry(false);

        super.finish();
    }

    @Override
    protected int getDefaultKeyboardViewId() {
        return R.id.password_field;
    }

    @Override
    protected void onDialogShown() {
        clearInput();
        mapEditorActionToPositiveButton(getPasswordField(), EditorInfo.IME_ACTION_DONE);

        // Only a masked form of the username is shown in the message.
        String username = CryptoUtils.maskString(getParam("username", ""));
        setMessageText(getString(R.string.xplat_password_message, username));
    }

    private void clearInput() {
        getPasswordField().setText("");
    }

    @Override
    protected void onDialogCanceled() {
        sendResult(ValidateIdentityResult.CANCELED);
    }

    @Override
    public void onButtonClick(int which) {
        // The negative button and a system cancel both report CANCELED.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            handlePositiveButton();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            sendResult(ValidateIdentityResult.CANCELED);
        } else if (which == BUTTON_OPTION) {
            handleOptionButton();
        }
    }

    private EditText getPasswordField() {
        return (EditText) findViewById(R.id.password_field);
    }

    private void handlePositiveButton() {
        EditText passwordField = getPasswordField();
        // Copies the text into a char array sized to the field, so no String copy of the password
        // is made here. The field is emptied straight afterwards.
        char[] buffer = new char[passwordField.length()];

        passwordField.getText().getChars(0, buffer.length, buffer, 0);
        clearInput();

        validatePassword(buffer);
    }

    private void validatePassword(char[] buffer) {
        String errorMessage;

        // An empty entry shows an error without sending a request and without using an attempt.
        if (buffer.length == 0) {
            errorMessage = getResources().getString(R.string.xplat_error_password_empty);
            setErrorMessage(errorMessage);
        } else {
            checkPassword(buffer);
        }
    }

    private void handleOptionButton() {
        XplatCoreLib.getXplatCore().reportPageView("password prompt:login with a different user id");
        // Confirming the reset ends this dialog with LOGIN_NEW_USER. Declining leaves the password
        // prompt open.
        new LoginSettingsResetDialog(this, new LoginSettingsResetDialog.Callback() {
            @Override
            public void onPositiveButtonClicked() {
                sendResult(ValidateIdentityResult.LOGIN_NEW_USER);
            }

            @Override
            public void onNegativeButtonClicked() {
                //do nothing
            }
        });
    }

    private String validatePassword(String password) {
        String errorMessage = "";

        if (password.isEmpty()) {
            errorMessage = getResources().getString(R.string.xplat_error_password_empty);
        }

        return errorMessage;
    }

    private void clearErrorMessage() {
        setErrorMessage("");
    }

    private void setErrorMessage(String errorMessage) {
        TextView errorView = (TextView)findViewById(R.id.error);

        errorView.setText(errorMessage);
        // An empty message hides the error view entirely, so it takes no space.
        errorView.setVisibility(errorMessage.isEmpty() ? View.GONE : View.VISIBLE);
    }


    private void setFormEnabled(boolean isEnabled) {
        getPasswordField().setEnabled(isEnabled);
        // Disabled while a request runs so the user cannot submit twice.
        setButtonsEnabled(isEnabled);
    }

    private void sendResult(ValidateIdentityResult result) {
        //Switch control away from this activity
        finish();

        // Runs after finish has started, and only once. Any later call finds the callback null and
        // does nothing.
        if (null != passcodeCallback) {
            passcodeCallback.result(result, null);
            passcodeCallback = null;
        }
    }

    private void checkPassword(char[] buffer) {
        // The attempt is spent before anything else, so an encoding failure below also counts
        // against the limit.
        retriesRemaining--;
        clearErrorMessage();
        setFormEnabled(false);

        String baseUrl = getParam("url", "");
        String clientId = getParam("clientId", "");
        String username = getParam("username", "");
        String domain = getParam("domain", "");

        // Missing connection parameters end the dialog with INVALID at once, whatever the retries
        // left.
        if (baseUrl.isEmpty() || clientId.isEmpty() || domain.isEmpty() || username.isEmpty()) {
            sendResult(ValidateIdentityResult.INVALID);
            return;
        }

        try {
            // Order matters: urlEncode zero-fills buffer and createPasswordBody zero-fills the
            // encoded bytes, so only the returned body still holds the password.
            byte[] body = createPasswordBody(clientId, username, domain, urlEncode(buffer));
            checkPasswordTask = new CheckPasswordTask(baseUrl, body);
            checkPasswordTask.execute();
        } catch (Exception e) {
            // The async task will never be created,
            // therefore the response would never be processed
            checkPasswordResult(false);
        }
    }

    /**
     * Form-encodes one code point at a time into ASCII bytes, so each cast to byte keeps the whole char.
     * For example 'a' gives "a" (1 byte), ' ' gives "+", '&' gives "%26" (3) and 'é' gives
     * "%C3%A9" (6). index is the running byte total. The caller's char array is zeroed afterwards.
     */
    private ByteBuffer urlEncode(char[] password) throws UnsupportedEncodingException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        int index = 0;

        for (int i = 0, n; i < password.length; i += n) {
            n = Character.charCount(Character.codePointAt(password, i));
            String encodedChar = URLEncoder.encode(new String(password, i, n), StandardCharsets.UTF_8.name());
            index += encodedChar.length();
            for (char encodedByte : encodedChar.toCharArray()) {
                byteBuffer.put((byte) encodedByte);
            }
        }

        byteBuffer.position(0);
        byteBuffer.limit(index);

        // Clear password
        Arrays.fill(password, (char) 0);

        return byteBuffer;
    }

    /**
     * Example: clientId abc, username jo and domain corp give
     * grant_type=password&access_type=online&client_id=abc&username=jo%40corp&password= followed
     * by the already-encoded password bytes. Only the first password.limit() bytes of the backing
     * array are copied, which is the length urlEncode recorded.
     */
    private byte[] createPasswordBody(String clientId, String username, String domain, ByteBuffer password) throws UnsupportedEncodingException {
        String primary = "grant_type=password&access_type=online&client_id="
                + URLEncoder.encode(clientId, StandardCharsets.UTF_8.name())
                + "&username="
                + URLEncoder.encode(username + "@" + domain, StandardCharsets.UTF_8.name())
                + "&password=";
        byte[] primaryBytes = primary.getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = new byte[primaryBytes.length + password.limit()];
        System.arraycopy(primaryBytes, 0, bodyBytes, 0, primaryBytes.length);
        System.arraycopy(password.array(), 0, bodyBytes, primaryBytes.length, password.limit());

        // Clear password
        Arrays.fill(primaryBytes, (byte) 0);
        Arrays.fill(password.array(), (byte) 0);

        return bodyBytes;
    }

    private void checkPasswordResult(boolean isPasswordCorrect) {
        // Cleared first so the finish that sendResult calls has no task to cancel.
        checkPasswordTask = null;

        if (isPasswordCorrect) {
            sendResult(ValidateIdentityResult.OK);
        } else if (retriesRemaining <= 0) {
            sendResult(ValidateIdentityResult.INVALID);
        } else {
            setFormEnabled(true);
            setErrorMessage(getString(R.string.xplat_error_password_invalid, retriesRemaining));
        }
    }

    /**
     * Returns true only for a 200 response whose JSON object has access_token, expires_in and
     * token_type. Any other status, a missing key or any exception yields false.
     */
    private class CheckPasswordTask extends AsyncTask<Void, Void, Boolean> {
        final String baseUrl;
        final byte[] body;

        CheckPasswordTask(String baseUrl, byte[] body) {
            this.baseUrl = baseUrl;
            this.body = body;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection httpCon = null;
            try {
                URL url = new URL(baseUrl);
                httpCon = (HttpURLConnection) url.openConnection();
                NetworkImpl.installSslSocketFactory(httpCon);
                httpCon.setRequestMethod("POST");
                httpCon.setAllowUserInteraction(true);
                // Connecting and reading each give up after 10 seconds. The timeout surfaces as an
                // exception caught below and is treated as a wrong password.
                httpCon.setConnectTimeout(10 * 1000);
                httpCon.setReadTimeout(10 * 1000);
                httpCon.setDoOutput(true);
                httpCon.setUseCaches(false);
                httpCon.setRequestProperty("Accept", "application/json");
                httpCon.setRequestProperty("Cache-Control", "no-cache");
                httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Matches the exact bytes written below, so the server reads the whole body.
                httpCon.setRequestProperty("Content-Length", Integer.toString(body.length));

                // The instrumentation calls bracket the two blocking steps and report a network
                // error before rethrowing, so the outer catch still returns false.
                InstrumentationCallbacks.requestAboutToBeSent(httpCon);
                OutputStream dataOutputStream;
                try {
                    dataOutputStream = httpCon.getOutputStream();
                    InstrumentationCallbacks.requestSent(httpCon);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(httpCon, e);
                    throw e;
                }
                dataOutputStream.write(body);
                dataOutputStream.close();

                // Clear body
                Arrays.fill(body, (byte) 0);

                InstrumentationCallbacks.requestAboutToBeSent(httpCon);
                int responseCode;
                try {
                    responseCode = httpCon.getResponseCode();
                    InstrumentationCallbacks.requestHarvestable(httpCon);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(httpCon, e);
                    throw e;
                }

                // A cancelled task skips reading the body, since onCancelled will run in place of
                // onPostExecute anyway.
                if (!isCancelled() && responseCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader responseReader = new InputStreamReader(InstrumentationCallbacks.getInputStream(httpCon));
                    Map<?, ?> response;
                    try {
                        response = new Gson().fromJson(responseReader, Map.class);
                    } finally {
                        responseReader.close();
                    }
                    // Only the presence of the keys is checked, not their values.
                    if (response.containsKey("access_token") && response.containsKey("expires_in") &&
                            response.containsKey("token_type")) {
                        return true;
                    }
                }

            } catch (Exception e) {
                //do nothing
            } finally {
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so checkPasswordResult may touch the views.
            checkPasswordResult(result);
        }

        @Override
        protected void onCancelled() {
            checkPasswordResult(false);
        }
    }
}
