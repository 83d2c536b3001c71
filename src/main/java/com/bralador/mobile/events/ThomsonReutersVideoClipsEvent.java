/*
 * Carries a list of video clips for a playlist number, or an error for that playlist, in which
 * case clips is null.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.ThomsonReutersVideoRecording;

import java.util.List;

public class ThomsonReutersVideoClipsEvent extends DataEvent {

    public final List<ThomsonReutersVideoRecording> clips;
    /**
     * Set in both the success and the error case, and unlike clips it can be changed later.
     */
    public int playlist;

    public ThomsonReutersVideoClipsEvent(List<ThomsonReutersVideoRecording> clips,
            int playlist) {
        super(DataEvent.OK, null);
        this.clips = clips;
        this.playlist=playlist;
    }

    public ThomsonReutersVideoClipsEvent(String error,
            int playlist) {
        super(DataEvent.ERROR, error);
        this.clips = null;
        this.playlist=playlist;
    }
}
