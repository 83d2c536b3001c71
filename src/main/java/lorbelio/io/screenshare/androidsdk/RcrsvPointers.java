/*
 * Draws guest pointer images as a system overlay window above the current activity, and adds a
 * second 1x1 overlay window whose only job is to forward touches made elsewhere on screen to the
 * session. The constructor builds both windows' layout params and then calls
 * updateViewRelatedItems, which takes the window manager and inflater from the session's current
 * activity, removes any attached overlays and re-creates them on the UI thread. update() then
 * walks the guest list and either animates an existing pointer or creates a missing one, keyed by
 * guest id in the pointers map. containerViewCount, guarded by mutex, records whether the overlays
 * have been created (1) or removed (0). Work that touches views is posted through the current
 * activity's runOnUiThread.
 */
package lorbelio.io.screenshare.androidsdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

class RcrsvPointers {

    private GuestList guestList;
    private RcrsvSession session;

    /**
     * Maps guest id to that guest's pointer view; clearing it makes the next update() create every
     * pointer again.
     */
    private HashMap<String, ImageView> pointers = new HashMap<>();
    private RelativeLayout containerView = null;
    private LinearLayout touchListenerView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams pointerContainerLayoutParams = new WindowManager.LayoutParams(); // Params for the mouse pointers
    private WindowManager.LayoutParams touchListenerLayoutParams = new WindowManager.LayoutParams();
    private LayoutInflater layoutInflater = null;
    private DisplayMetrics displayMetrics = null;
    /**
     * Set to 1 by re_createPointerViews and back to 0 by removeRcrsvPointers;
     * shouldCreateContainerView reports whether it is 0.
     */
    private int containerViewCount = 0; // A counter to keep track of container views created
    private final Object mutex = new Object(); // used to synchronize getting containerViewCount


    private Size pointerSize;
    /**
     * Status bar height in pixels; it keeps its previous value (0 at first) when the platform
     * resource can't be found.
     */
    private long topBarHeight;
    private ContentResolver contentResolver;

    private static final String SHOW_TOUCHES = "show_touches";
    /**
     * Used as the alpha of the container window and by showAll; individual pointers are set to
     * 0.5f directly elsewhere.
     */
    private final float pointerAlpha = 0.5f;

    RcrsvPointers(GuestList guestList, RcrsvSession session) {
        this.contentResolver = session.currentActivity.getApplication().getContentResolver();
        this.guestList = guestList;
        this.session = session;

        int deviceType;
        int pixelFormat;
        // Oreo and later take TYPE_APPLICATION_OVERLAY with a translucent format; earlier versions
        // use TYPE_TOAST with a transparent format.
        if (Common.currentAndroidVersionGreaterThanOrEqualToOreo) {
            deviceType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            pixelFormat = PixelFormat.TRANSLUCENT;
        } else {
            deviceType = WindowManager.LayoutParams.TYPE_TOAST;
            pixelFormat = PixelFormat.TRANSPARENT;
        }

        float density = this.session.getDisplayMetrics().density;
        // The image is sized in dp and converted to pixels, e.g. at density 2.0 this gives 76 x 94
        // px.
        int pointerWidth = 38; // these are the width/height dps of the pointer image
        int pointerHeight = 47;
        int widthPx = Math.round(pointerWidth * density);
        int heightPx = Math.round(pointerHeight * density);
        pointerSize = new Size(widthPx, heightPx);

        pointerContainerLayoutParams.type = deviceType;
        // The pointer window can't take focus or touches, so every touch passes through to the app
        // underneath.
        pointerContainerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN; // This parameter combination makes sure it doesnt consume touches
        pointerContainerLayoutParams.format = pixelFormat;
        pointerContainerLayoutParams.alpha = pointerAlpha;

        touchListenerLayoutParams.type = deviceType;
        // With FLAG_WATCH_OUTSIDE_TOUCH the 1x1 window in the top-left corner receives
        // ACTION_OUTSIDE events for touches anywhere else, without consuming them.
        touchListenerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // Only watches touches outside the 1x1 view
        touchListenerLayoutParams.format = pixelFormat;
        touchListenerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        touchListenerLayoutParams.width = 1;
        touchListenerLayoutParams.height = 1;

        updateViewRelatedItems();
    }

    void updateViewRelatedItems() {
        try {
            // Get window manager and layout inflator from current activity context
            Activity currentActivity = this.session.getCurrentActivity();
            windowManager = currentActivity.getWindowManager();
            layoutInflater = currentActivity.getLayoutInflater();
            displayMetrics = session.getDisplayMetrics();


            // Removal and re-creation are both posted to the UI thread in this order, so the old
            // overlay windows are removed before new ones are added.
            if(containerView != null && containerView.getParent() != null) {
                removeRcrsvPointers();
            }

            // Looks up the platform's status_bar_height dimension; a result of 0 means it was not
            // found and topBarHeight is left alone.
            int statusBarIdentifier = session.getCurrentActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(statusBarIdentifier > 0) {
                topBarHeight = session.getCurrentActivity().getResources().getDimensionPixelSize(statusBarIdentifier);
            }

            runOnUiThread(() -> {
                // Checked when the runnable runs, not when it is posted, since the session may end
                // in between.
                if (session.inSession()) {
                    re_createPointerViews();
                }
            });
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Could not init windowManager nor layoutInflater due to wrong session state");
        }
    }

    private void re_createPointerViews() {
        // Create container layout view for mouse pointers to live in
        try {
            // Both layouts are inflated with no parent, which is why the touch listener's layout
            // params are set explicitly before it is added.
            containerView = (RelativeLayout) layoutInflater.inflate(R.layout.pointer_container, null);
            touchListenerView = (LinearLayout) layoutInflater.inflate(R.layout.touch_listener, null);
            touchListenerView.setLayoutParams(touchListenerLayoutParams);
            touchListenerView.setOnTouchListener(touchListener);

            windowManager.addView(containerView, pointerContainerLayoutParams);
            windowManager.addView(touchListenerView, touchListenerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written under the same lock that shouldCreateContainerView reads it with.
        synchronized (mutex) {
            containerViewCount = 1;
        }

        // Recreate all the pointers again
        for (RcrsvGuest guest : this.guestList.Guests.values()) {
            createMousePointerView(guest);
        }
    }

    /**
     * True only before the overlays have been created or after a removal has run.
     */
    boolean shouldCreateContainerView() {
        synchronized (mutex) {
            Log.d("Rcrsv_Debug", "shouldCreateContainerView " + containerViewCount);
            return containerViewCount ==  0;
        }
    }

    private void createMousePointerView(RcrsvGuest guest) {
        // The host never gets a pointer.
        if(!guest.getIsHost()) {
            try {
                // Uses the configured pointer layout, falling back to the default pointer image
                // when that inflation yields null.
                ImageView pointerView = (ImageView) layoutInflater.inflate(this.session.rcrsvConfiguration.getPointerId(), null);

                // Layout the view items
                if(pointerView == null) {
                    pointerView = (ImageView) layoutInflater.inflate(R.layout.pointer_image, null);
                }

                // Hidden guests still get a view, only with alpha 0, so later updates can move it
                // and make it visible.
                if(guest.getIsHidden()) {
                    pointerView.setAlpha(0f);
                } else {
                    pointerView.setAlpha(0.5f);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A coordinate past the screen edge is clamped near the edge, e.g. height 1920,
                // pointer height 94 and status bar 48 give a top margin of 1920 - 94 - 48 - 20 =
                // 1758; width 1080 with pointer width 76 gives a left margin of 984. In-range
                // coordinates are used as they are.
                layoutParams.topMargin = guest.getCoords().y > this.displayMetrics.heightPixels ? (int) (this.displayMetrics.heightPixels - pointerSize.height - topBarHeight - 20) : guest.getCoords().y;
                layoutParams.leftMargin = guest.getCoords().x > this.displayMetrics.widthPixels ? this.displayMetrics.widthPixels - pointerSize.width - 20 : guest.getCoords().x;
                // Registering the view here makes later update() passes animate it instead of
                // creating a second one.
                this.pointers.put(guest.getId(), pointerView);
                pointerView.setLayoutParams(layoutParams);
                containerView.addView(pointerView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only outside touches are forwarded, in raw screen coordinates; returning false
            // leaves the event unconsumed.
            if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                session.receivedTouch(event.getRawX(), event.getRawY());
            }
            return false;
        }
    };

    /**
     * Expects a pointer for this guest to be in the map already; update() checks containsKey
     * before calling.
     */
    private void updateMousePointerPosition(RcrsvGuest guest) {
        if(!guest.getIsHost()) {
            ImageView pointerView = this.pointers.get(guest.getId());
            if(guest.getIsHidden()) {
                pointerView.setAlpha(0f);
            } else {
                pointerView.setAlpha(0.5f);
            }

            int newX = guest.getCoords().x;
            // The Y target is raised by the status bar height, e.g. y 500 with a 48 px bar moves
            // the pointer to 452.
            int newY = guest.getCoords().y - (int)topBarHeight;

            // Each axis animates over 15 ms from the view's current position, and both animators
            // are started together.
            ObjectAnimator animateX = ObjectAnimator.ofFloat(pointerView, View.X, pointerView.getX(), newX);
            ObjectAnimator animateY = ObjectAnimator.ofFloat(pointerView, View.Y, pointerView.getY(), newY);
            animateX.setDuration(15);
            animateY.setDuration(15);
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            animateX.addListener(listener);
            animateY.addListener(listener);
            animateX.start();
            animateY.start();
        }
    }

    void removeRcrsvPointers() {
        // Posted to the UI thread; a failed removal, e.g. views that were never added, is ignored
        // so the counter reset and map clear still run.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // removeViewImmediate detaches the windows synchronously, before the
                        // counter is reset.
                        windowManager.removeViewImmediate(containerView);
                        windowManager.removeViewImmediate(touchListenerView);
                    } catch (Exception e) {
                        Log.d("Rcrsv_Debug", "View does not exist to be removed; catch and ignore");
                    }

                    synchronized (mutex) {
                        containerViewCount = 0;
                    }
                    // Clearing the map makes the next update() create a fresh pointer for every
                    // guest.
                    pointers.clear();
                } catch (Exception e) {
                    Log.d("Rcrsv_Debug", "We have an error in the removeRcrsvPointers runnable. " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    void update() {
        // Does nothing outside a session; otherwise it posts one pass over all guests.
        if(this.session != null && this.session.inSession()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (RcrsvGuest guest : guestList.Guests.values()) {
                        if (guest.getIsHost()) {
                            continue; // We don't care about updating the host from here
                        }

                        // Guests that joined since the last pass get a new pointer; known guests
                        // are animated to their new coordinates.
                        if (pointers.containsKey(guest.getId())) {
                            updateMousePointerPosition(guest);
                        } else {
                            createMousePointerView(guest);
                        }
                    }
                }
            });
        }
    }

    // Hides all pointers
    void hideAll() {
        // hideAll and showAll change the views directly instead of posting, so they run on the
        // caller's thread.
        for(String id : this.pointers.keySet()) {
            this.pointers.get(id).setAlpha(0f);
        }
    }

    void showAll() {
        for(String id : this.pointers.keySet()) {
            // Makes every pointer visible again, including those of guests marked hidden.
            this.pointers.get(id).setAlpha(pointerAlpha);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        synchronized (runnable) {
            try {
                // If there is no current activity, the exception is logged and the runnable is
                // dropped without running.
                this.session.getCurrentActivity().runOnUiThread(runnable);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Rcrsv_Debug", "no session for running on UI thread due to no activity? " + e.getMessage());
            }
        }
    }
}
