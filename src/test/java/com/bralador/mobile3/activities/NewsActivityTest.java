package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.activities.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralador.mobile3.R;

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

    @Test
    public void aCategoryButtonOpensItsHeadlineList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsActivity home = Robolectric.buildActivity(NewsActivity.class, NewsActivity.createIntent(context)).setup().get();
        ViewGroup categories = home.findViewById(R.id.news_categories_list);
        TextView economy = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView button = categories.getChildAt(i).findViewById(R.id.news_button);
            if ("Economy".contentEquals(button.getText())) economy = button;
        }
        economy.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(1, list.getIntExtra("extraMode", 0));

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, list).setup().get();
        try {
            waitFor(() -> {
                ListView headlines = activity.findViewById(R.id.quote_news_list);
                return headlines != null && headlines.getAdapter().getCount() > 1 && headlines.getChildCount() > 1;
            });
            // the action bar's section spinner names the category the button opened
            Spinner sections = activity.getAppActionBar().getNavSpinner();
            assertEquals("Economy", ((TextView) sections.getSelectedView()).getText().toString());
            assertTrue(texts(activity.findViewById(R.id.quote_news_list)).contains("Source: "));
        } finally {
            System.out.println("NEWS LIST:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
