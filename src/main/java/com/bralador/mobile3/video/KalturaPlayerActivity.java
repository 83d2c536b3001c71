/*
 * Plays a single video entry with the Kaltura PlayKit player. onCreate reads the "EntryID" intent
 * extra and asks an OVP media provider for that entry; the completion callback moves to the UI
 * thread and either reports the error or prepares the player. Preparation removes DASH sources,
 * creates the player, its view and its event listeners once, then attaches a controls view that
 * hides itself after five seconds. The lifecycle methods share player, controlsView and
 * nowPlaying: onPause stores the caption toggle and pauses the player, onResume resumes it and
 * restarts playback if it was running, and onDestroy releases it.
 */
package com.bralador.mobile3.video;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerConfig;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.PlayerState;
import com.kaltura.playkit.backend.base.OnMediaLoadCompletion;
import com.kaltura.playkit.backend.ovp.KalturaOvpMediaProvider;
import com.kaltura.playkit.backend.ovp.SimpleOvpSessionProvider;
import com.kaltura.playkit.connect.ResultElement;
import com.kaltura.playkit.player.BaseTrack;
import com.kaltura.playkit.player.TextTrack;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.impl.ResearchApiImpl;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.BaseActivity;

import java.util.List;

public class KalturaPlayerActivity extends BaseActivity {
    /**
     * Set in onMediaLoaded when the player is first created; the player's view is added to it.
     */
    RelativeLayout layout = null;
    /**
     * Set true by PLAY and PLAYING events and false by PAUSE and DURATION_CHANGE; onResume reads
     * it to decide whether to call play again.
     */
    private boolean nowPlaying;
    /**
     * Null until the first successful media load, which is why the lifecycle methods check it
     * before use.
     */
    private PlaybackControlsView controlsView;
    /**
     * Created once in onMediaLoaded; it is null before the media loads and again after onDestroy.
     */
    private Player player;
    ProgressBar progressBar;
    public static final String BASE_URL = "https://cdnapisec.kaltura.com";
    public static final boolean AUTO_PLAY_ON_RESUME = true;
    // Kaltura partner id
    private static final int KALTURA_PARTNER_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaltura_player);

        getAppActionBar().setVisible(false);

        // The bar is shown while the entry loads and hidden once the player has been prepared.
        progressBar = findViewById(R.id.progress_bar_kaltura);

        // The provider's result is handed to runOnUiThread before any view is touched.
        final OnMediaLoadCompletion completion = new OnMediaLoadCompletion() {
            @Override
            public void onComplete(final ResultElement<PKMediaEntry> response) {
                runOnUiThread(() -> {
                    // On failure the message uses the error's text, or an empty string when the
                    // error is null.
                    if (response.isSuccess()) {
                        preparePlayer(response.getResponse());
                    } else {
                        //TODO handle the failure
                        Toast.makeText(KalturaPlayerActivity.this, "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : ""), Toast.LENGTH_LONG).show();
                        TDALog.e("KalturaPlayer", "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : ""));
                    }
                });
            }
        };
        startThomsonReutersLoading(getIntent().getStringExtra("EntryID"), completion);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Keep screen ON for video player activity (after BaseActivity has applied the auto-sleep setting)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The player is null if the media has not loaded yet. It is told the app resumed before
        // play is called again.
        if (player != null) {
            player.onApplicationResumed();
            if (nowPlaying) {
                player.play();
            }
        }

        // Caption enablement is re-read from settings on each resume, so a change made elsewhere
        // takes effect here.
        if (controlsView != null) {
            controlsView.setPlayerState(PlayerState.READY);
            controlsView.resume();
            controlsView.enableCC(CoreSettings.closedCaptioningForVideoEnabled());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current caption toggle is saved under pref_closed_captioning before the controls are
        // released.
        if (null != controlsView) {
            //Store the closed captioning state.
            Base.getSettingsManager()
                    .putBooleanSetting(
                            R.string.pref_closed_captioning,
                            controlsView.closedCaptionOn,
                            false);
            controlsView.release();
            // Cancels a pending auto-hide so it does not run on a paused screen.
            controlsView.removeCallbacks(hideControlsView);
        }
        if (player != null) {
            player.onApplicationPaused();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // Setting the field to null afterwards makes the other null checks skip the released
            // player.
            player.destroy();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Kept as one field so removeCallbacks can cancel the same instance that postDelayed queued.
     */
    private Runnable hideControlsView = () -> hidePlayerControlsView();

    private void hidePlayerControlsView() {
        // Fades the controls to zero alpha. Only when the fade ends are they set to GONE, which is
        // the state the tap handler checks for.
        controlsView.animate().alpha(0.f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                controlsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void startThomsonReutersLoading(String entryID, OnMediaLoadCompletion completion) {
        TDALog.d("Kaltura Activity", entryID);
        progressBar.setVisibility(View.VISIBLE);
        // The session is built from BASE_URL, the partner id and the KS value held by
        // ResearchApiImpl.
        new KalturaOvpMediaProvider()
                .setSessionProvider(new SimpleOvpSessionProvider(BASE_URL, KALTURA_PARTNER_ID, ResearchApiImpl.KALTURA_KS))
                .setEntryId(entryID)
                .load(completion);
    }

    /**
     * Works on the entry's own source list in place and returns the same entry.
     */
    private PKMediaEntry filterDashSourcesOut(PKMediaEntry entry) {
        for (int index = 0; index < entry.getSources().size(); index++) {
            PKMediaSource source = entry.getSources().get(index);

            if (source.getMediaFormat() == PKMediaFormat.dash_clear || source.getMediaFormat() == PKMediaFormat.dash_drm) {
                entry.getSources().remove(index);
                // Steps back so the element that shifted into this slot is checked too. For
                // sources [dash, dash, hls]: index 0 is removed and drops to -1, the loop makes it
                // 0 again, the second dash is removed, and hls is kept.
                index--;
            }
        }
        return entry;
    }

    private void preparePlayer(PKMediaEntry mediaEntry) {
        //destroy the player if we had one before
        if (null != player) {
            player.destroy();
        }

        // DASH sources are removed first, so the player only sees the remaining formats.
        runOnUiThread(() -> onMediaLoaded(filterDashSourcesOut(mediaEntry)));
    }

    private void onMediaLoaded(PKMediaEntry mediaEntry) {
        PlayerConfig playerConfig = new PlayerConfig();
        playerConfig.media.setMediaEntry(mediaEntry)
                .setStartPosition(0L);

        //Only create the player and the player view when we don't have one pre-created.
        if (null == player) {
            // The player, its view, the listeners and the tap handler are set up only in this
            // branch, so they are never added twice.
            player = PlayKitManager.loadPlayer(playerConfig, this);

            addPlayerListeners(progressBar);

            layout = findViewById(R.id.player_root);
            layout.addView(player.getView());

            // A tap on the video shows the controls again when they are hidden and restarts the
            // hide timer.
            InstrumentationCallbacks.setOnClickListenerCalled(player.getView(), view -> {
                if (controlsView.getVisibility() == View.GONE) {
                    controlsView.setAlpha(1.0f);
                    controlsView.setVisibility(View.VISIBLE);
                    // 5 × 1000 gives a delay of 5000 ms.
                    controlViewWillDisappearAfterTime(5 * DateUtils.SECOND_IN_MILLIS);
                }
            });

            controlsView = findViewById(R.id.playerControls);
            controlsView.setPlayer(player);
            // Keeps the controls above the player view that was just added to the layout.
            controlsView.bringToFront();
            if (controlsView != null) {
                controlsView.setPlayerState(PlayerState.READY);
                controlViewWillDisappearAfterTime(5 * DateUtils.SECOND_IN_MILLIS);
            }
        }
        //Always prepare the player with the new media.
        player.prepare(playerConfig.media);
        player.play();

        progressBar.setVisibility(View.GONE);
    }

    private void controlViewWillDisappearAfterTime(long delayMilliSec) {
        // Removing the previous callback first keeps only one hide pending, so each tap restarts
        // the full five seconds.
        controlsView.removeCallbacks(hideControlsView);
        controlsView.postDelayed(hideControlsView, delayMilliSec);
    }

    private void addPlayerListeners(ProgressBar progressBar) {
        // Add player listeners.
        player.addEventListener(event -> setRelevantTrackInfo(2,
                ((PlayerEvent.TracksAvailable) event).getPKTracks().getTextTracks()), PlayerEvent.Type.TRACKS_AVAILABLE);

        player.addEventListener(event -> nowPlaying = true, PlayerEvent.Type.PLAY);
        player.addEventListener(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                nowPlaying = false;
            }
        }, PlayerEvent.Type.PAUSE);
        player.addEventListener(event -> nowPlaying = false, PlayerEvent.Type.DURATION_CHANGE);
        player.addEventListener(event -> nowPlaying = true, PlayerEvent.Type.PLAYING);
    }

    private void setRelevantTrackInfo(int trackType, final List<? extends BaseTrack> tracks) {
        List<TextTrack> textTracks = Lists.newArrayList();
        // Only type 2 is handled; any other type leaves the controls unchanged.
        switch (trackType) {
            // text tracks
            case 2:
                for (int index = 0; index < tracks.size(); index++) {
                    TextTrack track = (TextTrack) tracks.get(index);
                    if (null == track) {
                        // Collection stops at the first null track, keeping only the tracks before
                        // it.
                        break;
                    }
                    textTracks.add(track);
                }
                // The controls get a track list and caption state only when at least one text
                // track was found.
                if (textTracks.size() > 0) {
                    controlsView.updateTextTrack(textTracks);
                    controlsView.enableCC(CoreSettings.closedCaptioningForVideoEnabled());
                }
                break;
        }
    }
}
