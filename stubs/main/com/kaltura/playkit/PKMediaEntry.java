// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

import java.util.ArrayList;
import java.util.List;

public class PKMediaEntry {
    private String id;
    private List<PKMediaSource> sources = new ArrayList<>();

    public PKMediaEntry setId(String id) { this.id = id; return this; }
    public PKMediaEntry setSources(List<PKMediaSource> sources) { this.sources = sources; return this; }
    public String getId() { return id; }
    public List<PKMediaSource> getSources() { return sources; }
}
