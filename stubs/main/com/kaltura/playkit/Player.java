// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

import android.view.View;

/** The player: a blank view; play and pause only report their events to the listeners. */
public interface Player {
    View getView();
    void prepare(PlayerConfig.Media media);
    void play();
    void pause();
    boolean isPlaying();
    void destroy();
    void onApplicationPaused();
    void onApplicationResumed();
    void addEventListener(PKEvent.Listener listener, Enum... events);
}
