package com.twilio.client.impl.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the Apache HTTP client that the analytics publisher uses on releases without
 * HttpURLConnection support.
 */
public class HttpHelper {

    private static final int TIMEOUT_MS = 30000;

    public static HttpClient getDefaultHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
