/*
 * Tests the cash transfer screens against one back end shared by the whole class. A typical test
 * logs in, opens the transfer screen, and taps "new transfer" and a landing choice. It fills the
 * form by setting fields, spinners and the form fragment's date-picker callback, presses review,
 * then submits and answers the password prompt. It finally checks the toast and the banking
 * records the cash manager holds. Transfers submitted by one test stay on the account for the
 * next, so counts are compared with what was there before the test. After each test every screen
 * is closed and one full banking load is awaited, so no load is still answering when the next test
 * starts.
 */
package com.bralador.mobile3.transfer;

import static com.bralador.mobile3.home.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CreateTransferActivity;
import com.bralador.mobile3.activities.TransferActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.alerts.PostingWebView;
import com.bralador.mobile3.bankSetup.TdaxSsoHandler;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.tdax.TDAXWebviewPresenter;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.home.Screens;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.standin.StandInCore;
import com.google.common.eventbus.Subscribe;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    /**
     * Started once per class; every test reads and adds to the same accounts and transfers.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Lets a banking load of the cash manager end within the test: one still running when a test ends answers
     * into a looper that is gone, and the cash manager then waits for it for good (later tests' screens stay empty).
     */
    @After
    public void bankingLoadEnds() throws Exception {
        // the test's screens close first: a left review fragment would take the load's answer (NPE in its showLoading)
        Screens.closeAll(false);
        // With no log-in no banking load is started, and waiting for one would never end.
        if (!Base.getAccountManager().isLoggedIn()) return;
        // A one-element array lets the anonymous listener set a flag that the wait's lambda can
        // read.
        boolean[] loaded = new boolean[1];
        Object listener = new Object() {
            @Subscribe
            public void loaded(BankingStatusEvent event) {
                // A BankingStatusEvent with no account is taken as the end of the whole load;
                // events for single accounts are ignored.
                if (event.account == null) loaded[0] = true;
            }
        };
        // Subscribing before starting the load means its final event cannot arrive before anyone
        // is listening.
        Base.subscribe(listener);
        Base.getCashManager().loadBankingInfo(false);
        StandInLogIn.waitFor(() -> loaded[0]);
        // Unsubscribed so this listener does not receive loads from later tests.
        Base.unsubscribe(listener);
    }

    /**
     * Logs in, opens the transfer screen and waits in two stages: first for the selected account's
     * banking status in the cash manager, then for the screen to show its upcoming count.
     */
    private static TransferActivity openTransfers() throws Exception {
        LogIn.as("demo", "demo123");
        // open, from Screens, builds the activity and keeps it so Screens.closeAll in @After can
        // close it.
        TransferActivity activity = open(TransferActivity.class, TransferActivity.createIntent(RuntimeEnvironment.getApplication()));
        StandInLogIn.waitFor("the banking status", () -> Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount()) != null);
        StandInLogIn.waitFor(() -> upcoming(activity).length() > 0); // the screen shows the banking status
        return activity;
    }

    /** The count of upcoming transfers the screen shows. */
    private static String upcoming(TransferActivity transfers) {
        // The count is returned as text; an empty string means the banking status has not reached
        // the screen yet.
        return ((TextView) transfers.findViewById(R.id.upcoming_transfer_count)).getText().toString();
    }

    /** The transfer screen's "new transfer" button, then the landing's choice (deposit, withdrawal, internal). */
    private static CreateTransferActivity newTransfer(TransferActivity transfers, int choice) {
        // The click only records the started intent; StandInLogIn.started hands it back so open
        // can build the activity from it.
        transfers.findViewById(R.id.button_transfer).performClick();
        Intent started = StandInLogIn.started(CreateTransferActivity.class);
        CreateTransferActivity create = open(CreateTransferActivity.class, started);
        // Idling runs the landing fragment's pending transactions so the choice's view exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(choice).performClick();
        // Idled again so the form fragment for the chosen kind of transfer is in place before the
        // caller reads its fields.
        shadowOf(Looper.getMainLooper()).idle();
        return create;
    }

    /** Picks tomorrow in the form's start date picker, as a user does once today's cut-off time has passed. */
    private static void startTomorrow(CreateTransferActivity create) {
        ((NewTransferFragment) create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_NEW_TRANSFER))
                .onDatePickerPositiveButtonClicked("start_date", new java.util.Date(System.currentTimeMillis() + 86_400_000L));
    }

    /** Picks the frequency by its word, then the 15th of next month to start and a year on to end, as picked in the form's date pickers. */
    private static void recurring(CreateTransferActivity create, int spinner, String word) {
        // Picks the spinner row whose item equals the word. If no row matches, the current
        // selection stays; if several match, the last one wins.
        android.widget.Spinner frequency = create.findViewById(spinner);
        for (int i = 0; i < frequency.getCount(); i++) {
            if (word.equals(frequency.getItemAtPosition(i))) frequency.setSelection(i);
        }
        // Lets the form react to the new frequency, for example by showing its end date, before
        // dates are picked.
        shadowOf(Looper.getMainLooper()).idle();
        NewTransferFragment form = (NewTransferFragment) create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_NEW_TRANSFER);
        // One month ahead, then the 15th: picked on the 3rd of a month, this gives the 15th of the
        // next month. Picked on the 31st of January, the month step lands on the last day of
        // February and the day is then set to the 15th.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.MONTH, 1);
        day.set(java.util.Calendar.DAY_OF_MONTH, 15);
        form.onDatePickerPositiveButtonClicked("start_date", day.getTime());
        // The end date is the start date plus one year, with the same day and month.
        day.add(java.util.Calendar.YEAR, 1);
        form.onDatePickerPositiveButtonClicked("end_date", day.getTime());
    }

    /** Types the amount, reviews the transfer (at the frequency picked in the form) and submits it, answering the password prompt. */
    private static void reviewAndSubmit(CreateTransferActivity create, String amount) throws Exception {
        ((TextView) create.findViewById(R.id.amount)).setText(amount);
        // Reads the ACH frequency spinner when it is visible and the ICT one otherwise, so the
        // same helper serves both forms.
        android.widget.Spinner ach = create.findViewById(R.id.ach_frequency_spinner);
        android.widget.Spinner frequency = ach.getVisibility() == android.view.View.VISIBLE ? ach : create.findViewById(R.id.ict_frequency_spinner);
        // Remembers the picked frequency's text so the review step can be checked for it.
        String picked = frequency.getSelectedItem().toString();
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment review = create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER);
        // A missing review fragment means review was refused; the latest toast goes into the
        // failure message to show why.
        assertTrue("refused: " + ShadowToast.getTextOfLatestToast(), review != null);
        java.util.List<String> shown = StandInLogIn.texts(review.requireView());
        assertTrue(picked + " in " + shown, shown.contains(picked));
        create.findViewById(R.id.submit_transfer_button).performClick();
        // Submitting asks for the password; LogIn.confirmPassword answers the prompt.
        LogIn.confirmPassword("demo123");
        // The form finishes once the back end accepts the transfer; the wait names what it is
        // waiting for in its failure.
        StandInLogIn.waitFor("the submitted transfer", create::isFinishing);
        // the finished form goes before the next screen, as on a device
        Screens.close(create);
    }

    /**
     * Checks the words shown on the transfer screen and on its landing.
     */
    @Test
    public void transferScreenAndItsLandingShowTheirChoicesInWords() throws Exception {
        TransferActivity transfers = openTransfers();
        // the balances with their labels and the new-transfer button's word; no "not available" message beside them
        java.util.List<String> texts = StandInLogIn.texts(transfers.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cash available to withdraw") && texts.contains("New transfer"));
        // isShown needs the view and all its parents to be visible, so any way of hiding the
        // unavailable message passes.
        assertFalse(transfers.findViewById(R.id.cash_transfer_unavailable).isShown());
        transfers.findViewById(R.id.button_transfer).performClick();
        CreateTransferActivity create = open(CreateTransferActivity.class, StandInLogIn.started(CreateTransferActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        texts = StandInLogIn.texts(create.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Deposit", "Withdrawal", "Between your accounts", "Transfer an account")));
        // A positive height shows the internal-transfer choice is laid out with size, not just
        // present in the layout.
        assertTrue(create.findViewById(R.id.internal_navigation).getHeight() > 0);
    }

    /**
     * Submits a one-time internal transfer and checks the stored contribution.
     */
    @Test
    public void internalTransferIsReviewedAndSubmitted() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        // Starting tomorrow keeps the result independent of the time of day the test runs.
        startTomorrow(create);
        // the Roth IRA, the only other account, is the destination: the form offers its contribution type
        assertTrue(create.findViewById(R.id.type_transfer_spinner_box).isShown());
        reviewAndSubmit(create, "150");
        assertEquals("Transfer request submitted for $150.00", ShadowToast.getTextOfLatestToast());
        // sent as this year's contribution to the IRA
        Banking banking = Base.getCashManager().getBanking(Base.getAccountManager().getAccountById("490000001"));
        // The stored transaction must carry both the amount and the contribution code "C14".
        assertTrue(banking.getIctTransactions().stream().anyMatch(t -> t.getAmount() == 150 && "C14".equals(t.getContributionCode())));
    }

    /**
     * Submits two withdrawals to the linked bank and checks the upcoming list.
     */
    @Test
    public void withdrawalToTheLinkedBankIsSubmitted() throws Exception {
        TransferActivity transfers = openTransfers();
        // what other tests of the class left on the account
        int before = Integer.parseInt(upcoming(transfers));
        int sentBefore = Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount()).getAchTransactionCount();
        CreateTransferActivity create = newTransfer(transfers, R.id.withdrawal_navigation);
        // a week ahead, as picked in the start date picker: the withdrawal stays pending
        ((NewTransferFragment) create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_NEW_TRANSFER))
                .onDatePickerPositiveButtonClicked("start_date", new java.util.Date(System.currentTimeMillis() + 7 * 86_400_000L));
        reviewAndSubmit(create, "75");
        assertEquals("Transfer request submitted for $75.00", ShadowToast.getTextOfLatestToast());
        Banking banking = Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount());
        // Exactly one more ACH transaction after the submit.
        assertEquals(sentBefore + 1, banking.getAchTransactionCount());
        // Takes the first transaction for 75; get throws if there is none.
        Banking.AchTransaction sent = banking.getAchTransactions().stream().filter(t -> t.getAmount() == 75).findFirst().get();
        assertEquals("Everyday checking", sent.getTransferAccount().getNickname());
        assertTrue(!sent.isDeposit());
        // The screen's count refreshes asynchronously after the submit, so it is waited for.
        StandInLogIn.waitFor(() -> String.valueOf(before + 1).equals(upcoming(transfers)));

        // a second one-time withdrawal, three days ahead: the upcoming list shows both, soonest first, with their dates
        java.util.Date sooner = new java.util.Date(System.currentTimeMillis() + 3 * 86_400_000L);
        create = newTransfer(transfers, R.id.withdrawal_navigation);
        ((NewTransferFragment) create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_NEW_TRANSFER))
                .onDatePickerPositiveButtonClicked("start_date", sooner);
        reviewAndSubmit(create, "60");
        StandInLogIn.waitFor(() -> String.valueOf(before + 2).equals(upcoming(transfers)));
        // Tapping the upcoming row opens the list fragment under TAG_UPCOMING_TRANSFER.
        transfers.findViewById(R.id.upcoming_transfer_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseListContentFragment upcoming = (BaseListContentFragment) transfers.getSupportFragmentManager().findFragmentByTag(TransferActivity.TAG_UPCOMING_TRANSFER);
        ListAdapter rows = upcoming.getListAdapter();
        // Adapter rows are one header plus all upcoming transfers: the before count plus the two
        // just submitted, so before + 3.
        assertEquals(before + 3, rows.getCount()); // the header, then the transfers
        // soonest first: the $60.00 one before the $75.00 one
        java.util.List<String> amounts = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // The header row gets "" so list positions match adapter positions. Passing null as
            // the convert view makes each row be inflated fresh.
            amounts.add(i == 0 ? "" : ((TextView) rows.getView(i, null, upcoming.getListView()).findViewById(R.id.amount)).getText().toString());
        }
        int sixty = amounts.indexOf("$60.00");
        // Requiring an index above 0 rules out both "not found" (-1) and the header; the $60.00
        // row, three days out, must come before the $75.00 row, a week out.
        assertTrue(amounts.toString(), sixty > 0 && sixty < amounts.indexOf("$75.00"));
        // The date cell reads as the short date followed by ", Bank transfer".
        assertEquals(Utils.formatShortDate(sooner) + ", Bank transfer",
                ((TextView) rows.getView(sixty, null, upcoming.getListView()).findViewById(R.id.date)).getText().toString());
    }

    /**
     * Checks that a monthly deposit is stored with the monthly frequency code.
     */
    @Test
    public void monthlyDepositIsStoredAndReviewedAsMonthly() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.deposit_navigation);
        recurring(create, R.id.ach_frequency_spinner, "Monthly");
        reviewAndSubmit(create, "45");
        // the back end keeps the code it was sent: Banking.AchTransaction's monthly, not quarterly
        Banking banking = Base.getCashManager().getBanking(Base.getAccountManager().getAccountById("490000001"));
        // The frequency is compared with Banking.AchTransaction's monthly constant, not with the
        // spinner's word.
        assertTrue(banking.getAchTransactions().stream().anyMatch(t -> t.getAmount() == 45 && t.getFrequency() == Banking.AchTransaction.FREQ_MONTHLY));
    }

    /**
     * Checks that a quarterly internal transfer is stored with the quarterly frequency code.
     */
    @Test
    public void quarterlyInternalTransferIsStoredAndReviewedAsQuarterly() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        recurring(create, R.id.ict_frequency_spinner, "Quarterly");
        reviewAndSubmit(create, "35");
        // the back end keeps the code it was sent: Banking.IctTransaction's quarterly, not the first business day
        Banking banking = Base.getCashManager().getBanking(Base.getAccountManager().getAccountById("490000001"));
        // Compared with Banking.IctTransaction's quarterly constant.
        assertTrue(banking.getIctTransactions().stream().anyMatch(t -> t.getAmount() == 35 && t.getFrequency() == Banking.IctTransaction.FREQ_QUARTERLY));
    }

    /**
     * The expected outcome depends on the clock when the test runs.
     */
    @Test
    public void withdrawalWithTodaysDateIsRefusedOnceItsCutOffHasPassed() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.withdrawal_navigation);
        // the form opens on today's date: a withdrawal is reviewed until 4:30 pm in New York, refused after
        boolean passed = java.time.LocalTime.now(java.time.ZoneId.of("America/New_York")).isAfter(java.time.LocalTime.of(16, 30));
        ((TextView) create.findViewById(R.id.amount)).setText("20");
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(passed ? "The cut-off time has passed for this transfer - please select the next business day." : null,
                ShadowToast.getTextOfLatestToast());
        // The same flag decides whether the review fragment is expected to be missing.
        assertEquals(passed, create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) == null);
    }

    /** "$6,500.00" as 6500. */
    private static double amount(String shown) {
        // Strips dollar signs and commas before parsing; a figure with any other symbol would fail
        // to parse.
        return Double.parseDouble(shown.replaceAll("[$,]", ""));
    }

    /**
     * The PostingWebView shadow records what the web view posts and the JavaScript interfaces
     * added to it, so the test can read and call them.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void manageConnectionsOpensTheBankSetupFlow() throws Exception {
        TransferActivity transfers = openTransfers();
        transfers.findViewById(R.id.fragment_transfer_manage_connections_button).performClick();
        Intent started = StandInLogIn.started(TDAXWebviewActivity.class);
        // The transfer screen asks the bank setup flow to navigate to "manageconnections".
        assertEquals("manageconnections", started.getStringExtra(TDAXWebviewActivity.EXTRA_NAVIGATE_TO));

        TDAXWebviewActivity setup = open(TDAXWebviewActivity.class, started);
        // The setup flow first asks for the password again; it is answered here.
        LogIn.confirmStepUp("demo123");
        PostingWebView posted = Shadow.extract(setup.findViewById(R.id.activity_tdax_webview));
        // Waits until the page is posted to the core's "tdax_sso" service URL.
        StandInLogIn.waitFor("the bank setup page", () -> XplatCoreLib.getXplatCore().getServiceUrl("tdax_sso").equals(posted.getPostedUrl()));
        // The ampersands on both sides make the match the whole parameter, not part of another
        // value.
        assertTrue(posted.getPostData().contains("&navigateTo=manageconnections&"));
        // the page's log-out handler (called on a WebView thread): the session-timeout message, then its OK leaves the flow
        TdaxSsoHandler logout = (TdaxSsoHandler) posted.getJavascriptInterface(TDAXWebviewPresenter.JSON_VALUE_LOGOUT_HANDLER);
        // postMessage is called on a separate thread, as a WebView would call it. join waits for
        // it, then idling the main looper runs whatever it posted there.
        Thread page = new Thread(() -> logout.postMessage("{}"));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
    }

    /**
     * Checks that an IRA deposit a cent over what is left is refused and that the exact amount
     * left is reviewed.
     */
    @Test
    public void iraDepositOverTheRemainingContributionIsRefused() throws Exception {
        TransferActivity transfers = openTransfers();
        // the screen's account spinner picks the Roth IRA (the screen opens on its first account)
        ((android.widget.Spinner) transfers.findViewById(R.id.account_spinner)).setSelection(1);
        TextView currentYear = transfers.findViewById(R.id.currentYearValue);
        // The contribution figures load after the account change, so the test waits for text.
        StandInLogIn.waitFor("the IRA contributions", () -> currentYear.length() > 0);
        // this year's Roth limit, contributed, pending and what is left, as the back end holds them (its banking status of the account)
        String status = StandInCore.getInstance().request(new NetworkRequest(Method.GET, StandInCore.getInstance().getServiceUrl("edge")
                + "/apps/100/BankingStatus?accountid=490000002", null, null, null, null, 10000, 0)).getData();
        double[] roth = new double[3];
        String[] leaves = {"contribution-limit", "contributed-amount-to-date", "pending-contribution-amount"};
        for (int i = 0; i < leaves.length; i++) {
            // Finds the first number inside each named element. The status text is included in the
            // failure message when an element is missing.
            java.util.regex.Matcher leaf = java.util.regex.Pattern.compile("<" + leaves[i] + ">([0-9.]+)</").matcher(status);
            assertTrue(status, leaf.find());
            roth[i] = Double.parseDouble(leaf.group(1));
        }
        String[] figures = currentYear.getText().toString().split("\n");
        // The screen shows four lines: limit, contributed, pending, and what is left as limit −
        // contributed − pending. For example, 7000 − 500 − 0 = 6500.
        assertEquals(java.util.Arrays.asList(Utils.formatCurrency(roth[0]), Utils.formatCurrency(roth[1]),
                Utils.formatCurrency(roth[2]), Utils.formatCurrency(roth[0] - roth[1] - roth[2])), java.util.Arrays.asList(figures));
        // The fourth line, what is left, sets the amounts tried below.
        double remaining = amount(figures[3]);
        CreateTransferActivity create = newTransfer(transfers, R.id.deposit_navigation);
        startTomorrow(create);
        ((TextView) create.findViewById(R.id.amount)).setText(String.format(java.util.Locale.US, "%.2f", remaining + 0.01));
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The amount entered exceeds the maximum remaining allowable contribution.", ShadowToast.getTextOfLatestToast());
        assertTrue(create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) == null);
        ((TextView) create.findViewById(R.id.amount)).setText(String.format(java.util.Locale.US, "%.2f", remaining));
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) != null);
        // The selected account is shared by all tests, so it is set back to the other account for
        // those that follow.
        Base.getAccountManager().setSelectedAccount(Base.getAccountManager().getAccountById("490000001"));
    }

    /**
     * Checks that a one-time internal contribution a cent over what is left is refused.
     */
    @Test
    public void internalContributionOverWhatIsLeftIsRefused() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        startTomorrow(create);
        // the form's one-time contribution into the Roth IRA: a cent over what it shows is left is not reviewed
        double left = amount(((TextView) create.findViewById(R.id.type_available_cash)).getText().toString());
        ((TextView) create.findViewById(R.id.amount)).setText(String.format(java.util.Locale.US, "%.2f", left + 0.01));
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the refusal is shown under the amount field, not as a toast, and no review opens.
        assertTrue(create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) == null);
        assertTrue(create.findViewById(R.id.amount_error).isShown());
        assertEquals("The amount entered exceeds the maximum remaining allowable contribution.",
                ((TextView) create.findViewById(R.id.amount_error)).getText().toString());
    }

    /**
     * Checks that a recurring internal contribution over what is left still reaches the review.
     */
    @Test
    public void recurringInternalContributionOverWhatIsLeftIsReviewed() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        // quarterly, picked on the internal form's frequency spinner: only a one-time contribution is held to what is left
        recurring(create, R.id.ict_frequency_spinner, "Quarterly");
        double left = amount(((TextView) create.findViewById(R.id.type_available_cash)).getText().toString());
        ((TextView) create.findViewById(R.id.amount)).setText(String.format(java.util.Locale.US, "%.2f", left + 0.01));
        create.findViewById(R.id.review_transfer_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message carries the latest toast in case review is refused.
        assertTrue("refused: " + ShadowToast.getTextOfLatestToast(),
                create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) != null);
    }

    /**
     * Checks that an empty or zero amount is not reviewed.
     */
    @Test
    public void transferWithoutAPositiveAmountIsNotReviewed() throws Exception {
        CreateTransferActivity create = newTransfer(openTransfers(), R.id.internal_navigation);
        startTomorrow(create);
        // Both an empty field and "0" must give the same toast and leave the form without a
        // review.
        for (String amount : new String[]{"", "0"}) {
            ((TextView) create.findViewById(R.id.amount)).setText(amount);
            create.findViewById(R.id.review_transfer_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Amount is invalid.", ShadowToast.getTextOfLatestToast());
            assertTrue(create.getSupportFragmentManager().findFragmentByTag(CreateTransferActivity.TAG_REVIEW_TRANSFER) == null);
        }
    }

    @Test
    public void passwordStepOfATransferOpens() throws Exception {
        // Opens the transfer screen, then puts the password step in directly.
        TransferActivity transfers = openTransfers();
        // commitNow attaches PlaceTransferFragment synchronously, so its button can be checked
        // without idling the looper.
        transfers.getSupportFragmentManager().beginTransaction()
                .replace(R.id.transfer_funds_fragment_container, PlaceTransferFragment.newInstance("submitTransfer")).commitNow();
        assertTrue(transfers.findViewById(R.id.transfer_button).isShown());
    }
}
