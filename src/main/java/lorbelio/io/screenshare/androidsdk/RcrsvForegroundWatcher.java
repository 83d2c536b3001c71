package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class RcrsvForegroundWatcher {

    /**
     * Tracks foreground state from lifecycle callbacks of every activity. All state is static, so
     * every registered instance updates the same counters, and every read or write goes through
     * the shared mutex.
     */
    public static class RcrsvActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {

        /**
         * Delay in milliseconds before a freshly resumed activity may be captured.
         */
        private static final int RETURN_TO_FOREGROUND_SCREENSHOT_DELAY = 500;

        //********************************************//
        // Activity Lifecycle callback functions and variables
        //********************************************//


        private static final Object mutex = new Object();

        //is our app in the foreground?  We watch this because we never want to take a screenshot
        //  in the background, so we treat the app as if it is locked if it is in the background.
        private static int started = 0;
        private static int resumed = 0;
        private static int paused = 0;
        private static int stopped = 0;
        //this flag is set every time the activity resumes and cleared again after a short delay or on pause,
        //  this ensures we don't capture a screenshot of the app returning to the foreground.
        private static boolean justReturnedFromBackground = false;
        //the delay task of the latest resume; only it may clear justReturnedFromBackground
        private static TimerTask screenShotDelayTask;


        public RcrsvActivityLifecycleWatcher(){}

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized(RcrsvActivityLifecycleWatcher.mutex){
                started++;
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {
            synchronized(RcrsvActivityLifecycleWatcher.mutex){
                resumed++;
                justReturnedFromBackground = true;
            }

            // Each resume creates its own Timer. Only the latest resume's task clears the flag, 500 ms
            // after that resume, so an earlier resume's task cannot end a later quiet period.
            final Timer screenShotDelayTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    synchronized(RcrsvActivityLifecycleWatcher.mutex){
                        //we had just returned from the background, after the time fires it is safe to take a screenshot again.
                        if (screenShotDelayTask == this) justReturnedFromBackground = false;
                        screenShotDelayTimer.cancel();
                    }
                }
            };
            synchronized(RcrsvActivityLifecycleWatcher.mutex){
                screenShotDelayTask = task;
            }
            screenShotDelayTimer.schedule(task, RETURN_TO_FOREGROUND_SCREENSHOT_DELAY);
        }
        @Override
        public void onActivityPaused(Activity activity) {
            synchronized(RcrsvActivityLifecycleWatcher.mutex) {
                paused++;
                // Pausing clears the flag at once. This blocks capture through resumed > paused
                // instead, until the next resume starts a new quiet period.
                justReturnedFromBackground = false;
            }
        }
        @Override
        public void onActivityStopped(Activity activity) {
            synchronized(RcrsvActivityLifecycleWatcher.mutex) {
                stopped++;
            }
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * The app is in the foreground while resumes outnumber pauses. For example, 3 resumes and
         * 2 pauses means one activity is still resumed.
         */
        public static boolean isApplicationInForeground() {
            synchronized (RcrsvActivityLifecycleWatcher.mutex){
                return resumed > paused;
            }
        }

        /**
         * Capture is allowed only in the foreground and outside the quiet period that follows each
         * resume.
         */
        static boolean shouldGenerateApplicationScreenshot(){
            synchronized(  RcrsvActivityLifecycleWatcher.mutex){
                return (resumed > paused && !justReturnedFromBackground); //!justReturnedFromBackground checks to see if we are in the 500ms delay period
            }
        }
    }
}
