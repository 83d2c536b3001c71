package com.bralador.mobile3.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bralador.mobile3.R;

/**
 * Allows a list adapter to respond to auto-refresh and populate the list.
 */
public abstract class EndlessAdapter extends WrapperAdapter {

    /**
     * Wraps a delegate and adds one "loading more" row after its rows. Drawing that row is what
     * asks the listener for more data.
     */
    private LayoutInflater mInflater;
    private OnEndlessListener mListener;
    /**
     * Tied to the main looper. The listener runs on a later main-thread pass instead of inside
     * getView, so it can change the data without doing so during layout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mEnabled = true;
    /**
     * Stops repeated callbacks while the progress row is redrawn. Only setDataSetLoaded() clears
     * it, so after every load it must be called or the listener is never notified again.
     */
    private boolean mLoading = false;

    /**
     * Auto refresh interface used to call whenever the end of list has been reached.
     */
    public interface OnEndlessListener {
        /**
         * Called whenever the end of list has been reached.
         *
         * @param adapter the adapter calling this notification
         */
        public void onEndlessLoad(EndlessAdapter adapter);
    }

    /**
     * new endless adapter
     *
     * @param delegateAdapter delegate adapter
     * @param listener        listener
     */
    public EndlessAdapter(ListAdapter delegateAdapter, OnEndlessListener listener) {
        super(delegateAdapter);
        setEndlessListener(listener);
    }

    /**
     * @param endlessEnabled whether auto refresh is enabled
     */
    public void setEndlessEnabled(boolean endlessEnabled) {
        mEnabled = endlessEnabled;
        // Toggling adds or removes the progress row, so observers must recount.
        super.notifyDataSetChanged();
    }

    /**
     * @param listener listener notified when the end of list has been reached
     */
    public void setEndlessListener(OnEndlessListener listener) {
        mListener = listener;
    }

    /**
     * Starts auto refresh and shows the "Loading More" last item.
     */
    public void startLoading() {
        if (!mLoading) {
            mLoading = true;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // notify listener
                    if (mListener != null) {
                        mListener.onEndlessLoad(EndlessAdapter.this);
                    }
                }
            });
        }
    }

    /**
     * Notifies the adapter that the data set has been loaded.
     */
    public void setDataSetLoaded() {
        mLoading = false;
    }

    /**
     * @param position view position
     * @return true if the view is the auto refresh view
     */
    public boolean isEndlessViewPosition(int position) {
        // The progress row sits just past the delegate's rows. For example, with 20 delegate rows
        // it is position 20.
        return position == getDelgateAdapter().getCount() && mEnabled;
    }

    @Override
    public View getView(final int position, View recycledView, final ViewGroup parent) {
        // check to see if this is the auto refresh view, get fast if not
        if (isEndlessViewPosition(position)) {
            View endlessView = getProgressView(position, recycledView, parent);
            startLoading();
            return endlessView;

        } else {
            // forward to the delegate
            return super.getView(position, recycledView, parent);
        }
    }

    /**
     * Obtains the view used to show that auto refresh is happening.
     *
     * @param position view position
     * @param recycledView view to be recycled
     * @param parent parent view group
     * @return The view used to show that auto refresh is happening.
     */
    public View getProgressView(int position, View recycledView, final ViewGroup parent) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        // A new view is inflated on every call; recycledView is not reused.
        return mInflater.inflate(R.layout.item_endless_progress, parent, false);
    }

    /**
     * Appends auto refresh item to the end if it is enabled.
     * @return items plus an additional item indicating auto refresh progress.
     */
    @Override
    public int getCount() {
        // There is no progress row while the delegate is empty, so an empty list never starts
        // loading. For example, 20 rows become a count of 21.
        return super.getCount() + (!super.isEmpty() && mEnabled ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        // One extra type is reserved for the progress row.
        return super.getViewTypeCount() + 1;
    }

    /**
     * @return the item, or null for the auto refresh special item.
     */
    @Override
    public Object getItem(int position) {
        if (isEndlessViewPosition(position)) {
            return null;
        }

        return super.getItem(position);
    }

    /**
     * @return the item's id or a position negated if its the auto refresh special item.
     */
    @Override
    public long getItemId(int position) {
        if (isEndlessViewPosition(position)) {
            // The id is negative so it differs from positional ids, e.g. -20 for position 20.
            return -position;
        }

        return super.getItemId(position);
    }

    /**
     * @return false for the special item, otherwise the delegate's enabled state.
     */
    @Override
    public boolean isEnabled(int position) {
        if (isEndlessViewPosition(position)) {
            return false;
        }

        return super.isEnabled(position);
    }

    /**
     * @return special view type for endless views.
     */
    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE. It is returned for every row, delegate rows
        // included, so the list keeps no recycled views for any of them.
        return -1;
    }
}
