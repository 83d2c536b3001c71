package com.bralador.backendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the back-end stand-in (com.bralador.standin.server.BackEndServer) over HTTP: the log-in with PKCE, and answers
 * computed from the requests (a watchlist made then listed, an order that moves cash and
 * positions, quotes computed from the symbol).
 */
public class BackEndServerTest {
    private static BackEndServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackEndServer.startShared();
    }

    private static String[] call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url("") + path.replaceFirst("^/", "")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return new String[]{String.valueOf(code), out.toString("UTF-8"), c.getHeaderField("Location")};
    }

    /** The first value of a JSON member "name" after the text "after" (numbers and strings). */
    private static String value(String json, String after, String name) {
        int from = after == null ? 0 : json.indexOf(after);
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\":\"?([^\",}]*)").matcher(json);
        return m.find(Math.max(0, from)) ? m.group(1) : null;
    }

    private static double number(String json, String after, String name) {
        return Double.parseDouble(value(json, after, name));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String login(String user, String password) throws Exception {
        String verifier = "verifier-" + user + "-0123456789012345678901234567890123456789";
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String query = "response_type=code&client_id=test&redirect_uri=" + enc("tdamobile://oauth") + "&state=s1"
                + "&code_challenge=" + challenge + "&code_challenge_method=S256";
        String[] page = call("GET", "cafe/oauth/auth?" + query, null, null);
        assertEquals("200", page[0]);
        assertTrue(page[1].contains("name=\"password\""));
        String[] redirect = call("POST", "cafe/oauth/auth", query + "&userid=" + user + "&password=" + password, null);
        assertEquals("302", redirect[0]);
        assertTrue(redirect[2], redirect[2].startsWith("tdamobile://oauth?code=") && redirect[2].endsWith("&state=s1"));
        String code = redirect[2].substring(redirect[2].indexOf("code=") + 5, redirect[2].indexOf('&'));
        String[] token = call("POST", "cafe/oauth/token", "grant_type=authorization_code&code=" + code + "&client_id=test"
                + "&redirect_uri=" + enc("tdamobile://oauth") + "&code_verifier=" + verifier, null);
        assertEquals(token[1], "200", token[0]);
        return value(token[1], null, "access_token");
    }

    @Test
    public void wrongPasswordStaysOnThePage() throws Exception {
        String[] page = call("POST", "cafe/oauth/auth", "response_type=code&client_id=test&redirect_uri=x%3A%2F%2Fy&state=s"
                + "&userid=demo&password=wrong", null);
        assertEquals("200", page[0]);
        assertTrue(page[1].contains("incorrect"));
    }

    @Test
    public void codeNeedsTheMatchingVerifier() throws Exception {
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest("right".getBytes(StandardCharsets.US_ASCII)));
        String[] redirect = call("POST", "cafe/oauth/auth", "response_type=code&client_id=test&redirect_uri=x%3A%2F%2Fy&state=s"
                + "&code_challenge=" + challenge + "&code_challenge_method=S256&userid=demo&password=demo123", null);
        String code = redirect[2].substring(redirect[2].indexOf("code=") + 5, redirect[2].indexOf('&'));
        String[] token = call("POST", "cafe/oauth/token", "grant_type=authorization_code&code=" + code + "&code_verifier=wrong", null);
        assertEquals("400", token[0]);
        assertTrue(token[1].contains("invalid_grant"));
    }

    @Test
    public void watchlistMadeIsListed() throws Exception {
        String token = login("trader", "trader123");
        String name = "Banks" + System.nanoTime() % 100000;
        String[] made = call("POST", "edge/apps/100/CreateWatchlist", "watchlistname=" + name + "&symbollist=jpm%2Cf", token);
        assertTrue(made[1], made[1].contains("<result>OK</result>") && made[1].contains("<symbol>JPM</symbol>"));
        String[] lists = call("POST", "edge/apps/100/GetWatchlists", "source=test", token);
        assertTrue(lists[1].contains("<name>" + name + "</name>") && lists[1].contains("<symbol>F</symbol>"));
        String[] json = call("GET", "watchlists/v1/watchlists", null, token);
        assertTrue(json[1].contains("\"name\":\"" + name + "\""));
        String[] noSession = call("POST", "edge/apps/100/GetWatchlists", "source=test", null);
        assertTrue(noSession[1].contains("Invalid Session"));
    }

    @Test
    public void marketOrderMovesCashAndPosition() throws Exception {
        String token = login("demo", "demo123");
        double cash = number(call("GET", "accounts/v1/accounts/490000002", null, token)[1], null, "cashBalance");
        String[] placed = call("POST", "orders/v1/accounts/490000002/orders",
                "{\"symbol\":\"KO\",\"instruction\":\"BUY\",\"quantity\":3,\"orderType\":\"MARKET\"}", token);
        assertEquals(placed[1], "201", placed[0]);
        assertEquals("FILLED", value(placed[1], null, "status"));
        double price = number(placed[1], null, "fillPrice");
        String after = call("GET", "accounts/v1/accounts/490000002", null, token)[1];
        assertEquals(cash - 3 * price, number(after, null, "cashBalance"), 0.011);
        assertTrue(after, after.contains("\"symbol\":\"KO\""));
        String[] refused = call("POST", "orders/v1/accounts/490000002/orders",
                "{\"symbol\":\"TSLA\",\"instruction\":\"SELL\",\"quantity\":1,\"orderType\":\"MARKET\"}", token);
        assertEquals("400", refused[0]);
    }

    @Test
    public void quotesAreComputedFromTheSymbol() throws Exception {
        String quotes = call("GET", "mds/v1/quotes?symbols=AAPL,IBM", null, null)[1];
        assertTrue(quotes.contains("\"IBM\":{"));
        double last = number(quotes, "\"AAPL\":{", "lastPrice");
        assertTrue(last > 0);
        assertEquals(Math.round((last - number(quotes, "\"AAPL\":{", "closePrice")) * 100) / 100.0,
                number(quotes, "\"AAPL\":{", "netChange"), 0.011);
        String[] edge = call("POST", "edge/apps/100/Quote", "symbol=AAPL", null);
        assertTrue(edge[1].contains("<symbol>AAPL</symbol>") && edge[1].contains("<description>Apple Inc</description>"));
    }
}
