/*
 * Runs one HTTP request and settles a jdeferred Deferred with its outcome. Any method other than
 * "POST" reads the response body and resolves with it parsed as a JSON object; POST sends postData
 * as JSON and resolves with a fixed object on a 2xx status. Each exception, from connecting, a bad
 * status or an unparsable body, rejects the deferred instead. AppDynamics instrumentation
 * callbacks are told when the request is sent, when its response is available and when it fails on
 * the network.
 */
package lorbelio.io.screenshare.androidsdk;

import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.jdeferred.Deferred;
import org.json.JSONObject;

class RcrsvHttpsRequest implements Runnable {

    private URL url;
    private String method;
    private Deferred<JSONObject, Exception, Void> handler;
    private JSONObject postData;

    RcrsvHttpsRequest(URL url, String method, Deferred<JSONObject, Exception, Void> handler, JSONObject postData) {
        super();
        this.url = url;
        this.method = method;
        this.handler = handler;
        this.postData = postData;
    }

    @Override
    public void run() {
        // HttpURLConnection also covers http:// hosts (HttpsURLConnection extends it).
        HttpURLConnection connection;

        Log.d("Rcrsv_Debug", "Http Request class is running");

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);

            boolean isGet = false;
            // The check is exact and case-sensitive, so "GET", "DELETE" or even "post" all take
            // the read path.
            if(!method.equals("POST"))
            {
                isGet = true;
            }


            if(isGet) {
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                // Reading the status sends the request; the code is only logged, but
                // getInputStream throws for 4xx and 5xx responses, which rejects through the
                // catch.
                int responseCode = getResponseCode(connection);
                // The logged URL leaves out port and query string.
                Log.d("Rcrsv_Debug", String.format("Sending: \"%s\" request to URL: %s", method, String.format("%s://%s%s", url.getProtocol(), url.getHost(), url.getPath())));
                Log.d("Rcrsv_Debug", String.format("Response code: %d", responseCode));

                InputStream in = InstrumentationCallbacks.getInputStream(connection);
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                // readLine drops line breaks, which the JSON parse below doesn't need.
                while ((inputStr = bufferedReader.readLine()) != null)
                    stringBuilder.append(inputStr);
                bufferedReader.close();
                String respString = stringBuilder.toString();
                // The body must be a JSON object; an array or empty body throws JSONException and
                // rejects.
                JSONObject respJSON = new JSONObject(respString);
                Log.d("Rcrsv_Debug", respJSON.toString());
                //resolve to the caller that we have data to respond with
                handler.resolve(respJSON);
            }
            else{
                // These settings must precede connect, because request options can't change once
                // the connection is open.
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches (false);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                try{
                    connection.connect();
                    InstrumentationCallbacks.requestSent(connection);
                }
                catch(IOException e){
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }

                InstrumentationCallbacks.requestAboutToBeSent(connection);
                OutputStream out;
                try {
                    out = connection.getOutputStream();
                    InstrumentationCallbacks.requestSent(connection);
                }
                catch(IOException e){
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }

                DataOutputStream wr = new DataOutputStream(out);
                // The JSON text is written as UTF-8 bytes, matching the Content-Type header.
                wr.write(postData.toString().getBytes("UTF-8"));
                wr.flush();
                wr.close();
                int responseCode = getResponseCode(connection);
                // Only 200 to 299 succeed: 204 resolves, while 302 or 404 rejects.
                if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    throw new IOException(String.format("Request failed with response code: %d", responseCode));
                }
                // The POST path does not parse the response body. Callers get this fixed object once
                // the server answers with a success status.
                JSONObject respJSON = new JSONObject();
                respJSON.put("response", "It worked!");
                //resolve to the caller that we have data to respond with
                handler.resolve(respJSON);
            }
        } catch (Exception e) {
            handler.reject(e);
        }
    }

    /**
     * Reads the status, sending the request if needed, then reports the response as harvestable or
     * the failure as a network error; the exception is rethrown so run rejects.
     */
    private static int getResponseCode(HttpURLConnection connection) throws IOException {
        try {
            int responseCode = connection.getResponseCode();
            InstrumentationCallbacks.requestHarvestable(connection);
            return responseCode;
        }
        catch(IOException e){
            InstrumentationCallbacks.networkError(connection, e);
            throw e;
        }
    }
}
