/*
 * Drives the transition hub debug screen. pick() opens the data-source chooser, selects a row in
 * the latest AlertDialog and confirms with the positive button, idling the main looper before and
 * after. Choosing item 2 (Local) stores "Local" in both the label and
 * pref_cms_data_select_override, then shows the progress bar until the local tranches are listed.
 * Choosing item 1 (CMS) with staging off closes the screen with a toast and leaves "Local" stored.
 */
package com.bralador.mobile3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DebugOverrideTransitionHubActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The transition hub's debug screen (test builds): the data source picked, stored and loaded. */
@RunWith(RobolectricTestRunner.class)
public class DebugOverrideTransitionHubTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * The first idle lets the dialog appear; the second lets the confirmed choice take effect
     * before the caller checks anything.
     */
    private static void pick(DebugOverrideTransitionHubActivity screen, int item) {
        screen.findViewById(R.id.cms_data_select_override_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localSourceIsStoredAndItsTranchesLoadedWhileCmsNeedsStaging() throws Exception {
        DebugOverrideTransitionHubActivity screen = Robolectric.buildActivity(DebugOverrideTransitionHubActivity.class).setup().get();
        // The list is reset to empty, so the wait below passes only once this load has listed more
        // than one entry.
        CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesEntries = new java.util.ArrayList<>();
        pick(screen, 2); // Local: the bundled transition_hub_data.json
        assertEquals("Local", ((TextView) screen.findViewById(R.id.cms_data_select_override_tv)).getText().toString());
        assertEquals("Local", Base.getSettingsManager().getStringSetting(R.string.pref_cms_data_select_override, "", false));
        View progress = screen.findViewById(R.id.progress_bar_cms);
        // Right after the pick the progress bar is visible, which shows the load has started.
        assertEquals(View.VISIBLE, progress.getVisibility());
        StandInLogIn.waitFor("the tranches of the local data", () ->
                CmsTransitionHubSerializer.TransitionHubNewJsonObject.listOfTranchesEntries.size() > 1);
        // The bar is hidden only once the load finishes, so this wait comes after the tranche
        // wait.
        StandInLogIn.waitFor("the progress bar hidden", () -> progress.getVisibility() != View.VISIBLE);

        // CMS is offered only with "use staging for CMS contents" on: the screen says so and closes
        pick(screen, 1);
        // The screen closes itself instead of storing the rejected source.
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Select Use staging"));
        // "Local" is still stored, so the refused CMS pick was never saved.
        assertEquals("Local", Base.getSettingsManager().getStringSetting(R.string.pref_cms_data_select_override, "", false));
    }
}
