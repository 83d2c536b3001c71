package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.activities.SearchActivityTest.waitFor;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends BackEndFixture {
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
