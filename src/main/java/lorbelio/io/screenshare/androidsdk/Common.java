package lorbelio.io.screenshare.androidsdk;

import android.os.Build;

/**
 * Platform version flags, computed once when the class loads.
 */
final class Common {

    static Boolean currentAndroidVersionGreaterThanOrEqualToOreo = Build.VERSION.SDK_INT >= 26;
    static Boolean currentAndroidVersionGreaterThanOrEqualToPie = Build.VERSION.SDK_INT >= 29;
    static Boolean currentAndroidVersionGreaterThanOrEgualToMarshMellow = Build.VERSION.SDK_INT >= 23;


}
