/*
 * Stand-in for Firebase Remote Config (firebase-config is not served): keeps the defaults the app
 * sets from its XML resource, lets fetched values (putFetched) override them once activated, and
 * answers get* from the active values, then the defaults, then the static defaults of the SDK
 * ("" / false / 0).
 */
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig instance;
    private static Context context;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> fetched = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();

    /**
     * The context whose resources hold the defaults: the one set here, else FirebaseApp's, else
     * the running application's.
     */
    public static synchronized void setContext(Context c)
    {
        context = c;
    }

    public static synchronized FirebaseRemoteConfig getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    private static Context context()
    {
        if (context == null)
        {
            try
            {
                context = com.google.firebase.FirebaseApp.getInstance().getApplicationContext();
            }
            catch (RuntimeException e)
            {
                context = null;
            }
        }
        return context;
    }

    public Task<Void> setDefaultsAsync(int resourceId)
    {
        Context c = context();
        if (c == null)
        {
            c = android.app.ActivityThread.currentApplication();
        }
        if (c != null)
        {
            synchronized (this)
            {
                defaults.putAll(DefaultsXmlParser.getDefaultsFromXml(c, resourceId));
            }
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values)
    {
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * There is no remote server here: a fetch succeeds with the values put by putFetched.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds)
    {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch()
    {
        return fetch(0);
    }

    /**
     * Makes the fetched values active; true when that changed anything.
     */
    public synchronized Task<Boolean> activate()
    {
        boolean changed = !fetched.isEmpty() && !active.equals(fetched);
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    /**
     * Values as a fetch would bring them (tests and the stand-in back end set them).
     */
    public synchronized void putFetched(String key, String value)
    {
        fetched.put(key, value);
    }

    private synchronized String value(String key)
    {
        if (active.containsKey(key)) return active.get(key);
        return defaults.get(key);
    }

    public String getString(String key)
    {
        String v = value(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key)
    {
        String v = value(key);
        return v != null && ("true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v));
    }

    public long getLong(String key)
    {
        String v = value(key);
        try
        {
            return v == null ? 0L : Long.parseLong(v.trim());
        }
        catch (NumberFormatException e)
        {
            return 0L;
        }
    }

    public double getDouble(String key)
    {
        String v = value(key);
        try
        {
            return v == null ? 0.0 : Double.parseDouble(v.trim());
        }
        catch (NumberFormatException e)
        {
            return 0.0;
        }
    }
}
