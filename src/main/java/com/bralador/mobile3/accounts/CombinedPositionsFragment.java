/*
 * Shows the user's positions combined across accounts as one sectioned list: an optional
 * call-warning row, a totals row, a header per asset category, one row per combined position, an
 * optional cost-basis footer and, on the dashboard, a show-all row. On resume and on every
 * ApismBalancesEvent the fragment builds a fresh CombinedPositions, the adapter flattens it into
 * HeaderOrPosition entries, and the position watchlist is subscribed so QuoteUpdateEvent can
 * redraw just the view bound to a symbol. The toggled field is shared by fragment and adapter and
 * persisted in settings; it picks total gain or day gain for headers, rows and colors. Row taps
 * open a detail screen or a context dialog, then an other-options dialog, relying on
 * mSelectedPosition and menuResult set by the earlier step.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.event.ApismBalancesEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.WatchlistUpdateEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.ApismBalancesViewObject;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.CombinedPositions;
import com.bralador.mobile.model.LocalWatchlist;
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
import com.bralador.mobile3.activities.CombinedPositionsDetailActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dashboard.MessagesFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.dashboard.MessagesContract;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback target for the context list dialog, for the other-options message dialog
 * and for the cost-basis and DRIP footer buttons.
 */
public class CombinedPositionsFragment
        extends BaseListContentFragment
        implements ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick, View.OnClickListener {

    /**
     * Used both as the context dialog's fragment tag and, through its hashCode, as the target
     * request code; onItemClick matches incoming dialogs against it.
     */
    private static final String TAG_CONTEXT = "tagContext";
    /**
     * Header key of the call-warning entry; the adapter maps it to TYPE_CALL_WARNING.
     */
    private static final String CALLS_NAME = "calls";
    /**
     * Header key of the totals entry; the adapter maps it to TYPE_TOTAL_ROW.
     */
    private static final String TOTAL_NAME = "totals";
    /**
     * Replaced by initialized() on every refresh; the adapter reads its per-category lists when
     * rebuilding rows.
     */
    private CombinedPositions combinedPositions;
    /**
     * Taken from the current combinedPositions; the adapter subscribes and unsubscribes whatever
     * this holds, so it must be unsubscribed before initialized() replaces it.
     */
    private LocalWatchlist.PositionWatchlist mPositionWatchlist;
    private PositionsAdapter mPositionsAdapter;
    /**
     * Saved in onAttach and used by the dialog handlers and the show-all click handler.
     */
    private Context fragmentContext;
    /**
     * Set when a single-account row is tapped; read when the context dialog reports a choice.
     */
    private ApismPositions.ApismPosition mSelectedPosition;
    /**
     * Produced by the context-menu choice and consumed, then cleared, by the other-options dialog.
     */
    private PositionsHelper.MenuResult menuResult;
    private Button costBasis;
    /**
     * True shows total gain, false shows day gain; read by the adapter for labels, values and row
     * colors.
     */
    private boolean toggled;
    private Button drip;
    /**
     * Dashboard mode caps the list at 20 positions, sizes the list to its rows and leaves out
     * buttons, totals and call warnings.
     */
    private boolean isDashboardModule = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the model before the adapter exists, so mPositionWatchlist is set by the time the
        // adapter first subscribes.
        initialized();

        setEmptyText(getString(R.string.positions_empty));
        setLoadingText(getString(R.string.positions_loading));

        // Requires an arguments Bundle; when the "dashboardModule" key is missing the flag is
        // false.
        isDashboardModule = getArguments().getBoolean("dashboardModule");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so dialog and click handlers have a Context without calling back into the activity.
        fragmentContext = context;
    }

    /**
     * Rebuilds the model and its watchlist from scratch; callers that have already subscribed must
     * unsubscribe first, as onPositionsChange does.
     */
    private void initialized() {
        combinedPositions = new CombinedPositions();
        mPositionWatchlist = combinedPositions.getPositionsList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter may already exist if a login event arrived earlier; it is reused rather than
        // recreated.
        if (mPositionsAdapter == null) {
            mPositionsAdapter = new PositionsAdapter(getActivity(), getFragmentManager());
        }
        setListAdapter(mPositionsAdapter);
        // Lets the adapter drop symbol-to-view mappings for scrapped rows so quote updates stop
        // reaching reused views.
        getListView().setRecyclerListener(mPositionsAdapter);

        //add cost basis / DRIP buttons
        if (!isDashboardModule) {
            // Inflated without a parent because ListView owns footer views; only the full-screen
            // list gets these buttons.
            View bottomButtons = getLayoutInflater().inflate(R.layout.layout_button_vertical, null);

            costBasis = bottomButtons.findViewById(R.id.layout_button_vertical_button1);
            costBasis.setOnClickListener(this);
            costBasis.setVisibility(View.VISIBLE);
            drip = bottomButtons.findViewById(R.id.layout_button_vertical_button2);
            drip.setOnClickListener(this);
            drip.setVisibility(View.VISIBLE);

            // Added as a ListView footer, so it is not counted in the adapter's getCount and has
            // no HeaderOrPosition entry.
            mListView.addFooterView(bottomButtons);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Registers this fragment with the event bus so its @Subscribe methods receive login,
        // logout, quote, watchlist and balances events.
        Base.getSubscriptionManager().subscribe(this);

        // Checking lastPositionState is changed from somewhere during onResume
        boolean lastPositionState = Base.getSettingsManager().getLastPositionState();
        if (toggled != lastPositionState) {
            // Resyncs with the persisted choice so headers and rows render with the current gain
            // mode after it changed elsewhere.
            toggled = lastPositionState;
        }

        // Refreshes only once balances are loaded; otherwise the list waits for an
        // ApismBalancesEvent to fill it.
        if (Base.getAccountManager().isLoggedIn() && Base.getAccountManager().hasLoadedBalances) {
            // Order matters: new model, then rows built from it, then redraw, then subscribe the
            // new watchlist; onPause already dropped the old subscription.
            initialized();
            mPositionsAdapter.setData();
            mPositionsAdapter.notifyDataSetChanged();
            mPositionsAdapter.subscribe();
            setContentShown(true);

            // set height if we're used as a dashboard module
            setDashboardHeight();
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Mirrors onResume: stops bus events and the watchlist subscription while the fragment is
        // not visible.
        Base.getSubscriptionManager().unsubscribe(this);
        mPositionsAdapter.unsubscribe();
    }

    @Subscribe
    public void onWatchlistUpdate(WatchlistUpdateEvent event) {
        // Only position watchlists trigger a redraw; other watchlist updates are ignored.
        if (mPositionsAdapter != null && event.watchlist instanceof LocalWatchlist.PositionWatchlist) {
            mPositionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onQuote(QuoteUpdateEvent event) {
        if (mPositionsAdapter != null) {
            // The adapter redraws only the row view currently mapped to the quote's ticker, if
            // any.
            mPositionsAdapter.updateQuoteView(event.getQuote());
        }
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        // if login was an error, just return so we don't try to refresh anything
        if (event.isError()) {
            return;
        }

        // Covers a login event that arrives before onActivityCreated built the adapter.
        if (mPositionsAdapter == null) {
            mPositionsAdapter = new PositionsAdapter(getActivity(), getFragmentManager());
        }

        setListAdapter(mPositionsAdapter);
        getListView().setRecyclerListener(mPositionsAdapter);
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // clear adapter
        setListAdapter(null);

        // display message indicating empty positions
        setContentShown(false);
    }

    @Subscribe
    public void onPositionsChange(ApismBalancesEvent event) {
        // Unsubscribes before initialized() swaps in a new watchlist; otherwise the old one would
        // stay subscribed with no reference left to remove it.
        mPositionsAdapter.unsubscribe();
        initialized();
        // setData rebuilds the flattened rows from the model just created, then the same subscribe
        // and sizing steps as onResume follow.
        mPositionsAdapter.setData();
        mPositionsAdapter.notifyDataSetChanged();
        mPositionsAdapter.subscribe();
        setContentShown(true);

        // set height if we're used as a dashboard module
        setDashboardHeight();
    }

    @Override
    public void onClick(View v) {
        // Only the two footer buttons are handled; any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.layout_button_vertical_button1:
                Tracker.track(new ViewState("android:phone:accounts:positions:combined view:cost basis", VendorType.ALL));
                // The page type string decides which web page the web view activity opens.
                getWebViewIntent("costbasis");
                break;

            case R.id.layout_button_vertical_button2:
                Tracker.track(new ViewState("android:phone:accounts:positions:combined view:DRIP", VendorType.ALL));
                getWebViewIntent("drip");
                break;

            default:
                break;
        }
    }

    /**
     * Starts the web view activity for the given page type straight away; it returns nothing.
     */
    private void getWebViewIntent(String type) {
        startActivity(TDAXWebviewActivity.Companion.newIntent(getContext(), type));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions map one-to-one onto the adapter's rows because no header views are added and
        // the footer sits after them.
        final HeaderOrPosition row = mPositionsAdapter.getItem(position);
        // Headers, totals, calls, footer and show-all entries are not actionable here.
        if (row.mType != HeaderOrPosition.TYPE_ROW) {
            return;
        }

        // A position held in several accounts opens the combined detail screen; a single-account
        // position opens the trade context dialog.
        if (row.mRow.isMultiple()) {

            String accountType = row.mRow.getAssetType();
            String symbolToSend = row.mRow.getSymbol();
            // fall back to the description when there is no symbol
            if (Strings.isNullOrEmpty(symbolToSend)) {
                symbolToSend = row.mRow.getDescription();
            }
            startActivity(CombinedPositionsDetailActivity.createIntent(getActivity(), symbolToSend, accountType));
            // Slides the new screen in from the right over the current one.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else {
            // A single-account combined row is handled through its first underlying position.
            mSelectedPosition = row.mRow.getPosition(0);
            ListDialogFragment fragment = PositionsHelper.createContextDialog(getActivity(), mSelectedPosition, isDashboardModule);
            // Makes this fragment the dialog's callback target, with the tag's hashCode as request
            // code.
            fragment.setTargetFragment(this, TAG_CONTEXT.hashCode());
            fragment.show(getFragmentManager(), TAG_CONTEXT);
        }
    }

    // show a dialog with other trade options
    @Override
    public void onItemClick(ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
        // The tag check keeps other list dialogs targeting this fragment from being treated as the
        // context menu.
        if (TAG_CONTEXT.equals(dialog.getTag())) {
            // A non-null result means the choice needs the other-options dialog; with null nothing
            // more is shown.
            menuResult = PositionsHelper.handleContextMenu(fragmentContext, mSelectedPosition, id, false, false, isDashboardModule);
            if (menuResult != null) {
                MessageDialogFragment otherOptions = PositionsHelper.createOtherOptionsDialog(fragmentContext, mSelectedPosition, menuResult);
                // Uses the same tag-plus-hashCode scheme as the context dialog so onClick can
                // recognize it.
                otherOptions.setTargetFragment(this, "tagOptions".hashCode());
                otherOptions.show(getFragmentManager(), "tagOptions");
            }
        }
    }

    // Handle "other option" selections
    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        if ("tagOptions".equals(dialog.getTag())) {
            // Only the first button starts the trade; any other button just closes the dialog.
            if (which == 0) {
                PositionsHelper.startTrade(fragmentContext, menuResult);
            }

            dialog.dismiss();
            // Cleared so a later dialog cannot act on a stale result.
            menuResult = null;
        }
    }

    /**
     * Sums the natural height of every adapter row plus one divider per row and fixes the list to
     * that height, so the whole capped list shows without its own scrolling. Example: three rows
     * of 60 px with 1 px dividers give 3 × 60 + 3 × 1 = 183 px.
     */
    private void setDashboardHeight() {
        if (mPositionsAdapter == null || !isDashboardModule) {
            return;
        }

        int totalHeight = 0;
        int datapoints = mPositionsAdapter.getCount();
        for (int i = 0; i < datapoints; i++) {
            // A null convertView forces a fresh view for each row so measuring does not disturb
            // views already on screen.
            View listItem = mPositionsAdapter.getView(i, null, getListView());
            // Measure specs of 0 are UNSPECIFIED in both directions, so each row reports the
            // height it wants.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getListView().getLayoutParams();
        // Adds one divider height per row on top of the summed row heights.
        totalHeight += getListView().getDividerHeight() * datapoints;
        params.height = totalHeight;
        getListView().setLayoutParams(params);
        getListView().requestLayout();
    }

    /**
     * Places the messages fragment into the container inside the call-warning row; dashboard mode
     * never shows it.
     */
    private void showMessagesUI(MessagesFragment fragment) {
        if (isDashboardModule) {
            return;
        }

        // Uses the child fragment manager and replace, so only one messages fragment with this tag
        // occupies the container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_standard_positions_calls_container, fragment, "MessagesFragment")
                .commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records a screen-view analytics event each time the view is created.
        Tracker.track(new ViewState("android:phone:accounts:combinedposition", VendorType.ANALYTICS));
    }

    /**
     * One entry of the flattened list; mType decides which other fields are meaningful: mHeader
     * for totals, headers and calls, the totals strings and color, mCalls, mRow or showAllCount.
     */
    public static class HeaderOrPosition {
        /**
         * These item kinds differ from the adapter's view type codes; getItemViewType maps between
         * the two.
         */
        public static final int TYPE_TOTALS = 0;
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_CALLS = 2;
        public static final int TYPE_ROW = 3;
        public static final int TYPE_FOOTER = 4;
        public static final int TYPE_SHOW_ALL = 5;

        public int mType;
        /**
         * Doubles as the mHeaderMap key that picks a view type; for category headers it is also
         * the title shown on screen.
         */
        public String mHeader;

        // totals
        public String current;
        public String change;
        /**
         * A color resource id, resolved with ContextCompat.getColor when the totals row is bound.
         */
        public int changeColor;

        // call warning
        public List<Call> mCalls;

        // position
        public CombinedPositions.CombinedPosition mRow;

        // show all
        public int showAllCount;

        /**
         * Used for totals and category headers; the header string must be a key known to
         * mHeaderMap.
         */
        public HeaderOrPosition(int type, String header) {
            mType = type;
            mHeader = header;
        }

        /**
         * Builds the call-warning entry, keyed by CALLS_NAME.
         */
        public HeaderOrPosition(List<Call> calls) {
            mType = TYPE_CALLS;
            mHeader = CALLS_NAME;
            mCalls = calls;
        }

        /**
         * Builds a position row; the only entry kind with mRow set.
         */
        public HeaderOrPosition(CombinedPositions.CombinedPosition position) {
            mType = TYPE_ROW;
            mRow = position;
        }

        /**
         * The no-argument form always builds the cost-basis footer.
         */
        public HeaderOrPosition() {
            mType = TYPE_FOOTER;
        }

        /**
         * Builds the dashboard show-all row carrying the total position count.
         */
        public HeaderOrPosition(int showAllCount) {
            mType = TYPE_SHOW_ALL;
            this.showAllCount = showAllCount;
        }
    }

    // Adapter for the combined positions rows
    private class PositionsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.RecyclerListener {

        /**
         * View type codes returned by getItemViewType; they must stay in 0 to MAX_TYPES - 1
         * because ListView keeps recycled views per type.
         */
        public static final int TYPE_STOCK_DATA = 0;
        public static final int TYPE_OPTION_DATA = 1;
        public static final int TYPE_FUND_DATA = 2;
        public static final int TYPE_BOND_DATA = 3;
        // (corresponding) header types start here
        public static final int TYPE_STOCK_HEADER = 4;
        public static final int TYPE_SHORT_STOCK_HEADER = 5;
        public static final int TYPE_OPTION_HEADER = 6;
        public static final int TYPE_SHORT_OPTION_HEADER = 7;
        public static final int TYPE_FUND_HEADER = 8;
        public static final int TYPE_BOND_HEADER = 9;

        public static final int TYPE_TOTAL_ROW = 10;
        public static final int TYPE_CALL_WARNING = 11;
        public static final int TYPE_UNKNOWN_DATA = 12;
        public static final int TYPE_FOOTER = 13;
        public static final int TYPE_SHOW_ALL = 14;

        /**
         * Covers codes 0 through 14; raising any type code above 14 needs this raised too.
         */
        public static final int MAX_TYPES = 15;

        /**
         * View ids the ViewHolder resolves on both header and position rows.
         */
        private final int[] mViewHolderFactory = {
                R.id.position_row,
                R.id.position_symbol,
                R.id.position_symbol_ext,
                R.id.position_symbol_desc,
                R.id.position_average,
                R.id.position_average_label,
                R.id.position_value,
                R.id.position_size,
                R.id.position_last_price,
                R.id.position_change_value,
                R.id.position_change_percent,
                R.id.position_col_value
        };

        private Context mContext;
        private FragmentManager mFragmentManager;
        private LayoutInflater mInflater;

        /**
         * The flattened rows the list shows; replaced wholesale by setData.
         */
        private ArrayList<HeaderOrPosition> mData = Lists.newArrayList();
        /**
         * Maps header keys and asset-type code strings to view type codes; getItemViewType relies
         * on every key it looks up being present here.
         */
        private HashMap<String, Integer> mHeaderMap = new HashMap<>();

        /**
         * Symbol to the row view currently bound to it, so a quote update can redraw one row; a
         * later bind of the same symbol overwrites the earlier view.
         */
        private HashMap<String, View> mViewMap = new HashMap<>();
        /**
         * Set during a rebuild when any added position has cost basis; decides whether the footer
         * row is appended.
         */
        private boolean showCostBasisFooter = false;
        final SettingsManager settingsManager = Base.getSettingsManager();

        // column headers
        TextView stockHeaderText = null;
        TextView shortStockHeaderText = null;
        TextView optionHeaderText = null;
        TextView shortOptionHeaderText = null;
        TextView fundHeaderText = null;
        TextView bondHeaderText = null;

        public PositionsAdapter(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
            mInflater = LayoutInflater.from(context);

            // various header names
            mHeaderMap.put(TOTAL_NAME, TYPE_TOTAL_ROW);
            mHeaderMap.put(CALLS_NAME, TYPE_CALL_WARNING);
            // The category titles passed in getHeadersOrPositions must equal these strings
            // exactly; an unmatched key makes mHeaderMap.get return null, which fails when unboxed
            // to int.
            mHeaderMap.put(context.getString(R.string.position_hdr_long_stock), TYPE_STOCK_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_short_stock), TYPE_SHORT_STOCK_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_long_option), TYPE_OPTION_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_short_option), TYPE_SHORT_OPTION_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_fund), TYPE_FUND_HEADER);
            mHeaderMap.put(context.getString(R.string.position_hdr_bond), TYPE_BOND_HEADER);
            // asset type codes: 69 stock, 79 option, 70 mutual fund, 66 bond
            mHeaderMap.put(String.valueOf(Quote.TYPE_STOCK), TYPE_STOCK_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_OPTION), TYPE_OPTION_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_FUND), TYPE_FUND_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_BOND), TYPE_BOND_DATA);

            // init toggle state
            toggled = settingsManager.getLastPositionState();
        }

        /**
         * Subscribe and unsubscribe call the same method with the watchlist in swapped argument
         * positions; a null watchlist makes both a no-op.
         */
        public void subscribe() {
            if (mPositionWatchlist != null) {
                Log.v("SubsMgr", "Subscribing in combinedPositions fragment: " + mPositionWatchlist.getSymbols());
                Base.getSubscriptionManager().subscribeWatchList(this, null, mPositionWatchlist, true);
            }
        }

        public void unsubscribe() {
            if (mPositionWatchlist != null) {
                Base.getSubscriptionManager().subscribeWatchList(this, mPositionWatchlist, null, true);
            }
        }

        public void setData() {
            // Old row views point at old entries, so the view map is cleared along with the data.
            mData.clear();
            mViewMap.clear();
            // Reset before rebuilding because addRowData only ever sets it to true.
            showCostBasisFooter = false;
            List<HeaderOrPosition> itemList = getHeadersOrPositions();
            mData.addAll(itemList);
            // Notifies on its own; the extra notify in callers is harmless.
            notifyDataSetChanged();
        }

        /**
         * Order of rows: call warning, totals, six category blocks in fixed order, cost-basis
         * footer, then the dashboard show-all row.
         */
        private List<HeaderOrPosition> getHeadersOrPositions() {
            List<HeaderOrPosition> returnList = Lists.newArrayList();

            ApismBalancesViewObject.PositionsView positionsView =
                    ApismBalances.INSTANCE.getPositionsView(true);
            // Call warnings and totals appear only in full-screen mode and only when a positions
            // view is available.
            if (positionsView != null && !isDashboardModule) {
                // first element is the call limit warning (if needed)
                List<Call> calls = positionsView.getCalls();
                // An empty calls list adds no warning row.
                if (calls.size() > 0) {
                    returnList.add(new HeaderOrPosition(calls));
                }

                // next row after that is the totals
                HeaderOrPosition totalRow = new HeaderOrPosition(HeaderOrPosition.TYPE_TOTALS, TOTAL_NAME);
                totalRow.current = positionsView.getTotalPositions().getValue();
                totalRow.change = positionsView.getTotalPositions().getChange();
                totalRow.changeColor = positionsView.getTotalPositions().getColorChange();
                returnList.add(totalRow);
            }

            // Running count of position rows, headers excluded, used for the dashboard cap.
            // Example: 15 long stocks and 8 short stocks add 15, then min(5, 8) = 5, and later
            // categories add 0.
            int entrySize = 0;

            entrySize += addPositionsRowData(combinedPositions.getLongStockPositions(), returnList, "Long Stocks", entrySize);

            entrySize += addPositionsRowData(combinedPositions.getShortStockPositions(), returnList, "Short Stocks", entrySize);

            entrySize += addPositionsRowData(combinedPositions.getLongOptionPositions(), returnList, "Long Options", entrySize);

            entrySize += addPositionsRowData(combinedPositions.getShortOptionPositions(), returnList, "Short Options", entrySize);

            entrySize += addPositionsRowData(combinedPositions.getMutualFundPositions(), returnList, "Mutual Funds", entrySize);

            // The last category's count is not needed, so its return value is dropped.
            addPositionsRowData(combinedPositions.getBondPositions(), returnList, "Bonds", entrySize);

            if(showCostBasisFooter){
                //footer is only needed if cost basis symbol is present
                returnList.add(new HeaderOrPosition());
            }

            // Add a show-all row for the dashboard module when there are more than 20 positions
            int totalSize = combinedPositions.combinedApismPositions.size();
            if (isDashboardModule && totalSize > 20) {
                returnList.add(new HeaderOrPosition(totalSize));
            }

            return returnList;
        }

        /**
         * Add positions row data to data list
         *
         * @param rows positions of one category
         * @param returnList list the rows are added to
         * @param clazz header name of the category
         * @param previousCount number of rows added before this category
         * @return number of rows added
         */
        private int addPositionsRowData(List<CombinedPositions.CombinedPosition> rows, List<HeaderOrPosition> returnList, String clazz,
                                        int previousCount) {

            // Full-screen mode shows every row of the category.
            int nextSize = rows.size();
            // For dashboard module, it will display at most 20 elements.
            if (isDashboardModule) {
                // Clamps to the room left under 20. Example: 18 shown and 5 rows gives min(max(0,
                // 2), 5) = 2; 25 shown gives max(0, -5) = 0, so nothing is added.
                nextSize = Math.min(Math.max(0, 20 - previousCount), rows.size());
            }

            // subList(0, 0) is empty, and addRowData then adds no header for the category.
            addRowData(rows.subList(0, nextSize), returnList, clazz);
            return nextSize;
        }

        private void addRowData(List<CombinedPositions.CombinedPosition> rows, List<HeaderOrPosition> returnList, String clazz) {
            // A category with no rows gets no header, so empty sections never appear.
            if (rows.size() > 0) {
                returnList.add(new HeaderOrPosition(HeaderOrPosition.TYPE_HEADER, clazz));
                for (CombinedPositions.CombinedPosition position : rows) {
                    // A single cost-basis position anywhere in the list is enough to add the
                    // footer.
                    if(position.isCostBasisCombinedPosition()){
                        //add footer when a cost basis symbol is added
                        showCostBasisFooter = true;
                    }

                    returnList.add(new HeaderOrPosition(position));
                }
            }
        }

        @Override
        public HeaderOrPosition getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; they are not stable across rebuilds.
            return position;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Only position rows are clickable through the list; the show-all row handles its own
         * click on its text view.
         */
        @Override
        public boolean isEnabled(int position) {
            HeaderOrPosition row = getItem(position);
            return (row != null && row.mType == HeaderOrPosition.TYPE_ROW);
        }

        @Override
        public int getItemViewType(int position) {
            HeaderOrPosition row = getItem(position);
            if (row != null) {
                // Footer and show-all types are fixed; totals, headers and calls are looked up by
                // header key; position rows by asset type.
                if (row.mType == HeaderOrPosition.TYPE_FOOTER){
                    return TYPE_FOOTER;
                } else if (row.mType == HeaderOrPosition.TYPE_SHOW_ALL) {
                    return TYPE_SHOW_ALL;
                } else if (row.mType == HeaderOrPosition.TYPE_TOTALS ||
                        row.mType == HeaderOrPosition.TYPE_HEADER ||
                        row.mType == HeaderOrPosition.TYPE_CALLS) {
                    // Depends on mHeader being a mHeaderMap key; see the header strings registered
                    // in the constructor.
                    return mHeaderMap.get(row.mHeader);
                } else if (row.mRow != null) {
                    int type = Quote.TYPE_STOCK;
                    // Turns the position's asset type into the same numeric code used as a key
                    // above. Any type not listed here, including stock, falls back to TYPE_STOCK.
                    switch (row.mRow.getXplatAssetType()) {
                        case OPTION:
                            type = Quote.TYPE_OPTION;
                            break;
                        case MUTUAL_FUNDS:
                            type = Quote.TYPE_FUND;
                            break;
                        case BOND:
                            type = Quote.TYPE_BOND;
                            break;
                        default:
                            type = Quote.TYPE_STOCK;
                            break;
                    }
                    // Maps the code's string form through mHeaderMap to a data view type, e.g. an
                    // option row becomes TYPE_OPTION_DATA.
                    return mHeaderMap.get(String.valueOf(type));
                }
            }

            // Reached for a null entry or one that is neither a special kind nor has a position.
            return TYPE_UNKNOWN_DATA;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_TYPES;
        }

        /**
         * Drops the symbol mapping of a view entering the recycle heap so quote updates stop
         * painting it while it waits for reuse.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            // The tag key is a string resource id used only as a unique key; only position rows
            // ever carry this tag.
            HeaderOrPosition oldPosition = (HeaderOrPosition)view.getTag(R.string.quote_view_quote);
            if (oldPosition != null && mViewMap.containsKey(oldPosition.mRow.getSymbol())) {
                mViewMap.remove(oldPosition.mRow.getSymbol());
                // Clearing the tag makes a second scrap or rebind skip the removal.
                view.setTag(R.string.quote_view_quote, null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final HeaderOrPosition data = getItem(position);
            ViewHolder viewHolder;
            // The type decides both which layout is inflated and how the recycled view is rebound.
            int itemViewType = getItemViewType(position);

            switch (itemViewType) {
                case TYPE_STOCK_HEADER:
                case TYPE_SHORT_STOCK_HEADER:
                case TYPE_OPTION_HEADER:
                case TYPE_SHORT_OPTION_HEADER:
                case TYPE_FUND_HEADER:
                case TYPE_BOND_HEADER:
                    if (row == null) {
                        // All six header types share one layout; only the title and captured
                        // column view differ.
                        row = mInflater.inflate(R.layout.item_position_header, parent, false);
                    }

                    viewHolder = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    viewHolder.setTextViewText(R.id.position_symbol, data.mHeader);

                    // Stores the header's column text view for its category so row binding can
                    // relabel it when the gain mode changes.
                    switch (itemViewType) {
                        case TYPE_STOCK_HEADER:
                            stockHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                        case TYPE_SHORT_STOCK_HEADER:
                            shortStockHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                        case TYPE_OPTION_HEADER:
                            optionHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                        case TYPE_SHORT_OPTION_HEADER:
                            shortOptionHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                        case TYPE_FUND_HEADER:
                            fundHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                        case TYPE_BOND_HEADER:
                            bondHeaderText = viewHolder.getTextView(R.id.position_col_value);
                            break;
                    }

                    // The header label follows the current gain mode each time it is bound.
                    viewHolder.setTextViewText(R.id.position_col_value, toggled ? R.string.ttl_gain : R.string.ttl_day_gain);

                    break;

                case TYPE_STOCK_DATA:
                case TYPE_OPTION_DATA:
                case TYPE_FUND_DATA:
                    if (row == null) {
                        row = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }

                    // A recycled view may still be mapped under its previous symbol; that mapping
                    // is removed before the view is rebound.
                    if (mViewMap.containsValue(row)) {
                        onMovedToScrapHeap(row);
                    }

                    // Registers the view under its new symbol so later quotes for it reach this
                    // row.
                    mViewMap.put(data.mRow.getSymbol(), row);
                    row.setTag(R.string.quote_view_quote, data);
                    // Uses the row's own asset type, so an ETF row takes the stock drawing path.
                    updateQuoteRow(true, row, data, data.mRow.getIntAssetType());
                    break;

                case TYPE_BOND_DATA:
                    // Bond rows are never put in mViewMap, so quote events do not redraw them;
                    // they show the close price.
                    if (row == null) {
                        row = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }

                    if (mViewMap.containsValue(row)) {
                        onMovedToScrapHeap(row);
                    }

                    row.setTag(R.string.quote_view_quote, data);
                    updateQuoteRow(true, row, data, Quote.TYPE_BOND);
                    break;

                case (TYPE_CALL_WARNING):
                    // The messages fragment is placed only when the row is first inflated and only
                    // when an account is selected.
                    if (row == null) {
                        row = mInflater.inflate(R.layout.layout_standard_positions_calls, null);
                        if (Base.getAccountManager().getSelectedAccount() != null) {
                            MessagesFragment fragment = MessagesFragment.Companion.createFixedAccountInstance(MessagesContract.Source.Positions);
                            showMessagesUI(fragment);
                        }
                    }
                    break;

                case (TYPE_FOOTER):
                    if (row == null) {
                        // The click handler is attached once on inflation; the layout has no
                        // per-row data to rebind.
                        row = mInflater.inflate(R.layout.item_position_footer, parent, false);
                        row.findViewById(R.id.info_unavailable).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PositionsHelper.showCostBasisInfoDialog(CombinedPositionsFragment.this);
                            }
                        });
                    }
                    break;

                case TYPE_SHOW_ALL:
                    if (row == null) {
                        row = mInflater.inflate(R.layout.include_show_all_positions, parent, false);
                        TextView textView = row.findViewById(R.id.show_all_positions);
                        // The click handler is set only when the row is first inflated; the count
                        // text is set on every bind.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Tracker.track(new Action("general:mobile dash:pos:view more positions", VendorType.ANALYTICS));
                                startActivity(AccountDetailActivity.Companion.createIntent(fragmentContext, 1, false, true));
                            }
                        });
                    }
                    ((TextView) row.findViewById(R.id.show_all_positions)).setText(getString(R.string.position_count, String.valueOf(data.showAllCount)));
                    break;

                // Totals row text and color are rebound on every call since the same view may show
                // new totals after a refresh.
                case TYPE_TOTAL_ROW:
                    if (row == null) {
                        row = mInflater.inflate(R.layout.include_header_with_donut_chart, parent, false);
                    }

                    TextView total = (TextView) row.findViewById(R.id.headline_value);
                    TextView change = (TextView) row.findViewById(R.id.headline_change);

                    total.setText(data.current);
                    change.setText(data.change);
                    // changeColor must be a valid color resource id.
                    change.setTextColor(ContextCompat.getColor(getContext(), data.changeColor));

                    break;

                case TYPE_UNKNOWN_DATA:
                default:
                    // The fallback reuses the position layout and shows only the symbol, so it
                    // needs mRow to be set.
                    if (row == null) {
                        row = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }

                    if (mViewMap.containsValue(row)) {
                        onMovedToScrapHeap(row);
                    }

                    // something unknown so just provide the symbol and nothing else
                    viewHolder = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
                    viewHolder.setTextViewText(R.id.position_symbol, data.mRow.getSymbol());
                    break;
            }

            return row;
        }

        /**
         * Looks up the view by the quote's ticker and checks the view's entry still has that
         * symbol before redrawing it.
         */
        public void updateQuoteView(Quote quote) {
            String symbol = quote.getTicker();
            View v = mViewMap.get(symbol);

            // The quote's own type drives the redraw, so it can differ from the type used when the
            // row was first bound.
            int assetType = quote.getQuoteType();

            if (v != null) {
                HeaderOrPosition data = (HeaderOrPosition) v.getTag(R.string.quote_view_quote);
                // Guards against a mapping that points at a view already rebound to another
                // symbol.
                if (quote.getTicker().equals(data.mRow.getSymbol())) {
                    updateQuoteRow(false, v, data, assetType);
                }
            }
        }

        /**
         * Fills one position row for the given asset type; each branch sets color, symbol texts,
         * account label, size, average, last price, value and the gain cells.
         */
        public void updateQuoteRow(boolean isInit, View row, HeaderOrPosition data, int assetType) {
            final ViewHolder viewHolder = ViewHolder.resolveViewHolder(row, mViewHolderFactory);
            Quote quote = null;
            boolean isLong;

            switch (assetType) {
                case Quote.TYPE_OPTION:
                    quote = data.mRow.getQuote();
                    isLong = data.mRow.isLong();

                    // Background color follows total gain percent when toggled, day gain percent
                    // otherwise; if either percent is missing, 0.0 is used for the color.
                    if(data.mRow.getGainPct() != null && data.mRow.getDayGainPct() != null){
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getGainPct()) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getDayGainPct()));
                    }else{
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)));
                    }

                    // for options the symbol string is split into two parts
                    String[] splitSymbol = Symbol.createSymbol(data.mRow.getSymbol()).getSplitDisplayTicker();
                    // The option symbol's two display parts fill the main and secondary symbol
                    // fields.
                    viewHolder.setTextViewText(R.id.position_symbol, splitSymbol[0]);
                    viewHolder.setTextViewText(R.id.position_symbol_ext, splitSymbol[1]);
                    viewHolder.setViewInvisible(R.id.position_symbol_ext, true);
                    viewHolder.setViewInvisible(R.id.position_symbol_desc, true);
                    // Multi-account rows show an account count through the position_hdr_accounts
                    // format; single ones show that account's display name.
                    viewHolder.setTextViewText(R.id.position_symbol_desc,
                            data.mRow.isMultiple() ?
                                    String.format(getResources().getString(R.string.position_hdr_accounts),
                                            data.mRow.getAccountCount()) :
                                    data.mRow.getAccount().getDisplayName());
                    viewHolder.setTextViewText(R.id.position_size, Utils.formatQuantity(data.mRow.getQuantity()));
                    if (data.mRow.isMultiple()) {
                        // Multi-account rows have no single average price, so a dash is shown.
                        viewHolder.setTextViewText(R.id.position_average, "--");
                    } else {
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(data.mRow));
                    }
                    // Shows the quote's mark, or whatever the formatter produces for null when no
                    // quote is present yet.
                    viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(quote != null ? quote.getMark() : null));
                    if (data.mRow.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(data.mRow.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }

                    TextView optionChange = viewHolder.getTextView(R.id.position_change_value);
                    TextView optionPercentChange = viewHolder.getTextView(R.id.position_change_percent);
                    // Long and short options relabel different column headers.
                    getGainSpannable(data.mRow, optionChange, optionPercentChange, (isLong) ? optionHeaderText : shortOptionHeaderText);

                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;

                // TYPE_ETF is drawn exactly like a stock.
                case Quote.TYPE_ETF:
                case Quote.TYPE_STOCK:
                    quote = data.mRow.getQuote();
                    isLong = data.mRow.isLong();

                    if(data.mRow.getGainPct() != null && data.mRow.getDayGainPct() != null){
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getGainPct()) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getDayGainPct()));
                    }else{
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)));
                    }

                    // Stocks show symbol and description rather than a split symbol.
                    viewHolder.setTextViewText(R.id.position_symbol, data.mRow.getSymbol());
                    viewHolder.setTextViewText(R.id.position_symbol_ext, data.mRow.getDescription());
                    viewHolder.setViewInvisible(R.id.position_symbol_ext, true);
                    viewHolder.setViewInvisible(R.id.position_symbol_desc, true);
                    viewHolder.setTextViewText(R.id.position_symbol_desc,
                            data.mRow.isMultiple() ?
                                    String.format(getResources().getString(R.string.position_hdr_accounts),
                                            data.mRow.getAccountCount()) :
                                    data.mRow.getAccount().getDisplayName());
                    viewHolder.setTextViewText(R.id.position_size, Utils.formatQuantity(data.mRow.getQuantity()));
                    // Stocks hide the average label and value for multi-account rows instead of
                    // showing a dash.
                    viewHolder.setViewVisible(R.id.position_average_label, !data.mRow.isMultiple());
                    viewHolder.setViewVisible(R.id.position_average, !data.mRow.isMultiple());
                    if (!data.mRow.isMultiple()) {
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(data.mRow));
                    }
                    viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(quote != null ? quote.getMark() : null));
                    if (data.mRow.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(data.mRow.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }

                    TextView stockChange = viewHolder.getTextView(R.id.position_change_value);
                    TextView stockPercentChange = viewHolder.getTextView(R.id.position_change_percent);
                    // Picks the long or short stock header to relabel based on the position's
                    // side.
                    getGainSpannable(data.mRow, stockChange, stockPercentChange, isLong ? stockHeaderText : shortStockHeaderText);

                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;

                case Quote.TYPE_FUND:
                    // The quote must be a MutualFund for this cast to succeed; a null quote passes
                    // through.
                    Quote.MutualFund fundQuote = (Quote.MutualFund) data.mRow.getQuote();

                    if(data.mRow.getGainPct() != null && data.mRow.getDayGainPct() != null){
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getGainPct()) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getDayGainPct()));
                    }else{
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)));
                    }

                    viewHolder.setTextViewText(R.id.position_symbol, data.mRow.getSymbol());
                    viewHolder.setTextViewText(R.id.position_symbol_ext, data.mRow.getDescription());
                    viewHolder.setViewInvisible(R.id.position_symbol_ext, true);
                    viewHolder.setViewInvisible(R.id.position_symbol_desc, true);
                    viewHolder.setTextViewText(R.id.position_symbol_desc,
                            data.mRow.isMultiple() ?
                                    String.format(getResources().getString(R.string.position_hdr_accounts),
                                            data.mRow.getAccountCount()) :
                                    data.mRow.getAccount().getDisplayName());
                    // Funds use a different quantity formatter from stocks and options.
                    viewHolder.setTextViewText(R.id.position_size, Utils.formatNumber3(data.mRow.getQuantity()));
                    if (data.mRow.isMultiple()) {
                        viewHolder.setTextViewText(R.id.position_average, "--");
                    } else {
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(data.mRow));
                    }
                    // Last price for funds is the NAV rather than a mark.
                    viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(fundQuote != null ? fundQuote.getNav() : null));
                    if (data.mRow.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(data.mRow.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }
                    TextView fundChange = viewHolder.getTextView(R.id.position_change_value);
                    TextView fundPercentChange = viewHolder.getTextView(R.id.position_change_percent);
                    // Funds have one header regardless of side.
                    getGainSpannable(data.mRow, fundChange, fundPercentChange, fundHeaderText);

                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;

                case Quote.TYPE_BOND:
                    if(data.mRow.getGainPct() != null && data.mRow.getDayGainPct() != null){
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getGainPct()) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), data.mRow.getDayGainPct()));
                    }else{
                        viewHolder.setViewBackgroundColor(R.id.position_row, toggled ?
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)) :
                                ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), Double.valueOf(0.0)));
                    }

                    // Bonds are identified by CUSIP rather than symbol.
                    viewHolder.setTextViewText(R.id.position_symbol, data.mRow.getCusip());
                    viewHolder.setTextViewText(R.id.position_symbol_ext, data.mRow.getDescription());
                    viewHolder.setViewInvisible(R.id.position_symbol_ext, true);
                    viewHolder.setViewInvisible(R.id.position_symbol_desc, true);
                    viewHolder.setTextViewText(R.id.position_symbol_desc,
                            data.mRow.isMultiple() ?
                                    String.format(getResources().getString(R.string.position_hdr_accounts),
                                            data.mRow.getAccountCount()) :
                                    data.mRow.getAccount().getDisplayName());
                    // The int cast drops any fraction, e.g. 1000.5 shows as 1000.
                    viewHolder.setTextViewText(R.id.position_size, String.valueOf(((int) data.mRow.getQuantity())));
                    if (data.mRow.isMultiple()) {
                        viewHolder.setTextViewText(R.id.position_average, "--");
                    } else {
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(data.mRow));
                    }
                    // Bonds show the close price since they take no live quote.
                    viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(data.mRow.getClosePrice()));
                    if (data.mRow.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(data.mRow.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }
                    TextView bondChange = viewHolder.getTextView(R.id.position_change_value);
                    TextView bonePercentChange = viewHolder.getTextView(R.id.position_change_percent);
                    getGainSpannable(data.mRow, bondChange, bonePercentChange, bondHeaderText);

                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;

                default:
                    // unknown asset type so just provide the symbol
                    viewHolder.setTextViewText(R.id.position_symbol, data.mRow.getSymbol());
                    break;
            }
        }

        /**
         * Relabels the category header if one was captured, then passes total or day gain and
         * percent to PositionsHelper to fill the two gain cells; it returns nothing.
         */
        private void getGainSpannable(CombinedPositions.CombinedPosition position, TextView gainTextView, TextView gainPercentageTextView, TextView columnHeaderTextView) {
            if (columnHeaderTextView != null) {
                columnHeaderTextView.setText(toggled ? R.string.ttl_gain : R.string.ttl_day_gain);
            }

            Double gain = toggled ? position.getGain() : position.getDayGain();
            Double gainPct = toggled ? position.getGainPct() : position.getDayGainPct();

            PositionsHelper.setGainTextView(getContext(), gainTextView, gainPercentageTextView,
                    gain, gainPct,
                    toggled && position.isCostBasisCombinedPosition(), true);
        }

        private String getFormattedAveragePrice(CombinedPositions.CombinedPosition position) {
            // Cost-basis positions show "--*"; the asterisk matches the footer that appears
            // whenever such a position is listed.
            return position.isCostBasisCombinedPosition() ? "--*" : Format.formatNumberSelf(Double.valueOf(position.getAveragePrice()));
        }

        @Override
        public void onClick(View view) {
            // toggle between total gain and day gain
            toggled = !toggled;
            // Persisting the choice lets onResume restore it after the screen returns.
            settingsManager.setLastPositionState(toggled);
            // A full redraw relabels every header and recolors every row for the new gain mode.
            notifyDataSetChanged();
        }
    }
}
