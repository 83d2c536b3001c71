// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.player;

import java.util.ArrayList;
import java.util.List;

public class PKTracks {
    private final List<TextTrack> textTracks = new ArrayList<>();

    public List<TextTrack> getTextTracks() { return textTracks; }
}
