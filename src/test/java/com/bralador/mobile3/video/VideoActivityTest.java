/*
 * Builds the video activity while logged out and checks that it stays open and that its window
 * text includes the log-in prompt. It then logs in and polls until the video list has at least one
 * item. The prompt check reads every text in the decor view through a helper in
 * SearchActivityTest, so the prompt can sit in any view. Idling the main looper first lets posted
 * view updates land before the text is read.
 */
package com.bralador.mobile3.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.VideoActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's video screen: the Reuters videos, after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Runs once before any test, so the playlist request after log-in has a server.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void listsTheVideosOnceLoggedIn() throws Exception {
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A screen that closed itself for lack of a log-in fails here, not at the text check.
        assertFalse(videos.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The collected text is also the assertion's message, so a failure prints what the window
        // showed.
        String loggedOut = com.bralador.mobile3.activities.SearchActivityTest.texts(videos.getWindow().getDecorView());
        assertTrue(loggedOut, loggedOut.contains(RuntimeEnvironment.getApplication().getString(R.string.login_for_videos)));

        StandInLogIn.logIn("demo", "demo123");
        // the playlist's clips are listed
        StandInLogIn.waitFor(() -> {
            ListView list = videos.findViewById(R.id.video_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
    }
}
