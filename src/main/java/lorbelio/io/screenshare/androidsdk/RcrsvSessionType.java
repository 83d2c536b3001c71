/*
 * Lists the four kinds of session: real-time, real-time with video chat, replay and request.
 */
package lorbelio.io.screenshare.androidsdk;

public enum RcrsvSessionType {
    Realtime,
    RealtimeWithVideoChat,
    Replay,
    Request
}
