/*
 * Keeps a process-wide, in-memory cookie jar keyed by host, then cookie path, then cookie name.
 * storeCookies reads Set-Cookie headers from a URLConnection, parses each with Cookie.parseCookie
 * and stores it under the connection's host. applyCookies and collectCookies gather the stored
 * cookies whose path prefixes the request path on the same host, keep the longest-path cookie per
 * name and join them into one Cookie request header. Stored cookies leave the jar only through
 * clearCookies or clearAllCookies.
 */
package com.bralador.xplat.core.util;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class CookieManager {

    /**
     * host -> path -> name -> Cookie. Inner maps are TreeMaps, so paths are visited in sorted
     * string order.
     */
    private final static Map<String, Map<String, Map<String, Cookie>>> cookies = new HashMap<>();

    public static void storeCookie(final String domain, final String path, final Cookie cookie) {
        Map<String, Map<String, Cookie>> domainCookies = cookies.get(domain);
        if (domainCookies == null) {
            domainCookies = new TreeMap<>();
            cookies.put(domain, domainCookies);
        }

        Map<String, Cookie> pathCookies = domainCookies.get(path);
        if (pathCookies == null) {
            pathCookies = new TreeMap<>();
            domainCookies.put(path, pathCookies);
        }

        // A later cookie with the same host, path and name replaces the earlier one.
        pathCookies.put(cookie.name, cookie);
    }

    public static void storeCookies(final URLConnection urlConnection) {
        // Only the exact host is the key; parseCookie reads no domain attribute, so cookies are
        // not shared with subdomains.
        final String domain = urlConnection.getURL().getHost();

        int index = 1;
        // skip over the status line:
        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
        // Each header read is bracketed by the InstrumentationCallbacks pair. The loop walks
        // indexes until getHeaderFieldKey returns null, and each Set-Cookie header is parsed on
        // its own.
        String key = urlConnection.getHeaderFieldKey(index);
        InstrumentationCallbacks.requestHarvestable(urlConnection);
        while (key != null) {
            if (key.equalsIgnoreCase("Set-Cookie")) {
                InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
                final String headerValue = urlConnection.getHeaderField(index);
                InstrumentationCallbacks.requestHarvestable(urlConnection);

                storeCookies(domain, headerValue);
            }
            index += 1;
            InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
            key = urlConnection.getHeaderFieldKey(index);
            InstrumentationCallbacks.requestHarvestable(urlConnection);
        }
    }

    public static void storeCookies(final String domain, final String headerValue) {
        if (headerValue != null) {
            final Cookie cookie = Cookie.parseCookie(headerValue);
            if (cookie != null) {
                storeCookie(domain, cookie.path, cookie);
            }
        }
    }

    public static void applyCookies(final URLConnection urlConnection) {
        final String cookieVar = collectCookies(urlConnection.getURL());
        if (cookieVar != null) {
            urlConnection.setRequestProperty("Cookie", cookieVar);
        }
    }

    @Nullable
    public static String collectCookies(final URL url) {
        final String cookieVar;

        final List<Cookie> cookieList = getCookies(url);
        // An empty list yields null so applyCookies leaves the header unset; e.g. cookies a=1 and
        // b=2 join to "a=1; b=2".
        if (!cookieList.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            for (final Cookie cookie : cookieList) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getNameValue());
            }
            cookieVar = sb.toString();
        } else {
            cookieVar = null;
        }

        return cookieVar;
    }

    @Nullable
    public static String getCookie(final URL url, final String key) {
        final List<Cookie> cookieList = getCookies(url);
        // getCookies has already dropped shorter-path duplicates, so this returns the most
        // specific value for the name.
        for (final Cookie cookie : cookieList) {
            if (cookie.name.equals(key)) {
                return cookie.value;
            }
        }
        return null;
    }

    private static List<Cookie> getCookies(final URL url) {
        final List<Cookie> cookieList = new ArrayList<>();
        final String domain = url.getHost();
        final Map<String, Map<String, Cookie>> domainCookies = cookies.get(domain);
        if (domainCookies != null && !domainCookies.isEmpty()) {
            String path = url.getPath();
            if (path.isEmpty()) {
                path = "/";
            }
            // Sorted order visits "/" before "/api", so for "/api/x" the root cookies are added
            // first and same-named "/api" cookies then replace them. The prefix test also lets
            // "/ap" match "/api".
            for (final Map.Entry<String, Map<String, Cookie>> pathCookies : domainCookies.entrySet()) {
                // make the path matching a little more generous than the spec
                if (path.startsWith(pathCookies.getKey())) {
                    for (final Cookie cookie : pathCookies.getValue().values()) {
                        addBestCookies(cookieList, cookie);
                    }
                }
            }
        }
        return cookieList;
    }

    private static void addBestCookies(final List<Cookie> cookieList, final Cookie cookie) {
        final Cookie existingCookie = findCookie(cookieList, cookie.name);
        if (existingCookie != null) {
            // Equal path lengths keep the cookie found first. A replacement goes to the end of the
            // list, which changes the header order.
            if (existingCookie.path.length() < cookie.path.length()) {
                // the new cookie has a more specific path, so keep it
                cookieList.remove(existingCookie);
                cookieList.add(cookie);
            }
        } else {
            cookieList.add(cookie);
        }
    }

    @Nullable
    private static Cookie findCookie(final List<Cookie> cookieList, final String key) {
        for (final Cookie cookie : cookieList) {
            if (cookie.name.equals(key)) {
                return cookie;
            }
        }
        return null;
    }

    public static void clearCookies(final String domain) {
        // Removes only the exact host key.
        cookies.remove(domain);
    }

    public static void clearAllCookies() {
        cookies.clear();
    }

    public static class Cookie {
        public String name;
        public String value;
        /**
         * Used when the header carries no path attribute.
         */
        public String path = "/";

        /**
         * Never returns null. In "a=b=c" the value is "b=c", since only the first '=' separates
         * name and value. A bare "path" attribute stores an empty path, which prefixes every request
         * path.
         */
        public static Cookie parseCookie(final String setCookieValue) {
            final String[] setCookieValues = setCookieValue.split(";");
            final Cookie cookie = new Cookie();
            for (String nameValue : setCookieValues) {
                String pair[] = nameValue.trim().split("=", 2);
                pair[0] = pair[0].trim();
                if (pair.length > 1) {
                    pair[1] = pair[1].trim();
                }
                // The first segment is the name even without '='; e.g. "id=7; Path=/api; HttpOnly"
                // gives name id, value 7, path /api, and HttpOnly is ignored.
                if (cookie.name == null) {
                    // first pair is name/value
                    cookie.name = pair[0];
                    cookie.value = (pair.length > 1) ? pair[1] : "";
                } else if ("path".equalsIgnoreCase(pair[0])) { //$NON-NLS-1$
                    cookie.path = (pair.length > 1) ? pair[1] : "";
                }
            }
            return cookie;
        }

        public String getNameValue() {
            // The value is written back as stored, with no quoting or encoding.
            return this.name + '=' + this.value;
        }
    }

}
