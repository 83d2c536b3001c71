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
public class EducationVideoActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared().setLogging(true);
    }

    @org.junit.Before
    public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void showsTheCategoriesAndVideos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EducationVideoActivity activity = Robolectric.buildActivity(EducationVideoActivity.class,
                EducationVideoActivity.createIntent(context)).setup().get();
        try {
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains("What Is a Stock?"));
        } finally {
            System.out.println("EDUCATION:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
