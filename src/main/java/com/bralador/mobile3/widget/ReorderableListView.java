/*
 * Lets a user reorder list rows by dragging a handle and delete them with a button, reporting both
 * actions to a ReorderAdapter. setAdapter wraps the given adapter in InnerAdapter, which puts
 * every row but the last inside a layout with a handle and a delete button, and tags both with the
 * row position. Touching the handle starts a DragView, and the list's onTouchEvent moves the
 * floating image. Ending the gesture makes DragView.stop call mDropListener, which maps the
 * finger's screen y to a target index for OnMoveItem. The delete button reads its tag and calls
 * OnDeleteItem.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.WrapperAdapter;

/**
 * Extends {@link android.widget.ListView} to allow for reordering the items by dragging a handle,
 * and for deleting them.
 */
public class ReorderableListView extends ListView {
    public static final String TAG = ReorderableListView.class.getSimpleName();
    /**
     * The wrapper actually installed in the ListView; mReorderAdapter is the caller's adapter, and
     * the two are set and cleared together.
     */
    private InnerAdapter mAdapter;
    private ReorderAdapter mReorderAdapter;
    private DragView mDragView;

    public ReorderableListView(Context context) {
        this(context,null);
    }

    public ReorderableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ReorderableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mDropListener is a field initializer, so it is set before this constructor body runs.
        mDragView = new DragView(context,mDropListener);
    }

    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // The adapter must implement ReorderAdapter or this cast throws ClassCastException.
            mReorderAdapter = (ReorderAdapter) adapter;
            mAdapter = new InnerAdapter(getContext(),adapter);
        } else {
            mReorderAdapter = null;
            mAdapter = null;
        }

        super.setAdapter(mAdapter);
    }

    /**
     * Attached to each row's handle (R.id.knurling) in InnerAdapter.getView; the handle's parent
     * is the row container.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                View item = (View) v.getParent();
                // dragDeltaY is the touch y within the handle minus the handle's top; start
                // subtracts it from the raw y to place the image.
                mDragView.start(item, getPositionForView(item), 0, (int) event.getRawY(), 0, (int)event.getY() - v.getTop());

                // Returning true claims the gesture for the handle; ACTION_UP then ends the drag.
                return true;
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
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
            // getCurrentY is raw y minus dragDeltaY, so adding the delta back gives the finger's
            // raw y, made relative to the list's top on screen. Example: a finger at raw y 500
            // over a list whose top is at 100 looks up y 400.
            int y = dragView.getCurrentY() + dragView.getDragDeltaY() - location[1];
            int dropPosition = pointToPosition(0, y);

            // With no row under the point, toPosition stays 0.
            int toPosition = 0;
            if (dropPosition >= 0 ) {
                // At or above the source the target is the next slot: from 3 onto row 1 gives 2,
                // and onto row 3 gives 4. Below the source the row index is kept.
                if (dropPosition <= fromPosition) {
                    toPosition = dropPosition + 1;
                } else {
                    toPosition = dropPosition;
                }
            } else if (y >= 0 && dropPosition != AdapterView.INVALID_POSITION) {
                toPosition = dropPosition;
            }

            // Skipped when the target equals the source.
            if (mReorderAdapter != null && toPosition != fromPosition) {
                mReorderAdapter.OnMoveItem(fromPosition, toPosition);
            }
        }
    };

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView; without a tag nothing is reported.
            if (mReorderAdapter != null && v.getTag() != null) {
                mReorderAdapter.OnDeleteItem((Integer)v.getTag());
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, all events are consumed here, so the list does not scroll under the
        // finger.
        if (mDragView.isDragging()) {
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                mDragView.update(0, (int) ev.getRawY());
            } else {
                // Any action other than MOVE ends the drag and fires the drop.
                mDragView.stop();
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Floating snapshot of the dragged row in its own window; it carries the position and offset
     * until stop() hands them to the listener.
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
        private boolean mDragging;
        private Object mData;
        private OnDragDropListener mListener;

        public DragView(Context context, OnDragDropListener listener) {
            mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mDragBitmap = null;
            mDragView = new ImageView(context);
            mDragging = false;
            mListener = listener;
            mDragView.setBackgroundColor(context.getColor(R.color.editorItemBackground));
        }

        public void start(View child, Object data, int x, int y, int dragDeltaX, int dragDeltaY) {
            // Finishes any drag in progress, firing its drop, and frees the old bitmap.
            stop();
            mData = data;

            child.setDrawingCacheEnabled(true);
            // The cache is copied so it can be turned off right after.
            mDragBitmap = Bitmap.createBitmap(child.getDrawingCache());
            child.setDrawingCacheEnabled(false);
            mDragView.setImageBitmap(mDragBitmap);

            mDragDeltaX = dragDeltaX;
            mDragDeltaY = dragDeltaY;

            // Placed at the touch point minus the offset; not touchable, so events reach the list
            // underneath, and not focusable.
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
                    // IllegalArgumentException, thrown when the view is not attached, is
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
                        // Fires before removeView so onDrop can still read the last window
                        // position.
                        mListener.onDrop(this);
                    }
                    try {
                        mWindowManager.removeView(mDragView);
                    } catch (IllegalArgumentException e) {
                    }
                }
                // With no drag active, stop() only clears the image and recycles the bitmap.
                mDragView.setImageDrawable(null);
            }

            if (mDragBitmap != null) {
                mDragBitmap.recycle();
                mDragBitmap = null;
            }

            mDragging = false;
        }

        public int getCurrentX() {
            // mWindowParams stays null until the first start().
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
     * Positions before the last get view type 0 and are placed inside item_reorderable with a
     * handle and delete button; the last position gets type 1 and the base adapter's view as is.
     */
    private class InnerAdapter extends WrapperAdapter {
        private LayoutInflater mLayoutInflater;
        private int mMinHeight;

        public InnerAdapter(Context context, ListAdapter baseAdapter) {
            super(baseAdapter);

            mLayoutInflater = LayoutInflater.from(context);
            mMinHeight = context.getResources().getDimensionPixelSize(R.dimen.height_primary_nav);
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (view == null) {
                    view = mLayoutInflater.inflate(R.layout.item_reorderable,parent,false);
                    // Listeners are attached only when the container is first inflated; recycled
                    // containers keep them and learn their row from the tags set below.
                    view.findViewById(R.id.knurling).setOnTouchListener(mTouchListener);
                    view.findViewById(R.id.delete).setOnClickListener(mDeleteListener);
                }

                // The container's tag holds the base view type of the child inside it, or -1 for a
                // fresh container.
                int currentType = (view.getTag() != null) ?  (Integer)view.getTag(): -1;
                int nextType = super.getItemViewType(position);

                View child = null;
                // Same type: the existing child is passed to the base adapter as convertView for
                // reuse, after its background is reset.
                if (nextType == currentType) {
                    child = view.findViewById(R.id.item_reorderable_child);
                    child.setBackgroundColor(getResources().getColor(R.color.tableDataBackground));
                } else {
                    // Different type: the old child is removed so the base adapter builds a new
                    // one, and the tag records the new type.
                    View oldChild = view.findViewById(R.id.item_reorderable_child);
                    if (oldChild != null) {
                        ((ViewGroup) view).removeView(oldChild);
                    }
                    view.setTag(nextType);
                }

                ViewGroup container = (ViewGroup) view;
                View itemView = super.getView(position,child,container);
                // A newly built child gets the id used to find it on the next bind, mirrors the
                // container's pressed state, and goes in at index 1 with width 0 and weight 1, so
                // in a horizontal layout it takes the remaining width.
                if (itemView != null && child == null) {
                    itemView.setId(R.id.item_reorderable_child);
                    itemView.setDuplicateParentStateEnabled(true);
                    itemView.setMinimumHeight(mMinHeight);

                    container.addView(itemView, 1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                }

                // Tags are refreshed on every bind because containers are recycled across
                // positions.
                view.findViewById(R.id.knurling).setTag(position);
                view.findViewById(R.id.delete).setTag(position);
            } else {
                // The last row bypasses the wrapper layout.
                view = super.getView(position,view,parent);
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is type 1; with a single item that row gets no handle or
            // delete button.
            return (position != getCount() - 1) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            //Only the last cell, which is not reorderable, is enabled.
            return (position == getCount() - 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values returned by getItemViewType.
            return 2;
        }
    }

    /**
     * Implemented by the adapter given to setAdapter; receives the drag's source and target, and
     * the position whose delete button was pressed.
     */
    public interface ReorderAdapter extends ListAdapter {
        void OnMoveItem(int from, int to);
        void OnDeleteItem(int position);
    }
}
