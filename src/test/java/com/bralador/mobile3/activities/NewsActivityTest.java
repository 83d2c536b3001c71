package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.activities.SearchActivityTest.waitFor;

import android.content.Context;

import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        try {
            BackEndServer.startShared();
        } catch (java.net.BindException e) {
            // another test JVM's server is starting or ending there; see ensureServer
        }
    }

    @org.junit.Before
    public void backEndUp() {
        SearchActivityTest.ensureServer();
    }

    @Test
    public void newsHomeShowsTheHeadlines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, NewsActivity.createIntent(context)).setup().get();
        try {
            waitFor(() -> texts(activity.getWindow().getDecorView()).split("\n").length > 8);
        } finally {
            System.out.println("NEWS:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
