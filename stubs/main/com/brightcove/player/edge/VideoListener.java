// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) { }
}
