/*
 * Stand-in for the AppDynamics agent's InstrumentationCallbacks (performance monitoring, not served
 * by any registry). The agent rewrote the app's calls into these statics: each one performs the
 * original call (set the listener, open the stream, execute the request) and reports nothing.
 */
package com.appdynamics.eumagent.runtime;

import android.view.View;
import android.widget.AdapterView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class InstrumentationCallbacks {
    private InstrumentationCallbacks() {}

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnFocusChangeListenerCalled(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setOnItemClickListenerCalled(AdapterView view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static InputStream getErrorStream(HttpURLConnection connection) {
        return connection.getErrorStream();
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public static void requestAboutToBeSent(URLConnection connection) {}

    public static void requestSent(URLConnection connection) {}

    public static void requestHarvestable(URLConnection connection) {}

    public static void networkError(URLConnection connection, Throwable error) {}

    public static void onCreateCalled(Object component, Object savedState) {}

    public static void onStartCalled(Object component) {}

    public static void onRestartCalled(Object component) {}

    public static void onResumeCalled(Object component) {}

    public static void onPauseCalled(Object component) {}

    public static void onStopCalled(Object component) {}

    public static void onDestroyCalled(Object component) {}

    public static void onConfigurationChangedCalled(Object component, Object configuration) {}

    public static void dispatchTouchEventCalled(Object component, Object event) {}

    public static void loadUrlCalled(Object webView) {}

    public static void onPageFinishedCalled(Object client, Object webView, String url) {}
}
