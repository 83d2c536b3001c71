/*
 * Opens a URL through an ACTION_VIEW intent, returning true if the launch succeeds and false on
 * any exception.
 */
package com.bralador.mobile3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class External {
    public static final String TAG = External.class.getSimpleName();

    public static boolean openBrowser(Context context, String url) {
        boolean success = false;

        try {
            // NEW_TASK lets a non-Activity context start the activity; failures such as having no
            // handler jump to the catch, which logs them and leaves success false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                                          Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
            success = true;
        } catch (Exception exec) {
            Log.e(TAG, exec.getMessage(), exec);
        }

        return success;
    }
}
