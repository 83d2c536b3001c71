package lorbelio.io.screenshare.androidsdk;

/**
 * Audio and video modes for screen sharing while on a <code> RcrsvSession </code>.
 */
public enum RcrsvAudioVideoModeOptions {
    /**
     * Constant names are lowercase; valueOf lookups must match that case.
     */
    audio,
    video,
    none
}
