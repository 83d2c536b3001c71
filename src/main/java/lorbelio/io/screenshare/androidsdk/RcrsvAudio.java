/*
 * Connects a session's audio through the Twilio client SDK. The constructor initializes the SDK
 * once per process. initialize() fetches a capability token over HTTP and builds a Device from it.
 * connect() then opens a connection on that Device and returns a promise that the connection
 * callbacks settle. The order matters: connect() uses the Device that only exists after
 * initialize() resolves. Most other listener callbacks only log.
 */
package lorbelio.io.screenshare.androidsdk;

import android.util.Log;

import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import java.net.URL;
import java.util.HashMap;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONObject;

/**
 * The Twilio Audio Layer that implemets interfaces to make and receive Twilio audio streams
 */
class RcrsvAudio implements ConnectionListener, DeviceListener, Twilio.InitListener {

  private Device twilioDevice = null;
  private String capabilityToken;
  private Connection twilioConnection = null;
  /**
   * Created once per instance, so every connect() call returns this same promise, and it settles
   * at most once.
   */
  private final Deferred<Boolean, Exception, Void> connectionPromiseDeferred = new DeferredObject<>();
  private Promise<Boolean, Exception, Void> connectionPromise = connectionPromiseDeferred.promise();
  private RcrsvSession session;

  /**
   *
   * @param sesstion A reference to the session which created and is using this instance
   */
  RcrsvAudio(RcrsvSession sesstion){
    session = sesstion;
    // Skipped when the session has no current activity or Twilio is already initialized. The
    // outcome arrives in onInitialized or onError, and both only log.
    if(session.currentActivity != null && !Twilio.isInitialized())Twilio.initialize(session.currentActivity.getApplication(), this);
  }

  /**
   * Gets a capability token from the Recursive server and creates the Twilio device with it
   * @throws Exception
   * @return A promise that resolves to true once the Twilio device has been created
    */

  Promise<Boolean, Exception, Void> initialize() throws Exception {
    Deferred<Boolean,Exception,Void> promiseId = new DeferredObject<>();
    Promise<Boolean, Exception, Void> promise = promiseId.promise();
    // The path and query are appended straight onto getHostUrl(), with the session id sent as
    // screenId.
    RcrsvUtil.httpRequest(new URL(session.rcrsvConfiguration.getHostUrl() + "twilio/getToken?authToken=" + session.rcrsvConfiguration.getAuthToken() + "&screenId=" + session.getSessionId()), "GET").then(new DoneCallback<JSONObject>() {
      @Override
      public void onDone(JSONObject jobj) {
        // If the response has no "token" key, getString throws, and the catch below rejects the
        // promise.
        try {
          capabilityToken = jobj.getString("token");
          Log.d("Rcrsv_Debug", "Twilio token received");
          twilioDevice = Twilio.createDevice(capabilityToken, RcrsvAudio.this);
          // Turns off the SDK's incoming, outgoing and disconnect sounds.
          twilioDevice.setIncomingSoundEnabled(false);
          twilioDevice.setOutgoingSoundEnabled(false);
          twilioDevice.setDisconnectSoundEnabled(false);
          promiseId.resolve(true);
        } catch (Exception e) {
          e.printStackTrace();
          Log.d("Rcrsv_Debug", "Could not get token from json response for twilio");
          promiseId.reject(e);
        }
      }
    }).fail(new FailCallback<Exception>() {
      @Override
      public void onFail(Exception e) {
        // A failed HTTP request rejects the same promise that a bad response would.
        Log.d("Rcrsv_Debug", "Failed to get twilio token from socket");
        promiseId.reject(e);
        e.printStackTrace();
      }
    });
    return promise;
  }

  /**
   *
   * @return A promise that resolved with a boolean result when the connection either successfully connects or fails. Failure indicated by an exception holding the cause of the failure
   */
  Promise<Boolean, Exception, Void> connect() {
    Log.d("Rcrsv_Debug", "Connecting Audio");
    HashMap<String, String> twilioParams = new HashMap<>();
    // The guest id is passed to Twilio as a connection parameter.
    twilioParams.put("guestId", session.guestId);
    // twilioDevice stays null until initialize() has resolved, so this call needs that promise
    // done first.
    twilioConnection = twilioDevice.connect(twilioParams, RcrsvAudio.this);
    return connectionPromise;
  }

  void disconnect() {
    if(twilioConnection != null){
      twilioConnection.disconnect();
    }
  }

  @Override
  public void onConnecting(Connection connection) {
    Log.d("Rcrsv_Debug", "Receiving incoming connection");
  }

  @Override
  public void onConnected(Connection connection) {
    Log.d("Rcrsv_Debug", "Device has been connected");
    // The isPending check lets only the first connect event resolve the promise, because a
    // jdeferred Deferred cannot be resolved twice.
    if(connectionPromiseDeferred.isPending())connectionPromiseDeferred.resolve(true);
  }

  @Override
  public void onDisconnected(Connection connection) {
    Log.d("Rcrsv_Debug", "Device has been disconnected");
  }

  @Override
  public void onDisconnected(Connection connection, int errorCode, String errorMessage) {
    Log.d("Rcrsv_Debug", "Connection disconnected with code: " + errorCode + " " + "and error: " + errorMessage);
    // This rejects only while the promise is still pending, so an error disconnect after a
    // successful connect is just logged.
    if(connectionPromiseDeferred.isPending())connectionPromiseDeferred.reject(new Exception(errorMessage));
  }

  @Override
  public void onStartListening(Device device) {
    Log.d("Rcrsv_Debug", "Device listening for incoming connections");
  }

  @Override
  public void onStopListening(Device device) {
    Log.d("Rcrsv_Debug", "Stopped listening for incoming connections");
  }

  @Override
  public void onStopListening(Device device, int errorCode, String errorMessage) {
    Log.d("Rcrsv_Debug", "Stopped listening for incoming connections with code: " + errorCode + " and error: " + errorMessage);
  }

  @Override
  public boolean receivePresenceEvents(Device device) {
    Log.d("Rcrsv_Debug", "Receiving presence events");
    // Returning false opts this device out of presence events.
    return false;
  }

  @Override
  public void onPresenceChanged(Device device, PresenceEvent presenceEvent) {
    Log.d("Rcrsv_Debug", "Presence has changed");
  }

  @Override
  public void onInitialized() {
    Log.d("Rcrsv_Debug", "Twilio Initialized when making ReplaySession");
  }

  @Override
  public void onError(Exception e) {
    Log.d("Rcrsv_Debug", "Twilio has error when making ReplaySession");
    e.printStackTrace();
  }

}
