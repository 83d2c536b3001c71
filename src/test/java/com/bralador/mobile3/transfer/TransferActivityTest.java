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
        // spinners select as Android does (listener on a changed selection, at layout), not on every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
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

    private static String upcoming(TransferActivity transfers) {
        return ((TextView) transfers.findViewById(R.id.upcoming_transfer_count)).getText().toString();
    }

    @Test
    public void internalTransferIsReviewedAndSubmitted() throws Exception {
        TransferActivity transfers = openTransfers();
        reviewAndSubmit(newTransfer(transfers, R.id.internal_navigation), "150");
        assertEquals("Transfer request submitted for $150.00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankWithdrawalWaitsAsUpcomingAndIsCancelled() throws Exception {
        TransferActivity transfers = openTransfers();
        assertEquals("0", upcoming(transfers));
        // more than the account's cash: the bank withdrawal waits for it
        reviewAndSubmit(newTransfer(transfers, R.id.withdrawal_navigation), "30000");
        assertEquals("Transfer request submitted for $30,000.00", ShadowToast.getTextOfLatestToast());
        LogIn.waitFor("the upcoming transfer", () -> "1".equals(upcoming(transfers)));

        transfers.findViewById(R.id.upcoming_transfer_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpComingTransferFragment list = (UpComingTransferFragment) transfers.getSupportFragmentManager()
                .findFragmentById(R.id.transfer_funds_fragment_container);
        assertEquals(1, list.getListView().getCount());
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ReviewTransferFragment review = (ReviewTransferFragment) transfers.getSupportFragmentManager()
                .findFragmentById(R.id.transfer_funds_fragment_container);
        transfers.findViewById(R.id.cancel_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        review.onClick((com.bralador.mobile3.dialog.MessageDialogFragment) transfers.getSupportFragmentManager()
                .findFragmentByTag("cancelTransfer"), 0);
        LogIn.confirmPassword("demo123");
        LogIn.waitFor("the cancelled transfer", () ->
                ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Cancel transfer request submitted"));
        LogIn.waitFor("no upcoming transfer", () -> "0".equals(upcoming(transfers)));
    }
}
