// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit;

public enum PKMediaFormat {
    dash_clear, dash_drm, hls_clear, mp4_clear
}
