/*
 * Shows an account's transaction history as a list, filtered by transaction type, date range,
 * symbol and a cash sweeps switch. A filter change updates the fields, is stored through
 * AccountSettings, and then calls loadData. loadData clears the list and either replays the
 * history cached in the order manager or calls getTransactionHistory, which sends a request
 * through ApiFactory. The reply comes back as an event-bus event to onTransactionHistoryResponse,
 * which caches the items and hands them to the inner adapter. The adapter applies the symbol
 * filter locally and draws a header row above the item rows, while two date picker dialogs feed
 * the custom range in startDateTime and endDateTime.
 */
package com.bralador.mobile3.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.TransactionHistoryResponseEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ItemDetailActivity;
import com.bralador.mobile3.activities.MessagesDefinitionActivity;
import com.bralador.mobile3.adapters.DropdownAdapter;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MaterialDatePickerHelper;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BalancesDefinitionsResponse;
import com.bralador.xplat.core.ItemDefinition;
import com.bralador.xplat.core.TransactionHistoryItem;
import com.bralador.xplat.core.TransactionHistoryResponse;
import com.bralador.xplat.core.TransactionHistoryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Acts as the listener for the filter spinners, the date picker dialogs and the sweeps definition
 * icon, so all of those callbacks land here and share the filter fields below.
 */
public class HistoryFragment extends BaseListContentFragment implements AdapterView.OnItemSelectedListener, MaterialDatePickerHelper.MaterialDatePickerListener, View.OnClickListener {

    public static final String TAG = HistoryFragment.class.getSimpleName();

    public static final String FILTER_SYMBOL = "FILTER_SYMBOL";

    private TransactionHistoryAdapter mHistoryAdapter;
    /**
     * Day offsets for each date-filter spinner position, which updateDateRange adds to today; for
     * example, position 2 gives -7, a range starting seven days back. The last entry, 01, is an
     * int literal with the value 1 and marks the custom range: every check compares days[index] ==
     * 1 to show the start and end pickers instead of applying an offset.
     */
    private int[] days = new int[] {0 /*today*/, -1, -7, -30, -60, -90, -180, -365, 01};
    /**
     * Spinner positions for the date and type filters; the date position indexes days and the type
     * position is a key into historyTypesMap.
     */
    private int mLastDateFilter = 0;
    private int mLastTypeFilter = 0;
    /**
     * Checked state of the sweeps switch; requests send its inverse as showOriginals.
     */
    private boolean cashSweeps = false;
    /**
     * Upper-cased symbol typed in the filter box; null or empty lets every item through.
     */
    private String mSymbolFilter = "";
    private View mCustomDateView;
    private static final String DIALOG_KEY_START_DATE = "start_date";
    private static final String DIALOG_KEY_END_DATE = "end_date";
    /**
     * Range bounds in epoch milliseconds, sent with each request and shown in the two date views.
     */
    private long startDateTime;
    private long endDateTime;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * Set when the fragment is rebuilt from saved state, so onResume passes true to loadData and
     * cached items are replayed instead of requested again.
     */
    private boolean loadOnResume = false;
    /**
     * Passed as the first argument of every history request.
     */
    private String mSearchToken = "history";
    SwitchMaterial sweepsToogle;
    Spinner filterType;
    Spinner filterDate;

    private static final String KEY_CONTENT_SWEEPS_DEFINITION = "history_sweeps_definition";
    /**
     * Text shown by the sweeps definition screen; it stays empty until onDefinitionsReceived finds
     * its key, and onResume asks for definitions again while it is empty.
     */
    private String sweepsDefinition = "";
    DropdownAdapter filterTypeAdapter;
    DropdownAdapter filterDateAdapter;

    /**
     * Maps a type-spinner position to the request's history type; getTransactionHistory falls back
     * to ALL for a position missing from this map.
     */
    private Map<Integer, TransactionHistoryType> historyTypesMap = Stream.of(new Object[][] {
            {0, TransactionHistoryType.ALL},
            {1, TransactionHistoryType.TRADES},
            {2, TransactionHistoryType.BUYS},
            {3, TransactionHistoryType.SELLS},
            {4, TransactionHistoryType.CASH},
            {5, TransactionHistoryType.CHECKING},
            {6, TransactionHistoryType.DIVIDEND},
            {7, TransactionHistoryType.INTEREST},
            {8, TransactionHistoryType.OTHER}
    }).collect(Collectors.toMap(data -> (int) data[0], data -> (TransactionHistoryType) data[1]));

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("date", mLastDateFilter);
        outState.putInt("type", mLastTypeFilter);
        outState.putString("symbol", mSymbolFilter);
        outState.putLong("start", startDateTime);
        outState.putLong("end", endDateTime);
        outState.putBoolean("sweeps", cashSweeps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLoadingText(getBaseActivity().getString(R.string.history_loading));
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);

        // The positions in the type array line up with the keys of historyTypesMap, so reordering
        // that array changes which type each choice requests.
        filterTypeAdapter = new DropdownAdapter(inflater) {
            @Override
            public void update() {
                mValues = Arrays.asList(HistoryFragment.this.getActivity().getResources().getStringArray(R.array.dialog_list_history_type));
            }

            @Override
            public int getPromptText() {
                return R.string.filter_prompt_type;
            }
        };
        // The positions in the date array line up with the entries of days, so both must keep the
        // same length and order.
        filterDateAdapter = new DropdownAdapter(inflater) {
            @Override
            public void update() {
                mValues = Arrays.asList(HistoryFragment.this.getActivity().getResources().getStringArray(R.array.dialog_list_history_date));
            }

            @Override
            public int getPromptText() {
                return R.string.filter_prompt_date;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The adapter is created only once, so a later call reuses the existing adapter along with
        // its items.
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new TransactionHistoryAdapter(getActivity());
        }
        setListAdapter(mHistoryAdapter);
        getListView().setId(R.id.history_list);
        getListView().setBackgroundColor(getResources().getColor(R.color.systemBackground));
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the fragment is being restored, so onResume may reuse the cached
        // history.
        if (savedInstanceState != null) {
            loadOnResume = true;
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateViewWrapped(R.layout.fragment_account_history, inflater, container, savedInstanceState);

        filterType = (Spinner) view.findViewById(R.id.history_type_filter);
        filterDate = (Spinner)  view.findViewById(R.id.history_date_filter);
        sweepsToogle = (SwitchMaterial) view.findViewById(R.id.sweeps_toggle);
        EditTextX filterSymbol = (EditTextX) view.findViewById(R.id.history_symbol_filter);
        // Stored filter positions are read first and are then replaced by the saved instance state
        // when there is one.
        mLastDateFilter = AccountSettings.getHistoryDateFilter(0);
        mLastTypeFilter = AccountSettings.getHistoryTypeFilter(0);
        cashSweeps = AccountSettings.isCashSweepsEnabled();
        ImageView sweepsDef = (ImageView) view.findViewById(R.id.sweeps_definition);

        String[] options = getResources().getStringArray(R.array.dialog_list_history_type);

        // Keeps a stored type position inside the options list; for example, a stored 12 with 9
        // options becomes 8, the last option.
        if(mLastTypeFilter >= options.length) {
            mLastTypeFilter = options.length - 1;
        }

        if (savedInstanceState != null) {
            mLastDateFilter = savedInstanceState.getInt("date", 0);
            mLastTypeFilter = savedInstanceState.getInt("type", 0);
            mSymbolFilter = savedInstanceState.getString("symbol");
            // When a key is absent, start defaults to now, end defaults to start, and sweeps
            // defaults to true.
            startDateTime = savedInstanceState.getLong("start", System.currentTimeMillis());
            endDateTime = savedInstanceState.getLong("end", startDateTime);
            cashSweeps = savedInstanceState.getBoolean("sweeps", true);
            // The text watcher is attached further down, so restoring the text here does not run
            // the adapter's symbol filter.
            filterSymbol.setText(mSymbolFilter);
        }

        setEmptyText(getString(R.string.history_empty));
        filterType.setAdapter(filterTypeAdapter);
        filterDate.setAdapter(filterDateAdapter);

        // Listeners are attached only after these selections, and onItemSelected ignores a
        // position equal to the stored one anyway, so restoring the spinners triggers no reload.
        filterType.setSelection(mLastTypeFilter);
        filterDate.setSelection(mLastDateFilter);
        sweepsToogle.setChecked(cashSweeps);

        mCustomDateView = view.findViewById(R.id.history_type_range);
        // The start/end panel is visible only when the date position holds the custom-range
        // marker.
        mCustomDateView.setVisibility(days[mLastDateFilter] == 1 ? View.VISIBLE : View.GONE);

        startDateView = (TextView) view.findViewById(R.id.history_start_date);
        endDateView = (TextView) view.findViewById(R.id.history_end_date);

        // Opens the picker under DIALOG_KEY_START_DATE with the current start as its date, and 0L
        // and the current time as its two further arguments; the key tells
        // onDatePickerPositiveButtonClicked which bound to set.
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(R.id.history_start_date_container), v -> {
            if (getActivity() != null) {
                MaterialDatePickerHelper.showPickerDialog(getActivity().getSupportFragmentManager(),
                        HistoryFragment.this,
                        DIALOG_KEY_START_DATE,
                        startDateTime,
                        0L,
                        Calendar.getInstance().getTimeInMillis(),
                        getString(R.string.calendar_picker_dialog_title));
            }
        });

        // Same as the start picker, but keyed for the end bound and seeded with endDateTime.
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(R.id.history_end_date_container), v -> {
            if (getActivity() != null) {
                MaterialDatePickerHelper.showPickerDialog(getActivity().getSupportFragmentManager(),
                        HistoryFragment.this,
                        DIALOG_KEY_END_DATE,
                        endDateTime,
                        0L,
                        Calendar.getInstance().getTimeInMillis(),
                        getString(R.string.calendar_picker_dialog_title));
            }
        });

        sweepsToogle = (SwitchMaterial) view.findViewById(R.id.sweeps_toggle);
        InstrumentationCallbacks.setOnClickListenerCalled(sweepsToogle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already flipped by the time onClick runs. So cashSweeps holds the
                // new checked state, and its inverse is sent as showOriginals. The
                // stored setting keeps the checked state itself.
                cashSweeps = sweepsToogle.isChecked();
                AccountSettings.setCashSweepsEnabled(sweepsToogle.isChecked());
                getTransactionHistory(!cashSweeps);
            }
        });

        // A custom range is restored from settings, defaulting to now. Otherwise a default range
        // ending now is used; 604800000 ms is 7 × 24 × 60 × 60 × 1000, or seven days. For offset
        // positions, updateDateRange below replaces this range with one computed from days.
        if (days[mLastDateFilter] == 1) {
            startDateTime = AccountSettings.getHistoryStartDate(System.currentTimeMillis());
            endDateTime = AccountSettings.getHistoryEndDate(System.currentTimeMillis());
        } else {
            startDateTime = Calendar.getInstance().getTimeInMillis() - (604800000);
            endDateTime = Calendar.getInstance().getTimeInMillis();
        }

        // This must run before updateDateRange, because the custom branch there parses the start
        // and end back from these text views.
        updateDateTextViews();
        updateDateRange(mLastDateFilter);
        filterType.setOnItemSelectedListener(this);
        filterDate.setOnItemSelectedListener(this);
        InstrumentationCallbacks.setOnClickListenerCalled(sweepsDef, this);

        filterSymbol.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Upper-casing lets input such as "abc" match a stored "ABC". The filtering
                // happens only in the adapter and sends no new request.
                mSymbolFilter = editable == null ? null : editable.toString().toUpperCase();
                mHistoryAdapter.filterBySymbol(mSymbolFilter, true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reply arrives on the event bus at onDefinitionsReceived.
        if(sweepsDefinition.isEmpty()) {
            ApiFactory.getInstance().getContentServerApi().getBalancesDefinitions();
        }
        loadData(loadOnResume);
    }

    /**
     * Handle a selection in one of the filter spinners
     */
    public void onItemClick(Spinner parent, View itemView, int position, long id) {

        switch (parent.getId()) {

            case R.id.history_type_filter:

                if (mLastTypeFilter != (position)) {
                    mLastTypeFilter = (position);
                    AccountSettings.setHistoryTypeFilter(mLastTypeFilter);
                    loadData(false);
                }
                break;

            case R.id.history_date_filter:
                if (mLastDateFilter != (position)) {
                    mLastDateFilter = position;
                    updateDateRange(mLastDateFilter);
                    AccountSettings.setHistoryDateFilter(position);
                    AccountSettings.setHistoryEndDate(endDateTime);
                    AccountSettings.setHistoryStartDate(startDateTime);
                    loadData(false);
                }
                break;
        }
    }

    /**
     * For an offset, start is now plus daysBack days through Calendar, so the calculation crosses
     * month and year ends; position 0 gives a range from now to now. For the custom marker, both
     * bounds are parsed as MM/dd/yy in the default time zone, giving midnight of each day. If
     * parsing fails, the error is logged and the previous bounds are kept.
     */
    private void updateDateRange(int index) {
        int daysBack = days[index];

        if (daysBack != 1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.DAY_OF_MONTH, daysBack);
            startDateTime = cal.getTimeInMillis();
            endDateTime = System.currentTimeMillis();

        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
            try {
                String startFilter = startDateView.getText().toString();
                String endFilter = endDateView.getText().toString();
                Date startDate = dateFormat.parse(startFilter);
                Date endDate = dateFormat.parse(endFilter);

                if (startDate != null && endDate != null) {
                    startDateTime = startDate.getTime();
                    endDateTime = endDate.getTime();
                }

            } catch (Exception e) {
                Log.e(TAG, "Unable to parse history date range", e);
            }
        }
        mCustomDateView.setVisibility(daysBack == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the detail screen with the full unfiltered list from getData and the tapped item's
     * transaction id. The position includes the header row, which getItem accounts for by
     * subtracting one, and the header at position 0 is reported as disabled.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Bundle args = new Bundle();
        args.putString(FILTER_SYMBOL, mSymbolFilter);

        Intent intent = ItemDetailActivity.createIntent(l.getContext(),
                HistoryDetailFragment.class.getName(),
                mHistoryAdapter.getData(),
                ((TransactionHistoryItem) l.getAdapter().getItem(position)).getTransactionId(),
                args);
        startActivity(intent);
    }

    protected void loadData(boolean branch) {

        // When branch is set, reuse the cached history items if there are any
        mHistoryAdapter.clearData();
        // Hides the list while loading; every path below ends in setContentShown(true), either
        // directly or through onTransactionHistoryResponse.
        setContentShown(false);

        // When no one is logged in, the cleared list is shown and no request is sent.
        if (!Base.getAccountManager().isLoggedIn()) {
            mHistoryAdapter.clearData();
            setContentShown(true);
            return;

        } else if (branch) {
            ArrayList<TransactionHistoryItem> history = Base.getOrderManager().getTransactionHistoryItems();

            if (history != null && !history.isEmpty()) {
                // Replays the cached list through the success handler by wrapping it in a response
                // with a null error; the handler then stores the same list back into the order
                // manager.
                onTransactionHistoryResponse(new TransactionHistoryResponseEvent(new TransactionHistoryResponse(history, null)));
                return;
            }
        }
        // showOriginals is the inverse of the sweeps switch, matching the click handler above.
        getTransactionHistory(!sweepsToogle.isChecked());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

        switch (parent.getId()) {

            case R.id.history_type_filter:

                if (mLastTypeFilter != (position)) {
                    mLastTypeFilter = (position);
                    AccountSettings.setHistoryTypeFilter(mLastTypeFilter);
                    loadData(false);
                }
                break;

            case R.id.history_date_filter:
                if (mLastDateFilter != (position)) {
                    mLastDateFilter = position;
                    updateDateRange(mLastDateFilter);
                    AccountSettings.setHistoryDateFilter(position);
                    AccountSettings.setHistoryEndDate(endDateTime);
                    AccountSettings.setHistoryStartDate(startDateTime);
                    loadData(false);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Adapter for the transaction history list, with a header row and items filtered by symbol
     */
    private class TransactionHistoryAdapter extends BaseAdapter {

        /**
         * Position 0 is always the header view type, and every other position is an item row.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ROW = 1;
        /**
         * View ids that ViewHolder resolves for each item row.
         */
        private final int[] historyVHF = {R.id.history_date, R.id.history_transaction, R.id.history_change};
        /**
         * Kept across setData calls, so newly loaded history is filtered by the last symbol
         * entered.
         */
        private String mFilterSymbol = null;
        /**
         * Full list as last set; mFilteredItems is the subset that is displayed.
         */
        private List<TransactionHistoryItem> mHistoryItems = new ArrayList<>();
        private List<TransactionHistoryItem> mFilteredItems = new ArrayList<>();
        private LayoutInflater mInflater;

        public TransactionHistoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void clearData() {
            setData(null);
        }

        @Override
        public int getCount() {
            // Adds the header row only when there are rows to show; for example, 3 filtered items
            // give a count of 4, while 0 items give 0, so an empty result shows no header.
            int size = mFilteredItems.size();
            return size > 0 ? size + 1 : size;
        }

        @Override
        public TransactionHistoryItem getItem(int position) {
            // The header maps to null, and every other position shifts down by one into the
            // filtered list.
            return position == 0 ? null : mFilteredItems.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header cannot be selected; other positions use BaseAdapter's default with the
            // index shifted.
            return position == 0 ? false : super.isEnabled(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? TYPE_HEADER : TYPE_ROW;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    // Reusing convertView is safe here because getViewTypeCount and
                    // getItemViewType keep header views and row views apart.
                    view = (convertView == null) ? mInflater.inflate(R.layout.item_history_header, parent, false) : convertView;
                    break;
                case TYPE_ROW:
                    view = (convertView == null) ? mInflater.inflate(R.layout.item_history, parent, false) : convertView;
                    holder = ViewHolder.resolveViewHolder(view, historyVHF);
                    TransactionHistoryItem item = getItem(position);

                    holder.setTextViewText(R.id.history_date, getTransactionDate(item));
                    // The item description is rendered as HTML markup.
                    holder.setTextViewText(R.id.history_transaction, Html.fromHtml(item.getItemDescription()));
                    holder.setTextViewText(R.id.history_change, Utils.formatCurrency(item.getAmount()));
                    break;
                default:
                    view = convertView;
            }
            return view;
        }

        private String getTransactionDate(TransactionHistoryItem item) {
            // Returns an empty string for a null item or for a transaction time at or before the
            // epoch.
            return item == null || item.getTransactionDate().getTime() <= 0 ? "" : Utils.formatStandardDate(item.getTransactionDate());
        }

        /**
         * An item passes when the filter is null or empty or the item is null. Otherwise options
         * are matched on their underlying symbol and all other items on their own symbol, with an
         * exact, case-sensitive equals. The result is a new list built from mHistoryItems. The
         * text watcher passes refresh as true to redraw and show the content, while setData passes
         * false and notifies on its own.
         */
        public void filterBySymbol(final String filterSymbol, boolean refresh) {

            mFilterSymbol = filterSymbol;
            Predicate<TransactionHistoryItem> filterPredicate = new Predicate<TransactionHistoryItem>() {
                @Override
                public boolean apply(@Nullable TransactionHistoryItem item) {
                    return mFilterSymbol == null || mFilterSymbol.length() <= 0 || item == null ? true : (item.getAssetType() == AssetType.OPTION ? mFilterSymbol.equals(item.getUnderlyingSymbol()) : mFilterSymbol.equals(item.getSymbol()));
                }
            };
            Iterable<TransactionHistoryItem> filtered = Iterables.filter(mHistoryItems, filterPredicate);
            mFilteredItems = Lists.newArrayList(filtered);

            if (refresh) {
                notifyDataSetChanged();
                setContentShown(true);
            }
        }

        @Override
        public boolean isEmpty() {
            // Ignores the header, so the list's empty text shows whenever no row passes the
            // filter.
            return mFilteredItems.size() == 0;
        }

        /**
         * Replaces both lists. With null or empty input, it sets the empty message and clears the
         * displayed rows; otherwise it copies the items and reapplies the current symbol filter.
         */
        public void setData(ArrayList<TransactionHistoryItem> history) {
            mHistoryItems = new ArrayList<>();

            if (history == null || history.size() <= 0) {
                setEmptyText(getString(R.string.history_empty));
                mFilteredItems = new ArrayList<>();

            } else {
                mHistoryItems.addAll(history);
                filterBySymbol(mFilterSymbol, false);
            }


            notifyDataSetChanged();
        }

        public List<TransactionHistoryItem> getData() {
            // Returns the internal unfiltered list itself, which onListItemClick hands to the
            // detail screen.
            return mHistoryItems;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the sweeps definition icon registers this fragment as its click listener.
        switch (view.getId()) {
            case R.id.sweeps_definition:
                startActivity(MessagesDefinitionActivity.Companion.createIntent(getContext(), getString(R.string.sweeps), sweepsDefinition));
                break;
        }
    }

    private void getTransactionHistory(boolean showOriginals) {
        // Uses ALL unless the type position has an entry in historyTypesMap. The reply comes back
        // as a TransactionHistoryResponseEvent to onTransactionHistoryResponse.
        TransactionHistoryType type = TransactionHistoryType.ALL;
        if(historyTypesMap.containsKey(mLastTypeFilter)) {
            type = historyTypesMap.get(mLastTypeFilter);
        }
        ApiFactory.getInstance().getXplatApi().getTransactionHistory(mSearchToken,
                Base.getAccountManager().getSelectedAccount(),
                new Date(startDateTime),
                new Date(endDateTime),
                type,
                showOriginals);
    }

    @Subscribe
    public void onTransactionHistoryResponse(TransactionHistoryResponseEvent event) {
        TransactionHistoryResponse response = event.response;

        // On success, the items are cached in the order manager, where loadData(true) can later
        // reuse them. On error, the list stays as loadData cleared it and the empty text explains
        // why: status 400 shows the date error, and any other error shows the unavailable message.
        if (response.getError() == null) {
            Base.getOrderManager().setTransactionHistoryItems(response.getItems());
            mHistoryAdapter.setData(response.getItems());
        } else {
            if(response.getError().getStatusCode() != null && response.getError().getStatusCode().intValue() == 400) {
                setEmptyText(getString(R.string.history_date_error));
            } else {
                setEmptyText(getString(R.string.history_unavailable));
            }
        }
        setContentShown(true);
    }

    @Subscribe
    public void onDefinitionsReceived(BalancesDefinitionsResponse response) {
        // Keeps the current sweeps text unless the response has no error, has definitions, and
        // contains the sweeps key.
        if(response.getError() == null && response.getBalancesDefinitions() != null) {
            ItemDefinition sweepsDef = response.getBalancesDefinitions().getDefinitions().get(KEY_CONTENT_SWEEPS_DEFINITION);
            if(sweepsDef != null) {
                sweepsDefinition = sweepsDef.getDefinition();
            }
        }
    }

    @Override
    public void onDatePickerDialogDismissed(String dialogKey) {
    }

    @Override
    public void onDatePickerPositiveButtonClicked(String dialogKey, Date selectedDate) {
        // Sets whichever bound the dialog key names, then swaps the bounds if they are reversed;
        // for example, picking an end earlier than the current start makes that pick the new
        // start. The range is then shown, persisted and reloaded.
        if (DIALOG_KEY_START_DATE.equals(dialogKey)) {
            startDateTime = selectedDate.getTime();
        } else if (DIALOG_KEY_END_DATE.equals(dialogKey)) {
            endDateTime = selectedDate.getTime();
        }
        if (startDateTime > endDateTime) {
            long tmp = startDateTime;
            startDateTime = endDateTime;
            endDateTime = tmp;
        }
        updateDateTextViews();
        AccountSettings.setHistoryEndDate(endDateTime);
        AccountSettings.setHistoryStartDate(startDateTime);
        loadData(false);
    }

    @Override
    public void onDatePickerPositiveButtonClicked(String dialogKey, Date date1, Date date2) {
    }

    @Override
    public void onDatePickerNegativeButtonClicked(String dialogKey) {
    }

    private void updateDateTextViews() {
        // The text views are also parsed back as MM/dd/yy by updateDateRange when the custom range
        // is selected.
        startDateView.setText(Format.formatStandardDate(startDateTime));
        endDateView.setText(Format.formatStandardDate(endDateTime));
    }
}
