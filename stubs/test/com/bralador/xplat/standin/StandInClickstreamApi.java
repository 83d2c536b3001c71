package com.bralador.xplat.standin;

import com.bralador.xplat.core.CallbackClickstreamTrack;
import com.bralador.xplat.core.ClickstreamApi;
import com.bralador.xplat.core.ClickstreamMessage;
import com.bralador.xplat.core.ClickstreamTrackResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's ClickstreamApi (see StandInCore). Each tracked message is kept in
 * memory with the CD domain id and ad id set at that time, and, when the configuration names a
 * "clickstream" URL, posted there as JSON through the platform's Network; the callback gets the
 * outcome on the main thread.
 */
public class StandInClickstreamApi extends ClickstreamApi {
    private final StandInCore core;
    private String cdDomainId;
    private String adId;
    private final List<JSONObject> tracked = Collections.synchronizedList(new ArrayList<>());

    public StandInClickstreamApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public synchronized void setCdDomainId(@CheckForNull String cdDomainId) {
        this.cdDomainId = cdDomainId;
    }

    @Override
    public synchronized void setAdId(@CheckForNull String adId) {
        this.adId = adId;
    }

    @CheckForNull
    public synchronized String getCdDomainId() {
        return cdDomainId;
    }

    @CheckForNull
    public synchronized String getAdId() {
        return adId;
    }

    /** The messages tracked so far, oldest first, as the JSON sent for each. */
    @Nonnull
    public List<JSONObject> getTracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    @Override
    public void track(@Nonnull ClickstreamMessage message, @CheckForNull final CallbackClickstreamTrack callback) {
        final JSONObject event = new JSONObject();
        try {
            event.put("name", message.getName().name());
            event.put("context", message.getContext());
            event.put("data", message.getData() != null ? new JSONArray(message.getData()) : new JSONArray());
            synchronized (this) {
                event.put("cdDomainId", cdDomainId != null ? cdDomainId : "");
                event.put("adId", adId != null ? adId : "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        tracked.add(event);

        final String url = core.getServiceUrl("clickstream");
        if (url == null) {
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(new ClickstreamTrackResponse(null)));
            }
            return;
        }
        core.runInBackground("Xplat:clickstream", () -> {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HttpResponse response = core.request(new NetworkRequest(Method.POST, url, headers, null,
                    event.toString(), null, 0, 0L));
            final ErrorResponse error = response.getError() != null
                    ? new ErrorResponse(response.getError(), response.getHttpCode()) : null;
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(new ClickstreamTrackResponse(error)));
            }
        });
    }
}
