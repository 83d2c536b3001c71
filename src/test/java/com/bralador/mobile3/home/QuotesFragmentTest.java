package com.bralador.mobile3.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotesFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Watchlist list : Base.getWatchListManager().getAllLists()) {
            names.add(list.getName());
        }
        return names;
    }

    @After
    public void logOut() throws Exception {
        StandInLogIn.logOut();
    }

    @Test
    public void localListsBeforeLogInThenTheServersListsAfter() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        pager.setCurrentItem(1, false);
        StandInLogIn.idleFor(300);
        List<String> before = names();
        assertTrue("local lists before log-in: " + before, !before.isEmpty());
        assertTrue(!before.contains("Tech"));

        StandInLogIn.logIn("demo", "demo123");
        StandInLogIn.idleFor(1000);
        // the server's list of demo (Edge GetWatchlists) joins the local ones
        assertTrue("after log-in: " + names(), names().contains("Tech"));
    }
}
