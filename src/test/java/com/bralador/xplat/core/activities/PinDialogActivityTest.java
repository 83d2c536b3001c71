/*
 * Covers the PIN in three flows. AuthorizationApi.setNewPin opens a PinDialogActivity that refuses
 * weak PINs, asks for the accepted one again and reports OK to its callback. Choosing PIN as the
 * log-in method in Settings' General tab opens PIN creation: backing out keeps Login, finishing it
 * makes PIN the method, and the next return after two minutes away asks for that PIN. With a
 * one-minute PIN unlock, the app stays unlocked after half a minute away but is LOCKED after its
 * task is removed and two minutes pass, until the right PIN is typed.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.settings.SettingsFragment;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.tasks.ClearFromRecentsService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** PIN set-up through the core: the PIN rules of PinDialogActivity, then the confirmed PIN; log-in by PIN chosen in Settings. */
@RunWith(RobolectricTestRunner.class)
public class PinDialogActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before all tests of the class, since each test first logs in as demo.
        BackEndServer.startShared();
    }

    @Test
    public void newPinRefusesWeakPinsAndAsksToConfirm() throws Exception {
        startAndLogIn("demo", "demo123");

        // A one-element array lets the anonymous callback store its result, because an anonymous
        // class may only capture effectively final locals.
        ValidateIdentityResult[] setUp = new ValidateIdentityResult[1];
        XplatCoreLib.getXplatCore().getAuthorizationApi().setNewPin(new ValidateIdentityCallback() {
            @Override
            public void result(ValidateIdentityResult result) {
                setUp[0] = result;
            }
        });
        ActivityController<PinDialogActivity> create = nextStarted(PinDialogActivity.class);
        // 1111 repeats one digit and 3456 runs in sequence; each is refused with its own error and
        // the dialog stays on the first entry.
        typePin(create.get(), "1111");
        assertEquals(create.get().getString(R.string.xplat_error_pin_same), error(create.get()));
        typePin(create.get(), "3456");
        assertEquals(create.get().getString(R.string.xplat_error_pin_consecutive), error(create.get()));
        // 2580 is accepted, so the dialog switches to the confirm message, and typing the same PIN
        // again completes the set-up and reports OK.
        typePin(create.get(), "2580");
        assertEquals(create.get().getString(R.string.xplat_pin_set_confirm_message),
                ((TextView) create.get().findViewById(R.id.dialog_message)).getText().toString());
        typePin(create.get(), "2580");
        assertEquals(ValidateIdentityResult.OK, setUp[0]);
        assertTrue(create.get().isFinishing());
        // The finished activity's controller is taken through pause, stop and destroy so it does
        // not stay resumed.
        create.pause().stop().destroy();
    }

    @Test
    public void loginByPinChosenInSettingsCreatesThePinThatUnlocksNext() throws Exception {
        ActivityController<HomeActivity> home = startAndLogIn("demo", "demo123");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup();
        SettingsFragment general = generalTab(settings);
        // The timeout is chosen first, so the return after two minutes away at the end of this
        // test exceeds it.
        choose(general, R.string.pref_login_timeout, "1 minute");

        // PIN, but no PIN is set: the new PIN is asked first; backing out keeps Login
        choose(general, R.string.pref_login_method, general.getString(R.string.pin_type_desc));
        ActivityController<PinDialogActivity> create = nextStarted(PinDialogActivity.class);
        // The negative button leaves creation without a PIN, so the method must still read Login
        // afterwards.
        create.get().findViewById(R.id.dialog_button_negative).performClick();
        create.pause().stop().destroy();
        // Settings are paused and resumed and the tab is looked up again, so the summary read
        // below reflects the state after the PIN dialog has gone.
        settings.pause().resume();
        general = generalTab(settings);
        assertEquals(general.getString(R.string.login_type_desc),
                general.findPreference(general.getString(R.string.pref_login_method)).getSummary().toString());

        // again, and the PIN is made: PIN is the method
        choose(general, R.string.pref_login_method, general.getString(R.string.pin_type_desc));
        create = nextStarted(PinDialogActivity.class);
        // The same PIN entered twice creates it and finishes the dialog, after which the method's
        // summary must read PIN.
        typePin(create.get(), "2580");
        typePin(create.get(), "2580");
        assertTrue(create.get().isFinishing());
        create.pause().stop().destroy();
        settings.pause().resume();
        general = generalTab(settings);
        assertEquals(general.getString(R.string.pin_type_desc),
                general.findPreference(general.getString(R.string.pref_login_method)).getSummary().toString());
        settings.pause().stop().destroy();

        // the next unlock asks for that PIN, and it gets in
        awayForTwoMinutes(home);
        // With PIN as the method and the one-minute timeout, two minutes away lock the app and
        // start the PIN prompt.
        ActivityController<PinDialogActivity> unlock = nextStarted(PinDialogActivity.class);
        assertEquals(LifecycleState.LOCKED, XplatCoreLib.lifecycleState);
        typePin(unlock.get(), "2580");
        assertTrue(unlock.get().isFinishing());
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
    }

    /** Settings' General tab (its first) once resumed. */
    private static SettingsFragment generalTab(ActivityController<SettingsActivity> settings) throws InterruptedException {
        // The landing fragment keeps the tabs in its child fragment manager, where the first tab
        // is found under the tag "f0".
        FragmentManager tabs = settings.get().getSupportFragmentManager()
                .findFragmentByTag(SettingsActivity.FRAGMENT_TAG_SETTINGS_LANDING).getChildFragmentManager();
        // Waits until that fragment exists and is resumed, as it may not be resumed as soon as the
        // activity is.
        waitFor("the General tab", () -> tabs.findFragmentByTag("f0") != null && tabs.findFragmentByTag("f0").isResumed());
        return (SettingsFragment) tabs.findFragmentByTag("f0");
    }

    /** Taps the preference's row, picks the choice showing the text, then OK, as a user does. */
    private static void choose(SettingsFragment page, int key, String choice) {
        shadowOf(Looper.getMainLooper()).idle(); // a page resumed binds its rows to its list
        Preference preference = page.findPreference(page.getString(key));
        ListView rows = page.getListView();
        // Walks the rows and clicks the one whose item is this very preference, compared by
        // reference, which opens its choice dialog.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preference) rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The choice dialog is found under TAG_TIMEOUT for both preferences this test uses, the
        // timeout and the log-in method.
        ListDialogFragment list = (ListDialogFragment) page.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_TIMEOUT);
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            // Each item is compared with the choice by its string form; a choice that matches no
            // item clicks no row.
            if (choice.equals(String.valueOf(list.getListView().getAdapter().getItem(i)))) shadowOf(list.getListView()).performItemClick(i);
        }
        // android.R.id.button1 is the dialog's positive button, here OK, which applies the
        // selected row.
        list.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedAfterTheTimeoutInTheBackgroundAndUnlockedWithThePin() throws Exception {
        ActivityController<HomeActivity> home = startAndLogIn("demo", "demo123");
        setPin("2580");
        // unlock with the PIN after a minute away, as the settings' AuthMethodPreference and AuthTimeoutPreference store it
        XplatCoreLib.getXplatCore().getSettingsApi().setValidateUnlockSettings(IdentityType.PIN, 1);

        // half a minute away: still unlocked
        home.pause().stop();
        // 30 seconds are less than the one-minute timeout, so the return must not start the PIN
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        home.restart().resume();
        // The half-second idle gives any lock that the return would cause time to start before
        // wasStarted is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(wasStarted(PinDialogActivity.class));
        assertTrue(Base.getAccountManager().isLoggedIn());

        // swiped out of the recent apps, then back after two minutes: locked, the PIN is asked
        home.pause().stop();
        // onTaskRemoved is called on the service by hand, as when the app is swiped out of the
        // recent apps; the looper's clock then advances two minutes, past the timeout.
        Robolectric.buildService(ClearFromRecentsService.class).create().get().onTaskRemoved(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        home.restart().resume();
        ActivityController<PinDialogActivity> unlock = nextStarted(PinDialogActivity.class);
        assertEquals(LifecycleState.LOCKED, XplatCoreLib.lifecycleState);
        // While locked, the account manager no longer counts the user as logged in until the PIN
        // is given.
        assertFalse(Base.getAccountManager().isLoggedIn());

        typePin(unlock.get(), "1357");
        // A wrong PIN shows the invalid-PIN error formatted with 4 and keeps the prompt open; the
        // right PIN then finishes it and the log-in completes.
        assertEquals(unlock.get().getString(R.string.xplat_error_pin_invalid, 4), error(unlock.get()));
        assertFalse(unlock.get().isFinishing());
        typePin(unlock.get(), "2580");
        assertTrue(unlock.get().isFinishing());
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
        assertEquals(LifecycleState.LOGGED_IN, XplatCoreLib.lifecycleState);
    }
}
