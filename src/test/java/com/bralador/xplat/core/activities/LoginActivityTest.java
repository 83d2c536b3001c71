/*
 * Starts the web log-in from HomeActivity's log-in menu item and checks the page that
 * LoginActivity's WebView loads: the cafe service's /oauth/auth with an S256 code challenge. The
 * form is then submitted through the XplatFlows helpers. One test logs the demo user in and checks
 * the lifecycle state and user id. The other is refused for a wrong password, then cancels, and
 * the user must stay logged out.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.standin.StandInCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Log in from the app's menu through the xplat LoginActivity (WebView, PKCE) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before all tests of the class, since both tests start a log-in against it.
        BackEndServer.startShared();
    }

    @Test
    public void loginFromMenuOpensWebLoginAndLogsTheUserIn() throws Exception {
        HomeActivity home = startHome().get();
        home.onActionItemSelected(new RoboMenuItem(R.id.action_login));

        ActivityController<LoginActivity> login = nextStarted(LoginActivity.class);
        Uri page = Uri.parse(shadowOf((WebView) login.get().findViewById(R.id.webview_browser)).getLastLoadedUrl());
        // Clearing the query leaves the base address of the page, so the comparison does not
        // depend on the generated challenge and other parameters.
        assertEquals(XplatCoreLib.getXplatCore().getServiceUrl("cafe") + "/oauth/auth", page.buildUpon().clearQuery().build().toString());
        assertEquals("S256", page.getQueryParameter("code_challenge_method"));
        // With S256 the challenge is a hash derived from a secret verifier, so only its presence
        // is checked, not its value.
        assertNotNull(page.getQueryParameter("code_challenge"));

        logInAs(login, "demo", "demo123");

        assertEquals(LifecycleState.LOGGED_IN, StandInCore.getInstance().getLifecycleState());
        assertEquals("demo", XplatCoreLib.getXplatCore().getAccountsApi().getUserPrincipal().getUserId());
    }

    @Test
    public void wrongPasswordIsRefusedAndCancelLeavesTheUserLoggedOut() throws Exception {
        HomeActivity home = startHome().get();
        home.onActionItemSelected(new RoboMenuItem(R.id.action_login));
        LoginActivity login = nextStarted(LoginActivity.class).get();

        // A refused password answers 200 with no redirect location: the form page comes back with
        // an "incorrect" message, and the app is still logging in.
        FormAnswer refused = submitLoginForm(login, "demo", "wrong", "login");
        assertEquals(200, refused.status);
        assertNull(refused.location);
        assertTrue(refused.page, refused.page.contains("incorrect"));
        assertTrue(Base.getAccountManager().isLoggingIn());

        FormAnswer canceled = submitLoginForm(login, "demo", "", "cancel");
        // Cancel answers with a redirect; the app learns of the cancel only once the WebView
        // follows it, and that arrives later, so the state change is waited for.
        followRedirect(login, canceled.location);
        waitFor("LOGIN_CANCELED", () -> !Base.getAccountManager().isLoggingIn());
        assertFalse(Base.getAccountManager().isLoggedIn());
        assertEquals(LifecycleState.LOGIN_CANCELED, StandInCore.getInstance().getLifecycleState());
    }
}
