/*
 * Walks the preference wizard from its splash screen. After Continue, the test records each step
 * shown in android.R.id.content and taps its Next button, accepting any dialog still showing
 * through its OK-labelled view. The loop ends when the activity finishes or after six steps. The
 * test then checks that the wizard finished, with the log-in preference step first and the trade
 * preference step last. BackEndFixture brings up the back end.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile3.R;
import com.bralador.mobile3.cafe.LogInPreferenceFragment;
import com.bralador.mobile3.cafe.TradePreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CafeSplashActivityTest extends BackEndFixture {
    /**
     * Searches the tree depth-first for the first TextView whose text equals the label ignoring
     * case, e.g. "ok" finds a view showing "OK". It returns null when none matches, and clicking
     * that null throws NullPointerException.
     */
    private static View ok(View root, String label) {
        if (root instanceof TextView && label.equalsIgnoreCase(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = ok(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The wizard opened and continued past its splash to the first step. */
    private static CafeSplashActivity continuedWizard(Context context) {
        CafeSplashActivity activity = Robolectric.buildActivity(CafeSplashActivity.class,
                CafeSplashActivity.Companion.createIntent(context)).setup().get();
        // Idling runs the posted work of setup, and later of the click, before the next view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void continueWalksThroughThePreferenceStepsToTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        CafeSplashActivity activity = continuedWizard(context);

        List<Class<?>> steps = new ArrayList<>();
        // Six passes bound the loop, so a wizard that never finishes fails the final check instead
        // of looping forever.
        for (int i = 0; i < 6 && !activity.isFinishing(); i++) {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            steps.add(shown.getClass());
            View next = shown.getView().findViewById(R.id.button_next);
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // each step first asks to accept what the chosen log-in method means
            Dialog accept = ShadowDialog.getLatestDialog();
            if (accept != null && accept.isShowing()) {
                ok(accept.getWindow().getDecorView(), context.getString(R.string.dialog_ok)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(steps.toString(), activity.isFinishing());
        assertTrue(steps.toString(), steps.get(0) == LogInPreferenceFragment.class);
        assertTrue(steps.toString(), steps.get(steps.size() - 1) == TradePreferenceFragment.class);
    }
}
