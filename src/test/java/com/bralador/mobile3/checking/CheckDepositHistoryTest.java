/*
 * Opens the check deposit screen for a logged-in user and moves from its landing page to the
 * pending and recent deposits. It then reads the on-screen texts to find the deposit that the
 * shared back end holds, with its amount, status and date. Last, it follows the footer's history
 * button to the account's history tab.
 */
package com.bralador.mobile3.checking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckDepositHistoryTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void pendingScreenListsTheDepositsTheBackEndHolds() throws Exception {
        LogIn.as("demo", "demo123");
        DepositCheckActivity activity = Robolectric.buildActivity(DepositCheckActivity.class,
                DepositCheckActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fragment_deposit_check_landing_pending_recent).performClick();
        // Requires the list to exist, to be shown and to carry the amount, so the texts below are
        // read only after the deposits have been filled in.
        StandInLogIn.waitFor("the deposit list", () -> activity.findViewById(R.id.checking_history_list) != null
                && activity.findViewById(R.id.checking_history_list).isShown()
                && StandInLogIn.texts(activity.getWindow().getDecorView()).contains("$250.00"));
        java.util.List<String> texts = StandInLogIn.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("$250.00") && texts.contains("ACCEPTED"));
        // its date, three days ago (as the row writes it: MM/dd/yyyy hh:mma ET)
        java.text.SimpleDateFormat eastern = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
        // Formatting in New York time makes the expected day match what the row writes in ET, even
        // when the machine's own zone is already on another day.
        eastern.setTimeZone(java.util.TimeZone.getTimeZone("America/New_York"));
        // 86_400_000 ms is one day, so this is the moment three days before now.
        String day = eastern.format(new java.util.Date(System.currentTimeMillis() - 3 * 86_400_000L));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(day) && t.endsWith("ET")));
        // the footer's history button leaves for the account's history
        activity.findViewById(R.id.button_history).performClick();
        assertTrue(activity.isFinishing());
        // getIntExtra returns -1 when the extra is absent, so the started intent must carry the
        // history tab index for this to pass.
        assertEquals(com.bralador.mobile3.activities.AccountDetailActivity.TAB_INDEX_HISTORY, StandInLogIn.started(
                com.bralador.mobile3.activities.AccountDetailActivity.class).getIntExtra(com.bralador.mobile3.activities.AccountDetailActivity.EXTRA_CURRENT_TAB, -1));
    }
}
