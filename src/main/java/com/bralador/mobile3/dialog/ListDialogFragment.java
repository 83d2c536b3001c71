/*
 * Shows a message dialog whose custom view is a ListView, filled from a text array, a text-array
 * resource, a menu resource or a caller's adapter. The list works in plain, single-choice or
 * multi-choice mode. The setters record the source and mode and call applyChanges, which builds
 * the adapter and check state only once onCreateDialog has inflated the list, so setters may run
 * before or after the dialog is created. Clicks update mCheckedItem or mCheckedItems, enable the
 * buttons when a choice is required, and are forwarded to listeners resolved in onResume. Item
 * source, mode and check state survive recreation through ListSavedState.
 */
package com.bralador.mobile3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.MenuBuilder;
import com.bralador.mobile3.actionbar.MenuItemImpl;

import java.util.List;

public class ListDialogFragment extends MessageDialogFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    public static final String TAG = ListDialogFragment.class.getSimpleName();

    /**
     * Items for the text-array source; an empty array together with zero resource ids and no
     * adapter makes applyChanges return without doing anything.
     */
    private CharSequence[] mItems = new CharSequence[0];
    /**
     * When nonzero, this takes precedence over mItems: applyChanges loads the text array from this
     * resource.
     */
    private int mItemsResId = 0;
    /**
     * When nonzero, this takes precedence over every other source: applyChanges builds a
     * MenuAdapter from this menu resource.
     */
    private int mMenuItemRes = 0;
    /**
     * Position of the checked or last clicked row; -1 means none, and only values above -1 are
     * checked and scrolled to.
     */
    private int mCheckedItem = -1;
    /**
     * One flag per row in multi-choice mode; rows beyond its length are treated as unchecked.
     */
    private boolean[] mCheckedItems = new boolean[0];

    private boolean mIsMultiChoice = false;
    private boolean mIsSingleChoice = false;
    /**
     * Whether a click in a plain list, one that is neither single nor multi choice, dismisses the
     * dialog.
     */
    private boolean mOnClickDismiss = true;
    /**
     * When true, the buttons are enabled only while something is chosen; the single-choice setters
     * turn it on.
     */
    private boolean mRequireChoice = false;
    /**
     * Selects the inset layouts for the list and the multi-choice rows; set only by the
     * constructor or by restored state.
     */
    private boolean useInset = false;

    private ListView mListView;
    private ListAdapter mAdapter;

    private OnListDialogClick mClickListener;
    private OnListDialogMulti mMultiListener;
    private OnListDialogSelect mSelectListener;

    public ListDialogFragment() {
    }

    public ListDialogFragment(boolean useInset) {
        super();
        this.useInset = useInset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            ListSavedState savedState = savedInstanceState.getParcelable(TAG);
            // Restoring here, before onCreateDialog, means the first applyChanges already sees the
            // saved source, mode and checks.
            savedState.restore(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflated root itself is the ListView; it is handed to the parent through
        // super.setCustomView, which bypasses the throwing override below.
        mListView = (ListView) LayoutInflater.from(getContext()).inflate(useInset? R.layout.dialog_list_inset : R.layout.dialog_list, null);
        super.setCustomView(mListView);
        applyChanges();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void apply(View view, int styleResId) {
        super.apply(view, styleResId);

        if (view != null) {
            // The divider above the buttons is shown only for multi-choice lists.
            view.findViewById(R.id.button_container_divider)
                    .setVisibility(mIsMultiChoice ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the fields that ListSavedState copies are kept; an adapter set through setAdapter
        // and any listeners are not.
        outState.putParcelable(TAG, new ListSavedState(this));
    }

    @Override
    public void onResume() {
        // attach listeners
        FragmentActivity activity = getActivity();
        // Each listener type is resolved separately, and the target fragment wins over the
        // activity. A listener passed to a setter is kept only if neither of them implements that
        // interface; onDestroy clears it.
        Fragment fragment = getTargetFragment();

        if (fragment instanceof OnListDialogClick)
            mClickListener = (OnListDialogClick) fragment;
        else if (activity instanceof OnListDialogClick)
            mClickListener = (OnListDialogClick) activity;

        if (fragment instanceof OnListDialogMulti)
            mMultiListener = (OnListDialogMulti) fragment;
        else if (activity instanceof OnListDialogMulti)
            mMultiListener = (OnListDialogMulti) activity;

        if (fragment instanceof OnListDialogSelect)
            mSelectListener = (OnListDialogSelect) fragment;
        else if (activity instanceof OnListDialogSelect)
            mSelectListener = (OnListDialogSelect) activity;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // detach listeners
        mClickListener = null;
        // Clearing all listeners here keeps a setter's listener across pause and resume, and
        // stops callbacks from reaching a destroyed host.
        mMultiListener = null;
        mSelectListener = null;
        super.onDestroy();
    }

    public void selectAll() {
        changeAll(true);
    }

    public void deselectAll() {
        changeAll(false);
    }

    /**
     * Ignored unless the list is multi-choice and the position lies within mCheckedItems; the list
     * is then redrawn through applyChanges.
     */
    public void setChecked(int position, boolean isChecked) {
        if (mIsMultiChoice && position >= 0 && position < mCheckedItems.length) {
            mCheckedItems[position] = isChecked;
            applyChanges();
        }
    }

    private void changeAll(boolean isChecked) {
        // Plain and single-choice lists have no flag array to change, so nothing happens for them.
        if (!mIsMultiChoice)
            return;
        for (int i = 0; i < mCheckedItems.length; i++) {
            mCheckedItems[i] = isChecked;
        }
        applyChanges();
    }

    private void applyChanges() {
        // With no list view yet, or with no source at all, the state is only stored;
        // onCreateDialog calls this again once the list exists.
        boolean hasItems = mItems.length > 0 || mItemsResId != 0 || mMenuItemRes != 0 || mAdapter != null;
        if (mListView == null || !hasItems)
            return;

        // Sources are chosen in a fixed order: the menu resource first; then, for multi-choice, a
        // new array adapter; otherwise a caller's adapter if one is set; and otherwise the text
        // items.
        if (mMenuItemRes != 0) {
            mAdapter = new MenuAdapter(getActivity(), mMenuItemRes, mIsMultiChoice, mIsSingleChoice);
        } else {
            CharSequence[] items = mItems;

            if (mItemsResId != 0) {
                // A text-array resource replaces mItems whenever its id is nonzero.
                items = getActivity().getResources().getTextArray(mItemsResId);
            }

            if (mIsMultiChoice) {
                mAdapter = new ArrayAdapter<CharSequence>(getActivity(), useInset?R.layout.dialog_item_multiplechoice_inset:R.layout.dialog_item_multichoice, android.R.id.text1, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Pushes the stored flags into the ListView as each row is drawn. It only
                        // ever checks rows, never clears them, and the bounds test covers a flag
                        // array shorter than the item list.
                        if (position < mCheckedItems.length && mCheckedItems[position]) {
                            mListView.setItemChecked(position, true);
                        }
                        return super.getView(position, convertView, parent);
                    }
                };
            } else {
                int layout = mIsSingleChoice ? R.layout.dialog_item_singlechoice
                        : R.layout.dialog_item_select;
                // In plain and single-choice modes a caller's adapter is kept; the setters that
                // change the items set it to null first, so a fresh ArrayAdapter is built.
                ListAdapter adapter = mAdapter;
                if (adapter == null) {
                    adapter = new ArrayAdapter<>(getActivity(), layout,
                            android.R.id.text1, items);
                }
                mAdapter = adapter;
            }
        }

        mListView.setAdapter(mAdapter);
        InstrumentationCallbacks.setOnItemClickListenerCalled(mListView, this);
        mListView.setOnItemSelectedListener(this);

        // A plain list keeps the ListView's default choice mode.
        if (mIsSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (mIsMultiChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        // check and select the stored item
        if (mCheckedItem > -1) {
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }

        // Runs last, so the button state reflects the check state just applied.
        updateRequiredChoice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsMultiChoice) {
            // Reads the row's state from the ListView, which has already toggled it for this
            // click, so mCheckedItems follows what the list shows; clicks on rows past the array's
            // end are not recorded.
            boolean isChecked = mListView.isItemChecked(position);
            if (position < mCheckedItems.length)
                mCheckedItems[position] = isChecked;

            updateRequiredChoice();

            if (mMultiListener != null)
                mMultiListener.onItemClick(this, parent, view, position, id, isChecked);
        } else {
            // Single-choice and plain lists record the clicked position, which getCheckedItem then
            // returns.
            mCheckedItem = position;

            updateRequiredChoice();

            if (mClickListener != null)
                mClickListener.onItemClick(this, parent, view, position, id);

            // Single-choice dialogs stay open so the choice can be confirmed with the buttons;
            // plain lists close on click unless setOnClickDismiss(false) was called.
            if (!mIsSingleChoice && mOnClickDismiss)
                dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mSelectListener != null)
            mSelectListener.onItemSelected(this, parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mSelectListener != null)
            mSelectListener.onNothingSelected(this, parent);
    }

    @Override
    public ListDialogFragment setCustomView(View view) {
        // The list already fills the custom view slot, so a second custom view is refused.
        throw new IllegalStateException(
                "You cannot have a list view and custom view at the same time.");
    }

    public ListView getListView() {
        return mListView;
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public int getCheckedItem() {
        return mCheckedItem;
    }

    public boolean[] getCheckedItems() {
        // Returns the live array, so it reflects later clicks, and changes made to it show up at
        // the next applyChanges.
        return mCheckedItems;
    }

    /**
     * When set to true the buttons will be enabled only when a selection is
     * made. This means that a selection has to be made in order to dismiss.
     * Only has an effect on multi choice lists; a selection is always
     * required for single choice lists.
     * 
     * Default is false.
     * @param checkEnabled whether a selection is required
     */
    public void setRequireChoice(boolean checkEnabled) {
        // Ignored unless a multi-choice setter has already run, so it has to be called after one
        // of them.
        if (mIsMultiChoice) {
            mRequireChoice = checkEnabled;
        }
    }

    private void updateRequiredChoice() {
        if (!mRequireChoice)
            return;

        boolean someChecked = false;

        if (mIsMultiChoice) {
            for (int i = 0; i < mCheckedItems.length; i++) {
                if (mCheckedItems[i])
                    someChecked = true;
            }
        }

        // Example: a multi-choice list with flags {false, true} enables the buttons; in
        // single-choice mode they are enabled once mCheckedItem is 0 or more.
        setButtonsEnabled(mIsSingleChoice ? mCheckedItem > -1 : someChecked);
    }

    public void setOnListDialogClick(OnListDialogClick listener) {
        mClickListener = listener;
    }

    public void setOnListDialogMulti(OnListDialogMulti listener) {
        mMultiListener = listener;
    }

    public void setOnListDialogSelect(OnListDialogSelect listener) {
        mSelectListener = listener;
    }

    /**
     * In menu or multi-choice mode, applyChanges replaces this adapter with one of its own.
     */
    public ListDialogFragment setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        applyChanges();
        return this;
    }

    public ListDialogFragment setOnClickDismiss(boolean dismiss) {
        mOnClickDismiss = dismiss;
        return this;
    }

    public ListDialogFragment setItems(CharSequence[] items) {
        mItems = items;
        // Clearing the adapter makes applyChanges build a new ArrayAdapter from these items
        // instead of keeping an older adapter.
        mAdapter = null;
        mItemsResId = 0;
        mMenuItemRes = 0;
        applyChanges();
        return this;
    }

    public ListDialogFragment setItemsFromRes(int itemsResId) {
        mItemsResId = itemsResId;
        mAdapter = null;
        mMenuItemRes = 0;
        applyChanges();
        return this;
    }

    public ListDialogFragment setItemsFromMenu(int menuItemRes) {
        // Unlike the other item setters, this leaves mItems and mAdapter as they are; the menu
        // source still takes precedence because applyChanges checks it first.
        mItemsResId = 0;
        mMenuItemRes = menuItemRes;
        applyChanges();
        return this;
    }

    public ListDialogFragment setMultiItems(CharSequence[] items, boolean[] checked) {
        mItems = items;
        mItemsResId = 0;
        mMenuItemRes = 0;
        // The array holds both the initial checks and the state that later clicks update.
        mCheckedItems = checked;
        mIsMultiChoice = true;
        mIsSingleChoice = false;
        applyChanges();
        return this;
    }

    public ListDialogFragment setMultiItemsFromRes(int itemsResId, boolean[] checked) {
        mItemsResId = itemsResId;
        mMenuItemRes = 0;
        mCheckedItems = checked;
        mIsMultiChoice = true;
        mIsSingleChoice = false;
        applyChanges();
        return this;
    }

    public ListDialogFragment setMultiItemsFromMenu(int menuItemRes, boolean[] checked) {
        mItemsResId = 0;
        mMenuItemRes = menuItemRes;
        mCheckedItems = checked;
        mIsMultiChoice = true;
        mIsSingleChoice = false;
        applyChanges();
        return this;
    }

    public ListDialogFragment setSingleItems(CharSequence[] items, int checked) {
        mItems = items;
        mAdapter = null;
        mItemsResId = 0;
        mMenuItemRes = 0;
        mCheckedItem = checked;
        mIsMultiChoice = false;
        mIsSingleChoice = true;
        // Also makes a choice required, so the buttons stay disabled until a row is checked,
        // unless checked is already 0 or more.
        mRequireChoice = true;
        applyChanges();
        return this;
    }

    public ListDialogFragment setSingleItemsFromRes(int itemsResId, int checked) {
        mItemsResId = itemsResId;
        mAdapter = null;
        mMenuItemRes = 0;
        mCheckedItem = checked;
        mIsMultiChoice = false;
        mIsSingleChoice = true;
        mRequireChoice = true;
        applyChanges();
        return this;
    }

    public ListDialogFragment setSingleItemsFromMenu(int menuItemRes, int checked) {
        mItemsResId = 0;
        mMenuItemRes = menuItemRes;
        mCheckedItem = checked;
        mIsMultiChoice = false;
        mIsSingleChoice = true;
        mRequireChoice = true;
        applyChanges();
        return this;
    }

    public interface OnListDialogClick {
        void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnListDialogMulti {
        /**
         * Receives the row's new checked state after each multi-choice click.
         */
        void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id, boolean isChecked);
    }

    public interface OnListDialogSelect {
        void onItemSelected(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id);
        void onNothingSelected(ListDialogFragment dialog, AdapterView<?> parent);
    }

    /**
     * Lists the visible items of a menu resource and shows each item's condensed title in a row
     * whose root view must be a TextView.
     */
    private class MenuAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<MenuItemImpl> mItems;
        private final int mLayout;

        public MenuAdapter(Activity activity, int menuRes, boolean isMultiChoice,
                boolean isSingleChoice) {
            mInflater = LayoutInflater.from(activity);

            if (isMultiChoice)
                mLayout = R.layout.dialog_item_multichoice;
            else
                mLayout = mIsSingleChoice ? R.layout.dialog_item_singlechoice
                        : R.layout.dialog_item_select;

            // The menu is inflated into a fresh MenuBuilder only to read its visible items.
            MenuBuilder menu = new MenuBuilder(activity);
            activity.getMenuInflater().inflate(menuRes, menu);
            mItems = menu.getVisibleItems();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MenuItemImpl getItem(int index) {
            return mItems.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Row ids are the menu item ids, which stay tied to their items, hence hasStableIds
            // returns true.
            return getItem(index).getItemId();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are inflated only when there is no recycled view to reuse.
                convertView = mInflater.inflate(mLayout, parent, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(getItem(index).getTitleCondensed());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Snapshot of the fragment's item source, mode and check state for the saved-instance bundle.
     * The constructor and restore copy field by field, and the parcel methods must read fields in
     * the same order they write them.
     */
    public static class ListSavedState implements Parcelable {
        public CharSequence[] mItems;
        public int mItemsResId;
        public int mMenuItemRes;
        public int mCheckedItem;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public boolean mOnClickDismiss;
        public boolean mRequireChoice;
        public boolean useInset;

        public ListSavedState(ListDialogFragment fragment) {
            mItems = fragment.mItems;
            mItemsResId = fragment.mItemsResId;
            mMenuItemRes = fragment.mMenuItemRes;
            mCheckedItem = fragment.mCheckedItem;
            mCheckedItems = fragment.mCheckedItems;
            mIsMultiChoice = fragment.mIsMultiChoice;
            mIsSingleChoice = fragment.mIsSingleChoice;
            mOnClickDismiss = fragment.mOnClickDismiss;
            mRequireChoice = fragment.mRequireChoice;
            useInset = fragment.useInset;
        }

        public void restore(ListDialogFragment fragment) {
            fragment.mItems = mItems;
            fragment.mItemsResId = mItemsResId;
            fragment.mMenuItemRes = mMenuItemRes;
            fragment.mCheckedItem = mCheckedItem;
            fragment.mCheckedItems = mCheckedItems;
            fragment.mIsMultiChoice = mIsMultiChoice;
            fragment.mIsSingleChoice = mIsSingleChoice;
            fragment.mOnClickDismiss = mOnClickDismiss;
            fragment.mRequireChoice = mRequireChoice;
            fragment.useInset = useInset;
        }

        /**
         * Used to make this class parcelable.
         * 
         * @param parcel The parcel.
         */
        public ListSavedState(Parcel parcel) {
            // A count comes before the items so that the reader can size the array; for example,
            // two items are stored as 2 followed by two CharSequences.
            mItems = new CharSequence[parcel.readInt()];
            for (int i = 0; i < mItems.length; i++) {
                mItems[i] = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            mItemsResId = parcel.readInt();
            mMenuItemRes = parcel.readInt();
            mCheckedItem = parcel.readInt();
            // The length is written separately so the array can be allocated at that size before
            // readBooleanArray fills it.
            mCheckedItems = new boolean[parcel.readInt()];
            parcel.readBooleanArray(mCheckedItems);
            // Booleans are stored as ints: 1 for true and 0 for false.
            mIsMultiChoice = parcel.readInt() == 1;
            mIsSingleChoice = parcel.readInt() == 1;
            mOnClickDismiss = parcel.readInt() == 1;
            mRequireChoice = parcel.readInt() == 1;
            useInset = parcel.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the parcel constructor exactly; any field added to one
            // needs the same position in the other.
            dest.writeInt(mItems.length);
            for (int i = 0; i < mItems.length; i++) {
                TextUtils.writeToParcel(mItems[i], dest, 0);
            }
            dest.writeInt(mItemsResId);
            dest.writeInt(mMenuItemRes);
            dest.writeInt(mCheckedItem);
            dest.writeInt(mCheckedItems.length);
            dest.writeBooleanArray(mCheckedItems);
            dest.writeInt(mIsMultiChoice ? 1 : 0);
            dest.writeInt(mIsSingleChoice ? 1 : 0);
            dest.writeInt(mOnClickDismiss ? 1 : 0);
            dest.writeInt(mRequireChoice ? 1 : 0);
            dest.writeInt(useInset ? 1 : 0);
        }

        /**
         * Lets getParcelable in onCreate rebuild the state through the parcel constructor.
         */
        public static final Parcelable.Creator<ListDialogFragment.ListSavedState> CREATOR = new Parcelable.Creator<ListDialogFragment.ListSavedState>() {
            @Override
            public ListDialogFragment.ListSavedState createFromParcel(Parcel in) {
                return new ListDialogFragment.ListSavedState(in);
            }

            @Override
            public ListDialogFragment.ListSavedState[] newArray(int size) {
                return new ListDialogFragment.ListSavedState[size];
            }
        };
    }
}
