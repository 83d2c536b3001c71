/*
 * Checks that the transfer screen, for a user whose one account has a linked bank not yet
 * verified, shows the pending note in place of the transfer form and still shows the connections
 * button. The test logs in, builds the activity, then polls twice: first until the cash manager
 * holds banking data for the selected account, then until the unavailable-text view shows the
 * pending string. Only after both polls does it check visibility.
 */
package com.bralador.mobile3.transfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TransferActivity;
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
public class TransferLandingTest {
    /**
     * Runs once before any test in the class, so the log-in and the screen's requests have a back
     * end to reach.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void bankStillBeingVerifiedOffersNoTransferButItsSetup() throws Exception {
        // trader/trader123: one account, its linked bank not yet verified
        LogIn.as("trader", "trader123");
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class,
                TransferActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The banking data is fetched after setup returns, so the test waits on the model rather
        // than asserting at once.
        StandInLogIn.waitFor("the banking status", () -> Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount()) != null);
        StandInLogIn.waitFor("the pending bank's note", () -> activity.getString(R.string.transfer_landing_page_pending).equals(
                ((TextView) activity.findViewById(R.id.cash_transfer_unavailable)).getText().toString()));
        // isShown is false when the view or any ancestor is hidden, so this passes however the
        // form is hidden; the button check below needs the whole chain visible.
        assertFalse(activity.findViewById(R.id.transfer_fragment_eligible).isShown());
        assertTrue(activity.findViewById(R.id.fragment_transfer_manage_connections_button).isShown());
    }
}
