// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

/** Keeps the added videos and a play position; start and stopPlayback emit "play" and "stop". */
public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<>();
    private int position;
    private boolean playing;

    public BrightcoveExoPlayerVideoView(Context context) { super(context); }
    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EventEmitter getEventEmitter() { return eventEmitter; }
    public void add(Video video) { videos.add(video); }
    public List<Video> getList() { return videos; }
    public int getDuration() { return 0; }
    public int getCurrentPosition() { return position; }
    public boolean isPlaying() { return playing; }

    public void seekTo(int msec) {
        position = msec;
        eventEmitter.emit("seekTo");
    }

    public void start() {
        playing = true;
        eventEmitter.emit("play");
    }

    public void pause() {
        playing = false;
        eventEmitter.emit("pause");
    }

    public void stopPlayback() {
        playing = false;
        eventEmitter.emit("stop");
    }
}
