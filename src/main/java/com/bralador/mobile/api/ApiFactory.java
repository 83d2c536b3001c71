/*
 * Keeps one process-wide factory that creates each API implementation by reflection from a class
 * name and caches it. Static fields hold the class names, and each getter builds its instance on
 * first call through createApi and keeps it in an instance field. Setters work only when
 * Util.TEST_BUILD is true. They swap the class name and, except for the statement, alerts and
 * education setters, drop the cached instance so the next get builds the new class. reset clears
 * all twelve caches but keeps the chosen names.
 */
package com.bralador.mobile.api;

import android.util.Log;

import com.bralador.mobile.api.impl.AlertsApiImpl;
import com.bralador.mobile.api.impl.ConsumerApi;
import com.bralador.mobile.api.impl.ContentServerApiImpl;
import com.bralador.mobile.api.impl.DigsApiImpl;
import com.bralador.mobile.api.impl.EducationApiImpl;
import com.bralador.mobile.api.impl.MarketingApiImpl;
import com.bralador.mobile.api.impl.QuotesApiImpl;
import com.bralador.mobile.api.impl.ResearchApiImpl;
import com.bralador.mobile.api.impl.StatementApiImpl;
import com.bralador.mobile.api.impl.StreamingApiImpl;
import com.bralador.mobile.api.impl.XplatApiImpl;
import com.bralador.mobile.api.impl.XrayApiImpl;
import com.bralador.mobile.util.Util;

/**
 * Returns api objects.  If TEST_BUILD is true then the set...Api methods work and
 * change which implementation classes get created.
 */
public class ApiFactory
{

    /**
     * Created eagerly with the private constructor, so getInstance always returns this one object.
     */
    private static final ApiFactory instance = new ApiFactory();
    /**
     * Static, so a name chosen by a setter outlives reset and applies to the single instance.
     */
    private static String edge = ConsumerApi.class.getName();
    private static String marketing = MarketingApiImpl.class.getName();
    private static String research = ResearchApiImpl.class.getName();
    private static String streamer = StreamingApiImpl.class.getName();
    private static String statement = StatementApiImpl.class.getName();
    private static String alerts = AlertsApiImpl.class.getName();
    private static String xplat = XplatApiImpl.class.getName();
    private static String quotes = QuotesApiImpl.class.getName();
    private static String education = EducationApiImpl.class.getName();
    private static String digs = DigsApiImpl.class.getName();
    private static String cms = ContentServerApiImpl.class.getName();
    private static String xray = XrayApiImpl.class.getName();

    public static ApiFactory getInstance()
    {
        return instance;
    }

    /**
     * Null means the instance is not built yet, was cleared, or failed to be created.
     */
    private EdgeApi edgeApi;
    private MarketingApi marketingApi;
    private ResearchApi researchApi;
    private StreamingApi streamingApi;
    private StatementApi statementApi;
    private AlertsApi alertsApi;
    private XplatApi xplatApi;
    private QuotesApi quotesApi;
    private EducationApi educationApi;
    private DigsApi digsApi;
    private ContentServerApi contentServerApi;
    private XrayApi xrayApi;

    private ApiFactory()
    {
    }

    /**
     * Names set through the setters are not restored to their defaults, so the next get of each
     * API builds a fresh instance of whatever class is named.
     */
    public void reset()
    {
        edgeApi = null;
        marketingApi = null;
        researchApi = null;
        streamingApi = null;
        statementApi = null;
        this.xplatApi = null;
        this.educationApi = null;
        quotesApi = null;
        xrayApi = null;
        alertsApi = null;
        digsApi = null;
        contentServerApi = null;
    }

    public EdgeApi getEdgeApi()
    {
        // A null from createApi leaves the field null, so each later call retries creation. For
        // example, if the named class cannot be loaded, the first call logs and returns null and
        // the next call tries again.
        if (edgeApi == null)
            edgeApi = (EdgeApi) createApi(edge);
        return edgeApi;
    }

    public void setEdgeApi(Class<? extends EdgeApi> clazz)
    {
        // In non-test builds the call does nothing and the default class stays.
        if (!Util.TEST_BUILD)
            return;

        // Passing the class already in use keeps the cached instance, while a different class
        // drops it.
        if (!clazz.getName().equals(edge))
        {
            edge = clazz.getName();
            edgeApi = null;
        }
    }

    public XplatApi getXplatApi()
    {
        if (xplatApi == null)
            xplatApi = (XplatApi) createApi(xplat);
        return xplatApi;
    }

    public void setXplatApi(Class<? extends XplatApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!clazz.getName().equals(xplat))
        {
            xplat = clazz.getName();
            xplatApi = null;
        }
    }

    public QuotesApi getQuotesApi()
    {
        if (quotesApi == null)
            quotesApi = (QuotesApi) createApi(quotes);
        return quotesApi;
    }

    public void setQuotesApi(Class<? extends QuotesApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!clazz.getName().equals(quotes))
        {
            quotes = clazz.getName();
            quotesApi = null;
        }
    }

    /**
     * The parameter shadows the static name field, hence the ApiFactory.digs qualifier below.
     */
    public void setDigs(Class<? extends DigsApi> digs)
    {
        if(!Util.TEST_BUILD)
            return;

        if(!digs.getName().equals(ApiFactory.digs))
        {
            // The new name is stored before the cache is cleared, so the next getDigsApi builds
            // the replacement.
            ApiFactory.digs = digs.getName();
            digsApi = null;
        }
    }

    public DigsApi getDigsApi()
    {
        if(digsApi == null)
            digsApi = (DigsApi) createApi(digs);
        return digsApi;
    }

    public void setContentServerApi(Class<? extends ContentServerApi> contentServer)
    {
        if(!Util.TEST_BUILD)
            return;

        if(!contentServer.getName().equals(cms))
        {
            cms = contentServer.getName();
            contentServerApi = null;
        }
    }

    public ContentServerApi getContentServerApi()
    {
        if(contentServerApi == null)
            contentServerApi = (ContentServerApi)createApi(cms);
        return contentServerApi;
    }

    public void setXrayApi(Class<? extends XrayApi> apiClass)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!apiClass.getName().equals(xray))
        {
            xray = apiClass.getName();
            xrayApi = null;
        }
    }

    public XrayApi getXrayApi()
    {
        if (xrayApi == null)
            xrayApi = (XrayApi) createApi(xray);
        return xrayApi;
    }

    public MarketingApi getMarketingApi()
    {
        if (marketingApi == null)
            marketingApi = (MarketingApi) createApi(marketing);
        return marketingApi;
    }

    public void setMarketingApi(Class<? extends MarketingApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!clazz.getName().equals(marketing))
        {
            marketing = clazz.getName();
            marketingApi = null;
        }
    }

    public ResearchApi getResearchApi()
    {
        if (researchApi == null)
            researchApi = (ResearchApi) createApi(research);
        return researchApi;
    }

    public void setResearchApi(Class<? extends ResearchApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!clazz.getName().equals(research))
        {
            research = clazz.getName();
            researchApi = null;
        }
    }

    public StreamingApi getStreamingApi()
    {
        if (streamingApi == null)
            streamingApi = (StreamingApi) createApi(streamer);
        return streamingApi;
    }

    public void setStreamingApi(Class<? extends StreamingApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;

        if (!clazz.getName().equals(streamer))
        {
            streamer = clazz.getName();
            streamingApi = null;
        }
    }

    /**
     * Class.forName plus newInstance needs a public no-argument constructor. Any exception,
     * including a missing class or one thrown by that constructor, is logged under the tag
     * ApiFactory and turned into null. The caller's cast would throw ClassCastException if the
     * named class lacked the interface, which the typed setter parameters rule out.
     */
    private Object createApi(String className)
    {
        try
        {
            Class<?> clazz = Class.forName(className);
            return clazz.newInstance();
        }
        catch (Exception e)
        {
            Log.e("ApiFactory", "Failed to create " + className, e);
            return null;
        }
    }

    public StatementApi getStatementApi()
    {
        if(statementApi == null)
            statementApi = (StatementApi) createApi(statement);
        return statementApi;
    }

    public void setStatementApi(Class<? extends StatementApi> clazz)
    {
        if (!Util.TEST_BUILD)
            return;
        // Only the name changes, so an already built statement instance stays in use until reset.
        statement = clazz.getName();
    }

    public AlertsApi getAlertsApi()
    {
        if(alertsApi == null)
            alertsApi = (AlertsApi)createApi(alerts);
        return alertsApi;
    }

    /**
     * The parameter shadows the alertsApi field and is a class, not an instance, and the cached
     * instance is left in place.
     */
    public void setAlertsApi(Class<? extends AlertsApi> alertsApi)
    {
        if (!Util.TEST_BUILD)
            return;
        alerts = alertsApi.getName();
    }

    /**
     * Returns the education api implementation.
     */
    public EducationApi getEducationApi()
    {
        // Like every getter here, this returns null when creation failed.
        if(educationApi == null)
            educationApi = (EducationApi)createApi(education);
        return educationApi;
    }

    public void setEducationApi(Class<? extends EducationApi> eduApi)
    {
        if (!Util.TEST_BUILD)
            return;
        // Like the statement and alerts setters, this leaves any cached instance in place until
        // reset.
        education = eduApi.getName();
    }
}
