/*
 * Lets a user drag list rows by a handle and reports each drop as a move to a ReorderAdapter. A
 * public touch listener, for a handle view whose direct parent is the row, starts a DragView with
 * the row's position. While the drag lasts, the list's onTouchEvent moves the floating image and
 * scrolls near the edges. Ending the gesture calls DragView.stop, which fires mDropListener, and
 * that listener turns the image's last screen position into a target index. The DragView and the
 * adapter reference are the state these steps share.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bralador.mobile3.R;

/**
 * Extends {@link android.widget.ListView} to allow for custom fields editor reordering.
 */
public class ReorderableCustomColumnListView extends ListView {
    public static final String TAG = ReorderableCustomColumnListView.class.getSimpleName();
    /**
     * Same object that is handed to ListView, kept typed so the drop listener can call OnMoveItem;
     * null when no adapter is set.
     */
    private ReorderAdapter mReorderAdapter;
    private DragView mDragView;

    public ReorderableCustomColumnListView(Context context) {
        this(context,null);
    }

    public ReorderableCustomColumnListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ReorderableCustomColumnListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mDropListener is a field initializer, so it is already assigned when this constructor
        // body runs.
        mDragView = new DragView(context,mDropListener);
    }

    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // The adapter must implement ReorderAdapter; any other ListAdapter makes this cast
            // throw ClassCastException.
            mReorderAdapter = (ReorderAdapter) adapter;
        } else {
            mReorderAdapter = null;
        }
        super.setAdapter(mReorderAdapter);
    }

    public OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // The handle's parent is taken as the row, so getPositionForView yields the
                // adapter position that becomes the drag data.
                View item = (View) v.getParent();
                // dragDeltaY is the touch y within the handle minus the handle's top; start
                // subtracts it from the raw y to place the image. x is fixed at 0.
                mDragView.start(item, getPositionForView(item), 0, (int) event.getRawY(), 0, (int)event.getY() - v.getTop());

                return true;
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // Lifting the finger on the handle ends the drag, and stop() reports the drop.
                mDragView.stop();
            }

            return false;
        }
    };

    private DragView.OnDragDropListener mDropListener = new DragView.OnDragDropListener() {
        @Override
        public void onDrop(DragView dragView) {
            int fromPosition = (Integer)dragView.getData();

            int[] location = new int[2];
            getLocationOnScreen(location);
            // getCurrentY is the raw y minus dragDeltaY, so adding half the delta samples a point
            // half that offset above the finger. Example: raw y 500 and delta 40 give currentY 460
            // and y 480; with the list top at screen y 100 the lookup uses 380.
            int y = dragView.getCurrentY() + (dragView.getDragDeltaY() / 2);

            int fromAbove = 0;
            y = y - location[1];
            int dropPosition = pointToPosition(0, y);
            // Set when dropped below the last item
            if (dropPosition == AdapterView.INVALID_POSITION && y > 0) {
                fromAbove = 1;
            }

            // When neither branch below applies, toPosition stays 0.
            int toPosition = 0;
            if (dropPosition >= 0 ) {
                // At or above the source the target is the next slot: from 3 onto row 1 gives 2,
                // and onto row 3 itself gives 4, so a drop on its own row still reports a move.
                // Below the source the row index is kept.
                if (dropPosition <= fromPosition) {
                    toPosition = dropPosition + 1;
                } else {
                    toPosition = dropPosition;
                }
            } else if (y >= 0 && dropPosition != AdapterView.INVALID_POSITION) {
                toPosition = dropPosition;
            }

            // No call when the target equals the source, e.g. from 0 with no row found.
            if (mReorderAdapter != null && toPosition != fromPosition) {
                mReorderAdapter.OnMoveItem(fromPosition, toPosition, (fromAbove == 1));
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is active, every event is consumed here instead of by ListView's own
        // handling.
        if (mDragView.isDragging()) {
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                // Scrolls one row at a time when the finger leaves the list's top or bottom,
                // unless the first or last item is already visible.
                if ((ev.getY() < 0) && (getFirstVisiblePosition() != 0)) {
                    smoothScrollToPosition(getFirstVisiblePosition() - 1);
                } else if ((ev.getY() > getHeight()) && (getLastVisiblePosition() < getCount() - 1)) {
                    smoothScrollToPosition(getLastVisiblePosition() + 1);
                }
                mDragView.update(0, (int) ev.getRawY());
            } else {
                // Any other action, such as UP or CANCEL, ends the drag and fires the drop.
                mDragView.stop();
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Floating snapshot of the dragged row, shown in its own window; it holds the position data
     * and offset until stop() passes them to the listener.
     */
    private static class DragView {

        public interface OnDragDropListener {
            void onDrop(DragView view);
        }

        private WindowManager mWindowManager;
        private WindowManager.LayoutParams mWindowParams;
        private ImageView mDragView;
        private Bitmap mDragBitmap;
        private int mDragDeltaX;
        private int mDragDeltaY;
        /**
         * True only between a completed start() and the next stop(); it gates both onDrop and
         * removeView.
         */
        private boolean mDragging;
        private Object mData;
        private OnDragDropListener mListener;

        public DragView(Context context, OnDragDropListener listener) {
            mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mDragBitmap = null;
            mDragView = new ImageView(context);
            mDragging = false;
            mListener = listener;
            mDragView.setBackgroundColor(ContextCompat.getColor(context, R.color.editorItemBackground));
        }

        public void start(View child, Object data, int x, int y, int dragDeltaX, int dragDeltaY) {
            // Ends any drag still running, firing its drop, and recycles the previous bitmap
            // before taking a new snapshot.
            stop();
            mData = data;

            child.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so the snapshot survives turning the cache off on the
            // next line.
            mDragBitmap = Bitmap.createBitmap(child.getDrawingCache());
            child.setDrawingCacheEnabled(false);
            mDragView.setImageBitmap(mDragBitmap);

            mDragDeltaX = dragDeltaX;
            mDragDeltaY = dragDeltaY;

            // Placed at the touch point minus the offsets; FLAG_NOT_TOUCHABLE lets touches reach
            // the list beneath, and FLAG_NOT_FOCUSABLE leaves focus with the app.
            mWindowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    x - mDragDeltaX,
                    y - mDragDeltaY,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            mWindowParams.windowAnimations = R.style.Widget_App_DragView;
            mWindowParams.gravity = Gravity.TOP;

            mWindowManager.addView(mDragView, mWindowParams);
            mDragging = true;
        }

        public void update(int x, int y) {
            if (mWindowParams != null && mDragging) {
                mWindowParams.x = x - mDragDeltaX;
                mWindowParams.y = y - mDragDeltaY;
                try {
                    // IllegalArgumentException, thrown for a view that is not attached, is
                    // swallowed.
                    mWindowManager.updateViewLayout(mDragView, mWindowParams);
                } catch (IllegalArgumentException e) {
                }
            }
        }

        public void stop() {
            if (mDragView != null) {
                if (mDragging) {
                    if (mListener != null) {
                        // Runs before the window is removed, while mWindowParams still hold the
                        // last position that onDrop reads through getCurrentY.
                        mListener.onDrop(this);
                    }
                    try {
                        mWindowManager.removeView(mDragView);
                    } catch (IllegalArgumentException e) {
                    }
                }
                // With no drag active, stop() skips onDrop and only clears the image and bitmap.
                mDragView.setImageDrawable(null);
            }

            if (mDragBitmap != null) {
                mDragBitmap.recycle();
                mDragBitmap = null;
            }

            mDragging = false;
        }

        public int getCurrentX() {
            // mWindowParams stays null until the first start(), so these getters need a started
            // drag.
            return mWindowParams.x;
        }

        public int getCurrentY() {
            return mWindowParams.y;
        }

        public int getDragDeltaY() {
            return mDragDeltaY;
        }

        public boolean isDragging() {
            return mDragging;
        }

        public Object getData() {
            return mData;
        }
    }

    /**
     * fromAbove is true when the drop point matched no row yet lay below the list's top edge.
     */
    public interface ReorderAdapter extends ListAdapter {
        void OnMoveItem(int from, int to, boolean fromAbove);
    }
}
