/*
 * Drives the education video flow end to end under Robolectric: the video list screen, the
 * disclosure screen that its rows open, and the player that the disclosure starts. Each screen is
 * built from the intent the previous one started, which is read back through the activity's
 * shadow. The test checks both the target class and what the next screen does with that intent. A
 * second test opens the player with two intents that carry no video and checks that nothing plays.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.bralador.mobile3.R;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EducationVideoActivityTest extends BackEndFixture {
    @Test
    public void aVideoOpensThroughItsDisclosureAndPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // createIntent gives the list screen its intent, and setup takes the screen through
        // create, start and resume before the list is searched.
        EducationVideoActivity activity = Robolectric.buildActivity(EducationVideoActivity.class,
                EducationVideoActivity.createIntent(context)).setup().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("What Is a Stock?"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Investing Basics"));

        ListView videos = activity.findViewById(R.id.education_video_list);
        // Scans the list's child views for the row whose text holds the wanted title, keeping the
        // last match as the row to tap.
        int row = -1;
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            if (texts(videos.getChildAt(i)).contains("Reading a Quote")) row = i;
        }
        // performItemClick reaches the list's item-click listener with the row's view, position
        // and adapter id, as a tap would.
        videos.performItemClick(videos.getChildAt(row), row, videos.getAdapter().getItemId(row));
        Intent disclosure = shadowOf(activity).getNextStartedActivity();
        // The row does not start the player directly; the disclosure screen comes first.
        assertEquals(DisclosureActivity.class.getName(), disclosure.getComponent().getClassName());

        DisclosureActivity disclosureActivity = Robolectric.buildActivity(DisclosureActivity.class, disclosure).setup().get();
        waitFor(() -> texts(disclosureActivity.getWindow().getDecorView()).contains("not a recommendation"));
        // the disclosure's button says what it does
        assertEquals("Play Video", ((android.widget.Button) disclosureActivity.findViewById(R.id.play_video)).getText().toString());
        disclosureActivity.findViewById(R.id.play_video).performClick();
        Intent play = shadowOf(disclosureActivity).getNextStartedActivity();
        assertEquals(BrightcoveVideoActivity.class.getName(), play.getComponent().getClassName());

        BrightcoveVideoActivity player = Robolectric.buildActivity(BrightcoveVideoActivity.class, play).setup().get();
        BrightcoveExoPlayerVideoView view = player.findViewById(R.id.brightcove_video_view);
        // The player view has to reach the playing state, and then its first queued video must
        // carry the id that stands for the chosen row.
        waitFor(() -> view.isPlaying());
        assertEquals("5002", view.getList().get(0).getId());
    }

    @Test
    public void thePlayerOpenedWithoutAVideoIdOpensAndPlaysNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // no video id extra and no data, and a link with no path
        for (Intent open : new Intent[]{new Intent(context, BrightcoveVideoActivity.class),
                new Intent(Intent.ACTION_VIEW, Uri.parse("tdamobile://brightcove")).setClass(context, BrightcoveVideoActivity.class)}) {
            // Each intent builds its own player, and idling the main looper runs any work the
            // player posted before playback is checked.
            BrightcoveVideoActivity player = Robolectric.buildActivity(BrightcoveVideoActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            BrightcoveExoPlayerVideoView view = player.findViewById(R.id.brightcove_video_view);
            assertFalse(view.isPlaying());
        }
    }
}
