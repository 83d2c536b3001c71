/*
 * Manages a recorded screen-share session kept in the static singleton field. The static factories
 * build or reuse that singleton, startSessionInternal starts it and reports the outcome to a
 * listener, and endSession stops capture and switches the singleton to waitingForReplay. Rendering
 * updates then arrive through updateRenderingProgress, which moves the state to replayComplete or
 * replayError and forwards each update to the VideoProcessDelegate. showVideoPreview and
 * getReplayerLink check for replayComplete and throw before it, so calls must follow this order;
 * uploadAsTicket sends the session as a support ticket.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplaySession extends RcrsvSession {

    /**
     * Created only when audio sharing is requested; null means no audio, and each audio step
     * checks for that before use.
     */
    protected RcrsvAudio audio = null;
    /**
     * These three hold the last values passed to updateRenderingProgress; renderingComplete also
     * decides whether a completion update still changes the state.
     */
    protected int renderingProgress = 0;
    protected boolean renderingComplete = false;
    protected boolean renderingSuccessful = false;

    public ReplaySession() {
        super();
    }

    /**
     * This variant installs a rendering-progress delegate; the other constructor leaves delegate
     * unset, so setDelegate must be called before any progress update arrives.
     */
    ReplaySession(final RcrsvConfiguration rcrsvConfiguration, final String sessionId, final String sessionName,
                  final Activity activity, final VideoProcessDelegate delegate, boolean shouldShareAudio,
                  boolean shouldUpdateFrameRate, RcrsvSession.Listener listener) {

        super(rcrsvConfiguration, sessionId, sessionName, activity, shouldUpdateFrameRate, listener);

        videoUrl = null;
        shortenedReplayerUrl = null;

        if (shouldShareAudio) {
            audio = new RcrsvAudio(this);
        }

        this.delegate = delegate;

        // Fills in Replay only when no type is set yet; RequestSession overwrites it with Request
        // after this constructor returns.
        if (sessionType == null) {
            this.sessionType = RcrsvSessionType.Replay;
        }
    }

    ReplaySession(final RcrsvConfiguration rcrsvConfiguration, final String sessionId, final String sessionName,
                  final Activity activity, boolean shouldShareAudio, boolean shouldUpdateFrameRate,
                  RcrsvSession.Listener listener) {

        super(rcrsvConfiguration, sessionId, sessionName, activity, shouldUpdateFrameRate, listener);

        videoUrl = null;
        shortenedReplayerUrl = null;

        if (shouldShareAudio) {
            audio = new RcrsvAudio(this);
        }

        if (sessionType == null) {
            this.sessionType = RcrsvSessionType.Replay;
        }
    }

    // Getters
    public int getReplayRenderingStatus() {
        return renderingProgress;
    }

    Promise<Boolean, Exception, Void> initialize() throws Exception {
        return super.initialize();
    }

    /**
     * Runs the audio chain as initialize, then connect, then send the start timestamp, each step
     * starting only after the previous one resolves. The chain's outcome is only logged: the
     * method returns super.initializeAudio() whether or not audio exists, so callers do not wait
     * on this chain.
     */
    Promise<Boolean, Exception, Void> initializeAudio() throws Exception {
        if (audio != null) {
            return audio.initialize()
                    .then(new DonePipe<Boolean, Boolean, Exception, Void>() {
                        @Override
                        public Promise<Boolean, Exception, Void> pipeDone(Boolean result) {
                            return audio.connect();
                        }
                    })
                    .then(new DonePipe<Boolean, Boolean, Exception, Void>() {
                        @Override
                        public Promise<Boolean, Exception, Void> pipeDone(Boolean result) {
                            // If sendAudioStartTimestamp throws, p stays the promise of d, and
                            // rejecting d makes the whole chain fail with that exception, which
                            // reaches the fail callback below.
                            final Deferred<Boolean, Exception, Void> d = new DeferredObject<>();
                            Promise<Boolean, Exception, Void> p = d.promise();
                            try {
                                p = sendAudioStartTimestamp();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("Rcrsv_Debug", "Cannot sendAudioTimestamp for replay");
                                d.reject(e);
                            }
                            return p;
                        }
                    })
                    .done(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean result) {
                            Log.d("Rcrsv_Debug", "Audio has been initialized");
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception e) {
                            Log.d("Rcrsv_Debug", "Error in initializing audio");
                            e.printStackTrace();
                        }
                    });
        }
        return super.initializeAudio();

    }

    /**
     * After the base start work, re-sends the current URL, if one is set; trackURL drops it unless
     * the state is inSession at that moment.
     */
    void doStuffAfterSessionStarts() throws Exception {
        super.doStuffAfterSessionStarts();
        if (currentUrlObj != null) {
            trackURL(currentUrlObj);
        }
    }

    protected Promise<Boolean, Exception, Void> sendAudioStartTimestamp() throws Exception {
        return socket.sendAudioStartTimestamp();
    }

    /**
     * Must be called while inSession; otherwise it throws before changing anything.
     */
    public void endSession() throws Exception {
        if (state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Invalid state, is not currently in session when calling endSession");
        }
        // The URL is sent before super.endSession, while the state is still inSession, which
        // trackURL requires.
        if (currentUrlObj != null) {
            trackURL(currentUrlObj);
        }

        socket.trackTouchEvent(0,0);

        if (audio != null) {
            audio.disconnect();
        }

        super.endSession();

        // Cleanup is passed false here, unlike the true used when getSessionObject replaces a live
        // singleton.
        cleanupSession(false);

        // These two lines act on the static singleton rather than on this, and the state is set
        // only after cleanup, leaving the session waiting for rendering updates.
        singleton.socket.requestReplayStatusUpdate();
        singleton.state = RcrsvUtil.APIState.waitingForReplay;
    }

    /**
     * Sends only in the inSession state; send failures are logged and swallowed, so callers never
     * see them.
     */
    public void trackURL(URL currentUrlObj) {

        if (state == RcrsvUtil.APIState.inSession) {
            try {
                socket.sendURL(currentUrlObj);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Rcrsv_Debug", "Error sending URL " + e.getMessage());
            }
        }

    }

    /**
     * Allowed only after rendering succeeded (replayComplete) and a videoUrl is known; it opens
     * the preview activity from currentActivity with request code 0.
     */
    public void showVideoPreview() throws Exception {
        if (state != RcrsvUtil.APIState.replayComplete) {
            throw new Exception("We are trying to preview a Replay that has not completed yet in showVideoPreview()");
        }

        if (videoUrl == null) {
            throw new Exception("VideoURL is not set, but we are in the showVideoPreview function");
        }

        Intent videoPreviewIntent = new Intent(currentActivity, RcrsvVideoPreviewActivity.class);
        videoPreviewIntent.putExtra("videoUrl", videoUrl);
        currentActivity.startActivityForResult(videoPreviewIntent, 0);
    }

    /**
     * Both constructors reset these to null; a non-null shortenedReplayerUrl takes priority in
     * getReplayerLink.
     */
    String videoUrl = null;
    String shortenedReplayerUrl = null;

    public String getReplayerLink() throws Exception {
        if (state != RcrsvUtil.APIState.replayComplete) {
            throw new Exception("Cannot get replayer link when the Replay has not rendered");
        }

        if (shortenedReplayerUrl != null) {
            return shortenedReplayerUrl;
        }

        // Without a shortened link, the link is built by concatenation: sessionId "abc" gives the
        // configured replayer URL followed by "r/abc", so that URL needs its trailing slash.
        return rcrsvConfiguration.getReplayerUrl() + "r/" + sessionId;
    }

    /**
     * The state changes only on the first update where complete becomes true. (40, false, false)
     * just records 40; (100, true, true) then sets replayComplete; later complete updates leave
     * the state alone. Every call, repeats included, is still forwarded to the delegate.
     */
    void updateRenderingProgress(int progress, boolean complete,  boolean success) {
        if (!renderingComplete && complete) {
            if (success) {
                state = RcrsvUtil.APIState.replayComplete;
            }
            else {
                state = RcrsvUtil.APIState.replayError;
            }
        }
        renderingProgress = progress;
        renderingComplete = complete;
        renderingSuccessful = success;
        delegate.receiveProgress(progress, complete, success);
    }

    protected VideoProcessDelegate delegate;

    public void setDelegate(VideoProcessDelegate newDelegate) {
        delegate = newDelegate;
    }

    /**
     * With all-null arguments this returns the existing ReplaySession (a RequestSession counts
     * too), or creates an empty one when none exists.
     */
    public static synchronized ReplaySession getSessionObject() {
        return getSessionObject(null, null, null, null, null, false, false, null);
    }

    /**
     * Builds the ticket payload and sends it twice: over the socket, with no result awaited, and
     * as an HTTP POST whose response alone settles the returned promise.
     */
    public Promise<Boolean, Exception, Void> uploadAsTicket(final String customerEmail, final String customerName,
                                                            final String customerPhone, final String customerSms,
                                                            final String details, final  String integration,
                                                            final String[] tags)
            throws Exception {


        final Deferred<Boolean, Exception, Void> deferred = new DeferredObject<>();
        final Promise<Boolean, Exception, Void> promise = deferred.promise();

        Log.d("Rcrsv_Debug", "Uploading Replay as ticket");

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that rejects
        // add. tags must be non-null, and an empty array leaves only the added tag.
        List<String> tagsList = new ArrayList<>(Arrays.asList(tags));
        tagsList.add("created_by_android_request_ticket");

        // org.json removes a key when put is given null, so absent customer fields are left out of
        // the payload.
        JSONObject ticketOptionsJson = new JSONObject();
        ticketOptionsJson.put("customerEmail", customerEmail);
        ticketOptionsJson.put("customerName", customerName);
        ticketOptionsJson.put("customerPhone", customerPhone);
        ticketOptionsJson.put("customerSms", customerSms);
        ticketOptionsJson.put("details", details);
        ticketOptionsJson.put("integration", integration);
        ticketOptionsJson.put("summary", "Posted from Request on Android");

        JSONArray tagsJson = new JSONArray();

        for (String tag : tagsList) {
            tagsJson.put(tag);
        }
        ticketOptionsJson.put("tags", tagsJson);

        JSONObject data = new JSONObject();
        data.put("ticketOptions", ticketOptionsJson);
        data.put("screenId", sessionId);
        data.put("authToken", rcrsvConfiguration.getAuthToken());


        socket.postRequestAsTicket(data);

        // The host URL is joined straight to the path, so it must end with a slash. The isPending
        // checks keep the deferred from being settled twice.
        RcrsvUtil.httpRequest(new URL(rcrsvConfiguration.getHostUrl() + "integrations/crm/ticket"), "POST", data)
                .done(new DoneCallback<JSONObject>() {
                    @Override
                    public void onDone(JSONObject result) {
                        Log.d("Rcrsv_Debug", "We have server response " + result.toString());
                        if (deferred.isPending()) {
                            deferred.resolve(true);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {
                        Log.d("Rcrsv_Debug", "Failed to post data to make ticket properly");
                        e.printStackTrace();
                        if (deferred.isPending()) {
                            deferred.reject(e);
                        }
                    }
                });

        return promise;
    }

    // SINGLETON
    static synchronized ReplaySession getSessionObject(final RcrsvConfiguration rcrsvConfiguration,
                                                       final String sessionId, final String sessionName,
                                                       final Activity activity, final VideoProcessDelegate delegate,
                                                       boolean shouldShareAudio, boolean shouldUpdateFrameRate,
                                                       RcrsvSession.Listener listener) {
        // Reuse branch: all three identity arguments are null and the current singleton is a
        // ReplaySession, with RequestSession included as a subclass. Replace branch: there is no
        // singleton, a full identity is given (id, name and activity all non-null), or the
        // singleton is of another session class. Any other mix, such as an id alone, falls through
        // and returns the current singleton unchanged.
        if (singleton != null && ( (sessionId == null && sessionName == null && activity == null) ) &&
                singleton instanceof ReplaySession) {
            return (ReplaySession) singleton;
        } else if (singleton == null ||
                (sessionId != null && sessionName != null && activity != null) ||
                !(singleton instanceof ReplaySession)) {
            // A live session is cleaned up before it is replaced; a failure is logged and the new
            // session is created anyway.
            if (singleton != null && singleton.inSession()) {
                try {
                    singleton.cleanupSession(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a new one in Replay");
                }
            }

            // The constructor is chosen by delegate; without one, the new session has no delegate
            // until setDelegate is called.
            if (delegate != null) {
                singleton = new ReplaySession(rcrsvConfiguration, sessionId, sessionName, activity, delegate,
                        shouldShareAudio, shouldUpdateFrameRate, listener);
            } else {
                singleton = new ReplaySession(rcrsvConfiguration, sessionId, sessionName, activity, shouldShareAudio,
                        shouldUpdateFrameRate, listener);
            }

        }
        return (ReplaySession) singleton;
    }

    /**
     * All arguments are ignored; the result is the same as the public no-argument
     * getSessionObject().
     */
    protected static synchronized ReplaySession startSession(final RcrsvConfiguration rcrsvConfiguration,
            final String sessionId, final String sessionName,
                                                   final Activity activity, final VideoProcessDelegate delegate,
                                                   final RcrsvSession.Listener listener) {

        return getSessionObject();

    }

    public static synchronized ReplaySession startSessionOutsideApp(final RcrsvConfiguration rcrsvConfiguration,
                                                                    final String sessionId, final String sessionName,
                                                                    final Activity activity, final VideoProcessDelegate delegate,
                                                                    Intent data, int resultCode,
                                                                    final RcrsvSession.Listener listener) {

        // Capturing the whole device needs API 21 (Lollipop) or later. The audio flag comes from
        // the microphone permission, and true is passed as the outside-app flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return startSessionInternal(rcrsvConfiguration, sessionId, sessionName, activity, hasMicrophonePermissions(activity), delegate, true, data, resultCode, listener);
        }
        else {
            try {
                RcrsvUtil.showToastToUser(activity, R.string.share_outside_app_version_error);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Error is not an Exception, so catch (Exception) blocks in callers do not stop it;
            // the toast is tried first and its failure is ignored.
            throw new Error("Cannot share entire device unless user is runing Build.VERSION_CODES.LOLLIPOP (v21). User is on v(" + Build.VERSION.SDK_INT + ")");

        }
    }

    static synchronized ReplaySession startSessionInternal(final RcrsvConfiguration rcrsvConfiguration,
                                                           final String sessionId, final String sessionName,
                                                           final Activity activity, boolean pubAudioWithScreenShare,
                                                           final VideoProcessDelegate delegate,
                                                           boolean startSessionOutsideApp, final Intent data,
                                                           int resultCode, final RcrsvSession.Listener listener) {

        // The outside-app flag goes to getSessionObject in its shouldUpdateFrameRate position.
        final ReplaySession session = getSessionObject(rcrsvConfiguration, sessionId, sessionName, activity, delegate,
                pubAudioWithScreenShare, startSessionOutsideApp, listener);

        // The approved capture data and result code are stored before startSession() runs.
        session.setApprovedScreenShareData(data);
        session.setScreenShareResultCode(resultCode);

        try {
            // Three outcomes reach the listener. True starts sending images and then calls
            // sessionStarted. False calls sessionFailed. A rejection calls sessionFailed and then
            // tries endSession, whose own state check may throw; that is only logged.
            RcrsvUtil.deferredManager.when(session.startSession())
                    .then(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean result) {
                            // A false result is reported through sessionFailed.
                            if (result) {
                                Log.d("Rcrsv_Debug", "Session connected!");
                                try {
                                    session.startSendingImages();
                                    listener.sessionStarted();

                                } catch (Exception e) {
                                    // alert user that it failed to start
                                    listener.sessionFailed(e.getMessage());
                                    e.printStackTrace();
                                    Log.d("Rcrsv_Debug", "Failed to generated join code or start sending images");
                                }
                            } else {
                                listener.sessionFailed("Session failed to start");
                            }
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            listener.sessionFailed(result.getMessage());
                            result.printStackTrace();
                            try {
                                session.endSession();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("Rcrsv_Debug", "Session failed to connect");
                        }
                    });

        } catch (Exception e) {
            // Exceptions thrown synchronously by startSession are logged and reported to the
            // listener.
            listener.sessionFailed(e.getMessage());
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to start session in catch");
        }

        // The session is returned at once, before the start completes; the result reaches the
        // caller only through the listener.
        return session;
    }
}
