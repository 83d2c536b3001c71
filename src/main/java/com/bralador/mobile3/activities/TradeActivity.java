/*
 * Runs the trade ticket screen: the user picks a stock, option or (when remote config allows)
 * mutual fund tab, searches a symbol, fills an entry fragment, reviews, and then saves or submits
 * the order. Everything swaps fragments in one container and reads the visible one back through
 * getCurrentFragment, so most methods first check its type. Shared state is the active
 * tradeRequest, a per-tab snapshot of each request, equitySymbol, selectedTabIndex and isOption;
 * handleTabClick and onSaveInstanceState copy the visible fragment's request into those snapshots.
 * Submit and save results arrive later as event-bus callbacks, which either finish the screen or
 * re-enable the buttons.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.OrderSaveEvent;
import com.bralador.mobile.event.OrderSubmitEvent;
import com.bralador.mobile.event.PostSubmitErroEvent;
import com.bralador.mobile.events.AccountChangeEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.BuyingPowerItem;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.adapters.ActionBarAccountAdapter;
import com.bralador.mobile3.adapters.BuyingPowerAdapter;
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment;
import com.bralador.mobile3.mutualfunds.interactor.MutualFundInteractor;
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest;
import com.bralador.mobile3.presenter.MutualFundsTradeFormContract;
import com.bralador.mobile3.presenter.balances.DefinitionsContract;
import com.bralador.mobile3.trade.BaseTradeFragment;
import com.bralador.mobile3.trade.EquityTradeFragment;
import com.bralador.mobile3.trade.MutualFundsTradeFormFragment;
import com.bralador.mobile3.trade.MutualFundsTradeReviewFragment;
import com.bralador.mobile3.trade.NavigationListener;
import com.bralador.mobile3.trade.OptionTradeFragment;
import com.bralador.mobile3.trade.PatternDayTradingUtil;
import com.bralador.mobile3.trade.SearchFragment;
import com.bralador.mobile3.trade.SearchResult;
import com.bralador.mobile3.trade.TradeAuthenticatorUtil;
import com.bralador.mobile3.trade.TradeDefinitionsActivity;
import com.bralador.mobile3.trade.TradeReviewFragment;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.mobile3.widget.IcsLinearLayout;
import com.bralador.xplat.core.ClickstreamTrackingEvents;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.XplatCoreLib;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The activity registers itself as the listener for the account spinner, the save/order buttons,
 * header touches, tab changes and dialog buttons. Fragments call back into it through FragmentHost
 * and NavigationListener to resize the button panel or move to another screen.
 */
public class TradeActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
    View.OnClickListener,
    BaseTradeFragment.FragmentHost,
    SearchFragment.OnSearchResultClick, View.OnTouchListener,
    OnTextChanged.Listener,
    TabLayout.OnTabSelectedListener,
    MaterialAlertDialogFragment.MaterialAlertDialogListener,
    NavigationListener {

    /**
     * Used both as the intent extra and as the saved-state key. On recreation the saved copy
     * replaces the one read from the intent.
     */
    private static final String BUNDLE_KEY_TRADE_REQUEST = "tradeRequest";
    private static final String BUNDLE_KEY_TRADE_REQUEST_MUTUAL_FUND = "tradeRequestMutualFund";
    private static final String BUNDLE_KEY_BUYING_POWER_STATE = "isBuyingPowerExpanded";
    /**
     * Tag of the round-trip disclaimer dialog. onCreate uses it to find a restored dialog, and the
     * dialog callbacks switch on it to route button presses.
     */
    private static final String DIALOG_KEY_ROUND_TRIP_DISCLAIMER = "roundTrip";

    public static final String TAG = TradeActivity.class.getSimpleName();

    /**
     * The fragment tags below are passed to every container replace. handleButtonClick switches on
     * them to decide which flow a button press belongs to.
     */
    public static final String TAG_SEARCH = "tagSearch";

    public static final String TAG_OPTION = "tagOption";

    public static final String TAG_EQUITY = "tagEquity";

    public static final String TAG_REVIEW_ORDER = "tagReviewOrder";

    public static final String TAG_MUTUAL_FUND = "tagMutualFund";

    public static final String TAG_MUTUAL_FUND_REVIEW = "tagMutualFundReview";

    private static final String BUNDLE_KEY_EQUITY_SYMBOL = "equitySymbol";

    private static final String BUNDLE_KEY_IS_OPTION = "isOption";

    public static final int CODE_CALCULATOR = 1;

    public static final int OPTION_PICKER = 2;

    public static final int OPTION_PICKER_EDIT = 3;

    private static final String BUNDLE_KEY_TRADE_REQUEST_STOCK = "tradeRequestStock";

    private static final String BUNDLE_KEY_TRADE_REQUEST_OPTION = "tradeRequestOption";

    /**
     * Tab positions match the TabLayout order. Index 2 exists only when onCreate adds the mutual
     * fund tab.
     */
    private static final int TAB_INDEX_STOCK = 0;

    private static final int TAB_INDEX_OPTION = 1;

    private static final int TAB_INDEX_MUTUAL_FUND = 2;

    private static final String BUNDLE_KEY_TAB_INDEX = "tabIndex";

    /**
     * The request currently being edited, reviewed or submitted. handleButtonClick reloads it from
     * the visible fragment before validation. It is null while only a search is shown, or after
     * invalidateTradeRequest.
     */
    public TradeRequest tradeRequest;

    /**
     * The stock and option snapshots are written when leaving a tab or saving state, and read back
     * when that tab is selected again.
     */
    public TradeRequest stockTradeRequest;

    public TradeRequest optionTradeRequest;

    private ViewHolder viewHolder;

    private LinearLayout mTradeButtonLayout;

    private ViewGroup mTradePanel;

    /**
     * Set by updateTradeLayoutButton and cleared whenever the ticket falls back to search or the
     * request is dropped.
     */
    private boolean showTradeButtonLayout;

    private CardView tabContainer;

    private ActionBar mActionBar;

    private Spinner mHeaderAccountSpinner;

    private FragmentManager mFragmentManager;

    protected TradeTicketHeader mTradeTicketHeader;

    /**
     * Captured from the mutual fund presenter together with mutualFundTradeRequest, and cleared
     * when going back to search.
     */
    public MutualFundInteractor.MutualFundData mutualFundData;

    /**
     * goToSearchSymbol reuses this instance. initializeFragment replaces it with a fresh one, and
     * onTextViewChanged replaces it with whichever search fragment is actually showing.
     */
    private SearchFragment mSearchFragment = new SearchFragment();

    /**
     * The strategy, expanded nodes, interval and expiration positions come from the intent.
     * createTradeRequest forwards them to the entry fragment, and resetData returns them to
     * defaults when a new symbol is chosen.
     */
    private StrategySelectorList.StrategyDO strategy;

    private boolean[] expandedNodes;

    private int selectedInterval = 0;

    private int expirationDateStartPosition = 0;

    private int expirationDateEndPosition = 0;

    /**
     * While true, back presses are swallowed and onDestroy skips the exit analytics event.
     */
    private boolean isSubmitting = false;

    /**
     * IS_OPTION is set only when initializeFragment builds a stock, option or mutual fund entry.
     * openTradeReview passes it to the review as IS_OPTION_TRADE. isOption follows the selected
     * tab and the request's legs, and drives analytics, buying power and option-approval checks.
     */
    public boolean IS_OPTION;

    private boolean isOption;

    /**
     * Holds a symbol picked on the option tab before any option request exists, so returning to
     * that tab can rebuild the option entry for it.
     */
    private String tempSymbol = null;

    /**
     * Mirrors the MotionLayout state. It becomes true when a transition completes at
     * motion_buying_power_start and is saved across recreation.
     */
    public boolean isBuyingPowerExpanded = true;

    private int selectedTabIndex = 0;

    /**
     * A null or empty value makes initializeFragment show the search fragment instead of an entry
     * form.
     */
    private String equitySymbol;

    private BuyingPowerAdapter buyingPowerAdapter;

    private final String TRADE = "@Trade";

    private final AccountManager accountManager = Base.getAccountManager();

    /**
     * resolveViewHolder resolves these ids against the content root in onCreate, and later lookups
     * go through viewHolder. The tab layout and header info views are still found with
     * findViewById.
     */
    private final int[] viewIds = new int[] {
        R.id.fees_not_included_id,
        android.R.id.list,
        R.id.activity_trade_tab_container,
        R.id.activity_trade_tab_divider,
        R.id.trade_header,
        R.id.trade_panel,
        R.id.trade_button_layout,
        R.id.trade_save_button,
        R.id.trade_order_button,
        R.id.activity_trade_estimated_total,
        R.id.activity_trade_scrollview,
        R.id.trade_motion_layout,
        R.id.buying_power_container,
        R.id.layout_buying_power_toggle,
        R.id.buying_power_recycler_view,
        R.id.trade_option_approval_text,
        R.id.trade_ticket_container,
        R.id.viewpager,
        R.id.trade_ticket_container_spacer
    };

    /**
     * The five lambdas below are handed together to TradeAuthenticatorUtil in submitTrade. This
     * one reads tradeRequest when it is invoked, so it submits whatever handleButtonClick last
     * loaded; the result comes back through onOrderSubmit.
     */
    private Function0<Unit> reallySubmitTrade = () -> {
        Base.getOrderManager().submitXplatOrder(tradeRequest);
        return Unit.INSTANCE;
    };

    /**
     * Clears the submitting flag and restores the buttons and the review fragment's loading state,
     * mirroring showSubmitLoadingState below.
     */
    private Function0<Unit> hideSubmitLoadingState = () -> {
        setSubmitting(false);
        setLoading(false);
        return Unit.INSTANCE;
    };

    private Function0<Unit> showSubmitLoadingState = () -> {
        setSubmitting(true);
        setLoading(true);
        return Unit.INSTANCE;
    };

    /**
     * Re-enables the two buttons that handleButtonClick disabled at the start of the press.
     */
    private Function0<Unit> enableTradeButtons = () -> {
        viewHolder.setViewEnabled(true, R.id.trade_save_button, R.id.trade_order_button);
        return Unit.INSTANCE;
    };

    /**
     * Sends the "submitted" clickstream attributes twice, as an event and as a tag, then a view
     * state chosen by isOption.
     */
    private Function0<Unit> sendSubmitTradeAnalytics = () -> {
        Tracker.track(Clickstream.event(
            ClickstreamTrackingEvents.TRADE,
            "trade",
            tradeRequest.getClickStreamAttributes("submitted")
        ));
        Tracker.track(new Tag(42, tradeRequest.getClickStreamAttributes("submitted").values().toString()));
        if (isOption) {
            Tracker.track(new ViewState("android:trade:options:review - place order", VendorType.ANALYTICS));
        } else {
            Tracker.track(new ViewState("android:trade:equity:review - place order", VendorType.ANALYTICS));
        }
        return Unit.INSTANCE;
    };

    /**
     * The tab is later derived from the request: option requests open the option tab, all others
     * open the stock tab.
     */
    public static Intent createIntent(Context caller, TradeRequest tradeRequest) {
        return new Intent(caller, TradeActivity.class)
            .putExtra(BUNDLE_KEY_TRADE_REQUEST, tradeRequest);
    }

    /**
     * The extra key is a literal that onCreate reads back directly; a request passed this way
     * selects the mutual fund tab.
     */
    public static Intent createMutualFundTradeIntent(Context caller, MutualFundTradeRequest tradeRequest) {
        return new Intent(caller, TradeActivity.class)
            .putExtra("mutualFundTradeRequest", tradeRequest);
    }

    /**
     * Carries the option strategy picker state as well. Each extra key must match the one read in
     * onCreate, or that value falls back to null or 0.
     */
    public static Intent createIntent(Context caller, TradeRequest tradeRequest, StrategySelectorList.StrategyDO strategy,
                                      boolean[] expandedNodes, int selectedInterval,
                                      int expirationDateStartPosition, int expirationDateEndPosition) {

        return new Intent(caller, TradeActivity.class)
            .putExtra(BUNDLE_KEY_TRADE_REQUEST, tradeRequest)
            .putExtra("strategy", strategy)
            .putExtra("expandedNodes", expandedNodes)
            .putExtra("selected_interval", selectedInterval)
            .putExtra("expirationDateStartPosition", expirationDateStartPosition)
            .putExtra("expirationDateEndPosition", expirationDateEndPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar appActionBar = getAppActionBar();
        appActionBar.setDisplayShadow(false);
        // Extras are read before the login and entitlement checks, so they are already set even on
        // the paths that finish early.
        tradeRequest = getIntent().getParcelableExtra(BUNDLE_KEY_TRADE_REQUEST);
        mutualFundTradeRequest = getIntent().getParcelableExtra("mutualFundTradeRequest");

        strategy = getIntent().getParcelableExtra("strategy");
        expandedNodes = getIntent().getBooleanArrayExtra("expandedNodes");
        selectedInterval = getIntent().getIntExtra("selected_interval", 0);
        expirationDateStartPosition = getIntent().getIntExtra("expirationDateStartPosition", 0);
        expirationDateEndPosition = getIntent().getIntExtra("expirationDateEndPosition", 0);
        // Both guard branches return before setContentView, so no views, listeners or fragments
        // are set up when the screen is closed this way.
        if (!accountManager.isLoggedIn()) {
            accountManager.login("", "", "", "");
            finish();
            return;
        } else if (!Base.getEntitlementsManager().canTrade()) {
            finish();
            return;
        }

        // On a fresh start the tab follows the request type. If neither request is present, the
        // tab stays at stock and equitySymbol stays null, so the search fragment is shown.
        if (savedInstanceState == null) {
            if (tradeRequest != null) {
                selectedTabIndex = tradeRequest.isOption() ? TAB_INDEX_OPTION : TAB_INDEX_STOCK;
                equitySymbol = tradeRequest.getUnderlyingSymbol();
            } else if (mutualFundTradeRequest != null) {
                selectedTabIndex = TAB_INDEX_MUTUAL_FUND;
                equitySymbol = mutualFundTradeRequest.getSymbol();
            }
        } else {
            // On recreation every saved value overrides what was just read from the intent,
            // including tradeRequest and mutualFundTradeRequest.
            isBuyingPowerExpanded = savedInstanceState.getBoolean(BUNDLE_KEY_BUYING_POWER_STATE, true);
            equitySymbol = savedInstanceState.getString(BUNDLE_KEY_EQUITY_SYMBOL);
            isOption = savedInstanceState.getBoolean(BUNDLE_KEY_IS_OPTION);
            selectedTabIndex = savedInstanceState.getInt(BUNDLE_KEY_TAB_INDEX);
            stockTradeRequest = savedInstanceState.getParcelable(BUNDLE_KEY_TRADE_REQUEST_STOCK);
            optionTradeRequest = savedInstanceState.getParcelable(BUNDLE_KEY_TRADE_REQUEST_OPTION);
            mutualFundTradeRequest = savedInstanceState.getParcelable(BUNDLE_KEY_TRADE_REQUEST_MUTUAL_FUND);
            tradeRequest = savedInstanceState.getParcelable(BUNDLE_KEY_TRADE_REQUEST);
            MaterialAlertDialogFragment dialog = (MaterialAlertDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_KEY_ROUND_TRIP_DISCLAIMER);
            // A restored dialog does not keep its listener reference, so it is pointed at this new
            // activity to keep its button callbacks working.
            if (dialog != null) {
                dialog.listener = this;
            }
        }
        setContentView(R.layout.activity_trade);

        View rootView = findViewById(android.R.id.content);
        viewHolder = ViewHolder.resolveViewHolder(rootView, viewIds);
        mFragmentManager = getSupportFragmentManager();
        // Popping the review off the back stack swaps fragments without going through
        // initializeFragment. This listener re-applies the header, tab and button state for
        // whatever fragment is now visible.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionItem(getCurrentFragment());
            }
        });

        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        mActionBar.addDisplayFlags(8);

        setAccountSpinner();
        mTradePanel = viewHolder.getViewGroup(R.id.trade_panel);
        mTradeButtonLayout = viewHolder.getLinearLayout(R.id.trade_button_layout);
        tabContainer = (CardView) viewHolder.getView(R.id.activity_trade_tab_container);
        viewHolder.setOnClickListener(this, R.id.trade_save_button, R.id.trade_order_button, R.id.buying_power_container);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_trade_tablayout);
        // The tab must be added before getTabAt(selectedTabIndex) runs. Otherwise a restored or
        // requested index 2 finds no tab, and the null check skips the selection.
        if (MyFirebaseRemoteConfig.Companion.showMutualFund()) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(R.string.trade_tab_mutual_funds);
            tabLayout.addTab(tab, 2);
        }
        TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(selectedTabIndex);
        if (tabLayoutTab != null) {
            // The tab is selected before the listener is attached, so this selection does not
            // trigger handleTabClick; initializeFragment is called directly further down instead.
            tabLayoutTab.select();
        }
        tabLayout.addOnTabSelectedListener(this);
        mTradeTicketHeader = (TradeTicketHeader) findViewById(R.id.trade_header);
        mTradeTicketHeader.setOnTouchListener(this);

        // When editing an existing order, the symbol field is locked and every tab's touchables
        // are disabled, so the instrument and tab cannot change.
        if (tradeRequest != null && tradeRequest.isEditTradeRequest()) {
            mTradeTicketHeader.disableSymbol(tradeRequest.isEditTradeRequest());
            for (View view : tabLayout.getTouchables()) {
                view.setEnabled(false);
            }

        }

        // Starts empty; updateTotalAndBuyingPower fills it once a trade fragment is visible.
        buyingPowerAdapter = new BuyingPowerAdapter(Collections.emptyList());
        viewHolder.getRecyclerView(R.id.buying_power_recycler_view).setLayoutManager(new LinearLayoutManager(this));
        viewHolder.getRecyclerView(R.id.buying_power_recycler_view).setAdapter(buyingPowerAdapter);

        updateSaveButton();
        // On recreation the fragment manager restores the previous fragments, so passing false
        // skips the replace and only refreshes the header and panels.
        initializeFragment(savedInstanceState == null);
        onUpdateHostView(getCurrentFragment());

        // Treat the keyboard as open when it covers more than 15% of the screen height
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // Example: a root height of 2000 px with a visible frame bottom of 1400 gives 600
                // px, which is above the 300 px threshold, so the keyboard counts as open.
                int keypadHeight = screenHeight - r.bottom;
                handleKeyboardChange(keypadHeight > screenHeight * 0.15);
            }
        });

        MotionLayout motionLayout = (MotionLayout) viewHolder.getView(R.id.trade_motion_layout);
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(final MotionLayout motionLayout1, final int startId, final int endId) {

            }

            @Override
            public void onTransitionChange(final MotionLayout motionLayout1, final int startId, final int endId, final float progress) {

            }

            @Override
            public void onTransitionCompleted(final MotionLayout motionLayout1, final int stateId) {
                reportBuyingPowerAnalytics();
                // Buying power is treated as expanded only when the transition settles on the
                // start state; any other end state counts as collapsed.
                isBuyingPowerExpanded = stateId == R.id.motion_buying_power_start;
            }

            @Override
            public void onTransitionTrigger(final MotionLayout motionLayout1, final int triggerId, final boolean positive, final float progress) {

            }
        });
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.layout_quote_enhancement_header_info), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before saving, the current tab's request is pulled back out of its fragment so
        // in-progress edits survive recreation. The stock and option cases assume the visible
        // fragment is a BaseTradeFragment.
        switch (selectedTabIndex) {
            case TAB_INDEX_STOCK:
                stockTradeRequest = ((BaseTradeFragment) getCurrentFragment()).getTradeRequest();
                break;
            case TAB_INDEX_OPTION:
                optionTradeRequest = ((BaseTradeFragment) getCurrentFragment()).getTradeRequest();
                break;
            case TAB_INDEX_MUTUAL_FUND:
                // Mutual fund data is read only from the form fragment; the search and review
                // fragments have no presenter to read from.
                if (!(getCurrentFragment() instanceof SearchFragment) && !(getCurrentFragment() instanceof MutualFundsTradeReviewFragment)) {
                    MutualFundsTradeFormContract.Presenter presenter = ((MutualFundsTradeFormFragment) getCurrentFragment()).getPresenter();
                    mutualFundTradeRequest = presenter.getMutualFundRequest();
                    mutualFundData = presenter.getMutualFundsData();
                    mTradeTicketHeader.setVisibility(View.GONE);
                }
                break;
        }

        outState.putBoolean(BUNDLE_KEY_BUYING_POWER_STATE, isBuyingPowerExpanded);
        outState.putString(BUNDLE_KEY_EQUITY_SYMBOL, equitySymbol);
        outState.putBoolean(BUNDLE_KEY_IS_OPTION, isOption);
        outState.putInt(BUNDLE_KEY_TAB_INDEX, selectedTabIndex);
        outState.putParcelable(BUNDLE_KEY_TRADE_REQUEST_STOCK, stockTradeRequest);
        outState.putParcelable(BUNDLE_KEY_TRADE_REQUEST_OPTION, optionTradeRequest);
        outState.putParcelable(BUNDLE_KEY_TRADE_REQUEST, tradeRequest);
        outState.putParcelable(BUNDLE_KEY_TRADE_REQUEST_MUTUAL_FUND, mutualFundTradeRequest);
    }

    /**
     * Only entry forms react to the keyboard. The tabs are hidden while it is open, and the header
     * switches to review mode until it closes.
     */
    private void handleKeyboardChange(boolean keyboardOpen) {
        if (isTradeEntryFragment()) {
            viewHolder.setViewVisible(!keyboardOpen, R.id.activity_trade_tab_container);
            mTradeTicketHeader.setViewMode(keyboardOpen ? TradeTicketHeader.MODE_REVIEW : TradeTicketHeader.MODE_NORMAL);
        }
    }

    /**
     * The caller picks the enter and exit animations. The pop animations are always slide up and
     * slide down, and they play when a back-stacked review is popped.
     */
    private FragmentTransaction startTransaction(
        int enterAnim,
        int exitAnim
    ) {
        return mFragmentManager.beginTransaction()
            .setCustomAnimations(
                enterAnim,
                exitAnim,
                R.anim.trade_slide_up,
                R.anim.trade_slide_down
            );
    }

    /**
     * There are three paths. An empty symbol shows search, and only commits a new search fragment
     * when first is true. A symbol with first true builds the tab's entry fragment. A symbol with
     * first false keeps the restored fragments and only refreshes the header.
     */
    private void initializeFragment(boolean first) {
        if (Strings.isNullOrEmpty(equitySymbol)) {
            TDALog.v(TRADE, "Trade Activity initializing: Creating Search Fragment");
            if (first) {
                FragmentTransaction transaction = startTransaction(R.anim.trade_slide_up, R.anim.trade_slide_down);
                mSearchFragment = new SearchFragment();
                mSearchFragment.setArguments(getQuoteTypeForTabIndex());
                transaction.replace(R.id.trade_ticket_container, mSearchFragment, TAG_SEARCH)
                    .commit();
            }
            mTradeTicketHeader.setVisibility(View.VISIBLE);
            mTradeButtonLayout.setVisibility(View.GONE);
            showTradeButtonLayout = false;
            mTradeTicketHeader.setViewMode(TradeTicketHeader.MODE_SEARCH);

        } else if (first) {
            switch (selectedTabIndex) {
                case TAB_INDEX_STOCK: {
                    FragmentTransaction transaction = startTransaction(R.anim.slide_down, R.anim.slide_out_right);
                    // createTradeRequest can create the request for the symbol and flip isOption,
                    // so it must run before the fragment is built.
                    Bundle args = createTradeRequest();
                    mTradeTicketHeader.setSymbol(equitySymbol);

                    mTradeTicketHeader.setVisibility(View.VISIBLE);
                    IS_OPTION = false;
                    findViewById(R.id.fees_not_included_id).setVisibility(View.GONE);
                    transaction.replace(R.id.trade_ticket_container, EquityTradeFragment.newInstance(args), TAG_EQUITY)
                        .commit();
                    break;
                }
                case TAB_INDEX_OPTION: {
                    FragmentTransaction transaction = startTransaction(R.anim.slide_down, R.anim.slide_out_right);
                    Bundle args = createTradeRequest();
                    mTradeTicketHeader.setSymbol(equitySymbol);

                    mTradeTicketHeader.setVisibility(View.VISIBLE);
                    IS_OPTION = true;
                    findViewById(R.id.fees_not_included_id).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.trade_ticket_container, OptionTradeFragment.newInstance(args), TAG_OPTION)
                        .commit();
                    break;
                }
                case TAB_INDEX_MUTUAL_FUND: {
                    IS_OPTION = false;
                    findViewById(R.id.fees_not_included_id).setVisibility(View.GONE);
                    FragmentTransaction transaction = startTransaction(R.anim.slide_down, R.anim.slide_out_right);
                    Bundle bundle = new Bundle();
                    bundle.putString("extraSymbol", equitySymbol);
                    // A remembered mutual fund request is handed over only when its first leg's
                    // symbol matches, ignoring case, the chosen symbol. This keeps a request for a
                    // different fund from prefilling the form.
                    if (mutualFundTradeRequest != null) {
                        if (equitySymbol.equalsIgnoreCase(
                            mutualFundTradeRequest.getOrderLegCollection().get(0).getInstrument().getSymbol()
                        )) {
                            bundle.putParcelable("extraMutualFundRequest", mutualFundTradeRequest);
                        }
                    }
                    transaction.replace(
                        R.id.trade_ticket_container,
                        MutualFundsTradeFormFragment.Companion.newInstance(bundle),
                        TAG_MUTUAL_FUND
                    ).commit();
                    break;
                }
            }
        } else if (selectedTabIndex == TAB_INDEX_STOCK || selectedTabIndex == TAB_INDEX_OPTION) {
            mTradeTicketHeader.setSymbol(equitySymbol);
        }

        // Puts the MotionLayout in the saved expanded or collapsed state, so recreation keeps the
        // user's choice.
        if (isBuyingPowerExpanded) {
            MotionLayout view = (MotionLayout) viewHolder.getView(R.id.trade_motion_layout);
            view.transitionToStart();
        } else {
            MotionLayout view = (MotionLayout) viewHolder.getView(R.id.trade_motion_layout);
            view.transitionToEnd();
        }

        // The buying power area is hidden unless the visible fragment is a review of a new,
        // non-edit order. updateTradeLayoutButton can show it again later.
        if (!(this.getCurrentFragment() instanceof TradeReviewFragment) || this.tradeRequest.isEditTradeRequest()) {
            viewHolder.setViewVisibility(R.id.trade_motion_layout, View.GONE);
        }

        // The replace above was only committed. Executing it now makes getCurrentFragment return
        // the new fragment for the two updates that follow.
        mFragmentManager.executePendingTransactions();
        updateActionItem(getCurrentFragment());
        updateTotalAndBuyingPower();
    }

    /**
     * Builds the entry fragment's arguments. With no request, a new one is created only for a
     * stock context with a symbol, so an option tab reached through tempSymbol passes a null
     * request. An existing request whose first leg is an option, or that has more than one leg,
     * switches isOption on.
     */
    private Bundle createTradeRequest() {
        Bundle bundle = new Bundle();

        if (tradeRequest == null) {
            if (!isOption && !Strings.isNullOrEmpty(equitySymbol)) {
                tradeRequest = new TradeRequest(equitySymbol);
            }
        } else {
            if (tradeRequest.isOrderLeg1Option() || tradeRequest.getLegs().size() > 1) {
                isOption = true;
            }
            mTradeTicketHeader.setSymbol(equitySymbol);
            mTradeTicketHeader.showProgress();
        }
        // These keys are the same names as the intent extras, so the fragment gets the picker
        // state exactly as the activity received it.
        bundle.putParcelable("tradeRequest", tradeRequest);
        bundle.putParcelable("strategy", strategy);
        bundle.putBooleanArray("expandedNodes", expandedNodes);
        bundle.putInt("selected_interval", selectedInterval);
        bundle.putInt("expirationDateStartPosition", expirationDateStartPosition);
        bundle.putInt("expirationDateEndPosition", expirationDateEndPosition);
        bundle.putString(BUNDLE_KEY_EQUITY_SYMBOL, equitySymbol);
        return bundle;
    }

    @Override
    public void onSearchResultClick(SearchResult searchResult) {
        // On the mutual fund tab the form is rebuilt at once without touching tradeRequest. On the
        // stock and option tabs the old request is dropped so createTradeRequest builds a fresh
        // one for the new symbol. An empty result only clears the request and leaves search
        // showing.
        equitySymbol = searchResult.text;

        switch (selectedTabIndex) {
            case TAB_INDEX_STOCK:
                //No operation needed
                break;
            case TAB_INDEX_OPTION:
                if (!Strings.isNullOrEmpty(equitySymbol)) {
                    // The option tab keeps the symbol in tempSymbol so handleTabClick can rebuild
                    // this option entry after the user switches tabs and comes back.
                    tempSymbol = equitySymbol;
                }
                break;
            case TAB_INDEX_MUTUAL_FUND:
                resetData();
                initializeFragment(true);
                return;
            default:
                return;
        }
        if (Strings.isNullOrEmpty(equitySymbol)) {
            invalidateTradeRequest();
        } else {
            mTradeTicketHeader.setSymbol(equitySymbol);
            invalidateTradeRequest();
            resetData();
            initializeFragment(true);
        }
    }

    /**
     * Returns the option strategy picker state to its defaults so a new symbol does not inherit
     * the previous symbol's strategy or expirations.
     */
    private void resetData() {
        strategy = StrategySelectorList.getDefaultStrategy();
        selectedInterval = 0;
        expandedNodes = null;
        expirationDateStartPosition = 0;
        expirationDateEndPosition = 0;
    }

    /**
     * The nav spinner lists accounts through ActionBarAccountAdapter, with its selection taken
     * from the account manager's current position.
     */
    private void setAccountSpinner() {
        mHeaderAccountSpinner = mActionBar.getNavSpinner();
        mHeaderAccountSpinner.setOnItemSelectedListener(this);
        ActionBarAccountAdapter adapter = new ActionBarAccountAdapter(this, false);
        mHeaderAccountSpinner.setAdapter(adapter);
        mHeaderAccountSpinner.setSelection(accountManager.getSelectedAccountPosition());
    }

    /**
     * Touching the header's symbol entry goes back to search. Returning false leaves the touch
     * unconsumed, so the header still handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mTradeTicketHeader.isSymbolEntry(v)) {
            goToFragment(NavigationListener.TradeNavigation.SEARCH_SYMBOL, null);
        }
        return false;
    }

    /**
     * Drops the current tab's snapshot so returning to the tab does not restore the old order. For
     * mutual funds, the fund symbol is first copied into the header text before the request and
     * data are cleared.
     */
    private void goToSearchSymbol() {
        switch (selectedTabIndex) {
            case TAB_INDEX_STOCK:
                stockTradeRequest = null;
                break;
            case TAB_INDEX_OPTION:
                optionTradeRequest = null;
                tempSymbol = null;
                break;
            case TAB_INDEX_MUTUAL_FUND:
                if (mutualFundTradeRequest != null) {
                    mTradeTicketHeader.setSymbolText(
                        mutualFundTradeRequest.getOrderLegCollection().get(0).getInstrument().getSymbol()
                    );
                }
                mutualFundTradeRequest = null;
                mutualFundData = null;
                break;
        }

        FragmentTransaction transaction = startTransaction(R.anim.trade_slide_down, R.anim.trade_slide_down);
        mSearchFragment.setArguments(getQuoteTypeForTabIndex());
        transaction.replace(R.id.trade_ticket_container, mSearchFragment, TAG_SEARCH)
            .commit();
        // The commit runs immediately so updateActionItem sees the search fragment and hides the
        // trade panel.
        mFragmentManager.executePendingTransactions();
        updateActionItem(getCurrentFragment());
        mTradeTicketHeader.setVisibility(View.VISIBLE);
        viewHolder.setViewVisibility(R.id.trade_motion_layout, View.GONE);
    }

    @Override
    public void goToFragment(NavigationListener.TradeNavigation navigation, String orderId) {
        String layoutKey = "";
        switch (navigation) {
            case SEARCH_SYMBOL:
                goToSearchSymbol();
                break;
            case MUTUAL_FUND_TRADE_REVIEW:
                goToMutualFundTradeReview();
                break;
            case DRIP_DEFINITIONS:
                startActivity(
                    DefinitionActivity.Companion.createIntent(
                        this,
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_DRIP.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString(),
                        getString(R.string.mutual_fund_drip_header)
                    )
                );
                break;
            case TAX_LOT_METHOD_DEFINITIONS:
                startActivity(
                    DefinitionActivity.Companion.createIntent(
                        this,
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_TAX_LOT_METHOD.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString(),
                        getString(R.string.mutual_fund_tax_lot_method_header)
                    )
                );
                break;
            case BUYING_POWER_DEFINITIONS:
                layoutKey = accountManager.isSelectedAccountMargin() ?
                    DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_MARGIN_ACCOUNT.toString() :
                    DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_CASH_ACCOUNT.toString();
                startActivity(DefinitionActivity.Companion.createIntent(this, layoutKey, DefinitionsContract.DefinitionViewType.LIST.toString()));
                break;
            case ORDER_LIST:
                Base.toastLong(getString(R.string.order_submitted));
                // finish only marks the activity for closing, so the orders screen can still be
                // started here when the entitlement allows it.
                finish();
                if (Base.getEntitlementsManager().canViewOrders()) {
                    startActivity(AccountDetailActivity.Companion.createIntent(this, 2, orderId));
                }
                break;
            case MUTUAL_FUND_HEADER_DEFINITIONS:
                startActivity(
                    DefinitionActivity.Companion.createIntent(
                        this,
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_MUTUAL_FUND_HEADER.toString(),
                        DefinitionsContract.DefinitionViewType.LIST.toString()
                    )
                );
                break;
        }
    }

    @Override
    public void onTextViewChanged(int viewId, TextView view, String text) {
        // Text that equals the symbol already shown in the header is ignored, so setting the
        // current symbol does not hide the buttons or start a search.
        if (text != null && text.equals(mTradeTicketHeader.getCurrentSymbol())) {
            return;
        }
        // Hide the trade buttons while a new symbol is being entered
        mTradeButtonLayout.setVisibility(View.GONE);
        // The search runs only while a search fragment is visible, and it uses the header's
        // entered symbol rather than the text argument.
        if (getCurrentFragment() instanceof SearchFragment) {
            mSearchFragment = (SearchFragment) getCurrentFragment();
            mSearchFragment.setArguments(getQuoteTypeForTabIndex());
            mSearchFragment.doSearch(mTradeTicketHeader.getEnteredSymbol());
        }
    }

    /**
     * Returns whatever occupies the ticket container. This is null until the first transaction has
     * been executed.
     */
    private Fragment getCurrentFragment() {
        return mFragmentManager.findFragmentById(R.id.trade_ticket_container);
    }

    /**
     * True for the three entry forms (equity, option, mutual fund). Search and both review
     * fragments are excluded.
     */
    private boolean isTradeEntryFragment() {
        return mFragmentManager.findFragmentById(R.id.trade_ticket_container) instanceof EquityTradeFragment
            || mFragmentManager.findFragmentById(R.id.trade_ticket_container) instanceof OptionTradeFragment
            || mFragmentManager.findFragmentById(R.id.trade_ticket_container) instanceof MutualFundsTradeFormFragment;
    }

    public void setSubmitting(boolean isSubmitting) {
        this.isSubmitting = isSubmitting;
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored during submission. Otherwise the mutual fund fragments record
        // their back analytics before the normal back handling runs.
        if (!isSubmitting) {
            reportAnalyticsOnBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The order and save buttons share one handler, which tells them apart by id. The buying
        // power container opens definitions matching the visible fragment.
        switch (view.getId()) {
            case R.id.trade_order_button:
            case R.id.trade_save_button:
                handleButtonClick(view);
                break;
            case R.id.buying_power_container:
                startDefinitionsScreen();
                break;
            case R.id.layout_quote_enhancement_header_info:
                Tracker.track(new Tag(4, "android:phone:menu:header:trade:information"));
                Tracker.track(new ViewState("android:phone:menu:header:trade:information", VendorType.ALL));
                startActivity(new Intent(this, TradeDefinitionsActivity.class));
                break;
        }
    }

    /**
     * Both buttons are disabled first so a second tap cannot start another save or review. Each
     * path that continues then undoes this: a validation error re-enables them, the round-trip
     * dialog re-enables them, submission passes enableTradeButtons to the authenticator, and a
     * failed save re-enables them in onOrderSaved.
     */
    private void handleButtonClick(View anchor) {
        viewHolder.setViewEnabled(false, R.id.trade_save_button, R.id.trade_order_button);
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }

        // 0 = equity entry, 1 = option entry, 2 = order review, 3 = mutual fund entry
        int fragmentIndex = -1;
        switch (currentFragment.getTag()) {
            case TAG_EQUITY:
                fragmentIndex = 0;
                break;
            case TAG_OPTION:
                fragmentIndex = 1;
                break;
            case TAG_REVIEW_ORDER:
                fragmentIndex = 2;
                break;
            case TAG_MUTUAL_FUND:
                fragmentIndex = 3;
                break;
        }
        // Only equity entry, option entry and order review continue past here. The mutual fund
        // form and any other tag return early.
        if (fragmentIndex != 0
            && fragmentIndex != 1
            && fragmentIndex != 2) {
            return;
        }
        // For the three remaining tags the fragment is cast to BaseTradeFragment, and its request
        // becomes the active one that validation, saving and submitting use.
        tradeRequest = ((BaseTradeFragment) currentFragment).getTradeRequest();
        String error = Base.getOrderManager().preSubmitValidation(tradeRequest);
        if (!Strings.isNullOrEmpty(error)) {
            ToastHelper.showToastLong(this, error);
            viewHolder.setViewEnabled(true, R.id.trade_save_button, R.id.trade_order_button);
        } else if (anchor.getId() == R.id.trade_order_button) {
            // tradeReview is created only as a marker that the press came from an entry form.
            // openTradeReview builds the fragment that is actually shown.
            TradeReviewFragment tradeReview = null;
            if (currentFragment instanceof EquityTradeFragment
                || currentFragment instanceof OptionTradeFragment) {
                tradeReview = new TradeReviewFragment();
                Tracker.track(new Action("android:phone:event91", VendorType.OMNITURE));
                Tracker.track(
                    Clickstream.event(
                        ClickstreamTrackingEvents.TRADE,
                        "trade",
                        tradeRequest.getClickStreamAttributes("reviewed")
                    )
                );
                Tracker.track(
                    new Tag(
                        42, tradeRequest.getClickStreamAttributes("reviewed").values().toString()
                    )
                );
            } else if (currentFragment instanceof TradeReviewFragment) {
                submitTrade();
                return;
            }

            // When the round-trip disclaimer applies, the dialog replaces the review. Its positive
            // button opens the review through onDialogPositiveButtonClicked, and its neutral
            // button opens the learn-more screen.
            if (PatternDayTradingUtil.INSTANCE.shouldShowRoundTripDialog()) {
                MaterialAlertDialogFragment dialog = MaterialAlertDialogFragment
                    .Companion
                    .newInstance(
                        PatternDayTradingUtil.INSTANCE.getRoundTripDialogTitle(),
                        PatternDayTradingUtil.INSTANCE.getRoundTripDialogMessage(getRoundTripsCount()),
                        this.getString(R.string.round_trip_disclaimer_dialog_button_positive),
                        this.getString(R.string.round_trip_disclaimer_dialog_button_negative),
                        this.getString(R.string.round_trip_disclaimer_dialog_button_neutral),
                        this
                    );
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), DIALOG_KEY_ROUND_TRIP_DISCLAIMER);
                viewHolder.setViewEnabled(true, R.id.trade_save_button, R.id.trade_order_button);
            } else if (tradeReview != null) {
                openTradeReview();
            }
        } else {
            Base.getOrderManager().saveTrade(tradeRequest);
            Tracker.track(new Action("android:phone:event94", VendorType.CLICKSTREAM));
            Tracker.track(
                new Tag(
                    42, tradeRequest.getClickStreamAttributes("saved").values().toString()
                )
            );
            Tracker.track(
                Clickstream.event(
                    ClickstreamTrackingEvents.TRADE,
                    "trade",
                    tradeRequest.getClickStreamAttributes("saved")
                )
            );
            ToastHelper.showToastLong(this, R.string.saved_order_msg);
        }

    }

    /**
     * Saves the previous tab's request from the fragment still on screen, then restores or clears
     * the new tab's request and symbol. selectedTabIndex is updated first so the search and entry
     * fragments built later use the new tab's quote type.
     */
    private void handleTabClick(int tabIndex) {
        // Set the trade request and current object based on the selected tab.
        int previousTabIndex = selectedTabIndex;
        selectedTabIndex = tabIndex;
        Fragment currentFragment = getCurrentFragment();
        switch (previousTabIndex) {
            case TAB_INDEX_STOCK:
                stockTradeRequest = ((BaseTradeFragment) currentFragment).getTradeRequest();
                break;
            case TAB_INDEX_OPTION:
                optionTradeRequest = ((BaseTradeFragment) currentFragment).getTradeRequest();
                break;
            case TAB_INDEX_MUTUAL_FUND:
                // From mutual fund search there is no request to keep; the header's current symbol
                // is written back into its text instead.
                if (!(currentFragment instanceof SearchFragment)) {
                    mutualFundTradeRequest = getMutualFundTradeRequest();
                } else {
                    mTradeTicketHeader.setSymbolText(mTradeTicketHeader.getCurrentSymbol());
                }
                break;
        }
        switch (tabIndex) {
            case TAB_INDEX_STOCK:
                if (stockTradeRequest != null) {
                    tradeRequest = stockTradeRequest;
                    equitySymbol = tradeRequest.getUnderlyingSymbol();
                } else {
                    invalidateTradeRequest();
                    equitySymbol = "";
                    mTradeTicketHeader.setSymbolText("");
                }
                isOption = false;
                Tracker.track(new ViewState("android:trade:options:search-stock", VendorType.ANALYTICS));
                break;
            case TAB_INDEX_OPTION:
                // Returning with only tempSymbol sets tradeRequest to the null option snapshot and
                // uses tempSymbol as the symbol. createTradeRequest then leaves the request null,
                // and the option entry opens for that symbol.
                if (optionTradeRequest != null || tempSymbol != null) {
                    tradeRequest = optionTradeRequest;
                    equitySymbol = (optionTradeRequest != null) ? optionTradeRequest.getUnderlyingSymbol() : tempSymbol;
                } else {
                    invalidateTradeRequest();
                    equitySymbol = "";
                    tempSymbol = null;
                    mTradeTicketHeader.setSymbolText("");
                }
                isOption = true;
                Tracker.track(new ViewState("android:trade:equity:search-options", VendorType.ANALYTICS));
                break;
            case TAB_INDEX_MUTUAL_FUND:
                isOption = false;
                mTradeTicketHeader.setSymbolText("");
                if (mutualFundTradeRequest != null) {
                    equitySymbol = mutualFundTradeRequest.getOrderLegCollection().get(0).getInstrument().getSymbol();
                } else {
                    equitySymbol = "";
                }
                Tracker.track(new Tag(4, "android:phone:trade:mutualfunds"));
                Tracker.track(new ViewState("android:phone:trade:mutualfunds", VendorType.LOCALYTICS));
                Tracker.track(new Action("android:phone:trade:mutualfunds", VendorType.CLICKSTREAM));
        }
        // A new fragment is always committed here, so every tab change replaces the container
        // contents and reruns the approval check below.
        initializeFragment(true);
        showOptionApprovalText();
    }

    private void submitTrade() {
        // All the order-specific work lives in the lambdas declared at the top; when and whether
        // each one runs is decided by TradeAuthenticatorUtil.
        TradeAuthenticatorUtil.INSTANCE.authenticateBeforeTrade(reallySubmitTrade, showSubmitLoadingState, hideSubmitLoadingState, enableTradeButtons, sendSubmitTradeAnalytics);
    }

    /**
     * Set by onOrderSubmit just before tagLocalyticsEventForOrder reads it for the "order
     * accepted" attribute.
     */
    private boolean orderAccepted;

    @Subscribe
    public void onOrderSubmit(OrderSubmitEvent result) {
        setSubmitting(false);
        setLoading(false);
        if (!Strings.isNullOrEmpty(result.error)) {
            orderAccepted = false;
            TDALog.v(TRADE, "On submit order " + result.error);
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Base.postEvent(new PostSubmitErroEvent(result.error));
        } else {
            orderAccepted = true;
            TDALog.v(TRADE, "Success submit order ");
            Base.toastLong(getString(R.string.order_submitted));
            finish();
            if (Base.getEntitlementsManager().canViewOrders()) {
                accountManager.setSelectedAccount(tradeRequest.getAccountId());
                startActivity(AccountDetailActivity.Companion.createIntent(this, 2, result.orderId));
            }
        }
        // Runs after either outcome, so the analytics always read the tradeRequest that was
        // submitted.
        if (tradeRequest.isEditTradeRequest()) {
            tagLocalyticsEventForEditOrder();
        } else {
            tagLocalyticsEventForOrder();
        }
        Tracker.track(new Action("TUNE:android:phone:trade submitted", VendorType.CLICKSTREAM));
    }

    /**
     * Buttons are disabled while loading and enabled otherwise; only a visible review fragment is
     * told about the change.
     */
    private void setLoading(boolean isLoading) {
        viewHolder.setViewEnabled(!isLoading, R.id.trade_save_button, R.id.trade_order_button);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TradeReviewFragment) {
            ((TradeReviewFragment) fragment).setLoading(isLoading);
        }
    }

    private void tagLocalyticsEventForEditOrder() {
        HashMap<String, String> eventAttributes = Maps.newHashMap();
        eventAttributes.put("security type", tradeRequest.isOption() ? "option" : "equity");
        eventAttributes.put("authentication", getAuthType());
        Tracker.track(new Action("Order Edit", VendorType.LOCALYTICS, eventAttributes, ""));
    }


    /**
     * The second leg's action is recorded as an empty string for single-leg orders.
     */
    private void tagLocalyticsEventForOrder() {

        HashMap<String, String> eventAttributes = Maps.newHashMap();
        eventAttributes.put("security type", tradeRequest.isOption() ? "option" : "equity");
        eventAttributes.put("order action 1", tradeRequest.getOrderLeg1().getActionType());
        eventAttributes.put("order action 2", (tradeRequest.getOrderLeg2() != null) ? tradeRequest.getOrderLeg2().getActionType() : "");
        eventAttributes.put("order type", tradeRequest.getOrderType());
        eventAttributes.put("authentication", getAuthType());
        eventAttributes.put("order accepted", orderAccepted ? "y" : "n");
        Tracker.track(new Action("Trade Submitted", VendorType.LOCALYTICS, eventAttributes, ""));
    }

    /**
     * Maps the configured trade validation method to a short analytics code; any value other than
     * the three listed gives "none".
     */
    private String getAuthType() {
        IdentityType tradeValidationMethod = XplatCoreLib.getXplatCore().getSettingsApi().getAuthSettings()
            .getTradeValidationMethod();
        switch (tradeValidationMethod) {
            case PIN:
                return "pin";
            case PASSWORD:
                return "pwd";
            case BIOMETRIC:
                return "bio";
            default:
                return "none";
        }
    }

    /**
     * Dropping the request also clears the button-panel flag, so the panel stays hidden until a
     * fragment asks for it again.
     */
    private void invalidateTradeRequest() {
        tradeRequest = null;
        showTradeButtonLayout = false;
    }

    /**
     * An option tab on an account without option trading shows the approval notice and hides the
     * buttons. Otherwise the notice is hidden and the buttons are shown only on the review; entry
     * forms control them through updateTradeLayoutButton.
     */
    private void showOptionApprovalText() {
        if (isOption && !getSelectedAccount().hasOptionTrading()) {
            viewHolder.getView(R.id.trade_option_approval_text).setVisibility(View.VISIBLE);
            mTradeButtonLayout.setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.trade_option_approval_text).setVisibility(View.GONE);
            if (getCurrentFragment() instanceof TradeReviewFragment) {
                mTradeButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateTradeLayoutButton(boolean enableForThreeButton) {
        this.showTradeButtonLayout = enableForThreeButton;
        if (mTradeButtonLayout == null) {
            return;
        }

        if (isOption && !getSelectedAccount().hasOptionTrading()) {
            this.showTradeButtonLayout = false;
            mTradeButtonLayout.setVisibility(View.GONE);
        }
        if (this.showTradeButtonLayout) {
            viewHolder.setViewVisibility(R.id.trade_motion_layout, View.VISIBLE);
            viewHolder.setViewVisibility(R.id.trade_ticket_container_spacer, View.VISIBLE);
            mTradeButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mTradeButtonLayout.setVisibility(View.GONE);
            viewHolder.setViewVisibility(R.id.trade_motion_layout, View.GONE);
            viewHolder.setViewVisibility(R.id.trade_ticket_container_spacer, View.GONE);
        }
    }

    @Override
    public void updateRealTimeSnapQuote(boolean showRealtime) {
        mTradeTicketHeader.performSnapQuoteAction(showRealtime);
    }

    /**
     * When no account is selected, finish is scheduled but the manager's value is still returned
     * to the caller.
     */
    private LoginSession.Account getSelectedAccount() {
        if (accountManager.getSelectedAccount() == null) {
            finish();
        }
        return accountManager.getSelectedAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!accountManager.isLoggedIn()) {
            finish();
            return;
        }
        if (mTradeTicketHeader != null) {
            mTradeTicketHeader.setOnTextChangeListener(this);
            mTradeTicketHeader.onResume();
            mTradeTicketHeader.performSnapQuoteAction(tradeRequest == null ? false : tradeRequest.isSnapQuoteDelayed());
        }

        updateSaveButton();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTradeTicketHeader != null) {
            mTradeTicketHeader.onPause();
            mTradeTicketHeader.setOnTextChangeListener(null);
        }

    }

    @Subscribe
    @Override
    public void onLogout(LogoutEvent event) {
        finish();
    }

    @Override
    public void onUpdateHostView(Fragment fragment) {
        updateTotalAndBuyingPower();
    }

    /**
     * Configures the header mode, tab visibility, order-button label, title and action-bar flags
     * for the given fragment. Callers pass the fragment explicitly because
     * goToMutualFundTradeReview calls this before its commit, when the container still holds the
     * old fragment.
     */
    public void updateActionItem(Fragment newFragment) {
        mTradePanel.setVisibility(View.VISIBLE);

        if (newFragment instanceof EquityTradeFragment || newFragment instanceof OptionTradeFragment) {
            mTradeTicketHeader.setVisibility(View.VISIBLE);
            mTradeTicketHeader.setViewMode(TradeTicketHeader.MODE_NORMAL);
            mActionBar.setDisplayShadow(false);
            tabContainer.setVisibility(View.VISIBLE);
            viewHolder.setViewVisible(R.id.activity_trade_tab_divider, true);
            viewHolder.getButton(R.id.trade_order_button).setText(R.string.trade_review_order);
            mActionBar.addDisplayFlags(8);
            viewHolder.setViewEnabled(true, R.id.trade_order_button);
            setTitle(R.string.label_trade);
        } else if (newFragment instanceof TradeReviewFragment) {
            mTradeTicketHeader.setVisibility(View.VISIBLE);
            mTradeTicketHeader.setViewMode(TradeTicketHeader.MODE_REVIEW);
            tabContainer.setVisibility(View.GONE);
            viewHolder.setViewVisible(R.id.activity_trade_tab_divider, false);
            mActionBar.setDisplayShadow(true);
            viewHolder.getButton(R.id.trade_order_button).setText(R.string.trade_place_order);
            viewHolder.setViewEnabled(true, R.id.trade_order_button);
            mActionBar.removeDisplayFlags(8);
            mActionBar.addDisplayFlags(4);
            setTitle(R.string.label_review_order);
        } else if (newFragment instanceof SearchFragment) {
            mActionBar.setDisplayShadow(false);
            mTradePanel.setVisibility(View.GONE);
            mTradeTicketHeader.setViewMode(TradeTicketHeader.MODE_SEARCH);
        } else if (newFragment instanceof MutualFundsTradeFormFragment) {
            mTradePanel.setVisibility(View.GONE);
            mActionBar.setDisplayShadow(false);
            mTradeTicketHeader.setVisibility(View.GONE);
            tabContainer.setVisibility(View.VISIBLE);
            mActionBar.addDisplayFlags(8);
            setTitle(R.string.label_trade);
        } else if (newFragment instanceof MutualFundsTradeReviewFragment) {
            mTradePanel.setVisibility(View.GONE);
            mActionBar.setDisplayShadow(true);
            mTradeTicketHeader.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
            mActionBar.removeDisplayFlags(8);
            mActionBar.addDisplayFlags(4);
            setTitle(R.string.label_review_order);
        }

        updateIfEditTrade();
        updateSaveButton();
    }

    /**
     * Only edit requests change the action bar, and the title includes the spinner's selected
     * account item. This overrides the title set in updateActionItem.
     */
    private void updateIfEditTrade() {
        if (tradeRequest == null) {
            return;
        }
        if (tradeRequest.isEditTradeRequest()) {
            mActionBar.setDisplayFlags(1028);
            setTitle(getString(R.string.label_edit_order_header, mHeaderAccountSpinner.getSelectedItem()));
        }
    }

    /**
     * Runs only for BaseTradeFragment screens. A null request shows a total of 0. Margin
     * eligibility comes from the cached quote for equitySymbol and counts as false when nothing is
     * cached; the first argument passed is true for stock trades and false for options.
     */
    private void updateTotalAndBuyingPower() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseTradeFragment) {
            BaseTradeFragment tradeFragment = ((BaseTradeFragment) currentFragment);
            double estimatedTotal = tradeFragment.getTradeRequest() != null ? tradeFragment.getTradeRequest().estimatedTotal() : 0;
            viewHolder.getTextView(R.id.activity_trade_estimated_total).setText(Format.formatCurrency(estimatedTotal));

            Quote cachedQuote = Base.getSubscriptionManager().getCachedQuote(equitySymbol);
            boolean isMarginable = cachedQuote != null && cachedQuote.isMarginable();
            List<BuyingPowerItem> buyingPowerItems = ApismBalances.INSTANCE.getBuyingPowerTotals(!isOption, isMarginable, true);
            buyingPowerAdapter.updateItems(buyingPowerItems);
        }
    }

    @Override
    protected void onDestroy() {
        // No exit event is sent while an order is still submitting.
        if (!isSubmitting) {
            Tracker.track(new ViewState("android:trade:exit", VendorType.ANALYTICS));
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Positions at or past the account count are ignored. With three accounts, position 3
        // changes nothing.
        if (position < accountManager.getAccounts().size()) {
            LoginSession.Account selectedAccount = accountManager.getAccounts().get(position);
            accountManager.setSelectedAccount(selectedAccount);
            setSelectedAccount();
            updateMutualFundOnAccountChanged();
            Tracker.track(new Action("android:phone:event56", VendorType.OMNITURE));
        }
    }

    /**
     * Refreshes buying power and the spinner for the newly selected account. For edit requests the
     * spinner is disabled so the account cannot change.
     */
    private void setSelectedAccount() {
        updateTotalAndBuyingPower();
        mHeaderAccountSpinner.setSelection(accountManager.getSelectedAccountPosition());
        if (tradeRequest != null && tradeRequest.isEditTradeRequest()) {
            mHeaderAccountSpinner.setEnabled(false);
        }
        showOptionApprovalText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }

    /**
     * Only the mutual fund form is told about account changes here; the other fragments are
     * refreshed through onAccountChange and refreshFragment.
     */
    private void updateMutualFundOnAccountChanged() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MutualFundsTradeFormFragment) {
            ((MutualFundsTradeFormFragment) fragment).getPresenter().onAccountChanged();
        }
    }

    private void reportAnalyticsOnBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MutualFundsTradeFormFragment) {
            ((MutualFundsTradeFormFragment) fragment).getPresenter().reportAnalyticsOnBackPressed();
        } else if (fragment instanceof MutualFundsTradeReviewFragment) {
            ((MutualFundsTradeReviewFragment) fragment).getPresenter().reportAnalyticsOnBackPressed();
        }
    }

    /**
     * The save button is hidden when the account's isOrange is true or a review is showing.
     * Otherwise it is shown, except on the option form when its request has several legs. A
     * non-orange account on the option form with a two-leg request therefore hides it. The local
     * tradeRequest shadows the field.
     */
    public void updateSaveButton() {
        boolean isVisible = getSelectedAccount().isOrange();
        if (!isVisible && !(getCurrentFragment() instanceof TradeReviewFragment)) {
            if (getCurrentFragment() instanceof EquityTradeFragment) {
                isVisible = true;
            } else if (getCurrentFragment() instanceof OptionTradeFragment) {
                TradeRequest tradeRequest = ((BaseTradeFragment) getCurrentFragment()).getTradeRequest();
                isVisible = tradeRequest == null || !tradeRequest.isMultiLeg();
            } else {
                isVisible = true;
            }
        } else {
            isVisible = false;
        }
        viewHolder.setViewVisible(isVisible, R.id.trade_save_button);
        viewHolder.setViewEnabled(isVisible, R.id.trade_save_button);
    }

    @Subscribe
    public void onAccountChange(AccountChangeEvent event) {
        updateSaveButton();
        if (tradeRequest != null) {
            Tracker.track(
                Clickstream.event(
                    ClickstreamTrackingEvents.TRADE,
                    "trade",
                    tradeRequest.getClickStreamAttributes("selectedAccount changed")
                )
            );
        }
        Tracker.track(
            new Tag(
                42, "account changed"
            )
        );
        setSelectedAccount();
        refreshFragment();
        Tracker.track(new Action("android:phone:event56", VendorType.OMNITURE));

        if (getCurrentFragment() instanceof TradeReviewFragment) {
            Tracker.track(new Action("trade:review:account change", VendorType.ANALYTICS));
        }
    }

    private void refreshFragment() {
        if (getCurrentFragment() instanceof TradeReviewFragment) {
            ((TradeReviewFragment) getCurrentFragment()).onUpdateView();
        }
    }

    @Subscribe
    public void onOrderSaved(OrderSaveEvent result) {
        if (result.isSuccessful()) {
            finish();
        } else {
            ToastHelper.showToastLong(this, R.string.saved_order_error_msg);
            viewHolder.setViewEnabled(true, R.id.trade_save_button, R.id.trade_order_button);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        super.onLoginStateChanged(isLogin);
        if (!isLogin)
            finish();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (IcsLinearLayout.createViewOverride(name)) {
            View createdView = new IcsLinearLayout(context, attrs);
            ((IcsLinearLayout) createdView).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            return createdView;
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The definitions layout depends on the fragment and on whether the selected account is a
     * margin account. On the review, the request's option flag also picks between the option and
     * stock review layouts.
     */
    void startDefinitionsScreen() {
        String definitionsLayoutKey = "";
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EquityTradeFragment) {
            reportAnalyticsLinkClick("android:phone:trade:equity:definitions");
            definitionsLayoutKey = accountManager.isSelectedAccountMargin() ?
                DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_EDIT_MARGIN_ACCOUNT.toString() :
                DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_EDIT_CASH_ACCOUNT.toString();
        } else if (fragment instanceof OptionTradeFragment) {
            reportAnalyticsLinkClick("android:phone:trade:equity:definitions");
            definitionsLayoutKey = accountManager.isSelectedAccountMargin() ?
                DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_MARGIN_ACCOUNT.toString() :
                DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_EDIT_CASH_ACCOUNT.toString();
        } else if (fragment instanceof TradeReviewFragment) {
            reportAnalyticsLinkClick("android:phone:trade:equity:review:definitions");
            TradeRequest tradeRequest = ((BaseTradeFragment) fragment).getTradeRequest();
            definitionsLayoutKey = tradeRequest.isOption() ?
                (
                    accountManager.isSelectedAccountMargin() ?
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_REVIEW_MARGIN_ACCOUNT.toString() :
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_OPTION_REVIEW_CASH_ACCOUNT.toString()
                ) :
                (
                    accountManager.isSelectedAccountMargin() ?
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_REVIEW_MARGIN_ACCOUNT.toString() :
                        DefinitionsContract.DefinitionViewsLayout.TRADE_TICKET_STOCK_REVIEW_CASH_ACCOUNT.toString()
                );
        }

        startActivity(DefinitionActivity.Companion.createIntent(this, definitionsLayoutKey, DefinitionsContract.DefinitionViewType.LIST.toString()));
    }

    /*
     * A helper method used to record trade analytics when a user clicks on links
     */
    private void reportAnalyticsLinkClick(String link) {
        Tracker.track(new Tag(4, link));
        Tracker.track(new ViewState(link, VendorType.ALL));
    }

    /**
     * Only fires for stock or option entry forms and for the review; other fragments record
     * nothing when the buying power panel moves.
     */
    private void reportBuyingPowerAnalytics() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EquityTradeFragment || fragment instanceof OptionTradeFragment) {
            Tracker.track(new Tag(4, "android:phone:trade:equity:buying_power"));
        } else if (fragment instanceof TradeReviewFragment) {
            Tracker.track(new Tag(4, "android:phone:trade:equity:review:buying_power"));
        }
    }

    /**
     * Search fragments read the quote type from "extraQuoteType", so results match the selected
     * tab's instrument.
     */
    private Bundle getQuoteTypeForTabIndex() {
        Bundle bundle = new Bundle();
        bundle.putInt("extraQuoteType", getQuoteType());
        return bundle;
    }

    private int getQuoteType() {
        // Any index without its own case falls back to the stock quote type.
        switch (selectedTabIndex) {
            case TAB_INDEX_STOCK:
            default:
                return Quote.TYPE_STOCK;
            case TAB_INDEX_OPTION:
                return Quote.TYPE_OPTION;
            case TAB_INDEX_MUTUAL_FUND:
                return Quote.TYPE_FUND;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        handleTabClick(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Holds the mutual fund order. It comes from the intent or saved state, is refreshed from the
     * form presenter, and is cleared when going back to search.
     */
    public MutualFundTradeRequest mutualFundTradeRequest;

    /**
     * From the form it pulls a fresh request and data out of the presenter, storing both in the
     * fields as a side effect. From the review it returns the stored request. For any other
     * fragment it returns null.
     */
    private MutualFundTradeRequest getMutualFundTradeRequest() {
        MutualFundTradeRequest request = null;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MutualFundsTradeFormFragment) {
            MutualFundsTradeFormContract.Presenter presenter = ((MutualFundsTradeFormFragment) fragment).getPresenter();
            mutualFundTradeRequest = presenter.getMutualFundRequest();
            mutualFundData = presenter.getMutualFundsData();
            request = mutualFundTradeRequest;
        } else if (fragment instanceof MutualFundsTradeReviewFragment) {
            request = mutualFundTradeRequest;
        }
        return request;
    }

    /**
     * The review goes on the back stack so back returns to the form. The header and tabs are
     * switched before the commit, using the review instance itself.
     */
    private void goToMutualFundTradeReview() {
        mutualFundTradeRequest = getMutualFundTradeRequest();
        MutualFundsTradeReviewFragment reviewFragment = MutualFundsTradeReviewFragment.Companion.getInstance(mutualFundTradeRequest);
        updateActionItem(reviewFragment);
        startTransaction(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.trade_ticket_container, reviewFragment, TAG_MUTUAL_FUND_REVIEW)
            .addToBackStack(TAG_MUTUAL_FUND_REVIEW)
            .commit();
    }

    @Override
    public void onDialogDismissed(final String tag) {

    }

    @Override
    public void onDialogPositiveButtonClicked(final String tag) {
        switch (tag) {
            case DIALOG_KEY_ROUND_TRIP_DISCLAIMER:
                openTradeReview();
                break;
        }

    }

    @Override
    public void onDialogNegativeButtonClicked(final String tag) {
        switch (tag) {
            case DIALOG_KEY_ROUND_TRIP_DISCLAIMER:
                break;
        }
    }

    @Override
    public void onDialogNeutralButtonClicked(final String tag) {
        switch (tag) {
            case DIALOG_KEY_ROUND_TRIP_DISCLAIMER:
                startActivity(new Intent(this, PatternDayTraderLearnMoreActivity.class));
                break;
        }
    }

    /**
     * The header's CUSIP is copied onto the entry form's request before it is handed to the
     * review. The commit is added to the back stack, so back returns to the form and the
     * back-stack listener restores the entry layout. It is executed at once so getCurrentFragment
     * sees the review immediately.
     */
    private void openTradeReview() {
        Bundle args = new Bundle();
        args.putBoolean("IS_OPTION_TRADE", IS_OPTION);

        TradeReviewFragment fragment = new TradeReviewFragment();
        fragment.setArguments(args);
        TradeRequest req = ((BaseTradeFragment) getCurrentFragment()).getTradeRequest();
        req.setCusip(mTradeTicketHeader.getCurrentCusip());
        fragment.setTradeRequest(req);
        mTradeTicketHeader.performSnapQuoteAction(req == null ? false : req.isSnapQuoteDelayed());

        startTransaction(R.anim.trade_slide_up, R.anim.trade_slide_down)
            .replace(R.id.trade_ticket_container, fragment, TAG_REVIEW_ORDER)
            .addToBackStack(TAG_REVIEW_ORDER)
            .commit();

        mFragmentManager.executePendingTransactions();
    }

    /**
     * Reads the count for the selected account's id; handleButtonClick uses it in the disclaimer
     * text.
     */
    private int getRoundTripsCount() {
        return ApismBalances.INSTANCE.getRoundTripsCount(getSelectedAccount().getId());
    }
}
