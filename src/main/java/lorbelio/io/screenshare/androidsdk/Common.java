/*
 * Caches three boolean flags comparing the running device's Android API level with Oreo, Q and
 * Marshmallow.
 */
package lorbelio.io.screenshare.androidsdk;

import android.os.Build;

final class Common {

    /**
     * Computed once from SDK_INT when the class loads, so the value stays fixed for the process.
     */
    static Boolean currentAndroidVersionGreaterThanOrEqualToOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    static Boolean currentAndroidVersionGreaterThanOrEqualToQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    static Boolean currentAndroidVersionGreaterThanOrEqualToMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;


}
