/*
 * Shows the selected account's orders in a list with three spinners that filter by status, order
 * type and date range, plus an expandable message card. onCreateView restores the spinner
 * positions from AccountSettings or saved state and maps them onto the filter value arrays.
 * onResume then either opens one order by an id passed in the arguments or loads the list for
 * mSearchToken. The order manager answers through onOrderStatus on the event bus, which hands the
 * list to OrderStatusAdapter; the adapter filters it with the "status_type" string built by
 * setCurrentFilter and renders each row. Quote updates rewrite the status text of visible rows
 * whose symbol matches. Tapping a row stores it as the current OrderStatus and opens the detail
 * activity, and returning from it flags a reload for the next resume.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.OrderStatusEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.OrderStatus;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Trade;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.OrderDetailActivity;
import com.bralador.mobile3.adapters.DropdownAdapter;
import com.bralador.mobile3.app.Application;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.schwabTransitionHub.DebugTrancheOverride;
import com.bralador.mobile3.schwabTransitionHub.THWarningMessageV1;
import com.bralador.mobile3.schwabTransitionHub.TransitionHubDateUtil;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemSelectedListener so one onItemSelected handles all three spinners, told apart
 * by the parent view's id.
 */
public class OrdersFragment extends BaseListContentFragment implements AdapterView.OnItemSelectedListener {

    public static final String TAG = OrdersFragment.class.getSimpleName();

    /**
     * Negative day offset applied to the calendar built in onCreateView.
     */
    private static final int MAX_PAST_RANGE = -59;
    /**
     * Day counts sent with the list request, indexed by date spinner position; position 3 gives 30
     * days. A stored index past the end is clamped in onCreateView.
     */
    public static final int[] filterDateVals = {0, 1, 7, 30, 60};
    /**
     * Status keys indexed by status spinner position; the chosen key becomes the first half of the
     * filter string, and "saved" also switches the search token to "saved_orders".
     */
    public static final String[] filterStatusVals = {"all", "open", "filled", "canceled", "pending", "saved"};
    /**
     * Type keys indexed by type spinner position; "standard" and "conditional" are checked against
     * isEnhancedOrder in makeStatusAndTypeFilter.
     */
    public static final String[] filterTypeVals = {"all", "standard", "conditional"};
    /**
     * Maps each trade action to the string resource of its verb; several actions share a verb, so
     * BuyToOpen and BuyToClose both read as buy. Read by getFormattedDetail and
     * getRelatedOrderDetails.
     */
    public static final HashMap<Trade.ActionType, Integer> orderActions;
    /**
     * Maps order types to label resources for the type part of the status line built in
     * getFormattedStatus.
     */
    public static final HashMap<Trade.TradeOrderType, Integer> orderTypes;
    /**
     * Default predicate that keeps every order whose display status is not "saved"; used when the
     * filter string is empty or both halves are "all".
     */
    private static final Predicate<OrderStatus> notSavedOrders;

    static {
        orderTypes = new HashMap<>();
        orderTypes.put(Trade.TradeOrderType.Market, R.string.order_type_market);
        orderTypes.put(Trade.TradeOrderType.Market, R.string.order_type_market);
        orderTypes.put(Trade.TradeOrderType.Limit, R.string.order_type_limit);
        orderTypes.put(Trade.TradeOrderType.StopLimit, R.string.order_type_stop);
        orderTypes.put(Trade.TradeOrderType.StopMarket, R.string.order_type_stop);
        orderTypes.put(Trade.TradeOrderType.StopLimit, R.string.order_type_stop_limit);
        orderTypes.put(Trade.TradeOrderType.NetDebit, R.string.order_type_debit);
        orderTypes.put(Trade.TradeOrderType.NetCredit, R.string.order_type_credit);
        orderTypes.put(Trade.TradeOrderType.TrailingStopDollar, R.string.order_type_ts);
        orderTypes.put(Trade.TradeOrderType.TrailingStopPercent, R.string.order_type_ts);
        orderTypes.put(Trade.TradeOrderType.ExerciseOption, R.string.order_type_ex);
        orderTypes.put(Trade.TradeOrderType.Unknown, R.string.order_type_unknown);
        orderActions = new HashMap<>();
        orderActions.put(Trade.ActionType.Buy, R.string.order_action_buy);
        orderActions.put(Trade.ActionType.BuyToOpen, R.string.order_action_buy);
        orderActions.put(Trade.ActionType.BuyToClose, R.string.order_action_buy);
        orderActions.put(Trade.ActionType.Sell, R.string.order_action_sell);
        orderActions.put(Trade.ActionType.SellToClose, R.string.order_action_sell);
        orderActions.put(Trade.ActionType.SellToOpen, R.string.order_action_sell);
        orderActions.put(Trade.ActionType.SellShort, R.string.order_action_short_sell);
        orderActions.put(Trade.ActionType.BuyToCover, R.string.order_action_bc);
        orderActions.put(Trade.ActionType.Exchange, R.string.order_action_exchange);
        orderActions.put(Trade.ActionType.ExerciseOption, R.string.order_action_eo);

        // Calling equalsIgnoreCase on the literal means a null display status compares as not
        // saved and the order is kept rather than throwing.
        notSavedOrders = input -> !"saved".equalsIgnoreCase(input.getDisplayStatus());
    }

    /**
     * Spinner positions last applied; onItemSelected compares the new position with these so
     * selecting the same entry again does not reload.
     */
    private int mLastDate = 0;
    private int mLastStatus = 0;
    private int mLastType = 0;
    /**
     * Day range sent to loadOrderStatus, taken from filterDateVals at the date position.
     */
    private int mNumDays = 0;
    /**
     * Passed to loadData from onResume; when true and the order manager already holds a list for
     * mSearchToken, that list is replayed instead of requested again.
     */
    private boolean loadOnResume = false;

    /**
     * Current filter keys; the type key is set to null while the saved status is chosen, which
     * setCurrentFilter turns into "all".
     */
    private String mOrderStatusFilter = null;
    private String mOrderTypeFilter = null;
    /**
     * The "status_type" string handed to the adapter's Filter, for example "open_all";
     * performFiltering splits it at the underscore.
     */
    private String mCurrentFilter;
    /**
     * Token the list is requested under and the only list token onOrderStatus accepts: "orders"
     * normally, "saved_orders" when the saved status is chosen.
     */
    private String mSearchToken = "orders";

    /**
     * Created once in onActivityCreated and reattached when the view is recreated, so the loaded
     * data survives view rebuilds.
     */
    private OrderStatusAdapter mOrdersAdapter;

    /**
     * Built in createFilterAdapters, which runs only when the user is logged in at view creation.
     */
    DropdownAdapter filterStatusAdapter;
    DropdownAdapter filterTypeAdapter;
    DropdownAdapter filterDateAdapter;

    /**
     * Found in onCreateView; onItemSelected also shows and hides filterType and filterDate for the
     * saved status.
     */
    Spinner filterStatus;
    Spinner filterType;
    Spinner filterDate;

    //Last Dates
    View lastDatesOrdersMsgCard;
    /**
     * Header and body of the message card, filled from the current tranche's orders message when
     * one exists.
     */
    TextView lastDatesOrderMsgCardHeader;
    TextView lastDatesOrderMsgCardBody;
    /**
     * Swapped by setExpanded and setCollapsed so the arrow shows the card's state.
     */
    View lastDatesOrderMsgArrowRight;
    View lastDatesOrderMsgArrowDown;
    /**
     * Each click on this view flips isExpanded through toggleClick.
     */
    View lastDatesOrderMsgToggle;

    /**
     * Card state, read from and written to prefs; expanded when nothing is stored yet.
     */
    private Boolean isExpanded = true;
    /**
     * Opened in initLastDatesOrderMessage before the toggle listener is attached, so toggleClick
     * finds it set.
     */
    private SharedPreferences prefs = null;

    /**
     * Builds the predicate for one status and type pair, both lower-cased by performFiltering.
     * Status matches when the display status starts with the key, ignoring case, and "rejected"
     * also passes for "canceled". A type other than "all" drops saved orders, then keeps only
     * enhanced orders for "conditional" or only non-enhanced ones for "standard". Example:
     * ("canceled", "all") keeps orders shown as "Canceled" and as "Rejected".
     */
    private static Predicate<OrderStatus> makeStatusAndTypeFilter(final String status, final String type) {
        return input -> {
            String orderStatus = input.getDisplayStatus();

            if (!"all".equals(status)) {
                if (status.equalsIgnoreCase("canceled") && "rejected".equalsIgnoreCase(orderStatus)) {
                    // treat rejected as canceled for filter purposes
                } else if (!orderStatus.regionMatches(true, 0, status, 0, status.length())) {
                    return false;
                }
            }

            if (!"all".equals(type)) {
                // Once a specific type is chosen, saved orders are excluded whatever the status
                // key says.
                if ("saved".equalsIgnoreCase(orderStatus)) {
                    return false;
                } else if (!input.isEnhancedOrder() && "conditional".equals(type)) {
                    return false;
                } else if (input.isEnhancedOrder() && "standard".equals(type)) {
                    return false;
                }
            }

            return true;
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the adapter's header row, which has no order behind it.
        if (position == 0) {
            return;
        }

        // getItem subtracts one for the header, so position 1 opens the first filtered order.
        launchOrderDetailActivity(mOrdersAdapter.getItem(position));
    }

    private void launchOrderDetailActivity(OrderStatus selectedOrder) {
        FragmentActivity activity = getActivity();
        // The chosen order is handed over through OrderStatus.setCurrentInstance, set before the
        // activity starts; createIntent receives only the activity.
        OrderStatus.setCurrentInstance(selectedOrder);

        // Mutual fund orders are also reported as a tag, an action and a view state before the
        // detail opens.
        if (selectedOrder.getOrder().isMutualFund()) {
            Tracker.track(new Tag(4, "android:phone:orderdetails:mutual_fund"));
            Tracker.track(new Action("android:phone:orderdetails:mutual_fund", VendorType.ANALYTICS));
            Tracker.track(new ViewState("android:phone:orderdetails:mutual_fund", VendorType.LOCALYTICS));
        }
        Intent intent = OrderDetailActivity.createIntent(activity);
        // Request code 1; onActivityResult ignores the code and result code and only flags the
        // reload.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, a cancel included, sets the flag, so the next onResume calls loadData with
        // true.
        loadOnResume = true; // reload the list when resuming
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter outlives the view, so it is created only on the first call and reattached on
        // every later one.
        if (mOrdersAdapter == null) {
            mOrdersAdapter = new OrderStatusAdapter(getActivity());
        }

        // The adapter and loading text are set before the base class's onActivityCreated runs.
        setListAdapter(mOrdersAdapter);

        setLoadingText(getBaseActivity().getString(R.string.orders_loading));

        super.onActivityCreated(savedInstanceState);

        // After a restore the next onResume passes true to loadData, which reuses the cached list
        // when the order manager still holds one.
        if (savedInstanceState != null) {
            loadOnResume = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Positions are saved so onCreateView can prefer them over AccountSettings when the
        // fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt("status", mLastStatus);
        outState.putInt("type", mLastType);
        outState.putInt("date", mLastDate);
    }

    /**
     * The extraOrderId argument names an order to highlight in the list until clearHighlightRunner
     * removes it.
     */
    private boolean hasOrderIdHighlight() {
        return getArguments() != null && getArguments().getString("extraOrderId") != null;
    }

    /**
     * Falls back to an empty string so getView can compare order numbers without a null check.
     */
    private String getOrderIdHighlight() {
        return hasOrderIdHighlight() ? getArguments().getString("extraOrderId") : "";
    }

    /**
     * The extraOrderDetailsId argument asks onResume to open that order's detail directly; an
     * empty string counts as absent.
     */
    private boolean hasOrderDetailsId() {
        return getArguments() != null && getArguments().getString("extraOrderDetailsId") != null && !getArguments().getString("extraOrderDetailsId").isEmpty();
    }

    private String getOrderDetailsId() {
        return hasOrderDetailsId() ? getArguments().getString("extraOrderDetailsId") : "";
    }

    /**
     * Removed after use so later resumes load the list instead of reopening the same order.
     */
    private void clearOrderDetailsId() {
        if (hasOrderDetailsId()) {
            getArguments().remove("extraOrderDetailsId");
        }
    }

    /**
     * Posted 2000 ms after a list arrives while a highlight id is set; removing the id and
     * notifying the adapter redraws the highlighted row with the normal background.
     */
    private Runnable clearHighlightRunner = new Runnable() {
        @Override
        public void run() {
            if (getArguments() != null) {
                // remove the extra data to clear fragment highlight
                getArguments().remove("extraOrderId");
            }
            // Tells the adapter to reset the View.
            mOrdersAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the order list view it provides is used through
        // getListView below.
        View view = super.onCreateViewWrapped(R.layout.fragment_account_orders, inflater, container, savedInstanceState);

        // Filters, spinners and the card are wired only for a logged-in user; otherwise the view
        // is returned with these fields unset.
        if (Base.getAccountManager().isLoggedIn()) {
            createFilterAdapters(inflater);

            // Stored spinner positions from AccountSettings are read first.
            mLastStatus = AccountSettings.getOrderStatusFilter(0);
            mLastType = AccountSettings.getOrderTypeFilter(0);
            mLastDate = AccountSettings.getOrderDateFilter(0);

            // A stored date index past the end of filterDateVals, such as 7 with five entries,
            // becomes 4 and is written back so the stored value is valid next time.
            if (mLastDate >= filterDateVals.length) {
                mLastDate = filterDateVals.length - 1;
                AccountSettings.setOrderDateFilter(mLastDate);
            }

            filterStatus = (Spinner) view.findViewById(R.id.order_status_filter);
            filterType = (Spinner) view.findViewById(R.id.order_type_filter);
            filterDate = (Spinner) view.findViewById(R.id.order_date_filter);

            // Saved instance state, when present, overrides the stored settings.
            if (savedInstanceState != null) {
                mLastStatus = savedInstanceState.getInt("status", 0);
                mLastType = savedInstanceState.getInt("type", 0);
                mLastDate = savedInstanceState.getInt("date", 0);
            }
            //account for if they switched from an Orange to non-Orange account or vice versa
            if (mLastStatus >= filterStatusAdapter.getCount()) {
                mLastStatus = 0;
            }

            // Clearing all three positions also overrides saved state and stored settings.
            if (hasOrderIdHighlight()) {
                // if we have highlight, we want to make sure the related order ID always appears in the list by setting filters to 0
                mLastStatus = 0;
                mLastType = 0;
                mLastDate = 0;
            }

            // Selections are applied before the listeners are attached, and mLast* already hold
            // these positions, so any onItemSelected call for them sees no change and does not
            // reload.
            filterStatus.setAdapter(filterStatusAdapter);
            filterStatus.setSelection(mLastStatus);
            filterType.setAdapter(filterTypeAdapter);
            filterType.setSelection(mLastType);
            filterDate.setAdapter(filterDateAdapter);
            filterDate.setSelection(mLastDate);

            // Positions become the filter keys and day count used by setCurrentFilter and
            // loadData.
            mOrderStatusFilter = filterStatusVals[mLastStatus];
            mOrderTypeFilter = filterTypeVals[mLastType];
            mNumDays = filterDateVals[mLastDate];

            // Status position 1 with type position 0 gives "open_all".
            setCurrentFilter(mOrderStatusFilter, mOrderTypeFilter);

            getListView().setId(R.id.orders_list);

            // Saved orders use their own token and no type or date, so those spinners are hidden
            // and the type key cleared; onItemSelected repeats this for status changes.
            if ("saved".equals(mOrderStatusFilter)) {
                mSearchToken = "saved_orders";

                filterType.setSelection(0);
                filterType.setVisibility(View.GONE);
                filterDate.setVisibility(View.GONE);
                mOrderTypeFilter = null;
            }
            else {
                mSearchToken = "orders";
                filterType.setVisibility(View.VISIBLE);
                filterDate.setVisibility(View.VISIBLE);
            }

            // Listeners are attached last, after all positions and keys are consistent.
            filterStatus.setOnItemSelectedListener(this);
            filterType.setOnItemSelectedListener(this);
            filterDate.setOnItemSelectedListener(this);

            Calendar scheduleCalendar = Calendar.getInstance();
            scheduleCalendar.add(Calendar.DATE, MAX_PAST_RANGE);

            // The card views must be found before handleShowLastDatesOrdersCard shows or hides
            // them.
            lastDatesOrdersMsgCard = view.findViewById(R.id.last_dates_orders_msg_layout);
            lastDatesOrderMsgCardHeader = (TextView) view.findViewById(R.id.last_dates_orders_msg_card_header);
            lastDatesOrderMsgCardBody = (TextView) view.findViewById(R.id.last_dates_orders_msg_card_body);
            lastDatesOrderMsgArrowRight = view.findViewById(R.id.last_dates_orders_msg_card_icon_arrow_right);
            lastDatesOrderMsgArrowDown = view.findViewById(R.id.last_dates_orders_msg_card_icon_arrow_down);
            lastDatesOrderMsgToggle = view.findViewById(R.id.last_dates_orders_msg_card_toggle);

            handleShowLastDatesOrdersCard();
        }

        return view;
    }

    /**
     * Each dropdown fills mValues from a string array resource in update() and supplies a prompt
     * resource; only the status entries depend on the selected account.
     */
    private void createFilterAdapters(LayoutInflater inflater){
        filterStatusAdapter = new DropdownAdapter(inflater) {

            @Override
            public void update() {
                // Picks the status entries by the selected account's isOrange flag, which is why
                // onCreateView bounds mLastStatus by this adapter's count.
                boolean isOrange = Base.getAccountManager().getSelectedAccount().isOrange();

                if (isOrange){
                    mValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_list_orders_status_orange));
                }
                else{
                    mValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_list_orders_status));
                }

                notifyDataSetChanged();
            }

            @Override
            public int getPromptText() {
                return R.string.filter_prompt_status;
            }
        };

        filterTypeAdapter = new DropdownAdapter(inflater) {

            @Override
            public void update() {
                mValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_list_orders_type));
                notifyDataSetChanged();
            }

            @Override
            public int getPromptText() {
                return R.string.filter_prompt_type;
            }
        };

        filterDateAdapter = new DropdownAdapter(inflater) {

            @Override
            public void update() {
                mValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.dialog_list_orders_date));
                notifyDataSetChanged();
            }

            @Override
            public int getPromptText() {
                return R.string.filter_prompt_date;
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasOrderDetailsId()) {
            loadOrderId(getOrderDetailsId());
            // Cleared right after the request so a later resume does not send it again.
            clearOrderDetailsId();
        } else {
            loadData(loadOnResume);
        }

        Base.getSubscriptionManager().subscribe(this);
    }

    /**
     * Releases the order manager's loaded orders and stops bus delivery to this fragment.
     */
    @Override
    public void onUnload() {
        super.onUnload();

        Base.getOrderManager().unloadOrders();

        Base.getSubscriptionManager().unsubscribe(this);
    }

    /**
     * The order id doubles as the search token, so the reply reaches onOrderStatus's single-order
     * branch, which opens the detail when the order is found; 0 is sent as the day count.
     */
    private void loadOrderId(String orderId) {
        Base.getOrderManager().loadOrderStatus(orderId, Base.getAccountManager().getSelectedAccount(), orderId, 0, null);
    }

    /**
     * Shows the loading state first. With isFromUserInteraction true and a cached list for
     * mSearchToken, it replays an error-free OrderStatusEvent into onOrderStatus so the adapter
     * refilters the cached list without a request. Otherwise it clears the list when logged out,
     * or asks the order manager for mSearchToken over mNumDays, whose reply arrives later as an
     * OrderStatusEvent.
     */
    protected void loadData(boolean isFromUserInteraction) {
        setContentShown(false);
        if (isFromUserInteraction && Base.getOrderManager().getOrderStatus(mSearchToken) != null) {
            onOrderStatus(new OrderStatusEvent(mSearchToken, null));
        }
        else {
            if (!Base.getAccountManager().isLoggedIn()) {
                // not logged in: show an empty list
                mOrdersAdapter.clearData();
                setContentShown(true);
                return;
            }

            // With the date spinner at position 3, the request covers 30 days.
            Base.getOrderManager().loadOrderStatus(mSearchToken, Base.getAccountManager().getSelectedAccount(), null, mNumDays, null);
        }
    }

    @Subscribe
    public void onOrderStatus(OrderStatusEvent event) {
        List<OrderStatus> nonSavedOrdersList = new ArrayList<>();

        if (event.token != null) {
            if (event.token.equals("orders") || event.token.equals("saved_orders")) {
                // A reply for the other list is dropped so it cannot replace the list the spinners
                // now ask for.
                if (!event.token.equals(mSearchToken)) {
                    return;
                }

                // On error the adapter keeps its previous data, loading still ends, and the symbol
                // loop below sees an empty list.
                if (event.error == null) {
                    nonSavedOrdersList = Base.getOrderManager().getOrderStatus(event.token);
                    mOrdersAdapter.setData(nonSavedOrdersList);
                }

                setContentShown(true);

                if (hasOrderIdHighlight()) {
                    MessageBus.getHandler().postDelayed(clearHighlightRunner, 2000);
                }

                // Each symbol is collected once; orders with a strategy are skipped.
                List symbols = Lists.newArrayList();

                for (OrderStatus order : nonSavedOrdersList) {
                    if (Strings.isNullOrEmpty(order.getStrategy()) &&
                            !symbols.contains(order.getOrder().getSymbol())) {
                        symbols.add(order.getOrder().getSymbol());
                    }
                }

                // The symbol list is converted to an array for the immediate Level 1 request, then
                // the fragment subscribes again.
                Base.getSubscriptionManager().addLevel1Immediately(this, (String[]) symbols.toArray(new String[symbols.size()]));
                Base.getSubscriptionManager().subscribe(this);
            } else {
                if (event.error == null) {
                    List<OrderStatus> list = Base.getOrderManager().getOrderStatus(event.token);

                    // Only the first order of the lookup result is opened.
                    if (list.size() > 0) {
                        launchOrderDetailActivity(list.get(0));
                    }
                    else {
                        // fall back to reloading the list
                        loadData(loadOnResume);
                    }

                } else {
                    // fall back to reloading the list
                    loadData(loadOnResume);
                }
            }
        }
        // Token was null
        else if (mSearchToken.equals("orders")) {
            loadData(false);
        }
        else {
            Base.getOrderManager().unloadOrders("orders");
        }
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        Quote quoteObj = event.quote;

        if (quoteObj != null) {
            if (mListView != null) {
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View v = mListView.getChildAt(i);

                    if (v.getTag(R.id.TAG_SYMBOL) != null && v.getTag(R.id.TAG_SYMBOL).equals(quoteObj.getSymbol().getSymbol())) {
                        ViewHolder vh = mOrdersAdapter.getViewHolder(v);
                        // TAG_POSITION holds the adapter position stored in getView, so getItem
                        // maps it back to the filtered order.
                        OrderStatus item = mOrdersAdapter.getItem(Integer.parseInt(v.getTag(R.id.TAG_POSITION).toString()));

                        if (item != null) {
                            OrderStatus.Order order = item.getOrder();
                            vh.setTextViewText(R.id.order_status, mOrdersAdapter.getFormattedStatus(item, order, quoteObj));
                        }
                    }
                }
            }
        }
    }

    /**
     * Null keys become "all", so choosing saved, which clears the type key, gives "saved_all".
     */
    private void setCurrentFilter(String status, String type) {
        if (status == null) {
            status = "all";
        }

        if (type == null) {
            type = "all";
        }

        mCurrentFilter = status + "_" + type;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.order_date_filter:
                if (mLastDate != position) {
                    mLastDate = position;
                    AccountSettings.setOrderDateFilter(mLastDate);

                    // A position past the end of filterDateVals keeps the previous day count.
                    if (position < filterDateVals.length) {
                        mNumDays = filterDateVals[position];
                    }

                    loadData(false);
                }

                break;

            case R.id.order_status_filter:
                if (mLastStatus != position) {
                    mLastStatus = position;
                    AccountSettings.setOrderStatusFilter(mLastStatus);
                    mOrderStatusFilter = filterStatusVals[position];

                    // Same token and visibility switch as in onCreateView, so a status change also
                    // changes which list is loaded.
                    if ("saved".equals(mOrderStatusFilter)) {
                        mSearchToken = "saved_orders";

                        filterType.setSelection(0);
                        filterType.setVisibility(View.GONE);
                        filterDate.setVisibility(View.GONE);
                        mOrderTypeFilter = null;
                    }
                    else {
                        mSearchToken = "orders";
                        filterType.setVisibility(View.VISIBLE);
                        filterDate.setVisibility(View.VISIBLE);
                    }

                    setCurrentFilter(mOrderStatusFilter, mOrderTypeFilter);
                    loadData(true);
                }

                break;

            case R.id.order_type_filter:
                if (mLastType != position) {
                    mLastType = position;
                    AccountSettings.setOrderTypeFilter(mLastType);

                    mOrderTypeFilter = filterTypeVals[position];
                    setCurrentFilter(mOrderStatusFilter, mOrderTypeFilter);

                    loadData(true);
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows a header row at position 0 followed by mFiltered. mUnfiltered holds the whole list
     * from setData, and mFilter rebuilds mFiltered from it using mCurrentFilter. getView formats
     * each order through the helpers below, which read strings and filter state from the enclosing
     * fragment.
     */
    public class OrderStatusAdapter extends BaseAdapter implements Filterable {
        /**
         * Position 0 is always the header and every other position a row; getViewTypeCount returns
         * 2 so recycled views stay with their own kind.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ROW = 1;

        private LayoutInflater mInflater;
        /**
         * Replaced wholesale by setData and publishResults rather than edited in place.
         */
        private List<OrderStatus> mFiltered = new ArrayList<>();
        private List<OrderStatus> mUnfiltered = new ArrayList<>();
        private Context mContext;

        public OrderStatusAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void clearData() {
            setData(null);
        }

        @Override
        public int getCount() {
            // One extra for the header: three filtered orders give four positions.
            return mFiltered.size() + 1;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public OrderStatus getItem(int position) {
            if (position == 0) {
                return null;
            }

            // Position minus one skips the header, so position 1 is mFiltered's first entry.
            if (mFiltered.size() > 0) {
                return mFiltered.get(position - 1);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return TYPE_HEADER;
            else
                return TYPE_ROW;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // set the custom views.
            switch (type) {
                // The header text is set but hidden, so the header row shows without a label.
                case TYPE_HEADER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_generic_header, parent, false);
                        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                        text.setText(R.string.order_header_left);
                        text.setVisibility(View.GONE);
                    }

                    break;

                case TYPE_ROW:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_order, parent, false);
                    }

                    // The quote comes from the symbol object; when it is null, getFormattedStatus
                    // leaves out the mark price.
                    OrderStatus item = getItem(position);

                    OrderStatus.Order order = item.getOrder();

                    Symbol symbolObj = Symbol.createSymbol(order.getSymbol());

                    Quote quote = symbolObj.getQuote();

                    ViewHolder vh = getViewHolder(convertView);
                    vh.setTextViewText(R.id.order_status, getFormattedStatus(item, order, quote));
                    vh.setViewVisible(R.id.order_oca, item.isEnhancedOrder());

                    if (item.isEnhancedOrder()) {
                        vh.setTextViewText(R.id.order_oca, item.getEnhancedType());
                    }

                    vh.setTextViewText(R.id.order_detail, getFormattedDetail(item, order));
                    vh.setTextViewText(R.id.order_footer, getFormattedFooter(item, order));

                    vh.setTextViewText(R.id.order_expiration, getFormattedExpiration(item, order));

                    // The row whose order number equals the highlight id gets the highlight color;
                    // all others have their background cleared, which matters because views are
                    // recycled.
                    if (getOrderIdHighlight().equals(item.getOrderNumber())) {
                        convertView.setBackgroundResource(R.color.orderListItemHighlight);
                    } else {
                        convertView.setBackground(null);
                    }

                    // Both tags are read back by onQuoteUpdate to find the row and its order.
                    convertView.setTag(R.id.TAG_SYMBOL, item.getOrder().getSymbol());
                    convertView.setTag(R.id.TAG_POSITION, position);
                    break;
            }

            return convertView;
        }

        /**
         * Child view ids that ViewHolder resolves for an order row.
         */
        private final int[] rowVHF = new int[] {R.id.order_status, R.id.order_oca, R.id.order_detail, R.id.order_footer, R.id.order_expiration};
        private ViewHolder getViewHolder(View parentView) {
            return ViewHolder.resolveViewHolder(parentView, rowVHF);
        }

        /**
         * Ignores the header, so the list counts as empty while getCount still returns 1.
         */
        public boolean isEmpty() {
            return mFiltered.size() == 0;
        }

        /**
         * The same list becomes both the unfiltered source and the initial filtered view, so rows
         * show at once; a non-empty list then starts the filter, whose publishResults replaces
         * mFiltered. A null list resets both to new empty lists.
         */
        public void setData(List<OrderStatus> list) {
            setEmptyText("No Orders Found");

            if (list != null) {
                mFiltered = list;
                mUnfiltered = list;

                if (mUnfiltered.size() > 0) {
                    // Filter.filter runs performFiltering on a worker thread and publishResults on
                    // the main thread.
                    getFilter().filter(mCurrentFilter);
                }
            }
            else {
                mFiltered = Lists.newArrayList();
                mUnfiltered = Lists.newArrayList();
            }

            setContentShown(true);
            notifyDataSetChanged();
        }

        /**
         * Builds the order's detail line. Options (asset type "O") read as verb, orders_to and
         * open or close, then the contract count and the saved order's description or the display
         * ticker. Other assets read as verb, share count, or a currency amount when the quantity
         * type is "D", then the raw symbol. Filled orders with fills add " @ " and a price, and
         * related orders follow, one per line.
         */
        private String getFormattedDetail(OrderStatus item, OrderStatus.Order order) {
            StringBuilder detail = new StringBuilder();
            double quantity = order.getQuantity();
            int actionType = orderActions.get(order.getAction());
            String action = getString(actionType);

            if ("O".equals(order.getAssetType().toUpperCase())) {
                if (actionType == 0) {
                    actionType = R.string.order_type_unknown;
                }

                String openClose;

                // Only "O" reads as open; any other value reads as close.
                if ("O".equals(order.getOpenOrClose().toUpperCase())) {
                    openClose = getString(R.string.order_option_open);
                }
                else {
                    openClose = getString(R.string.order_option_close);
                }

                detail.append(action + mContext.getString(R.string.orders_to) + openClose);
                detail.append(" ");
                detail.append(formatQuantity(quantity, true, false));
                detail.append(" ");

                if (item instanceof OrderStatus.SavedOrder) {
                    OrderStatus.SavedOrder savedO = (OrderStatus.SavedOrder) item;
                    detail.append(savedO.getOptionDescription());
                }
                else {
                    Symbol option = Symbol.createSymbol(order.getSymbol());
                    detail.append(option.getDisplayTicker());
                }
            }
            else {
                detail.append(action);
                detail.append(" ");
                detail.append(formatQuantity(quantity, false, "D".equals(order.getQuantityType())));
                detail.append(" ");
                detail.append(order.getSymbol());
            }

            // Exchange actions show the first fill's price, complex options the average fill via
            // formatPrice, and all others the average fill as currency.
            if ("filled".equals(item.getDisplayStatus().toLowerCase())) {
                if (item.getFills().size() > 0) {
                    detail.append(" @ ");

                    if (actionType == R.string.order_action_exchange) {
                        detail.append(Utils.formatCurrency(item.getFills().get(0).getPrice()));
                    }
                    else if (item.isComplexOption()) {
                        detail.append(Utils.formatPrice(item.getFilledAvgPrice()));
                    }
                    else {
                        detail.append(Utils.formatCurrency(item.getFilledAvgPrice()));
                    }
                }
            }

            if (item.getRelatedOrders() != null && item.getRelatedOrders().size() > 0) {
                getRelatedOrderDetails(item, detail);
            }

            return detail.toString();
        }

        /**
         * Appends one line per related order and recurses into each one's own related orders, so
         * nested chains are written depth-first into the same builder. Open or close appears only
         * when getOpenOrClose is non-null, and the ticker always comes from Symbol.createSymbol.
         */
        private void getRelatedOrderDetails(OrderStatus parent, StringBuilder detail) {
            for (int i = 0; i < parent.getRelatedOrders().size(); i++) {
                int actionType;
                OrderStatus relatedOrder = parent.getRelatedOrders().get(i);
                OrderStatus.Order order = relatedOrder.getOrder();
                List<OrderStatus.Fill> fills = relatedOrder.getFills();

                detail.append("\n");

                actionType = orderActions.get(order.getAction());
                if (actionType == 0) {
                    actionType = R.string.order_type_unknown;
                }

                String action = getString(actionType);

                String openClose = "";

                if (order.getOpenOrClose() != null) {
                    if ("O".equals(order.getOpenOrClose().toUpperCase())) {
                        openClose = getString(R.string.order_option_open);
                    }
                    else {
                        openClose = getString(R.string.order_option_close);
                    }
                }

                if (!openClose.equals("")) {
                    action = action + mContext.getString(R.string.orders_to) + openClose;
                }
                detail.append(action);
                detail.append(" ");
                detail.append(formatQuantity(order.getQuantity(), "O".equals(order.getAssetType().toUpperCase()),
                        "D".equals(order.getQuantityType())));
                detail.append(" ");

                Symbol option = Symbol.createSymbol(order.getSymbol());
                detail.append(option.getDisplayTicker());

                if (relatedOrder.isFilled()) {
                    if (fills.size() > 0) {
                        detail.append(" @ ");

                        // The price format follows the parent's isComplexOption flag, not the
                        // related order's.
                        if (parent.isComplexOption()) {
                            detail.append(Utils.formatPrice(relatedOrder.getFilledAvgPrice()));
                        }
                        else {
                            detail.append(Utils.formatCurrency(relatedOrder.getFilledAvgPrice()));
                        }
                    }
                }
                if (relatedOrder.getRelatedOrders() != null && relatedOrder.getRelatedOrders().size() > 0) {
                    getRelatedOrderDetails(relatedOrder, detail);
                }
            }
        }

        /**
         * Builds two parts: a line naming the prices of limit, stop and trailing-stop orders, then
         * a label and timestamp chosen by display status. Open, pending and received use the
         * received time; filled uses the first fill's time, or now when there are no fills; saved,
         * canceled and expired use their own times. Any other status, or a null formatted date,
         * falls back to "Placed" with the received time. Only saved orders get the negative
         * caption style.
         */
        private Spannable getFormattedFooter(OrderStatus item, OrderStatus.Order order) {
            String footerDate = null;
            String footerLabel = "Placed";
            int date = R.style.CaptionText_Secondary;

            String typeDetail = "";

            if (Trade.TradeOrderType.Limit == order.getOrderType()) {
                typeDetail = OrdersFragment.this.getString(R.string.order_footer_limit, Utils.formatCurrency(order.getLimitPrice())) + "\n";
            }
            else if (Trade.TradeOrderType.StopMarket == order.getOrderType()) {
                typeDetail = OrdersFragment.this.getString(R.string.order_footer_stop_market, Utils.formatCurrency(order.getStopPrice())) + "\n";
            }
            else if (Trade.TradeOrderType.StopLimit == order.getOrderType()) {
                typeDetail = OrdersFragment.this.getString(R.string.order_footer_stop_limit,
                        Utils.formatCurrency(order.getLimitPrice()),
                        Utils.formatCurrency(order.getStopPrice())) + "\n";
            }
            else if (Trade.TradeOrderType.TrailingStopDollar == order.getOrderType()) {
                typeDetail = OrdersFragment.this.getString(R.string.order_footer_trailing_stop_dollar, Utils.formatCurrency(order.getStopPrice())) + "\n";
            }
            else if (Trade.TradeOrderType.TrailingStopPercent == order.getOrderType()) {
                // The percent trailing stop shows the stop price as a percentage rather than
                // currency.
                typeDetail = OrdersFragment.this.getString(R.string.order_footer_trailing_stop_percent, Utils.formatPercentage(order.getStopPrice())) + "\n";
            }

            if ("open".equals(item.getDisplayStatus().toLowerCase()) ||
                    "pending".equals(item.getDisplayStatus().toLowerCase()) ||
                    "received".equals(item.getDisplayStatus().toLowerCase())) {
                footerLabel = OrdersFragment.this.getString(R.string.order_footer_placed);
                footerDate = Utils.formatTimeStamp(item.getOrderReceivedDateTime());
            }
            else if ("filled".equals(item.getDisplayStatus().toLowerCase())) {
                footerLabel = OrdersFragment.this.getString(R.string.order_footer_filled);

                if (item.getFills().size() > 0) {
                    footerDate = Utils.formatTimeStamp(item.getFills().get(0).getTime());
                }
                else {
                    footerDate = Utils.formatTimeStamp(new Date());
                }
            }
            else if ("saved".equals(item.getDisplayStatus().toLowerCase())) {
                footerLabel = mContext.getString(R.string.orders_saved_on);
                footerDate = Utils.formatTimeStamp(((OrderStatus.SavedOrder) item).getOrderReceivedDateTime());
                date = R.style.CaptionText_Negative;
            }
            else if ("canceled".equals(item.getDisplayStatus().toLowerCase())) {
                footerLabel = OrdersFragment.this.getString(R.string.order_footer_canceled);
                footerDate = Utils.formatTimeStamp(item.getCanceledDateTime());
            }
            else if ("expired".equals(item.getDisplayStatus().toLowerCase())) {
                footerLabel = OrdersFragment.this.getString(R.string.order_footer_expired);
                footerDate = Utils.formatTimeStamp(item.getExpiredDateTime());
            }

            // set dates
            if (footerDate == null) {
                // default back to received
                footerLabel = "Placed";
                footerDate = Utils.formatTimeStamp(item.getOrderReceivedDateTime());
            }

            return Utils.simpleFormatWithTextApperances(mContext, "%1", new String[] {typeDetail + footerLabel + " " + footerDate}, new int[] {date});
        }

        /**
         * Expiration type's display text followed by the formatted expiration date; a null date
         * leaves the second part empty.
         */
        private Spannable getFormattedExpiration(OrderStatus item, OrderStatus.Order order) {
            Trade.ExpirationType expType = order.getExpirationType();
            String expDate = Utils.formatStandardDate(order.getExpirationDate());

            return Utils.simpleFormatWithTextApperances(mContext, "%1 %2", new String[] {expType.getDisplayValueString(), expDate != null ? expDate : ""}, new int[] {R.style.CaptionText_Secondary, R.style.CaptionText_Secondary});
        }

        /**
         * Composes three styled parts: the upper-cased display status with " @ execution price"
         * for filled complex options, the strategy and type label, and price detail. Price detail
         * is "(Mark x)" when a non-complex, non-enhanced order has a positive mark for a stock,
         * option, index or ETF quote, and becomes "Limit @ price" for non-market complex options.
         * Example: 100 requested with 40 remaining shows the partial-fill text with 40.
         */
        private Spannable getFormattedStatus(OrderStatus item, OrderStatus.Order order, Quote quote) {
            String limitPriceDetail = "";
            String type;
            int typeValue;
            int quantity;

            //if security is active for trading, populate field with Mark price
            if (quote != null &&
                    !item.isComplexOption() &&
                    !item.isEnhancedOrder() &&
                    !Double.isNaN(quote.getMark()) &&
                    quote.getMark() > 0.0 &&
                    (quote.getQuoteType() == Quote.TYPE_STOCK ||
                    quote.getQuoteType() == Quote.TYPE_OPTION ||
                    quote.getQuoteType() == Quote.TYPE_INDEX ||
                    quote.getQuoteType() == Quote.TYPE_ETF)) {
                limitPriceDetail = "(Mark " + Format.formatNumberSelf(quote.getMark()) + ")";
            }

            if (item != null && order != null && order.getOrderType() != null) {
                String strategy;
                if (!Strings.isNullOrEmpty(item.getStrategy())) {
                    strategy = OrdersFragment.this.getEmDash() + " " + item.getStrategy() + ", ";
                }
                else {
                    strategy = "";
                }

                typeValue = orderTypes.get(order.getOrderType());
                // Remaining quantity is truncated to an int, so 2.5 remaining compares as 2.
                quantity = (int) item.getRemainingQuantity();
                double reqQuantity = order.getQuantity();

                if (item.isComplexOption() && Trade.TradeOrderType.Market != order.getOrderType()) {
                    limitPriceDetail = "Limit @ " + Utils.formatCurrency(order.getLimitPrice());
                }

                // Zero remaining, or remaining equal to the requested quantity, shows the order
                // type label instead of the partial-fill text.
                if (quantity > 0 && reqQuantity != quantity) {
                    type = OrdersFragment.this.getString(R.string.order_partial_fill, item.getRemainingQuantity());
                }
                else {
                    type = OrdersFragment.this.getString((typeValue == 0) ? R.string.order_type_unknown : typeValue);
                }

                // Mutual funds always read as the mutual funds label, replacing both the
                // partial-fill and type text.
                if (order.isMutualFund()) {
                    typeValue = R.string.mutual_funds;
                    type = OrdersFragment.this.getString(typeValue);
                }

                return Utils.simpleFormatWithTextApperances(
                        mContext, "%1 %2 %3",
                        new String[]{
                                item.getDisplayStatus().toUpperCase() + getFilledPrice(item),
                                strategy + type,
                                limitPriceDetail
                        }, new int[] {
                                R.style.Body2Text_Link,
                                R.style.CaptionText_Secondary,
                                R.style.CaptionText_Secondary
                        }
                );
            }

            // Returned when the order or its type is missing.
            return null;
        }

        /**
         * Runs over mUnfiltered. An empty constraint or "all_all" keeps all non-saved orders; any
         * other pair uses makeStatusAndTypeFilter. Example: "filled_standard" keeps orders whose
         * status starts with "filled" and that are not enhanced.
         */
        private Filter mFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults result = new FilterResults();

                if (constraint == null || constraint.length() == 0) {
                    // No filter: return all non-saved orders
                    List<OrderStatus> nonSavedOrders = Lists.newArrayList(Iterables.filter(mUnfiltered, notSavedOrders));
                    result.values = nonSavedOrders;
                    result.count = nonSavedOrders.size();
                }
                else {
                    // The constraint comes from setCurrentFilter, which always writes both halves
                    // around the underscore.
                    String[] tokens = constraint.toString().split("_");
                    String status = tokens[0].toLowerCase();
                    String type = tokens[1].toLowerCase();

                    Predicate<OrderStatus> filter = notSavedOrders;

                    // "saved_all" takes this branch, so saved orders are listed only when the
                    // status key is saved.
                    if (!status.equals("all") || !type.equals("all")) {
                        filter = makeStatusAndTypeFilter(status, type);
                    }

                    List<OrderStatus> filteredList = Lists.newArrayList(Iterables.filter(mUnfiltered, filter));

                    result.values = filteredList;
                    result.count = filteredList.size();
                }

                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results invalidate the list instead of only notifying a change.
                mFiltered = (List<OrderStatus>) results.values;

                if (results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Only filled complex options get " @ " and the execution price; every other order gets an
     * empty string, appended after its status.
     */
    public String getFilledPrice(OrderStatus item) {
        String filledPrice;
        if (item.isComplexOption() && "filled".equals(item.getDisplayStatus().toLowerCase())) {
            filledPrice = " @ " + item.getExecutionPrice();
        }
        else {
            filledPrice = "";
        }

        return filledPrice;
    }

    /**
     * Replaces the single hyphen with U+2014, returning a one-character string placed before a
     * strategy name.
     */
    public String getEmDash() {
        // em dash
        char dash = '\u2014';

        return "-".replace('-', dash);
    }

    /**
     * Picks the unit suffix: plural above 1 and singular otherwise, contracts for options and
     * shares for the rest; a currency quantity is formatted as money with the _of suffix instead.
     * Example: 1 option gives the _contract suffix, and 0.5 shares gives _share_of because it is
     * not above 1.
     */
    public String formatQuantity(double quantity, boolean isOption, boolean isCurrency) {
        StringBuilder quantityBuilder = new StringBuilder();
        int num = (quantity > 1) ? R.string._shares_of : R.string._share_of;

        if (isOption) {
            num = (quantity > 1) ? R.string._contracts : R.string._contract;
        }

        if (isCurrency) {
            quantityBuilder.append(Utils.formatCurrency(quantity));
            num = R.string._of;
        }
        else {
            quantityBuilder.append(Utils.formatQuantity(quantity));
        }

        quantityBuilder.append(getString(num));

        return quantityBuilder.toString();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The card is set up only for a logged-in account and hidden otherwise.
     */
    private void handleShowLastDatesOrdersCard() {
        if (Base.getAccountManager().isLoggedIn()) {
            initLastDatesOrderMessage();
        } else {
            lastDatesOrdersMsgCard.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the current state: true collapses the card and false expands it, then the
     * new state is stored under the isExpanded key so the card reopens the same way.
     */
    private void toggleClick(Boolean enabled) {
        if(enabled){
            setCollapsed();
            isExpanded = false;
        }else{
            setExpanded();
            isExpanded = true;
        }
        prefs.edit().putBoolean(Application.getInstance().getString(R.string.isExpanded), isExpanded).apply();
    }

    /**
     * The down arrow becomes invisible rather than gone, so its space stays and the right arrow
     * takes its place.
     */
    private void setCollapsed() {
        lastDatesOrderMsgArrowRight.setVisibility(View.VISIBLE);
        lastDatesOrderMsgArrowDown.setVisibility(View.INVISIBLE);
        lastDatesOrderMsgCardBody.setVisibility(View.GONE);
    }

    private void setExpanded() {
        lastDatesOrderMsgArrowRight.setVisibility(View.INVISIBLE);
        lastDatesOrderMsgArrowDown.setVisibility(View.VISIBLE);
        lastDatesOrderMsgCardBody.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header and body from the current tranche's orders message, keeping the layout's
     * text for any null part. It then restores the stored expanded state, wires the toggle and
     * applies night-mode colors before showing the card; if any check fails, the card is hidden.
     */
    private void initLastDatesOrderMessage() {
        //shows the card only when the transition hub data, the orders toggle and the remote config allow it
        if ((DebugTrancheOverride.isActiveTranche()) && (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle != null)
                && (CmsTransitionHubSerializer.TransitionHubNewJsonObject.granularFeatureToggle.getOrdersEnabled())
                && (MyFirebaseRemoteConfig.enabledLastDatesMessages()) && (TransitionHubDateUtil.toShowOrders())) {
            THWarningMessageV1 msg = null;

            // Any exception while walking the tranche chain is printed and leaves msg null, so the
            // card still shows with its layout text.
            try {
                msg = TransitionHubDateUtil.currentTranche().get_features().get_messages().get_orders();
            } catch(Exception e){
                e.printStackTrace();
            }

            if(msg != null){
                if(msg.get_messageHeader() != null)
                    lastDatesOrderMsgCardHeader.setText(msg.get_messageHeader());
                if(msg.get_message() !=  null)
                    lastDatesOrderMsgCardBody.setText(msg.get_message());
            }

            prefs = Application.getInstance().getSharedPreferences(Application.getInstance().getString(R.string.orders_msg_card_sp), Context.MODE_PRIVATE);
            // With nothing stored, the card starts expanded.
            isExpanded = prefs.getBoolean(Application.getInstance().getString(R.string.isExpanded), true);

            if (isExpanded) {
                setExpanded();
            } else {
                setCollapsed();
            }

            // Each click passes the current isExpanded, so every tap flips the card.
            InstrumentationCallbacks.setOnClickListenerCalled(lastDatesOrderMsgToggle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleClick(isExpanded);
                }
            });

            // Night mode is read from the uiMode bits; in that mode fixed colors replace the
            // layout's for the card background and both texts.
            boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if(isNightMode) {
                lastDatesOrdersMsgCard.setBackgroundColor(Color.parseColor("#4C2106"));
                lastDatesOrderMsgCardHeader.setTextColor(Color.parseColor("#FFFFFF"));
                lastDatesOrderMsgCardBody.setTextColor(Color.parseColor("#FFFFFF"));
            }

            lastDatesOrdersMsgCard.setVisibility(View.VISIBLE);
        } else {
            lastDatesOrdersMsgCard.setVisibility(View.GONE);
        }
    }
}
