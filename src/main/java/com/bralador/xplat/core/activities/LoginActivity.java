/*
 * Runs an OAuth2 authorization-code sign-in inside a WebView. The static factories put the
 * AuthCodeRequest parcel on the launch intent and keep the result callback in a static field.
 * onCreate then derives or restores the state value and loads the auth or upgrade page, and the
 * WebView navigation hooks route each URI the page visits. Once navigation reaches the redirect
 * URI's scheme and host, the state query value is checked and the code, denial or error becomes
 * one AuthCodeResponse. While the activity is started, it is published to AuthServiceImpl through
 * a weak reference.
 */
package com.bralador.xplat.core.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralador.xplat.core.AuthCodeCallback;
import com.bralador.xplat.core.AuthCodeRequest;
import com.bralador.xplat.core.AuthCodeResponse;
import com.bralador.xplat.core.AuthServiceImpl;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.Result;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.crypt.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Objects;

import javax.annotation.CheckForNull;

public class LoginActivity extends WebViewActivity {

    private static final String TAG = "Xplat:LoginActivity";

    /**
     * Bundle key under which onSaveInstanceState stores the state value and applyExtras reads it
     * back when the activity is re-created.
     */
    public static final String KEY_STATE = "state";

    private static final String EXTRA_PARAMS = "params";

    public static final String EXTRA_AUTH_CODE_REQUEST = "com.bralador.EXTRA_request";
    /**
     * The mere presence of this extra switches the activity to upgrade mode (see isUpgradeMode),
     * and its value becomes the request body of the upgrade page.
     */
    public static final String EXTRA_UPGRADE_TOKEN = "com.bralador.EXTRA_upgrade_token";

    // This is not a good pattern to have a callback static.  It will not work if two login
    // processes are kicked off at the same time.  It will also not work if the user kicks off
    // a login and then kills our process before completing the login.
    private static AuthCodeCallback loginCallback;

    /**
     * Created once on a fresh start and restored from the saved bundle afterwards; it is sent as
     * the state query parameter and must come back unchanged on the redirect.
     */
    private String state; // OAuth2 state value - prevents CSRF attacks

    /**
     * Both URIs are parsed from the request in applyExtras. cafeHostUri is the base of the page
     * URL, and its scheme and host, like redirectUri's, mark navigation that stays inside the
     * WebView.
     */
    private Uri cafeHostUri;
    private Uri redirectUri;

    /**
     * The callback is stored statically before the intent is returned, so a later call replaces
     * any earlier callback. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that
     * is not an activity.
     */
    public static Intent createLoginIntent(Context context, Bundle params, AuthCodeRequest request, AuthCodeCallback callback) {
        loginCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_AUTH_CODE_REQUEST, request);
        return intent;
    }

    /**
     * Builds a login intent and adds the token extra; requireNonNull throws for a null token, so
     * upgrade mode is never entered without one.
     */
    public static Intent createUpgradeIntent(Context context, Bundle params, AuthCodeRequest request, String accessToken, AuthCodeCallback callback) {
        Intent intent = createLoginIntent(context, params, request, callback);
        intent.putExtra(EXTRA_UPGRADE_TOKEN, Objects.requireNonNull(accessToken));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar divider is only shown in dark mode.
        View divider = findViewById(R.id.toolbar_divider);
        if (divider != null) {
            divider.setVisibility(isDarkModeEnabled() ? View.VISIBLE : View.GONE);
        }

        // applyExtras must run first because createAuthPageUrl reads the state and cafeHostUri it
        // sets; a page is loaded only on first creation, never when a saved bundle is present.
        applyExtras(savedInstanceState);
        if (isUpgradeMode() && savedInstanceState == null) {
            // Upgrade mode passes the form-encoded access token as the body along with the upgrade
            // URL.
            loadPage(createAuthPageUrl(), createAuthPageBody());
        } else if (savedInstanceState == null) {
            loadPage(createAuthPageUrl());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting state keeps the redirect check in handleAuthUri matching the value already
        // sent in the page URL after the activity is re-created.
        outState.putString(KEY_STATE, state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reference is published only between onStart and onStop, and because it is weak it
        // does not keep the activity alive.
        AuthServiceImpl.loginActivity = new WeakReference<>(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthServiceImpl.loginActivity = null;
    }

    @Override
    public void onBackPressed() {
        // WebView history is walked back first; only when none is left does the activity close and
        // report a null code with no error, which createAuthCodeResponse turns into CANCELED.
        if (canGoBack()) {
            back();
        } else {
            super.onBackPressed();
            // User aborted; report the cancellation
            sendResponse(null, null, false);
        }
    }

    /**
     * Requires the intent built by createLoginIntent, since callers dereference the result without
     * a null check; the parcel is read again on each call.
     */
    private AuthCodeRequest getAuthCodeRequest() {
        return getIntent().getParcelableExtra(EXTRA_AUTH_CODE_REQUEST);
    }

    /**
     * Applies the values in the {@code AuthCodeRequest} object and any information in the bundle.
     * If there is no bundle, this is treated as a new stand-alone auth.
     */
    private void applyExtras(Bundle bundle) {
        AuthCodeRequest request = getAuthCodeRequest();

        // A null bundle means a first launch, so a new state is derived from the client ID;
        // otherwise the saved value is reused so it matches the page already loaded.
        if (bundle == null) {
            state = CryptoUtils.createOAuthState(this, request.getClientId());
        } else {
            state = bundle.getString(KEY_STATE);
        }

        cafeHostUri = Uri.parse(request.getAuthUrl());
        redirectUri = Uri.parse(request.getRedirectUrl());
    }

    private String createAuthPageUrl() {
        AuthCodeRequest request = getAuthCodeRequest();

        Uri.Builder builder = cafeHostUri.buildUpon();
        builder.appendPath(isUpgradeMode() ? "upgrade" : "auth");

        if (isDarkModeEnabled()) {
            builder.appendQueryParameter("var", "dark");
        }

        builder.appendQueryParameter("response_type", "code");
        builder.appendQueryParameter("client_id", request.getClientId());
        builder.appendQueryParameter("redirect_uri", redirectUri.toString());
        builder.appendQueryParameter("state", state);
        // Optional parameters are left out when null or empty, and the PKCE pair is added only
        // when both the challenge and its method are present.
        if (!TextUtils.isEmpty(request.getScope())) {
            builder.appendQueryParameter("scope", request.getScope());
        }

        if (!TextUtils.isEmpty(request.getCafeVersion())) {
            builder.appendQueryParameter("cv", request.getCafeVersion());
        }

        if (!TextUtils.isEmpty(request.getCodeChallenge()) && !TextUtils.isEmpty(request.getCodeChallengeMethod())) {
            builder.appendQueryParameter("code_challenge", request.getCodeChallenge());
            builder.appendQueryParameter("code_challenge_method", request.getCodeChallengeMethod());
        }

        return builder.toString();
    }

    /**
     * Returns null when the token extra is absent, or if UTF-8 were reported as unsupported, which
     * Java requires every platform to support.
     */
    private String createAuthPageBody() {
        String accessToken = getIntent().getStringExtra(EXTRA_UPGRADE_TOKEN);

        if (accessToken != null) {
            try {
                return "access_token=" + URLEncoder.encode(accessToken, "utf-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return null;
    }

    private boolean isUpgradeMode() {
        return getIntent().hasExtra(EXTRA_UPGRADE_TOKEN);
    }

    /**
     * The callback is cleared after its first delivery, so any later call only finishes the
     * activity; with no callback stored, nothing is reported.
     */
    private void sendResponse(@CheckForNull String code, @CheckForNull String errorReason, boolean finishActivity) {
        if (loginCallback != null) {
            loginCallback.result(createAuthCodeResponse(code, errorReason));

            // Don't send response twice
            loginCallback = null;
        }

        if (finishActivity) {
            finish();
        }
    }

    /**
     * An error reason overrides the code: (code, null) gives OK, (null, null) gives CANCELED, and
     * any call with a reason gives FAILED with error code 0.
     */
    private AuthCodeResponse createAuthCodeResponse(@CheckForNull String code, @CheckForNull String errorReason) {
        Result result = code != null ? Result.OK : Result.CANCELED;
        ErrorResponse error = null;

        if (errorReason != null) {
            result = Result.FAILED;
            error = new ErrorResponse(errorReason, 0);
        }

        return new AuthCodeResponse(error, result, code);
    }

    @Override
    protected boolean preProcessUri(Uri uri) {
        if (isSameSchemeAndHost(cafeHostUri, uri) || isSameSchemeAndHost(redirectUri, uri)) {
            // Keep this inside the WebView.
            return false;
        }

        // A registered XplatCoreLib handler may claim any other URI before the built-in tel and
        // http(s) handling.
        XplatCoreLib.UriHandler uriHandler = XplatCoreLib.getUriHandler();
        if (uriHandler != null && uriHandler.handleUri(uri)) {
            return true;
        }

        if ("tel".equalsIgnoreCase(uri.getScheme())) {
            // Open phone numbers in the dialer
            Intent call = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(call);

            return true;
        }

        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            // Get the Browser Intent
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browser);

            return true;
        }

        return false;
    }

    @Override
    protected boolean processUri(Uri uri) {
        // Check to see if we've reached the redirection page
        if (redirectUri.getScheme() != null && redirectUri.getScheme().equals(uri.getScheme()) &&
            redirectUri.getHost() != null && redirectUri.getHost().equals(uri.getHost())) {
            handleAuthUri(uri);

            return true;
        }

        return false;
    }

    private void handleAuthUri(Uri uri) {
        String inState = uri.getQueryParameter("state");
        // A missing or different state query value fails the login with a fixed reason before the
        // code or error parameters are looked at.
        if (!state.equals(inState)) {
            sendResponse(null, "Invalid state returned by service.", true);
            return;
        }

        // processRedirectError reports the error and returns true when there is one; only
        // otherwise is the code parameter sent, and a missing code then reports CANCELED.
        if (!processRedirectError(uri)) {
            sendResponse(uri.getQueryParameter("code"), null, true);
        }
    }

    @Override
    protected String getPostLoadScript(Uri uri) {
        return null;
    }

    @Override
    protected boolean canAddToHistory(Uri uri) {
        // Dialer links and URIs with the tdamobile scheme are never added to history; all other
        // URIs defer to the base class.
        if ("tel".equals(uri.getScheme()) || "tdamobile".equals(uri.getScheme())) {
            return false;
        }

        return super.canAddToHistory(uri);
    }

    /**
     * error=access_denied is reported as a cancellation, and any other error value as FAILED with
     * error_description as the reason; if that description is missing, the null reason yields
     * CANCELED instead.
     */
    private boolean processRedirectError(Uri uri) {
        // Check to see if the user specifically denied our request
        if ("access_denied".equals(uri.getQueryParameter("error"))) {
            sendResponse(null, null, true);
            return true;
        }

        // Otherwise we're going case-by-case
        String error = uri.getQueryParameter("error");
        String errorReason = uri.getQueryParameter("error_description");

        if (error != null) {
            sendResponse(null, errorReason, true);
            return true;
        }

        return false;
    }

    @Override
    public void shouldFinish() {
        finish();
    }
}
