/*
 * A screen for managing the user's editable watchlists: renaming them inline, reordering them by
 * drag, deleting them, and opening a new-watchlist screen from a trailing row. refreshLists pulls
 * the editable lists from the WatchListManager into the adapter, which applies the locally stored
 * order. While the user edits, renames are collected in mData.textChanged, moves set mSavingPos,
 * and deletions go through a confirmation dialog before reaching the manager. Tapping Done saves
 * the order and the renamed lists, and the outcome arrives later as event-bus events that end in
 * finishSaving. The flags and mData survive recreation through the saved-instance Bundle, where
 * ManagedWatchlists writes lists as local ids and resolves them back through the manager.
 */
package com.bralador.mobile3.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.WatchListManager;
import com.bralador.mobile.events.ManageWatchlistsEvent;
import com.bralador.mobile.events.WatchListsLoadedEvent;
import com.bralador.mobile.events.WatchlistDeleteEvent;
import com.bralador.mobile.events.WatchlistErrorEvent;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.MenuItemImpl;
import com.bralador.mobile3.activities.WatchlistActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.ReorderableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Also acts as the click callback for the removal confirmation dialog, which is attached to it as
 * the target fragment.
 */
public class ManageWatchlistsFragment extends BaseListContentFragment implements MessageDialogFragment.OnMessageDialogClick {
    public static final String TAG = ManageWatchlistsFragment.class.getSimpleName();
    private static final String TAG_REMOVE_CONFIRM = "tagRemoveConfirm";
    private static final String EXTRA_SAVING_STATE = "extraSavingState";
    private static final String EXTRA_SAVING_ERROR = "extraSavingError";
    private static final String EXTRA_SAVING_POS = "extraSavingPos";
    private WatchListManager mManager;
    private ManageWatchlistsAdapter mAdapter;
    private WatchlistOrdering mOrdering;
    /**
     * True from the start of a save until finishSaving runs or validation fails; while true, Done
     * is hidden and showSavingState will not start another save.
     */
    private boolean mSavingState = false;
    /**
     * Set when an error event arrives during a save, so finishSaving reloads the lists instead of
     * closing the activity.
     */
    private boolean mSavingError = false;
    /**
     * Set by OnMoveItem; the order is only written back to WatchlistOrdering when this is true.
     */
    private boolean mSavingPos = false;
    /**
     * Set by removeWatchlist and cleared by the delete or error events; it is not put in the
     * saved-instance Bundle, so it starts false after recreation.
     */
    private boolean mDeleteState = false;

    /**
     * The fragment, the adapter and the rename watchers all share this instance; the adapter's
     * restoring constructor replaces it with the unparcelled copy.
     */
    private ManagedWatchlists mData = new ManagedWatchlists();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManager = Base.getWatchListManager();
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        mOrdering = new WatchlistOrdering(Objects.requireNonNull(getActivity()));

        if (savedInstanceState != null) {
            mSavingState = savedInstanceState.getBoolean(EXTRA_SAVING_STATE);
            mSavingError = savedInstanceState.getBoolean(EXTRA_SAVING_ERROR);
            mSavingPos = savedInstanceState.getBoolean(EXTRA_SAVING_POS);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateViewWrapped(R.layout.fragment_watchlist_modify, inflater, container, savedInstanceState);
        view.findViewById(R.id.watchlist_header).setVisibility(View.GONE);
        return view;
    }

    @Override
    public ListView onCreateListView(Context context, LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent; the adapter implements ReorderableListView.ReorderAdapter to
        // receive the move and delete callbacks.
        return (ListView) inflater.inflate(R.layout.include_reorderable_list, null, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_SAVING_STATE, mSavingState);
        outState.putBoolean(EXTRA_SAVING_ERROR, mSavingError);
        outState.putBoolean(EXTRA_SAVING_POS, mSavingPos);
        // mAdapter is created in onActivityCreated, so this assumes that has already run; the same
        // "extraData" key is read back there.
        outState.putParcelable("extraData", mAdapter.getData());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restored data goes through the constructor that sets the preset flag, so the
        // refreshLists call in onResume does not overwrite unsaved reorders and renames.
        if (savedInstanceState != null) {
            mAdapter = new ManageWatchlistsAdapter(this.getActivity(), (ManagedWatchlists) savedInstanceState.getParcelable("extraData"));
        } else {
            mAdapter = new ManageWatchlistsAdapter(this.getActivity());
        }
        this.setListAdapter(mAdapter);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the loading state; refreshLists reveals the content again once the adapter has
        // been filled.
        setContentShown(false);
        refreshLists();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_done, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItemImpl doneItem = (MenuItemImpl) menu.findItem(R.id.action_done);
        if (doneItem != null) {
            // Hiding Done during a save keeps it from being tapped twice; showSavingState keeps
            // the same guard itself.
            doneItem.setVisible(!mSavingState);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Hides the keyboard first, before the list is covered by the saving indicator.
            Utils.hideInputMethod(Objects.requireNonNull(getActivity()), Objects.requireNonNull(getView()).getWindowToken());
            showSavingState();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSavingState() {
        setLoadingText(getString(R.string.saving_changes));
        setContentShown(false);

        // On success mSavingState stays true, and completion is handled when ManageWatchlistsEvent
        // arrives and calls finishSaving.
        if (!mSavingState) {
            mSavingState = true;

            ManagedWatchlists data = mAdapter.getData();

            if (mSavingPos) {
                mOrdering.saveWatchlistOrder(data.watchlists);
            }

            // Only watchlists whose name was edited are sent to the manager, copied into a new
            // list.
            ArrayList<Watchlist> changedLists = Lists.newArrayList();
            changedLists.addAll(data.textChanged);
            try {
                mManager.saveWatchList(changedLists);
            } catch (WatchListManager.WatchlistValidateException e) {
                mSavingState = false;
                mSavingError = false;
                this.setContentShown(true);

                Watchlist watchList = e.getWatchlist();
                // indexOf returns -1 when the failing watchlist is not in the adapter, and then no
                // scrolling happens.
                int index = mAdapter.indexOf(watchList);
                if (index > -1) {
                    getListView().smoothScrollToPosition(index);
                    getListView().setSelection(index);
                }

                if (watchList != null) {
                    // Formats the watchlist name and the error message as two lines with separate
                    // text styles.
                    ToastHelper.showToastLong(getActivity(), Utils.simpleFormatWithTextApperances(getActivity(), "%1\n%2",
                            new String[]{watchList.getName(), e.getMessage()}, new int[]{R.style.Subtitle2Text_Knockout, R.style.Body2Text_Knockout}));
                } else {
                    ToastHelper.showToastLong(getActivity(), Objects.requireNonNull(e.getMessage()));
                }
            }
        }
    }

    /**
     * Runs after a ManageWatchlistsEvent during a save, or after an error event during a delete.
     */
    private void finishSaving() {
        mSavingState = false;

        Activity activity = getActivity();
        // Only a clean save with no pending delete closes the screen with RESULT_OK; otherwise the
        // screen reloads the lists and shows an error toast.
        if (!mSavingError && !mDeleteState) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            mSavingError = false;
            mDeleteState = false;

            // The flag must be reset first, because clearData and setData do nothing while the
            // data is preset; this discards the in-memory edit state and reloads from the manager.
            mAdapter.resetPresetFlag();
            mAdapter.clearData();
            refreshLists();
            // Rebuilds the menu so Done shows again now that mSavingState is false.
            supportInvalidateOptionsMenu();

            ToastHelper.showToastLong(activity, R.string.saving_changes_error);
        }
    }

    @Subscribe
    public void onWatchlistErrorEvent(WatchlistErrorEvent e) {
        // An error during a delete ends the operation at once; during a save it is only recorded,
        // and finishSaving waits for ManageWatchlistsEvent.
        if (mDeleteState) {
            finishSaving();
        } else if (mSavingState) {
            mSavingError = true;
        }
    }

    @Subscribe
    public void onWatchlistDeleteEvent(WatchlistDeleteEvent e) {
        mDeleteState = false;
        ToastHelper.showToastLong(getActivity(), R.string.watchlist_deleted);
    }

    @Subscribe
    public void onManageWatchlistEvent(ManageWatchlistsEvent event) {
        // Manage events that arrive when this fragment has not started a save are ignored.
        if (mSavingState) {
            finishSaving();
        }
    }

    @Subscribe
    public void onWatchListsLoaded(@SuppressWarnings("unused") WatchListsLoadedEvent e) {
        // Reloads when the manager finishes loading; setData still skips the update if the adapter
        // data is already preset.
        refreshLists();
    }

    private void refreshLists() {
        List<Watchlist> lists = Base.getWatchListManager().getEditableLists();
        ManageWatchlistsAdapter adapter = (ManageWatchlistsAdapter) getListAdapter();

        // A null or empty result clears the adapter, which is itself a no-op while the data is
        // preset.
        if (lists != null && lists.size() > 0) {
            adapter.setData(lists);
        } else {
            adapter.clearData();
        }
        this.setContentShown(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the trailing add row reacts, and isEnabled already limits clicks to that row.
        if (mAdapter.getItemViewType(position) == ManageWatchlistsAdapter.TYPE_ADDSYMBOL) {
            Intent intent = WatchlistActivity.createNewIntent(getActivity());
            // Request code 4 is matched again in onActivityResult.
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // The preset flag is cleared so the reload can pick up the newly created watchlist.
            mAdapter.resetPresetFlag();
            refreshLists();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void confirmRemoveWatchlist(int position, String name) {
        MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(
                null,
                getString(R.string.watchlist_confirm_remove, name),
                getString(R.string.dialog_ok),
                getString(R.string.dialog_cancel)
        );
        dialog.setCanceledOnTouchOutside(false);
        // The row position travels with the dialog's arguments so onClick knows which watchlist to
        // remove.
        Bundle extras = new Bundle();
        extras.putInt("extraData", position);
        dialog.setArguments(extras);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), TAG_REMOVE_CONFIRM);
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        dialog.dismiss();

        // Button index 0 is treated as the confirm action; anything else only dismisses the
        // dialog.
        if (which == 0) {
            if (mAdapter != null) {
                mAdapter.removeWatchlist(dialog.getArguments().getInt("extraData"));
            }

            HashMap<String, String> attrs = Maps.newHashMap();
            attrs.put("action", "delete wl");
            Tracker.track(new Action("Manage Watch Lists", VendorType.LOCALYTICS, attrs, ""));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker.track(new ViewState("android:phone:watchlist:manage", VendorType.ANALYTICS));
    }

    /**
     * Rows 0 to n-1 show the n watchlists, and row n is the add row, so getCount is always one
     * more than the list size.
     */
    private class ManageWatchlistsAdapter extends BaseAdapter implements ReorderableListView.ReorderAdapter {
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_ADDSYMBOL = 1;
        private static final int TYPE_MAX = 2;

        private final LayoutInflater mInflater;
        /**
         * View ids that ViewHolder.resolveViewHolder caches for each recycled watchlist row.
         */
        private final int[] mViewHolderFactory = {R.id.watchlist_name, R.id.watchlist_location};

        /**
         * While true, setData and clearData ignore new data, which protects restored or already
         * loaded lists from later reloads until resetPresetFlag is called.
         */
        private boolean mDataPreset = false;

        public ManageWatchlistsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the fragment's shared mData with the restored instance.
         */
        public ManageWatchlistsAdapter(Context context, ManagedWatchlists data) {
            this(context);
            mData = data;
            mDataPreset = true;
        }

        public ManagedWatchlists getData() {
            return mData;
        }

        public void setData(List<Watchlist> data) {
            if (!mDataPreset) {
                // The manager's lists are rearranged into the locally saved order before they are
                // shown.
                List<Watchlist> items = mOrdering.loadWatchListOrder(data);
                mData.watchlists.clear();
                mData.watchlists.addAll(items);
                // Data is only locked once server lists have finished loading, so later loads can
                // still update the list while the server is loading.
                if (!Base.getWatchListManager().isLoadingServerLists()) {
                    mDataPreset = true;
                }
                this.notifyDataSetChanged();
            }
        }

        public void resetPresetFlag() {
            mDataPreset = false;
        }

        public void clearData() {
            if (!mDataPreset) {
                mData.watchlists.clear();
                mData.textChanged.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            switch (getItemViewType(position)) {
                case TYPE_NORMAL:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.item_watchlist_manage_item, parent, false);
                    }

                    ViewHolder vh = ViewHolder.resolveViewHolder(view, mViewHolderFactory);

                    Watchlist wl = getItem(position);

                    EditText editWatchlist = vh.getEditText(R.id.watchlist_name);
                    // Each EditText keeps a single watcher in its tag, which is rebound to the
                    // current row's watchlist on every recycle so edits go to the right object.
                    WatchlistNameUpdate listener = (WatchlistNameUpdate) editWatchlist.getTag();
                    if (listener == null) {
                        listener = new WatchlistNameUpdate(editWatchlist);
                        editWatchlist.setTag(listener);
                    }

                    listener.setWatchlist(wl);
                    // The text is only replaced when it differs and the field is not being typed
                    // in. Because the watcher is already rebound, the resulting afterTextChanged
                    // sees an equal name and marks nothing as changed.
                    if (!TextUtils.equals(editWatchlist.getText(), wl.getName()) && !editWatchlist.hasFocus()) {
                        editWatchlist.setText(wl.getName());
                    }

                    vh.setTextViewText(R.id.watchlist_location, wl.getLocation());
                    break;
                case TYPE_ADDSYMBOL:
                    // The add row's label is set once at inflation; a recycled view of this type
                    // already has it.
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.item_quote_add, parent, false);
                        TextView tv = (TextView) view.findViewById(android.R.id.text1);
                        tv.setText(R.string.watchlist_add);
                    }
                    break;
            }
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Watchlist getItem(int position) {
            // The position equal to the list size is the add row and has no item.
            if (position < mData.watchlists.size()) {
                return mData.watchlists.get(position);
            } else {
                return null;
            }
        }

        public int indexOf(Watchlist watchlist) {
            return mData.watchlists.indexOf(watchlist);
        }

        @Override
        public long getItemId(int position) {
            if (position < mData.watchlists.size()) {
                // Ids come from the local id's hash, and the add row uses 0.
                return getItem(position).getLocalId().hashCode();
            } else {
                return 0;
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return mData.watchlists.size() + 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Watchlist rows are disabled as list items, so only the add row fires
            // onListItemClick; renaming still works through each row's EditText.
            return position == mData.watchlists.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mData.watchlists.size()) {
                return TYPE_ADDSYMBOL;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX;
        }

        /**
         * Clamps out-of-range targets. For example, with [A,B,C] and a move from 0 to 2, removing
         * A gives [B,C], then 2 is not greater than the size 2, so A is inserted at 2, giving
         * [B,C,A]. A target of 5 appends, and -1 inserts at the front.
         */
        @Override
        public void OnMoveItem(int from, int to) {
            Watchlist item = mData.watchlists.remove(from);
            if (to < 0) {
                mData.watchlists.add(0, item);
            } else if (to > mData.watchlists.size()) {
                mData.watchlists.add(item);
            } else {
                mData.watchlists.add(to, item);
            }

            this.notifyDataSetChanged();
            mSavingPos = true;

            HashMap<String, String> attrs = Maps.newHashMap();
            attrs.put("action", "reorder");
            Tracker.track(new Action("Manage Watch Lists", VendorType.LOCALYTICS, attrs, ""));
        }

        /**
         * Local lists are only counted when the target is itself local, so deleting a non-local
         * list leaves the count at 0 and goes straight to confirmation. For example, with [L1,S1],
         * deleting L1 counts 1 and is refused.
         */
        @Override
        public void OnDeleteItem(int position) {
            Watchlist wl = mData.watchlists.get(position);
            if (wl != null) {
                int localLists = 0;
                if (wl instanceof LocalWatchlist) {
                    for (Watchlist list : mData.watchlists) {
                        if (list instanceof LocalWatchlist) {
                            localLists++;
                        }
                    }
                }

                if (localLists == 1) {
                    ToastHelper.showToastShort(getActivity(), R.string.watchlist_last_local);
                } else {
                    confirmRemoveWatchlist(position, wl.getName());
                }
            }
        }

        public void removeWatchlist(int position) {
            // The delete flag is set before the manager call, so an error event for this delete is
            // routed to finishSaving.
            Watchlist wl = mData.watchlists.remove(position);
            wl.requestDeletion();

            mDeleteState = true;
            mManager.deleteWatchList(wl);

            this.notifyDataSetChanged();
        }
    }

    /**
     * Registers itself on the EditText when constructed and writes every edit straight into the
     * bound watchlist object.
     */
    public class WatchlistNameUpdate implements TextWatcher {
        private Watchlist watchlist;

        public WatchlistNameUpdate(EditText et) {
            et.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(@SuppressWarnings("unused") CharSequence s, @SuppressWarnings("unused") int start,
                                      @SuppressWarnings("unused") int count, @SuppressWarnings("unused") int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(@SuppressWarnings("unused") CharSequence s, @SuppressWarnings("unused") int start,
                                  @SuppressWarnings("unused") int before, @SuppressWarnings("unused") int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watchlist is recorded once, and only if the new text differs from its current
            // name, before that name is overwritten.
            if (!watchlist.getName().equals(s.toString()) && !mData.textChanged.contains(watchlist)) {
                mData.textChanged.add(watchlist);
            }

            watchlist.setName(s.toString());
        }

        public void setWatchlist(Watchlist watchlist) {
            this.watchlist = watchlist;
        }
    }

    /**
     * Parcels watchlists as local ids and resolves them through the WatchListManager when read
     * back, so the manager must know those ids at restore time.
     */
    public static class ManagedWatchlists implements Parcelable {
        public ArrayList<Watchlist> watchlists = Lists.newArrayList();
        public ArrayList<Watchlist> textChanged = Lists.newArrayList();

        static final Function<Watchlist, String> w2s = w -> w.getLocalId();
        static final Function<String, Watchlist> s2w = id -> Base.getWatchListManager().getListById(id);

        public static final Parcelable.Creator<ManagedWatchlists> CREATOR = new Parcelable.Creator<ManagedWatchlists>() {
            public ManagedWatchlists createFromParcel(Parcel in) {
                ManagedWatchlists mwl = new ManagedWatchlists();
                final List<String> lists = Lists.newArrayList();

                // The read order must match writeToParcel: the ordered watchlists first, then the
                // renamed ones.
                in.readStringList(lists);
                mwl.watchlists = lists.stream().map(s2w).collect(Collectors.toCollection(Lists::newArrayList));
                in.readStringList(lists);
                mwl.textChanged = lists.stream().map(s2w).collect(Collectors.toCollection(Lists::newArrayList));

                return mwl;
            }

            public ManagedWatchlists[] newArray(int size) {
                return new ManagedWatchlists[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(watchlists.stream().map(w2s).collect(Collectors.toList()));
            dest.writeStringList(textChanged.stream().map(w2s).collect(Collectors.toList()));
        }
    }
}
