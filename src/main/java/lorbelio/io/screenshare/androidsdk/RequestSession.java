/*
 * Follows the same lifecycle as ReplaySession but is tagged with the Request session type: each
 * constructor defers to the parent and then overwrites sessionType. Its static getSessionObject,
 * startSessionOutsideApp and startSessionInternal hide the parent's static methods rather than
 * override them, so which one runs depends on the class named at the call. The singleton lookup
 * here reuses only a RequestSession, so a plain ReplaySession in the singleton is replaced.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class RequestSession extends ReplaySession {

    RequestSession(final RcrsvConfiguration rcrsvConfiguration, final String sessionId,
                   final String sessionName, final Activity activity, boolean shouldShareAudio,
                   boolean shouldUpdateFrameRate, RcrsvSession.Listener listener) {
        super(rcrsvConfiguration, sessionId, sessionName, activity, shouldShareAudio, shouldUpdateFrameRate, listener);
        // Set after super(), replacing the Replay default the parent constructor fills in.
        this.sessionType = RcrsvSessionType.Request;
    }

    RequestSession(final RcrsvConfiguration rcrsvConfiguration, final String sessionId, final String sessionName,
                   final Activity activity, final VideoProcessDelegate delegate, boolean shouldShareAudio,
                   boolean shouldUpdateFrameRate, RcrsvSession.Listener listener) {
        super(rcrsvConfiguration, sessionId, sessionName, activity, delegate, shouldShareAudio, shouldUpdateFrameRate, listener);
        this.sessionType = RcrsvSessionType.Request;
    }


    /**
     * Calls this class's static lookup, not ReplaySession's, because an unqualified static call
     * resolves in the declaring class.
     */
    public static synchronized RequestSession getSessionObject() {
        return getSessionObject(null, null, null, null, null, false, false, null);
    }

    // SINGLETON
    static synchronized RequestSession getSessionObject(final RcrsvConfiguration rcrsvConfiguration,
                                                        final String sessionId, final String sessionName,
                                                        final Activity activity, final VideoProcessDelegate delegate,
                                                        boolean shouldShareAudio, boolean shouldUpdateFrameRate,
                                                        RcrsvSession.Listener listener) {

        // Reuse requires all three identity arguments to be null and the singleton to be a
        // RequestSession; a ReplaySession singleton reaches the replace branch through the
        // instanceof test below.
        if (singleton != null && ((sessionId == null && sessionName == null && activity == null)) &&
                singleton instanceof RequestSession) {
            return (RequestSession) singleton;
        }
        else if (singleton == null ||
                (sessionId != null && sessionName != null && activity != null) ||
                !(singleton instanceof RequestSession)) {
            // A live session gets cleanupSession(true) before it is replaced; failures are logged
            // and replacement still proceeds.
            if (singleton != null && singleton.inSession()) {
                try {
                    singleton.cleanupSession(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a new one in Request");
                }
            }

            // Without a delegate, the new session has none until setDelegate is called.
            if (delegate != null) {
                singleton = new RequestSession(rcrsvConfiguration, sessionId, sessionName, activity, delegate,
                                shouldShareAudio, shouldUpdateFrameRate, listener);
            } else {
                singleton = new RequestSession(rcrsvConfiguration, sessionId, sessionName, activity, shouldShareAudio,
                                shouldUpdateFrameRate, listener);

            }
        }
        return (RequestSession) singleton;
    }


    public static synchronized RequestSession startSessionOutsideApp(final RcrsvConfiguration rcrsvConfiguration,
                                                                     final String sessionId, final String sessionName,
                                                                     final Activity activity, final VideoProcessDelegate delegate,
                                                                     final Intent data, int resultCode,
                                                                     final RcrsvSession.Listener listener) {

        // Requires API 21 or later; the microphone permission decides audio, and true marks the
        // outside-app start. The call resolves to this class's startSessionInternal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return startSessionInternal(rcrsvConfiguration, sessionId, sessionName, activity,
                                hasMicrophonePermissions(activity), delegate, true, data, resultCode, listener);

        }
        else {
            try {
                RcrsvUtil.showToastToUser(activity, R.string.share_outside_app_version_error);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // This is an Error rather than an Exception, so it passes through catch (Exception) in
            // callers.
            throw new Error("Cannot share entire device unless user is runing Build.VERSION_CODES.LOLLIPOP (v21). User is on v(" + Build.VERSION.SDK_INT + ")");
        }
    }

    static synchronized RequestSession startSessionInternal(final RcrsvConfiguration rcrsvConfiguration,
                                                            final String sessionId, final String sessionName, final Activity activity,
                                                            boolean shouldShareAudio, final VideoProcessDelegate delegate, boolean startSessionOutsideApp,
                                                            final Intent approvedScreenShareData,
                                                            int screenShareResultCode, final RcrsvSession.Listener listener) {
        // The outside-app flag goes to getSessionObject in its shouldUpdateFrameRate position, as
        // in ReplaySession.
        final RequestSession rs = getSessionObject(rcrsvConfiguration, sessionId, sessionName, activity, delegate,
                shouldShareAudio, startSessionOutsideApp, listener);

        rs.setApprovedScreenShareData(approvedScreenShareData);
        rs.setScreenShareResultCode(screenShareResultCode);

        try {
            // On true it starts sending images and then calls sessionStarted; on false or a
            // rejection it calls sessionFailed. A rejection also tries endSession, which throws
            // unless in session; that is only logged.
            RcrsvUtil.deferredManager.when(rs.startSession()).
                    then(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean result) {
                            // A false result is reported through sessionFailed.
                            if (result) {
                                Log.d("Rcrsv_Debug", "Request Session connected!");
                                try {
                                    rs.startSendingImages();
                                    listener.sessionStarted();
                                }
                                catch (Exception e) {
                                    // alert user that it failed to start
                                    listener.sessionFailed(e.getMessage());
                                    e.printStackTrace();
                                    Log.d("Rcrsv_Debug", "Failed to generated join code or start sending images in Request");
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
                                rs.endSession();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("Rcrsv_Debug", "Session failed to connect");
                        }
                    });
        } catch (Exception e) {
            // Synchronous failures from startSession are logged and reported to the listener.
            listener.sessionFailed(e.getMessage());
            e.printStackTrace();
            Log.d("Rcrsv_Debug", "Failed to start session in catch");
        }

        // Returned before the start finishes; results come only through the listener.
        return rs;
    }
}
