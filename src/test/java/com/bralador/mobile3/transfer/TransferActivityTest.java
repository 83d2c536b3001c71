package com.bralador.mobile3.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CreateTransferActivity;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
        // the phone's zone, that of the brokerage's dates (transfer dates are sent as New York days)
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
    }

    private static TransferActivity openTransfers() throws Exception {
        LogIn.as("demo", "demo123");
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class,
                TransferActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        LogIn.waitFor("the banking status", () -> Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount()) != null);
        StandInLogIn.idleFor(300);
        return activity;
    }

    /** The transfer screen's "new transfer" button, then the landing's choice (deposit, withdrawal, internal). */
    private static CreateTransferActivity newTransfer(TransferActivity transfers, int choice) {
        transfers.findViewById(R.id.button_transfer).performClick();
        Intent started = StandInLogIn.started(CreateTransferActivity.class);
        CreateTransferActivity create = Robolectric.buildActivity(CreateTransferActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return create;
    }

    /** Types the amount, reviews and submits the transfer, answering the password prompt. */
    private static void reviewAndSubmit(CreateTransferActivity create, String amount) throws Exception {
        ((TextView) create.findViewById(R.id.amount)).setText(amount);
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("refused: " + ShadowToast.getTextOfLatestToast(),
                create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) != null);
        create.findViewById(R.id.submit_transfer_button).performClick();
        LogIn.confirmPassword("demo123");
        LogIn.waitFor("the submitted transfer", create::isFinishing);
    }

    @Test
    public void internalTransferIsReviewedAndSubmitted() throws Exception {
        TransferActivity transfers = openTransfers();
        reviewAndSubmit(newTransfer(transfers, R.id.internal_navigation), "150");
        assertEquals("Transfer request submitted for $150.00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferWithoutAPositiveAmountIsNotReviewed() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        for (String amount : new String[]{"", "0"}) {
            ((TextView) create.findViewById(R.id.amount)).setText(amount);
            create.findViewById(R.id.review_transfer_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Amount is invalid.", ShadowToast.getTextOfLatestToast());
            assertTrue(create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) == null);
        }
    }
}
