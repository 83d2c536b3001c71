/*
 * A real-time screen-share session kept as the single shared RcrsvSession singleton. The static
 * getSessionObject factories reuse that singleton while it is a RealtimeAVSession and no full set
 * of apiKey, userId and activity is given. Otherwise they end any live session and build a new
 * one. The start methods hand session.startSession() to RcrsvUtil.deferredManager: on a true
 * result they may register a random join code with the server, start sending images and notify the
 * listener, and on failure they report the error or end the session. Join-code and private-link
 * calls require the inSession state.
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

public class RealtimeAVSession extends RcrsvSession implements Room.Listener {
    /**
     * Empty until generateJoinCode runs. Readers go through the singleton, not through this field
     * on other instances.
     */
    private String joinCode = "";
    /**
     * Stays null when the session is built by the constructor that takes no delegate.
     */
    protected VideoProcessDelegate delegate;



    public RealtimeAVSession() { super(); }

    /**
     * Used when a VideoProcessDelegate is supplied, and marks the session as realtime with video
     * chat.
     */
    private RealtimeAVSession(RcrsvConfiguration rcrsvConfiguration, String apiKey, String userId, Activity activity, VideoProcessDelegate delegate, boolean outsideApp, RcrsvSession.Listener listener) {
        super(rcrsvConfiguration, apiKey, userId, activity, outsideApp, listener);
        this.delegate = delegate;
        sessionType = RcrsvSessionType.RealtimeWithVideoChat;
    }

    /**
     * Without a delegate the session type is plain Realtime.
     */
    private RealtimeAVSession(RcrsvConfiguration rcrsvConfiguration, String apiKey, String userId, Activity mainActivity, boolean outsideApp, RcrsvSession.Listener listener) {
        super(rcrsvConfiguration, apiKey, userId, mainActivity, outsideApp, listener);
        sessionType = RcrsvSessionType.Realtime;
    }

    /**
     * Returns the shared singleton's code, and only while the session is inSession. In any other
     * state it throws, whether or not a code was generated.
     */
    public String getJoinCode() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        return ((RealtimeAVSession)singleton).joinCode;
    }

    /**
     * With all arguments null, the condition in the factory below reuses an existing
     * RealtimeAVSession singleton. It builds a new one, with a null configuration and listener,
     * only when there is none or the singleton is of another type.
     */
    public synchronized static RealtimeAVSession getSessionObject() {
        return getSessionObject(null, null, null,null, false,null);
    }

    private synchronized static RealtimeAVSession getSessionObject(RcrsvConfiguration rcrsvConfiguration, String apiKey, String userId, Activity activity, boolean outsideApp, RcrsvSession.Listener listener) {
        // A new session is built in three cases: no singleton exists, the singleton is another
        // session type, or all of apiKey, userId and activity are non-null. For example, passing a
        // real key, user and activity always replaces a live realtime session, but passing a null
        // activity keeps it.
        if (singleton == null || !(singleton instanceof  RealtimeAVSession) || (apiKey != null && userId != null && activity != null )) {
            // A session still in progress is cleaned up before it is replaced. A failure there is
            // logged, and the replacement goes ahead anyway.
            if (singleton != null && singleton.inSession()) {
                try {
                    singleton.cleanupSession(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a realtime session one");
                }

            }

            singleton = new RealtimeAVSession(rcrsvConfiguration, apiKey, userId, activity, outsideApp, listener);
        }

        return (RealtimeAVSession)singleton;
    }

    /**
     * Same reuse rule as the factory above, but the new session carries the delegate and is marked
     * as a video-chat session.
     */
    private synchronized static RealtimeAVSession getSessionObject(RcrsvConfiguration rcrsvConfiguration, String apiKey, String userId, Activity activity, VideoProcessDelegate delegate, boolean outsideApp, RcrsvSession.Listener listener) {
        if (singleton == null || !(singleton instanceof  RealtimeAVSession) || (apiKey != null && userId != null && activity != null )) {
            if (singleton != null && singleton.inSession()) {
                try {
                    singleton.cleanupSession(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a realtime session one");
                }

            }

            singleton = new RealtimeAVSession(rcrsvConfiguration, apiKey, userId, activity, delegate, outsideApp, listener);
        }

        return (RealtimeAVSession)singleton;
    }

    /**
     * Connects an already-built session and wires its outcome to the listener. The method returns
     * right away; the callbacks fire later on the shared pool.
     */
    private synchronized static RealtimeAVSession startSession(final RealtimeAVSession session) {
        try {
            RcrsvUtil.deferredManager
                    .when(session.startSession())
                    .then(new DoneCallback<Boolean>() {
                        public void onDone(Boolean result) {
                            // A false result calls neither sessionStarted nor sessionFailed.
                            if (result) {
                                Log.d("Rcrsv_Debug", "Session connected!");
                                try {
                                    // A join code is registered only when the configuration asks
                                    // for one, and that happens before images start flowing.
                                    if (session.rcrsvConfiguration.getShouldGenerateJoinCode()) {
                                        session.generateJoinCode();
                                    }

                                    session.startSendingImages();
                                    // The value returned is not used. The call throws if the state
                                    // is not inSession, which sends the failure to sessionFailed
                                    // instead of sessionStarted.
                                    session.getJoinCode();
                                    session.listener.sessionStarted();
                                } catch (Exception e) {
                                    session.listener.sessionFailed(e.getMessage());
                                    e.printStackTrace();
                                    Log.d("Rcrsv_Debug", "Failed to generated join code or start sending images");
                                }
                            }
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        public void onFail(Exception e) {
                            // Connection failures go to the base class handler rather than
                            // straight to the listener.
                            session.handleConnectionErrors(e);
                            Log.d("Rcrsv_Debug", "Session failed to connect");
                        }
                    });

        } catch (Exception e) {
            // This catches exceptions thrown while the promise chain is being set up, before any
            // callback runs.
            session.listener.sessionFailed(e.getMessage());
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to start session in catch");
        }

        return session;
    }

    synchronized static RealtimeAVSession startSessionOutsideApp(RcrsvConfiguration configuration, String apiKey, String userId, Activity activity, VideoProcessDelegate delegate, Intent permissionIntent, int permissionResultCode, RcrsvSession.Listener listener) {
        // Captured first, so this session, possibly a freshly built blank one, is what the method
        // returns if the try below throws an Exception.
        final RealtimeAVSession singleton = getSessionObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With apiKey, userId and activity all non-null, this call replaces the singleton,
                // and the same happens again inside startSessionInternal. The session actually
                // started is therefore the one that startSessionInternal builds.
                RealtimeAVSession session = RealtimeAVSession.getSessionObject(configuration, apiKey, userId, activity,true, listener);
                session.setApprovedScreenShareData(permissionIntent);
                session.setScreenShareResultCode(permissionResultCode);
                return startSessionInternal(configuration, apiKey, userId, activity, true, delegate, true, permissionIntent, permissionResultCode, listener);
            } else {
                try {
                    RcrsvUtil.showToastToUser(activity, R.string.share_outside_app_version_error);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Error is not a subclass of Exception, so it skips the catch below and reaches
                // the caller after the toast has been posted.
                throw new Error("Cannot share entire device unless user is runing Build.VERSION_CODES.LOLLIPOP (v21). User is on v(" + android.os.Build.VERSION.SDK_INT + ")");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Rcrsv_Debug", e.getMessage());
        }

        return singleton;
    }

    /**
     * In-app start: builds or reuses the session with outsideApp set to false, then connects it.
     */
    synchronized static RealtimeAVSession startSession(final RcrsvConfiguration configuration, final String apiKey, final String userId, final Activity activity, final RcrsvSession.Listener listener) {
        return startSession(getSessionObject(configuration, apiKey, userId, activity, false, listener));
    }

    /**
     * Unlike the private startSession, this path never generates a join code, and on failure it
     * notifies the listener and then ends the session.
     */
    synchronized static RealtimeAVSession startSessionInternal(RcrsvConfiguration configuration, String apiKey, String userId, Activity activity, boolean outsideApp, final VideoProcessDelegate delegate, boolean sessionFromAPI, Intent permissionIntent, int permissionResultCode, final RcrsvSession.Listener listener) {
        final RealtimeAVSession session = getSessionObject(configuration, apiKey, userId, activity, delegate, sessionFromAPI, listener);
        session.setApprovedScreenShareData(permissionIntent);
        session.setScreenShareResultCode(permissionResultCode);

        try {
            RcrsvUtil.deferredManager
                    .when(session.startSession())
                    .then(new DoneCallback<Boolean>() {
                        public void onDone(Boolean result) {
                            if (result) {
                                Log.d("Rcrsv_Debug", "Request Session connected!");
                                try {
                                    // Only image sending starts here; no join code is requested.
                                    session.startSendingImages();
                                    listener.sessionStarted();
                                } catch (Exception e) {
                                    listener.sessionFailed(e.getMessage());
                                    e.printStackTrace();
                                    Log.d("Rcrsv_Debug", "Failed to generated join code or start sending images in Request");
                                }
                            }
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        public void onFail(Exception e) {
                            // The listener hears about the failure before endSession runs. An
                            // exception from ending the session is only printed.
                            listener.sessionFailed(e.getMessage());
                            e.printStackTrace();
                            try {
                                session.endSession();
                            } catch (Exception deeperEx) {
                                deeperEx.printStackTrace();
                            }

                            Log.d("Rcrsv_Debug", "Session failed to connect");

                        }
                    });

        } catch (Exception e) {
            listener.sessionFailed(e.getMessage());
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to start session in catch");
        }

        return session;
    }

    @Override
    public void endSession() {
        try {
            // The listener is removed from the singleton's current activity, which may differ from
            // this instance's activity.
            removeTouchListener(singleton.currentActivity);
            currentTouchListener = null;
            super.endSession();
            cleanupSession(true);
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "End session failed in RealtimeSession");
            e.printStackTrace();
        }
    }

    private void generateJoinCode() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        final RealtimeAVSession session = (RealtimeAVSession)singleton;
        // The code is stored before the server call, so getJoinCode returns it even if
        // registration later fails.
        session.joinCode = RcrsvUtil.generateRandomJoinCode();

        final String urlString = rcrsvConfiguration.getHostUrl() + "realtime/validateAndAddJoinCode?screenId=%s&joinCode=%s";
        // For example, with session id s1 and code 123-456-789, the path ends
        // "realtime/validateAndAddJoinCode?screenId=s1&joinCode=123-456-789".
        URL url = new URL(String.format(urlString, singleton.sessionId, session.joinCode));

        // The method does not wait for this request. Its outcome is only logged.
        Promise promise = RcrsvUtil.httpRequest(url, "GET");

        promise.then(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                Log.d("Rcrsv_Debug", "The Join Code " + ((RealtimeAVSession)singleton).joinCode + " has been added");
            }
        })
               .fail(new FailCallback<Exception>() {
                   @Override
                   public void onFail(Exception result) {
                       Log.d("Rcrsv_Debug", "Failed to add join code");
                       result.printStackTrace();
                   }
               });
    }

    /**
     * Wraps the HTTP promise in a String promise that resolves with the server's "inviteLink"
     * field.
     */
    Promise<String, Exception, Void> getPrivateJoinCodeLink() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        // The session id and the configuration's auth token go into the query string.
        final String urlString = rcrsvConfiguration.getHostUrl() + String.format("session/privateLink?screenId=%s&authToken=%s", singleton.sessionId, rcrsvConfiguration.getAuthToken());
        URL url = new URL(urlString);

        final Deferred<String, Exception, Void> deferred = new DeferredObject<>();
        Promise<String, Exception, Void> promise = deferred.promise();

        Promise httpPromise = RcrsvUtil.httpRequest(url, "GET");

        httpPromise.then(new DoneCallback<JSONObject>() {
                    @Override
                    public void onDone(JSONObject result) {
                        Log.d("Rcrsv_Debug", "Private code join link " + result.toString());

                        try {
                            // A response without "inviteLink" makes getString throw, and the catch
                            // then rejects the promise.
                            String inviteLink = result.getString("inviteLink");

                            // The isPending checks make sure the deferred is settled only once.
                            if (deferred.isPending()) {
                                deferred.resolve(inviteLink);
                            }
                        }
                        catch (Exception e) {
                            Log.d("Rcrsv_Debug", "Error in getPrivateJoinCodeLink");
                            e.printStackTrace();
                            // Reject if Deferred promise still pending
                            if (deferred.isPending()) {
                                deferred.reject(e);
                            }

                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        Log.d("Rcrsv_Debug", "Error in getPrivateJoinCodeLink");
                        result.printStackTrace();
                        // Reject if Deferred promise still pending
                        if (deferred.isPending()) {
                            deferred.reject(result);
                        }
                    }
                });


        return promise;
    }

    /**
     * The Room.Listener callbacks are accepted here but do nothing.
     */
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
    public void onConnectFailure(Room room, TwilioException e) {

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
