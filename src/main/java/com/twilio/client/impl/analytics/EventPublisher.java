/*
 * Serialises telemetry events and metrics to JSON and POSTs each one on a background AsyncTask to
 * an event gateway or a metrics gateway URL, sending the current token in a request header.
 * Non-success HTTP responses are forwarded as ErrorInfo to registered listeners, each on the
 * Handler captured when it was added. The token and the listener map are shared between caller
 * threads and the background tasks, and the map is guarded by synchronizing on it. Connection
 * exceptions are only logged, so listeners hear about server replies, not network failures.
 */
package com.twilio.client.impl.analytics;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;
import com.twilio.client.impl.net.HttpHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventPublisher {
    private static final Logger logger = Logger.getLogger(EventPublisher.class);

    private static final String TAG = EventPublisher.class.getSimpleName();
    /**
     * Destinations for events and metrics; the two-argument constructor reads both from Constants,
     * while the options constructor sets only those present in the map.
     */
    private String twilioProdSdkiEventGatewayURL;
    private String twilioProdSdkiMetricsGatewayURL;
    private String token;
    private String publisherName;
    /**
     * Holds the most recently started upload task; each publish call replaces it.
     */
    private AsyncTask<Void, Void, Void> pushMetrics;

    /**
     * Maps each listener to the Handler its callbacks are posted to; every access synchronizes on
     * the map itself.
     */
    private Map<EventPublisherListener, Handler> listenerMap = new HashMap();

    /**
     * Publisher name and token must not be null
     * @param publisherName - name of the product that the publisher is going to
     * 		  publish telemetry for.
     *
     * @param token - the capability token used by the rest of the SDK, sent with each request
     *        pushing to the telemetry server
     */
    public EventPublisher(String publisherName, String token) {
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }

        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }

        this.token = token;
        this.publisherName = publisherName;
        twilioProdSdkiMetricsGatewayURL = com.twilio.client.impl.Constants.getKeyKibanaMetricsHostUrl();
        twilioProdSdkiEventGatewayURL = com.twilio.client.impl.Constants.getKeyKibanaEventGatewayHostUrl();
        
    }

    public EventPublisher(String publisherName, String token, HashMap<String, String> options) {
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }

        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }
        
        if (options == null) {
        	throw new NullPointerException("options must not be null.");
        }

        this.token = token;
        this.publisherName = publisherName;
        
        // The keys "event-host" and "metrics-host" override the two destinations; other keys are
        // ignored.
        if (options.containsKey("event-host")) {
        	twilioProdSdkiEventGatewayURL = options.get("event-host");
        }
        
        if (options.containsKey("metrics-host")) {
        	twilioProdSdkiMetricsGatewayURL = options.get("metrics-host");
        }
    }

    public void addListener(EventPublisherListener listener) {
        // The Handler is chosen on the calling thread, so errors are later delivered to that
        // thread's looper, or to the main thread if the caller has none; adding the same listener
        // again replaces its Handler.
        Handler handler = setupListenerHandler();
        synchronized (listenerMap) {
            listenerMap.put(listener, handler);
        }
    }

    public void removeListener(RTCMonitor.Listener listener) {
        if (listenerMap != null) {
            synchronized (listenerMap) {
                // Removal takes the same lock as notifyListeners, so it cannot change the map
                // while a notification pass iterates over it.
                listenerMap.remove(listener);
            }
        }
    }

    public void updateCapabilityToken(String token) {
        // The background task reads this field when it builds the request, so a new token also
        // applies to queued uploads that have not yet connected.
        this.token = token;
    }

    // Publish to metrics
    public void publishMetrics(String groupName, String eventName, JSONArray metrics) throws Exception {
        MetricEvent.Builder default_builder = new MetricEvent.Builder();
        default_builder
        .productName(publisherName).eventName(eventName)
        .groupName(groupName).level(Constants.SeverityLevel.INFO)
        .payLoadType("application/json")
        .payLoad(metrics);

        // Metrics are always sent at INFO level with a JSON payload type; a null build result
        // sends nothing.
        MetricEvent event = default_builder.build();

        if (event != null) {
            publish(event.toJSONObject().toString(), twilioProdSdkiMetricsGatewayURL);
        }

    }

    // Publish to event-gateway.
    public void publish(Constants.SeverityLevel level,  String groupName, String eventName, JSONObject payload) throws Exception {
        Event.Builder builder = new Event.Builder();
        builder.productName(publisherName)
        .eventName(eventName)
        .groupName(groupName)
        .level(level)
        .payLoadType("application/json")
        .payLoad(payload);

        Event event = builder.build();
        // Unlike publishMetrics, the severity comes from the caller and the result goes to the
        // event gateway.
        publish(event.toJSONObject().toString(), twilioProdSdkiEventGatewayURL);
    }

    private void publish(final String eventData, final String hostURL) {
        logger.d("Start publishing events to : " + hostURL + "\n" + eventData);

        // The proxy is resolved on the calling thread; only the first entry of the selector's list
        // is used, and with proxying off or an empty list the connection is direct.
        Proxy finalProxy = null;

        if (Twilio.useHttpProxy) {
            List<Proxy> proxyList = null;
            ProxySelector proxySelector = ProxySelector.getDefault();
            proxyList = proxySelector.select(URI.create(hostURL));

            if (proxyList != null && proxyList.size() >= 1) {
                finalProxy = proxyList.get(0);
            }
        }

        final Proxy proxy = finalProxy;

        pushMetrics = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int responseCode;
                String responseMessage;

                // Devices from GINGERBREAD on use HttpURLConnection; older ones use the Apache
                // HttpClient path below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(hostURL);

                        if (proxy != null) {
                            urlConnection = (HttpURLConnection) url
                                    .openConnection(proxy);
                        } else {
                            urlConnection = (HttpURLConnection) url
                                    .openConnection();
                        }

                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestProperty("Content-Type",
                                "application/json");
                        urlConnection.setRequestProperty("Accept",
                                "application/json");
                        urlConnection.setRequestProperty("X-Twilio-Token", token);
                        urlConnection.setRequestMethod("POST");

                        OutputStream os;

                        // Each connection stage is wrapped in InstrumentationCallbacks
                        // notifications; on an IOException the error is reported to them and
                        // rethrown, so the outer catch logs it and no listener is notified.
                        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
                        try {
                            os = urlConnection.getOutputStream();
                            InstrumentationCallbacks.requestSent(urlConnection);
                        }
                        catch (IOException error) {

                            InstrumentationCallbacks.networkError(urlConnection, error);

                            throw(error);
                        }

                        // The body is written in the default charset, then flushed and closed
                        // before the response code is requested, which completes the request.
                        OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(
                                os);
                        localOutputStreamWriter.write(eventData);
                        localOutputStreamWriter.flush();
                        localOutputStreamWriter.close();

                        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
                        try {
                            responseCode = urlConnection.getResponseCode();
                            InstrumentationCallbacks.requestHarvestable(urlConnection);
                        }
                        catch (IOException error) {

                            InstrumentationCallbacks.networkError(urlConnection, error);

                            throw(error);
                        }

                        InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
                        try {
                            responseMessage = urlConnection.getResponseMessage();
                            InstrumentationCallbacks.requestHarvestable(urlConnection);
                        }
                        catch (IOException error) {

                            InstrumentationCallbacks.networkError(urlConnection, error);

                            throw(error);
                        }

                        // Any status other than 200, including other 2xx codes such as 201, counts
                        // as an error: the error body is read for logging, and the code with its
                        // reason phrase goes to the listeners.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            InputStream errorStream = InstrumentationCallbacks.getErrorStream(urlConnection);
                            // getErrorStream can return null, for example when the server sent no
                            // body, so an empty stream is read instead and the loop ends at once.
                            InputStreamReader in = new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));

                            // Ready the input stream for reading
                            BufferedReader br = new BufferedReader(in);

                            // Prepare a new string builder for the response string
                            StringBuilder sb = new StringBuilder();

                            // Read the response string line by line
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line + "\n");
                            }

                            br.close();

                            String responseString = sb.toString();

                            logger.d("Response: " + responseCode + " - " + responseMessage
                                    + "-" + responseString);

                            notifyListeners(responseCode, responseMessage);
                        } else {
                            logger.d("Response: " + responseCode + " - " + responseMessage);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, " " + e.toString());
                        logger.e(e.toString());
                    } finally {
                        if (urlConnection != null) {
                            // Disconnecting in finally releases the connection whether the upload
                            // succeeded, failed or threw.
                            urlConnection.disconnect();
                        }
                    }
                } else {
                    HttpClient httpclient = HttpHelper.getDefaultHttpClient();

                    // Only an HTTP proxy with a socket address can be handed to HttpClient; any
                    // other proxy type is ignored and the request goes direct.
                    if (proxy != null && proxy.type() == Proxy.Type.HTTP
                            && proxy.address() instanceof InetSocketAddress) {
                        InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                        httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                new HttpHost(proxyAddress.getHostName(), proxyAddress.getPort()));
                    }

                    HttpPost httppost = new HttpPost(hostURL);

                    httppost.addHeader("Content-Type", "application/json");
                    httppost.addHeader("X-Twilio-Token", token);

                    HttpResponse response;
                    StringEntity se;

                    try {
                        se = new StringEntity(eventData);
                        httppost.setEntity(se);
                        response = InstrumentationCallbacks.execute(httpclient, httppost);
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        // BasicResponseHandler throws HttpResponseException for statuses of 300
                        // and above, so those reach the catch below: a 500 reply notifies
                        // listeners with 500 and the reason phrase. A 2xx other than 200, such as
                        // 204, reaches the else branch and is notified too.
                        String responseBody = responseHandler.handleResponse(response);

                        if (response.getStatusLine().getStatusCode() == 200) {
                            logger.d("Response: " + response.getStatusLine().getStatusCode()
                                     + " - " + responseBody);
                        } else {
                            logger.d("Response: " + response.getStatusLine().getStatusCode()
                                    + " - " + responseBody);
                            notifyListeners(response.getStatusLine().getStatusCode(), responseBody);
                        }
                    } catch (HttpResponseException e) {
                        logger.d("Response: " + e.getStatusCode() + " - " + e.getMessage());
                        notifyListeners(e.getStatusCode(), e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                return null;
            }
        };

        // From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is requested
        // explicitly to let several uploads proceed in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            pushMetrics.execute();
        }
    }

    private Handler setupListenerHandler() {
        Looper looper;
        Handler handler;

        // Prefers the current thread's looper so callbacks return to the registering thread; a
        // plain worker thread without a looper falls back to the main thread.
        if ((looper = Looper.myLooper()) != null) {
            handler = new Handler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new Handler(looper);
        } else {
            throw new IllegalArgumentException("EventPublisherListener must have a Looper.");
        }

        return handler;
    }

    private void notifyListeners(final int errorCode, final String errorMessage) {
        // Runs on the upload's background thread; holding the map lock keeps the iteration
        // consistent, and each onError runs later on its listener's own thread through the posted
        // Runnable.
        synchronized (listenerMap) {
            for (Map.Entry<EventPublisherListener, Handler> entry : listenerMap.entrySet()) {
                final EventPublisherListener listener = entry.getKey();
                Handler handler = entry.getValue();

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(new ErrorInfo(errorCode, errorMessage));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives HTTP error details as an ErrorInfo built from the status code and its message.
     */
    public interface EventPublisherListener {
        public void onError(ErrorInfo errorInfo);
    }
}
