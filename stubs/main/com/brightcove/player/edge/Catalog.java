// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

/** Answers a video request, on the main thread after the caller returns, with a video of that id. */
public class Catalog {
    private final EventEmitter eventEmitter;
    private final String account;
    private final String policy;

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.eventEmitter = eventEmitter;
        this.account = account;
        this.policy = policy;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (videoId == null) {
                listener.onError("no video id");
            } else {
                listener.onVideo(new Video(videoId, videoId));
            }
        });
    }
}
