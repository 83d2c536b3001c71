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
public class SecurityDetailActivityTest extends BackEndFixture {
    @Test
    public void showsTheSymbolsQuoteDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurityDetailActivity activity = Robolectric.buildActivity(SecurityDetailActivity.class,
                SecurityDetailActivity.Companion.createIntent(context, "AAPL")).setup().get();
        try {
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Apple Inc"));
        } finally {
            System.out.println("SECURITY SCREEN:\n" + texts(activity.getWindow().getDecorView()));
        }
    }
}
