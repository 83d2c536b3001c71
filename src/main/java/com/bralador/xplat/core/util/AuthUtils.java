/*
 * Classifies the device's biometric support into BiometricType and BiometricStatus values. On API
 * levels above P it asks androidx BiometricManager, and for the type it also checks
 * FingerprintManager hardware detection. On P and below it uses only FingerprintManager and
 * KeyguardManager. Each status check runs in a fixed order, so the first failing condition decides
 * the result, and that order differs between the two paths.
 */
package com.bralador.xplat.core.util;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.biometric.BiometricManager;

import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.BiometricType;

public class AuthUtils {

    public static BiometricType getBiometricType(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getBiometricTypeFace(context);
        }
        return getBiometricTypeFingerprint(context);
    }

    private static BiometricType getBiometricTypeFace(Context context) {
        boolean hasFingerprint = hasFingerprintHardware(context);
        boolean hasOther = hasBiometricHardware(context);
        // Fingerprint hardware plus usable biometric hardware gives TOUCH. Biometric hardware
        // without fingerprint gives FACE. No usable biometric hardware gives NONE, even when
        // fingerprint hardware is detected.
        if (hasFingerprint && hasOther) {
            return BiometricType.TOUCH;
        }

        if (!hasFingerprint && hasOther) {
            return BiometricType.FACE;
        }

        return BiometricType.NONE;
    }

    private static BiometricType getBiometricTypeFingerprint(Context context) {
        // Only missing hardware yields NOT_AVAILABLE, so a device with a sensor but no permission
        // or no enrolled prints still reports TOUCH.
        if (getFingerprintState(context) != BiometricStatus.NOT_AVAILABLE) {
            return BiometricType.TOUCH;
        }
        return BiometricType.NONE;
    }

    public static BiometricStatus getBiometricStatus(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getFaceState(context);
        }
        return getFingerprintState(context);
    }

    private static BiometricStatus getFaceState(Context context) {
        // Checks run as permission, then secure lock screen, then hardware, then enrolment; e.g. a
        // device with no biometric hardware and no lock screen reports NOT_SECURE, not
        // NOT_AVAILABLE.
        if (context.checkSelfPermission(Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_DENIED) {
            return BiometricStatus.NOT_PERMITTED;
        }

        KeyguardManager keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardMgr == null || !keyguardMgr.isKeyguardSecure()) {
            return BiometricStatus.NOT_SECURE;
        }

        if (!hasBiometricHardware(context)) {
            return BiometricStatus.NOT_AVAILABLE;
        }

        BiometricManager manager = BiometricManager.from(context);
        // Only the none-enrolled code maps to NOT_ENROLLED; other codes that passed
        // hasBiometricHardware fall through to READY.
        if (manager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            return BiometricStatus.NOT_ENROLLED;
        }

        return BiometricStatus.READY;
    }

    private static boolean hasFingerprintHardware(Context context) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return (manager != null && manager.isHardwareDetected());
    }

    private static boolean hasBiometricHardware(Context context) {
        int canAuthenticate = BiometricManager.from(context).canAuthenticate();
        // Any code other than these two counts as present hardware, including the none-enrolled
        // code.
        return canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && canAuthenticate != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    public static BiometricStatus getFingerprintState(Context context) {
        // All four facts are gathered first; a null manager makes the hardware and enrolment flags
        // false. The private overload then ranks them.
        int permissionResult = context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);

        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        boolean hardwareDetected = (manager != null && manager.isHardwareDetected());
        boolean hasEnrolled = (manager != null && manager.hasEnrolledFingerprints());

        KeyguardManager keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isSecure = (keyguardMgr != null && keyguardMgr.isKeyguardSecure());

        return getFingerprintState(permissionResult, hardwareDetected, hasEnrolled, isSecure);
    }

    private static BiometricStatus getFingerprintState(int permissionResult, boolean hardwareDetected, boolean hasEnrolled, boolean isSecure) {
        // Hardware comes before permission here, unlike getFaceState; e.g. no sensor and no
        // permission gives NOT_AVAILABLE.
        if (!hardwareDetected) {
            return BiometricStatus.NOT_AVAILABLE;
        }
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            return BiometricStatus.NOT_PERMITTED;
        }
        if (!hasEnrolled) {
            return BiometricStatus.NOT_ENROLLED;
        }
        if (!isSecure) {
            return BiometricStatus.NOT_SECURE;
        }

        return BiometricStatus.READY;
    }
}
