/*
 * Drives a screen that creates, edits, reorders and deletes one watchlist, and streams quotes for
 * its symbols while the screen is visible. The field mWatchlist is shared between the fragment and
 * its inner adapter, which reads it live on every call. The flags mSavingState and mSavingError
 * steer the save flow. The Done item calls showSavingState(true) to create or save, and a
 * confirmed delete calls showSavingState(false). The outcome then arrives as a create, update,
 * delete or error bus event, which ends in finishSaving. Each symbol edit unsubscribes the list,
 * changes it, resubscribes it and posts a synthetic update event so that quotes are copied back
 * into the rows.
 */
package com.bralador.mobile3.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.RadioGroup;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.WatchListManager;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.events.WatchlistCreateEvent;
import com.bralador.mobile.events.WatchlistDeleteEvent;
import com.bralador.mobile.events.WatchlistErrorEvent;
import com.bralador.mobile.events.WatchlistUpdateEvent;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.MenuItemImpl;
import com.bralador.mobile3.activities.InfoActivity;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.ReorderableListView;

import java.util.HashMap;
import java.util.Objects;

/**
 * Implements the dialog click callback so that the delete confirmation, which targets this
 * fragment, reports its button index to onClick.
 */
public class EditWatchlistFragment extends BaseListContentFragment implements
        MessageDialogFragment.OnMessageDialogClick {

    public static final String TAG = EditWatchlistFragment.class.getSimpleName();

    /**
     * Holds 1 when the saved watchlist was parcelled whole as a transient list, and 0 when only
     * its local id was stored; onActivityCreated uses it to decide how to read "extraData" back.
     */
    private static final String EXTRA_DATA_TYPE = "extraWatchlistDataType";
    /**
     * Both saving flags are persisted so that a save still running when the activity is recreated
     * keeps showing the saving screen instead of the editor.
     */
    private static final String EXTRA_SAVING_STATE = "extraSavingState";
    private static final String EXTRA_SAVING_ERROR = "extraSavingError";

    private static final String TAG_REMOVE_CONFIRM = "tagRemoveConfirm";

    /**
     * Read from the "extraMode" argument; it decides how the watchlist is obtained (mode 1 starts
     * empty, mode 3 copies a loaded list) and which controls and menu items appear.
     */
    private int mMode;
    private WatchListManager mManager;
    private EditTextX mWatchlistName;
    /**
     * Stays null until restored, created or adopted from the first update event; while it is null
     * the adapter reports zero rows.
     */
    private Watchlist mWatchlist;
    private RadioGroup mWatchlistType;
    private EditWatchlistAdapter mAdapter;
    private View mErrorView;
    /**
     * Computed only for modes 1 and 3 in onCreateView; in the other modes it stays false, so the
     * limit branch of onLoginStateChanged never runs.
     */
    private boolean mMaxReachedError = false;

    /**
     * Pushes every edit of the name field straight into the model, so saving reads the name from
     * mWatchlist and not from the view.
     */
    private final TextWatcher mWatchlistNameUpdater = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mWatchlist != null) {
                mWatchlist.setName(s.toString());
            }
        }
    };

    /**
     * True from the first showSavingState until finishSaving or a validation failure. While it is
     * set, the Done item is hidden, repeat submissions are ignored, and update events count as
     * save completion rather than quote refreshes.
     */
    private boolean mSavingState = false;
    /**
     * Set by error events or by a create event's own error flag; finishSaving reads it to choose
     * between staying on screen with an error and finishing the activity.
     */
    private boolean mSavingError = false;

    /*********************************************/
    /** Initialization                           */
    /*********************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags are restored here, before any views exist, so that onActivityCreated can go
        // back to the saving screen without starting a second save.
        if (savedInstanceState != null) {
            mSavingState = savedInstanceState.getBoolean(EXTRA_SAVING_STATE);
            mSavingError = savedInstanceState.getBoolean(EXTRA_SAVING_ERROR);
        }

        final Bundle args = getArguments();
        mMode = args.getInt("extraMode");

        // Created early but bound only in onActivityCreated, after mWatchlist has been restored.
        mAdapter = new EditWatchlistAdapter(getActivity());

        mManager = Base.getWatchListManager();

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_SAVING_STATE, mSavingState);
        outState.putBoolean(EXTRA_SAVING_ERROR, mSavingError);

        // A transient list is not yet known to the manager, so the whole object is parcelled; a
        // stored list is saved only by its local id and looked up again on restore.
        if (mWatchlist instanceof Watchlist.TransientWatchlist) {
            outState.putInt(EXTRA_DATA_TYPE, 1);
            outState.putParcelable("extraData", (Watchlist.TransientWatchlist) mWatchlist);
        } else {
            outState.putInt(EXTRA_DATA_TYPE, 0);
            outState.putString("extraData", mWatchlist.getLocalId());
        }
        super.onSaveInstanceState(outState);
    }

    /*********************************************/
    /** Views and Layout                         */
    /*********************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = onCreateViewWrapped(R.layout.fragment_watchlist_modify,
                inflater, container, savedInstanceState);

        mWatchlistName = (EditTextX) v.findViewById(R.id.watchlist_name);
        mWatchlistName.addTextChangedListener(mWatchlistNameUpdater);

        mWatchlistType = (RadioGroup) v.findViewById(R.id.watchlist_radio_group);
        // The radio group is kept hidden, and onLoginStateChanged also hides both of its buttons;
        // its checked state still decides whether a new list can be created.
        mWatchlistType.setVisibility(View.GONE);

        InstrumentationCallbacks.setOnClickListenerCalled(
                v.findViewById(R.id.watchlist_location),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(InfoActivity.createIntent(getActivity(), "watchlist"));
                    }
                });

        // Only modes 1 and 3 check the server list limit for the selected account and look up the
        // error view; elsewhere mErrorView stays null, and onLoginStateChanged checks for that.
        if (mMode == 1 || mMode == 3) {
            mMaxReachedError = mManager.isMaxServerListsReached(Base.getAccountManager().getSelectedAccount());
            mErrorView = v.findViewById(R.id.watchlist_max_saved_error);
        }

        return v;
    }

    @Override
    public ListView onCreateListView(Context context, LayoutInflater inflater,
            Bundle savedInstanceState) {
        // Inflates the reorderable list; the adapter implements its ReorderAdapter, so list moves
        // and deletions arrive in OnMoveItem and OnDeleteItem.
        return (ListView) inflater.inflate(R.layout.include_reorderable_list, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // Restore the watchlist from the Bundle
            final boolean isTransientWatchlist =
                    savedInstanceState.getInt(EXTRA_DATA_TYPE) != 0;
            // The data type written in onSaveInstanceState selects a parcel read or a lookup by
            // local id in the manager.
            if (isTransientWatchlist) {
                mWatchlist =
                        (Watchlist.TransientWatchlist) savedInstanceState.getParcelable("extraData");
            } else {
                final String localId = savedInstanceState.getString("extraData");
                mWatchlist = Base.getWatchListManager().getListById(localId);
            }
        } else {
            // New watchlist?
            if (mMode == 1) {
                // Mode 1 begins with an empty, unnamed transient list. Other modes leave
                // mWatchlist null on a first start, which sends them down the loading path below.
                mWatchlist = new Watchlist.TransientWatchlist("");
            }
        }

        // The adapter is attached after mWatchlist is resolved, so its first getCount already sees
        // the list, or returns 0 if the list is null.
        setListAdapter(mAdapter);

        // Restore a saving state
        if (!mSavingState) {
            // With a list in hand the editor is shown at once. Otherwise the loading text is shown
            // (mode 4 uses its own string), the list named by "extraId" is subscribed, and a
            // synthetic update event is posted. Because mSavingState is false and mWatchlist is
            // null, that event adopts the list and reveals the content.
            if (mWatchlist != null) {
                setContentShown(true);
                onLoginStateChanged(Base.getAccountManager().isLoggedIn());
            } else {
                if (mMode == 4) {
                    setLoadingText(Objects.requireNonNull(getActivity()).getString(R.string.watchlists_loading));
                } else {
                    setLoadingText(getString(R.string.watchlist_loading));
                }
                setContentShown(false);
                // Ask for an update
                TDALog.i("StreamingApi", "@@@@ Create EXTRA_ID watchlist");
                Watchlist createWatchlist = Base.getWatchListManager().getListById(getArguments().getString("extraId"));
                Base.getSubscriptionManager().subscribeWatchList(this, null, createWatchlist, true);
                onWatchlistUpdateEvent(new WatchlistUpdateEvent(createWatchlist, createWatchlist.getLocalId()));
            }
        } else {
            // Because mSavingState is already true after a restore, showSavingState only
            // redisplays the saving screen and skips the delete branch that false would otherwise
            // trigger.
            showSavingState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribes the list for streaming and posts a synthetic update event; since the list
        // already exists, the event only copies any available quotes into the rows.
        if (mWatchlist != null) {
            Base.getSubscriptionManager().subscribeWatchList(this, null, mWatchlist, true);
            onWatchlistUpdateEvent(new WatchlistUpdateEvent(mWatchlist, mWatchlist.getLocalId()));
        }
    }

    @Override
    public void onPause() {
        // Passing the list as the old argument and null as the new one drops it from the streamer
        // until onResume subscribes it again.
        if (mWatchlist != null)
            /* Clean list from streamer */
            Base.getSubscriptionManager().subscribeWatchList(this, mWatchlist, null, true);
        super.onPause();
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {

        // Skipped in mode 2 and before the view exists. When logged in, the server button is
        // checked unless the server list limit was reached; in that case the limit error view is
        // shown instead. When logged out and nothing else checked a button, the checked id stays
        // -1, and saving a new list then fails validation.
        if (mWatchlistType != null && mMode != 2) {
            mWatchlistType.findViewById(R.id.watchlist_type_server).setVisibility(View.GONE);
            mWatchlistType.findViewById(R.id.watchlist_type_local).setVisibility(View.GONE);

            if (isLoggedIn && mMaxReachedError) {
                mWatchlistType.findViewById(R.id.watchlist_type_server).setEnabled(false);
                if (mErrorView != null)
                    mErrorView.setVisibility(View.VISIBLE);
            } else {
                if (isLoggedIn)
                    mWatchlistType.check(R.id.watchlist_type_server);
                mWatchlistType.findViewById(R.id.watchlist_type_server).setEnabled(false);
            }
        }
        super.onLoginStateChanged(isLoggedIn);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only mode 2 gets the delete (garbage) item, placed ahead of Done.
        if (mMode == 2) {
            inflater.inflate(R.menu.action_garbage, menu);
        }
        inflater.inflate(R.menu.action_done, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItemImpl doneItem = (MenuItemImpl) menu.findItem(R.id.action_done);
        if (doneItem != null) {
            // Done is hidden while saving; finishSaving invalidates the menu after an error so
            // that it reappears.
            doneItem.setVisible(!mSavingState);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The keyboard is hidden and creation is tracked only when the view exists, but
        // showSavingState(true) runs either way.
        if (id == R.id.action_done) {
            if (getView() != null) {
                /* Hide soft keyboard */
                Utils.hideInputMethod(Objects.requireNonNull(getActivity()), getView().getWindowToken());

                if (mMode == 1) {
                    HashMap<String, String> flow = Maps.newHashMap();
                    flow.put("action", "create new wl");
                    Tracker.track(new Action("Manage Watch Lists", VendorType.LOCALYTICS, flow, ""));
                }
            }
            showSavingState(true);
        } else if (item.getItemId() == R.id.action_garbage) {
            confirmRemoveWatchlist();
        }

        return super.onOptionsItemSelected(item);
    }

    /*********************************************/
    /** Delete Scenario                          */
    /*********************************************/

    private void confirmRemoveWatchlist() {

        // The prompt includes the list name. The empty arguments bundle and the target fragment
        // let the dialog call back into onClick after recreation.
        final MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(null,
                getString(R.string.watchlist_confirm_remove, mWatchlist.getName()),
                getString(R.string.dialog_ok),
                getString(R.string.dialog_cancel));
        dialog.setCanceledOnTouchOutside(false);

        final Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), TAG_REMOVE_CONFIRM);
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        dialog.dismiss();
        // Only button index 0 goes ahead. listCount stays 0 for non-local lists, so the
        // last-local-list guard applies only to LocalWatchlist instances; for those, a count of
        // exactly 1 refuses the delete with a toast.
        if (which == 0) {

            int listCount = 0;
            if (mWatchlist instanceof LocalWatchlist) {
                listCount = Base.getWatchListManager().getLocalListCount();
            }
            if (listCount == 1) {
                ToastHelper.showToastShort(getActivity(), R.string.watchlist_last_local);
                return;
            }
            // Passing false makes showSavingState delete the watchlist rather than save it.
            showSavingState(false);
        }
    }

    /*********************************************/
    /** List View                                */
    /*********************************************/
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {

        // Only the trailing add row responds. It opens search with request code 3, which
        // onActivityResult matches.
        if (v.getId() == R.id.quote_add_symbol) {
            /* Hide soft keyboard */
            Utils.hideInputMethod(Objects.requireNonNull(getActivity()), mWatchlistName.getWindowToken());
            startActivityForResult(SearchActivity.createIntent(getActivity()), 3);
        }
    }

    /**
     * Shows each symbol of mWatchlist as a row, followed by one extra add-symbol row. It reads the
     * outer field on every call, so a notifyDataSetChanged is enough after the list changes.
     */
    private class EditWatchlistAdapter extends BaseAdapter implements ReorderableListView.ReorderAdapter {

        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_ADDSYMBOL = 1;
        /**
         * Two view types: normal symbol rows and the single add row.
         */
        private static final int TYPE_MAX = TYPE_ADDSYMBOL + 1;

        private final LayoutInflater mInflater;
        /**
         * Child view ids that ViewHolder resolves once per row view and caches for reuse.
         */
        private final int[] mViewHolderFactory;

        public EditWatchlistAdapter(Context context) {
            mViewHolderFactory  = new int[]{
                R.id.quote_checkbox,
                R.id.quote_ticker,
                R.id.quote_description
            };
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            if (type == TYPE_NORMAL) {
                View view = convertView;
                if (view == null) {
                    view = mInflater.inflate(R.layout.include_quote_symbol, parent, false);
                }

                final ViewHolder holder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);

                /* Quote will be shown but not selected */
                final Symbol symbol = getItem(position);
                // The checkbox is hidden, and an ellipsis stands in for the description until the
                // quote sync in onWatchlistUpdateEvent supplies a quote.
                if (symbol != null) {
                    holder.setViewVisible(R.id.quote_checkbox, false);
                    holder.setTextViewText(R.id.quote_ticker, symbol.getDisplayTicker());
                    if (symbol.hasQuote()) {
                        holder.setTextViewText(R.id.quote_description, symbol.getQuote().getActualDescription());
                    } else {
                        holder.setTextViewText(R.id.quote_description, "\u2026");
                    }
                }
                return view;

            } else if (type == TYPE_ADDSYMBOL) {
                View view = convertView;
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_quote_add, parent, false);
                }
                return view;
            }

            return null;
        }

        @Override
        public Symbol getItem(int position) {

            final Watchlist watchlist = mWatchlist;
            // Position equal to the symbol count is the add row, so it maps to no symbol.
            if (watchlist == null || position >= watchlist.getSymbols().size()) {
                return null;
            } else {
                return watchlist.getSymbols().get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            final Watchlist watchlist = mWatchlist;
            if (watchlist == null || position >= watchlist.getSymbols().size()) {
                return 0;
            } else {
                // The row id is the ticker's hash; hasStableIds returns false, and the add row and
                // empty cases return 0.
                return watchlist.getSymbols().get(position).getTicker().hashCode();
            }
        }

        @Override
        public int getCount() {

            final Watchlist watchlist = mWatchlist;
            if (watchlist != null) {
                // The +1 is the add row. For example, 3 symbols give 4 rows, and position 3 is the
                // add row; a null list gives 0 rows, so the add row appears only after loading.
                return watchlist.getSymbols().size() + 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            final Watchlist watchlist = mWatchlist;
            if (watchlist != null && position == watchlist.getSymbols().size()) {
                return TYPE_ADDSYMBOL;
            }
            return TYPE_NORMAL;
        }

        /**
         * Unsubscribes, removes the symbol, then reinserts it with the target clamped. A negative
         * target goes to the front, and a target past the shrunk size goes to the end: with 4
         * symbols, source 0 and target 5, the size after removal is 3, so the symbol is appended.
         * The list is then resubscribed, quotes are synced and the rows are redrawn.
         */
        @Override
        public void OnMoveItem(int source, int target) {

            final SubscriptionManager subManager = Base.getSubscriptionManager();
            subManager.subscribeWatchList(EditWatchlistFragment.this, mWatchlist, null, false);

            final Symbol symbol = mWatchlist.getSymbols().remove(source);
            if (target < 0) {
                mWatchlist.getSymbols().add(0, symbol);
            } else if (target > mWatchlist.getSymbols().size()) {
                mWatchlist.getSymbols().add(symbol);
            } else {
                mWatchlist.getSymbols().add(target, symbol);
            }

            subManager.subscribeWatchList(EditWatchlistFragment.this, null, mWatchlist, true);
            onWatchlistUpdateEvent(new WatchlistUpdateEvent(mWatchlist, mWatchlist.getLocalId()));
            notifyDataSetChanged();

            HashMap<String, String> flow = Maps.newHashMap();
            flow.put("action", "reorder symbols");
            Tracker.track(new Action("Edit Watch List", VendorType.LOCALYTICS, flow, ""));
        }

        /**
         * Follows the same unsubscribe, mutate, resubscribe and sync sequence as OnMoveItem,
         * removing the symbol at the given position.
         */
        @Override
        public void OnDeleteItem(int position) {

            final SubscriptionManager subManager = Base.getSubscriptionManager();
            subManager.subscribeWatchList(EditWatchlistFragment.this, mWatchlist, null, false);

            mWatchlist.getSymbols().remove(position);

            subManager.subscribeWatchList(EditWatchlistFragment.this, null, mWatchlist, true);
            onWatchlistUpdateEvent(new WatchlistUpdateEvent(mWatchlist, mWatchlist.getLocalId()));
            notifyDataSetChanged();

            HashMap<String, String> flow = Maps.newHashMap();
            flow.put("action", "delete symbol");
            Tracker.track(new Action("Edit Watch List", VendorType.LOCALYTICS, flow, ""));
        }
    }

    /*********************************************/
    /** Result                                   */
    /*********************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search result carries a lookup record under "extraResult". A symbol built from it
        // that the list already contains (by equals) only shows a toast with its ticker; otherwise
        // it becomes the single ticker to add.
        if (requestCode == 3 && resultCode == android.app.Activity.RESULT_OK) {

            /* Add the symbol picked in search. */
            String[] tickers = null;
            final MarkitLookupDO.ResultDO resultDO = (MarkitLookupDO.ResultDO) data.getSerializableExtra("extraResult");
            if (resultDO != null) {
                final Symbol symbol = Symbol.createSymbol(resultDO.getSymbol());
                if (mWatchlist.getSymbols().contains(symbol)) {
                    ToastHelper.showToastShort(getActivity(),
                            getString(R.string.watchlist_symbol_exists, symbol.getTicker()));
                } else {
                    tickers = new String[] { symbol.getTicker() };
                }
            }

            // The list is paused on the streamer while it changes, resumed, and then synced with a
            // synthetic update event so the new row can pick up a quote.
            if (tickers != null) {
                /* Pause */
                Base.getSubscriptionManager().subscribeWatchList(this, mWatchlist, null, true);

                /* Add ticker */
                for (String ticker : tickers) {
                    mWatchlist.addSymbol(ticker);
                }

                /* Resume */
                Base.getSubscriptionManager().subscribeWatchList(this, null, mWatchlist, true);
                onWatchlistUpdateEvent(new WatchlistUpdateEvent(mWatchlist, mWatchlist.getLocalId()));
                mAdapter.notifyDataSetChanged();

                HashMap<String, String> flow = Maps.newHashMap();
                flow.put("action", "add symbol");
                Tracker.track(new Action("Edit Watch List", VendorType.LOCALYTICS, flow, ""));
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*********************************************/
    /** Save Scenario                            */
    /*********************************************/

    private void showSavingState(boolean triggerAction) {

        /* Hide content */
        setLoadingText(getString(R.string.saving_changes));
        // Content is hidden with the saving text on every call, but the mutation below runs only
        // when no save is already running. This covers restores and repeated taps.
        setContentShown(false);

        /* Update Watchlist */
        if (!mSavingState) {
            mSavingState = true;

            try {
                // true saves or creates the list, and false deletes it. On success the result
                // arrives later as one of the events handled by the Subscribe methods.
                if (triggerAction) {
                    /* Save current watchlist */
                    if (mWatchlist instanceof Watchlist.TransientWatchlist) {
                        int checkedId = mWatchlistType.getCheckedRadioButtonId();
                        // With no checked radio button (-1), creation stops through the same
                        // validation path as the manager's own checks. Either button leads to the
                        // same createWatchList call for the selected account.
                        if (checkedId == -1) {
                            throw new WatchListManager.WatchlistValidateException("You must be logged in to be able to create watchlist!", null);
                        }
                        switch (checkedId) {
                        case R.id.watchlist_type_local:
                        case R.id.watchlist_type_server:
                            mManager.createWatchList(Base.getAccountManager().getSelectedAccount(), (Watchlist.TransientWatchlist) mWatchlist);
                            break;
                        }
                    } else {
                        mManager.saveWatchList(mWatchlist);
                    }
                } else {
                    HashMap<String, String> flow = Maps.newHashMap();
                    flow.put("action", "delete wl");
                    Tracker.track(new Action("Manage Watch Lists", VendorType.LOCALYTICS, flow, ""));
                    mManager.deleteWatchList(mWatchlist);
                }

            } catch (WatchListManager.WatchlistValidateException e) {
                /* Restore content */
                mSavingState = false;
                // A validation failure restores the editor and clears both flags, so Done works
                // again.
                mSavingError = false;
                setContentShown(true);

                Watchlist watchlist = e.getWatchlist();
                // The toast title is the watchlist's name when the exception carries a named list,
                // and a generic error title otherwise.
                if (watchlist != null && !TextUtils.isEmpty(watchlist.getName())) {
                    displayToastResult(watchlist.getName(), e.getMessage());
                } else {
                    displayToastResult(getString(R.string.watchlist_error), e.getMessage());
                }

                if (e instanceof WatchListManager.WLValidateNameException
                        || e instanceof WatchListManager.WLValidateNameTooLongException) {
                    // For name errors the cursor is moved to the end of the name field and the
                    // field is focused.
                    mWatchlistName.setSelection(mWatchlistName.length());
                    mWatchlistName.requestFocus();
                }
            }
        }
    }

    private void displayToastResult(String title, String description) {

        // Builds a two-line toast by substituting title and description into "%1\n%2", each with
        // its own text style.
        final CharSequence toast = Utils.simpleFormatWithTextApperances(getActivity(),
                "%1\n%2",
                new String[] { title, description },
                new int[] { R.style.Subtitle2Text_Knockout, R.style.Body2Text_Knockout });
        ToastHelper.showToastLong(getActivity(), toast);
    }

    private void finishSaving(Object event) {

        // Clears saving first. On error the editor, menu and an error toast come back. On success
        // a toast chosen by the event type is shown, then the activity returns RESULT_OK and
        // finishes.
        mSavingState = false;
        final Activity activity = getActivity();
        if (mSavingError) {
            mSavingError = false;
            setContentShown(true);
            supportInvalidateOptionsMenu();
            ToastHelper.showToastLong(activity, R.string.saving_changes_error);
        } else {

            if (event instanceof WatchlistCreateEvent) {
                displayToastResult(getString(R.string.watchlist_created_title),
                        getString(R.string.watchlist_created_message, mWatchlist.getName()));

            } else if (event instanceof WatchlistUpdateEvent) {
                displayToastResult(getString(R.string.watchlist_updated_title),
                        getString(R.string.watchlist_updated_message, mWatchlist.getName()));

            } else if (event instanceof WatchlistDeleteEvent) {
                displayToastResult(getString(R.string.watchlist_deleted_title),
                        getString(R.string.watchlist_deleted_message, mWatchlist.getName()));
            }

            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Save and Delete Watchlist Event handling.
     */
    @Subscribe
    public void onWatchlistCreateEvent(WatchlistCreateEvent event) {
        // The create event's own error flag replaces mSavingError. While the manager still has an
        // update in flight, completion waits for a later event.
        if (mSavingState && !mManager.isUpdateInFlight()) {
            mSavingError = event.isError();
            finishSaving(event);
        }
    }

    @Subscribe
    public void onWatchlistUpdateEvent(WatchlistUpdateEvent event) {
        // One event type serves two purposes. During a save it signals completion (once nothing is
        // in flight); otherwise it either adopts the first loaded list or refreshes quotes.
        if (mSavingState) {
            if (!mManager.isUpdateInFlight()) {
                finishSaving(event);
            }
        } else {

            if (event.watchlist != null) {

                if (mWatchlist == null) {
                    // Mode 3 copies the loaded list into a new transient list with a blank name,
                    // so saving creates a new list instead of changing the source. Other modes
                    // edit the loaded list itself.
                    if (mMode == 3) {
                        mWatchlist = new Watchlist.TransientWatchlist(event.watchlist);
                        mWatchlist.setName("");
                    } else {
                        mWatchlist = event.watchlist;
                    }

                    // Setting the text fires the name watcher, which writes the same name back
                    // into mWatchlist.
                    mWatchlistName.setText(mWatchlist.getName());
                    mWatchlistType.check(R.id.watchlist_type_server);
                    if (mMode == 2) {
                        mWatchlistType.findViewById(R.id.watchlist_type_server).setEnabled(false);
                    }
                    onLoginStateChanged(Base.getAccountManager().isLoggedIn());

                    mAdapter.notifyDataSetChanged();

                    setContentShown(true);
                } else {

                    // Copies each incoming quote onto the matching local symbol found by indexOf.
                    // For example, if 2 of 3 incoming symbols match and have quotes, changed is 2
                    // and the rows redraw; with no matches there is no redraw.
                    int changed = 0;
                    // Synch quotes
                    for (Symbol symbol : event.watchlist.getSymbols()) {
                        int i = mWatchlist.getSymbols().indexOf(symbol);
                        if (i > -1 && symbol.getQuote() != null) {
                            mWatchlist.getSymbols().get(i).setQuote(symbol.getQuote());
                            ++changed;
                        }
                    }
                    if (changed > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onWatchlistDeleteEvent(WatchlistDeleteEvent event) {
        if (mSavingState && !mManager.isUpdateInFlight()) {
            finishSaving(event);
        }
    }

    @Subscribe
    public void onWatchlistErrorEvent(WatchlistErrorEvent event) {
        if (mSavingState) {
            // The error flag is set even while an update is in flight, so a later update or delete
            // event that completes the save reports failure; a create event instead overwrites the
            // flag with its own.
            mSavingError = true;
            if (!mManager.isUpdateInFlight()) {
                finishSaving(event);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:watchlist:edit", VendorType.ANALYTICS));
    }

    @Override
    public boolean isContentEmpty() {
        // Reports content as non-empty even when no list is loaded or the list has no symbols.
        return false;
    }
}
