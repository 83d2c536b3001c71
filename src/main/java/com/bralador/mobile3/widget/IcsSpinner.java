/*
 * Shows the adapter's item at the selected position as a child of this FrameLayout, and opens a
 * popup list of all items when clicked. The constructor picks the popup kind from the mode, can
 * build an EntriesAdapter from a styled text array, and then selects position 0. setAdapter
 * registers one shared SpinnerSetObserver and gives the popup a DropListAdapter wrapper. Data
 * changes set mDataChanged and re-run updateSelectedChildView, which either swaps the child view
 * or lets the adapter refill it. A row picked in the dropdown passes through
 * internalPerformItemClick to the OnItemClickListener, and the selected position is kept across
 * state save and restore by SavedState.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.WrapperAdapter;
import com.bralador.mobile3.util.SpinnerHelper;

/**
 * A view that displays one child at a time along with a menu (Spinner-like) setup from an XML
 * resource. When the item is clicked, a popup window displays the list of items to
 * select.
 */
public class IcsSpinner extends FrameLayout {
    /**
     * Take the mode from the view's attributes, falling back to {@link #MODE_DIALOG}
     */
    public static final int MODE_THEME = -1;

    /**
     * Use a dialog window to select a spinner option
     */
    public static final int MODE_DIALOG = 0;

    /**
     * Use a dropdown anchored to the Spinner
     */
    public static final int MODE_DROPDOWN = 1;

    /**
     * Lets a caller prepare just before performClick opens the popup; it is not called when the
     * popup is already showing.
     */
    public interface SpinnerStateListener {
        /**
         * Will be called before the popup is shown.
         *
         * @param icsSpinner Current Spinner, which popup will be shown.
         */
        void onPopupWillBeShown(IcsSpinner icsSpinner);
    }

    /**
     * Called only after updateSelectedChildView succeeds, so never while no adapter is set; view
     * is the new selected child and is null when position is at or past the count.
     */
    public interface OnItemClickListener {
        void onItemClick(IcsSpinner parent, View view, int position, long id);
    }

    /**
     * Set once in the constructor by the mode switch; every popup action in this class goes
     * through this interface.
     */
    private SpinnerPopup mPopup;

    private SpinnerStateListener mSpinnerStateListener;

    /**
     * Created on the first setAdapter and reused for every later adapter; it is unregistered from
     * the old adapter before mAdapter changes.
     */
    private DataSetObserver mObserver;

    private BaseAdapter mAdapter;

    /**
     * The last position given to updateSelectedChildView, stored even when it is past the adapter
     * count, so readers check its range as getSelectedItemId does.
     */
    private int mSelectedPos;

    /**
     * The child currently shown, or null when no item view exists for mSelectedPos; it is also the
     * convertView handed back to the adapter.
     */
    private View mSelectedView;

    /**
     * View type of the shown item; when the type changes, the old child is removed rather than
     * reused.
     */
    private int mSelectedType;

    /**
     * AbsListView single or multiple choice gives EntriesAdapter a different drop-down layout; any
     * other value keeps its default layout.
     */
    private final int mChoiceMode;

    private final int mMode;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Starts true so the first updateSelectedChildView adds its view; the observer and state
     * restore set it again, and it is cleared only once a new child is added.
     */
    private boolean mDataChanged = true;

    /**
     * Common interface of the dropdown and dialog popups, so the spinner never checks which one it
     * holds.
     */
    private interface SpinnerPopup {
        void show();

        void dismiss();

        boolean isShowing();

        void setAdapter(ListAdapter adapter);

        void setPromptText(CharSequence hintText);

        CharSequence getPromptText();

        void setSelection(int position);

        void setContentWidth(int width);

        int measureMenuWidth();
    }

    IcsSpinner(Context context) {
        this(context, null);
    }

    public IcsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public IcsSpinner(Context context, int mode) {
        this(context, null, android.R.attr.spinnerStyle, mode);
    }

    public IcsSpinner(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, MODE_THEME);
    }

    public IcsSpinner(
        final Context context, AttributeSet attrs, int defStyle, final int mode) {
        super(context, attrs, defStyle);

        setFocusable(true);
        // ViewGroups skip drawing by default; clearing the flag lets this view draw itself.
        setWillNotDraw(false);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IcsSpinner);

        // MODE_THEME defers to the styled attribute, defaulting to MODE_DIALOG; an explicit mode
        // from the four-argument constructor ignores the attribute.
        if (mode == MODE_THEME) {
          this.mMode = a.getInt(8, MODE_DIALOG);
        } else {
          this.mMode = mode;
        }

        final int promptResId = a.getResourceId(3, 0);
        this.mChoiceMode = a.getInt(1, 0);

        switch (mMode) {
            case MODE_DIALOG:
                // This popup's constructor throws unless the context is a FragmentActivity, so
                // dialog-mode spinners need such a host.
                mPopup = new SpinnerDialogFragmentPopup();
                break;

            case MODE_DROPDOWN:
                // Offsets default to 0 and width and height to WRAP_CONTENT when the styled
                // attributes leave them out.
                final SpinnerAppListWindowPopup popup = new SpinnerAppListWindowPopup(context, attrs);
                popup.setVerticalOffset(a.getDimensionPixelOffset(7, 0));
                popup.setHorizontalOffset(a.getDimensionPixelOffset(6, 0));
                popup.setWidth(a.getLayoutDimension(4, ViewGroup.LayoutParams.WRAP_CONTENT));
                popup.setHeight(a.getLayoutDimension(5, ViewGroup.LayoutParams.WRAP_CONTENT));
                mPopup = popup;
                break;
        }

        final CharSequence[] entries = a.getTextArray(0);
        if (entries != null) {
            // The prompt resource id also goes to the adapter, which then builds the
            // closed-spinner view through SpinnerHelper.
            EntriesAdapter entriesAdapter = new EntriesAdapter(context, entries, promptResId);

            switch (mChoiceMode) {
                case AbsListView.CHOICE_MODE_SINGLE:
                    entriesAdapter.setDropDownViewResource(R.layout.dialog_item_singlechoice);
                    break;
                case AbsListView.CHOICE_MODE_MULTIPLE:
                    entriesAdapter.setDropDownViewResource(R.layout.dialog_item_multichoice);
                    break;
            }

            // setAdapter and setPrompt both use mPopup, which is why the popup switch above runs
            // first.
            setAdapter(entriesAdapter);
        }

        if (promptResId != 0) {
            setPrompt(promptResId);
        }

        a.recycle();

        // Selects the first item; with no adapter set, updateSelectedChildView returns at once and
        // nothing changes.
        setSelection(0);
    }

    public void setSpinnerStateListener(SpinnerStateListener spinnerStateListener) {
        mSpinnerStateListener = spinnerStateListener;
    }

    /**
     * Replaces the adapter with an EntriesAdapter that has no prompt, so the closed spinner uses
     * the drop-down row view; a null array leaves the current adapter in place.
     */
    public void setEntries(Context context, CharSequence[] entries) {
        if (entries != null) {
            EntriesAdapter entriesAdapter = new EntriesAdapter(context, entries, 0);

            switch (mChoiceMode) {
                case AbsListView.CHOICE_MODE_SINGLE:
                    entriesAdapter.setDropDownViewResource(R.layout.dialog_item_singlechoice);
                    break;
                case AbsListView.CHOICE_MODE_MULTIPLE:
                    entriesAdapter.setDropDownViewResource(R.layout.dialog_item_multichoice);
                    break;
            }

            setAdapter(entriesAdapter);
        }
    }

    /**
     * Estimates a popup width as the widest item plus 40 pixels, never below 100. String items are
     * measured with a Paint that takes the selected TextView's text size when there is one, View
     * items use their measured width, and other item types are skipped. Example: items measuring
     * 50 and 120 give max(100, 90, 160) = 160.
     */
    protected int getMeasuredPopupWidth() {
        int width = 100;
        if (mAdapter != null) {
            final Paint paint = new Paint();

            if(mSelectedView instanceof TextView) {
                paint.setTextSize(((TextView) mSelectedView).getTextSize());
            }

            for (int i = 0; i < mAdapter.getCount(); i++) {
                Object item =  mAdapter.getItem(i);
                if(item instanceof String){
                    width = Math.max(width, (int) paint.measureText((String) item) + 40);
                }else if(item instanceof View){
                    width = Math.max(width, ((View)item).getMeasuredWidth() + 40);
                }
            }
        }
        return width;
    }

    /**
     * Moves the shared observer from the old adapter to the new one and hands the popup a
     * DropListAdapter wrapper. Passing null only clears the popup's adapter; the shown child and
     * mSelectedPos stay as they were.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mObserver == null) {
            mObserver = new SpinnerSetObserver();
        } else if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);

            mPopup.setAdapter(new DropListAdapter(mAdapter));

            // Registration above must come first: this reaches SpinnerSetObserver.onChanged right
            // away, which sets mDataChanged and rebuilds the child for mSelectedPos with the new
            // data.
            mAdapter.notifyDataSetChanged();

            // The child here is the one just rebuilt by the notification, so it gets the width
            // estimate for the new items.
            if(mSelectedView instanceof TextView) {
                ((TextView) mSelectedView).setWidth(getMeasuredPopupWidth());
            }
        } else {
            mPopup.setAdapter(null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Sets the prompt to display when the dialog is shown.
     *
     * @param promptId the resource ID of the prompt to display when the dialog
     *                 is shown
     */
    public void setPrompt(int promptId) {
        setPrompt(getContext().getText(promptId));
    }

    /**
     * Sets the prompt to display when the dialog is shown.
     *
     * @param prompt the prompt to set
     */
    public void setPrompt(CharSequence prompt) {
        mPopup.setPromptText(prompt);
    }

    /**
     * @return the prompt to display when the dialog is shown
     */
    public CharSequence getPrompt() {
        return mPopup.getPromptText();
    }

    /**
     * @return The position of the currently selected item within the adapter's data set
     */
    public int getSelection() {
        return mSelectedPos;
    }

    /**
     * Unlike a pick from the popup, this never calls the OnItemClickListener.
     */
    public void setSelection(int position) {
        updateSelectedChildView(position);
    }

    int getSelectedItemPosition() {
        return mSelectedPos;
    }

    /**
     * @return The View for the currently selected item.
     */
    public View getSelectedView() {
        return mSelectedView;
    }

    /**
     * @return the data corresponding to the currently selected item, or
     *         null if there is no adapter.
     */
    public Object getSelectedItem() {
        return getItemAtPosition(mSelectedPos);
    }

    public Object getItemAtPosition(int position) {
        BaseAdapter adapter = mAdapter;
        return adapter != null ? adapter.getItem(position) : null;
    }

    /**
     * Returns INVALID_ROW_ID only when an adapter exists and mSelectedPos is outside 0..count-1,
     * and returns 0 with no adapter. Example: with 3 items, position 3 gives INVALID_ROW_ID and
     * position 2 gives getItemId(2).
     */
    long getSelectedItemId() {
        if (mAdapter != null && (mSelectedPos < 0 || mSelectedPos >= mAdapter.getCount())) {
            return AdapterView.INVALID_ROW_ID;
        }
        return mAdapter != null ? mAdapter.getItemId(mSelectedPos) : 0;
    }

    /**
     * The child is updated before the listener runs, so the listener sees the new mSelectedView;
     * with no adapter this returns without calling it.
     */
    private void internalPerformItemClick(int selectedPosition, long id) {
        if (updateSelectedChildView(selectedPosition)) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, mSelectedView, selectedPosition, id);
            }
        }
    }

    /**
     * Returns false only when no adapter is set; otherwise it records position and type and
     * returns true, even when the position is past the count and no child is shown.
     */
    private boolean updateSelectedChildView(int position) {
        if (mAdapter == null) {
            return false;
        }

        final int selectionType = mAdapter.getItemViewType(position);
        View newSelectedView = null;

        // The current view is discarded when the view type changes, the data changed or the
        // position is past the count; otherwise it is passed to the adapter for reuse.
        if (selectionType != mSelectedType || mDataChanged || position >= mAdapter.getCount()) {
            if (mSelectedView != null) {
                removeViewInLayout(mSelectedView);

                mSelectedView = null;
            }
        }

        // At or past the count no view is requested, so newSelectedView stays null and the spinner
        // shows no item.
        if (position < mAdapter.getCount()) {
            newSelectedView = mAdapter.getView(position, mSelectedView, this);
        }

        // A view is added only when the old one was discarded or there was none. The reuse case
        // relies on the adapter returning the passed convertView, which is already a child.
        // Example: same type, no data change and an existing child means getView refills it and
        // nothing is added.
        if (newSelectedView != null && (selectionType != mSelectedType || mDataChanged || mSelectedView == null)) {
            ViewGroup.LayoutParams p = newSelectedView.getLayoutParams();
            if (p == null) {
                p = generateDefaultLayoutParams();
            }

            // Index 0 puts it beneath any other children; addViewInLayout does not request a
            // layout for each add, and requestLayout is called once below instead.
            addViewInLayout(newSelectedView, 0, p);
            // Matches the new child's selected state to the spinner's current focus.
            newSelectedView.setSelected(hasFocus());
            // Cleared only here, so after a data change with no view for the position every later
            // call keeps rebuilding until a view is added.
            mDataChanged = false;
        }

        mSelectedPos = position;
        mSelectedType = selectionType;
        mSelectedView = newSelectedView;

        requestLayout();
        invalidate();

        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();

        if (!handled) {
            handled = true;

            if (!mPopup.isShowing()) {
                if (mSpinnerStateListener != null) {
                    mSpinnerStateListener.onPopupWillBeShown(IcsSpinner.this);
                }

                mPopup.setContentWidth(getWidth());
                mPopup.show();
                mPopup.setSelection(mSelectedPos);
            }
        }

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes an open popup before the view leaves its window.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // With no adapter the id is 0, so the position is still saved. An invalid row id saves -1
        // and skips restore; EntriesAdapter ids are hash codes and can be negative.
        long selectedId = getSelectedItemId();

        if (selectedId != AdapterView.INVALID_ROW_ID) {
            ss.position = getSelectedItemPosition();
        } else {
            ss.position = -1;
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects state made by onSaveInstanceState. A saved position other than -1
        // forces a rebuild of the child; if no adapter is set yet, updateSelectedChildView returns
        // early and the position is not kept.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        if (ss.position != -1) {
            mDataChanged = true;
            updateSelectedChildView(ss.position);
        }
    }

    /**
     * Writes the selected position after the superclass state; the Parcel constructor must read in
     * that same order.
     */
    static class SavedState extends BaseSavedState {
        int position;

        /**
         * Constructor called from {@link IcsSpinner#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        @Override
        public String toString() {
            return "IcsSpinner.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " position=" + position + "}";
        }

        /**
         * Parcelable requires this field so the framework can rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Serves a fixed CharSequence array, with each row an inflated TextView from mLayoutId. When a
     * prompt id is given, the closed-spinner view comes from SpinnerHelper instead.
     */
    public static class EntriesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private CharSequence[] mEntries;

        /**
         * Replaced by setDropDownViewResource; it is used for popup rows and, when there is no
         * helper, for the closed view as well.
         */
        private int mLayoutId = R.layout.dialog_item_select;

        private SpinnerHelper mSpinnerHelper;

        public EntriesAdapter(Context context, CharSequence[] entries, int promptResId) {
            mInflater = LayoutInflater.from(context);
            mEntries = entries;
            if (promptResId != 0) {
                mSpinnerHelper = new SpinnerHelper(promptResId);
            }
        }

        public void setDropDownViewResource(int resource) {
            mLayoutId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mSpinnerHelper != null) {
                // toString turns the entry into plain text for the helper.
                return mSpinnerHelper.getSpinnerView(position, convertView, parent, getItem(position).toString());
            }
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                view = mInflater.inflate(mLayoutId, parent, false);
            } else {
                view = convertView;
            }

            // The cast expects the layout's root to be a TextView; a convertView is reused as it
            // is.
            TextView text = (TextView) view;
            text.setText(getItem(position));

            return view;
        }

        @Override
        public CharSequence getItem(int position) {
            return mEntries[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are the entries' hash codes, so equal texts share an id.
            return mEntries[position].hashCode();
        }

        @Override
        public int getCount() {
            return mEntries.length;
        }
    }

    /**
     * Sends the popup's getView calls to getDropDownView, so list rows use the drop-down path
     * rather than the closed-spinner view.
     */
    private class DropListAdapter extends WrapperAdapter
        {
        public DropListAdapter(ListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDropDownView(position, convertView, parent);
        }
    }

    private class SpinnerSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (mPopup.isShowing()) {
                mPopup.show();
            }

            // Set before re-selecting so the child view is rebuilt from the changed data rather
            // than refilled.
            mDataChanged = true;
            setSelection(getSelectedItemPosition());
        }

        @Override
        public void onInvalidated() {
            // Invalidated data closes the popup but leaves the selected child in place.
            mPopup.dismiss();
        }
    }

    /**
     * Dropdown popup anchored to this spinner; the prompt text is only stored here and returned by
     * getPromptText.
     */
    private class SpinnerAppListWindowPopup extends IcsListPopupWindow
        implements SpinnerPopup {
        private CharSequence mPromptText;

        public SpinnerAppListWindowPopup(Context context, AttributeSet attrs) {
            super(context, attrs);

            super.setAnchorView(IcsSpinner.this);
            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Dismisses before applying the selection, so the item-click listener runs
                    // with the popup closed.
                    dismiss();

                    internalPerformItemClick(position, id);
                }
            });
        }

        public void setPromptText(CharSequence hintText) {
            mPromptText = hintText;
        }

        public CharSequence getPromptText() {
            return mPromptText;
        }

        @Override
        public int measureMenuWidth() {
            return getMeasuredPopupWidth();
        }
    }

    /**
     * The constructor throws a RuntimeException unless the view's context is a FragmentActivity;
     * measureMenuWidth uses the spinner's own width estimate.
     */
    private class SpinnerDialogFragmentPopup implements SpinnerPopup {
        public SpinnerDialogFragmentPopup() {
            if (!(getContext() instanceof FragmentActivity)) {
                throw new RuntimeException("Parent context must extend FragmentActivity!");
            }
        }

        @Override
        public void setPromptText(CharSequence hintText) {

        }

        @Override
        public void setSelection(int position) {

        }

        @Override
        public CharSequence getPromptText() {
            return null;
        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public void dismiss() {

        }

        @Override
        public void setAdapter(ListAdapter adapter) {

        }

        @Override
        public void setContentWidth(int width) {

        }

        @Override
        public int measureMenuWidth() {
            return getMeasuredPopupWidth();
        }

        @Override
        public void show() {

        }
    }
}
