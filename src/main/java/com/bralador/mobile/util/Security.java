/*
 * Decides whether the Android device looks rooted from three separate probes: a "test-keys" marker
 * in the build tags, a Superuser APK on the system partition, and whether running which for su
 * prints anything. Each probe can be called alone, and isDeviceRooted reports true as soon as one
 * of them does.
 */
package com.bralador.mobile.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Security {
    private static final String TAG = Security.class.getName();

    private static final String[] TEST_KEYS = new String[] {"test-keys"};
    private static final String[] TEST_APKS = new String[] {
            "/system/app/Superuser.apk"
    };
    private static final String[] WHICH_SU = {"/system/xbin/which", "su"};

    /**
     * The short-circuit OR keeps this order, so the su command is only spawned when both the
     * build-tag check and the file check return false.
     */
    public static boolean isDeviceRooted() {
        return checkBuildTags()
                || checkSuperUserApk()
                || checkExecSu();
    }

    public static boolean checkBuildTags() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, and that counts as not rooted.
        if (tags != null) {
            for (String key : TEST_KEYS) {
                if (tags.contains(key)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean checkSuperUserApk() {
        for (String path : TEST_APKS) {
            File su = new File(path);
            if (su.exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkExecSu() {
        // A failure to start the command or an empty output gives false; any output line reports
        // true.
        List<String> lines = exec(WHICH_SU);
        return lines != null && !lines.isEmpty();
    }

    // Returns the command's output lines, or null if the command could not be started.
    private static List<String> exec(String[] command) {
        Process process = null;
        try {
            // The array form runs the which binary directly with su as its argument, without a
            // shell, so a missing binary makes exec throw.
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }

        List<String> lines = new ArrayList<String>();
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

        // A read error ends the loop quietly, and the lines collected before it are still
        // returned.
        try {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
        } finally {
            // Each close sits in its own try, so a failure closing one stream still lets the other
            // close.
            try {in.close();} catch (IOException ioe) {}
            try {out.close();} catch (IOException ioe) {}
        }

        return lines;
    }
}
