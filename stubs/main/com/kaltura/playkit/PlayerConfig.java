// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

public class PlayerConfig {
    public final Media media = new Media();

    public static class Media {
        private PKMediaEntry mediaEntry;
        private long startPosition;

        public Media setMediaEntry(PKMediaEntry mediaEntry) { this.mediaEntry = mediaEntry; return this; }
        public Media setStartPosition(long startPosition) { this.startPosition = startPosition; return this; }
        public PKMediaEntry getMediaEntry() { return mediaEntry; }
        public long getStartPosition() { return startPosition; }
    }
}
