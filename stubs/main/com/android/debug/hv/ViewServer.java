/* Stand-in for ViewServer (com.android.debug.hv, a developer tool for Hierarchy Viewer that no
 * registry serves): test builds register their windows with it; this plain stand-in keeps the
 * registered activities and serves nothing. */
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ViewServer {
    private static ViewServer instance;

    private final List<Activity> windows = new ArrayList<>();
    private Activity focusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public void addWindow(Activity activity) {
        windows.add(activity);
    }

    public void removeWindow(Activity activity) {
        windows.remove(activity);
        if (focusedWindow == activity) {
            focusedWindow = null;
        }
    }

    public void setFocusedWindow(Activity activity) {
        focusedWindow = activity;
    }
}
