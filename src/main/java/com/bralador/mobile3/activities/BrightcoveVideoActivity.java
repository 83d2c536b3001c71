/*
 * Full-screen player for one Brightcove video, identified by an intent extra or by the first path
 * segment of a launch URI. onCreate resolves the ID, binds the layout's player view, then asks a
 * Catalog built from the account and policy strings to fetch the video. The asynchronous onVideo
 * callback adds the video, restores any saved position and starts playback only when the screen is
 * unlocked. Listeners on the view's event emitter hold the position at the end when playback
 * completes and send a tracking action on stop, though tuneTagVideo reports only videos whose
 * names are in a fixed list.
 */
package com.bralador.mobile3.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.common.collect.Lists;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;

import java.util.List;

public class BrightcoveVideoActivity extends BrightcovePlayer {

    public static String TAG = "BrightcoveVideo";

    private static final String TRANSFERRING_FUNDS = "Transferring Funds";
    private static final String REMOTE_CHECK_DEPOSIT = "Remote Check Deposit";
    private static final String TRADING_STOCKS_AND_ETF = "Trading Stocks and ETFs";
    private static final String TRADING_SINGLE_LEG_OPTION = "Trading Single-leg Options";
    private static final String TRADING_MULTI_LEG_OPTION = "Trading Multi-leg Options Strategies";

    private String videoName;
    /**
     * Allow-list of titles for tuneTagVideo; only a video whose name matches one of these,
     * ignoring case, is reported.
     */
    private List<String> videoNames = Lists.newArrayList(REMOTE_CHECK_DEPOSIT, TRADING_STOCKS_AND_ETF, TRADING_MULTI_LEG_OPTION, TRADING_SINGLE_LEG_OPTION, TRANSFERRING_FUNDS);

    private static final String VIDEO_ID = "videoId";

    public static Intent createIntent(final Context context, final String videoId) {
        return new Intent(context, BrightcoveVideoActivity.class).putExtra(VIDEO_ID, videoId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Fetched first because the onVideo callback calls isScreenLocked, which relies on this
        // manager.
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Retrieve the video id from the brightcove player launch intent.
        String videoId = getIntent().getStringExtra(VIDEO_ID);

        // Video ID may be null, e.g. when launched through a link.
        // In this case, retrieve the video ID from the intent data.
        if (videoId == null && getIntent() != null && getIntent().getData() != null
                && !getIntent().getData().getPathSegments().isEmpty()) {
            // When no extra was supplied, the first path segment of the launch URI is taken as the
            // ID; if neither source gives one, videoId stays null and is passed to the catalog as
            // it is.
            videoId = getIntent().getData().getPathSegments().get(0);
        }

        setContentView(R.layout.brightcove_video);
        // The player view is bound before super.onCreate runs, so the base player's setup sees the
        // assigned field.
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);

        super.onCreate(savedInstanceState);

        // Get a reference to the event emitter for the SDK
        final EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();

        // Set up a Catalog object which will have the required data to create a video with the ExoPlayer
        final Catalog catalog = new Catalog(eventEmitter, getString(R.string.brightcove_account), getString(R.string.brightcove_policy));

        // Both listeners are registered before the catalog request, so they are in place before
        // any video is added.
        eventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Keep the seekbar at the end once playback completes
                brightcoveVideoView.seekTo(brightcoveVideoView.getDuration());
            }
        });

        eventEmitter.on("stop", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // videoName is set only when playback starts while unlocked; a stop before that
                // passes null, which matches no listed name, so no action is sent.
                tuneTagVideo(videoName, "video stopped");
            }
        });


        // We need to get a Video from the Catalog.
        catalog.findVideoByID(videoId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                TDALog.v(TAG, "onVideo: video = " + video);

                // Runs asynchronously once the catalog responds, after onCreate has returned; the
                // video is added even when playback will not start.
                brightcoveVideoView.add(video);

                // Restore the playback position from the saved state
                if (savedInstanceState != null) {
                    // getInt returns 0 when the key is absent, so the position then falls back to
                    // the start.
                    brightcoveVideoView.seekTo(savedInstanceState.getInt("seekBarProgress"));
                }

                // While the keyguard is up, the video is added but not started, and no start
                // action is tracked.
                if (!isScreenLocked()) {
                    brightcoveVideoView.start();
                    videoName = video.getName();
                    tuneTagVideo(videoName, "video started");
                }
            }
        });
    }

    /**
     * Example: a video named "trading stocks and etfs" with action "video started" matches
     * ignoring case and sends TUNE:android:phone:video started:trading stocks and etfs, keeping
     * the video's own casing; a name outside the list sends nothing.
     */
    private void tuneTagVideo(String video, String action) {
        for (String s : videoNames) {
            if (s.equalsIgnoreCase(video)) {
                Tracker.track(new Action("TUNE:android:phone:" + action + ":" + video, VendorType.CLICKSTREAM));
            }
        }
    }

    KeyguardManager keyguardManager;
    public boolean screenLocked;
    /**
     * Reports the keyguard state at the moment of the call; keyguardManager is assigned at the
     * start of onCreate, so this works only from then on.
     */
    public boolean isScreenLocked() {
        return keyguardManager.inKeyguardRestrictedInputMode();
    }


}
