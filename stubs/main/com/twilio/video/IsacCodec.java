// Stand-in for com.twilio.video.IsacCodec, which video-android 7.x no longer ships: the iSAC
// audio codec preference that the screen share SDK asks its rooms to use (written from its
// callers).
package com.twilio.video;

public class IsacCodec extends AudioCodec {
    public static final String NAME = "ISAC";

    public IsacCodec() {
        super(NAME);
    }
}
