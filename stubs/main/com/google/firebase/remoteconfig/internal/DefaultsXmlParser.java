/*
 * Stand-in for Firebase Remote Config (firebase-config is not served): reads the defaults XML
 * resource the app ships, a <defaultsMap> of <entry><key>..</key><value>..</value></entry>.
 */
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DefaultsXmlParser
{
    /**
     * The key-value pairs of the XML resource given; an unreadable resource gives what was read
     * up to the fault.
     */
    public static Map<String, String> getDefaultsFromXml(Context context, int resourceId)
    {
        Map<String, String> defaults = new HashMap<String, String>();
        try
        {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG)
                {
                    tag = parser.getName();
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    if ("entry".equals(parser.getName()))
                    {
                        if (key != null)
                        {
                            // An entry with a key but no value is kept with an empty string here;
                            // the Firebase parser skips such an entry with a warning.
                            defaults.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
                else if (event == XmlPullParser.TEXT && tag != null)
                {
                    if ("key".equals(tag))
                    {
                        key = parser.getText().trim();
                    }
                    else if ("value".equals(tag))
                    {
                        value = parser.getText().trim();
                    }
                }
                event = parser.next();
            }
            parser.close();
        }
        catch (Exception e)
        {
            android.util.Log.w("DefaultsXmlParser", "Unable to read defaults " + resourceId, e);
        }
        return defaults;
    }
}
