// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.backend.ovp;

public class SimpleOvpSessionProvider {
    final String baseUrl;
    final int partnerId;
    final String ks;

    public SimpleOvpSessionProvider(String baseUrl, int partnerId, String ks) {
        this.baseUrl = baseUrl;
        this.partnerId = partnerId;
        this.ks = ks;
    }
}
