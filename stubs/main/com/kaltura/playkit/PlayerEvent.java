// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;

public class PlayerEvent implements PKEvent {
    public enum Type { TRACKS_AVAILABLE, PLAY, PAUSE, PLAYING, DURATION_CHANGE, ENDED }

    public final Type type;

    public PlayerEvent(Type type) { this.type = type; }

    @Override
    public Enum eventType() { return type; }

    public static class TracksAvailable extends PlayerEvent {
        private final PKTracks tracks;

        public TracksAvailable(PKTracks tracks) {
            super(Type.TRACKS_AVAILABLE);
            this.tracks = tracks;
        }

        public PKTracks getPKTracks() { return tracks; }
    }
}
