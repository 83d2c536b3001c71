// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.player;

public class BaseTrack {
    private final String uniqueId;

    public BaseTrack(String uniqueId) { this.uniqueId = uniqueId; }

    public String getUniqueId() { return uniqueId; }
}
