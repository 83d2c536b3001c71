package com.bralador.mobile3.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The other version's video screen: the Reuters videos for users entitled to them. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void onlyAnEntitledUserSeesTheVideos() throws Exception {
        VideoActivity loggedOut = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue("closes without the video entitlement", loggedOut.isFinishing());

        StandInLogIn.logIn("demo", "demo123");
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertFalse(videos.isFinishing());
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            StandInLogIn.idleFor(50);
            list = videos.findViewById(R.id.video_list);
        }
        assertTrue("the playlist's clips are listed", list != null && list.getAdapter().getCount() > 0);
    }
}
