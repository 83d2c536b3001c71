package com.bralador.mobile3.myProfile;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.MyProfileActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.presenter.myProfile.PaperFreeAppPresenter;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * My profile's web pages (beneficiaries, margin application, contact verification): each row opens its
 * page, which loads the service's script and, once the page says READY, gets the INIT event with the
 * account and the access token.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileWebPagesTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static Fragment shown(MyProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.my_profile_container);
    }

    /** The demo user's profile for the account 490000001, with the given row tapped. */
    private static MyProfileActivity profileWithRowTapped(int row) throws Exception {
        LogIn.as("demo", "demo123");
        Base.getAccountManager().setSelectedAccount("490000001");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class,
                MyProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(row).performClick();
        return activity;
    }

    /**
     * The page's script posts READY through the TDAMobile interface (from the page's own thread): the event the page is then sent.
     * The script's thread waits for the page's token, which the main looper hands over: the looper runs until the INIT event is sent.
     */
    public static String initEventAfterReady(WebView page) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("TDAMobile");
        Thread script = new Thread(() -> ((PaperFreeAppFragment.PFJavaScriptInterface) bridge)
                .handleEvent("{\"source\":\"pf-app\",\"name\":\"READY\"}"));
        script.start();
        waitFor("the INIT event", () -> !script.isAlive() && String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("name: 'INIT'"));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void beneficiariesRowOpensTheBeneficiariesPageWithTheSelectedAccount() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.beneficiaries_area);
        waitFor("the beneficiaries page", () -> shown(activity) instanceof BeneficiariesFragment && shown(activity).getView() != null);

        WebView page = shown(activity).requireView().findViewById(R.id.web_view_content);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertNotNull(loaded);
        assertTrue(loaded.baseUrl, loaded.baseUrl.startsWith(PaperFreeAppFragment.BASE_URL));
        assertTrue(loaded.data, loaded.data.contains("<script src='http://127.0.0.1:18080/beneficiaries'>")
                && loaded.data.contains("id='beneficiaries-app-root'"));

        String init = initEventAfterReady(page);
        assertTrue(init, init.startsWith("document.getElementById('beneficiaries-app-root').dispatchEvent(")
                && init.contains("name: 'INIT'") && init.contains("accountId: '490000001'")
                && !init.contains("authToken: 'null'"));
        // back returns to the profile's rows
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MyProfileLandingFragment);
    }

    @Test
    public void marginRowAndContactVerificationOpenTheirPages() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.margin_apply_area);
        waitFor("the margin application page", () -> shown(activity) instanceof MarginApplyFragment && shown(activity).getView() != null);
        WebView margin = shown(activity).requireView().findViewById(R.id.web_view_content);
        assertTrue(shadowOf(margin).getLastLoadDataWithBaseURL().data.contains("<script src='http://127.0.0.1:18080/margin_apply'>"));

        // contact verification is opened for a given account (a message's link), not the selected one
        MyProfileActivity contact = Robolectric.buildActivity(MyProfileActivity.class,
                MyProfileActivity.Companion.createClientContactIntent(RuntimeEnvironment.getApplication(), "490000002")).setup().get();
        waitFor("the contact verification page", () -> shown(contact) instanceof ClientContactVerificationFragment && shown(contact).getView() != null);
        WebView page = shown(contact).requireView().findViewById(R.id.web_view_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<script src='http://127.0.0.1:18080/client_contact_verify'>"));
        String init = initEventAfterReady(page);
        assertTrue(init, init.contains("accountId: '490000002'"));
    }

    @Test
    public void anOutsideLinkOfThePageOpensInTheBrowser() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.beneficiaries_area);
        waitFor("the beneficiaries page", () -> shown(activity) instanceof BeneficiariesFragment && shown(activity).getView() != null);
        WebView page = shown(activity).requireView().findViewById(R.id.web_view_content);
        while (shadowOf(activity).getNextStartedActivity() != null) ; // what opening the page started

        // the page goes to an outside site: the site opens in the browser, away from the page's bridges
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/help"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help", browser.getDataString());
    }

    @Test
    public void aPageMadeAgainWithoutItsUnloadEventLeavesNoTokenRefreshBehind() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.beneficiaries_area);
        waitFor("the beneficiaries page", () -> shown(activity) instanceof BeneficiariesFragment && shown(activity).getView() != null);
        PaperFreeAppPresenter presenter = ((PaperFreeAppFragment) shown(activity)).getPresenter();
        waitFor("the page's token refresh", () -> presenter.getRefreshHandler().hasCallbacks(presenter.getTokenRefresher()));

        // the device turns: the screen is made again from its saved state, so the page gets no unload event
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the closed page's presenter still refreshes the token",
                presenter.getRefreshHandler().hasCallbacks(presenter.getTokenRefresher()));
    }

    @Test
    public void aLinkToTheBaseAddressWithoutAQueryRelaunchesThePage() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.beneficiaries_area);
        waitFor("the beneficiaries page", () -> shown(activity) instanceof BeneficiariesFragment && shown(activity).getView() != null);
        WebView page = shown(activity).requireView().findViewById(R.id.web_view_content);

        // the page links to its own address with no parameters: the page is loaded again there
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PaperFreeAppFragment.BASE_URL));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals(PaperFreeAppFragment.BASE_URL + "?", loaded.baseUrl);
        assertTrue(loaded.data, loaded.data.contains("<script src='http://127.0.0.1:18080/beneficiaries'>"));
    }

    @Test
    public void anAppErrorOfTheShownPageLogsTheUserOutToLogInAnew() throws Exception {
        MyProfileActivity activity = profileWithRowTapped(R.id.beneficiaries_area);
        waitFor("the beneficiaries page", () -> shown(activity) instanceof BeneficiariesFragment && shown(activity).getView() != null);
        WebView page = shown(activity).requireView().findViewById(R.id.web_view_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page is drawn

        // the page's script posts APP_ERROR from the page's own thread: the page gives way to its error and a new log-in
        Object bridge = shadowOf(page).getJavascriptInterface("TDAMobile");
        new Thread(() -> ((PaperFreeAppFragment.PFJavaScriptInterface) bridge)
                .handleEvent("{\"source\":\"pf-app\",\"name\":\"APP_ERROR\"}")).start();
        waitFor("the log-out", () -> !Base.getAccountManager().isLoggedIn());
        assertEquals(View.GONE, page.getVisibility());
        LogIn.as("demo", "demo123"); // through the log-in screen that the error opened
    }
}
