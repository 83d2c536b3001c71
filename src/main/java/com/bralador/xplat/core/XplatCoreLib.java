package com.bralador.xplat.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.bralador.xplat.core.tasks.ClearFromRecentsService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The xPlat C++ library. The library should be initialized in coordination with application lifecycle
 * events. The static methods below are made available for the initialization process. Additionally,
 * plugins should use the registration methods below to register as application-wide listeners.
 */
public class XplatCoreLib {

    public static boolean TEST_BUILD = false;

    private static XplatCore xplatCore;
    private static PlatformServices platformServices;
    private static Context applicationContext;

    private static UriHandler uriHandler;

    static {
        //noinspection UnsecureLoadLibrary
        System.loadLibrary("xplat_core");
        // Runs once, on first use of the class. create() is native, so the library has to be
        // loaded before it is called.
        xplatCore = XplatCore.create();
    }

    /**
     * Starts as BACKGROUND, so the first appWentToForeground reaches native code while an initial
     * appWentToBackground is dropped.
     */
    private static ApplicationState applicationState = ApplicationState.BACKGROUND;
    /**
     * Starts as LOCKED and changes only through fireLifecycleChanged.
     */
    public static LifecycleState lifecycleState = LifecycleState.LOCKED;

    private static List<LifecycleCallback> lifecycleCallbackList = new ArrayList<>();
    private static List<TaggingCallback> taggingCallbackList = new ArrayList<>();
    private static Set<Activity> activitiesList = new HashSet<>();

    /**
     * Add a listener for lifecycle events
     *
     * @param callback The callback
     */
    public static void addLifecycleListener(LifecycleCallback callback) {
        // A duplicate add is ignored, so each listener is notified once per event.
        if (!lifecycleCallbackList.contains(callback)) {
            lifecycleCallbackList.add(callback);
        }
    }

    /**
     * Remove a lifecycle listener
     *
     * @param callback The callback
     */
    public static void removeLifecycleListener(LifecycleCallback callback) {
        lifecycleCallbackList.remove(callback);
    }

    /**
     * Add a listener for tagging events
     *
     * @param taggingCallback The callback
     */
    public static void addTaggingListener(TaggingCallback taggingCallback) {
        if (!taggingCallbackList.contains(taggingCallback)) {
            taggingCallbackList.add(taggingCallback);
        }
    }

    /**
     * Remove a tagging listener
     *
     * @param callback The callback
     */
    public static void removeTaggingListener(TaggingCallback callback) {
        taggingCallbackList.remove(callback);
    }

    /**
     * Getter for the URI handler. The URI handler is used by xPlat internals when it needs to
     * handle a URI.
     *
     * @return The handler
     */
    public static UriHandler getUriHandler() {
        return uriHandler;
    }

    /**
     * Setter for the URI handler
     *
     * @param uriHandler The handler
     */
    public static void setUriHandler(UriHandler uriHandler) {
        XplatCoreLib.uriHandler = uriHandler;
    }

    private static void fireLifecycleChanged(LifecycleState state, ErrorResponse error) {

        // Stored before listeners run, so any listener that reads lifecycleState sees the new
        // value.
        lifecycleState = state;

        // If a listener adds or removes listeners during this loop, the ArrayList iterator throws
        // ConcurrentModificationException.
        for (LifecycleCallback callback : lifecycleCallbackList) {
            callback.lifecycleStateChanged(state, error);
        }
    }

    private static void fireReportPageView(String pageName) {

        for (TaggingCallback callback : taggingCallbackList) {
            callback.reportPageView(pageName);
        }
    }

    /**
     * The initial setup for the library.
     *
     * @param context          A context for use in setting up this library. Typically this will
     *                         be a reference to the Application
     * @param storageTypeLower The storage type; "secure" when null or blank
     * @param configResourceId The configuration file resource id
     */
    public static void initialize(Context context, String storageTypeLower, int configResourceId) {

        String storageType = storageTypeLower;
        // A null, empty or blank value falls back to "secure". Any other value is trimmed before
        // use.
        if (storageType == null || storageType.trim().isEmpty()) {
            storageType = "secure";
        }

        // Kept for appWentToForeground, which fails if it runs before initialize.
        applicationContext = context;

        // set up the platform services
        platformServices = new PlatformServicesImpl(context, storageType.trim());
        getXplatCore().registerPlatformServices(platformServices);

        String configString = readConfig(context, configResourceId);
        // An unreadable resource throws before anything is applied. The returned ErrorResponse is
        // ignored.
        getXplatCore().setConfiguration(configString);

        // Forwards native lifecycle events to every listener added through addLifecycleListener.
        getXplatCore().registerLifecycleCallback(new LifecycleCallback() {
            @Override
            public void lifecycleStateChanged(@Nonnull LifecycleState state, ErrorResponse error) {
                XplatCoreLib.fireLifecycleChanged(state, error);
            }
        });

        getXplatCore().registerTaggingCallback(new TaggingCallback() {
            @Override
            public void reportPageView(@Nonnull String pageName) {
                XplatCoreLib.fireReportPageView(pageName);
            }
        });

    }

    /**
     * Set a new xPlat configuration read from the given raw resource.
     *
     * @param context          A context for use in reading the configuration file
     * @param configResourceId The configuration file resource id
     */
    public static void setConfiguration(Context context, int configResourceId) {
        getXplatCore().setConfiguration(readConfig(context, configResourceId));
    }

    /**
     * A simple global setter for TEST_BUILD. This indicates to the native library that we are testing the app currently.
     *  @param testBuild If true, indicates this is a test build
     */
    public static void setTestBuild(boolean testBuild) {
        TEST_BUILD = testBuild;
        getXplatCore().setTestBuild(TEST_BUILD);
    }

    /**
     * Getter for the xPlat C++ library proxy instance
     *
     * @return The XplatCore
     */
    public static XplatCore getXplatCore() {
        return xplatCore;
    }

    /**
     * Getter for the xPlat platform services implementer (PlatformServicesImpl)
     *
     * @return The PlatformServices
     */
    public static PlatformServices getPlatformServices() {
        return platformServices;
    }

    /**
     * Indicate to C++ library that application is backgrounding
     */
    public static void appWentToBackground() {
        setApplicationState(ApplicationState.BACKGROUND);
    }

    /**
     * Indicate to C++ library that application is foregrounding
     */
    public static void appWentToForeground() {
        setApplicationState(ApplicationState.FOREGROUND);
        // Runs on every switch to foreground. It needs applicationContext from initialize().
        ClearFromRecentsService.enqueueWork(applicationContext, new Intent(applicationContext, ClearFromRecentsService.class));
    }

    private static void setApplicationState(ApplicationState state) {

        // Repeating the current state is not forwarded to native code.
        if (applicationState != state) {
            applicationState = state;
            getXplatCore().setApplicationState(state);
        }
    }

    /**
     * Convenience method for reading configuration file resource as a string
     *
     * @param context A context to use for reading the file
     * @param resId   The configuration file resource id
     * @return The contents of the file as a string
     */
    public static String readConfig(Context context, int resId) {
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes the stream. Any exception is rethrown unchecked, so no partial
        // contents are returned.
        try (InputStream inputStream = context.getResources().openRawResource(resId)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
            String line;
            while ((line = in.readLine()) != null) stringBuilder.append(line).append("\n");
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read configuration resource", e);
        }

        return stringBuilder.toString();
    }

    /**
     * Creates default activity lifecycle callback handler
     *
     * @return XplatCoreActivityLifecycleCallbacks
     */
    public static Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new XplatCoreActivityLifecycleCallbacks();
    }

    /**
     * Getter for set of current application activities
     *
     * @return Set of activities
     */
    public static Set<Activity> getActivities() {
        // Read-only view backed by the live set, so later additions and removals show through it.
        return Collections.unmodifiableSet(activitiesList);
    }

    /**
     * Treats the app as backgrounded only after no activity has been started for
     * BACKGROUND_CHECK_TIME. Moving between activities therefore does not toggle the state.
     */
    private static class XplatCoreActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Delay in milliseconds.
         */
        private final int BACKGROUND_CHECK_TIME = 2000;
        private int activityCount = 0;
        private boolean foreground = false;
        private Runnable checker;
        /**
         * The no-argument Handler binds to the Looper of the creating thread. The checker runs on
         * that thread, and creation fails on a thread without a Looper.
         */
        private Handler handler = new Handler();

        private XplatCoreActivityLifecycleCallbacks() {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activitiesList.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

            activitiesList.add(activity);
            updateActivityCount(1);

            // A start within the delay cancels the pending switch to background.
            if (checker != null) {
                handler.removeCallbacks(checker);
                checker = null;
            }

            // The flag stops appWentToForeground from firing on every activity start.
            if (!foreground) {
                appWentToForeground();
                foreground = true;
            }
        }

        @Override
        synchronized public void onActivityResumed(Activity activity) {

        }

        @Override
        synchronized public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            // onActivityStarted adds to the set again, so an activity that is stopped and then
            // started again is listed once more.
            activitiesList.remove(activity);
            updateActivityCount(-1);

            // A configuration change, such as rotation, starts no timer because a new instance
            // starts right away.
            if (!activity.isChangingConfigurations() && activityCount == 0) {
                handler.postDelayed(checker = new Runnable() {
                    @Override
                    public void run() {
                        foreground = false;

                        appWentToBackground();
                    }
                }, BACKGROUND_CHECK_TIME);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activitiesList.remove(activity);
        }

        private void updateActivityCount(int delta) {
            activityCount += delta;
        }
    }

    /**
     * An interface for a URI handler. This gives client applications an opportunity to handle a URI.
     */
    public interface UriHandler {
        /**
         * Handles a URI
         *
         * @param uri The URI to handle
         * @return True if the URI was handled, false otherwise
         */
        boolean handleUri(Uri uri);
    }

}
