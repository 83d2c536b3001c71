package com.bralador.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): one request as the handlers read it (method,
 * path below the service name, parameters from the query and a form body, the JSON body, the
 * bearer token) and the ways to answer it (XML, JSON, HTML, bytes, redirect, status).
 */
final class Exchange {
    final HttpExchange http;
    final String method;
    /** The path segments after the service name, e.g. ["apps", "100", "GetWatchlists"]. */
    final List<String> path;
    /** Query and form parameters; a repeated name keeps all its values in multi. */
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, List<String>> multi = new LinkedHashMap<>();
    final String body;
    boolean answered;

    Exchange(HttpExchange http, List<String> path) throws IOException {
        this.http = http;
        this.method = http.getRequestMethod().toUpperCase();
        this.path = path;
        parseForm(http.getRequestURI().getRawQuery());
        byte[] bytes = readAll(http.getRequestBody());
        String contentType = header("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            this.body = "";
            parseMultipart(bytes, contentType);
        } else {
            this.body = new String(bytes, StandardCharsets.UTF_8);
            String trimmed = body.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("{") && !trimmed.startsWith("[")
                    && !trimmed.equals("null") && !trimmed.startsWith("<")) {
                parseForm(trimmed);
            }
        }
    }

    String segment(int i) {
        return i < path.size() ? path.get(i) : null;
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        return params.get(name);
    }

    String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter holding a list: repeated names or one value split at commas or '|'. */
    List<String> listParam(String name) {
        List<String> out = new ArrayList<>();
        List<String> values = multi.get(name);
        if (values == null) return out;
        for (String v : values) {
            for (String part : v.split("[,|]")) {
                if (!part.trim().isEmpty()) out.add(part.trim());
            }
        }
        return out;
    }

    /** The parsed JSON body (Map or List), or null. */
    Object json() {
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return Json.parse(trimmed);
        }
        return null;
    }

    /** The bearer token of the Authorization header, or null. */
    String bearer() {
        String auth = header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return auth.substring(7).trim();
        }
        return null;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            put(key, value);
        }
    }

    private void put(String key, String value) {
        params.put(key, value);
        multi.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** Text fields of a multipart body (files are kept by name with their size as value). */
    private void parseMultipart(byte[] bytes, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) {
                put(name, "file:" + content.length());
            } else {
                put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // answers

    void send(int status, String contentType, byte[] data) throws IOException {
        if (answered) return;
        answered = true;
        if (contentType != null) http.getResponseHeaders().set("Content-Type", contentType);
        http.getResponseHeaders().set("Cache-Control", "no-store");
        if (data == null || data.length == 0 || status == 204) {
            http.sendResponseHeaders(status, status == 204 ? -1 : 0);
            http.getResponseBody().close();
            return;
        }
        http.sendResponseHeaders(status, data.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(data);
        }
    }

    void xml(Object xml) throws IOException {
        send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    void json(Object value) throws IOException {
        json(200, value);
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void bytes(String contentType, byte[] data) throws IOException {
        send(200, contentType, data);
    }

    void redirect(String location) throws IOException {
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain; charset=utf-8", ("Redirect to " + location).getBytes(StandardCharsets.UTF_8));
    }

    void status(int status) throws IOException {
        send(status, null, new byte[0]);
    }

    /** A JSON error body {"error": ..., "error_description": ...} with the status. */
    void error(int status, String error, String description) throws IOException {
        json(status, Json.obj("error", error, "error_description", description, "message", description));
    }

    @Override
    public String toString() {
        return method + " " + http.getRequestURI() + " " + (params.isEmpty() ? "" : params.keySet());
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : Arrays.asList(path.split("/"))) {
            if (!s.isEmpty()) out.add(decode(s));
        }
        return out;
    }
}
