/*
 * Shows an account's positions as one list grouped into stock, option, fund and bond sections,
 * with optional call-warning, cost-basis footer and show-all entries, and keeps prices current
 * from quote events. On resume the fragment registers with the subscription manager and hands a
 * fresh ApismPositions to PositionsAdapter.setData. setData flattens it into HeaderOrPosition
 * entries and subscribes the positions watchlist; onPause undoes both registrations. Quote events
 * reach rows through a symbol-to-view map, so only the visible row for that ticker is rebound.
 * Tapping a row opens a context dialog whose choice can open an options dialog and then start a
 * trade, and in dashboard mode the list is capped at twenty positions and sized to its content.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.event.ApismPositionsEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.WatchlistUpdateEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.balances.Call;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dashboard.MessagesFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.dashboard.MessagesContract;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as the target of its own dialogs, telling the list dialog and message dialog callbacks
 * apart by fragment tag; View clicks from the footer buttons are told apart by view id.
 */
public class PositionsFragment extends BaseListContentFragment implements ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick, View.OnClickListener {

    private PositionsAdapter mPositionsAdapter;
    private static final String TAG_CONTEXT = "tagContext";
    /**
     * Context-menu result kept between the context dialog and the options dialog; cleared once the
     * options dialog is handled.
     */
    private PositionsHelper.MenuResult menuResult;
    /**
     * True when shown as a dashboard module. It caps rows at twenty, drops the call warning and
     * the footer buttons, and turns on height fitting.
     */
    private boolean isDashboardModule = false;
    /**
     * Row tapped most recently; set before the context dialog is shown so onItemClick can act on
     * it.
     */
    private ApismPositions.ApismPosition mSelectedPosition;
    AccountManager mgr = Base.getAccountManager();
    /**
     * True shows total gain, false shows day gain; seeded from settings by the adapter constructor
     * and flipped by taps on a row's value or gain cells.
     */
    private boolean totalGainToggle;
    /**
     * Context kept from onAttach, used to build dialogs and intents from callbacks.
     */
    private Context fragmentContext;
    private Button costBasis;
    private Button drip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is also the recycler listener, so views leaving the screen are dropped from
        // its symbol-to-view map.
        mPositionsAdapter = new PositionsAdapter(getActivity(), getFragmentManager());
        setListAdapter(mPositionsAdapter);
        getListView().setId(R.id.positions_list);
        getListView().setRecyclerListener(mPositionsAdapter);

        setLoadingText(getString(R.string.positions_loading));

        // getArguments() must be non-null here. The flag is read before onResume first calls
        // setData, so the row cap and warning rules apply from the first load.
        isDashboardModule = getArguments().getBoolean("dashboardModule");
        if (!isDashboardModule) {
            // Outside the dashboard, a footer holding costBasisButton and dripButton is added
            // below the list; both buttons send their clicks to this fragment's onClick.
            LayoutInflater layoutinflater = getLayoutInflater();
            View v = layoutinflater.inflate(R.layout.layout_button_vertical, null);

            costBasis= v.findViewById(R.id.costBasisButton);
            costBasis.setVisibility(View.VISIBLE);

            InstrumentationCallbacks.setOnClickListenerCalled(costBasis, this);

            drip= v.findViewById(R.id.dripButton);
            drip.setVisibility(View.VISIBLE);

            InstrumentationCallbacks.setOnClickListenerCalled(drip, this);

            mListView.addFooterView(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the @Subscribe handlers below for positions, watchlist and quote events;
        // onPause removes the registration.
        Base.getSubscriptionManager().subscribe(this);
        // With no logged-in user, or no selected account, the list is emptied instead of loaded.
        if (Base.getAccountManager().isLoggedIn()) {
            LoginSession.Account account = mgr.getSelectedAccount();
            if (account != null) {
                mPositionsAdapter.setData(new ApismPositions(account.getId()));
            } else {
                mPositionsAdapter.setData(null);
            }
            // Runs after setData so the height is measured from the new rows; it does nothing
            // outside dashboard mode.
            setDashboardHeight();
        } else {
            mPositionsAdapter.setData(null);
        }
        mPositionsAdapter.subscribe();
        setContentShown(true);

        // Blocking descendant focus keeps focus on the rows rather than on the clickable cells
        // inside them.
        getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
    
    /**
     * Sums the measured height of every row built by getView, adds one divider per row, and sets
     * that as the list height so the list matches its rows. measure(0, 0) passes an unspecified
     * spec, so each row takes its natural height. For example, 3 rows of 100 px with 2 px dividers
     * give 300 + 3 * 2 = 306 px.
     */
    private void setDashboardHeight() {
        if (mPositionsAdapter != null && isDashboardModule) {
            int count = mPositionsAdapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < count; i++) {
                // A null convertView makes getView inflate a fresh row just for measuring.
                View cellView = mPositionsAdapter.getView(i, null, getListView());
                cellView.measure(0, 0);
                totalHeight += cellView.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = getListView().getLayoutParams();
            params.height = totalHeight + (getListView().getDividerHeight() * (mPositionsAdapter.getCount()));
            getListView().setLayoutParams(params);
            getListView().requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops event delivery and drops the watchlist quote subscription while the fragment is
        // paused.
        Base.getSubscriptionManager().unsubscribe(this);
        mPositionsAdapter.unsubscribe();
    }

    @Subscribe
    public void onPositionsChange(ApismPositionsEvent event) {
        // Rebuilds the whole list for the selected account on any positions change;
        // getSelectedAccount() must be non-null when this event arrives.
        mPositionsAdapter.setData(new ApismPositions(mgr.getSelectedAccount().getId()));
        setContentShown(true);
        setDashboardHeight();
    }

    @Subscribe
    public void onWatchlistUpdate(WatchlistUpdateEvent event) {
        // Only changes to the positions watchlist rebind the list; other watchlists are ignored.
        if (mPositionsAdapter != null && event.watchlist instanceof LocalWatchlist.PositionWatchlist) {
            mPositionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onQuote(QuoteUpdateEvent event) {
        if (mPositionsAdapter != null) {
            // Each quote updates at most the one visible row showing its ticker.
            mPositionsAdapter.updateQuoteView(event.getQuote());
        }
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // getItem returns null for positions outside the adapter's data, such as the footer view
        // added in onActivityCreated, so those taps are ignored.
        HeaderOrPosition headerOrPosition = mPositionsAdapter.getItem(position);
        if( headerOrPosition != null ) {
            // Header, warning, footer and show-all entries carry no mRow and open no menu.
            if (headerOrPosition.mRow == null) {
                return;
            }
        
            mSelectedPosition = headerOrPosition.mRow;
            ListDialogFragment dialog = PositionsHelper.createContextDialog(getActivity(), mSelectedPosition, isDashboardModule);
            // The request code is the tag's hash. The tag itself is what onItemClick checks to
            // recognise this dialog.
            dialog.setTargetFragment(this, TAG_CONTEXT.hashCode());
            dialog.show(getFragmentManager(), TAG_CONTEXT);
        }
    }

    @Override
    public void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
        if (TAG_CONTEXT.equals(dialog.getTag())) {
            // A null result ends the flow here; otherwise the result is kept in menuResult until
            // the options dialog's onClick uses it.
            menuResult = PositionsHelper.handleContextMenu(fragmentContext, mSelectedPosition, id, false, true, isDashboardModule);
            if (menuResult != null) {
                MessageDialogFragment otherOptionDialog = PositionsHelper.createOtherOptionsDialog(fragmentContext,
                        mSelectedPosition,
                        menuResult);
                otherOptionDialog.setTargetFragment(this, "tagOptions".hashCode());
                otherOptionDialog.show(getFragmentManager(), "tagOptions");
            }
        }
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int button) {
        if ("tagOptions".equals(dialog.getTag())) {
            // Button 0 starts a trade from the stored menu result; any button then dismisses the
            // dialog and clears the result.
            if(button == 0){
                PositionsHelper.startTrade(fragmentContext, menuResult);
            }
            dialog.dismiss();
            menuResult = null;
        }
    }

    /**
     * Holds a position row, a header, the call warning, the footer or the show-all entry.
     */
    public static class HeaderOrPosition {
        /**
         * mType holds one of these five values and decides which other field is set: mHeader for
         * headers, mRow for rows, mCalls for the call warning and showAllCount for show-all, while
         * the footer carries none.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ROW = 1;
        public static final int TYPE_CALL_WARNING = 2;
        public static final int TYPE_FOOTER = 3;
        public static final int TYPE_SHOW_ALL = 4;
        public String mHeader;
        public int mType;
        public ApismPositions.ApismPosition mRow;
        public List<Call> mCalls;
        public int showAllCount;

        public HeaderOrPosition(String header) {
            mType = TYPE_HEADER;
            mHeader = header;
        }

        public HeaderOrPosition(ApismPositions.ApismPosition row) {
            mType = TYPE_ROW;
            mRow = row;
        }

        public HeaderOrPosition(List<Call> calls) {
            mType = TYPE_CALL_WARNING;
            mCalls = calls;
        }

        public HeaderOrPosition() {
            mType = TYPE_FOOTER;
        }
        /**
         * The show-all count is the total number of positions, not the number of rows shown.
         */
        public HeaderOrPosition(int showAllCount) {
            mType = TYPE_SHOW_ALL;
            this.showAllCount = showAllCount;
        }
    }

    /**
     * Adapter that displays the body of the positions list.
     */
    private class PositionsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.RecyclerListener {
        /**
         * View types reported to ListView; each value picks a layout in getView. Every value must
         * stay below MAX_TYPES, because ListView keeps one recycle bin per type.
         */
        public static final int TYPE_STOCK_DATA = 0;
        public static final int TYPE_OPTION_DATA = 1;
        public static final int TYPE_FUND_DATA = 2;
        public static final int TYPE_BOND_DATA = 3;
        public static final int TYPE_STOCK_HEADER = 4;
        public static final int TYPE_OPTION_HEADER = 5;
        public static final int TYPE_FUND_HEADER = 6;
        public static final int TYPE_BOND_HEADER = 7;
        public static final int TYPE_CALL_WARNING = 8;
        public static final int TYPE_UNKNOWN_DATA = 9;
        public static final int TYPE_UNKNOWN_HEADER = 10;
        public static final int TYPE_FOOTER = 11;
        public static final int TYPE_SHOW_ALL = 12;
        /**
         * Equals the number of type constants, 0 through 12.
         */
        public final static int MAX_TYPES = 13;


        /**
         * Ids that ViewHolder.resolveViewHolder is given for every row and header view.
         */
        private final int[] mViewHolderFactory = { 
            R.id.quote_bkgd,
            R.id.position_symbol,
            R.id.position_symbol_ext,
            R.id.position_average,
            R.id.position_value,
            R.id.position_size,
            R.id.position_last_price,
            R.id.position_change_value,
            R.id.position_change_percent,
            R.id.position_col_value,
            R.layout.layout_standard_positions_calls};
        /**
         * Set while rows are built when any listed position is a cost-basis position; decides
         * whether the footer entry is added.
         */
        private boolean showCostBasisFooter = false;

        private LayoutInflater mInflater;
        private FragmentManager mFragmentManager;
        /**
         * Flattened rows in display order; getCount, getItem and getItemViewType all read from it.
         */
        private List<HeaderOrPosition> mData = Lists.newArrayList();
        /**
         * One lookup for two kinds of keys: header texts map to header view types, and asset type
         * codes as strings map to data view types.
         */
        private HashMap<String, Integer> mHeaderMap = new HashMap<String, Integer>();
        private Context mContext;
        private LocalWatchlist.PositionWatchlist watchlist;
        /**
         * Symbol to the row view currently showing it, so a quote update can find its row. Entries
         * are removed when the view is recycled or reused, and Hashtable rejects null keys, so a
         * registered row's symbol must be non-null.
         */
        private Map<String, View> mViewMap = new Hashtable<String, View>();
        final SettingsManager sm = Base.getSettingsManager();

        /**
         * Column-title TextViews of each section header, captured when the header is inflated. Row
         * binding rewrites them so the header follows the gain toggle.
         */
        TextView stockHeaderText = null;
        TextView optionHeaderText = null;
        TextView fundHeaderText = null;
        TextView bondHeaderText = null;

        public PositionsAdapter(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFragmentManager = fragmentManager;
            // The fragment-level toggle starts from the last saved state.
            totalGainToggle = sm.getLastPositionState();

            mHeaderMap.put(context.getString(R.string.position_hdr_stock), TYPE_STOCK_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_option), TYPE_OPTION_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_fund), TYPE_FUND_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_bond), TYPE_BOND_HEADER);

            // asset type codes: 'E' stock, 'O' option, 'F' fund, 'B' bond
            mHeaderMap.put(String.valueOf(Quote.TYPE_STOCK), TYPE_STOCK_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_OPTION), TYPE_OPTION_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_FUND), TYPE_FUND_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_BOND), TYPE_BOND_DATA);
        }

        /**
         * Subscribes the adapter to the current watchlist by passing null and the watchlist as the
         * second and third arguments; unsubscribe passes them the other way round. Both do nothing
         * when no watchlist is set.
         */
        public void subscribe() {
            if (watchlist != null) {
                Base.getSubscriptionManager().subscribeWatchList(this, null, watchlist, true);
            }
        }

        public void unsubscribe() {
            if (watchlist != null) {
                Base.getSubscriptionManager().subscribeWatchList(this, watchlist, null, true);
            }
        }

        /**
         * Replaces the data in a fixed order: forget cached row views, drop the old watchlist
         * subscription, build the new rows, then subscribe the new watchlist. Passing null empties
         * the list and leaves no watchlist subscribed.
         */
        public void setData(ApismPositions positions) {
            mViewMap.clear();
            unsubscribe();
            watchlist = null;
            if (positions != null) {
                mData = getHeadersOrPositions(positions);
                // The watchlist is taken from the positions for the selected account.
                watchlist = positions.getPositionsList(mgr.getSelectedAccount());
                subscribe();
            } else {
                mData.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Create a list of HeaderOrPosition entries by finding
         * the different types of positions and adding them to
         * the list.
         */
        private List<HeaderOrPosition> getHeadersOrPositions(ApismPositions positions) {
            // Rows come out in this order: call warning, stocks, options, funds, bonds, then the
            // cost-basis footer and the show-all entry.
            List<HeaderOrPosition> rows = Lists.newArrayList();
            showCostBasisFooter = false;
            // The call warning is added outside the dashboard when the balances view has any calls
            // or the account manager reports any client verification accounts; it is skipped when
            // the positions view is null.
            ApismBalancesViewObject.PositionsView positionsView = ApismBalances.INSTANCE.getPositionsView(true);
            if (positionsView != null) {
                List<Call> calls = positionsView.getCalls();
                List<String> clientVerificationAccounts = Base.getAccountManager().getClientVerificationAccounts();
                if ((calls.size() > 0 || clientVerificationAccounts.size() > 0) && !isDashboardModule) {
                    HeaderOrPosition row = new HeaderOrPosition(calls);
                    rows.add(row);
                }
            }

            // posCount counts the positions already listed, for the dashboard cap. Bonds come
            // last, so their count is not kept.
            int posCount = 0;

            //create Stock Header row if stocks exist
            posCount += addPositionsRowData(positions.getStockPositions(), rows, "Stocks", posCount);

            //create Option Header row if options exist
            posCount += addPositionsRowData(positions.getOptionPositions(), rows, "Options", posCount);

            //create Fund Header row if funds exist
            posCount += addPositionsRowData(positions.getFundPositions(), rows, "Mutual Funds", posCount);

            //create Bond Header if bonds exist
            addPositionsRowData(positions.getBondPositions(), rows, "Bonds", posCount);

            if(showCostBasisFooter){
                rows.add(new HeaderOrPosition());
            }
            // In dashboard mode a show-all entry carrying the full count is added when there are
            // more than twenty positions; for example, 25 positions give 20 rows plus a show-all
            // entry of 25.
            if(isDashboardModule){
                int totalCount = positions.getPositionList().size();
                if(totalCount > 20){
                    rows.add(new HeaderOrPosition(totalCount));
                }
            }
            return rows;
        }

        /**
         * Adds one section and returns how many positions it listed. In dashboard mode only the
         * rows left under the cap of twenty are taken: with 15 stocks and 10 options, stocks use
         * min(20, 15) = 15, options min(5, 10) = 5 and funds min(0, n) = 0, which adds no header.
         */
        private int addPositionsRowData(List<ApismPositions.ApismPosition> positions, List<HeaderOrPosition> rows, String headerTxt, int posCount) {
            int numCurrentTyperows = positions.size();
            if (isDashboardModule) {
                // add only first 20 ignore rest.
                numCurrentTyperows = Math.min(Math.max(0, 20 - posCount), positions.size());
                positions = positions.subList(0, numCurrentTyperows);
            }
            addRowData(positions, rows, headerTxt);
            return numCurrentTyperows;
        }
        
        /**
         * A section with no positions adds nothing, not even its header.
         */
        private void addRowData(List<ApismPositions.ApismPosition> positions, List<HeaderOrPosition> rows, String headerTxt) {
            if (positions.size() > 0) {
                HeaderOrPosition posRow = new HeaderOrPosition(headerTxt);
                rows.add(posRow);
                for (ApismPositions.ApismPosition pos : positions) {
                    if (pos.isCostBasisPosition()) {
                        showCostBasisFooter = true;
                    }
                    rows.add(new HeaderOrPosition(pos));
                }
            }
        }

        /**
         * Only position rows are clickable; headers, the warning, the footer and the show-all
         * entry are disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            HeaderOrPosition item = getItem(position);
            if (item != null && item.mType == HeaderOrPosition.TYPE_ROW) {
                return true;
            }
            return false;
        }

        @Override
        public HeaderOrPosition getItem(int position) {
            if(position >= 0 && position < mData.size()){
                return mData.get(position);
            }else{
                return null;
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Called by ListView when a row is recycled and by getView before a view is reused. It
         * removes the view's symbol entry and clears its tag, so a later quote cannot update a row
         * that now shows something else.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            HeaderOrPosition item = (HeaderOrPosition)view.getTag(R.string.quote_view_quote);
            if (item != null) {
                mViewMap.remove(item.mRow.getSymbol());
                view.setTag(R.string.quote_view_quote, null);
            }
        }

        @Override
        public int getViewTypeCount() {
            return MAX_TYPES;
        }

        /**
         * Headers map through mHeaderMap by their text, and text with no entry gives
         * TYPE_UNKNOWN_HEADER. Rows map their asset type to a Quote type code, defaulting to
         * stock, and that code maps through mHeaderMap to a data type; for example, an OPTION row
         * gives Quote.TYPE_OPTION and then TYPE_OPTION_DATA.
         */
        @Override
        public int getItemViewType(int position) {
            HeaderOrPosition item = getItem(position);
            if( item != null ){
                if(item.mType == HeaderOrPosition.TYPE_CALL_WARNING){
                    return TYPE_CALL_WARNING;
                }
                if(item.mType == HeaderOrPosition.TYPE_FOOTER){
                    return TYPE_FOOTER;
                }
                if(item.mType == HeaderOrPosition.TYPE_SHOW_ALL){
                    return TYPE_SHOW_ALL;
                }
                if (item.mType == HeaderOrPosition.TYPE_HEADER) {
                    Integer type = mHeaderMap.get(item.mHeader);
                    return type == null ? TYPE_UNKNOWN_HEADER : type;
                } else if (item.mRow != null) {
                    int typ = Quote.TYPE_STOCK;
                    switch (item.mRow.getXplatAssetType()) {
                        case OPTION:
                            typ = Quote.TYPE_OPTION;
                            break;
                        case BOND:
                            typ = Quote.TYPE_BOND;
                            break;
                        case MUTUAL_FUNDS:
                            typ = Quote.TYPE_FUND;
                            break;
                        default:
                            break;
                    }
                    // Each of the four codes chosen above has an entry from the constructor, so
                    // this lookup never yields null.
                    return mHeaderMap.get(String.valueOf(typ));
                }
            }
            return TYPE_UNKNOWN_DATA;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HeaderOrPosition item = getItem(position);
            int type = getItemViewType(position);
            // Data rows share item_position_item. A reused view still registered in mViewMap is
            // unregistered first, so one view never stands for two symbols.
            switch (type) {
                case TYPE_BOND_DATA:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    if (mViewMap.containsValue(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    convertView.setTag(R.string.quote_view_quote, item);
                    // Bond rows are tagged but not added to mViewMap, so quote updates do not
                    // reach them; they show the position's close price instead.
                    updateQuoteRow(true, convertView, item, Quote.TYPE_BOND);
                    break;
                case TYPE_OPTION_DATA:
                case TYPE_FUND_DATA:
                case TYPE_STOCK_DATA:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    if (mViewMap.containsValue(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    // The position's own asset type, not the view type, picks the branch in
                    // updateQuoteRow.
                    final int assetType = item.mRow.getIntAssetType();
                    mViewMap.put(item.mRow.getSymbol(), convertView);
                    convertView.setTag(R.string.quote_view_quote, item);
                    updateQuoteRow(true, convertView, item, assetType);
                    break;
                case TYPE_FOOTER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_footer, parent, false);
                        // The footer's info view opens the cost-basis dialog; the listener is set
                        // once, at inflation.
                        InstrumentationCallbacks.setOnClickListenerCalled(convertView.findViewById(R.id.info_unavailable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PositionsHelper.showCostBasisInfoDialog(PositionsFragment.this);
                            }
                        });
                    }
                    break;
                case TYPE_CALL_WARNING:
                    // The warning view is built only on first inflation while an account is
                    // selected. A messages fragment is then placed into it through the child
                    // fragment manager, except in dashboard mode.
                    if (convertView == null && Base.getAccountManager().getSelectedAccount() != null) {
                        convertView = mInflater.inflate(R.layout.layout_standard_positions_calls, null);
                        showMessagesUI(MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Positions));
                    }
                    break;
                case TYPE_STOCK_HEADER:
                case TYPE_OPTION_HEADER:
                case TYPE_FUND_HEADER:
                case TYPE_BOND_HEADER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_header, parent, false);
                        // Header views are filled only when first inflated. The section's
                        // column-title TextView is kept in a field so row binding can relabel it.
                        ViewHolder vhp = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                        vhp.setTextViewText(R.id.position_symbol, item.mHeader);
                        
                        switch (type) {
                            case TYPE_STOCK_HEADER:
                                stockHeaderText = vhp.getTextView(R.id.position_col_value);
                                break;
                            case TYPE_OPTION_HEADER:
                                optionHeaderText = vhp.getTextView(R.id.position_col_value);
                                break;
                            case TYPE_FUND_HEADER:
                                fundHeaderText = vhp.getTextView(R.id.position_col_value);
                                break;
                            case TYPE_BOND_HEADER:
                                bondHeaderText = vhp.getTextView(R.id.position_col_value);
                                break;
                            default:
                                break;
                        }

                        // The column title follows the toggle: total gain or day gain.
                        vhp.setTextViewText(R.id.position_col_value, totalGainToggle ? R.string.ttl_gain : R.string.ttl_day_gain );


                    }
                    break;
                case TYPE_SHOW_ALL:
                    // The click handler is set only when the view is first inflated. The count
                    // text is set on every bind.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.include_show_all_positions, parent, false);
                        TextView textView = convertView.findViewById(R.id.count);
                        InstrumentationCallbacks.setOnClickListenerCalled(textView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.track(new Action("general:mobile dash:pos:view more positions", VendorType.ANALYTICS));
                                startActivity(AccountDetailActivity.Companion.createIntent(fragmentContext, 1, false, false));
                            }
                        });
                    }
                    ((TextView) convertView.findViewById(R.id.count)).setText(getString(R.string.position_count, String.valueOf(item.showAllCount)));
                    break;
                case TYPE_UNKNOWN_HEADER:
                case TYPE_UNKNOWN_DATA:
                default:
                    // Unknown types are drawn as data rows, with the view type itself passed to
                    // updateQuoteRow as the asset type.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    if (mViewMap.containsValue(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    mViewMap.put(item.mRow.getSymbol(), convertView);
                    convertView.setTag(R.string.quote_view_quote, item);
                    updateQuoteRow(true, convertView, item, type);
            }
            return convertView;
        }

        /**
         * Sets the column title, when one is given, and shows total or day gain and percent
         * according to the toggle. The flag passed to setGainTextView is true only for cost-basis
         * positions in total-gain mode.
         */
        private void getGainSpannable(
                ApismPositions.ApismPosition pos,
                TextView tcgiv, 
                TextView tcgip,
                TextView text) {
                
            if(text != null) {
                text.setText(totalGainToggle ? R.string.ttl_gain : R.string.ttl_day_gain);
            }

            Double gain = totalGainToggle ? pos.getGain() : pos.getDayGain();
            Double gainPercent = totalGainToggle ? pos.getGainPct() : pos.getDayGainPct();
            PositionsHelper.setGainTextView(getContext(), tcgiv, tcgip, gain, gainPercent, totalGainToggle && pos.isCostBasisPosition(), false);
        }

        /**
         * Looks up the row by ticker and rebinds it only if the view's tag still holds that
         * symbol, which guards against a view reused for another position.
         */
        public void updateQuoteView(Quote quote) {
            View view = mViewMap.get(quote.getTicker());
            if (view != null) {
                HeaderOrPosition headerOrPosition = (HeaderOrPosition) view.getTag(R.string.quote_view_quote);
                if (quote.getTicker().equals(headerOrPosition.mRow.getSymbol())) {
                    updateQuoteRow(false, view, headerOrPosition, headerOrPosition.mRow.getIntAssetType());
                }
            }
        }

        /**
         * TYPE_STOCK and TYPE_ETF share the stock layout. For options the row is only filled in when the
         * position has a quote. Bonds show the CUSIP, a whole-number quantity and the close price.
         * Funds show the NAV as the last price.
         */
        public void updateQuoteRow(boolean first, View row, HeaderOrPosition headerOrPosition, int assetType) {
            final ApismPositions.ApismPosition pos = headerOrPosition.mRow;
            switch (assetType) {
                case Quote.TYPE_STOCK:
                case Quote.TYPE_ETF:
                    ViewHolder vhs = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    Quote quote = pos.getQuote();
                    // The background colour follows total or day gain percent according to the
                    // toggle; if either percent is null, the colour for 0.0 is used.
                    if (pos.getGainPct() != null && pos.getDayGainPct() != null) {
                        vhs.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getDayGainPct()));
                    } else {
                        vhs.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                    }
                    vhs.setTextViewText(R.id.position_symbol, pos.getSymbol());
                    vhs.setTextViewText(R.id.position_symbol_ext, pos.getDescription());
                    vhs.setViewInvisible(R.id.position_symbol_ext, true);
                    vhs.setTextViewText(R.id.position_size, Utils.formatQuantity(pos.getQuantity()));
                    vhs.setTextViewText(R.id.position_average, getFormattedAveragePrice(pos));
                    // The last price is the quote's mark; a missing quote passes null to the
                    // formatter.
                    vhs.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(quote == null ? null : Double.valueOf(quote.getMark())));
                    vhs.setTextViewText(R.id.position_value, Format.formatNumberSelf(pos.getMarketValue()));
                    getGainSpannable(pos, 
                        vhs.getTextView(R.id.position_change_value), 
                        vhs.getTextView(R.id.position_change_percent),
                        stockHeaderText);
                    // Taps on the value and gain cells go to the adapter's onClick, which flips
                    // the gain toggle for every row.
                    InstrumentationCallbacks.setOnClickListenerCalled(vhs.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhs.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhs.getTextView(R.id.position_change_percent), this);
                    break;
                case Quote.TYPE_OPTION:
                    ViewHolder vho = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    // Without a quote, an option row's fields are left as they were.
                    if (pos.hasQuote()) {
                        Quote optQuote = pos.getQuote();
                        if (pos.getGainPct() != null && pos.getDayGainPct() != null) {
                            vho.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getDayGainPct()));
                        } else {
                            vho.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                        }
                        // The option symbol is split into two display parts, one for the main
                        // symbol text and one for the secondary text.
                        String[] splitdata = Symbol.createSymbol(pos.getSymbol()).getSplitDisplayTicker();
                        vho.setTextViewText(R.id.position_symbol, splitdata[0]);
                        vho.setTextViewText(R.id.position_symbol_ext, splitdata[1]);
                        vho.setViewInvisible(R.id.position_symbol_ext, true);
                        vho.setTextViewText(R.id.position_size, Utils.formatQuantity(pos.getQuantity()));
                        vho.setTextViewText(R.id.position_average, getFormattedAveragePrice(pos));
                        vho.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(optQuote == null ? null : Double.valueOf(optQuote.getMark())));
                        vho.setTextViewText(R.id.position_value, Utils.formatCurrency(pos.getMarketValue().doubleValue()));
                        getGainSpannable(pos, 
                            vho.getTextView(R.id.position_change_value), 
                            vho.getTextView(R.id.position_change_percent),
                            optionHeaderText);
                        InstrumentationCallbacks.setOnClickListenerCalled(vho.getTextView(R.id.position_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(vho.getTextView(R.id.position_change_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(vho.getTextView(R.id.position_change_percent), this);
                    }
                    break;
                case Quote.TYPE_FUND:
                    ViewHolder vhf = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    // The cast requires a fund position's quote to be a Quote.MutualFund or null.
                    Quote.MutualFund mfQuote = (Quote.MutualFund) pos.getQuote();
                    
                    if (pos.getGainPct() != null && pos.getDayGainPct() != null) {
                        vhf.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getDayGainPct()));
                    } else {
                        vhf.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                    }
                    vhf.setTextViewText(R.id.position_symbol, pos.getSymbol());
                    vhf.setTextViewText(R.id.position_symbol_ext, pos.getDescription());
                    vhf.setViewInvisible(R.id.position_symbol_ext, true);
                    vhf.setTextViewText(R.id.position_size, Utils.formatNumber3(pos.getQuantity()));
                    vhf.setTextViewText(R.id.position_average, getFormattedAveragePrice(pos));
                    vhf.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(mfQuote == null ? null : Double.valueOf(mfQuote.getNav())));
                    vhf.setTextViewText(R.id.position_value, Utils.formatCurrency(pos.getMarketValue().doubleValue()));
                    getGainSpannable(pos, 
                        vhf.getTextView(R.id.position_change_value), 
                        vhf.getTextView(R.id.position_change_percent),
                        fundHeaderText);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhf.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhf.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhf.getTextView(R.id.position_change_percent), this);
                    break;
                case Quote.TYPE_BOND:
                    ViewHolder vhb = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    if (pos.getGainPct() != null && pos.getDayGainPct() != null) {
                        vhb.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), pos.getDayGainPct()));
                    } else {
                        vhb.setViewBackgroundColor(R.id.quote_bkgd, totalGainToggle ? 
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                    }
                    vhb.setTextViewText(R.id.position_symbol, pos.getCusip());
                    vhb.setTextViewText(R.id.position_symbol_ext, pos.getDescription());
                    vhb.setViewInvisible(R.id.position_symbol_ext, true);
                    // The cast drops any fraction: 10.0 shows as 10 and 2.7 as 2.
                    vhb.setTextViewText(R.id.position_size, String.valueOf((int) pos.getQuantity()));
                    vhb.setTextViewText(R.id.position_average, getFormattedAveragePrice(pos));
                    vhb.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(Double.valueOf(pos.getClose())));
                    vhb.setTextViewText(R.id.position_value, Utils.formatCurrency(pos.getMarketValue().doubleValue()));
                    getGainSpannable(pos, 
                        vhb.getTextView(R.id.position_change_value), 
                        vhb.getTextView(R.id.position_change_percent),
                        bondHeaderText);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhb.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhb.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(vhb.getTextView(R.id.position_change_percent), this);
                    break;
                // Any other asset type shows only the symbol.
                default:
                    vhs = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    vhs.setTextViewText(R.id.position_symbol, pos.getSymbol());
            }
        }

        /**
         * Toggles between total gain and day gain.
         */
        @Override
        public void onClick(View view) {
            // The new state is saved so the next adapter starts with it, and every row and header
            // is rebound.
            totalGainToggle = !totalGainToggle;
            sm.setLastPositionState(totalGainToggle);
            notifyDataSetChanged();
        }
        
        /**
         * Cost-basis positions show "--*" in place of an average price.
         */
        private String getFormattedAveragePrice(ApismPositions.ApismPosition pos) {
            if (pos.isCostBasisPosition()) {
                return "--*";
            } else {
                return Format.formatNumberSelf(Double.valueOf(pos.getAveragePrice()));
            }
        }
    }
    
    /**
     * Replaces whatever is in the call-warning container with the given messages fragment under
     * the tag MessagesFragment; it does nothing in dashboard mode.
     */
    private void showMessagesUI(final MessagesFragment messagesFragment) {
        if (isDashboardModule) {
            return;
        }
         
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.layout_standard_positions_calls_container, messagesFragment, "MessagesFragment");
        transaction.commit();
    }

    /**
     * Handles the list footer buttons: each records a view-state event and opens the web view
     * activity with its own parameter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.costBasisButton: {
                Tracker.track(new ViewState("android:phone:accounts:positions:standard view:cost basis", VendorType.ALL));
                getWebViewIntent("costbasis");
                break;
            }
            case R.id.dripButton: {
                Tracker.track(new ViewState("android:phone:accounts:positions:standard view:DRIP", VendorType.ALL));
                getWebViewIntent("drip");
                break;
            }
        }
    }

    /**
     * Starts the web view activity with the given parameter value.
     */
    private void getWebViewIntent(String paramValue) {
        startActivity(TDAXWebviewActivity.Companion.newIntent(getContext(), paramValue));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
