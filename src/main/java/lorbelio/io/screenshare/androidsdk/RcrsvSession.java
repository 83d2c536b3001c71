/*
 * Runs one screen-sharing session as an Android Service that also watches activity lifecycles and
 * screen touches. A static singleton holds the current session, and a static list holds every
 * session built through the argument constructor so the static touch and URL helpers can reach
 * them. startSession chains promises: it fetches configuration from the embed verify route,
 * connects two sockets in parallel, requests or looks up a session id, then marks the session
 * inSession and sets up rendering, guests and pointers. The state field gates most methods, and
 * any failure along the start path rejects the outer promise, which runs cleanupSession(true).
 */
package lorbelio.io.screenshare.androidsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.twilio.video.VideoView;

import io.socket.engineio.client.EngineIOException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.json.JSONObject;

public class RcrsvSession extends Service implements Application.ActivityLifecycleCallbacks, View.OnTouchListener {

    /**
     * startSession and verifyEmbedRoute require noSession, and a successful start moves it through
     * connectingSocket and sessionPending to inSession; cleanupSession sets sessionEnded, so a
     * session that has been cleaned up cannot be started again through startSession.
     */
    RcrsvUtil.APIState state = RcrsvUtil.APIState.noSession;
    /**
     * Read by initialize, endSession and switch checks; a null value counts as neither Replay nor
     * Request, so initialize sends isReplay=false and endSession takes the finalizeReplaySession
     * branch.
     */
    RcrsvSessionType sessionType = null;

    /**
     * Filled from the "id" field of the init response and used as screenId in the
     * hostDisconnecting and togglePublic URLs.
     */
    String sessionId = null;
    /**
     * Created only after the embed route check succeeds, so it is null until then; the touch
     * helpers and cleanupSession test for null before using it.
     */
    RcrsvSocket socket;
    /**
     * Built in doStuffAfterSessionStarts from the guest list and cleared by cleanupSession.
     */
    RcrsvPointers mousePointers = null;
    RcrsvRenderMasterSocket renderSocket;
    RcrsvConfiguration rcrsvConfiguration;
    /**
     * Exists only after doStuffAfterSessionStarts, so getDisplayMetrics and startSendingImages
     * depend on a completed start.
     */
    private RenderingEngine renderingEngine;
    /**
     * This and approvedScreenShareData are passed to the RenderingEngine in
     * doStuffAfterSessionStarts, so their setters must run before the start promise resolves.
     */
    private int screenShareResultCode;
    private Intent approvedScreenShareData;

    /**
     * A non-null value marks an active chat: the two request methods return early while it is set,
     * and disconnectVideoChat clears it.
     */
    public RcrsvAudioVideo audioVideo;
    private boolean sessionIsPrivate = false;
    boolean cameraOpen = false;

    /**
     * No-argument constructor for the Android system to instantiate the Service; unlike the other
     * constructor it does not join the sessions list, so the static touch and URL helpers never
     * see such an instance.
     */
    public RcrsvSession() {}

    /**
     * Called from getSessionObject before the singleton field is reassigned, so the old singleton
     * is still the one removed from the list.
     */
    RcrsvSession(RcrsvConfiguration rcrsvConfiguration, String name, String email, Activity currentActivity, boolean shareOutsideApp, Listener listener) {
        this.name = name;
        this.email = email;
        this.currentActivity = currentActivity;
        this.shareOutsideApp = shareOutsideApp;
        this.listener = listener;
        this.rcrsvConfiguration = rcrsvConfiguration;

        // Every caller makes this the new singleton, so the one it replaces leaves the list.
        sessions.remove(singleton);
        sessions.add(this);
    }

    /**
     * Every constructed session is added here and removed when it is finalized or replaced. The
     * static touch and URL helpers walk this list,
     * not just the singleton.
     */
    private static List<RcrsvSession> sessions = new ArrayList<RcrsvSession>();

    /**
     * The flag flips only after the socket call succeeds, as in hideScreen and showScreen.
     */
    public void togglePrivacy() {
        try {
            boolean newPrivacy = !this.sessionIsPrivate;
            // A null or failing socket throws here, before the flag is written, so
            // sessionIsPrivate keeps its old value and the error is only logged.
            this.socket.togglePrivacy(newPrivacy);
            this.sessionIsPrivate = newPrivacy;

            RcrsvUtil.Log("Finished setting Privacy state");
        } catch (Exception ex) {
            RcrsvUtil.Log("The Following Exception was thrown while setting the pivacy state \n " + ex.toString());
        }
    }
    /**
     * Sets privacy to a fixed value instead of inverting it, so repeated calls resend true and
     * leave the flag true.
     */
    public void hideScreen() {
        try {
            this.socket.togglePrivacy(true);
            this.sessionIsPrivate = true;
            RcrsvUtil.Log("Finished setting Privacy state");
        } catch (Exception ex) {
            RcrsvUtil.Log("The Following Exception was thrown while setting the pivacy state \n " + ex.toString());
        }
    }
    public void showScreen() {
        try {
            this.socket.togglePrivacy(false);
            this.sessionIsPrivate = false;
            RcrsvUtil.Log("Finished setting Privacy state");
        } catch (Exception ex) {
            RcrsvUtil.Log("The Following Exception was thrown while setting the pivacy state \n " + ex.toString());
        }
    }

    /**
     * Both chat requests use request code 10, so the "requestingVideo" extra is what tells the
     * camera activity which kind was asked for; the guard checks this session but the launch goes
     * through the singleton's current activity.
     */
    public void guestIsRequestingVideoChat() {
        if (this.audioVideo != null)
            return;

        Intent intent = new Intent(this.singleton.currentActivity, CameraActivity.class);
        intent.putExtra("requestingVideo", false);
        this.singleton.currentActivity.startActivityForResult(intent, 10);
    }

    public void requestAudioVideoChat() {
        if (this.audioVideo != null)
            return;

        Intent intent = new Intent(this.singleton.currentActivity, CameraActivity.class);
        intent.putExtra("requestingVideo", true);

        this.singleton.currentActivity.startActivityForResult(intent, 10);
    }

    /**
     * The guard reads this session's audioVideo while the call goes to the singleton's, so the two
     * must be the same object for the switch to reach an active chat.
     */
    public void switchCamera(String cameraType) {
        if (this.audioVideo == null)
            return;

        this.singleton.audioVideo.publishLocalTracksFrom(cameraType);
    }

    /**
     * Clearing the field after disconnecting lets a later request method start a new chat.
     */
    public void disconnectVideoChat() {
        if (this.audioVideo == null)
            return;

        this.audioVideo.disconnect();
        this.audioVideo = null;
    }

    void setApprovedScreenShareData(Intent data) {
        this.approvedScreenShareData = data;
    }

    void setScreenShareResultCode(int resultCode) {
        this.screenShareResultCode = resultCode;
    }

    /**
     * The current session; replaced by getSessionObject and cleared by finalizeSession.
     */
    protected static RcrsvSession singleton;

    /**
     * All-null arguments never pass the replace test, so this returns the existing singleton and
     * builds an empty one only when none exists.
     */
    public synchronized static RcrsvSession getSessionObject() {
        return getSessionObject(null, null, null, null, false, null);
    }

    /**
     * A new session is built only when there is no singleton or when name, email and activity are
     * all non-null; for example, a call with name and email but a null activity returns the
     * existing session. Configuration and listener play no part in the test, and a cleanup failure
     * on the old session is logged while the replacement still goes ahead.
     */
    private synchronized static RcrsvSession getSessionObject(RcrsvConfiguration rcrsvConfiguration, String name, String email, Activity currentActivity, boolean shareOutsideApp, Listener listener) {
        if (singleton == null || (name != null && email != null && currentActivity != null))
        {
            if (singleton != null && singleton.inSession()) {
                // we are trying to create a new one, end the current one before we create one.
                try {
                    singleton.cleanupSession(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("Rcrsv_Debug", "Unable to end session before creating a default session");
                }
            }
            singleton = new RcrsvSession(rcrsvConfiguration, name, email, currentActivity, shareOutsideApp, listener);
        }
        return singleton;
    }

    public boolean isSessionIsPrivate() {
        return sessionIsPrivate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public RcrsvSessionType getSessionType() {
        return this.sessionType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps copies of the session from being made that way.
        throw new CloneNotSupportedException();
    }

    /**
     * Each of these four predicates compares against exactly one APIState, so connectingSocket and
     * sessionEnded make all four false.
     */
    public Boolean inSession() { return state == RcrsvUtil.APIState.inSession; }
    public Boolean isLoadingSession() { return state == RcrsvUtil.APIState.sessionPending; }
    public Boolean isReplayComplete() { return state == RcrsvUtil.APIState.replayComplete; }
    public Boolean isReplayRendering() { return state == RcrsvUtil.APIState.waitingForReplay; }

    public RcrsvConfiguration getRcrsvConfiguration() { return rcrsvConfiguration; }

    String getName() { return name; }
    String getEmail() { return email; }

    boolean shouldGenerateApplicationScreenshot() { return RcrsvForegroundWatcher.RcrsvActivityLifecycleWatcher.shouldGenerateApplicationScreenshot(); }

    /**
     * Checks the singleton's state rather than this session's, and notifyUserCameraFailure relies
     * on the exception to skip its toast when no session is active.
     */
    Activity getCurrentActivity() throws Exception {
        if (this.singleton.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        return this.singleton.currentActivity;
    }

    static URL currentUrlObj = null;
    /**
     * The URL is kept statically even when no session is active, and is forwarded only to
     * ReplaySession instances that are inSession.
     */
    public static void setCurrentUrlObj(URL urlObj) {
        currentUrlObj = urlObj;

        for (RcrsvSession session : sessions) {
            if (session.state == RcrsvUtil.APIState.inSession) {
                if (session instanceof ReplaySession) {
                    ((ReplaySession) session).trackURL(urlObj);
                }
            }
        }
    }

    /**
     * Sends the point's raw coordinates, unlike receivedTouch which divides by screen density; a
     * failure on one session is logged and the loop moves on to the rest.
     */
    static void trackTouchEvent(Point point) {
        for (RcrsvSession session : sessions) {
            if (session.state == RcrsvUtil.APIState.inSession && session.socket != null) {
                try {

                    session.socket.trackTouchEvent(point.x, point.y);
                } catch (Exception ex) {
                    Log.d("Rcrsv_Debug", "track touch event failed");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Dereferences the singleton's rendering engine, so it throws before doStuffAfterSessionStarts
     * has run.
     */
    DisplayMetrics getDisplayMetrics() { return this.singleton.renderingEngine.getDisplayMetrics(); }

    /**
     * The callback is dropped when the current activity is not a camera activity.
     */
    void setCameraPreviewCallback(Camera.PreviewCallback callback) {
        if (this.currentActivity instanceof RcrsvCameraActivity) {
            ((RcrsvCameraActivity) this.currentActivity).setPreviewCallback(callback);
        }
    }

    /**
     * Requires inSession and starts the camera activity with request code 0; a device without the
     * camera feature gets a toast instead.
     */
    public void launchCameraActivity() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in launchCameraActivity due to invalid state: " + this.state);
        }
        // does this device have a camera?
        PackageManager packageManager = currentActivity.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent i = new Intent(currentActivity, RcrsvCameraActivity.class);
            
            currentActivity.startActivityForResult(i, 0);

        } else {
            notifyUserCameraFailure(R.string.non_existing_camera);
        }
    }

    private void notifyUserCameraFailure(int messageId) {
        try {
            Activity currentActivity = getCurrentActivity();
            RcrsvUtil.showToastToUser(currentActivity, messageId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Throws at once for a wrong state or a malformed verify URL; otherwise a GET to that route
     * fills six configuration values, and any missing key raises a JSON error that rejects the
     * returned promise.
     */
    private Promise<Boolean, Exception, Void> verifyEmbedRoute() throws Exception {
        if (this.state != RcrsvUtil.APIState.noSession) {
            throw new Exception("Error in verifyEmbedRoute due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }
        // try to do the embed call
        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();
        final String embedVerify = this.rcrsvConfiguration.getEmbedUrlVerifyRoute();
        URL embedUrl = new URL(embedVerify);

        RcrsvUtil.httpRequest(embedUrl, "GET")
                .done(new DoneCallback<JSONObject>() {
                    @Override
                    public void onDone(JSONObject result) {
                        try {
                            String env = result.getString("env");
                            String authToken = result.getString("authToken");
                            JSONObject endpointUrls = result.getJSONObject("endpoints");
                            JSONObject widgetOptions = result.getJSONObject("widgetOptions");
                            String audioVideoMode = result.getString("audioVideoMode");
                            String videoMode = result.getString("videoMode");

                            rcrsvConfiguration.setEnvironment(env);
                            rcrsvConfiguration.setAuthToken(authToken);
                            rcrsvConfiguration.setEndpointUrls(endpointUrls);
                            rcrsvConfiguration.setRcrsvWidgetOptions(widgetOptions);
                            rcrsvConfiguration.setAudioVideoMode(audioVideoMode);
                            rcrsvConfiguration.setVideoMode(videoMode);

                            // The isPending checks make only the first resolve or reject count, so
                            // a later callback cannot settle the promise a second time.
                            if (deferred.isPending())
                                deferred.resolve(true);
                        } catch (Exception ex) {
                            Log.d("Rcrsv_Debug", "Failed json parse");
                            ex.printStackTrace();
                            if (deferred.isPending())
                                deferred.reject(ex);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception ex) {
                        Log.d("Rcrsv_Debug", "Failed to get embed route information");
                        ex.printStackTrace();
                        if (deferred.isPending())
                            deferred.reject(ex);
                    }
                });

        return promise;
    }

    Promise<Boolean, Exception, Void> startSession() throws Exception {
        if (this.state != RcrsvUtil.APIState.noSession) {
            throw new Exception("Error in startSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();
        // The success and failure handlers are attached before any work starts: success runs
        // doStuffAfterSessionStarts on the singleton, whatever Boolean arrives, and any rejection
        // tears the singleton down with cleanupSession(true).
        promise.then(new DoneCallback<Boolean>() {
            @Override
            public void onDone(Boolean successful) {
                Log.d("Rcrsv_Debug", "Session initialized successfully");
                try {
                    singleton.doStuffAfterSessionStarts();
                } catch (Exception ex) {
                    Log.d("Rcrsv_Debug", "Promise from startSession has failed");
                    ex.printStackTrace();
                }
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                Log.d("Rcrsv_Debug", "StartSession() failed in RcrsvSession");
                ex.printStackTrace();
                singleton.cleanupSession(true);
            }
        });
        verifyEmbedRoute().done(new DoneCallback<Boolean>() {
            @Override
            public void onDone(Boolean result) {
                // Both sockets are given the singleton rather than this, so they belong to
                // whichever session is current when the embed check finishes.
                socket = new RcrsvSocket(singleton);
                renderSocket = new RcrsvRenderMasterSocket(singleton);

                // The wait resolves only when both connect promises resolve; the first rejection
                // arrives as a OneReject and is wrapped in an Exception for the outer promise.
                state = RcrsvUtil.APIState.connectingSocket;
                // promice when for socket.connect() and renderSocket.connect();
                RcrsvUtil.deferredManager.when(renderSocket.connect(), socket.connect()).then(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults multipleResults) {
                        Log.d("Rcrsv_Debug", "Sockets connected");
                        // we have connections, we are a session pending.
                        singleton.state = RcrsvUtil.APIState.sessionPending;
                        try {
                            singleton.initialize()
                                    .then(new DoneCallback<Boolean>() {
                                        @Override
                                        public void onDone(Boolean result) {
                                            if (deferred.isPending())
                                                deferred.resolve(result);
                                        }
                                    }).fail(new FailCallback<Exception>() {
                                @Override
                                public void onFail(Exception ex) {
                                    Log.d("Rcrsv_Debug", "Failed to initialize session");
                                    ex.printStackTrace();
                                    if (deferred.isPending())
                                        deferred.reject(ex);
                                }
                            });
                        } catch (Exception ex) {
                            // Catches a synchronous throw from initialize, such as a malformed
                            // init URL, and turns it into a rejection.
                            ex.printStackTrace();
                            Log.d("Rcrsv_Debug", "Initialized failed");
                            if (deferred.isPending())
                                deferred.reject(ex);
                        }
                    }
                }).fail(new FailCallback<OneReject>() {
                    @Override
                    public void onFail(OneReject reject) {
                        Log.d("Rcrsv_Debug", "startSession failed to run properly");
                        Log.d("Rcrsv_Debug", reject.toString());
                        if (deferred.isPending()) {
                            deferred.reject(new Exception(reject.toString()));
                        }
                    }
                });
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                Log.d("Rcrsv_Debug", "Error verifying embed route");
                ex.printStackTrace();
                if (deferred.isPending()) {
                    deferred.reject(ex);
                }
            }
        });

        return promise;
    }

    /**
     * Needs the singleton to be inSession and unregisters lifecycle callbacks first, so activity
     * changes stop updating it. The listener call and the finalize step run only when the
     * hostDisconnecting request succeeds; Realtime and Request sessions are finalized directly,
     * while others also disconnect their socket first.
     */
    public void endSession() throws Exception {
        if (this.singleton.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this.singleton);

        Log.d("Rcrsv_Debug", "Ending Session");
        final String endSessionUrlRoute = rcrsvConfiguration.getHostUrl() + String.format("realtime/hostDisconnecting?guestId=%s&screenId=%s", guestId, sessionId);

        URL endSessionUrl = new URL(endSessionUrlRoute);
        RcrsvUtil.httpRequest(endSessionUrl, "GET")
                .then(hostDisconnecting -> {
                    RcrsvSessionType type = getSessionType();
                    listener.sessionStopped();
                    if (type == RcrsvSessionType.Realtime || type == RcrsvSessionType.Request)
                        finalizeSession();
                    else
                        finalizeReplaySession();
                });
    }

    /**
     * Disconnects the socket, then drops the session from the list and clears the singleton.
     */
    public void finalizeReplaySession() {
        cleanupReplaySession();
        finalizeSession();
    }

    /**
     * The singleton field is static, so this clears it for every caller; the state field is left
     * as it was.
     */
    private void finalizeSession() {
        sessions.remove(this);
        this.singleton = null;
    }

    /**
     * Requires inSession and asks the server to open the screen publicly; the response and any
     * failure are only logged, with no local state changed.
     */
    void enablePublic() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession) {
            throw new Exception("Error in enablePublic due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        Log.d("Rcrsv_Debug", "Enable Public");
        final String togglePublicUrlRoute = rcrsvConfiguration.getHostUrl() + String.format("realtime/togglePublic?screenId=%s&openPub=true", sessionId);

        URL endSessionUrl = new URL(togglePublicUrlRoute);
        RcrsvUtil.httpRequest(endSessionUrl, "GET").then(new DoneCallback<JSONObject>() {
            @Override
            public void onDone(JSONObject json) {
                Log.d("Rcrsv_Debug", "Toggle Public has returned the result of: " + json);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                Log.d("Rcrsv_Debug", "Toggle public has failed");
                ex.printStackTrace();
            }
        });
    }


    /**
     * Requires inSession and hands off to the rendering engine built in doStuffAfterSessionStarts.
     */
    void startSendingImages() throws Exception {
        if (this.state != RcrsvUtil.APIState.inSession){
            throw new Exception("Error in startSendingImages due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        this.renderingEngine.startSendingImages();
    }

    Promise<Boolean, Exception, Void> initialize() throws Exception {
        // Request sessions count as replays here, so both Replay and Request send isReplay=true to
        // the init route.
        boolean isReplay =  this.sessionType == RcrsvSessionType.Replay || this.sessionType == RcrsvSessionType.Request;
        if (this.state != RcrsvUtil.APIState.sessionPending) {
            throw new Exception("Error in endSession due to invalid state: " + RcrsvUtil.RcrsvError.invalidState.toString());
        }

        final URL initializeGetUrl;
        // With no configured session id a new session is created on the server; with one, the
        // existing screen is fetched by that id, and both responses are read for "id" and
        // "host.id".
        if (rcrsvConfiguration.getSessionId() == null) {
            Log.d("Rcrsv_Debug", "Use new session id");
            final String initRoute = rcrsvConfiguration.getHostUrl() + String.format(
                    "session/init?hostName=ANDROID&hostEmail=android@screenhost.example" +
                            "&isReplay=%s&screenDomain=screenhost.example&authToken=%s&shouldEndWhenGuestsLeave=true",
                    String.valueOf(isReplay), rcrsvConfiguration.getAuthToken());
            initializeGetUrl = new URL(initRoute);
        } else {
            Log.d("Rcrsv_Debug", "Use the current Session Id " + rcrsvConfiguration.getSessionId());
            final String initRoute = rcrsvConfiguration.getHostUrl() +String.format(
              "screen/%s?authToken=%s", rcrsvConfiguration.getSessionId(), rcrsvConfiguration.getAuthToken()
            );
            initializeGetUrl = new URL(initRoute);
        };
        final Deferred deferred = new DeferredObject();
        Promise promise  = deferred.promise();
        RcrsvUtil.httpRequest(initializeGetUrl, "GET")
                .then(new DoneCallback<JSONObject>() {
                          @Override
                          public void onDone(JSONObject result) {
                              try {
                                  Log.d("Rcrsv_Debug", "We have the session id " + result.getString("id"));

                                  // Written on the singleton rather than this, so endSession and
                                  // enablePublic on the singleton see the new ids.
                                  singleton.sessionId = result.getString("id");
                                  singleton.guestId = result.getJSONObject("host").getString("id");
                                  Log.d("dubug" , "Session initialized, sessionId is " + singleton.sessionId);
                                  singleton.initializeAudio()
                                      .then(new DoneCallback<Boolean>() {
                                          @Override
                                          public void onDone(Boolean result) {
                                              // Becoming inSession here, before enablePublic,
                                              // matters because enablePublic throws for any other
                                              // state.
                                              singleton.state = RcrsvUtil.APIState.inSession;
                                              try {
                                                  // Public mode applies only to Realtime sessions
                                                  // whose configuration asks for it, and a failure
                                                  // there is logged without failing the start.
                                                  if (singleton.getSessionType() == RcrsvSessionType.Realtime && rcrsvConfiguration.getShouldBePublicSession()) {
                                                      singleton.enablePublic();
                                                  }
                                              }
                                              catch (Exception ex) {
                                                  Log.d("Rcrsv_Debug", "Enable public has failed in try catch inside initialize function");
                                                  ex.printStackTrace();
                                              }
                                              if (deferred.isPending())
                                                  deferred.resolve(true);
                                          }
                                      })
                                      .fail(new FailCallback<Exception>() {
                                        @Override
                                        public void onFail(Exception ex) {
                                            // An audio failure resolves with false, not a
                                            // rejection, so startSession's success path still runs
                                            // while the state stays sessionPending.
                                            if (deferred.isPending())
                                                deferred.resolve(false);
                                        }
                                      });
                                  } catch (Exception e1) {
                                      Log.d("Rcrsv_Debug", "error in open camera");
                                      e1.printStackTrace();
                                      if (deferred.isPending())
                                          deferred.reject(e1);
                              }


                          }
                      })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception ex) {
                        Log.d("Rcrsv_Debug", "Session init request failed");
                        if (deferred.isPending())
                            deferred.reject(ex);
                    }
                });
        return promise;
    }

    /**
     * Returns a promise that is already resolved with true, so done callbacks added to it run as
     * soon as they are attached.
     */
    Promise<Boolean, Exception, Void> initializeAudio()  throws Exception {
        Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();
        deferred.resolve(true);
        return promise;
    }

    /**
     * Runs after both sockets connect and the session is inSession. The guest list is created
     * before the pointers because RcrsvPointers is built from it, and registering lifecycle
     * callbacks at the end lets activity changes update currentActivity until endSession
     * unregisters them.
     */
    void doStuffAfterSessionStarts() throws Exception {
        Log.d("Rcrsv_Debug", "Current Activity Package Name: " + currentActivity.getPackageName());
        singleton.socket.sendHostConnected();

        singleton.renderingEngine = new RenderingEngine(singleton, singleton.approvedScreenShareData, singleton.screenShareResultCode);
        singleton.guestList = new GuestList();
        singleton.mousePointers = new RcrsvPointers(singleton.guestList, singleton);

        this.currentActivity.getApplication().registerActivityLifecycleCallbacks(this.singleton);
    }

    /**
     * Reports the failure to the listener, then tries a full endSession; endSession throws when
     * the session is not inSession, and in that case the catch falls back to cleanupSession(true).
     */
    protected void handleConnectionErrors(Exception ex) {
        try {
            singleton.listener.sessionFailed("Session Failed to start due to a connection error.");
            if (ex instanceof EngineIOException) {
                singleton.listener.sessionFailed("Could not connect to the socket servers.");
            } else {
                singleton.listener.sessionFailed("The session has failed to start due to an unknown reason.");
            }
            singleton.endSession();
        } catch(Exception exc) {
            // at least we tried :(
            singleton.cleanupSession(true);
        }
    }

    /**
     * Each part is null-checked, so this can run at any point of a partly finished start. The
     * host-disconnecting notice is sent whenever a socket exists, while the socket connection
     * itself closes only when disconnectSocket is true. The session stays in the list and stays
     * the singleton.
     */
    void cleanupSession(Boolean disconnectSocket) {
        if (this.socket != null) {
            this.socket.hostDisconnecting();
            if (disconnectSocket)
                this.socket.disconnect();
        }
        if (this.renderingEngine != null)
            this.renderingEngine.stopSendingImages();
        if (this.renderSocket != null)
            this.renderSocket.disconnect();
        if (this.audioVideo != null)
            this.audioVideo.disconnect();
        if (this.mousePointers != null)
            this.mousePointers.removeRcrsvPointers();
        this.mousePointers = null;
        this.state = RcrsvUtil.APIState.sessionEnded;

        if (this.guestList != null)
            this.guestList.clearList();
    }

    /**
     * Assumes the socket exists; only the main socket is closed here.
     */
    void cleanupReplaySession() {
       this.socket.disconnect();
    }

    private Boolean serviceBound = false;
    /**
     * True only after onServiceConnected has run at least once and recorded a component.
     */
    Boolean isServiceBound() {
        return serviceBound && this.connectionList.size() != 0;
    }
    /**
     * Returns the static singleton, which need not be the instance this method is called on.
     */
    Service getService() {
        return this.singleton;
    }

    /**
     * Needs the guest list from doStuffAfterSessionStarts; the screen counts as shared from two
     * list entries upward.
     */
    public Boolean isScreenBeingShared() {
        return this.guestList.Guests.size() >= 2;
    }


    /**
     * onBind hands out this one binder for every intent, and its getService returns the current
     * singleton rather than the bound instance.
     */
    private final LocalBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * Keyed by component class name, so a second connection from the same class replaces the first
     * entry; onServiceDisconnected leaves both the map and serviceBound unchanged.
     */
    private Map<String, ComponentName> connectionList = new HashMap<>();

    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Let's get the ComponentName key
            String key = className.getClassName();

            // We now add the key to the map
            connectionList.put(key, className);

            serviceBound = true;
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    public ServiceConnection getServiceConnection() {
        return mConnection;
    }

    /**
     * Converts raw pixels to density-independent units using the singleton's display metrics for
     * every session; with density 2.0, a touch at (300, 500) is sent as (150, 250). A failure on
     * one session is logged and the others are still sent.
     */
    void receivedTouch(float x, float y){
        for ( RcrsvSession session : sessions ) {
            if (!session.inSession()) continue;
            if (session.state != RcrsvUtil.APIState.inSession) continue;
            try {
                // convert raw pixels to density-independent coordinates
                float ratio = singleton.getDisplayMetrics().density;
                float absX = ( x / ratio );
                float absY =  ( y / ratio);
                session.socket.trackTouchEvent(absX, absY);
            } catch (Exception ex) {
                Log.d("Rcrsv_Debug" , "Error sending touch listener to socket " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it still reaches the views and windows
        // beneath.
        receivedTouch(event.getRawX(), event.getRawY());
        return false;
    }

    /**
     * The overlay view currently registered with the window manager, used as the touch sensor.
     */
    LinearLayout currentTouchListener = null;
    /**
     * Does nothing without a stored overlay or activity; a removal failure is logged, and the
     * field keeps its old reference afterwards.
     */
    void removeTouchListener(Activity activity) {
        if (this.currentTouchListener == null || activity == null)
            return;
        final WindowManager wm = (android.view.WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE);
        try {
            wm.removeViewImmediate(this.currentTouchListener);
        } catch (Exception ex) {
            Log.d("Rcrsv_Debug", "Tried to remove non-existent touch listener. RcrsvSession");
        }
    }

    /**
     * Adds a 1x1 transparent overlay at the top left that takes no focus; FLAG_NOT_TOUCH_MODAL
     * lets touches outside it pass to other windows, and FLAG_WATCH_OUTSIDE_TOUCH still delivers
     * them to onTouch as outside events.
     */
    private void addTouchListener(Activity activity) {
        if (activity == null)
            return;

        final WindowManager wm = (android.view.WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE);
        currentTouchListener = new LinearLayout(activity.getApplicationContext());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                1, 1, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT
        );

        params.gravity = Gravity.TOP | Gravity.LEFT;
        currentTouchListener.setLayoutParams(params);
        currentTouchListener.setOnTouchListener(this);
        wm.addView(currentTouchListener, params);
    }

    private void handleNewActivity(Activity activity) {
        // The previous activity is captured before the singleton's activity is overwritten, and
        // the pointers rebuild their views only when they report that a container view is needed.
        Activity previousActivity = this.singleton.currentActivity;
        this.singleton.currentActivity = activity;
        Log.d("Rcrsv_Debug", "The current activity is: " + this.singleton.currentActivity.getPackageName());
        if (mousePointers != null && mousePointers.shouldCreateContainerView()) {
            mousePointers.updateViewRelatedItems();
        }


        if (previousActivity == this.singleton.currentActivity) {
            if (this.singleton.currentActivity instanceof RcrsvCameraActivity) {
                // We may need to do something here
            }
        }
    }

    /**
     * Both started and resumed point the singleton at the activity, so one coming back from the
     * background becomes current again.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("Rcrsv_Debug", "activity started");
        this.handleNewActivity(activity);
    }
    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Rcrsv_Debug", "activity resumed");
        this.handleNewActivity(activity);
    }

    /**
     * Pointers are removed only when the paused activity is the current one; handleNewActivity
     * decides later whether to rebuild them.
     */
    @Override
    public void onActivityPaused(Activity activity)
    {
        Log.d("Rcrsv_Debug", "activity paused");
        if (activity == this.singleton.currentActivity && mousePointers != null) {
            mousePointers.removeRcrsvPointers();
       }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("Rcrsv_Debug", "activity stopped");
    }

    @Override
    public void onCreate() {
        Log.d("Rcrsv_Debug", "Service has been created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("Rcrsv_Debug", "We have lost all connections and our service is destroyed");
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Returns true when the device has a microphone and either runs below Android M, where
     * permissions are granted at install, or holds RECORD_AUDIO; a device with no microphone
     * always gives false.
     */
    protected static boolean hasMicrophonePermissions(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        // does this device have a audio?
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                return true;
        }

        return false;
    }



    /**
     * Callbacks the host app supplies at construction; from this class, sessionStopped fires after
     * a successful endSession request and sessionFailed from handleConnectionErrors.
     */
    public interface Listener {
        void sessionStarted();
        void sessionFailed(String error);
        void sessionStopped();

        void socketServerHasDisconnected(String error);

        void userCancelledBeforeSessionStarted();

        void userDeniedDeviceAccess();
        void userAcceptedDeviceAccess();
        void guestJoined(RcrsvGuest guest);
        void guestRequestingVideoChat(RcrsvGuest guest);
        void selfJoinedVideoChat(RcrsvGuest guest, VideoView videoView);
        void selfDisconnectedVideoChat(RcrsvGuest guest, Collection<VideoView> videoViews);
        void guestJoinedVideoChat(VideoView videoView);
        void guestDisconnectedVideoChat(VideoView videoView);

        void documentShared(String documentUrl);
    }

    class LocalBinder extends Binder {
        RcrsvSession getService() {
            return RcrsvSession.singleton;
        }
    }
    /**
     * The "host.id" value from the init response, sent as guestId in the hostDisconnecting URL.
     */
    String guestId;
    RcrsvSession.Listener listener;
    /**
     * Built in doStuffAfterSessionStarts and emptied by cleanupSession; isScreenBeingShared reads
     * its size.
     */
    GuestList guestList;
    boolean shareOutsideApp = false;

    private String name, email;
    /**
     * Set at construction and then moved by the lifecycle callbacks to whichever activity last
     * started or resumed.
     */
    Activity currentActivity;
}
