/*
 * Walks a full switch of user from HomeActivity's menu: log in as demo, log out through the
 * confirmation dialog, log in again, choose log-in as a new user, confirm, and log in as trader.
 * It checks that the log-out empties the account list and sets LOGGED_OUT. It then checks that
 * only trader's one account remains and that a MessageDialogActivity titled "Different user"
 * appears and closes on its positive button.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/** Log out and log in as a new user from the app's menu (AuthorizationApi.logout / loginNewUser). */
@RunWith(RobolectricTestRunner.class)
public class LoginNewUserTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before the test, which logs in three times against it.
        BackEndServer.startShared();
    }

    /** Clicks a button of the dialog the menu item opened. */
    private static void clickDialogButton(int which) {
        // Idling first makes the dialog the menu item opened the latest one; idling after the
        // click lets the button's action run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutThenLogInAsANewUserFromTheMenu() throws Exception {
        HomeActivity home = startAndLogIn("demo", "demo123").get();

        home.onActionItemSelected(new RoboMenuItem(R.id.action_logout));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The log-out completes after the click, so the account manager is waited for before the
        // lifecycle state and the empty account list are checked.
        waitFor("the app's log-out", () -> !Base.getAccountManager().isLoggedIn());
        assertEquals(LifecycleState.LOGGED_OUT, StandInCore.getInstance().getLifecycleState());
        assertTrue(Base.getAccountManager().getAccounts().isEmpty());

        home.onActionItemSelected(new RoboMenuItem(R.id.action_login));
        // Logging demo back in first puts a user in place, so the new-user item has someone to
        // replace.
        logInAs(nextStarted(LoginActivity.class), "demo", "demo123");
        home.onActionItemSelected(new RoboMenuItem(R.id.action_login_new_user));
        // The positive button confirms log-in as a new user, after which the next LoginActivity
        // takes a different user's credentials.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        logInAs(nextStarted(LoginActivity.class), "trader", "trader123");

        assertEquals("trader", XplatCoreLib.getXplatCore().getAccountsApi().getUserPrincipal().getUserId());
        // After the switch the account list holds a single entry, trader's, and none of demo's.
        assertEquals(1, Base.getAccountManager().getAccounts().size());
        assertEquals("490000003", Base.getAccountManager().getAccounts().get(0).getId());

        // another user than the device's last one: the core tells the user the log-in settings were reset
        ActivityController<MessageDialogActivity> message = nextStarted(MessageDialogActivity.class);
        assertEquals("Different user", ((TextView) message.get().findViewById(R.id.dialog_title)).getText().toString());
        // The positive button dismisses the message, and the activity must then be finishing.
        message.get().findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(message.get().isFinishing());
    }
}
