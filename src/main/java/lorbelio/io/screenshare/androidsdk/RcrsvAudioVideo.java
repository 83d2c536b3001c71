/*
 * Manages the video-chat side of a session through the Twilio Video SDK: it fetches a room token
 * over HTTP, joins a room named after the session ID, publishes local camera and microphone
 * tracks, and keeps one VideoView per participant SID. The expected order is initialize, then
 * connect once the returned promise resolves, because connect builds its options from the token
 * that initialize stores. The class is itself the Room.Listener passed to Video.connect; each room
 * callback updates the shared view map and tracks, then forwards the event to the wrapped listener
 * and the session listener. Remote participants get a listener whose only active job is to attach
 * subscribed video tracks to their views.
 */
package lorbelio.io.screenshare.androidsdk;

import android.util.Log;

import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.H264Codec;
import com.twilio.video.IsacCodec;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoView;
import com.twilio.video.Vp8Codec;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONObject;

import tvi.webrtc.Camera1Enumerator;
import tvi.webrtc.HardwareVideoDecoderFactory;
import tvi.webrtc.HardwareVideoEncoderFactory;
import tvi.webrtc.VideoCodecInfo;

public class RcrsvAudioVideo implements Room.Listener {

  private static final String twilioPath = "twilio/video/token";
  private static final String twilioAuthTokenUrlParam = "?authToken=";
  private static final String twilioIdentityUrlParam = "&identity=";
  private static final String twilioScreenIdUrlParam = "&screenId=";

  private String capabilityToken;
  private Room twilioRoom;
  private RcrsvSession session;
  private LocalParticipant localParticipant;
  private Boolean hostRequestedVideoChat = false;
  private LocalVideoTrack localVideoTrack = null;
  private LocalAudioTrack localAudioTrack = null;
  /**
   * Maps participant SID to that participant's view, including the local participant's own view;
   * callers receive these same view objects, and the map is emptied on disconnect.
   */
  public HashMap<String, VideoView> videoViewHashMap = new HashMap<>();
  private Room.Listener twilioRoomListener;
  /**
   * Replaced with the room's current list on connect and on every participant join or leave.
   */
  private List<RemoteParticipant> remoteParticipants = null;
  private boolean h264EncoderSupported;
  private boolean h264DecoderSupported;
  private final Deferred<Boolean, Exception, Void> connectionPromiseDeferred =
    new DeferredObject<Boolean, Exception, Void>();
  private Promise<Boolean, Exception, Void> connectionPromise = connectionPromiseDeferred.promise();

  HardwareVideoEncoderFactory hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(null, true, true);
  HardwareVideoDecoderFactory hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(null);


  RcrsvAudioVideo(RcrsvSession session, Room.Listener twilioRoomListener) {
    this.session = session;
    this.twilioRoomListener = twilioRoomListener;
    this.remoteParticipants = new ArrayList<>();
    // Runs at construction so both H.264 flags are settled before connect reads them.
    checkH264Support();
  }

  /**
   * Resolves true once the token is stored and rejects on either an HTTP failure or a response
   * without a string "token" field.
   */
  Promise<Boolean, Exception, Void> initialize() throws Exception {
    Deferred deferred = new DeferredObject<Boolean, Exception, Void>();
    Promise promise = deferred.promise();
    // No separator is inserted between the host URL and the path, so the host URL has to end with
    // its own slash; the query carries the auth token, the guest ID as identity and the session ID
    // as screenId, joined as raw strings.
    URL url = new URL(session.rcrsvConfiguration.getHostUrl() + twilioPath +
            twilioAuthTokenUrlParam + session.rcrsvConfiguration.getAuthToken() +
            twilioIdentityUrlParam + session.guestId +
            twilioScreenIdUrlParam + session.getSessionId());

    RcrsvUtil.httpRequest(url, "GET").then(new DoneCallback<JSONObject>() {
      @Override
      public void onDone(JSONObject result) {
        try {
          capabilityToken = result.getString("token");
          Log.d("Rcrsv_Debug", "Twilio token received");
          deferred.resolve(true);
        } catch (Exception e) {
          e.printStackTrace();
          Log.d("Rcrsv_Debug", "Could not get token from json response for twilio");
          deferred.reject(e);
        }
      }
    }).fail(new FailCallback<Exception>() {
      @Override
      public void onFail(Exception error) {
        Log.d("Rcrsv_Debug", "Failed to get twilio token from socket");
        error.printStackTrace();
        deferred.reject(error);
      }
    });

    return promise;
  }

  /**
   * Sets each flag only when the matching hardware factory lists a codec whose name equals "h264"
   * in any letter case; if none is listed, the flag keeps its default of false and connect falls
   * back to VP8.
   */
  public void checkH264Support() {
    VideoCodecInfo[] codecs = hardwareVideoEncoderFactory.getSupportedCodecs();

    for (VideoCodecInfo codec : codecs) {
      if (codec.name.equalsIgnoreCase("h264")) {
        h264EncoderSupported = true;
        break;
      }
    }

    VideoCodecInfo[] decoderCodecs = hardwareVideoDecoderFactory.getSupportedCodecs();

    for (VideoCodecInfo codec : decoderCodecs) {
      if (codec.name.equalsIgnoreCase("h264")) {
        h264DecoderSupported = true;
        break;
      }
    }
  }

  /**
   * Must run after initialize has resolved, because both option builders take capabilityToken;
   * connection progress arrives later through the callbacks below rather than as a return value.
   */
  public void connect() {
    Log.d("Rcrsv_Debug", "Connecting Audio Video");
    ConnectOptions connectOptions;
    // H.264 is preferred only when both hardware encoder and decoder support it; if either flag is
    // false, for example encoder true and decoder false, the VP8 branch is used. ISAC audio is
    // preferred either way.
    if (h264DecoderSupported  &&  h264EncoderSupported == true) {
      connectOptions = new ConnectOptions.Builder(capabilityToken)
              .roomName(session.sessionId)
              .preferAudioCodecs(Collections.singletonList(new IsacCodec()))
              .preferVideoCodecs(Collections.singletonList(new H264Codec()))
              .build();
    } else {
      connectOptions = new ConnectOptions.Builder(capabilityToken)
              .roomName(session.sessionId)
              .preferAudioCodecs(Collections.singletonList(new IsacCodec()))
              .preferVideoCodecs(Collections.singletonList(new Vp8Codec()))
              .build();
    }

    twilioRoom = Video.connect(session.currentActivity, connectOptions, this);
  }

  /**
   * Safe to call before connect, since it returns quietly while no room exists; track cleanup
   * happens later in onDisconnected.
   */
  public void disconnect() {
    RcrsvUtil.Log("disconnecting from video chat.");

    if (twilioRoom == null) return;
    twilioRoom.disconnect();
  }

  public Boolean isRecording() {
    if (twilioRoom == null) return false;
    return twilioRoom.isRecording();
  }

  /**
   * Depends on localParticipant, which onConnected sets just before its first call here. When both
   * tracks already exist they are unpublished and released first, so choosing a new camera
   * replaces the published tracks rather than adding a second pair.
   */
  public void publishLocalTracksFrom(String cameraName) {
    if (localAudioTrack != null && localVideoTrack != null) {
      localParticipant.unpublishTrack(localVideoTrack);
      localParticipant.unpublishTrack(localAudioTrack);

      localAudioTrack.release();
      localVideoTrack.release();
    }

    createLocalVideoTrack(cameraName);
    localAudioTrack = createLocalAudioTrack();
    localParticipant.publishTrack(localVideoTrack);
    localParticipant.publishTrack(localAudioTrack);
  }

  /**
   * The local view is created only once per SID and then reused, so every camera switch feeds the
   * same view and the listener is handed that same view again via selfJoinedVideoChat.
   */
  void createLocalVideoTrack(String cameraName) {
    if (videoViewHashMap.containsKey(localParticipant.getSid()) == false) {
      VideoView videoView = new VideoView(session.currentActivity);
      add(videoView, localParticipant.getSid());
    }

    VideoView videoView = videoViewHashMap.get(localParticipant.getSid());
    CameraCapturer cameraCapturer = new CameraCapturer(session.currentActivity, cameraName);
    localVideoTrack = LocalVideoTrack.create(session.currentActivity, true, cameraCapturer);
    // The local preview is mirrored, whereas views for remote tracks are set to unmirrored in
    // setMirror below.
    videoView.setMirror(true);
    localVideoTrack.addSink(videoView);

    // Looks the local guest up by guestId in the session's guest list so the listener receives
    // both the guest and its view.
    RcrsvGuest localGuest = session.guestList.Guests.get(session.guestId);
    session.listener.selfJoinedVideoChat(localGuest, videoView);
  }

  LocalAudioTrack createLocalAudioTrack() {
    return LocalAudioTrack.create(session.currentActivity, true);
  }

  Room getTwilioRoom() { return twilioRoom; }

  LocalParticipant getLocalParticipant() { return localParticipant; }

  @Override
  public void onConnected(Room room) {
    Log.d("Rcrsv_Debug", "WE HAVE CONNECTED TO THE SESSION");
    // Participants already in the room at join time get listeners and views here, since
    // onParticipantConnected reports only later arrivals.
    this.remoteParticipants = room.getRemoteParticipants();
    addListenerToRemoteParticipants(remoteParticipants);
    // Must be assigned before publishLocalTracksFrom, which reads it for its SID and to publish.
    this.localParticipant = room.getLocalParticipant();

    // publish from the first camera the enumerator reports
    Camera1Enumerator enumerator = new Camera1Enumerator();
    String[] cameraNames = enumerator.getDeviceNames();
    publishLocalTracksFrom(cameraNames[0]);

    // The wrapped listener hears of the connection only after local tracks are published.
    twilioRoomListener.onConnected(room);
  }

  @Override
  public void onConnectFailure(Room room, TwilioException e) {
    Log.d("Rcrsv_Debug", "CONNECTION FAILED");
    Log.d("Rcrsv_Debug", e.getExplanation());
    Log.d("Rcrsv_Debug", "Code:" + e.getCode());
    e.printStackTrace();

    // Either track may still be null here, so each is checked and released on its own.
    if (localVideoTrack != null) {
      localVideoTrack.release();
    }
    if (localAudioTrack != null) {
      localAudioTrack.release();
    }
    twilioRoomListener.onConnectFailure(room, e);
  }

  @Override
  public void onDisconnected(Room room, TwilioException e) {
    Log.d("Rcrsv_Debug", "ON DISCONNECTED");

    // If this callback already runs on the UI thread the block runs at once; otherwise it is
    // queued, so the wrapped listener below may be told before the cleanup and clear() have
    // happened.
    session.currentActivity.runOnUiThread(() -> {
      if (localAudioTrack != null && localVideoTrack != null) {

        localParticipant.unpublishTrack(localVideoTrack);
        localParticipant.unpublishTrack(localAudioTrack);

        localAudioTrack.release();
        localVideoTrack.release();
      }

      RcrsvGuest localGuest = session.guestList.Guests.get(session.guestId);
      // The listener gets every view still in the map, local and remote, just before the map is
      // cleared.
      session.listener.selfDisconnectedVideoChat(localGuest, videoViewHashMap.values());

      clear();
    });

    twilioRoomListener.onDisconnected(room, e);
  }

  @Override
  public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
    RcrsvUtil.Log("On Participant connected");
    remoteParticipant.setListener(remoteParticipantListener());
    // A fresh view is passed to guestJoinedVideoChat even when add keeps an earlier view already
    // stored under the same SID.
    VideoView videoView = new VideoView(session.currentActivity);
    add(videoView, remoteParticipant.getSid());

    twilioRoomListener.onParticipantConnected(room, remoteParticipant);
    session.listener.guestJoinedVideoChat(videoView);
    this.remoteParticipants = room.getRemoteParticipants();
  }

  @Override
  public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
    Log.d("Rcrsv_Debug", "On Participant Disconnected");
    twilioRoomListener.onParticipantDisconnected(room, remoteParticipant);
    // Returns null for an SID that has no view, and that null is what guestDisconnectedVideoChat
    // then receives.
    VideoView disconnectedView = remove(remoteParticipant.getSid());
    session.listener.guestDisconnectedVideoChat(disconnectedView);
    this.remoteParticipants = room.getRemoteParticipants();
  }

  @Override
  public void onRecordingStarted(Room room) {
    Log.d("Rcrsv_Debug", "On Recording Started");
    twilioRoomListener.onRecordingStarted(room);
  }

  @Override
  public void onRecordingStopped(Room room) {
    Log.d("Rcrsv_Debug", "On Recording Stopped");
    twilioRoomListener.onRecordingStopped(room);
  }

  /**
   * Reconnect events are only logged and are not forwarded to the wrapped listener.
   */
  @Override
  public void onReconnecting(Room room, TwilioException error) {
    RcrsvUtil.Log("Attempting to reconnect due to the following error \n" + error.toString());
  }

  @Override
  public void onReconnected(Room room) {
    RcrsvUtil.Log("reconnecting to video chat session");
  }

  /**
   * Returns null for a null participant or for one whose SID has no view, e.g. after disconnect
   * has cleared the map.
   */
  public VideoView getVideoViewFor(RemoteParticipant participant) {
    if (participant == null || videoViewHashMap.containsKey(participant.getSid()) == false) return null;
    return videoViewHashMap.get(participant.getSid());
  }

  /**
   * Returns null before onConnected has set localParticipant and after disconnect has cleared the
   * map.
   */
  public VideoView getLocalVideoView() {
    if (localParticipant == null || videoViewHashMap.containsKey(localParticipant.getSid()) == false) return null;
    return videoViewHashMap.get(localParticipant.getSid());
  }

  /**
   * The first view stored under an SID is kept; a later add for the same SID is ignored.
   */
  private void add(VideoView videoView, String idx) {
      if (videoViewHashMap.containsKey(idx) == true) return;
      videoViewHashMap.put(idx, videoView);
  }

  /**
   * Gives back the removed view so the caller can hand it to the session listener, or null if the
   * SID was unknown.
   */
  private VideoView remove(String id) {
    if (videoViewHashMap.containsKey(id) == false) return null;

    VideoView disconnectedView = videoViewHashMap.remove(id);

    return disconnectedView;
  }

  private void clear() {
      videoViewHashMap.clear();
  }

  /**
   * Same setup as onParticipantConnected, applied to every participant already present when the
   * room connects.
   */
  private void addListenerToRemoteParticipants(List<RemoteParticipant> participantList) {
    for (RemoteParticipant participant : participantList) {
      participant.setListener(remoteParticipantListener());
      VideoView videoView = new VideoView(session.currentActivity);
      add(videoView, participant.getSid());
      session.listener.guestJoinedVideoChat(videoView);
    }
  }

  /**
   * A new listener instance is built for each participant; of its callbacks, only video
   * subscription and video subscription failure have bodies, and every other event is ignored.
   */
  private RemoteParticipant.Listener remoteParticipantListener() {
    return new RemoteParticipant.Listener() {
      @Override
      public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {}

      @Override
      public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {}

      @Override
      public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException) {}

      @Override
      public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {}

      @Override
      public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {}

      @Override
      public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {}

      @Override
      public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {}

      @Override
      public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException) {}

      @Override
      public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {}

      @Override
      public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {}

      @Override
      public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {}

      @Override
      public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
        // Fires once media for a remote video track is available, which is the point where it can
        // be attached to that participant's view.
        setMirror(remoteParticipant.getSid(), remoteVideoTrack);
      }

      @Override
      public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException) {
        Log.d("Rcrsv_Debug", twilioException.toString());
      }

      private void setMirror(String remoteParticipantSid, RemoteVideoTrack remoteVideoTrack) {
        // Nothing is attached when the participant has no registered view, so the track is then
        // not rendered anywhere.
        if (videoViewHashMap.containsKey(remoteParticipantSid) == false) return;
        VideoView view =  videoViewHashMap.get(remoteParticipantSid);
        view.setMirror(false);
        remoteVideoTrack.addSink(view); // creates a way for the twilio view to get access to the video stream
      }

      @Override
      public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {}

      @Override
      public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {}

      @Override
      public void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {}

      @Override
      public void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {}

      @Override
      public void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {}

      @Override
      public void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {}
    };
  }


}
