/*
 * Tests FingerprintDialogActivity on its own, without a log-in, against Robolectric's fingerprint
 * sensor shadow. prompt() builds the activity from createIntent with the username, fallback and
 * showLoginOption parameters and a BiometricCallback that appends every result to the results
 * list. The tests then drive the sensor and read the instructions text and whether the neutral
 * fallback button is visible. One test feeds a rejected and then an accepted finger; the other has
 * no finger enrolled and cancels.
 */
package com.bralador.xplat.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralador.xplat.core.BiometricCallback;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.ValidateIdentityResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fingerprint prompt that AuthServiceImpl.requestBiometric starts on Android 9 and older
 * (FingerprintDialogActivity with FingerprintHelper), on Robolectric's fingerprint sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each callback result in arrival order; JUnit creates a new instance for every test
     * method, so each test starts with an empty list.
     */
    private final List<ValidateIdentityResult> results = new ArrayList<>();

    @Before
    public void deviceWithAScreenLockAndAFingerprintSensor() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // No finger is enrolled here, unlike in the biometric test: the first test enrolls one
        // itself and the second relies on there being none.
        sensor().setIsHardwareDetected(true);
    }

    private ShadowFingerprintManager sensor() {
        // Each call extracts the shadow of the application's fingerprint service, so the set-up
        // and the tests configure that same service.
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** The prompt as the core asks for it (AuthServiceImpl's parameters). */
    private ActivityController<FingerprintDialogActivity> prompt() {
        Bundle params = new Bundle();
        params.putString("username", "demo");
        params.putString("fallback", "password");
        params.putString("showLoginOption", "show");
        // setup() takes the activity through create, start and resume, and the looper is then
        // idled so any work posted during start-up has run before a test reads the views.
        ActivityController<FingerprintDialogActivity> prompt = Robolectric.buildActivity(FingerprintDialogActivity.class,
                FingerprintDialogActivity.createIntent(app, params, new BiometricCallback() {
                    @Override
                    public void result(ValidateIdentityResult result) {
                        // Appends rather than overwrites, so a test can assert both that nothing
                        // has been reported yet and exactly which results arrived, in order.
                        results.add(result);
                    }
                })).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    private static String instructions(FingerprintDialogActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.instructions)).getText().toString();
    }

    private static boolean fallbackShown(FingerprintDialogActivity dialog) {
        // The neutral button is the password fallback; its visibility is the test's sign that the
        // fallback is offered.
        return dialog.findViewById(R.id.dialog_button_neutral).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aRejectedFingerOffersThePasswordAndAnAcceptedOneUnlocks() {
        ShadowFingerprintManager sensor = sensor();
        // The finger is enrolled before the prompt is built, so the prompt opens with the normal
        // instructions and not with the not-enrolled message the other test expects.
        sensor.setDefaultFingerprints(1);
        FingerprintDialogActivity dialog = prompt().get();
        // The expected text is formatted with d●●o, the form the prompt shows for the username
        // "demo" that prompt() passes in.
        assertEquals(dialog.getString(R.string.xplat_fingerprint_msg_instructions, "d●●o"), instructions(dialog));
        assertFalse(fallbackShown(dialog));

        // A failed match reports nothing to the callback; the dialog stays open, shows the
        // fallback and switches to the try-again instructions.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(fallbackShown(dialog));
        assertEquals(dialog.getString(R.string.xplat_fingerprint_try_again_msg_instructions), instructions(dialog));

        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // A success delivers exactly one OK and finishes the dialog; comparing the whole list
        // would also catch any stray result from the earlier failure.
        assertEquals(List.of(ValidateIdentityResult.OK), results);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutEnrolledFingersThePromptSaysSoAndThePasswordIsTheWayOut() {
        // Without setDefaultFingerprints the sensor has no enrolled finger, so the prompt opens
        // with the not-enrolled message.
        FingerprintDialogActivity dialog = prompt().get();
        assertEquals(dialog.getString(R.string.xplat_fingerprint_msg_not_enrolled, "d●●o"), instructions(dialog));

        // With no finger enrolled, the negative button is the way out: it reports a single
        // CANCELED and finishes the activity.
        dialog.findViewById(R.id.dialog_button_negative).performClick();
        assertEquals(List.of(ValidateIdentityResult.CANCELED), results);
        assertTrue(dialog.isFinishing());
    }
}
