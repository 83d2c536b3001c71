package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The top level class which kick starts a remote screen sharing session which includes the microphone
 */
public class FullDeviceSession{

  /**
   * Session state is kept in static fields because the activities that carry on the setup read it
   * after launch. Each start overwrites the previous values, so only one session setup is tracked
   * at a time.
   */
  private static RcrsvSession.Listener listener;
  private static String name;
  private static String email;
  private static RcrsvSessionType sessionType;
  private static VideoProcessDelegate videoProcessDelegate;
  private static RcrsvConfiguration configuration;
  private static final String EXTRA_DATA_SESSION_TYPE = "sessionType";

  /**
   * This should be the first class connected to starting any new remote screen sharing session from a full device
   * @param config The configuration to start a session with
   * @param neameMe The name of the user
   * @param emailMe The email of the user
   * @param currentActivity The entry point activity to use when we launch, this must be the activity at the top of the stack for reqeusting user permissions and activity context
   * @param listenerMe The RcrsvSession.Listener to notify about changes in state of the realtime session this session
   * @param sessionTypeMe The sesion type to use
   */
  public static void startFullDeviceSession(RcrsvConfiguration config, String neameMe, String emailMe,  Activity currentActivity, RcrsvSession.Listener listenerMe,RcrsvSessionType sessionTypeMe) {
    name = neameMe;
    email = emailMe;
    listener  = listenerMe;
    sessionType = sessionTypeMe;
    configuration = config;
    videoProcessDelegate = null;
    // OverlayActivity begins the permission chain: overlay first, then microphone in MicActivity,
    // then screen capture in FullDeviceActivity.
    Intent i = new Intent(currentActivity, OverlayActivity.class);
    currentActivity.startActivityForResult(i, 0);
  }

  /**
   * This should be the first class connected to starting any new remote screen sharing session from a full device
   * @param config The configuration to start a session with
   * @param neameMe The name of the user
   * @param emailMe The email of the user
   * @param currentActivity The entry point activity to use when we launch, this must be the activity at the top of the stack for reqeusting user permissions and activity context
   * @param listenerMe The RcrsvSession.Listener to notify about changes in state of the realtime session this session
   * @param sessionTypeMe The sesion type to use
   * @param videoProcessDelegate The VideoProcessDelegate to use to receive handle rotation callbacks to correct video frame orientation
   */
  public static void startFullDeviceSession(RcrsvConfiguration config, String neameMe, String emailMe,  Activity currentActivity, RcrsvSession.Listener listenerMe,RcrsvSessionType sessionTypeMe,VideoProcessDelegate videoProcessDelegate) {
    // The six-argument overload clears this field, so the delegate is assigned after that call.
    startFullDeviceSession(config, neameMe, emailMe, currentActivity,listenerMe,sessionTypeMe);
    FullDeviceSession.videoProcessDelegate = videoProcessDelegate;
  }

  /**
   * These getters return null until startFullDeviceSession has run in this process.
   */
  static RcrsvSession.Listener getListener() {
    return listener;
  }

  static String getSessionName() {
    return name;
  }

  static String getSessionEmail() {
    return email;
  }

  static RcrsvSessionType getSessionType(){
    return sessionType;
  }

  static VideoProcessDelegate getVideoProcessDelegate() {
    return videoProcessDelegate;
  }

  static RcrsvConfiguration getConfiguration() { return configuration; }
}
