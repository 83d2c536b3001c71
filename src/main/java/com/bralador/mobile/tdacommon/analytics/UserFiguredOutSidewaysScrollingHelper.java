/*
 * Decides whether to play a table's sideways-scroll hint animation, and records once per process
 * that the user has scrolled that table sideways. A countdown is stored in the settings manager
 * under "scroll_" plus the table name. Each showScrollHintAnimationIfNecessary call that finds it
 * positive decrements it and posts the animation 300 ms later on the message bus handler. The
 * first onScrollFinished for a name tracks an analytics action and sets the countdown to 0, which
 * stops further hints.
 */
package com.bralador.mobile.tdacommon.analytics;

import android.content.Context;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.tdacommon.SidewaysScrollListener;
import com.bralador.mobile.tdacommon.SidewaysScrollView;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.MessageBus;

import java.util.HashMap;
import java.util.Map;

public class UserFiguredOutSidewaysScrollingHelper implements SidewaysScrollListener {
    private static final int MAX_TIMES_TO_SHOW = 3;
    /**
     * Static, so it is shared by every instance; only key presence matters, and helpers with the
     * same name are tracked once per process.
     */
    private static Map<String, Boolean> session = new HashMap<String, Boolean>();

    private TableView tableView;
    private Context context;
    private String key;
    private String name;

    public UserFiguredOutSidewaysScrollingHelper(Context context, TableView tableView, String name) {
        this.context = context;
        this.tableView = tableView;
        this.name = name;
        this.key = "scroll_" + name;
    }

    public void showScrollHintAnimation() {
        this.tableView.animateScrollHint();
    }

    public void showScrollHintAnimationIfNecessary() {
        SettingsManager settingsManager = Base.getSettingsManager();
        // A missing setting counts as MAX_TIMES_TO_SHOW: a fresh install reads 3, stores 2 and
        // shows the hint, and after three calls it stores 0 and stops.
        int numTimesToShow = settingsManager.getIntegerSetting(key, MAX_TIMES_TO_SHOW);
        if(numTimesToShow > 0) {
            settingsManager.putIntegerSetting(key, numTimesToShow - 1);
            MessageBus.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showScrollHintAnimation();
                }
            }, 300l);
        }
    }

    @Override
    public void onScrollChanged(SidewaysScrollView view, int l, int t, int oldl,
                                int oldt) {
    }


    @Override
    public void onScrollFinished(SidewaysScrollView view) {
        if(!session.containsKey(name)) {
            Tracker.track(new Action("android:table:" + name + ":side_scroll", VendorType.ANALYTICS));
            session.put(name, true);
            SettingsManager settingsManager = Base.getSettingsManager();
            settingsManager.putIntegerSetting(key, 0);
        }
    }

    @Override
    public void onOverScroll(SidewaysScrollView sidewaysScrollView, int scrollX, int scrollY) {

    }
}
