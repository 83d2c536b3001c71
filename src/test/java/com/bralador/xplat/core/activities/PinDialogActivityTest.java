package com.bralador.xplat.core.activities;

import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.tasks.ClearFromRecentsService;
import com.bralador.xplat.core.views.PinTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        typePin(create.get(), "1111");
        assertEquals(create.get().getString(R.string.xplat_error_pin_same), error(create.get()));
        typePin(create.get(), "3456");
        assertEquals(create.get().getString(R.string.xplat_error_pin_consecutive), error(create.get()));
        typePin(create.get(), "2580");
        assertEquals(create.get().getString(R.string.xplat_pin_set_confirm_message),
                ((TextView) create.get().findViewById(R.id.dialog_message)).getText().toString());
        typePin(create.get(), "2580");
        assertEquals(ValidateIdentityResult.OK, setUp[0]);
        assertTrue(create.get().isFinishing());
        create.pause().stop().destroy();
    }

    @Test
    public void lockedAfterTheTimeoutInTheBackgroundAndUnlockedWithThePin() throws Exception {
        ActivityController<HomeActivity> home = startAndLogIn("demo", "demo123");
        setPin("2580");
        // unlock with the PIN after a minute away, as the settings' AuthMethodPreference and AuthTimeoutPreference store it
        XplatCoreLib.getXplatCore().getSettingsApi().setValidateUnlockSettings(IdentityType.PIN, 1);

        // half a minute away: still unlocked
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(wasStarted(PinDialogActivity.class));
        assertTrue(Base.getAccountManager().isLoggedIn());

        // swiped out of the recent apps, then back after two minutes: locked, the PIN is asked
        home.pause().stop();
        Robolectric.buildService(ClearFromRecentsService.class).create().get().onTaskRemoved(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        home.restart().resume();
        ActivityController<PinDialogActivity> unlock = nextStarted(PinDialogActivity.class);
        assertEquals(LifecycleState.LOCKED, XplatCoreLib.lifecycleState);
        assertFalse(Base.getAccountManager().isLoggedIn());

        typePin(unlock.get(), "1357");
        assertEquals(unlock.get().getString(R.string.xplat_error_pin_invalid, 4), error(unlock.get()));
        assertFalse(unlock.get().isFinishing());
        typePin(unlock.get(), "2580");
        assertTrue(unlock.get().isFinishing());
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
        assertEquals(LifecycleState.LOGGED_IN, XplatCoreLib.lifecycleState);
    }
}
