/*
 * Builds service endpoints from base URLs that a shared core object resolves by service key,
 * optionally paired with a fixed fallback endpoint and a reconnect flag. Factories append a path
 * to the resolved base, and the private constructor parses it, turning a malformed string into
 * IllegalStateException. Fallbacks use the one-argument constructor, so they carry no fallback of
 * their own and do not allow reconnecting.
 */
package com.bralador.mobile.api;

import com.bralador.xplat.core.XplatCore;
import com.bralador.xplat.core.XplatCoreLib;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Top level object to keep track of a service URL and its alternate server.
 */
public class Api
{

    /**
     * Public and assignable, so a core set here before the first lookup is used instead of the one
     * from XplatCoreLib.
     */
    public static XplatCore mXplatCore;
    private static XplatCore xplatCore()
    {
        if(mXplatCore == null)
            mXplatCore = XplatCoreLib.getXplatCore();
        return mXplatCore;
    }

    public static Api MARKETING()
    {
        return new Api(xplatCore().getServiceUrl("cms") + "/", "https://cms-staging.example/", true);
    }

    public static Api MARKIT ()
    {
        return new Api(xplatCore().getServiceUrl("mod") + "/", "https://mod-api.example/", true);
    }

    public static Api MARKIT_LOOKUP()
    {
        String researchUrl = xplatCore().getServiceUrl("research");
        // The positional %1$s inserts the research base, so base B yields B +
        // "/wwws/API/FastLookup/".
        return new Api(String.format("%1$s/wwws/API/FastLookup/", researchUrl), "https://research-lookup.example/grid/wwws/API/FastLookup/", true);
    }

    public static Api RESEARCH()
    {
        String researchUrl = xplatCore().getServiceUrl("research");

        return new Api(String.format("%1$s/wwws/api/tradearchitect/", researchUrl), "https://research-alt.example/grid/wwws/api/tradearchitect/", true);
    }

    public static Api REUTERS()
    {
        // Has a fallback but passes false, unlike the factories above, so reconnecting is not
        // allowed.
        return new Api(xplatCore().getServiceUrl("reuters") + "/", "https://qa3.api.reutersinsider.com/", false);
    }

    public static Api REUTERS_NEW()
    {
        return new Api(xplatCore().getServiceUrl("kaltura") + "/", "https://www.kaltura.com/", false);
    }

    /**
     * The message center (msgcenter) service.
     */
    public static Api GRID()
    {
        return new Api(xplatCore().getServiceUrl("msgcenter") + "/");
    }

    /**
     * The Xtify push service's REST API (device tags).
     */
    public static Api XTIFY()
    {
        return new Api(xplatCore().getServiceUrl("xtify") + "/");
    }

    private URL url;
    private Api alt;

    private boolean canReconnect;

    private Api(String url)
    {
        this(url, null, false);
    }

    private Api(String url, String altUrl, boolean referAndRecurse)
    {
        try
        {
            canReconnect = referAndRecurse;
            this.url = new URL(url);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }

        if (altUrl != null)
            this.alt = new Api(altUrl);
    }

    public URL getUrl()
    {
        return url;
    }

    public Api getAlt()
    {
        return alt;
    }

    public boolean isTestEnvironment()
    {
        String host = this.url.getHost();
        return isTestEnvironment(host);
    }

    private static boolean isTestEnvironment(String host)
    {
        // A plain substring test on the host, so either marker can sit anywhere in it.
        return host.contains("-ste") || host.contains("-pte");
    }

    public Api getInsecure()
    {
        // String.replace swaps every "https:" occurrence, not only the scheme, and the copy has no
        // fallback and does not allow reconnecting.
        return new Api(getUrl().toString().replace("https:", "http:"));
    }

    public static Api CONSUMER()
    {
        return CONSUMER("100");
    }

    public static Api CONSUMER_200()
    {
        return CONSUMER("200");
    }

    private static Api CONSUMER(String version)
    {
        String edgeUrl = xplatCore().getServiceUrl("edge");
        // Version "100" on base B gives B + "/apps/100/", and CONSUMER_200 passes "200".
        return new Api(String.format("%1$s/apps/%2$s/", edgeUrl, version));
    }

    public static Api custom(String url)
    {
        return new Api(url);
    }

    public boolean allowReconnecting()
    {
        return canReconnect;
    }
}
