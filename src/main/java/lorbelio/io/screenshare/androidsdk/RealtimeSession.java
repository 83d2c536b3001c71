/*
 * Runs one shared realtime screen-share session, held in the class-level singleton. The static
 * start methods either reuse that singleton or replace it, ending the old one first if it is live.
 * They then start the base-class connection and return at once, before it finishes. When the
 * connection promise resolves true, the done callback may register a random join code with the
 * host, then starts the image loop and tells the listener. The join code and the invite link are
 * only served while state is inSession. Ending a session removes the touch listener, runs the base
 * teardown, then runs cleanupSession.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;

import java.net.URL;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONObject;

/**
 * The RealtimeSession class extends RcrsvSession and is used for "realtime" sessions.
 * <p>
 * Once a realtime session has connected, a join code is generated (if the configuration asks for one)
 * and registered with the server, and the screen images start being sent.
 */
@SuppressWarnings({"unused", "JavaDoc", "WeakerAccess"})
public class RealtimeSession extends RcrsvSession implements Room.Listener {

    // Empty until generateJoinCode runs. It is written on this instance and read through the
    // static singleton.
    private String joinCode = "";

    // Creates an instance without any configuration and without setting sessionType to Realtime;
    // the static factories use the private constructor instead.
    public RealtimeSession() {

    }

    private RealtimeSession(RcrsvConfiguration rcrsvConfiguration, String sessionIdKey, String orgAuthKey,
                            Activity currentActivity, boolean shareOutsideApp, Listener listener) {
        super(rcrsvConfiguration, sessionIdKey, orgAuthKey, currentActivity, shareOutsideApp, listener);

        // Only this constructor marks the object as realtime, so instances made through the public
        // constructor keep the base class's session type.
        this.sessionType = RcrsvSessionType.Realtime;
    }


    /**
     * Returns the join code of the current session.
     *
     * @return joinCode
     */
    @SuppressWarnings("WeakerAccess")
    public String getJoinCode() throws Exception {
        // Throws before the session connects and after it ends, so callers never see the empty
        // initial value through this method.
        if (this.state != RcrsvUtil.APIState.inSession) {
            String msgErr = "Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString();
            throw new Exception(msgErr);
        }

        // Reads the code from the current singleton rather than from this instance, so a stale
        // RealtimeSession reference returns the live session's code.
        return ((RealtimeSession) RealtimeSession.singleton).joinCode;
    }

    /**
     * Returns an instance of a `RealtimeSession` object.
     *
     * @return Instance of the RealtimeSession object
     */
    public synchronized static RealtimeSession getSessionObject() {
        // With all-null arguments the private factory reuses an existing RealtimeSession
        // singleton, and only creates one when none exists or the singleton is another session
        // type.
        return getSessionObject(null, null, null, null, false, null);
    }

    /**
     * @param rcrsvConfiguration
     * @param sessionIdKey
     * @param orgAuthKey
     * @param currentActivity
     * @return RealtimeSession object. This object will be a newly made session object if a session has just for some reason
     * been ended or if a current singleton session does not exist.
     */
    private synchronized static RealtimeSession getSessionObject(RcrsvConfiguration rcrsvConfiguration, String sessionIdKey,
                                                                 String orgAuthKey, Activity currentActivity, boolean shareOutsideApp,
                                                                 Listener listener) {
        // A replacement is made when there is no singleton, when the key, the auth key and the
        // activity are all non-null (every start call), or when the singleton is not a
        // RealtimeSession. For example, getSessionObject() with a live RealtimeSession returns it
        // unchanged, while startSession with full arguments always builds a new one.
        if (singleton == null || (!(sessionIdKey == null || orgAuthKey == null || currentActivity == null)) || !(singleton instanceof RealtimeSession)) {
            //A new session object is needed; clean up the old one first if it is still in a session.
            if ((singleton != null) && (singleton.inSession())) {
                try {
                    // The old session is torn down before its reference is overwritten; a failure
                    // here is only logged and the replacement still goes ahead.
                    singleton.cleanupSession(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a realtime session one");
                }
            }

            singleton = new RealtimeSession(rcrsvConfiguration, sessionIdKey, orgAuthKey, currentActivity, shareOutsideApp, listener);
        }

        return (RealtimeSession) singleton;
    }

    // Returns the session right away, while the connection is still pending; the outcome reaches
    // the caller only through the listener or handleConnectionErrors.
    private synchronized static RealtimeSession startSession(final RealtimeSession realtimeSession) {
        try {
            RcrsvUtil.deferredManager.when(realtimeSession.startSession()).then(new DoneCallback<Boolean>() {
                @Override
                public void onDone(Boolean result) {
                    // A false result neither calls sessionStarted nor sessionFailed, so the
                    // listener hears nothing in that case.
                    if (result) {
                        Log.d("Rcrsv_Debug", "Session connected!");
                        try {

                            // generateJoinCode stores the code synchronously but does not wait for
                            // the server, so sessionStarted can fire before the registration
                            // request completes.
                            if (realtimeSession.rcrsvConfiguration.getShouldGenerateJoinCode()) {
                                realtimeSession.generateJoinCode();
                            }
                            realtimeSession.startSendingImages();

                            // The return value is discarded; the call acts as a state check that
                            // throws if the session already left inSession, which sends the flow
                            // to sessionFailed instead of sessionStarted.
                            realtimeSession.getJoinCode();
                            realtimeSession.listener.sessionStarted();
                        } catch (Exception e) {
                            realtimeSession.listener.sessionFailed(e.getMessage());
                            e.printStackTrace();
                            Log.d("Rcrsv_Debug", "Failed to generated join code or start sending images");
                        }
                    }
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception result) {
                    // Connection errors go to the base class's handler rather than straight to the
                    // listener.
                    realtimeSession.handleConnectionErrors(result);
                    Log.d("Rcrsv_Debug", "Session failed to connect");
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while the promise chain is being set up, not failures
            // inside the callbacks.
            realtimeSession.listener.sessionFailed(e.getMessage());
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to start session in catch");
        }

        return realtimeSession;
    }

    // Starts a session that captures the whole device, using the screen-capture permission data
    // and result code the caller obtained.
    static synchronized RealtimeSession startSessionOutsideApp(final RcrsvConfiguration rcrsvConfiguration, final String sessionIdKey,
                                                               final String orgAuthKey, final Activity currentActivity,
                                                               final Intent screenShareData, final int resultCode,
                                                               final Listener listener) {

        // Fetched first so there is something to return if the setup below throws an Exception.
        RealtimeSession realtimeSession = getSessionObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Full arguments always produce a fresh singleton, ending any live session, with
                // shareOutsideApp set to true.
                RealtimeSession outsideAppSession = getSessionObject(rcrsvConfiguration, sessionIdKey, orgAuthKey, currentActivity, true, listener);

                // The approved capture data and the result code are stored on the new object
                // before startSession is called on it.
                outsideAppSession.setApprovedScreenShareData(screenShareData);
                outsideAppSession.setScreenShareResultCode(resultCode);

                return startSession(outsideAppSession);

            } else {
                //unable to share outside the app bounds because the android os version does not allow it
                try {
                    RcrsvUtil.showToastToUser(currentActivity, R.string.share_outside_app_version_error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Error is not an Exception, so the catch below does not handle it; it reaches the
                // caller after the toast is shown.
                throw new Error("Cannot share entire device unless user is runing Build.VERSION_CODES.LOLLIPOP (v21). User is on v(" + Build.VERSION.SDK_INT + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Rcrsv_Debug", e.getMessage());
        }

        // Reached only after a caught Exception; it returns the object fetched at the top, which
        // may not be the newly created session.
        return realtimeSession;
    }

    static synchronized RealtimeSession startSession(RcrsvConfiguration rcrsvConfiguration, String sessionIdKey,
                                                     String orgAuthKey, Activity currentActivity, Listener listener) {

        // Non-null arguments always replace the singleton, so calling this while a session is live
        // ends that session first.
        RealtimeSession realtimeSession = getSessionObject(rcrsvConfiguration, sessionIdKey, orgAuthKey, currentActivity, false, listener);

        return startSession(realtimeSession);
    }

    /**
     * The sessionEnds and cleanups up inner workings of the API.
     */
    @Override
    public void endSession() {
        // Each step uses the singleton's activity and state. If any step throws, the remaining
        // steps are skipped and the error is only logged.
        try {
            //If there was a touch listener then remove it.
            removeTouchListener(singleton.currentActivity);
            currentTouchListener = null;

            super.endSession();

            // Runs after the base endSession, so the base teardown sees the session before
            // cleanupSession resets it.
            cleanupSession(true);

        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "End session failed in RealtimeSession");
            e.printStackTrace();
        }
    }

    /**
     * Generates a random join code and registers it with the server for the current session.
     */
    private void generateJoinCode() throws Exception {
        // Registration needs a session id from a connected session, so it is refused outside
        // inSession.
        if (state != RcrsvUtil.APIState.inSession) {
            String msgErr = "Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString();
            throw new Exception(msgErr);
        }

        // The code is stored before the request, so getJoinCode returns it even while registration
        // is pending or after it fails.
        this.joinCode = RcrsvUtil.generateRandomJoinCode();

        // The host URL is joined by plain concatenation, so it must end with a path separator, and
        // String.format inserts the id and code without URL-encoding them.
        String urlTemplate = this.rcrsvConfiguration.getHostUrl() + "realtime/validateAndAddJoinCode?" +
                "screenId=%s&joinCode=%s";

        URL url = new URL(String.format(urlTemplate, this.sessionId, this.joinCode));

        Promise<JSONObject, Exception, Void> joinCodePromise = RcrsvUtil.httpRequest(url, "GET");

        // The outcome is only logged; a failed registration leaves joinCode set and does not
        // notify the listener.
        joinCodePromise.then(new DoneCallback<JSONObject>() {
            @Override
            public void onDone(JSONObject result) {
                Log.d("Rcrsv_Debug", "The Join Code " + RealtimeSession.this.joinCode + " has been added");
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                Log.d("Rcrsv_Debug", "Failed to add join code");
                result.printStackTrace();
            }
        });
    }

    /**
     * Returns a promise of a string that contains the invite link of the current session. The link is
     * requested from `<host>/session/privateLink?screenId=%s&authToken=%s`.
     *
     * @return returns a string with the join url
     */
    @SuppressWarnings("unused")
    Promise<String, Exception, Void> getPrivateJoinCodeLink() throws Exception {
        // Throws synchronously when not in session, rather than returning a rejected promise.
        if (state != RcrsvUtil.APIState.inSession) {
            String msgErr = "Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString();
            throw new Exception(msgErr);
        }

        String privateCodeUrlTemplate = "session/privateLink?screenId=%s&authToken=%s";

        // Uses the singleton's session id but this instance's configuration for the host and auth
        // token.
        String privateCodeUrlString = this.rcrsvConfiguration.getHostUrl() + String.format(privateCodeUrlTemplate, RealtimeSession.singleton.sessionId, this.rcrsvConfiguration.getAuthToken());

        URL privateCodeUrl = new URL(privateCodeUrlString);

        // A separate deferred turns the JSON response into a promise of just the link string.
        final Deferred deferred = new DeferredObject();

        Promise promise = deferred.promise();

        RcrsvUtil.httpRequest(privateCodeUrl, "GET").then(new DoneCallback<JSONObject>() {
            @Override
            public void onDone(JSONObject result) {
                Log.d("Rcrsv_Debug", "Private code join link " + result.toString());

                try {
                    // A response without an inviteLink key throws here and rejects the promise
                    // with that exception.
                    String inviteLink = result.getString("inviteLink");

                    // The isPending checks make sure the deferred is settled at most once.
                    if (deferred.isPending()) {
                        deferred.resolve(inviteLink);
                    }
                } catch (Exception e) {
                    Log.d("Rcrsv_Debug", "Error in getPrivateJoinCodeLink");
                    e.printStackTrace();

                    if (deferred.isPending()) {
                        deferred.reject(e);
                    }
                }
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                Log.d("Rcrsv_Debug", "Error in getPrivateJoinCodeLink");
                result.printStackTrace();

                if (deferred.isPending()) {
                    deferred.reject(result);
                }
            }
        });

        // Returned before the HTTP request completes; callers must attach callbacks to get the
        // link.
        return promise;
    }


    // All Room.Listener callbacks below are empty, so room connection and participant events
    // change nothing in this class.
    @Override
    public void onConnectFailure(Room room, TwilioException e) {

    }

    @Override
    public void onConnected(Room room) {

    }

    @Override
    public void onReconnecting(Room room, TwilioException twilioException) {

    }

    @Override
    public void onReconnected(Room room) {

    }

    @Override
    public void onDisconnected(Room room, TwilioException e) {

    }

    @Override
    public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {

    }

    @Override
    public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {

    }

    @Override
    public void onRecordingStarted(Room room) {

    }

    @Override
    public void onRecordingStopped(Room room) {

    }

}
