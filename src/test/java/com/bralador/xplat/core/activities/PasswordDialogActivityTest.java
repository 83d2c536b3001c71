package com.bralador.xplat.core.activities;

import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralador.standin.server.BackEndServer;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.bralador.xplat.standin.StandInCore;

import java.time.Duration;

/** The password prompt the core opens (cash unlock, unlock after the background); the server checks the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static void submit(PasswordDialogActivity dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password_field)).setText(password);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
    }

    @Test
    public void cashUnlockAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        startAndLogIn("demo", "demo123");

        ValidateIdentityResult[] unlocked = new ValidateIdentityResult[1];
        XplatCoreLib.getXplatCore().getAuthorizationApi().unlockCash(new ValidateIdentityCallback() {
            @Override
            public void result(ValidateIdentityResult result) {
                unlocked[0] = result;
            }
        });
        PasswordDialogActivity dialog = nextStarted(PasswordDialogActivity.class).get();
        TextView error = dialog.findViewById(R.id.error);

        submit(dialog, "wrong");
        waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(dialog.getString(R.string.xplat_error_password_invalid, 4), error.getText().toString());
        assertNull(unlocked[0]);

        submit(dialog, "demo123");
        waitFor("the unlock", () -> unlocked[0] != null);
        assertEquals(ValidateIdentityResult.OK, unlocked[0]);
        assertTrue(dialog.isFinishing());
    }
}
