/*
 * Opens the news tab activity, logs in and switches to its videos page, then waits until the video
 * list has items. It clicks the first clip and checks that the started intent targets the player
 * activity and carries that clip's id as "EntryID". It then builds the player from that same
 * intent and waits until its root holds a view. Polling covers each asynchronous load. The list is
 * measured and laid out by hand before the click so that it has a row to click.
 */
package com.bralador.mobile3.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.model.ThomsonReutersVideoRecording;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.NewsTabActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News' Videos tab: the Reuters playlist (svc:kaltura) and a clip played in the Kaltura player. */
@RunWith(RobolectricTestRunner.class)
public class ThomsonReutersVideoFragmentTest {
    /**
     * Runs once for the class, before the activity makes any request.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void aClipOfThePlaylistOpensInThePlayer() throws Exception {
        NewsTabActivity news = Robolectric.buildActivity(NewsTabActivity.class,
                NewsTabActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        StandInLogIn.logIn("demo", "demo123");
        ViewPager2 pager = news.findViewById(R.id.layout_viewpager2_viewpager);
        // Page index 1 is the videos page; passing false switches at once, with no scroll
        // animation to drive.
        pager.setCurrentItem(1, false);
        // the playlist has clips
        StandInLogIn.waitFor(() -> {
            // The list may not be inflated yet, so a null view counts as not ready.
            ListView shown = news.findViewById(R.id.video_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 0;
        });
        ListView list = news.findViewById(R.id.video_list);
        // Under Robolectric the list has no size and so creates no child rows; an exact 1080 by
        // 1920 measure and layout give getChildAt(0) a real row to pass to performItemClick.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Read before the click so its id can be compared with the intent's extra.
        ThomsonReutersVideoRecording clip = (ThomsonReutersVideoRecording) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // Runs posted main-thread work, so a start issued from a posted callback is recorded
        // before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Null here would mean no activity was started, and the next line would throw.
        Intent play = shadowOf(news).getNextStartedActivity();
        assertEquals(KalturaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getId(), play.getStringExtra("EntryID"));
        // The player is built from the captured intent, so it gets exactly the extras the click
        // supplied.
        KalturaPlayerActivity player = Robolectric.buildActivity(KalturaPlayerActivity.class, play).setup().get();
        ViewGroup root = player.findViewById(R.id.player_root);
        // the player's view is shown
        StandInLogIn.waitFor(() -> root.getChildCount() > 0);
    }
}
