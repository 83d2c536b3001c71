/*
 * Opens the research screen in its indices mode against the back end set up by BackEndFixture, and
 * waits until an index quote name appears among the shown texts.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResearchActivityTest extends BackEndFixture {

    /**
     * Builds the screen for the given mode, waits until its texts contain the expected line, and
     * returns them. The finally block prints the texts whether the wait succeeds or times out, so
     * a failure still shows what the screen held.
     */
    private String shown(int mode, String expected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResearchActivity activity = Robolectric.buildActivity(ResearchActivity.class,
                ResearchActivity.Companion.createIntent(context, mode)).setup().get();
        try {
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(expected));
        } finally {
            System.out.println("RESEARCH " + mode + ":\n" + texts(activity.getWindow().getDecorView()));
        }
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void indicesShowTheIndexQuotes() throws Exception {
        shown(ResearchActivity.MODE_INDICES, "S&P 500");
    }
}
