/*
 * Carries a list of video recordings with OK state, or an error text with ERROR state and a null
 * list.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.VideoRecording;

import java.util.List;

public class VideoClipsEvent extends DataEvent {

    public final List<VideoRecording> clips;

    public VideoClipsEvent(List<VideoRecording> clips) {
        super(DataEvent.OK, null);
        this.clips = clips;
    }

    public VideoClipsEvent(String error) {
        super(DataEvent.ERROR, error);
        this.clips = null;
    }
}
