/*
 * Runs a screen-share session as a service outside the app's own screens. newIntent packs the
 * user's capture approval, name, email, session type and configuration into extras, and parks the
 * listener, activity and video delegate in static fields. onStartCommand, on Android Q and later,
 * first makes the service foreground with the media-projection type, then reads the extras, copies
 * the statics into instance fields and starts the session class matching the type. selfListener
 * forwards each session callback to the user's listener, clearing the running flag when the
 * session stops or fails; a stop also stops the service, and onDestroy clears the flag and static
 * references.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.twilio.video.VideoView;

import java.util.Collection;

public class RcrsvFullDeviceService extends Service
{

    //********************************************//
    // Setup and startup functions
    //********************************************//


    private static final String EXTRA_RESULT_CODE = "result-code";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_DATA_NAME = "name";
    private static final String EXTRA_DATA_EMAIL = "email";
    private static final String EXTRA_DATA_SESSION_TYPE = "sessionType";
    private static final String EXTRA_DATA_CONFIGURATION = "rcrsvConfig";


    /**
     * These objects can't travel as extras, so newIntent parks them here and the next
     * onStartCommand copies them; a second newIntent before that start overwrites the first set.
     */
    private static RcrsvSession.Listener staticUserListener;
    private static Activity staticActivity;
    private static VideoProcessDelegate staticVideoProcessDelegate;

    /**
     * The result code and data are the user's screen-capture approval; onStartCommand throws if
     * either is missing.
     */
    static Intent newIntent(RcrsvConfiguration config, Context context, int resultCode, Intent data, String name, String email, RcrsvSessionType sessionType, RcrsvSession.Listener listener, Activity activity, VideoProcessDelegate videoProcessDelegate)
    {
        Intent intent = new Intent(context, RcrsvFullDeviceService.class);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_DATA_NAME, name );
        intent.putExtra(EXTRA_DATA_EMAIL, email);
        // Session type and configuration are read back with getSerializableExtra and cast.
        intent.putExtra(EXTRA_DATA_SESSION_TYPE, sessionType);
        intent.putExtra(EXTRA_DATA_CONFIGURATION, config);

        staticUserListener = listener;
        staticActivity = activity;
        staticVideoProcessDelegate = videoProcessDelegate;

        Log.d("Rcrsv_Debug", "Intent initialized.");

        return intent;
    }


    @Override
    public ComponentName startService(Intent service) {
        Log.d("Rcrsv_Debug", "We are in startService on RcrsvFullDeviceService");
        return super.startService(service);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service works only as a started service; any bind attempt throws.
        throw new AssertionError("RcrsvFullDeviceService.onBind Not Supported.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Android keeps one instance per service, so a start command while a session is active is
        // ignored; the flag clears when the session stops or fails, or on destroy.
        if( running ){
            Log.d("Rcrsv_Debug", "RcrsvFullDeviceService already running...ignoring");
            return RcrsvFullDeviceService.START_NOT_STICKY;
        }

        // From Android Q the service must be foreground with the media-projection type before a
        // projection is created, so this runs before any session starts.
        if( Common.currentAndroidVersionGreaterThanOrEqualToQ ) {
            String CHANNEL_ID = "mediaProjectionService";
            String CHANNEL_NAME = "mediaProjection";

            // Creating a channel whose id already exists adds no second channel, so repeated
            // starts are harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("example service")
                    .setContentText("starting media projection")
                    .build();
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }

        Log.d("Rcrsv_Debug", "Starting full device service");
        running = true;

        // A missing result code defaults to 0, which fails the check below.
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(EXTRA_DATA);
        RcrsvSessionType sessionType = (RcrsvSessionType) intent.getSerializableExtra(EXTRA_DATA_SESSION_TYPE);
        String name = intent.getStringExtra(EXTRA_DATA_NAME);
        String email = intent.getStringExtra(EXTRA_DATA_EMAIL);
        RcrsvConfiguration rcrsvConfig = (RcrsvConfiguration) intent.getSerializableExtra(EXTRA_DATA_CONFIGURATION);


        // An intent without a session type starts a realtime session.
        if( sessionType == null ){
            sessionType = RcrsvSessionType.Realtime;
        }

        // Both approval values are required; otherwise this throws after the service has already
        // gone foreground and set running.
        if (resultCode != 0 && data != null) {
            // Copied before the session starts, since selfListener forwards to userListener.
            setListener(staticUserListener);
            setActivity(staticActivity);
            setVideoProcessDelegate(staticVideoProcessDelegate);

            // Realtime is the only type started without the video delegate; a type matching none
            // of the branches starts nothing.
            if( sessionType == RcrsvSessionType.Realtime ){
                RealtimeSession.startSessionOutsideApp(rcrsvConfig, name, email, this.activity, data, resultCode, selfListener);
            }
            else if( sessionType == RcrsvSessionType.Replay ){
                ReplaySession.startSessionOutsideApp(rcrsvConfig, name, email, this.activity, this.videoProcessDelegate, data, resultCode, selfListener);
            }
            else if( sessionType == RcrsvSessionType.Request ){
                RequestSession.startSessionOutsideApp(rcrsvConfig, name, email, this.activity, this.videoProcessDelegate, data, resultCode, selfListener);
            }
            else if ( sessionType == RcrsvSessionType.RealtimeWithVideoChat ){
                RealtimeAVSession.startSessionOutsideApp(rcrsvConfig, name, email, this.activity, this.videoProcessDelegate, data, resultCode, selfListener);
            }
        }
        else {
            throw new IllegalStateException("Result code or data missing");
        }

        return RcrsvFullDeviceService.START_NOT_STICKY; //if the service gets killed don't restart it
    }

    @Override
    public void onDestroy()
    {
        // Clearing the statics drops the listener and activity parked by newIntent.
        running = false;
        userListener = null;
        staticUserListener = null;
        staticActivity = null;
        super.onDestroy();
    }


    //********************************************//
    // Listener initialization and callback functions
    //********************************************//

    private boolean running = false;

    /**
     * Null until onStartCommand copies the static listener; each selfListener callback calls it
     * directly.
     */
    private RcrsvSession.Listener userListener = null;
    private void setListener(RcrsvSession.Listener userListener) {
        this.userListener = userListener;
    }

    private Activity activity = null;
    void setActivity(Activity activity) { this.activity = activity; }

    private VideoProcessDelegate videoProcessDelegate = null;
    private void setVideoProcessDelegate(VideoProcessDelegate videoProcessDelegate){
        this.videoProcessDelegate = videoProcessDelegate;
    }


    /**
     * Handed to the session as its listener, so the service can react to stop and failure before
     * forwarding each callback to the user's listener.
     */
    private final RcrsvSession.Listener selfListener = new RcrsvSession.Listener() {

        @Override
        public void sessionStarted() {
            userListener.sessionStarted();
        }

        @Override
        public void sessionStopped() {
            // The flag clears before the user is told; stopSelf then leads to onDestroy, which
            // clears the static references.
            running = false;
            userListener.sessionStopped();
            RcrsvFullDeviceService.this.stopSelf();
            Log.d("Rcrsv_Debug", "Stopping full screen share service");
        }

        @Override
        public void sessionFailed(String reason) {
            Log.d("Rcrsv_Debug", "Session failed to start because " + reason );
            // A failed session clears the flag but leaves the service running, so a later start
            // command can begin a new session in the same instance.
            running = false;
            userListener.sessionFailed(reason);
        }

        @Override
        public void userDeniedDeviceAccess() {
            userListener.userDeniedDeviceAccess();
        }

        @Override
        public void userAcceptedDeviceAccess(){
            userListener.userAcceptedDeviceAccess();
        }

        @Override
        public void documentShared(String url) {
            userListener.documentShared(url);
        }

        @Override
        public void guestJoined(RcrsvGuest guest)
        {
            userListener.guestJoined(guest);
        }

        @Override
        public void guestRequestingVideoChat(RcrsvGuest guest)
        {
            userListener.guestRequestingVideoChat(guest);
        }

        @Override
        public void guestJoinedVideoChat(VideoView guestVideoView){
            userListener.guestJoinedVideoChat(guestVideoView);
        }

        @Override
        public void selfJoinedVideoChat(RcrsvGuest self, VideoView selfVideoView){
            userListener.selfJoinedVideoChat(self, selfVideoView);
        }

        @Override
        public void selfDisconnectedVideoChat(RcrsvGuest self, Collection<VideoView> allGuestVideoViews){
            userListener.selfDisconnectedVideoChat(self, allGuestVideoViews);
        }

        @Override
        public void guestDisconnectedVideoChat(VideoView guestVideoView){
            userListener.guestDisconnectedVideoChat(guestVideoView);
        }

        @Override
        public void socketServerHasDisconnected(String errorMessage){
            userListener.socketServerHasDisconnected(errorMessage);
        }

        @Override
        public void userCancelledBeforeSessionStarted(){ userListener.userCancelledBeforeSessionStarted();}
    };
}
