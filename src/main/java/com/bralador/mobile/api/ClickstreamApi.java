/*
 * Declares tracking of an event with a page name and data items, setting the user's domain id, and
 * configuring with an Android Context.
 */
package com.bralador.mobile.api;

import android.content.Context;

import com.bralador.xplat.core.ClickstreamTrackingEvents;

import java.util.ArrayList;

public interface ClickstreamApi
{
    public void track(ClickstreamTrackingEvents event, String pageName, ArrayList<String> dataItems);
    public void setCdDomainId(String userId);
    public void configure(Context context);
}
