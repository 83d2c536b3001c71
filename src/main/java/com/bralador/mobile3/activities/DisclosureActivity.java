/*
 * Shows the HTML disclosure text for one education video, with a button that starts the video
 * screen for it. The disclosure id, video id and video name come from intent extras; any missing
 * one is taken from the same-named query parameter of the intent's data URI. On resume the text is
 * read from the shared Base.videoDisclosureMap when it is present. Otherwise the screen shows a
 * progress bar, requests the disclosures, and fills in the text when a DisclosureVideoEvent
 * reaches onDisclosureEvent. isHowToVideoTab chooses the analytics prefix for the cancel and play
 * tags.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.DisclosureVideoEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;

public class DisclosureActivity extends BaseActivity {
    private TextView disclosureContent;
    private Button playVideo;
    private ContentLoadingProgressBar progressBar;
    private String disclosureId;
    private String videoId;
    private String videoName;
    /**
     * Chooses the how-to or education prefix for every analytics tag sent from this screen.
     */
    private boolean isHowToVideoTab;

    @Override
    public void onResume() {
        super.onResume();
        // A null map triggers a request; a present map is used directly with no request.
        if(Base.videoDisclosureMap == null) {
            setState(UIState.LOADING);
            // The loaded disclosures arrive as a DisclosureVideoEvent.
            ApiFactory.getInstance().getEducationApi().getVideoDisclosures();
        } else {
            // Looks up by disclosureId, which onCreate has already resolved because onCreate runs
            // before onResume.
            setDisclosureContent(Base.videoDisclosureMap.get(disclosureId));
        }
    }

    public static Intent createIntent(Context context, String disclosureId, String videoId, String videoName, boolean isHowToVideoTab) {
        return new Intent(context, DisclosureActivity.class)
                .putExtra(DISCLOSURE_ID, disclosureId)
                .putExtra(VIDEO_ID, videoId)
                .putExtra(VIDEO_NAME, videoName)
                .putExtra(HOW_TO_VIDEO_TAB, isHowToVideoTab);
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionMenu(menu, inflater);

        inflater.inflate(R.menu.action_cancel, menu);
        return true;
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {
        // Tags the exit and closes the screen, and still passes the item on to the base handler.
        if(item.getItemId() == R.id.action_cancel) {
            if(isHowToVideoTab) {
                Tracker.track(new Tag(4, "android:phone:how-to:disclosure:exit"));
            } else {
                Tracker.track(new Tag(4, "android:phone:education:disclosure:exit"));
            }
            finish();
        }
        return super.onActionItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disclosureId = getIntent().getStringExtra(DISCLOSURE_ID);
        videoId = getIntent().getStringExtra(VIDEO_ID);
        videoName = getIntent().getStringExtra(VIDEO_NAME);
        isHowToVideoTab = getIntent().getBooleanExtra(HOW_TO_VIDEO_TAB, false);

        // Extras take priority, and each field falls back to the data URI independently. A screen
        // can therefore mix extra and URI values.
        if (disclosureId == null && getIntent() != null) {
            disclosureId = getIntent().getData().getQueryParameter("disclosureId");

        }
        if (videoId == null && getIntent() != null) {
            videoId = getIntent().getData().getQueryParameter("videoId");

        }
        if (videoName == null && getIntent() != null) {
            videoName = getIntent().getData().getQueryParameter("videoName");

        }
        setTitle(videoName);

        setContentView(R.layout.education_disclosure);

        disclosureContent = (TextView) findViewById(R.id.disclosure_content);
        playVideo = (Button) findViewById(R.id.play_video);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.disclosure_progress_bar);

        InstrumentationCallbacks.setOnClickListenerCalled(playVideo, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isHowToVideoTab) {
                    Tracker.track(new Tag(12, "android:phone:how-to:video name:" + videoName));
                } else {
                    Tracker.track(new Tag(12, "android:phone:education:video name:" + videoName));
                }
                // Starts the video with the context from Base and then finishes, so going back
                // from the video does not return to this disclosure.
                startActivity(BrightcoveVideoActivity.createIntent(Base.getContext(), videoId));
                finish();
            }
        });
        getAppActionBar().getComponent(4).setPadding(getResources().getDimensionPixelSize(R.dimen.padding_16), 0, 0, 0);
        getAppActionBar().setTitleStyle(R.style.Body1Text_Primary);
    }

    /**
     * Event bus handler that takes the map from the event's response rather than
     * Base.videoDisclosureMap, then shows the entry for disclosureId.
     */
    @Subscribe
    public void onDisclosureEvent(DisclosureVideoEvent event) {
        setDisclosureContent(event.disclosureResponse.getVideoDisclosureMap().get(disclosureId));
    }

    /**
     * Switches to the normal state before setting the text. The HTML is parsed in legacy mode, and
     * LinkMovementMethod makes its links tappable.
     */
    private void setDisclosureContent(String disclosure) {

        setState(UIState.NORMAL);
        disclosureContent.setText(Html.fromHtml(disclosure, Html.FROM_HTML_MODE_LEGACY));

        disclosureContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Two-way toggle: NORMAL shows the text and play button and hides the progress bar. Every
     * other state, including LOADING, does the reverse.
     */
    private void setState(final UIState state) {

        if (UIState.NORMAL == state) {

            disclosureContent.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {

            disclosureContent.setVisibility(View.GONE);
            playVideo.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Extra keys shared by createIntent and onCreate.
     */
    public static final String HOW_TO_VIDEO_TAB = "HOW_TO_VIDEO_TAB";
    public static final String VIDEO_NAME = "VIDEO_NAME";
    public static final String VIDEO_ID = "VIDEO_ID";
    public static final String DISCLOSURE_ID = "DISCLOSURE_ID";
}
