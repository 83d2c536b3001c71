package com.bralador.mobile.util;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.event.XtifyTagEvent;
import com.bralador.mobile.model.AsyncTask;
import com.xtify.sdk.api.XtifySDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XtifyManager
{
    private static final String TAG = XtifyManager.class.getName();

    /**
     * Create a reader to parse the returned data.
     *
     * @param api The API on which to operate
     * @param method The http method to use
     * @param request The request to submit
     * @param params params
     * @return A reader on the stream of data returned from the server
     * @throws IOException If there is a problem talking to the server
     */
    private static Reader requestReader(Api api, Method method,
                                        String request, Map<String, String> params) throws IOException
    {
        // A null map is replaced by the API-provided one from Connection.map() before the request.
        if (params == null) // use API-provided params if needed
            params = Connection.map();

        // The response is decoded as UTF-8, and the caller receives the open reader.
        return new BufferedReader(
                new InputStreamReader(Connection.requestStream(api,
                        method, request, params), "utf-8"));
    }

    /**
     * Initialize XtifyManager.  You must call initialize for XtifyManager to
     * work properly.
     */
    public void initialize(Context c)
    {
        // Subscribes this instance to the Base event bus; tag results are delivered as an
        // XtifyTagEvent posted there.
        Base.subscribe(this);
    }

    public void getTags()
    {
        new GetXtifyTagsTask().exec();
    }

    /**
     * JSON model of the Xtify tags response
     */
    class XtifyTags
    {
        /** Tags as a String array*/
        public String[] tags = new String[0];

        /**
         * @return Tags as a String ArrayList; if no tags exist, returns an empty ArrayList
         */
        public ArrayList<String> getTags()
        {
            // Handles tags left null by parsing, so callers always get a list, possibly empty.
            return (tags == null)
                    ? Lists.<String>newArrayList() : Lists.newArrayList(tags);
        }
    }

    /**
     * Async Task: Get Xtify tags asynchronously
     */
    private class GetXtifyTagsTask extends AsyncTask<Void, Void, List<String>>
    {
        @Override
        protected List<String> doInBackground(Void... params)
        {
            Map<String, String> map = Connection.map();
            // The app key is sent as the appKey request parameter.
            map.put("appKey", XtifySDK.getAppKey(Base.getContext()));

            ArrayList<String> tags;
            Reader reader = null;
            try
            {
                // The request path is 2.0/tags/, then the device XID key, then /tags.
                reader = XtifyManager.requestReader(Api.XTIFY(),
                        Method.GET, "2.0/tags/" + XtifySDK.getXidKey(Base.getContext()) + "/tags",
                        map);

                Gson g = new Gson();
                XtifyTags t = g.fromJson(reader, XtifyTags.class);
                tags = (t == null) ? Lists.<String>newArrayList() : t.getTags();
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage());
                tags = Lists.newArrayList();
            }
            catch (JsonParseException e)
            {
                Log.e(TAG, "Unable to parse tags response", e);
                tags = Lists.newArrayList();
            }
            finally
            {
                closeQuietly(reader);
            }

            return tags;
        }

        private void closeQuietly(Reader reader)
        {
            if (reader == null)
                return;
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                Log.w(TAG, "Unable to close reader", e);
            }
        }

        @Override
        protected void onPostExecute(List<String> result)
        {
            // Runs after the background work and posts the result even when it is empty.
            Base.postEvent(new XtifyTagEvent(result));
        }
    }
}
