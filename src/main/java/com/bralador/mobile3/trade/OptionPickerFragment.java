/*
 * Shows either a plain option chain or a multi-leg strategy chain for one symbol in a collapsing
 * TableView, in one of three roles picked from the arguments: trade leg picker (a TradeRequest is
 * passed), quote details, or price-alert creation. onCreate settles the strategy, filter positions
 * and expanded-node snapshot, and onCreateView picks the header for the role. onResume, when
 * logged in, always starts with an asynchronous binary chain request. Its OptionChainXplatEvent
 * either fills the table or, for a non-custom strategy, leads to synchronous strategy-filter and
 * strategy-chain calls. Cell-click events then extend or replace the trade request and return it
 * to the host activity through onSubmit, open security details, or start an alert.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.XplatApi;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.event.ActionEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.OptionChainXplatEvent;
import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.UserFiguredOutSidewaysScrollingHelper;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CustomColumnPickerActivity;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.activities.StrategySelectorActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.adapters.GenericInlineAdapter;
import com.bralador.mobile3.alerts.AlertActions;
import com.bralador.mobile3.alerts.CreatePriceAlertActions;
import com.bralador.mobile3.alerts.CreatePriceAlertFragment;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.customColumns.ColumnFactory;
import com.bralador.mobile3.settings.TradeSettings;
import com.bralador.mobile3.util.OptionLegSymbolUtil;
import com.bralador.mobile3.views.SecurityQuoteDetailView;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.ClickstreamTrackingEvents;
import com.bralador.xplat.core.OptionSeriesMonthInfo;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainFilterResponse;
import com.bralador.xplat.core.StrategyType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a collapsing {@link TableView}
 * populated from a {@link BinaryOptionChainResponse} or a merged multi leg
 * {@link StrategyChainBuilderResponse}.
 */
public class OptionPickerFragment extends BaseContentFragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Action names carried by ActionEvent and handled in onActionEvent; the strike spinner posts
     * CMD_STRIKE_CHANGED with the chosen label as value 0.
     */
    public static final String CMD_SHOW_STRATEGY_COLUMNS = "showStrategyColumns";
    public static final String CMD_STRIKE_CHANGED = "strikeChanged";
    /**
     * Keys read from the arguments in onCreate and written back as result extras in onSubmit, so
     * the picker can be reopened in the same place.
     */
    public static final String ARG_EXPANDED_NODES = "expandedNodes";
    public static final String EXPIRATION_DATE_END_POSITION = "expirationDateEndPosition";
    public static final String EXPIRATION_DATE_START_POSITION = "expirationDateStartPosition";
    public static final String SELECTED_INTERVAL = "selected_interval";
    /**
     * Request codes that onActivityResult uses to tell the strategy selector result from the
     * symbol search result.
     */
    private static final int REQUEST_STRATEGY = 4;
    private static final int REQUEST_SEARCH_SYMBOL = 2;
    /**
     * Compared with the "extraQuery" argument held in path; when equal, a picked option is always
     * added to the leg tiles and the picker stays open.
     */
    public static final String CHAIN = "chain";

    private XplatApi xplatApi;
    private ViewHolder mHolder;
    /**
     * Chosen strategy; never null after onCreate, and isOptionChain reads it to choose between the
     * plain chain and the strategy chain.
     */
    private StrategySelectorList.StrategyDO strategy;
    /**
     * Strike-count labels from the string array; the last label stands for a strike quantity of 0
     * in getStrikeQuantityString.
     */
    private List<String> strikeQuantityList;
    /**
     * Last result of getStrategyFilters; its interval and expiration-date lists are indexed by the
     * mFilter positions below.
     */
    private StrategyChainFilterResponse strategyFilters;
    private OptionChainColumnFactory optionColumnFactory;
    private StrategyChainColumnFactory strategyChainColumnFactory;
    /**
     * Once data is shown only one of the two adapters is non-null, because updateData and
     * showStrategyChain null the other; isContentEmpty, getExpandedGroups and updateColumns depend
     * on that.
     */
    private OptionChainTreeAdapter optionChainTreeAdapter;
    private StrategyChainTreeAdapter strategyChainTreeAdapter;
    private UserFiguredOutSidewaysScrollingHelper sidewaysScrollingHelper;
    private TradeRequest mTradeRequest;
    private SecurityQuoteDetailView mDetailQuoteHeader;
    private TradeTicketHeader mPickerQuoteHeader;
    private TableView mTable;
    //A snapshot of the strategy's expanded nodes. This is used when a strategy
    //is changed from the selector or when onOptionChain is called after a refresh.
    private boolean[] expandedNodes;
    /**
     * Last binary chain handed to showOptionChain.
     */
    private BinaryOptionChainResponse response;
    private LayoutInflater mInflater;
    private String mSymbol;
    /**
     * Replaced in onCreate by the "extraQuery" argument and compared with CHAIN.
     */
    private String path = "";
    /**
     * True when the passed trade request is not multi-leg; with mode 3 a picked option then
     * replaces the legs instead of being appended.
     */
    private boolean isSingleLeg = false;
    /**
     * Taken from "extraMode"; mode 2 adds one extra leg box, and mode 3 with a single leg makes a
     * pick replace the legs.
     */
    private int mode;


    /**
     * Ids handed to ViewHolder.resolveViewHolder in onCreateView so later lookups go through
     * mHolder.
     */
    private static int[] mViewIds = new int[]{
            R.id.detail_header,
            R.id.trade_header,
            R.id.strategy_label,
            R.id.table_header,
            R.id.table_div,
            R.id.table,
            R.id.strike_spinner,
            R.id.button_settings,
            R.id.trade_leg_container,
            R.id.btn_refresh,
            R.id.trade_legs_layout,
            R.id.binary_chain_header,
            R.id.progress_bar,
            R.id.strategy_chain_header,
            R.id.strategy_dates,
            R.id.strategy_start_date,
            R.id.strategy_end_date,
            R.id.strategy_div,
            R.id.strategy_strike_label,
            R.id.strategy_strike_spinner,
            R.id.strategy_interval_label,
            R.id.strategy_interval_spinner,
            R.id.option_error,
            R.id.option_logged_in,
            R.id.strategy_parent_layout,
            R.id.select_strategy_label,
            R.id.strategy_normal_layout,
            R.id.fragment_option_picker_trade_strategy_divider,
            R.id.fragment_option_picker_trade_detail_header_container
    };

    /**
     * Number of leg tiles showLegContainer draws, filled or dotted: the legs of the passed request
     * plus one in mode 2. For example one leg in mode 2 gives 2 boxes, one filled and one dotted.
     */
    private int totalBoxCount = 0;
    /**
     * Cleared when there is no trade request or it starts with no legs; the leg container is then
     * hidden.
     */
    private boolean showLegBox = true;

    /**
     * Keeps requestChain from sending a second chain request while one is pending; cleared in
     * onResume and when onOptionChain arrives.
     */
    private boolean isOptionChainRequested;
    private boolean isQuoteDetails = false;
    private boolean isAlertDetails;
    private AlertActions alertActionsListener;
    private CreatePriceAlertActions createPriceAlertActionsListener;
    /**
     * Strike count sent with every request; 10 until onCreate reads TradeSettings, and 0 is shown
     * with the last label of strikeQuantityList.
     */
    private int mFilterStrikeQuantity = 10;
    /**
     * Index into strategyFilters' strike intervals; survives saved state, unlike the date
     * positions.
     */
    private int mFilterIntervalPosition = 0;
    /**
     * Start and end indexes of the expiration range; the end index counts from the second date, so
     * requestStrategyChain adds one to it.
     */
    private int mFilterStartPosition = 0;
    private int mFilterEndPosition = 0;


    @Override
    public void onAttach(Context context) {
        // The two listener fields stay null when the host activity or parent fragment does not
        // implement the interface; only the alert paths call them.
        super.onAttach(context);

        if(context instanceof AlertActions) {
            alertActionsListener = (AlertActions) context;
        }

        final Fragment parent = getParentFragment();
        // The instanceof test is already false for null, so the null check only makes the intent
        // plain.
        if (parent != null && parent instanceof CreatePriceAlertActions) {
            createPriceAlertActionsListener = (CreatePriceAlertActions) parent;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingText(getString(R.string.options_loading));
        // Fetched before the expanded-node default is set, because setDefaultExpandedNodes asks
        // xplatApi about the strategy.
        xplatApi = ApiFactory.getInstance().getXplatApi();

        //if we're being restored from a previous state
        //then restore it and don't take the from the intent.
        if (savedInstanceState != null) {
            // Saved state holds only the strategy and interval, so after a restore expandedNodes
            // falls to its default and the date positions restart at 0.
            strategy = savedInstanceState.getParcelable("strategy");
            mFilterIntervalPosition = savedInstanceState.getInt(SELECTED_INTERVAL);
        } else {
            if (getArguments() != null) {
                strategy = getArguments().getParcelable("strategy");
                expandedNodes = getArguments().getBooleanArray(ARG_EXPANDED_NODES);
                mFilterIntervalPosition = getArguments().getInt(SELECTED_INTERVAL);
                mFilterStartPosition = getArguments().getInt(EXPIRATION_DATE_START_POSITION);
                mFilterEndPosition = getArguments().getInt(EXPIRATION_DATE_END_POSITION);
            }
        }
        // Arguments may carry no strategy; the default keeps strategy non-null for every later
        // call.
        if (strategy == null) {
            strategy = StrategySelectorList.getDefaultStrategy();
        }
        if (expandedNodes == null) {
            setDefaultExpandedNodes();
        }
        // These arguments are read whether or not state was restored, so the fragment expects
        // arguments to be set in every case.
        mSymbol = getArguments().getString("extraSymbol");
        path = getArguments().getString("extraQuery");
        mode = getArguments().getInt("extraMode");
        isQuoteDetails = getArguments().getBoolean("isQuoteDetails");
        isAlertDetails = getArguments().getBoolean("isAlertDetails");
        mTradeRequest = getArguments().getParcelable("tradeRequest");
        //There the trade request contains a leg when it is an buy or sell order that was
        //initiated from the account screen. SingleLeg tile in trade picker should only show
        //a box. Therefore the requirement for option chain to display a box

        if (mTradeRequest != null) {
            // Both branches load the strike labels and the saved strike quantity and enable the
            // options menu; only the leg-box setup differs.
            strikeQuantityList = Lists.newArrayList(getContext().getResources().getStringArray(R.array.dialog_security_options_strikes));
            mFilterStrikeQuantity = Format.parseInt(TradeSettings.getTradeStrikeQuantity(), 10);
            setHasOptionsMenu(true);
            // For example a request with 1 leg gives 1 box, and in mode 2 a second, dotted box for
            // the next pick.
            totalBoxCount = mTradeRequest.getTradeLegsSize();

            if (mode == 2) {
                totalBoxCount += 1;
            }
            // With no legs the leg container stays hidden even when mode 2 made totalBoxCount 1.
            if (mTradeRequest.getTradeLegsSize() == 0) {
                showLegBox = false;
            }
        } else {
            strikeQuantityList = Lists.newArrayList(getContext().getResources().getStringArray(R.array.dialog_security_options_strikes));
            mFilterStrikeQuantity = Format.parseInt(TradeSettings.getTradeStrikeQuantity(), 10);
            setHasOptionsMenu(true);
            // Without a trade request there are no legs to show.
            showLegBox = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.fragment_option_picker_trade, parent, false);
        // Every later view lookup goes through this holder, so it must exist before
        // showLegContainer, setUIState and updateHeaders run.
        mHolder = ViewHolder.resolveViewHolder(root, mViewIds);
        // The settings button opens the column picker only in quote-details and alert roles; in
        // the trade role the gear menu item does this.
        if (isQuoteDetails || isAlertDetails) {
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.button_settings), this);
            mHolder.getImageButton(R.id.button_settings).setImageResource(R.drawable.ic_settings);
        }
        // In the alert role the strategy row is not clickable, so the strategy can't be changed
        // there.
        if (!isAlertDetails) {
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.strategy_normal_layout), this);
        }
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.btn_refresh), this);

        // Header choice: a trade request gets the review-mode ticket header, quote details get the
        // detail quote view, and the remaining role gets a normal ticket header whose touch opens
        // symbol search.
        if (mTradeRequest != null) {
            mPickerQuoteHeader = (TradeTicketHeader) mHolder.getView(R.id.trade_header);
            mHolder.setViewVisible(R.id.trade_header, true);
            mHolder.setViewVisible(R.id.fragment_option_picker_trade_detail_header_container, false);
            mPickerQuoteHeader.setSymbol(mSymbol);
            mPickerQuoteHeader.setViewMode(TradeTicketHeader.MODE_REVIEW);
            // Used in onOptionCellClick with mode 3 to replace the single leg rather than add
            // another.
            isSingleLeg = !mTradeRequest.isMultiLeg();
        } else if (isQuoteDetails) {
            mDetailQuoteHeader = (SecurityQuoteDetailView) mHolder.getView(R.id.detail_header);
            mHolder.setViewVisible(R.id.trade_header, false);
            mHolder.setViewVisible(R.id.fragment_option_picker_trade_detail_header_container, true);
            mDetailQuoteHeader.setSymbol(mSymbol);
        } else {
            mPickerQuoteHeader = (TradeTicketHeader) mHolder.getView(R.id.trade_header);
            // onTouch opens SearchActivity on finger up; the result arrives as
            // REQUEST_SEARCH_SYMBOL.
            mPickerQuoteHeader.setOnTouchListener(this);
            mHolder.setViewVisible(R.id.trade_header, true);
            mHolder.setViewVisible(R.id.fragment_option_picker_trade_detail_header_container, false);
            mPickerQuoteHeader.setSymbol(mSymbol);
            mPickerQuoteHeader.setShowMark(true);
            mPickerQuoteHeader.setViewMode(TradeTicketHeader.MODE_NORMAL);
        }

        mTable = mHolder.getTableView(R.id.table);
        mTable.setRowDividerHeightDp(0);
        // Tracks sideways scrolling of the table under the "options" name.
        sidewaysScrollingHelper = new UserFiguredOutSidewaysScrollingHelper(getContext(), mTable, "options");
        mTable.setOnSidewaysScrollListener(sidewaysScrollingHelper);
        // The info header records a tag and a view state before opening the definitions screen.
        InstrumentationCallbacks.setOnClickListenerCalled(root.findViewById(R.id.layout_quote_enhancement_header_info),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.track(new Tag(4, "android:phone:menu:header:trade:information"));
                        ViewState viewState = new ViewState(
                                "android:phone:menu:header:trade:information",
                                VendorType.ALL);

                        Tracker.track(viewState);

                        Intent intent = new Intent(view.getContext(), TradeDefinitionsActivity.class);
                        startActivity(intent);
                    }
                });
        // Drawn before setContentView, and updateHeaders after it, both relying on mHolder
        // resolved above.
        showLegContainer();
        setContentView(root);
        updateHeaders();
        return root;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause so header quote updates run only while the fragment is resumed.
        if (mPickerQuoteHeader != null) {
            mPickerQuoteHeader.onResume();
        }

        if (mDetailQuoteHeader != null) {
            mDetailQuoteHeader.subscribeQuote();
        }

        if (Base.getAccountManager().isLoggedIn()) {
            // The flag is cleared first so a request left unanswered before a pause does not block
            // this one.
            isOptionChainRequested = false;
            requestChain(false);
        } else {
            // A logged-out user closes the picker, or sees the logged-out message in quote
            // details.
            finishIfTradePicker();
        }
    }


    /**
     * Always asks for the binary chain first, even for strategies; onOptionChain then turns to the
     * strategy chain when needed. The flag check and set are synchronized so two callers can't
     * both send.
     */
    private synchronized void requestChain(boolean ignoreCloseCheck) {
        if (!isOptionChainRequested) {
            isOptionChainRequested = true;
            setUIState(UIState.LOADING);
            requestBinaryOptionChain(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items appear only in the trade role outside quote details; Done is added only for
        // the default strategy and when the request already has at least one leg.
        if (mTradeRequest != null && !isQuoteDetails) {
            inflater.inflate(R.menu.action_gear, menu);
            if (strategy.getLabel().equalsIgnoreCase(StrategySelectorList.getDefaultStrategy().getLabel())) {
                if (mTradeRequest.getLegs() != null && mTradeRequest.getLegs().size() > 0) {
                    inflater.inflate(R.menu.action_done, menu);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done closes through the back action; the gear opens the column picker. Both still fall
        // through to super.
        if (itemId == R.id.action_done) {
            getActivity().onBackPressed();
        } else if (itemId == R.id.action_gear) {
            showOptionChainColumnPicker();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPickerQuoteHeader != null) {
            mPickerQuoteHeader.onPause();
        }

        if (mDetailQuoteHeader != null) {
            mDetailQuoteHeader.unsubscribeQuote();
        }
    }

    @Override
    public boolean isContentEmpty() {
        // True until the first chain or strategy chain has been shown.
        return optionChainTreeAdapter == null && strategyChainTreeAdapter == null;
    }

    @Subscribe
    public void onStrategyCellClick(StrategyChainCellClickEvent event) {
        // A strategy cell builds a whole new trade request from the clicked node, dropping any
        // legs picked before.
        mTradeRequest = new TradeRequest(event.strategyChainNode, event.isBuyOrder, event.underlyingSymbol);
        // onSubmit sets the activity result before the activity is finished or the trade screen is
        // opened.
        onSubmit();
        expandedNodes = getExpandedGroups();
        if (isQuoteDetails) {
            // Quote details have no trade caller, so the trade screen is started with the
            // strategy, expansion and filter positions to restore the same view.
            startActivity(TradeActivity.createIntent(getContext(), mTradeRequest, strategy, expandedNodes,
                    mFilterIntervalPosition, mFilterStartPosition, mFilterEndPosition));
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns true when a picked leg fills the last open leg box, so it is added and the picker closes.
     */

    public boolean addLegAndReturn() {
        // Example: with 1 box and no legs the first pick fills it, giving true; with 2 boxes (mode
        // 2) and 1 leg the next pick fills the last box, also true. Any other count gives false
        // and the picker stays open.
        if (totalBoxCount == 1 && mTradeRequest.getTradeLegsSize() == 0) {
            return true;
        } else if (totalBoxCount == 2 && mTradeRequest.getTradeLegsSize() > 0) {
            return true;
        }
        return false;
    }

    @Subscribe
    public void onOptionCellClick(OptionChainCellClickEvent event) {
        Context context = getContext();
        // Without a trade request or in quote details a click opens security details or starts an
        // alert; with neither role set nothing happens.
        if (mTradeRequest == null || isQuoteDetails) {
            if (isQuoteDetails) {
                expandedNodes = getExpandedGroups();
                // The expansion snapshot goes with the intent so the detail screen can show the
                // chain expanded the same way.
                context.startActivity(SecurityDetailActivity.Companion.createIntent(context, event.symbol, expandedNodes));
            } else if (isAlertDetails) {
                expandedNodes = getExpandedGroups();
                Tracker.track(new Action("android:alert:pv:" + event.symbol.toLowerCase() + ":add alert",
                        VendorType.ANALYTICS));
                // Creates an empty alert for the option, with the field chosen by getAlertField
                // from the clicked column.
                createPriceAlertActionsListener.onCreateAlert(CreatePriceAlertFragment.createEmptyAlert(event.symbol,
                        AssetType.OPTION, getAlertField(event)), expandedNodes, false, false);

            }
        } else if (path.equals(CHAIN) || !addLegAndReturn()) {
            // Tiles hold at most two legs; a third pick only shows a toast asking to delete a leg.
            if (mTradeRequest.getLegs().size() < 2) {
                // The click side decides the order: buy opens with "Buy To Open", sell with "Sell
                // To Open".
                String order = event.isBuyOrder ? "Buy To Open" : "Sell To Open";
                TradeRequest.TradeLeg leg = new TradeRequest.TradeLeg(event.symbol, order);
                // Quantity is copied only when the request has a positive leg quantity.
                if (mTradeRequest.getQuantityOfTradeLeg() > 0) {
                    leg.setQuantity(mTradeRequest.getQuantityOfTradeLeg());
                }
                if (mode == 3 && isSingleLeg) {
                    ArrayList<TradeRequest.TradeLeg> legList = new ArrayList<>();
                    legList.add(leg);
                    mTradeRequest.setLegs(legList);
                } else {
                    mTradeRequest.getLegs().add(leg);
                }
                // Every change to the legs resets the GTD date to now.
                mTradeRequest.setGTDDate(new Date());
                // The request is replaced by a new TradeRequest built from the current leg list
                // before the tiles are redrawn.
                TradeRequest legs = new TradeRequest(mTradeRequest.getLegs());
                mTradeRequest = legs;
                //show modified trade picker content
                showLegContainer();
            } else {
                Base.toastShort(getContext(),R.string.delete_option_leg_text);
            }
        } else {
            // This pick fills the last box, so the leg is added, the result set and the picker
            // closed.
            String order = event.isBuyOrder ? "Buy To Open" : "Sell To Open";
            TradeRequest.TradeLeg leg = new TradeRequest.TradeLeg(event.symbol, order);
            if (mTradeRequest.getQuantityOfTradeLeg() > 0) {
                leg.setQuantity(mTradeRequest.getQuantityOfTradeLeg());
            }
            mTradeRequest.getLegs().add(leg);
            onSubmit();
            getActivity().finish();
        }

    }

    private PriceAlertFieldType getAlertField(OptionChainCellClickEvent event) {
        // Checked in order delta, last, mark, then side: a click flagged both last and buy gives
        // LAST, and a plain buy-side click gives ASK.
        if (event.isDelta) {
            return PriceAlertFieldType.DELTA;
        } else if (event.isLast) {
            return PriceAlertFieldType.LAST;
        } else if (event.isMark) {
            return PriceAlertFieldType.MARK;
        } else if (event.isBuyOrder) {
            return PriceAlertFieldType.ASK;
        } else {
            return PriceAlertFieldType.BID;
        }
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // The strategy returns to the default so a later login starts on the plain chain.
        strategy = StrategySelectorList.getDefaultStrategy();
        updateStrategyLabel();
        finishIfTradePicker();
    }

    private void finishIfTradePicker() {
        // Every role except quote details closes the hosting activity, alert screens included.
        if (!isQuoteDetails) {
            getActivity().finish();
        } else {
            mHolder.setTextViewText(R.id.option_logged_in, R.string.options_logged_in);
            setUIState(UIState.LOGGED_OUT);
        }
    }

    private void setDefaultExpandedNodes() {
        // Strategies without a date range show a single top-level node, kept expanded; others get
        // null, which is passed on to the adapter as is.
        if (!xplatApi.showStrategyDates(strategy.getEnum())) {
            expandedNodes = new boolean[]{true};//One top level node
        } else {
            expandedNodes = null;
        }
    }

    @Subscribe
    public void onActionEvent(ActionEvent<String> event) {
        // The expansion is saved before any reload so the new data opens with the same nodes
        // expanded.
        expandedNodes = getExpandedGroups();
        if (CMD_STRIKE_CHANGED.equals(event.getAction())) {
            sendAnalyticsTag("options:strike changed");
            // The spinner posts the label; 0 is the parse default, and a quantity of 0 is shown
            // with the last label. Only a real change triggers a request.
            int newStrikeQuantity = Format.parseInt(event.getValue(0), 0);
            if (newStrikeQuantity != mFilterStrikeQuantity) {
                mFilterStrikeQuantity = newStrikeQuantity;
                requestData(false);
            }
        } else if (CMD_SHOW_STRATEGY_COLUMNS.equals(event.getAction())) {
            showOptionChainColumnPicker();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                // Refresh passes true, which makes requestData ask for the binary chain even for a
                // strategy; onOptionChain then rebuilds the strategy chain.
                requestData(true);
                sendAnalyticsTag("options:refresh option chain");
                break;
            case R.id.image_icn:
                // Removes the leg whose ticker matches the tag set on the delete icon in
                // showLegContainer; the break right after the removal ends the loop so the list
                // isn't iterated after it changes.
                for (TradeRequest.TradeLeg leg : mTradeRequest.getLegs()) {
                    if (leg.getTicker().equalsIgnoreCase((String) view.getTag())) {
                        mTradeRequest.getLegs().remove(leg);
                        // Deleting a leg clears the locked price and resets the GTD date.
                        mTradeRequest.setLockPrice(false);
                        mTradeRequest.setGTDDate(new Date());
                        break;
                    }
                }
                //show modified trade picker content
                showLegContainer();
                ViewState viewState = new ViewState(
                        "android:trade:options:delete leg from tile",
                        VendorType.ANALYTICS);

                Tracker.track(viewState);
                break;
            case R.id.strategy_normal_layout:
                // The selector returns the chosen strategy as REQUEST_STRATEGY.
                startActivityForResult(StrategySelectorActivity.createIntent(getActivity(), strategy), REQUEST_STRATEGY);
                sendAnalyticsTag("options:strategy selector");
                break;
            case R.id.button_settings:
                showOptionChainColumnPicker();
                break;
            default:
                break;
        }
    }

    private void showOptionChainColumnPicker() {
        sendAnalyticsTag("options:entry:option chain - settings");
        // Uses the same column resource and "optionchain" key as updateColumns, so the choices are
        // read on the next updateColumns.
        startActivity(CustomColumnPickerActivity.createIntent(getActivity(), R.raw.columns_option_chain, "optionchain"));
    }

    private void sendAnalyticsTag(String typeString) {
        HashMap<String, String> data = new HashMap<String, String>();
        String tracker;
        // Prefix by role: for example "options:refresh option chain" in the trade role becomes
        // "android:trade:options:refresh option chain".
        if (isQuoteDetails) {
            tracker = "android:quote details:" + typeString;
        } else {
            if (isAlertDetails) {
                tracker = "android:alerts:" + typeString;
            } else {
                tracker = "android:trade:" + typeString;
            }
        }
        data.put("value", tracker);
        // The same name is sent as a clickstream event with a "value" entry and as tag 42.
        Tracker.track(Clickstream.event(ClickstreamTrackingEvents.TRADE, tracker, data));
        Tracker.track(new Tag(42, tracker));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_STRATEGY) {
            if (resultCode == Activity.RESULT_OK) {
                // Expansion and menu are reset only when the strategy kind changes; any OK result
                // reloads data and redraws tiles.
                StrategySelectorList.StrategyDO selected = data.getParcelableExtra("strategy");
                if (selected.getEnum() != strategy.getEnum()) {
                    strategy = data.getParcelableExtra("strategy");
                    setDefaultExpandedNodes();
                    // The Done item depends on whether the default strategy is chosen, so the menu
                    // is rebuilt.
                    supportInvalidateOptionsMenu();
                }
                requestData(false);
                showLegContainer();
            }
        } else if (requestCode == REQUEST_SEARCH_SYMBOL) {
            AssetType assetType = AssetType.NONE;
            if (resultCode == Activity.RESULT_OK) {
                final MarkitLookupDO.ResultDO result = (MarkitLookupDO.ResultDO) data.getSerializableExtra("extraResult");
                // Picking the symbol already shown returns at once, so super.onActivityResult is
                // skipped in that case.
                if (mSymbol != null && mSymbol.equals(result.getSymbol())) {
                    return;
                }
                String symbol = result.getSymbol();
                assetType = SymbolUtils.findAssetType(result.getType());
                // An unsupported asset type shows a toast and is treated as no selection.
                if (assetType == AssetType.NONE) {
                    Base.toastLong(getString(R.string.alert_unsupported_type, symbol));
                    symbol = null;
                }
                if (symbol != null) {
                    mSymbol = symbol;
                    createPriceAlertActionsListener.onSymbolSelected(mSymbol);
                    mPickerQuoteHeader.setSymbol(mSymbol);
                    // Issue any requests to update this symbol
                    requestBinaryOptionChain(false);
                } else { // if the mSymbol is null we are creating an empty alert, so go back to the alerts list
                    // With no earlier symbol the alert being created is empty, so the alert list
                    // is shown instead.
                    if (mSymbol == null) {
                        alertActionsListener.onViewAlerts(0L);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void requestData(boolean userRequested) {
        // Loading state is set before choosing a path because the strategy path runs synchronous
        // calls.
        setUIState(UIState.LOADING);
        // The plain chain and user refreshes take the asynchronous binary chain path; strategies
        // fetch filters first.
        if (isOptionChain() || userRequested) {
            requestBinaryOptionChain(userRequested);
        } else {
            if (requestStrategyFilters()) {
                // Filters with no strike intervals can't build a chain, so the strategy falls back
                // to the default and the request is made again.
                if (strategyFilters.getStrikeIntervals().size() < 1) {
                    strategy = StrategySelectorList.getDefaultStrategy();
                    Base.toastLong(getContext(), R.string.no_intervals);
                    requestData(false);
                    return;
                }
                requestStrategyChain();
            } else {
                // Failed filters also fall back to the default strategy, going straight to the
                // binary chain.
                Base.toastLong(getContext(), R.string.no_intervals);
                strategy = StrategySelectorList.getDefaultStrategy();
                requestBinaryOptionChain(false);
            }
        }
        // Strategy chains get 1 dp row dividers; the default strategy's chain gets none.
        if (StrategySelectorList.getDefaultStrategy().getLabel().equalsIgnoreCase(strategy.getLabel())) {
            mTable.setRowDividerHeightDp(0);
        } else {
            mTable.setRowDividerHeightDp(1);
        }
    }

    private void setUIState(UIState state) {
        // Each state shows its own views: LOADING the progress bar, ERROR the message, NORMAL the
        // table and strategy controls, LOGGED_OUT the login text.
        mHolder.setViewVisible(state == UIState.LOADING, R.id.progress_bar);
        mHolder.setViewVisible(state == UIState.ERROR, R.id.option_error);
        mHolder.setViewVisible(state == UIState.NORMAL,
                R.id.table_header, R.id.table_div, R.id.table,
                R.id.strategy_chain_header,
                R.id.strategy_parent_layout,
                R.id.fragment_option_picker_trade_strategy_divider);
        mHolder.setViewVisible(state == UIState.LOGGED_OUT, R.id.option_logged_in);
        // Controls stay enabled in ERROR so the user can refresh or change strategy after a failed
        // load.
        mHolder.setViewEnabled(
                state == UIState.NORMAL || state == UIState.ERROR,
                R.id.strategy_label,
                R.id.btn_refresh,
                R.id.strategy_start_date,
                R.id.strategy_end_date,
                R.id.strike_spinner,
                R.id.select_strategy_label
        );
        // The binary chain header belongs to the plain chain only.
        mHolder.setViewVisible(state == UIState.NORMAL && isOptionChain(),
                R.id.binary_chain_header);
        if (mHolder.getView(R.id.strategy_label) != null) {
            // The label looks like a link only when enabled and outside the alert role, where the
            // strategy row is not clickable.
            if (!isAlertDetails && mHolder.getView(R.id.strategy_label).isEnabled()) {
                TextViewCompat.setTextAppearance(mHolder.getTextView(R.id.strategy_label), R.style.CaptionText_Link);
            } else {
                TextViewCompat.setTextAppearance(mHolder.getTextView(R.id.strategy_label), R.style.CaptionText_Tertiary);
            }
        }


    }

    private boolean hasStrategyFilters() {
        // Filters count as valid only when present and free of an error.
        return strategyFilters != null && strategyFilters.getError() == null;
    }

    /**
     * @return True if the request was a success
     */
    private boolean requestStrategyFilters() {
        // The result is read right after the call, so this path expects the call to return the
        // filters directly.
        strategyFilters = xplatApi.getStrategyFilters(mSymbol, mFilterStrikeQuantity);
        return hasStrategyFilters();
    }

    private void requestBinaryOptionChain(boolean userReqeust) {
        // Nothing is returned; the chain arrives as an OptionChainXplatEvent handled by
        // onOptionChain.
        xplatApi.getMDSOptionChain(mSymbol, mFilterStrikeQuantity, userReqeust);
    }

    private void requestStrategyChain() {
        // Example: with dates [A, B, C] the start spinner offers A and B and the end spinner B and
        // C; start 0 and end 1 ask for A to C, since end index 1 plus one is C.
        StrategyChainBuilderResponse response =  xplatApi.getStrategyChain(mSymbol,
                strategy.getEnum(),
                mFilterStrikeQuantity,
                strategyFilters.getStrikeIntervals().get(mFilterIntervalPosition),
                strategyFilters.getExpirationDates().get(mFilterStartPosition),
                strategyFilters.getExpirationDates().get(mFilterEndPosition + 1));
        showStrategyChain(response);
    }

    @Subscribe
    public void onOptionChain(OptionChainXplatEvent event) {
        // Cleared first so a later requestChain can send again.
        isOptionChainRequested = false;

        // A chain event while a strategy is chosen is not shown; it leads to the strategy filters
        // and chain instead.
        if (!isOptionChain()) {
            requestData(false);
        } else {
            showOptionChain(event.binaryOptionChainResponse);
        }
    }

    private void showOptionChain(BinaryOptionChainResponse binaryOptionChainResponse) {
        response = binaryOptionChainResponse;
        updateData(binaryOptionChainResponse);
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login shows the empty-chain message; a good one requests the chain.
        if (event.isError()) {
            setUIState(UIState.ERROR);
            mHolder.setTextViewText(R.id.option_error, R.string.options_empty);
        } else {
            requestChain(true);
        }
    }



    private void updateData(BinaryOptionChainResponse response) {
        // Shown only with no error, a chain, and at least one series month; otherwise the empty
        // message appears.
        if (response.getError() == null
                && response.getChain() != null
                && response.getChain().getOptionSeriesMonth().size() != 0) {
            // The refresh button shows the cache time of the data.
            mHolder.setTextViewText(R.id.btn_refresh, Format.DF_TIME.format(response.getChain().getCachedDate()));
            // The adapter and its column factory are built only when the table holds another kind
            // of adapter; later updates reuse them.
            if (!(mTable.getTableAdapter() instanceof OptionChainTreeAdapter)) {
                optionColumnFactory = new OptionChainColumnFactory(getContext());
                optionColumnFactory.setAlertDetails(isAlertDetails);
                optionChainTreeAdapter = new OptionChainTreeAdapter(getActivity(), optionColumnFactory, getStrikeQuantityString());
                mTable.setTableAdapter(optionChainTreeAdapter);
                strategyChainTreeAdapter = null;
            }
            optionChainTreeAdapter.setData(response);
            // The saved expansion is applied on every update, so refreshes keep the user's open
            // nodes.
            optionChainTreeAdapter.setNodeExpandedStates(expandedNodes);
            updateColumns(true);
            optionChainTreeAdapter.notifyDataSetChanged();
            setUIState(UIState.NORMAL);
        } else {
            mHolder.setTextViewText(R.id.option_error, R.string.options_empty);
            setUIState(UIState.ERROR);
        }
        // Runs in both branches so the strategy label and filter controls follow the new state.
        updateHeaders();
    }

    private String getStrikeQuantityString() {
        // Example: 0 gives the last label of strikeQuantityList, and 10 gives "10".
        return (mFilterStrikeQuantity == 0) ? strikeQuantityList.get(strikeQuantityList.size() - 1) : String.valueOf(mFilterStrikeQuantity);
    }

    private void showStrategyChain(StrategyChainBuilderResponse strategyChainResponse) {
        if (strategyChainResponse.getError() == null
                && strategyChainResponse.getStrategyChainList() != null
                && strategyChainResponse.getStrategyChainList().size() != 0) {

            mHolder.setTextViewText(R.id.btn_refresh, Format.DF_TIME.format(strategyChainResponse.getCachedDate()));
            // The column factory is kept while a strategy adapter is shown, but the adapter itself
            // is rebuilt every time since it takes the response in its constructor.
            if (!(mTable.getTableAdapter() instanceof StrategyChainTreeAdapter)) {
                strategyChainColumnFactory = new StrategyChainColumnFactory(getContext());
                optionChainTreeAdapter = null;
            }

            strategyChainTreeAdapter = new StrategyChainTreeAdapter(getActivity(), strategyChainColumnFactory, strategyChainResponse, isQuoteDetails);
            mTable.setTableAdapter(strategyChainTreeAdapter);
            strategyChainTreeAdapter.setData(strategyChainResponse);
            strategyChainTreeAdapter.setNodeExpandedStates(expandedNodes);
            updateColumns(true);
            strategyChainTreeAdapter.notifyDataSetChanged();
            setUIState(UIState.NORMAL);
        } else {
            // An empty strategy result uses its own "no results" message, unlike the plain chain.
            mHolder.setTextViewText(R.id.option_error, R.string.options_no_results);
            setUIState(UIState.ERROR);
        }
        updateHeaders();
    }

    private void showStrategyFilters() {
        // compute visibility of strategy chain controls
        if (!isOptionChain() && hasStrategyFilters()) {
            StrategyType strategyType = strategy.getEnum();
            mHolder.setViewVisible(true, R.id.strategy_chain_header);
            // Date and interval controls show only for strategy types that use them.
            mHolder.setViewVisible(xplatApi.showStrategyDates(strategyType),
                    R.id.strategy_dates, R.id.strategy_div);
            mHolder.setViewVisible(xplatApi.showStrategyIntervals(strategyType),
                    R.id.strategy_interval_label, R.id.strategy_interval_spinner);

            // strike quantity selection
            final Spinner strikeSpinner = mHolder.getSpinner(R.id.strategy_strike_spinner);
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.strategy_strike_label), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the label opens the spinner next to it.
                    strikeSpinner.performClick();
                }
            });
            strikeSpinner.setAdapter(new GenericInlineAdapter<String>(getContext().getResources().getStringArray(R.array.dialog_security_options_strikes)) {
                @Override
                public String getDisplayLabel(String item) {
                    return item; // already formatted
                }
            });
            // select the strike quantity
            strikeSpinner.setSelection(Math.max(0, strikeQuantityList.indexOf(getStrikeQuantityString())));
            strikeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    String newQuantity = strikeQuantityList.get(position);
                    // The initial selection fires this callback too; the equality test keeps it
                    // from saving or posting anything.
                    if (!newQuantity.equals(getStrikeQuantityString())) {
                        // The new count is saved and posted as CMD_STRIKE_CHANGED, and
                        // onActionEvent then reloads.
                        TradeSettings.setTradeStrikeQuantity(newQuantity);
                        Base.postEvent(new ActionEvent<>(CMD_STRIKE_CHANGED, new String[]{newQuantity}));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }// ignore
            });

            // strike interval selection
            final Spinner intervalSpinner = mHolder.getSpinner(R.id.strategy_interval_spinner);
            InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getTextView(R.id.strategy_interval_label), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intervalSpinner.performClick();
                }
            });
            intervalSpinner.setAdapter(new GenericInlineAdapter<Double>(strategyFilters.getStrikeIntervals()) {
                @Override
                public String getDisplayLabel(Double item) {
                    return Format.formatNumber(item);
                }
            });
            // min keeps a stored position inside the current interval list.
            intervalSpinner.setSelection(
                    Math.min(mFilterIntervalPosition, strategyFilters.getStrikeIntervals().size() - 1));
            intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Reload only on a real change, so the selection set above does not trigger a
                    // request.
                    if (mFilterIntervalPosition != position) {
                        mFilterIntervalPosition = position;
                        requestData(false);
                        sendAnalyticsTag("options:strike interval change");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }// ignore
            });

            // expiration date period selection
            List<OptionSeriesMonthInfo> expirationDatesOrig = strategyFilters.getExpirationDates();
            // Start dates leave out the last date and end dates the first, so any pair with end
            // index not below start index is a range whose end comes after its start.
            List<OptionSeriesMonthInfo> startDates = expirationDatesOrig.subList(0, expirationDatesOrig.size() - 1);
            List<OptionSeriesMonthInfo> endDates = expirationDatesOrig.subList(1, expirationDatesOrig.size());

            final Spinner startDateSpinner = mHolder.getSpinner(R.id.strategy_start_date);
            startDateSpinner.setAdapter(new StrategyDateAdapter(startDates));
            startDateSpinner.setSelection(Math.min(mFilterStartPosition, startDates.size() - 1));
            startDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (mFilterStartPosition != position) {
                        mFilterStartPosition = position;
                        // Keeps end at or after start; the other spinner's listener then sees its
                        // position already stored and does not reload a second time.
                        if (mFilterEndPosition < mFilterStartPosition) {
                            mFilterEndPosition = mFilterStartPosition;
                            mHolder.getSpinner(R.id.strategy_end_date).setSelection(mFilterEndPosition);
                        }
                        requestData(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }// ignore
            });
            final Spinner endDateSpinner = mHolder.getSpinner(R.id.strategy_end_date);
            endDateSpinner.setAdapter(new StrategyDateAdapter(endDates));
            endDateSpinner.setSelection(Math.min(mFilterEndPosition, endDates.size() - 1));
            endDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (mFilterEndPosition != position) {
                        mFilterEndPosition = position;
                        // Mirror of the start rule: moving end before start pulls start back to
                        // it.
                        if (mFilterStartPosition > mFilterEndPosition) {
                            mFilterStartPosition = mFilterEndPosition;
                            mHolder.getSpinner(R.id.strategy_start_date).setSelection(mFilterStartPosition);
                        }
                        requestData(false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }// ignore
            });

        } else {
            // Plain chains and missing filters hide the strategy controls.
            mHolder.setViewVisible(false, R.id.strategy_chain_header);
        }
    }

    private void updateHeaders() {
        updateStrategyLabel();
        showStrategyFilters();
    }

    private boolean isOptionChain() {
        // Only STRATEGY_CUSTOM shows the plain chain; every other strategy uses the strategy chain
        // path.
        return strategy.getEnum() == StrategyType.STRATEGY_CUSTOM;
    }


    private void updateStrategyLabel() {
        //Horizontal for normal strategy types and vertical for covered call strategy
        LinearLayout linearLayout = (LinearLayout) mHolder.getView(R.id.strategy_label).getParent();
        // Strategy kinds are compared by their names.
        if (strategy.getEnum().toString().equalsIgnoreCase(StrategyType.STRATEGY_COVERED_CALL.toString())) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // The label text is resolved from the strategy label and shown in upper case.
        mHolder.setTextViewText(R.id.strategy_label, UiUtils.getStringLabel(getActivity(), strategy.getLabel()).toUpperCase());
    }


    /**
     * sets the trade request as the result for the activity
     */
    public void onSubmit() {
        // Nothing is set without a trade request. The extras use the same keys onCreate reads as
        // arguments, apart from "tradeRequest", which onCreate also reads.
        if (mTradeRequest != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("tradeRequest", mTradeRequest);
            resultIntent.putExtra("strategy", strategy);
            resultIntent.putExtra("expandedNodes", getExpandedGroups());
            resultIntent.putExtra(SELECTED_INTERVAL, mFilterIntervalPosition);
            resultIntent.putExtra(EXPIRATION_DATE_START_POSITION, mFilterStartPosition);
            resultIntent.putExtra(EXPIRATION_DATE_END_POSITION, mFilterEndPosition);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    private boolean[] getExpandedGroups() {
        // Returns the active adapter's expansion, or null before any data is shown.
        if (optionChainTreeAdapter != null) {
            return optionChainTreeAdapter.getNodeExpandedStates();
        } else if (strategyChainTreeAdapter != null) {
            return strategyChainTreeAdapter.getNodeExpandedStates();
        }
        return null;
    }

    private void showLegContainer() {

        // Tiles show only for a trade request on the plain chain with the leg box enabled.
        if (mTradeRequest == null || !isOptionChain() || !showLegBox) {
            mHolder.setViewVisible(R.id.trade_leg_container, false);
            return;
        }
        mHolder.setViewVisible(R.id.trade_leg_container, true);

        ViewGroup container = mHolder.getViewGroup(R.id.trade_legs_layout);
        // The tiles are rebuilt from the legs on every call.
        container.removeAllViews();

        for (TradeRequest.TradeLeg leg : mTradeRequest.getLegs()) {
            // A spacer goes between tiles, never before the first.
            if (container.getChildCount() > 0) {
                container.addView(mInflater.inflate(R.layout.empty_space, container, false));
            }

            View view = mInflater.inflate(R.layout.item_image_with_text_row, container, false);
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(OptionLegSymbolUtil.createTradeLegSymbol(leg, getContext(), false, false));
            ImageView img = (ImageView) view.findViewById(R.id.image_icn);
            // The ticker tag lets onClick find which leg to delete.
            img.setTag(leg.getTicker());
            InstrumentationCallbacks.setOnClickListenerCalled(img, this);

            container.addView(view);
        }
        // Dotted placeholders fill the remaining boxes; example 2 boxes and 1 leg give tile,
        // spacer, dotted. If legs exceed the box count the count is negative and none are added.
        for (int size = 0; size < (totalBoxCount - (mTradeRequest.getTradeLegsSize())); size++) {
            if (container.getChildCount() > 0) {
                container.addView(mInflater.inflate(R.layout.empty_space, container, false));
            }

            container.addView(mInflater.inflate(R.layout.dotted_text_row, container, false));
        }
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup group = mHolder.getViewGroup(R.id.trade_legs_layout);
                // Removed on first call so heights are set once per layout pass.
                group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //set the same height for the two children
                if (mTradeRequest.getTradeLegsSize() > 1) {
                    int height = 0;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        height = Math.max(group.getChildAt(i).getHeight(), height);
                    }
                    // With two legs children 0 and 2 are the two tiles, with the spacer at 1, and
                    // both get the tallest child's height.
                    group.getChildAt(0).setMinimumHeight(height);
                    group.getChildAt(2).setMinimumHeight(height);
                }
            }
        });
    }


    private void updateColumns(boolean force) {
        // The column factory of whichever adapter is active is used; before any data nothing is
        // updated.
        ColumnFactory columnFactory = null;
        if (optionChainTreeAdapter != null) {
            columnFactory = optionColumnFactory;
        } else if (strategyChainTreeAdapter != null) {
            columnFactory = strategyChainColumnFactory;
        }
        if (columnFactory != null) {
            // "volume,open_interest" is passed with the same resource and key as the column
            // picker.
            columnFactory.updateColumns("volume,open_interest", R.raw.columns_option_chain, "optionchain",
                    mHolder.getTableView(R.id.table), force, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //make sure we persist the strategy so it is loaded from saved state in onCreate.
        outState.putParcelable("strategy", strategy);
        // Only the strategy and interval are saved; onCreate restores these two and takes the rest
        // from defaults.
        outState.putInt(SELECTED_INTERVAL, mFilterIntervalPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger up opens the search; the return of true consumes every event on the header.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.requestFocus();
                openSymbolSearch();
                break;
        }
        return true;
    }

    private void openSymbolSearch() {
        // The search result returns as REQUEST_SEARCH_SYMBOL and replaces the symbol in
        // onActivityResult.
        startActivityForResult(SearchActivity.createIntent(getActivity()), REQUEST_SEARCH_SYMBOL);
    }
}
