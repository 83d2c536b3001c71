// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.player;

public class TextTrack extends BaseTrack {
    private final String language;

    public TextTrack(String uniqueId, String language) {
        super(uniqueId);
        this.language = language;
    }

    public String getLanguage() { return language; }
}
