package com.bralador.mobile.util;

import android.os.Build;

/**
 * Called by Crypto before it makes keys. The weak seeding of SecureRandom that this guarded
 * against was limited to Android 4.1 to 4.3 (API 16 to 18); every later version seeds it from
 * /dev/urandom itself, so there is nothing to fix on the versions this app runs on.
 */
public final class PRNGFixes
{
    private static final int LAST_AFFECTED_SDK = 18;

    private PRNGFixes()
    {
    }

    public static void apply()
    {
        if (Build.VERSION.SDK_INT > LAST_AFFECTED_SDK)
        {
            return;
        }
        throw new SecurityException("SecureRandom of API " + Build.VERSION.SDK_INT + " is not supported");
    }
}
