/*
 * Drives the deposit check form under Robolectric. Each time it presses submit, the input breaks
 * one rule, and the test checks which message the form gives, either on the amount field or in the
 * newest dialog. Each step fixes the previous failure, so the next rule in the form's order is the
 * one reached. After every click the main looper is idled, so the work the click posts, dialogs
 * included, has run before the assertion. A dialog is acknowledged before the next submit.
 */
package com.bralador.mobile3.checking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.widget.ErrorEditText;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The deposit form's checks, in the order the form makes them (a fresh form: its own JVM). */
@RunWith(RobolectricTestRunner.class)
public class DepositCheckFormRulesTest {
    /**
     * Runs once before both tests; the IRA test reads its contribution figures from this back end.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Gathers the texts under the newest dialog's window into one string. That string is both the
     * thing checked and the failure message, so a wrong dialog shows what it said.
     */
    private static String latestDialogText() {
        return StandInLogIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void depositFormChecksTheAmountBeforeTheImages() throws Exception {
        DepositCheckActivity activity = DepositCheckActivityTest.openForm();
        ErrorEditText amount = activity.findViewById(R.id.fragment_deposit_check_form_amount);
        // no amount: the field tells so
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty-amount error is looked for among the field's own texts rather than in a
        // dialog.
        assertTrue(StandInLogIn.texts(amount).contains(activity.getString(R.string.deposit_check_form_amount_empty)));
        // over the account's daily limit ($25,000)
        amount.setText("30000");
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form has no images either, so getting the limit dialog rather than the
        // missing-images one shows that the amount is checked first.
        assertTrue(latestDialogText(), latestDialogText().contains(activity.getString(R.string.deposit_check_form_dialog_daily_limit_title)));
        DepositCheckActivityTest.acknowledgeDialog();
        // within the limit, but no pictures of the check yet
        amount.setText("100");
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 100 passes the amount checks, so the next failing rule, the missing images, is the one
        // reported.
        assertTrue(latestDialogText(), latestDialogText().contains(activity.getString(R.string.deposit_check_form_dialog_missing_images_message)));
    }

    @Test
    public void iraCheckNeedsAContributionTypeAndRoomUnderItsLimit() throws Exception {
        DepositCheckActivity activity = DepositCheckActivityTest.openForm();
        ((android.widget.Spinner) activity.findViewById(R.id.fragment_deposit_check_form_account_spinner)).setSelection(1); // Roth IRA
        shadowOf(Looper.getMainLooper()).idle();
        // the IRA's contribution choices show
        StandInLogIn.waitFor("the contribution types", () -> activity.findViewById(R.id.fragment_deposit_check_form_contribution_spinner).isShown()
                && ((android.widget.Spinner) activity.findViewById(R.id.fragment_deposit_check_form_contribution_spinner)).getCount() > 1);
        ErrorEditText amount = activity.findViewById(R.id.fragment_deposit_check_form_amount);
        amount.setText("600");
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 600 is within the daily limit, so with no contribution type chosen yet, that is the rule
        // that fails.
        assertTrue(latestDialogText(), latestDialogText().contains(activity.getString(R.string.deposit_check_form_dialog_missing_contribution_message)));
        DepositCheckActivityTest.acknowledgeDialog();
        // this year's Roth contribution: 6,500.00 of 7,000.00 is in (the back end's figures)
        ((android.widget.Spinner) activity.findViewById(R.id.fragment_deposit_check_form_contribution_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the remaining figure has been filled in before submitting.
        StandInLogIn.waitFor("the remaining contribution", () ->
                ((android.widget.TextView) activity.findViewById(R.id.fragment_deposit_check_form_contribution_remaining)).length() > 0);
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Remaining room is 7,000.00 minus 6,500.00, which is 500.00. The 600 entered is over it,
        // so the exceeds-remaining dialog is expected.
        assertTrue(latestDialogText(), latestDialogText().contains(activity.getString(R.string.deposit_check_form_dialog_ira_amount_exceeds_remaining_message)));
    }
}
