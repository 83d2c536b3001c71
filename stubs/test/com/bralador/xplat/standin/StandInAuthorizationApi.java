package com.bralador.xplat.standin;

import android.os.SystemClock;

import com.bralador.xplat.core.AccessTokenCallback;
import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.ApplicationState;
import com.bralador.xplat.core.AuthCodeCallback;
import com.bralador.xplat.core.AuthCodeRequest;
import com.bralador.xplat.core.AuthCodeResponse;
import com.bralador.xplat.core.AuthScope;
import com.bralador.xplat.core.AuthService;
import com.bralador.xplat.core.AuthorizationApi;
import com.bralador.xplat.core.AuthorizationSettings;
import com.bralador.xplat.core.BiometricCallback;
import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.BiometricType;
import com.bralador.xplat.core.CodeVerifier;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.EulaCallback;
import com.bralador.xplat.core.EulaRequest;
import com.bralador.xplat.core.EulaService;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.LoginMethodsType;
import com.bralador.xplat.core.MessageInfo;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.PasscodeCallback;
import com.bralador.xplat.core.PlatformServices;
import com.bralador.xplat.core.Result;
import com.bralador.xplat.core.Settings;
import com.bralador.xplat.core.SettingsType;
import com.bralador.xplat.core.UserPrincipal;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's AuthorizationApi (see StandInCore): OAuth2 log-in with PKCE
 * through the app's AuthService, the session's tokens, unlock on return to the foreground, and the
 * PIN, password and biometric checks of log-in, trade and cash.
 *
 * <p>Log-in: login() reports LOGGING_IN and asks AuthService.requestAuthCode for a code; the
 * log-in page is {svc:cafe}/oauth/auth (LoginActivity appends "auth" to the request's authUrl
 * {svc:cafe}/oauth) and it redirects to the configured "redirect_url" (default tdamobile://oauth)
 * with the code. The code is exchanged at {svc:cafe}/oauth/token (form POST: grant_type=
 * authorization_code, code, redirect_uri, client_id, code_verifier), which answers JSON
 * {access_token, token_type, expires_in, refresh_token, refresh_token_expires_in[, username]};
 * the same endpoint takes grant_type=refresh_token and grant_type=password (PasswordDialogActivity).
 * Then, when the configuration names an "eula_version" that this user has not accepted, the EULA is
 * shown (EulaService) before the core reports LOGGED_IN; a user other than the device's last one
 * gets the log-in settings reset and the changed-user message (AuthService.showMessage). A refused or failed exchange reports
 * LOGIN_CANCELED with the error; a canceled page reports LOGIN_CANCELED.
 */
public class StandInAuthorizationApi extends AuthorizationApi {
    private static final String KEY_EULA_ACCEPTED = "xplat.eula.accepted.";
    private static final String KEY_LAST_USER = "xplat.last.user";
    private static final String DEFAULT_REDIRECT_URL = "tdamobile://oauth";

    private final StandInCore core;

    private String accessToken;
    private String refreshToken;
    private long accessTokenExpiry;
    private String username;
    private long backgroundSince = -1;
    private long tradeUnlockedAt = -1;
    private long cashUnlockedAt = -1;

    public StandInAuthorizationApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    // ---------------------------------------------------------------------------------------
    // session state

    /** The session's access token, or null when logged out. */
    @CheckForNull
    public synchronized String getAccessToken() {
        return accessToken;
    }

    /** The logged-in user's name (from the token answer or the user principal), or null. */
    @CheckForNull
    public synchronized String getUsername() {
        return username;
    }

    private synchronized void setTokens(@CheckForNull JSONObject token) {
        if (token == null) {
            accessToken = null;
            refreshToken = null;
            accessTokenExpiry = 0;
            return;
        }
        accessToken = token.optString("access_token", null);
        refreshToken = token.optString("refresh_token", refreshToken);
        accessTokenExpiry = System.currentTimeMillis() + token.optLong("expires_in", 1800) * 1000;
        if (token.has("username")) {
            username = token.optString("username");
        }
    }

    private AuthService authService() {
        PlatformServices services = core.getPlatformServices();
        return services != null ? services.getAuthService() : null;
    }

    private String cafeUrl() {
        String cafe = core.getServiceUrl(XplatCore.URL_CAFE);
        return cafe != null ? cafe : "";
    }

    private String tokenUrl() {
        return cafeUrl() + "/oauth/token";
    }

    private StandInSettingsApi settingsApi() {
        return (StandInSettingsApi) core.getSettingsApi();
    }

    /** The parameters the dialogs read (DialogActivity.getParam and BiometricDialogActivity). */
    private HashMap<String, String> dialogConfig() {
        HashMap<String, String> config = new HashMap<>();
        String user = getUsername();
        config.put("username", user != null ? user : "");
        config.put("fallback", "password");
        config.put("showLoginOption", "show");
        config.put("digits", "4");
        config.put("url", tokenUrl());
        config.put("clientId", core.getConfigValue("client_id", ""));
        config.put("domain", core.getConfigValue("domain", ""));
        return config;
    }

    // ---------------------------------------------------------------------------------------
    // log in and out

    @Override
    public void login() {
        LifecycleState state = core.getLifecycleState();
        if (state == LifecycleState.LOGGED_IN || state == LifecycleState.LOGGING_IN) {
            return;
        }
        core.setLifecycleState(LifecycleState.LOGGING_IN, null);
        final AuthService authService = authService();
        if (authService == null) {
            core.setLifecycleState(LifecycleState.LOGIN_CANCELED, new ErrorResponse("No auth service.", null));
            return;
        }
        final CodeVerifier verifier = authService.createCodeVerifier();
        final AuthCodeRequest request = authCodeRequest(verifier, null);
        authService.requestAuthCode(dialogConfig(), request, new AuthCodeCallback() {
            @Override
            public void result(@Nonnull AuthCodeResponse response) {
                if (response.getResult() != Result.OK || response.getAuthCode() == null) {
                    core.setLifecycleState(LifecycleState.LOGIN_CANCELED, response.getError());
                    return;
                }
                final String code = response.getAuthCode();
                core.runInBackground("Xplat:token", () -> exchangeCode(code, request, verifier));
            }
        });
    }

    private AuthCodeRequest authCodeRequest(CodeVerifier verifier, @CheckForNull String scope) {
        return new AuthCodeRequest(
                cafeUrl() + "/oauth",
                core.getConfigValue("cafe_version", ""),
                core.getConfigValue("redirect_url", DEFAULT_REDIRECT_URL),
                core.getConfigValue("client_id", ""),
                core.getConfigValue("client_secret", null),
                verifier.getCodeChallenge(),
                verifier.getCodeChallengeMethod(),
                scope != null ? scope : core.getConfigValue("scope", null));
    }

    /** Exchanges the code for tokens; then the EULA, then LOGGED_IN. Runs off the main thread. */
    private void exchangeCode(String code, AuthCodeRequest request, CodeVerifier verifier) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("code", code);
        form.put("redirect_uri", request.getRedirectUrl());
        form.put("client_id", request.getClientId());
        form.put("code_verifier", verifier.getCodeVerifier());
        JSONObject token;
        try {
            token = postToken(form);
        } catch (TokenException e) {
            core.setLifecycleState(LifecycleState.LOGIN_CANCELED, e.error);
            return;
        }
        setTokens(token);
        core.runOnMainThread(this::afterTokens);
    }

    /** After a log-in: the user's name, the EULA when one is due, then LOGGED_IN. */
    private void afterTokens() {
        AccountsApi accountsApi = core.getAccountsApi();
        UserPrincipal principal = null;
        try {
            principal = accountsApi != null ? accountsApi.getUserPrincipal() : null;
        } catch (RuntimeException e) {
            // an accounts stand-in without a principal yet: the user is named by the token answer
        }
        synchronized (this) {
            if (username == null && principal != null) {
                username = principal.getUserId();
            }
        }
        Settings settings = core.getSettings(SettingsType.NORMAL);
        if (settings != null && username != null) {
            // another user than the last one on this device: the log-in settings are not theirs
            String lastUser = settings.getStringPreference(KEY_LAST_USER, "");
            if (!lastUser.isEmpty() && !lastUser.equalsIgnoreCase(username)) {
                settingsApi().clearUserSettings();
                showChangedUserMessage();
            }
            settings.setStringPreference(KEY_LAST_USER, username);
        }

        final String eulaVersion = core.getConfigValue(XplatCore.CONFIG_EULA_VERSION, "");
        PlatformServices services = core.getPlatformServices();
        EulaService eulaService = services != null ? services.getEulaService() : null;
        final String user = username != null ? username : "";
        if (eulaVersion.isEmpty() || eulaService == null || settings == null
                || eulaVersion.equals(settings.getStringPreference(KEY_EULA_ACCEPTED + user, ""))) {
            core.setLifecycleState(LifecycleState.LOGGED_IN, null);
            return;
        }
        String accountId = principal != null ? principal.getPrimaryAccountId() : "";
        String eulaUrl = core.getConfigValue("eula_url", core.getServiceUrl(XplatCore.URL_MOBILECMS) + "/eula");
        final Settings eulaSettings = settings;
        eulaService.showEula(new EulaRequest(eulaUrl, eulaVersion, user, accountId), new EulaCallback() {
            @Override
            public void eulaAccepted() {
                eulaSettings.setStringPreference(KEY_EULA_ACCEPTED + user, eulaVersion);
                core.setLifecycleState(LifecycleState.LOGGED_IN, null);
            }

            @Override
            public void eulaCanceled() {
                setTokens(null);
                core.setLifecycleState(LifecycleState.LOGIN_CANCELED, null);
            }
        });
    }

    @Override
    public void logout(boolean clearUserSettings) {
        String token = getAccessToken();
        if (token != null) {
            final Map<String, String> form = new HashMap<>();
            form.put("token", token);
            form.put("client_id", core.getConfigValue("client_id", ""));
            core.runInBackground("Xplat:revoke", () -> {
                try {
                    post(cafeUrl() + "/oauth/revoke", form);
                } catch (TokenException e) {
                    // the session is ended here whatever the server answers
                }
            });
        }
        setTokens(null);
        synchronized (this) {
            username = null;
            tradeUnlockedAt = -1;
            cashUnlockedAt = -1;
        }
        if (clearUserSettings) {
            settingsApi().clearUserSettings();
        }
        core.setLifecycleState(LifecycleState.LOGGED_OUT, null);
    }

    @Override
    public void loginNewUser() {
        logout(true);
        login();
    }

    @Override
    public void showChangedUserMessage() {
        AuthService authService = authService();
        PlatformServices services = core.getPlatformServices();
        if (authService == null || services == null) {
            return;
        }
        authService.showMessage(new MessageInfo(
                services.getLocalizedString("xplat_changed_user_title", "Different user"),
                services.getLocalizedString("xplat_changed_user_message",
                        "You logged in as a different user. Your log-in settings were reset."),
                services.getLocalizedString("xplat_btn_okay", "OK"), null, null), null);
    }

    // ---------------------------------------------------------------------------------------
    // lock and unlock

    /** BACKGROUND notes the time; FOREGROUND after the lock timeout locks and asks to unlock. */
    void applicationStateChanged(@Nonnull ApplicationState state) {
        if (state == ApplicationState.BACKGROUND) {
            backgroundSince = SystemClock.elapsedRealtime();
            return;
        }
        long since = backgroundSince;
        backgroundSince = -1;
        if (since < 0 || core.getLifecycleState() != LifecycleState.LOGGED_IN) {
            return;
        }
        AuthorizationSettings settings = core.getSettingsApi().getAuthSettings();
        long away = SystemClock.elapsedRealtime() - since;
        if (settings.getUnlockValidationMethod() == IdentityType.NONE
                || away < settings.getLockTimeoutInMinutes() * 60_000L) {
            return;
        }
        core.setLifecycleState(LifecycleState.LOCKED, null);
        if (settings.getUnlockValidationMethod() == IdentityType.LOGIN) {
            setTokens(null);
            login();
            return;
        }
        validateIdentity(settings.getUnlockValidationMethod(), new ValidateIdentityCallback() {
            @Override
            public void result(@Nonnull ValidateIdentityResult result) {
                if (result == ValidateIdentityResult.OK) {
                    core.setLifecycleState(LifecycleState.LOGGED_IN, null);
                } else if (result != ValidateIdentityResult.LOGIN_NEW_USER) {
                    logout(false);
                }
            }
        });
    }

    @Override
    public void validateIdentity(@Nonnull IdentityType type, @CheckForNull final ValidateIdentityCallback callback) {
        final AuthService authService = authService();
        if (authService == null || type == IdentityType.NONE) {
            report(callback, authService == null ? ValidateIdentityResult.CANCELED : ValidateIdentityResult.OK);
            return;
        }
        switch (type) {
            case PIN:
                authService.requestPin(dialogConfig(), passcodeCallback(callback));
                break;
            case PASSWORD:
                authService.requestPassword(dialogConfig(), passcodeCallback(callback));
                break;
            case BIOMETRIC:
                authService.requestBiometric(dialogConfig(), new BiometricCallback() {
                    @Override
                    public void result(@Nonnull ValidateIdentityResult result) {
                        handleResult(result, callback);
                    }
                });
                break;
            case LOGIN:
            default:
                authService.requestPassword(dialogConfig(), passcodeCallback(callback));
                break;
        }
    }

    private PasscodeCallback passcodeCallback(@CheckForNull final ValidateIdentityCallback callback) {
        return new PasscodeCallback() {
            @Override
            public void result(@Nonnull ValidateIdentityResult result, @CheckForNull String authCookie) {
                handleResult(result, callback);
            }
        };
    }

    /** FALLBACK asks for the password instead; LOGIN_NEW_USER starts a new user's log-in. */
    private void handleResult(@Nonnull ValidateIdentityResult result, @CheckForNull ValidateIdentityCallback callback) {
        if (result == ValidateIdentityResult.FALLBACK) {
            validateIdentity(IdentityType.PASSWORD, callback);
            return;
        }
        if (result == ValidateIdentityResult.LOGIN_NEW_USER) {
            report(callback, result);
            loginNewUser();
            return;
        }
        report(callback, result);
    }

    private void report(@CheckForNull final ValidateIdentityCallback callback, @Nonnull final ValidateIdentityResult result) {
        if (callback != null) {
            core.runOnMainThread(() -> callback.result(result));
        }
    }

    @Override
    public void setNewPin(@CheckForNull final ValidateIdentityCallback callback) {
        AuthService authService = authService();
        if (authService == null) {
            report(callback, ValidateIdentityResult.CANCELED);
            return;
        }
        authService.requestNewPin(dialogConfig(), new PasscodeCallback() {
            @Override
            public void result(@Nonnull ValidateIdentityResult result, @CheckForNull String pin) {
                if (result == ValidateIdentityResult.OK && pin != null) {
                    core.getSettingsApi().setValidatePin(pin);
                }
                report(callback, result);
            }
        });
    }

    @Override
    public void unlockTrade(@CheckForNull final ValidateIdentityCallback callback) {
        AuthorizationSettings settings = core.getSettingsApi().getAuthSettings();
        unlock(callback, tradeUnlockedAt, settings.getTradeTimeoutInMinutes(), settings.getTradeValidationMethod(), t -> tradeUnlockedAt = t);
    }

    @Override
    public void unlockCash(@CheckForNull final ValidateIdentityCallback callback) {
        AuthorizationSettings settings = core.getSettingsApi().getAuthSettings();
        unlock(callback, cashUnlockedAt, settings.getCashTimeoutInMinutes(), settings.getCashValidationMethod(), t -> cashUnlockedAt = t);
    }

    /** Answers OK within the timeout of the last unlock, else validates the identity and on OK stores the unlock time. */
    private void unlock(@CheckForNull final ValidateIdentityCallback callback, long unlockedAt, int timeoutInMinutes,
                        IdentityType method, final LongConsumer setUnlockedAt) {
        if (isUnlocked(unlockedAt, timeoutInMinutes)) {
            report(callback, ValidateIdentityResult.OK);
            return;
        }
        validateIdentity(method, new ValidateIdentityCallback() {
            @Override
            public void result(@Nonnull ValidateIdentityResult result) {
                if (result == ValidateIdentityResult.OK) {
                    setUnlockedAt.accept(SystemClock.elapsedRealtime());
                }
                report(callback, result);
            }
        });
    }

    /** True while an earlier unlock is still within its timeout (a timeout of 0 asks each time). */
    private static boolean isUnlocked(long unlockedAt, int timeoutInMinutes) {
        return unlockedAt >= 0 && timeoutInMinutes > 0
                && SystemClock.elapsedRealtime() - unlockedAt < timeoutInMinutes * 60_000L;
    }

    @Nonnull
    @Override
    public ArrayList<IdentityType> getLoginMethods(@Nonnull LoginMethodsType type) {
        ArrayList<IdentityType> methods = new ArrayList<>();
        switch (type) {
            case LOGIN:
                // LOGIN is the new install's method; PASSWORD is the one the app's first-log-in
                // clean-up (SettingsManager.postCafeCleanup) writes
                methods.add(IdentityType.LOGIN);
                methods.add(IdentityType.PASSWORD);
                methods.add(IdentityType.PIN);
                break;
            case TRADE:
                // no NONE: the app's method list (Utils.getIdentityTypeDescription) describes only
                // BIOMETRIC, PASSWORD, LOGIN and PIN; NONE stays the default until one is picked
                methods.add(IdentityType.PIN);
                methods.add(IdentityType.PASSWORD);
                break;
            case CASH:
                methods.add(IdentityType.PASSWORD);
                methods.add(IdentityType.PIN);
                break;
        }
        if (getBiometricStatus() == BiometricStatus.READY) {
            methods.add(IdentityType.BIOMETRIC);
        }
        return methods;
    }

    @Nonnull
    @Override
    public BiometricType getSupportedBiometricType() {
        AuthService authService = authService();
        return authService != null ? authService.getSupportedBiometricType() : BiometricType.NONE;
    }

    @Nonnull
    @Override
    public BiometricStatus getBiometricStatus() {
        AuthService authService = authService();
        return authService != null ? authService.getBiometricStatus() : BiometricStatus.NOT_AVAILABLE;
    }

    @Nonnull
    @Override
    public LifecycleState setApplicationState(@Nonnull ApplicationState state) {
        return core.setApplicationState(state);
    }

    // ---------------------------------------------------------------------------------------
    // tokens

    @Override
    public void refreshAccessToken(@CheckForNull final AccessTokenCallback callback) {
        final String refresh;
        synchronized (this) {
            refresh = refreshToken;
            if (accessToken != null && System.currentTimeMillis() < accessTokenExpiry - 60_000L) {
                final String token = accessToken;
                final long expiry = accessTokenExpiry;
                if (callback != null) {
                    core.runOnMainThread(() -> callback.result(Result.OK, token, expiry, null));
                }
                return;
            }
        }
        renew(refresh, callback);
    }

    @Override
    public void forceRenewToken() {
        final String refresh;
        synchronized (this) {
            refresh = refreshToken;
        }
        renew(refresh, null);
    }

    /** Gets a new access token with the refresh token, off the main thread. */
    private void renew(@CheckForNull final String refresh, @CheckForNull final AccessTokenCallback callback) {
        if (refresh == null) {
            if (callback != null) {
                core.runOnMainThread(() -> callback.result(Result.FAILED, null, 0, "Not logged in."));
            }
            return;
        }
        core.runInBackground("Xplat:refresh", () -> {
            Map<String, String> form = new HashMap<>();
            form.put("grant_type", "refresh_token");
            form.put("refresh_token", refresh);
            form.put("client_id", core.getConfigValue("client_id", ""));
            postTokenAndReport(form, callback);
        });
    }

    /** Posts the token form and gives the callback the new access token, or the server's error, on the main thread. */
    private void postTokenAndReport(Map<String, String> form, @CheckForNull final AccessTokenCallback callback) {
        try {
            setTokens(postToken(form));
            final String newToken = getAccessToken();
            final long expiry;
            synchronized (this) {
                expiry = accessTokenExpiry;
            }
            if (callback != null) {
                core.runOnMainThread(() -> callback.result(Result.OK, newToken, expiry, null));
            }
        } catch (final TokenException e) {
            if (callback != null) {
                core.runOnMainThread(() -> callback.result(Result.FAILED, null, 0, e.error.getError()));
            }
        }
    }

    @Override
    public void upgradeAccessToken(@Nonnull ArrayList<AuthScope> scopes, @CheckForNull final AccessTokenCallback callback) {
        final AuthService authService = authService();
        final String token = getAccessToken();
        if (authService == null || token == null) {
            if (callback != null) {
                core.runOnMainThread(() -> callback.result(Result.FAILED, null, 0, "Not logged in."));
            }
            return;
        }
        StringBuilder scope = new StringBuilder();
        for (AuthScope authScope : scopes) {
            scope.append(scope.length() == 0 ? "" : " ").append(authScope.name());
        }
        final CodeVerifier verifier = authService.createCodeVerifier();
        final AuthCodeRequest request = authCodeRequest(verifier, scope.toString());
        authService.requestUpgradeAuthCode(dialogConfig(), request, token, new AuthCodeCallback() {
            @Override
            public void result(@Nonnull final AuthCodeResponse response) {
                if (response.getResult() != Result.OK || response.getAuthCode() == null) {
                    if (callback != null) {
                        String error = response.getError() != null ? response.getError().getError() : null;
                        callback.result(response.getResult(), null, 0, error);
                    }
                    return;
                }
                core.runInBackground("Xplat:upgrade", () -> {
                    Map<String, String> form = new HashMap<>();
                    form.put("grant_type", "authorization_code");
                    form.put("code", response.getAuthCode());
                    form.put("redirect_uri", request.getRedirectUrl());
                    form.put("client_id", request.getClientId());
                    form.put("code_verifier", verifier.getCodeVerifier());
                    postTokenAndReport(form, callback);
                });
            }
        });
    }

    @Override
    public void revokeToken() {
        synchronized (this) {
            accessToken = null;
            accessTokenExpiry = 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static final class TokenException extends Exception {
        final ErrorResponse error;

        TokenException(ErrorResponse error) {
            super(error.getError());
            this.error = error;
        }
    }

    private JSONObject postToken(Map<String, String> form) throws TokenException {
        HttpResponse response = post(tokenUrl(), form);
        try {
            JSONObject token = new JSONObject(response.getData() != null ? response.getData() : "");
            if (!token.has("access_token")) {
                throw new TokenException(new ErrorResponse(token.optString("error_description",
                        token.optString("error", "No access token.")), response.getHttpCode()));
            }
            return token;
        } catch (JSONException e) {
            throw new TokenException(new ErrorResponse("Invalid token response.", response.getHttpCode()));
        }
    }

    private HttpResponse post(String url, Map<String, String> form) throws TokenException {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        HttpResponse response = core.requestWithoutToken(new NetworkRequest(Method.POST, url, headers, null, body.toString(), null, 0, 0L));
        if (response.getHttpCode() == 0) {
            throw new TokenException(new ErrorResponse(response.getError() != null ? response.getError() : "No connection.", null));
        }
        if (response.getHttpCode() >= 400 && (response.getData() == null || response.getData().isEmpty())) {
            throw new TokenException(new ErrorResponse(response.getError() != null ? response.getError() : "HTTP " + response.getHttpCode(),
                    response.getHttpCode()));
        }
        return response;
    }
}
