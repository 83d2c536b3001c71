/*
 * Forwards clickstream calls to the clickstream API of the shared core from `XplatCoreLib`,
 * fetching that API afresh on each call.
 */
package com.bralador.mobile.api.impl;

import android.content.Context;

import com.bralador.mobile.api.ClickstreamApi;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.CallbackClickstreamTrack;
import com.bralador.xplat.core.ClickstreamMessage;
import com.bralador.xplat.core.ClickstreamTrackResponse;
import com.bralador.xplat.core.ClickstreamTrackingEvents;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class ClickstreamApiImpl implements ClickstreamApi {

    private static final String DEV_TEST_URL = "https://clickstream-dev.example/clickstream-v1/events";

    @Override
    public void configure(Context context) {
        // Only fetches the clickstream API; the context is not used.
        XplatCoreLib.getXplatCore().getClickstreamApi();
    }

    @Override
    public void track(ClickstreamTrackingEvents trackingEvents, String message, ArrayList<String> userInfo) {
        // Wraps the events, message and user info in one ClickstreamMessage; the callback receives
        // the track response and ignores it.
        XplatCoreLib.getXplatCore().getClickstreamApi().track(new ClickstreamMessage(trackingEvents, message, userInfo), new CallbackClickstreamTrack() {
            @Override
            public void callback(@Nonnull ClickstreamTrackResponse clickstreamTrackResponse) {
            }
        });
    }

    @Override
    public void setCdDomainId(String cdDomainId) {
        XplatCoreLib.getXplatCore().getClickstreamApi().setCdDomainId(cdDomainId);
    }

    private boolean isDev() {
        return Util.TEST_BUILD;
    }
}
