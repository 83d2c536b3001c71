/*
 * Drives the biometric unlock on Robolectric, starting from a device with a secure keyguard, one
 * enrolled fingerprint and a biometric manager that can authenticate. lockedWithBiometrics logs
 * the demo user in, makes biometrics the unlock method with a one-minute timeout and returns the
 * BiometricDialogActivity that appears after the app has been away. Each test then gives the
 * prompt's current session a result through ShadowBiometricPrompt: a failure and then a match, a
 * hardware error, or the negative button. It idles the main looper so the callbacks run, then
 * checks whether the flow ends logged in, at PasswordDialogActivity, or at LoginActivity after the
 * reset warning.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.AuthorizationApi;
import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.LoginMethodsType;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;


/** Unlock with biometrics (BiometricDialogActivity on Robolectric's biometric prompt) and its other log-in options. */
@RunWith(RobolectricTestRunner.class)
public class BiometricDialogActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before all tests of the class and ahead of the per-test device set-up, since
        // each test begins by logging in with the demo credentials.
        BackEndServer.startShared();
    }

    /**
     * Runs before each test, so every test starts from a device that reports a screen lock, a
     * detected sensor, an enrolled finger and a positive canAuthenticate answer.
     */
    @Before
    public void deviceWithAScreenLockAndAnEnrolledFinger() {
        Application app = RuntimeEnvironment.getApplication();
        // USE_BIOMETRIC covers the BiometricManager path and USE_FINGERPRINT the older
        // FingerprintManager one, so either check the code makes finds the permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        // One default fingerprint counts as an enrolled finger; with zero the fingerprint manager
        // would report none enrolled.
        sensor.setDefaultFingerprints(1);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        // Makes BiometricManager.canAuthenticate report success, which lockedWithBiometrics relies
        // on when it asserts the status READY.
        biometrics.setCanAuthenticate(true);
    }

    /** Logs in, sets biometric unlock after a minute, leaves the app for two and comes back: the prompt. */
    private static ActivityController<BiometricDialogActivity> lockedWithBiometrics() throws Exception {
        ActivityController<HomeActivity> home = startAndLogIn("demo", "demo123");
        AuthorizationApi authorization = XplatCoreLib.getXplatCore().getAuthorizationApi();
        // Checks the precondition early: if the device set-up did not make biometrics usable, the
        // test fails here rather than later at a prompt that never appears.
        assertEquals(BiometricStatus.READY, authorization.getBiometricStatus());
        assertTrue(authorization.getLoginMethods(LoginMethodsType.LOGIN).contains(IdentityType.BIOMETRIC));
        // A timeout of 1 with BIOMETRIC as the method; the two minutes away below are longer than
        // that minute, so returning to the app must lock it.
        XplatCoreLib.getXplatCore().getSettingsApi().setValidateUnlockSettings(IdentityType.BIOMETRIC, 1);

        awayForTwoMinutes(home);
        // The activity the app started next is expected to be the biometric prompt, and the
        // lifecycle must read LOCKED before any result is given.
        ActivityController<BiometricDialogActivity> prompt = nextStarted(BiometricDialogActivity.class);
        assertEquals(LifecycleState.LOCKED, XplatCoreLib.lifecycleState);
        return prompt;
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants. Idling first lets the requested
     * dialog become the latest one, and idling after the click lets its handler and any following
     * dialog or activity run before the caller checks.
     */
    private static void click(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMatchAfterAFailedOneUnlocks() throws Exception {
        ActivityController<BiometricDialogActivity> prompt = lockedWithBiometrics();

        // A single failed match must not end the prompt: the session stays open for another try,
        // which the isFinishing check confirms.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.get().isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prompt.get().isFinishing());
        // The account log-in is waited for rather than asserted at once, and only after it does
        // the lifecycle have to read LOGGED_IN.
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
        assertEquals(LifecycleState.LOGGED_IN, XplatCoreLib.lifecycleState);
    }

    @Test
    public void anUnavailableSensorFallsBackToThePassword() throws Exception {
        ActivityController<BiometricDialogActivity> prompt = lockedWithBiometrics();

        // ERROR_HW_UNAVAILABLE ends the biometric prompt and hands over to the password prompt,
        // while the app stays LOCKED because no identity has been validated yet.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_HW_UNAVAILABLE, "Sensor unavailable");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prompt.get().isFinishing());
        nextStarted(PasswordDialogActivity.class);
        assertEquals(LifecycleState.LOCKED, XplatCoreLib.lifecycleState);
    }

    @Test
    public void otherOptionsLogInAsANewUserAfterTheResetWarning() throws Exception {
        ActivityController<BiometricDialogActivity> prompt = lockedWithBiometrics();

        // ERROR_NEGATIVE_BUTTON is what the prompt's other-options button reports; instead of
        // failing it must open the other log-in options dialog, whose title is compared with the
        // resource string.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Use other options");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prompt.get().getString(R.string.xplat_other_login_options_dialog_title_login),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // The new-user choice is made twice: the first warning is declined to show that it returns
        // to the options with the prompt still open, and the second is accepted.
        click(DialogInterface.BUTTON_NEGATIVE);   // log in as a new user
        click(DialogInterface.BUTTON_NEUTRAL);    // "No" on the reset warning: back to the options
        assertFalse(prompt.get().isFinishing());
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);   // "Yes, continue"

        // Accepting ends the prompt and starts the web log-in with no account logged in, and the
        // unlock method has fallen back to LOGIN, the reset the warning announced.
        assertTrue(prompt.get().isFinishing());
        nextStarted(LoginActivity.class);
        assertEquals(LifecycleState.LOGGING_IN, XplatCoreLib.lifecycleState);
        assertFalse(Base.getAccountManager().isLoggedIn());
        assertEquals(IdentityType.LOGIN, XplatCoreLib.getXplatCore().getSettingsApi().getAuthSettings().getUnlockValidationMethod());
    }
}
