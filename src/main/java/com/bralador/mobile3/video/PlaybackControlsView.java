/*
 * A horizontal bar with a play/pause toggle and a captions toggle that act on a player given
 * through setPlayer. setPlayerState gates playback: the play/pause button is enabled only in the
 * READY state. updateTextTrack fills the track list that decides whether captions can be enabled.
 * enableCC and the captions button set closedCaptionOn.
 */
package com.bralador.mobile3.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerState;
import com.kaltura.playkit.player.TextTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Play/pause and closed-caption controls over the Kaltura player view. closedCaptionOn holds the
 * caption choice, which KalturaPlayerActivity saves on pause.
 */
public class PlaybackControlsView extends LinearLayout {
    /**
     * True only while the captions button is checked, or after enableCC turned captions on with
     * tracks present.
     */
    public boolean closedCaptionOn;

    private Player player;
    private PlayerState playerState = PlayerState.IDLE;
    private final List<TrackItem> textTracks = new ArrayList<>();
    private final ToggleButton playPause;
    private final ToggleButton closedCaption;

    public PlaybackControlsView(Context context) {
        this(context, null);
    }

    public PlaybackControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playPause = new ToggleButton(context);
        playPause.setTextOn("Pause");
        playPause.setTextOff("Play");
        playPause.setChecked(false);
        playPause.setOnClickListener(v -> {
            // Taps before a player is set, or before the READY state, do nothing to the player.
            if (player == null || playerState != PlayerState.READY) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
            // The button is set from the player after the call, so it shows what the player is
            // doing rather than its own toggled state.
            playPause.setChecked(player.isPlaying());
        });
        addView(playPause);
        closedCaption = new ToggleButton(context);
        closedCaption.setTextOn("CC");
        closedCaption.setTextOff("CC");
        closedCaption.setEnabled(false);
        closedCaption.setOnClickListener(v -> closedCaptionOn = closedCaption.isChecked());
        addView(closedCaption);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
        playPause.setEnabled(state == PlayerState.READY);
    }

    /** Shows the player's state again after the activity comes back. */
    public void resume() {
        // With no player the button shows Play.
        playPause.setChecked(player != null && player.isPlaying());
    }

    /** Drops the player; the controls do nothing until setPlayer is called again. */
    public void release() {
        player = null;
    }

    /** Captions can be switched on only when the media has text tracks. */
    public void enableCC(boolean enable) {
        // For example, enableCC(true) before any tracks are known leaves captions off and the
        // button unchecked.
        closedCaptionOn = enable && !textTracks.isEmpty();
        closedCaption.setChecked(closedCaptionOn);
    }

    public void updateTextTrack(List<TextTrack> tracks) {
        textTracks.clear();
        // Each text track becomes a TrackItem of its language and unique id. The list is rebuilt
        // on each call, not appended to.
        for (TextTrack track : tracks) {
            textTracks.add(new TrackItem(track.getLanguage(), track.getUniqueId()));
        }
        closedCaption.setEnabled(!textTracks.isEmpty());
    }
}
