/*
 * Four video-mode choices: agentOnly, customerOnly, idVerification and twoWay.
 */
package lorbelio.io.screenshare.androidsdk;

public enum RcrsvVideoModeOptions {
    agentOnly,
    customerOnly,
    idVerification,
    twoWay
}
