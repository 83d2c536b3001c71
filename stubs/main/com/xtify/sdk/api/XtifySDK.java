package com.xtify.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Xtify push SDK (not served): a plain push stand-in with only the members the
 * app calls. Tags are kept on the device in shared preferences; the app key and the device's
 * Xtify id are made once and kept there too. Nothing is sent anywhere.
 */
public final class XtifySDK
{
    private static final String PREFS = "xtify_standin";
    private static final String TAGS = "tags";
    private static final String APP_KEY = "appKey";
    private static final String XID = "xid";

    private XtifySDK()
    {
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void addTag(Context context, String tag)
    {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet(TAGS, new HashSet<String>()));
        tags.add(tag);
        prefs(context).edit().putStringSet(TAGS, tags).apply();
    }

    public static synchronized void unTag(Context context, String tag)
    {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet(TAGS, new HashSet<String>()));
        tags.remove(tag);
        prefs(context).edit().putStringSet(TAGS, tags).apply();
    }

    public static Set<String> getTags(Context context)
    {
        return new HashSet<String>(prefs(context).getStringSet(TAGS, new HashSet<String>()));
    }

    public static String getAppKey(Context context)
    {
        return idFor(context, APP_KEY);
    }

    public static String getXidKey(Context context)
    {
        return idFor(context, XID);
    }

    private static synchronized String idFor(Context context, String key)
    {
        String id = prefs(context).getString(key, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(key, id).apply();
        }
        return id;
    }
}
