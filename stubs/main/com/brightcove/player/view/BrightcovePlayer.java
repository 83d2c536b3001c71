// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.view;

import android.app.Activity;
import android.os.Bundle;

/** Activity that hosts brightcoveVideoView, pausing it with the activity and stopping it at the end. */
public class BrightcovePlayer extends Activity {
    protected BrightcoveExoPlayerVideoView brightcoveVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (brightcoveVideoView != null && brightcoveVideoView.isPlaying()) brightcoveVideoView.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (brightcoveVideoView != null) outState.putInt("seekBarProgress", brightcoveVideoView.getCurrentPosition());
    }

    @Override
    protected void onDestroy() {
        if (brightcoveVideoView != null) brightcoveVideoView.stopPlayback();
        super.onDestroy();
    }
}
