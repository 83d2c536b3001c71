/*
 * Drives PasswordDialogActivity as reached from a PIN unlock. The demo user logs in, sets the PIN
 * 2580 with a one-minute PIN unlock, is away for two minutes, types a wrong PIN and then takes the
 * neutral button to the password prompt. There an empty password and a wrong one are refused with
 * their error messages, and the right password logs the user in and finishes the dialog. submit
 * waits for the password field to be enabled again, which it treats as the end of each check.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The password prompt, reached from the PIN unlock's "Use password"; the password is checked at the server's token endpoint. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Waits until the password field is enabled, the condition this helper treats as the end of a
     * check, so callers read the error only after the answer has come.
     */
    private static void submit(PasswordDialogActivity dialog, String password) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.password_field)).setText(password);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the password check", () -> dialog.findViewById(R.id.password_field).isEnabled());
    }

    @Test
    public void afterAWrongPinThePasswordUnlocksAndAWrongOneCostsATry() throws Exception {
        ActivityController<HomeActivity> home = startAndLogIn("demo", "demo123");
        setPin("2580");
        XplatCoreLib.getXplatCore().getSettingsApi().setValidateUnlockSettings(IdentityType.PIN, 1);
        awayForTwoMinutes(home);

        PinDialogActivity pin = nextStarted(PinDialogActivity.class).get();
        // Before any wrong PIN the neutral button that leads to the password is hidden; typing the
        // wrong PIN 1357 is what lets the test click it.
        assertEquals(View.GONE, pin.findViewById(R.id.dialog_button_neutral).getVisibility());
        typePin(pin, "1357");
        pin.findViewById(R.id.dialog_button_neutral).performClick();
        assertTrue(pin.isFinishing());

        PasswordDialogActivity password = nextStarted(PasswordDialogActivity.class).get();
        assertEquals(password.getString(R.string.xplat_password_message, "d●●o"),
                ((TextView) password.findViewById(R.id.dialog_message)).getText().toString());
        submit(password, "");
        // An empty password gets its own error.
        assertEquals(password.getString(R.string.xplat_error_password_empty), error(password));
        submit(password, "wrong");
        // A wrong password gets the invalid-password error formatted with 4, and the field is
        // cleared for the next try while the dialog stays open.
        assertEquals(password.getString(R.string.xplat_error_password_invalid, 4), error(password));
        assertEquals("", ((EditText) password.findViewById(R.id.password_field)).getText().toString());
        assertFalse(password.isFinishing());

        ((EditText) password.findViewById(R.id.password_field)).setText("demo123");
        // This click is followed by a wait for the app's log-in rather than a wait for the field,
        // because a success finishes the dialog.
        password.findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
        assertTrue(password.isFinishing());
        assertEquals(LifecycleState.LOGGED_IN, XplatCoreLib.lifecycleState);
    }
}
