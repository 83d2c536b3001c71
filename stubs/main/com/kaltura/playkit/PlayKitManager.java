// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

import android.content.Context;
import android.view.View;

import com.kaltura.playkit.player.PKTracks;

import java.util.ArrayList;
import java.util.List;

public class PlayKitManager {

    /**
     * The config and context settings are ignored: each call gives a new blank player whose calls
     * only send events to its listeners, where PlayKit builds a working player.
     */
    public static Player loadPlayer(PlayerConfig config, Context context) {
        return new StandInPlayer(context);
    }

    private static class StandInPlayer implements Player {
        private final View view;
        private final List<Object[]> listeners = new ArrayList<>();
        private boolean playing;

        StandInPlayer(Context context) { view = new View(context); }

        private void fire(PlayerEvent event) {
            for (Object[] entry : new ArrayList<>(listeners)) {
                for (Object type : (Enum[]) entry[1]) {
                    if (type == event.type) ((PKEvent.Listener) entry[0]).onEvent(event);
                }
            }
        }

        @Override public View getView() { return view; }
        @Override public void prepare(PlayerConfig.Media media) {
            fire(new PlayerEvent.TracksAvailable(new PKTracks()));
            fire(new PlayerEvent(PlayerEvent.Type.DURATION_CHANGE));
        }
        @Override public void play() {
            playing = true;
            fire(new PlayerEvent(PlayerEvent.Type.PLAY));
            fire(new PlayerEvent(PlayerEvent.Type.PLAYING));
        }
        @Override public void pause() {
            playing = false;
            fire(new PlayerEvent(PlayerEvent.Type.PAUSE));
        }
        @Override public boolean isPlaying() { return playing; }
        @Override public void destroy() { listeners.clear(); playing = false; }
        @Override public void onApplicationPaused() { if (playing) pause(); }
        @Override public void onApplicationResumed() { }
        @Override public void addEventListener(PKEvent.Listener listener, Enum... events) { listeners.add(new Object[]{listener, events}); }
    }
}
