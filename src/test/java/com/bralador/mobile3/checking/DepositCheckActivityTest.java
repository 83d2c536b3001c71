/*
 * Drives the check deposit screen against the shared back end: each test logs in, opens the
 * landing page or the deposit form, and checks the texts, sizes and states of its views. Helpers
 * press the last dialog's positive button and answer each photo capture by running the capture
 * activity the screen started and handing its result back. With them, a full deposit runs from the
 * amount through the front and back photos, the terms and submit to the success screen. A last
 * test checks that photos taken before leaving the screen are not kept.
 */
package com.bralador.mobile3.checking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.widget.ErrorEditText;
import com.bralador.standin.server.BackEndServer;
import com.miteksystems.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DepositCheckActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Presses the positive button of the dialog shown last. */
    static void acknowledgeDialog() {
        // The dialog may be an AppCompat or a framework AlertDialog, two unrelated classes with
        // their own getButton; any other kind, or no dialog at all, throws and fails the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling the main looper lets the click's handlers run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera stand-in answers the capture the screen started for a result. */
    static void capture(DepositCheckActivity activity, int requestCode) {
        // Takes the next intent the screen started for a result, so successive calls must come in
        // the order in which the screen asks for photos.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MiSnapWorkflowActivity_UX2.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The capture activity is built with the screen's own intent and set up; the result code
        // and intent it sets are relayed back as if it had finished.
        MiSnapWorkflowActivity_UX2 camera = Robolectric.buildActivity(MiSnapWorkflowActivity_UX2.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DepositCheckActivity openForm() throws Exception {
        return openFormScreen().get();
    }

    /**
     * Returns the controller, not just the activity, so that a test can drive the screen through
     * pause, stop and destroy.
     */
    static org.robolectric.android.controller.ActivityController<DepositCheckActivity> openFormScreen() throws Exception {
        LogIn.as("demo", "demo123");
        org.robolectric.android.controller.ActivityController<DepositCheckActivity> screen = Robolectric.buildActivity(DepositCheckActivity.class,
                DepositCheckActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup();
        DepositCheckActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The landing's new deposit entry leads to the form.
        activity.findViewById(R.id.fragment_deposit_check_landing_new_deposit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form counts as ready once its account spinner is shown with more than one entry.
        StandInLogIn.waitFor("the deposit form's accounts", () ->
                activity.findViewById(R.id.fragment_deposit_check_form_account_spinner) != null
                        && activity.findViewById(R.id.fragment_deposit_check_form_account_spinner).isShown()
                        && ((android.widget.Spinner) activity.findViewById(R.id.fragment_deposit_check_form_account_spinner)).getCount() > 1);
        return screen;
    }

    @Test
    public void landingOffersANewDepositAndThePastDepositsInWords() throws Exception {
        LogIn.as("demo", "demo123");
        DepositCheckActivity activity = Robolectric.buildActivity(DepositCheckActivity.class,
                DepositCheckActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> texts = StandInLogIn.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("New deposit") && texts.contains("Pending and recent deposits"));
        // A positive height shows that the row was laid out, not just inflated.
        assertTrue(activity.findViewById(R.id.fragment_deposit_check_landing_pending_recent).getHeight() > 0);
    }

    @Test
    public void learnMorePageStaysShownWhenOneOfItsImagesFails() throws Exception {
        LogIn.as("demo", "demo123");
        DepositCheckActivity activity = Robolectric.buildActivity(DepositCheckActivity.class,
                DepositCheckActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.openLearnMore();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView page = activity.findViewById(R.id.webView_content);
        // the page has loaded; only an image on it fails
        android.webkit.WebResourceRequest image = new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse("http://127.0.0.1:18080/images/check.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
        // The error object is null; only the request is handed to the page's WebViewClient.
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        assertEquals(android.view.View.VISIBLE, page.getVisibility());
    }

    @Test
    public void checkIsCapturedAndDeposited() throws Exception {
        DepositCheckActivity activity = openForm();
        // the photo card and the Submit button show with their words
        assertTrue(StandInLogIn.texts(activity.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Take photos of the check, front and back", "Submit deposit")));
        assertTrue(activity.findViewById(R.id.fragment_deposit_check_form_first_image_container).getHeight() > 0);
        ((ErrorEditText) activity.findViewById(R.id.fragment_deposit_check_form_amount)).setText("125.50");
        // Tapping the front photo first shows the signing reminder, then starts the front capture.
        activity.findViewById(R.id.fragment_deposit_check_form_first_image_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        acknowledgeDialog(); // the check must be signed
        // Request code 200 is the front capture and 100 the back, in the order in which the screen
        // starts them.
        capture(activity, 200);
        capture(activity, 100); // the back follows the front
        activity.findViewById(R.id.fragment_deposit_check_form_terms_checkbox).performClick();
        activity.findViewById(R.id.fragment_deposit_check_form_submit).performClick();
        StandInLogIn.waitFor("the success screen", () ->
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_deposit_check_container) instanceof DepositCheckSuccessFragment);
        // The texts are asserted under untilPasses, so the success fragment's amount, account and
        // Done button may appear after the fragment itself.
        StandInLogIn.untilPasses(() -> {
            java.util.List<String> texts = StandInLogIn.texts(activity.getWindow().getDecorView());
            // The amount 125.50 typed into the form is shown as $125.50.
            assertTrue(texts.toString(), texts.contains("Deposit submitted") && texts.contains("$125.50") && texts.contains("Individual ...001")
                    && texts.contains("Done"));
        });

    }

    @Test
    public void aNewDepositAfterLeavingTheScreenStartsWithoutTheEarlierPhotos() throws Exception {
        org.robolectric.android.controller.ActivityController<DepositCheckActivity> first = openFormScreen();
        DepositCheckActivity activity = first.get();
        activity.findViewById(R.id.fragment_deposit_check_form_first_image_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering only when a dialog exists keeps the test working whether or not the reminder
        // is asked this time.
        if (ShadowDialog.getLatestDialog() != null) acknowledgeDialog(); // the check must be signed, asked until acknowledged once
        capture(activity, 200);
        // An activated front image marks the front photo as taken.
        assertTrue(activity.findViewById(R.id.fragment_deposit_check_form_front_image).isActivated());
        // the user leaves the deposit screen without submitting
        activity.finish();
        // Driving the controller through pause, stop and destroy ends the first screen's lifecycle
        // before a new one is built.
        first.pause().stop().destroy();

        // openForm logs in again only if needed, since LogIn.as returns at once for a logged-in
        // user, and then builds a fresh screen.
        DepositCheckActivity again = openForm();
        assertFalse("the earlier photo is not shown as taken", again.findViewById(R.id.fragment_deposit_check_form_front_image).isActivated());
    }
}
