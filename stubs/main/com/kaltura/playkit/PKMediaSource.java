// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

public class PKMediaSource {
    private String id;
    private String url;
    private PKMediaFormat mediaFormat;

    public PKMediaSource setId(String id) { this.id = id; return this; }
    public PKMediaSource setUrl(String url) { this.url = url; return this; }
    public PKMediaSource setMediaFormat(PKMediaFormat mediaFormat) { this.mediaFormat = mediaFormat; return this; }
    public String getId() { return id; }
    public String getUrl() { return url; }
    public PKMediaFormat getMediaFormat() { return mediaFormat; }
}
