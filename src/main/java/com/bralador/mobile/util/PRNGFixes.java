package com.bralador.mobile.util;

/**
 * Called by Crypto before it makes keys. The weak seeding of SecureRandom that this guarded
 * against was limited to Android 4.1 to 4.3 (API 16 to 18); every later version seeds it from
 * /dev/urandom itself, and this app runs on API 23 and later, so apply() has nothing to do.
 */
public final class PRNGFixes
{
    private PRNGFixes()
    {
    }

    public static void apply()
    {
    }
}
