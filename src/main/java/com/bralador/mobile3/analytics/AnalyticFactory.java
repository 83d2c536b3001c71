/*
 * Hands callers one analytics object that forwards each screen view, action and tag to both a
 * Google Analytics tracker and an Adobe measurement instance. The three implementations are nested
 * here, their single instances live in AnalyticsSingletons, and getAnalytics always returns the
 * combined one. The combined configureAnalytics must run first: it fills the shared static
 * measurement field that every Omniture call reads, records the app version and user type, then
 * starts the Google tracker. Account and surrogate-id events reach the Omniture instance through
 * the subscription made during that configuration.
 */
package com.bralador.mobile3.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.AccountChangeEvent;
import com.bralador.mobile.events.VendorSurrogateIdEvent;
import com.bralador.mobile.util.Util;

public class AnalyticFactory
{
    /**
     * Read by every Omniture method but assigned only in OmnitureAnalytics.configureAnalytics, so
     * configuration has to happen before any send or event handler runs.
     */
    static ADMS_Measurement measurement;

    /**
     * Loosely coupled analytics interface to be used in any application.
     */
    public interface Analytics
    {
        public void configureAnalytics(Context context);

        public void sendViewState(Activity activity, String state);

        public void sendAction(Activity activity, String action);

        public void sendTag(int tag, String value);
    }

    /**
     * Factory method that returns the analytics implementation in use.
     * @return combined Google and Omniture analytics
     */
    public static Analytics getAnalytics()
    {
        //Return google + omniture
        return GoogleOmnitureAnalytics.getInstance();
    }

    /**
     * Reports through the shared measurement field; which report suite it targets depends on
     * whether the build is a test build.
     */
    public static class OmnitureAnalytics implements Analytics {

        private static final String TRACKING_SERVER = "stats.example";
        private static final String TRACKING_RSID_PROD = "RSID_PROD_PLACEHOLDER";
        private static final String TRACKING_RSID_DEV = "RSID_DEV_PLACEHOLDER";

        public static OmnitureAnalytics getInstance()
        {
            return AnalyticsSingletons.omnitureAnalytics;
        }

        @Override
        public void configureAnalytics(Context context)
        {
            AnalyticFactory.measurement = ADMS_Measurement.sharedInstance(context);
            // Registering here means the @Subscribe handlers below start receiving account and
            // surrogate-id events only once configuration has run.
            Base.subscribe(this);
            AnalyticFactory.measurement.setSSL(true);
            // Test builds report to the dev suite with debug logging on; any other build goes to
            // the production suite on the same server.
            if (isDev())
            {
                AnalyticFactory.measurement.configureMeasurement(TRACKING_RSID_DEV, TRACKING_SERVER);
                AnalyticFactory.measurement.setDebugLogging(true);
            }
            else
            {
                AnalyticFactory.measurement.configureMeasurement(TRACKING_RSID_PROD, TRACKING_SERVER);
            }
        }

        // Set prop45 - vendorSurrogateID
        private void updateSurrogateID()
        {
            // Prop 45 is re-read from the account manager on each event, so it follows whichever
            // account is currently selected.
            AnalyticFactory.measurement.setProp(45, Base.getAccountManager().getSurrogateIdForSelectedAccount());
        }

        /**
         * Identifies the version name for reporting.
         */
        private void sendAppVersionName(Context context)
        {
            // Stays "0" when the package lookup fails, so eVar 10 would read "android:phone:v0"; a
            // version name of 2.1 gives "android:phone:v2.1".
            String versionName = "0";
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            AnalyticFactory.measurement.setEvar(10, "android:phone:v" + versionName);
            // One call therefore fills both eVar 10 and eVar 2.
            sendUserType();
        }

        /**
         * Identifies the user type for reporting.
         */
        private void sendUserType()
        {
            AnalyticFactory.measurement.setEvar(2, "android:phone:retail");
        }

        private boolean isDev()
        {
            return Util.TEST_BUILD;
        }

        @Override
        public void sendViewState(Activity activity, String state)
        {
            AnalyticFactory.measurement.trackAppState(state);
        }

        @Override
        public void sendAction(Activity activity, String action)
        {
            AnalyticFactory.measurement.trackEvents(action);
        }

        @Override
        public void sendTag(int tag, String value)
        {
            // Set the value and then call track() to send the hit, and then clear the tag.
            AnalyticFactory.measurement.setEvar(tag, value);
            // track() sends a hit with every variable currently set; clearing afterwards keeps
            // this value off later hits. For example, sendTag(5, "search") sets eVar 5, sends,
            // then resets eVar 5 to an empty string.
            AnalyticFactory.measurement.track();
            AnalyticFactory.measurement.setEvar(tag, "");
        }

        @Subscribe
        public void onAccountChange(AccountChangeEvent event)
        {
            updateSurrogateID();
        }

        @Subscribe
        public void onVendorSurrogateId(VendorSurrogateIdEvent event)
        {
            updateSurrogateID();
        }
    }

    /**
     * Only screen views are reported here; the action and tag methods do nothing.
     */
    public static class GoogleAnalytics implements Analytics
    {

        public static GoogleAnalytics getInstance()
        {
            return AnalyticsSingletons.googleAnalytics;
        }

        @Override
        public void configureAnalytics(Context context)
        {
            // Just obtains the EasyTracker for the context so it exists before sendViewState
            // fetches it again.
            EasyTracker.getInstance(context);
        }

        @Override
        public void sendViewState(Activity activity, String state)
        {
            Tracker v3EasyTracker = EasyTracker.getInstance(activity);

            // The state is set on the tracker under "&cd" first, so the app-view hit built below
            // is recorded under that name.
            v3EasyTracker.set("&cd", state);
            v3EasyTracker.send(MapBuilder
                    .createAppView()
                    .build());
        }

        @Override
        public void sendAction(Activity activity, String action)
        {
        }

        @Override
        public void sendTag(int tag, String value)
        {
        }
    }

    public static class GoogleOmnitureAnalytics implements Analytics
    {

        public static GoogleOmnitureAnalytics getInstance()
        {
            return AnalyticsSingletons.googleOmnitureAnalytics;
        }

        @Override
        public void configureAnalytics(Context context)
        {
            // Order matters: Omniture configuration assigns the shared measurement field that
            // sendAppVersionName then uses to set eVars 10 and 2.
            OmnitureAnalytics.getInstance().configureAnalytics(context);
            OmnitureAnalytics.getInstance().sendAppVersionName(context);
            GoogleAnalytics.getInstance().configureAnalytics(context);
        }

        @Override
        public void sendViewState(Activity activity, String state)
        {
            AnalyticsSingletons.googleAnalytics.sendViewState(activity, state);
            AnalyticsSingletons.omnitureAnalytics.sendViewState(activity, state);
        }

        @Override
        public void sendAction(Activity activity, String action)
        {
            // The Google sendAction is empty, so only the Omniture side records actions; sendTag
            // below works the same way.
            AnalyticsSingletons.googleAnalytics.sendAction(activity, action);
            AnalyticsSingletons.omnitureAnalytics.sendAction(activity, action);
        }

        @Override
        public void sendTag(int tag, String value)
        {
            AnalyticsSingletons.googleAnalytics.sendTag(tag, value);
            AnalyticsSingletons.omnitureAnalytics.sendTag(tag, value);
        }
    }
}
