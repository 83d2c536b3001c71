package com.bralador.standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the log-in service "cafe" that the xplat
 * core stand-in (StandInAuthorizationApi) and the log-in screen (xplat.core.activities.LoginActivity)
 * use: an OAuth2 authorization-code flow with PKCE.
 *
 * <ul>
 * <li>GET  /cafe/oauth/auth?response_type=code&amp;client_id&amp;redirect_uri&amp;state[&amp;scope]
 *      [&amp;code_challenge&amp;code_challenge_method]: the HTML log-in page (user id, password).</li>
 * <li>POST /cafe/oauth/auth (the page's form): a right password redirects (302) to
 *      redirect_uri?code=..&amp;state=..; a wrong one shows the page again with its message;
 *      "Cancel" redirects with error=access_denied.</li>
 * <li>POST /cafe/oauth/upgrade (body access_token=.., the same query): the page for the token's
 *      user, whose password gives a code with the wider scope.</li>
 * <li>POST /cafe/oauth/token form grant_type=authorization_code (code, redirect_uri, client_id,
 *      code_verifier checked against the code's challenge, S256 or plain) | refresh_token
 *      (refresh_token) | password (username as user or user@domain, password) -&gt; JSON
 *      {access_token, token_type, expires_in, refresh_token, refresh_token_expires_in, scope,
 *      username}; errors are 400/401 {error, error_description}.</li>
 * <li>POST /cafe/oauth/revoke form token: ends that access or refresh token (200).</li>
 * <li>GET  /cafe (and anything else under it): a plain page (CreateSchwabLoginInfoActivity).</li>
 * </ul>
 */
final class AuthService {
    private final State state;

    AuthService(State state) {
        this.state = state;
    }

    void handle(Exchange ex) throws IOException {
        String first = ex.segment(0);
        String second = ex.segment(1);
        if (!"oauth".equals(first) || second == null) {
            ex.html(200, page("Create your log-in", "<p>Log-in IDs for this stand-in are made by the back end: "
                    + "use user id <b>demo</b> with password <b>demo123</b>.</p>"));
            return;
        }
        switch (second) {
            case "auth":
                authPage(ex, false);
                break;
            case "upgrade":
                authPage(ex, true);
                break;
            case "token":
                token(ex);
                break;
            case "revoke":
                revoke(ex);
                break;
            default:
                ex.error(404, "not_found", "No such endpoint: " + second);
        }
    }

    // ---------------------------------------------------------------------------------------
    // the log-in page

    private void authPage(Exchange ex, boolean upgrade) throws IOException {
        String redirectUri = ex.param("redirect_uri");
        String clientId = ex.param("client_id");
        if (redirectUri == null || redirectUri.isEmpty() || clientId == null || clientId.isEmpty()) {
            ex.html(400, page("Log-in error", "<p class=\"error\">The request has no client_id or redirect_uri.</p>"));
            return;
        }
        if (!"code".equals(ex.param("response_type", "code"))) {
            redirect(ex, redirectUri, "error", "unsupported_response_type", "error_description",
                    "Only response_type=code is supported.", "state", ex.param("state"));
            return;
        }
        State.User tokenUser = null;
        if (upgrade) {
            synchronized (state) {
                tokenUser = state.byToken(ex.param("access_token"));
            }
            if (tokenUser == null) {
                redirect(ex, redirectUri, "error", "invalid_token", "error_description",
                        "Your session has ended. Please log in again.", "state", ex.param("state"));
                return;
            }
        }
        if ("cancel".equals(ex.param("action"))) {
            redirect(ex, redirectUri, "error", "access_denied", "state", ex.param("state"));
            return;
        }
        boolean submitted = "POST".equals(ex.method) && ex.param("password") != null;
        String message = null;
        if (submitted) {
            String userId = upgrade ? tokenUser.id : ex.param("userid", "");
            String password = ex.param("password", "");
            State.User user;
            synchronized (state) {
                user = state.user(userId);
                if (user != null && user.password.equals(password)) {
                    user.failedLogins = 0;
                    String code = State.random(18);
                    state.codes.put(code, new State.AuthCode(code, user, clientId, redirectUri,
                            ex.param("code_challenge"), ex.param("code_challenge_method", "plain"), ex.param("scope")));
                    user.lastLogin = user.login;
                    user.login = System.currentTimeMillis();
                    redirect(ex, redirectUri, "code", code, "state", ex.param("state"));
                    return;
                }
                if (user != null) user.failedLogins++;
            }
            message = userId.isEmpty() || password.isEmpty()
                    ? "Enter your user ID and password."
                    : user != null && user.failedLogins >= 3
                    ? "The user ID or password you entered is incorrect (" + user.failedLogins + " failed attempts)."
                    : "The user ID or password you entered is incorrect. Please try again.";
        }
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[]{"response_type", "client_id", "redirect_uri", "state", "scope", "cv",
                "code_challenge", "code_challenge_method", "access_token", "var"}) {
            String v = ex.param(name);
            if (v != null) {
                hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(Xml.escape(v)).append("\">");
            }
        }
        String action = upgrade ? "upgrade" : "auth";
        String userField = upgrade
                ? "<p>Confirm your password for <b>" + Xml.escape(tokenUser.id) + "</b>.</p>"
                : "<label for=\"userid\">User ID</label><input id=\"userid\" name=\"userid\" type=\"text\" autocomplete=\"username\" value=\""
                + Xml.escape(ex.param("userid", "")) + "\">";
        String body = (message != null ? "<p class=\"error\" id=\"error\">" + Xml.escape(message) + "</p>" : "")
                + "<form id=\"login\" method=\"post\" action=\"" + action + "\">" + hidden + userField
                + "<label for=\"password\">Password</label><input id=\"password\" name=\"password\" type=\"password\" autocomplete=\"current-password\">"
                + "<button type=\"submit\" name=\"action\" value=\"login\">Log In</button>"
                + "<button type=\"submit\" name=\"action\" value=\"cancel\">Cancel</button></form>";
        ex.html(200, page(upgrade ? "Confirm your identity" : "Log In", body));
    }

    private static void redirect(Exchange ex, String uri, String... params) throws IOException {
        StringBuilder sb = new StringBuilder(uri);
        boolean first = !uri.contains("?");
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) continue;
            sb.append(first ? '?' : '&').append(params[i]).append('=').append(enc(params[i + 1]));
            first = false;
        }
        ex.redirect(sb.toString());
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Xml.escape(title) + "</title><style>body{font-family:sans-serif;margin:24px}"
                + "label,input,button{display:block;margin:8px 0;width:100%}.error{color:#b00020}</style></head><body><h1>"
                + Xml.escape(title) + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------------------------------
    // tokens

    private void token(Exchange ex) throws IOException {
        if (!"POST".equals(ex.method)) {
            ex.error(405, "invalid_request", "Use POST.");
            return;
        }
        String grant = ex.param("grant_type", "");
        Map<String, Object> answer;
        synchronized (state) {
            switch (grant) {
                case "authorization_code": {
                    State.AuthCode code = state.codes.remove(ex.param("code", ""));
                    if (code == null || code.expiresAt < System.currentTimeMillis()) {
                        ex.error(400, "invalid_grant", "The authorization code is unknown, used or expired.");
                        return;
                    }
                    // Unlike OAuth2, where a token request must repeat redirect_uri when the
                    // authorization request carried one, this stub checks redirect_uri and
                    // client_id only when the token request sends them, so leaving either out
                    // still passes.
                    if (ex.param("redirect_uri") != null && !code.redirectUri.equals(ex.param("redirect_uri"))) {
                        ex.error(400, "invalid_grant", "redirect_uri does not match the authorization request.");
                        return;
                    }
                    if (ex.param("client_id") != null && !code.clientId.equals(ex.param("client_id"))) {
                        ex.error(400, "invalid_client", "client_id does not match the authorization request.");
                        return;
                    }
                    if (code.challenge != null && !code.challenge.isEmpty()
                            && !pkceMatches(code.challenge, code.challengeMethod, ex.param("code_verifier"))) {
                        ex.error(400, "invalid_grant", "code_verifier does not match the code_challenge.");
                        return;
                    }
                    answer = state.issueTokens(code.user, code.scope);
                    break;
                }
                case "refresh_token": {
                    State.Token refresh = state.refreshTokens.get(ex.param("refresh_token", ""));
                    if (refresh == null || refresh.expiresAt < System.currentTimeMillis()) {
                        ex.error(400, "invalid_grant", "The refresh token is unknown, revoked or expired.");
                        return;
                    }
                    answer = state.issueTokens(refresh.user, refresh.scope);
                    state.refreshTokens.remove(refresh.value);
                    break;
                }
                case "password": {
                    State.User user = state.user(ex.param("username"));
                    if (user == null || !user.password.equals(ex.param("password"))) {
                        if (user != null) user.failedLogins++;
                        ex.error(401, "invalid_grant", "The user ID or password you entered is incorrect.");
                        return;
                    }
                    user.failedLogins = 0;
                    answer = state.issueTokens(user, ex.param("scope"));
                    break;
                }
                default:
                    ex.error(400, "unsupported_grant_type", "grant_type must be authorization_code, refresh_token or password.");
                    return;
            }
        }
        ex.json(answer);
    }

    /** S256: base64url(sha256(verifier)) without padding equals the challenge; plain: equal. */
    static boolean pkceMatches(String challenge, String method, String verifier) {
        if (verifier == null || verifier.isEmpty()) return false;
        if ("S256".equalsIgnoreCase(method)) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(challenge);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return challenge.equals(verifier);
    }

    private void revoke(Exchange ex) throws IOException {
        String token = ex.param("token", "");
        boolean removed;
        synchronized (state) {
            removed = state.accessTokens.remove(token) != null | state.refreshTokens.remove(token) != null;
        }
        ex.json(Json.obj("revoked", removed));
    }
}
