/*
 * Callback that ReplaySession.updateRenderingProgress calls with each rendering update's progress,
 * completion and success flags.
 */
package lorbelio.io.screenshare.androidsdk;

public interface VideoProcessDelegate {
    public void receiveProgress(int progress, boolean complete, boolean success);
}
