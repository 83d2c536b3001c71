package com.bralador.xplat.core.activities;

import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.views.PinTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** PIN set-up through the core: the PIN rules of PinDialogActivity, then the confirmed PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinDialogActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Types the PIN as the user does; a complete PIN submits itself a moment later. */
    private static void type(PinDialogActivity dialog, String pin) {
        ((PinTextView) dialog.findViewById(R.id.pin_field)).setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String error(PinDialogActivity dialog) {
        TextView error = dialog.findViewById(R.id.error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void newPinRefusesWeakPinsAndAsksToConfirm() throws Exception {
        startAndLogIn("demo", "demo123");

        ValidateIdentityResult[] setUp = new ValidateIdentityResult[1];
        XplatCoreLib.getXplatCore().getAuthorizationApi().setNewPin(new ValidateIdentityCallback() {
            @Override
            public void result(ValidateIdentityResult result) {
                setUp[0] = result;
            }
        });
        ActivityController<PinDialogActivity> create = nextStarted(PinDialogActivity.class);
        type(create.get(), "1111");
        assertEquals(create.get().getString(R.string.xplat_error_pin_same), error(create.get()));
        type(create.get(), "3456");
        assertEquals(create.get().getString(R.string.xplat_error_pin_consecutive), error(create.get()));
        type(create.get(), "2580");
        assertEquals(create.get().getString(R.string.xplat_pin_set_confirm_message),
                ((TextView) create.get().findViewById(R.id.dialog_message)).getText().toString());
        type(create.get(), "2580");
        assertEquals(ValidateIdentityResult.OK, setUp[0]);
        assertTrue(create.get().isFinishing());
        create.pause().stop().destroy();
    }
}
