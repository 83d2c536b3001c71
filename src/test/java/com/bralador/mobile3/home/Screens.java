package com.bralador.mobile3.home;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: the screens a test opened, closed in its @After, so that no answer for them reaches the next test. */
public final class Screens {
    private Screens() {
    }

    /** The screens opened, the last one first. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /** The opened screens that another one covers: paused and stopped. */
    private static final List<ActivityController<?>> stopped = new ArrayList<>();

    /** Opens the screen (created, started and resumed), to be closed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, screen);
        return screen.get();
    }

    /** Opens the screen over the top one, which is paused and stopped (destroyed when it finished), as on a device. */
    public static <T extends Activity> T openOver(Class<T> type, Intent intent) {
        ActivityController<?> top = opened.isEmpty() ? null : opened.get(0);
        if (top != null && !stopped.contains(top)) {
            top.pause().stop();
            if (top.get().isFinishing()) top.destroy();
            stopped.add(top);
        }
        return open(type, intent);
    }

    /** Closes the opened screen now. */
    public static void close(Activity screen) {
        for (ActivityController<?> controller : opened) if (controller.get() == screen) close(controller);
    }

    /** Closes the opened screens, the top one first (as a user leaves them) or in the order opened. */
    public static void closeAll(boolean topFirst) {
        List<ActivityController<?>> screens = new ArrayList<>(opened);
        if (!topFirst) Collections.reverse(screens);
        screens.forEach(Screens::close);
        opened.clear();
        stopped.clear();
    }

    /** Pauses and stops the screen unless it is already, then destroys it; a destroyed one is left. */
    private static void close(ActivityController<?> screen) {
        if (screen.get().isDestroyed()) return;
        if (!stopped.contains(screen)) screen.pause().stop();
        screen.destroy();
    }
}
