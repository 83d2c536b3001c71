/*
 * Chooses whether a session shares the whole device or only the app; shouldShareEntireDevice tests
 * it.
 */
package lorbelio.io.screenshare.androidsdk;

public enum RcrsvDeviceSharingScope {
    ShareEntireDevice, ShareOnlyApplication
}
