/*
 * Checks that the UX QA action on the settings screen starts the text styles screen and that this
 * screen shows sample labels named after text styles. The recursive texts helper gathers every
 * TextView's text under a view, depth first. The test scans the started intents for the styles
 * activity, builds that activity from the found intent, and looks for two style names among the
 * gathered texts.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextStylesActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Appends in tree order; views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void uxQaMenuItemOpensTheTextStyleSamples() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Companion.createIntent(app)).setup().get();
        // Runs the main looper's pending tasks so the settings screen has finished setting up
        // before the action item is sent.
        shadowOf(Looper.getMainLooper()).idle();
        screen.onActionItemSelected(new RoboMenuItem(R.id.action_ux_qa));

        Intent started = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started earlier, so this drains the started intents until
        // it reaches the styles one or runs out.
        while (started != null && !TextStylesActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(TextStylesActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the settings screen started, so any extras that screen set
        // are kept.
        TextStylesActivity styles = Robolectric.buildActivity(TextStylesActivity.class, started).setup().get();
        List<String> shown = new ArrayList<>();
        texts(styles.findViewById(android.R.id.content), shown);
        assertTrue(shown.contains("Body1Text.Primary"));
        assertTrue(shown.contains("CaptionBoldText.Secondary"));
    }
}
