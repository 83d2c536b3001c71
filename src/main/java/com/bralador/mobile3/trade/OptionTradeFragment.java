/*
 * Runs the option order ticket. With no trade request it shows only a prompt that opens the option
 * picker; once the picker returns a request, it shows one row per leg plus shared price, quantity
 * and order fields. Four text watchers feed edits back into the request through keyListener, and
 * onUpdateView writes the request back into the fields with the watchers paused so the two
 * directions don't loop. Event-bus callbacks attach symbols and quotes to legs, revalidate the
 * request and schedule bid/ask refreshes on two handlers. Picker state (strategy, expanded nodes,
 * interval, expiration positions) is carried through arguments, picker results and saved state
 * under the same keys.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.XplatTradeConverter;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.event.ActionEvent;
import com.bralador.mobile.event.BidUpdateEvent;
import com.bralador.mobile.event.LegDescriptionUpdateEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.RealTimeMDSQuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.StrategySelectorList;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.OptionPickerActivity;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.settings.TradeSettings;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.OptionLegSymbolUtil;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.StepperEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OptionTradeFragment extends BaseTradeFragment implements View.OnClickListener {

    /**
     * Passed as the final picker argument when an existing leg is edited; the chain-link and
     * add-option-leg launches pass an empty string instead.
     */
    public static final String CHAIN = "chain";
    /**
     * Each stepper press on the contract quantity field moves it by one contract.
     */
    public static final int OPTIONS_STEP_SIZE = 1;
    /**
     * Resolved once into mHolder in onCreateView; the fragment later reaches its views through
     * mHolder by these ids.
     */
    private static final int[] mViewIds = {R.id.select_option_chain_link, R.id.option_container,
            R.id.select_option_chain_container, R.id.progress_bar, R.id.add_option_leg,
            R.id.add_equity_leg, R.id.add_leg_container,
            R.id.trade_contract_qty, R.id.trade_price, R.id.activation_stop_market_price_container,
            R.id.activation_stop_market_price, R.id.trade_order_type,
            R.id.trade_expiration, R.id.trade_routing, R.id.trade_instruction,
            R.id.trade_additional_spinners_container, R.id.trade_instruction_container, R.id.trade_routing_container,
            R.id.trade_gtc_expiration_label, R.id.trade_gtc_expiration, R.id.activation_price_container,
            R.id.trade_activation_price, R.id.trade_price_container, R.id.trade_price_label,
            R.id.trade_gtc_expiration_container, R.id.trade_legs_layout, R.id.add_leg_container, R.id.net_ask, R.id.net_bid,
            R.id.net_mid, R.id.strategy_layout, R.id.strategy_name, R.id.strategy_footer,
            R.id.mid_price_container, R.id.strategy_image_icn
    };
    /**
     * Static and reloaded from resources in every onCreate, so all instances share the latest
     * copy. A leg's action type is matched against these labels by indexOf to pick the spinner
     * row.
     */
    private static List<String> mValues;
    private static List<String> mEquityValues;
    /**
     * The picker state below is sent to OptionPickerActivity on each launch, replaced from its
     * result, and written to the saved-state bundle so the picker reopens where it was.
     */
    private boolean[] expandedNodes;
    private StrategySelectorList.StrategyDO strategy;
    private ViewHolder mHolder;
    private LayoutInflater mInflater;
    /**
     * Initialised true and set true again only by the chain-link click; it is forwarded to every
     * picker launch.
     */
    private boolean addStandard = true;
    /**
     * Slots are fixed: 0 price, 1 contract quantity, 2 stop-market activation, 3 activation price.
     * onUpdateView relies on slot 1 being the quantity watcher.
     */
    private final OnTextChanged[] mOnTextChangeds = new OnTextChanged[4];
    /**
     * Rebuilt by addLegs with one holder per leg in leg order, so a holder's legNumber matches its
     * leg's index in the request.
     */
    private final ArrayList<BidAskHolder> bidAskHolders = new ArrayList<>();
    /**
     * Separate handlers let each refresh be cancelled and re-posted without removing the other
     * kind of pending refresh.
     */
    private final Handler mBidAskHandler = new Handler();
    private final Handler mQuantityHandler = new Handler();
    private int selectedInterval = 0;
    private int expirationDateStartPosition = 0;
    private int expirationDateEndPosition = 0;
    private final XplatTradeConverter xplatTradeConverter = new XplatTradeConverter();

    public static OptionTradeFragment newInstance(Bundle args) {
        OptionTradeFragment fragment = new OptionTradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String symbol = "";
        // Arguments are read only on first creation; after recreation the saved bundle, written by
        // onSaveInstanceState under the same keys, takes over. With neither, the fields keep their
        // defaults.
        if (savedInstanceState == null && null != getArguments()) {
            mTradeRequest = getArguments().getParcelable("tradeRequest");
            symbol = getArguments().getString("equitySymbol");
            strategy = getArguments().getParcelable("strategy");
            expandedNodes = getArguments().getBooleanArray("expandedNodes");
            selectedInterval = getArguments().getInt("selected_interval");
            expirationDateStartPosition = getArguments().getInt("expirationDateStartPosition");
            expirationDateEndPosition = getArguments().getInt("expirationDateEndPosition");
        } else if (savedInstanceState != null) {
            mTradeRequest = savedInstanceState.getParcelable("tradeRequest");
            symbol = savedInstanceState.getString("equitySymbol");
            strategy = savedInstanceState.getParcelable("strategy");
            expandedNodes = savedInstanceState.getBooleanArray("expandedNodes");
            selectedInterval = savedInstanceState.getInt("selected_interval");
            expirationDateStartPosition = savedInstanceState.getInt("expirationDateStartPosition");
            expirationDateEndPosition = savedInstanceState.getInt("expirationDateEndPosition");
        }
        equitySymbol = Symbol.createSymbol(symbol);

        // Spinner labels for option legs and for equity legs; addLegs picks one list per leg type.
        mValues = Lists.newArrayList(getResources().getStringArray(R.array.option_actions));
        mEquityValues = Lists.newArrayList(getResources().getStringArray(R.array.equity_actions));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ticket_trade_option, container, false);
        // Every later lookup through mHolder depends on the id being listed in mViewIds.
        mHolder = ViewHolder.resolveViewHolder(view, mViewIds);
        TDALog.v("@Trade", "Option Trade Fragment tradeRequest:" + mTradeRequest);

        //Sets listeners for the option chain link and the add leg buttons
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.select_option_chain_link), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.add_option_leg), this);
        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.add_equity_leg), this);

        // Setup the stepper edit text views with the instrument step sizes
        ((StepperEditText) mHolder.getView(R.id.trade_contract_qty)).setStepSize(OPTIONS_STEP_SIZE);

        // Each watcher reports changes of its field to keyListener, which routes by the view's id.
        mOnTextChangeds[0] = new OnTextChanged(keyListener, (TextView) mHolder.getView(R.id.trade_price), 4);
        mOnTextChangeds[1] = new OnTextChanged(keyListener, (TextView) mHolder.getView(R.id.trade_contract_qty), 4);
        mOnTextChangeds[2] = new OnTextChanged(keyListener, (TextView) mHolder.getView(R.id.activation_stop_market_price), 4);
        mOnTextChangeds[3] = new OnTextChanged(keyListener, (TextView) mHolder.getView(R.id.trade_activation_price), 4);
        // An edit of an existing order greys out and disables both add-leg buttons, hides their
        // row, and allows quantity changes only for a single-leg order or an account whose
        // isOrange is true.
        if (mTradeRequest != null && mTradeRequest.isEditTradeRequest()) {
            TextViewCompat.setTextAppearance(mHolder.getButton(R.id.add_equity_leg), R.style.Body2Text_Secondary);
            TextViewCompat.setTextAppearance(mHolder.getButton(R.id.add_option_leg), R.style.Body2Text_Secondary);
            mHolder.getView(R.id.add_option_leg).setEnabled(false);
            mHolder.getView(R.id.add_equity_leg).setEnabled(false);
            mHolder.getView(R.id.trade_contract_qty).setEnabled(isQuantityEnabled());
            mHolder.getView(R.id.add_leg_container)
                    .setVisibility(View.GONE);
            addLegs();
        }

        // Only the activation price field gets the option price filters here.
        mHolder.getTextView(R.id.trade_activation_price).setFilters(OPTION_PRICE_FILTERS);
        // Fills the inherited spinner and container fields from this layout before the first
        // onUpdateView.
        initializeSpinner();
        onUpdateView();
        addLegs();

        return view;
    }

    /**
     *  Updates the bid/ask of each leg and the net bid, ask and mid values
     */
    protected Runnable nUpdateBidAsk = new Runnable() {
        // The net values are written inside the loop, so with no legs the net bid, ask and mid
        // keep whatever text they had.
        public void run() {
            if (mTradeRequest != null) {
                for (BidAskHolder holder : bidAskHolders) {
                    holder.updateBidAsk();

                    mHolder.setTextViewText(R.id.net_bid, Format.formatNumber(mTradeRequest.getNetBid(), 1d));
                    mHolder.setTextViewText(R.id.net_ask, Format.formatNumber(mTradeRequest.getNetAsk(), 1d));
                    mHolder.setTextViewText(R.id.net_mid, Format.formatNumber(mTradeRequest.getNetMid(), 1d));
                }
            }
        }
    };

    /**
     * Rewrites each leg's symbol label from the current leg, which picks up changed quantities
     * after changeContractQty.
     */
    protected Runnable nUpdateQuantity = new Runnable() {
        public void run() {
            if (mTradeRequest != null) {
                for (BidAskHolder holder : bidAskHolders) {
                    holder.updateSymbolText();
                }
            }
        }
    };

    /**
     * Expects mTradeRequest to be non-null; onCreateView calls it only after checking that.
     */
    private boolean isQuantityEnabled() {
        return mTradeRequest.isSingleLeg() || mTradeRequest.getAccount().isOrange();
    }

    @Override
    protected void onUpdateView() {

        //Stops observing the fields while the updating is being performed.
        for (OnTextChanged onTextChanged : mOnTextChangeds) {
            onTextChanged.stopUpdating();
        }
        // Runs before the null check so an empty ticket still switches to the option chain prompt.
        setSelectOptionChainLink();

        if (mTradeRequest == null) {
            return;
        }

        setAddLegContainer();
        updateAdapters();
        updateBidAsk();

        // A focused field is left alone so text the user is typing is not overwritten; callers use
        // clearFocus first when the value must be replaced.
        if (!mHolder.getView(R.id.trade_contract_qty).hasFocus()) {
            mOnTextChangeds[1].stopUpdating();
            mHolder.setTextViewText(R.id.trade_contract_qty, "" + getContractQtyForTrade());
        }
        if (!mHolder.getView(R.id.trade_price).hasFocus()) {
            mHolder.setTextViewText(R.id.trade_price, Utils.formatNumber(mTradeRequest.getAbsolutePrice()));
        }

        // The strategy row is hidden for closing orders.
        mHolder.setViewVisible(R.id.strategy_layout, !mTradeRequest.isCloseOrder());
        mHolder.setTextViewText(R.id.strategy_name, mTradeRequest.getStrategy());
        mHolder.getImageView(R.id.strategy_image_icn).setImageResource(
                UiUtils.getDrawableId(getContext(), mTradeRequest.getStrategyIcon()));
        setPriceContainer(mHolder);
        updateAdditionalContainer();

        //Starts observing the fields now that the updating has been performed.
        for (OnTextChanged onTextChanged : mOnTextChangeds) {
            onTextChanged.startUpdating();
        }
    }

    /**
     * Rebuilds every leg row from scratch, so it must be called after any change to the leg list.
     * Each row's delete icon and action spinner carry the leg index as their tag.
     */
    private void addLegs() {
        if (mTradeRequest == null) {
            return;
        }

        final ViewGroup tradeLegsLayout = mHolder.getViewGroup(R.id.trade_legs_layout);
        tradeLegsLayout.removeAllViews();
        // Cleared together with the rows so the bid/ask runnables never refer to views that were
        // removed.
        bidAskHolders.clear();

        for (int i = 0; i < mTradeRequest.getLegs().size(); i++) {
            // Final copy of the index for use inside the click listeners.
            final int count = i;
            final TradeRequest.TradeLeg tradeLeg = mTradeRequest.getLegs().get(count);
            View view = mInflater.inflate(R.layout.item_trade_legs, tradeLegsLayout, false);
            final Spinner action = (Spinner) view.findViewById(R.id.option_action_leg);
            // In edit mode the action spinner is locked and its dropdown arrow, underline and the
            // delete icon are hidden.
            action.setEnabled(!(mTradeRequest.isEditTradeRequest()));
            action.setTag(count);
            final TextView symbolName = (TextView) view.findViewById(R.id.symbol_name);
            if (mTradeRequest.isEditTradeRequest()) {
                view.findViewById(R.id.dropdown_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.underlined).setVisibility(View.GONE);
            }
            symbolName.setText(OptionLegSymbolUtil.
                    createTradeLegSymbol(tradeLeg, getContext(), true, mTradeRequest.isEditTradeRequest()));
            InstrumentationCallbacks.setOnClickListenerCalled(symbolName, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a leg opens the picker with the whole request under
                    // OPTION_PICKER_EDIT; in edit mode nothing opens but the tap is still tracked.
                    if (!(mTradeRequest.isEditTradeRequest())) {
                        startActivityForResult(OptionPickerActivity.createIntent(getActivity(),
                                equitySymbol.getDisplayTicker(), addStandard, 3,
                                mTradeRequest, strategy, expandedNodes, selectedInterval, expirationDateStartPosition,
                                expirationDateEndPosition, CHAIN), TradeActivity.OPTION_PICKER_EDIT);
                    }

                    Tracker.track(new ViewState("android:trade:options:trade edit order leg", VendorType.ANALYTICS));

                }
            });
            ImageView deleteLeg = (ImageView) view.findViewById(R.id.image_icn);
            deleteLeg.setTag(count);
            if (mTradeRequest.isEditTradeRequest()) {
                deleteLeg.setVisibility(View.GONE);
            } else {
                deleteLeg.setVisibility(View.VISIBLE);
            }
            InstrumentationCallbacks.setOnClickListenerCalled(deleteLeg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the index at build time; deleteLeg calls addLegs again, so the
                    // remaining rows get fresh indices.
                    deleteLeg(((Integer) view.getTag()));
                }
            });

            // Option legs use the option action list and equity legs the equity list; the same
            // indexOf result is given to the adapter and to setSelection.
            if (tradeLeg.isOption()) {
                action.setAdapter(new TradeAdapterX(R.string.filter_prompt_trade_action, mValues,
                        mValues.indexOf(tradeLeg.getActionType()), action, mTradeRequest.isEditTradeRequest()));
                view.setTag(count);
                action.setSelection(mValues.indexOf(tradeLeg.getActionType()));
            } else {
                action.setAdapter(new TradeAdapterX(R.string.filter_prompt_trade_action, mEquityValues,
                        mEquityValues.indexOf(tradeLeg.getActionType()), action, mTradeRequest.isEditTradeRequest()));
                action.setSelection(mEquityValues.indexOf(tradeLeg.getActionType()));
            }

            TextView bid = (TextView) view.findViewById(R.id.bid);
            TextView ask = (TextView) view.findViewById(R.id.ask);
            // The holder remembers the ticker for the fallback quote lookup and the index for
            // reading the leg back from the request.
            BidAskHolder holder = new BidAskHolder(tradeLeg.getTicker(), bid, ask, symbolName, i);
            bidAskHolders.add(holder);
            bid.setTag(tradeLeg.getTicker());
            tradeLegsLayout.addView(view);

        }
    }

    /**
     * Removing before posting merges a burst of events into one pending run on the handler's
     * looper.
     */
    private void updateBidAsk() {
        mBidAskHandler.removeCallbacks(nUpdateBidAsk);
        mBidAskHandler.post(nUpdateBidAsk);
    }

    private void updateQuantity() {
        mQuantityHandler.removeCallbacks(nUpdateQuantity);
        mQuantityHandler.post(nUpdateQuantity);
    }


    /**
     * Ties one leg row's bid, ask and symbol views to that leg's index in the request.
     */
    class BidAskHolder {
        private String symbol;
        private TextView bidView;
        private TextView askView;
        private TextView symbolText;
        private int legNumber;

        public BidAskHolder(String s, TextView bid, TextView ask, TextView text, int number) {
            symbol = s;
            bidView = bid;
            askView = ask;
            symbolText = text;
            legNumber = number;
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * Starts from the quote of a Symbol built from the stored ticker. When the request is
         * flagged as realtime and this leg already has its own quote, that quote wins. If neither
         * yields a quote, the row keeps its previous text.
         */
        public void updateBidAsk() {
            Symbol symbol1 = Symbol.createSymbol(symbol);
            Quote quote = symbol1.getQuote();
            // prefer the leg's realtime quote when available
            if (mTradeRequest.isRealtimeSnapQuote && mTradeRequest.getLegAtPosition(legNumber).getQuote() != null) {
                quote = mTradeRequest.getLegAtPosition(legNumber).getQuote();
            }
            if (quote != null) {
                bidView.setText(Format.formatNumber(quote.getBid(), quote.getBid()));
                askView.setText(Format.formatNumber(quote.getAsk(), quote.getAsk()));
            }
        }

        /**
         * Reads the leg back by index, so it must run only while bidAskHolders matches the current
         * leg list.
         */
        public void updateSymbolText() {
            symbolText.setText(OptionLegSymbolUtil.createTradeLegSymbol(mTradeRequest.getLegAtPosition(legNumber), getContext(),
                    true, mTradeRequest.isEditTradeRequest()));
        }
    }

    /**
     * TextView key listener that updates trade calculations when value changes
     */
    private OnTextChanged.Listener keyListener = new OnTextChanged.Listener() {
        @Override
        public void onTextViewChanged(int requestId, TextView view, String text) {
            if (mTradeRequest == null) return;

            switch (view.getId()) {
                case R.id.trade_price:
                    try {
                        // Price: "1.25" sets price 1.25 and locks it; an empty field sets 0 and
                        // leaves the lock as it was; unparseable text only clears the lock and
                        // keeps the last price.
                        if (!Strings.isNullOrEmpty(text)) {
                            mTradeRequest.setPrice(Utils.parseDouble(text));
                            mTradeRequest.setLockPrice(true);
                        } else {
                            mTradeRequest.setPrice(0);
                        }
                    } catch (NumberFormatException exception) {
                        mTradeRequest.setLockPrice(false);
                    }

                    break;
                // Both activation fields feed the same activation price; empty text sets 0, and
                // unparseable text leaves the previous value.
                case R.id.activation_stop_market_price:
                case R.id.trade_activation_price:
                    try {
                        if (!Strings.isNullOrEmpty(text)) {
                            mTradeRequest.setActivationPrice(Utils.parseDouble(text));
                        } else {
                            mTradeRequest.setActivationPrice(0);
                        }
                    } catch (NumberFormatException exception) {
                        // ignore
                    }
                    break;
                case R.id.trade_contract_qty:
                    // Compared with the option leg's quantity so retyping the same number does not
                    // rewrite every leg.
                    int currentQty = mTradeRequest.getOptionLeg().getQuantity();

                    try {
                        // Example: option leg at 2, text "3" gives 3 contracts on option legs and,
                        // with a multiplier of 100, 300 shares on any equity leg; unparseable text
                        // resets all legs to 1 contract.
                        int qty = Utils.parseInt(text);
                        if (currentQty != qty) {
                            changeContractQty(qty);
                            updateQuantity();
                        }
                    } catch (NumberFormatException exception) {
                        changeContractQty(1);
                        updateQuantity();
                    }
                    break;
            }

            // validate the request
            validateTradeRequest(mTradeRequest, false);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those onCreate reads from both the arguments and the saved bundle.
        outState.putParcelable("tradeRequest", mTradeRequest);
        outState.putString("equitySymbol", equitySymbol.getTicker());
        outState.putParcelable("strategy", strategy);
        outState.putBooleanArray("expandedNodes", expandedNodes);
        outState.putInt("selected_interval", selectedInterval);
        outState.putInt("expirationDateStartPosition", expirationDateStartPosition);
        outState.putInt("expirationDateEndPosition", expirationDateEndPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data leaves both the request and the picker state
        // unchanged.
        if (null == data || resultCode != Activity.RESULT_OK) {
            return;
        }

        // Picker state is taken for any request code, with 0 as the default for the positions and
        // interval.
        strategy = data.getParcelableExtra("strategy");
        expandedNodes = data.getBooleanArrayExtra("expandedNodes");
        expirationDateStartPosition = data.getIntExtra("expirationDateStartPosition", 0);
        expirationDateEndPosition = data.getIntExtra("expirationDateEndPosition", 0);
        selectedInterval = data.getIntExtra("selected_interval", 0);

        // Both picker codes replace the request wholesale. With no legs or no option leg it is
        // invalidated; otherwise it is validated and rows are rebuilt. Focus is cleared first so
        // onUpdateView can rewrite the fields.
        if (requestCode == TradeActivity.OPTION_PICKER || requestCode == TradeActivity.OPTION_PICKER_EDIT) {
            clearFocus();
            mTradeRequest = data.getParcelableExtra("tradeRequest");

            //if the user clears the legs, for all cases.
            if (mTradeRequest.getLegs().size() == 0 || mTradeRequest.getOptionLeg() == null) {
                invalidateTradeRequest();
                onUpdateView();
                addLegs();
            } else {
                validateRequest(false);
                addLegs();
            }
        }
        // Runs for every accepted result, then resubscribes quotes for the current legs.
        onUpdateView();
        subscribeSymbols();
    }

    /**
     * Attaches a Symbol to every leg still lacking one whose ticker matches the event,
     * case-insensitively. The snap-quote flag turns false when any leg got its symbol from this
     * event. Until all legs have symbols the progress bar stays visible.
     */
    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        if (mTradeRequest == null) {
            return;
        }

        boolean isStreamingSnapQuote = true;
        for (TradeRequest.TradeLeg tradeLeg : mTradeRequest.getLegs()) {
            if (tradeLeg.getSymbol() == null && tradeLeg.getTicker().equalsIgnoreCase(event.symbol)) {
                tradeLeg.setSymbol(Symbol.createSymbol(event.symbol));
                isStreamingSnapQuote = false;
            }
        }

        if (mTradeRequest.isAllSymbolsSetOnLegs()) {
            mHolder.getView(R.id.progress_bar).setVisibility(View.GONE);
            // Once every leg has a symbol, the progress bar is hidden and the request is
            // validated.
            validateTradeRequest(mTradeRequest, isStreamingSnapQuote);

            // Refresh the streaming snapQuote
            if (mTradeRequest.isSnapQuoteDelayed()) {
                // A delayed snap quote unsubscribes this fragment from mgr and requests a realtime
                // snap quote for the request's ticker; otherwise the realtime flag is cleared so
                // BidAskHolder falls back to symbol quotes.
                mgr.unsubscribe(this);
                ApiFactory.getInstance().getQuotesApi().getRealtimeSnapQuote(mTradeRequest.getRealtimeSnapquoteTicker());
            } else {
                mTradeRequest.isRealtimeSnapQuote = false;
            }

            mFragmentHost.updateRealTimeSnapQuote(mTradeRequest.isSnapQuoteDelayed());
        } else {
            mHolder.getView(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the realtime quote on each leg with the same ticker. When every leg has one, the
     * request is flagged realtime, which makes BidAskHolder prefer leg quotes, and is validated
     * with the all-quotes flag.
     */
    @Subscribe
    public void onRealtimeQuoteUpdate(RealTimeMDSQuoteUpdateEvent event) {
        if (mTradeRequest != null && mTradeRequest.getLegs() != null) {
            for (TradeRequest.TradeLeg tradeLeg : mTradeRequest.getLegs()) {
                if (tradeLeg.getTicker().equalsIgnoreCase(event.getQuote().getTicker())) {
                    tradeLeg.setQuote(event.getQuote());
                }
            }

            if (mTradeRequest.isAllQuoteSetOnLegs()) {
                mTradeRequest.isRealtimeSnapQuote = true;
                validateRequest(true);
            }
        }
    }

    /**
     * Removes the leg at the given index while at least two legs exist and
     * isCoveredCallOptionRemoved allows it. Otherwise the whole request is invalidated and the
     * view redrawn.
     */
    public void deleteLeg(int position) {

        clearFocus();

        if (mTradeRequest.getLegs().size() > 1 && !mTradeRequest.isCoveredCallOptionRemoved(position)) {
            // Remove the leg
            Iterator<TradeRequest.TradeLeg> itr = mTradeRequest.getLegs().iterator();
            // The loop body runs at most once and removes by index, not through the iterator; for
            // legs [A, B] and position 1 the list becomes [A].
            while (itr.hasNext()) {
                TradeRequest.TradeLeg tradeLeg = itr.next();
                mTradeRequest.getLegs().remove(position);
                break;
            }

            // After a removal the price is unlocked and the GTD date is reset to the current time,
            // then the request is validated, quotes resubscribed and rows rebuilt.
            mTradeRequest.setLockPrice(false);
            mTradeRequest.setGTDDate(new Date());

            Tracker.track(new ViewState("android:trade:options:trade delete order leg", VendorType.ANALYTICS));
        } else {
            invalidateTradeRequest();
            onUpdateView();
            return;
        }
        validateRequest(false);
        subscribeSymbols();
        addLegs();
    }

    /**
     * Validates and then clears focus, so a following onUpdateView can rewrite every field.
     */
    private void validateRequest(boolean isAllQuotesSet) {
        validateTradeRequest(mTradeRequest, isAllQuotesSet);
        clearFocus();
    }

    /**
     * Opens the picker in edit mode when the action is "editOrderLegs", unless this is an edit of
     * an existing order. mTradeRequest must be non-null here.
     */
    @Subscribe
    public void editOptionLegFromOptionChainListener(ActionEvent event) {
        if ("editOrderLegs".equals(event.getAction()) && (!mTradeRequest.isEditTradeRequest())) {
            startActivityForResult(OptionPickerActivity.createIntent(getActivity(), equitySymbol.getDisplayTicker(),
                    addStandard, 3, mTradeRequest, strategy, expandedNodes, selectedInterval,
                    expirationDateStartPosition, expirationDateEndPosition, CHAIN
            ), TradeActivity.OPTION_PICKER_EDIT);
        }
    }

    /**
     * Assigns the inherited order type, time-in-force, instruction and routing spinners and their
     * containers from this layout.
     */
    private void initializeSpinner() {

        orderTypeSpinner = mHolder.getSpinner(R.id.trade_order_type);
        tifTypeSpinner = mHolder.getSpinner(R.id.trade_expiration);
        instructionTypeSpinner = mHolder.getSpinner(R.id.trade_instruction);
        instructionContainer = (FrameLayout) mHolder.getView(R.id.trade_instruction_container);
        routingTypeSpinner = mHolder.getSpinner(R.id.trade_routing);
        routingContainer = (FrameLayout) mHolder.getView(R.id.trade_routing_container);
    }

    /**
     * In edit mode the add-leg row is always hidden. Otherwise it shows only for a single-leg
     * order, and the strategy footer shows only for a multi-leg order in both modes.
     */
    private void setAddLegContainer() {

        if (mTradeRequest == null) return;

        if (mTradeRequest.isEditTradeRequest()) {
            //we don't want add_leg_container in edit trade.
            mHolder.getLinearLayout(R.id.add_leg_container).setVisibility(View.GONE);
            mHolder.setViewVisible(R.id.strategy_footer, mTradeRequest.isMultiLeg());
        } else {
            mHolder.setViewVisible(R.id.strategy_footer, mTradeRequest.isMultiLeg());
            mHolder.setViewVisible(R.id.add_leg_container, !mTradeRequest.isMultiLeg());
        }
    }

    /**
     * Bid and ask changes reach the leg rows through the coalesced handler post.
     */
    @Subscribe
    public void onBidAskUpdate(final BidUpdateEvent event) {
        updateBidAsk();
    }

    @Subscribe
    public void onLegDescriptionUpdate(final LegDescriptionUpdateEvent event) {
        updateQuantity();
    }

    /**
     * Without a request only the chain prompt shows and the host's trade button and realtime
     * snap-quote link are turned off. With a request the order container replaces the prompt.
     */
    private void setSelectOptionChainLink() {
        //If this is first time then show select option chain link
        if (mTradeRequest == null) {
            //make sure the first visible display is visible.
            mHolder.setViewVisible(R.id.select_option_chain_container, true);
            mHolder.setViewVisible(R.id.option_container, false);
            mFragmentHost.updateTradeLayoutButton(false);

            //disable the Refresh Quote Link
            mFragmentHost.updateRealTimeSnapQuote(false);
        } else {
            //show the trades container and hide the display
            mHolder.setViewVisible(R.id.select_option_chain_container, false);
            mHolder.setViewVisible(R.id.option_container, true);
            mFragmentHost.updateTradeLayoutButton(true);
        }
    }

    /**
     * Returns 0 when there is no request or no option leg.
     */
    private int getContractQtyForTrade() {
        if (mTradeRequest != null) {
            TradeRequest.TradeLeg leg = mTradeRequest.getOptionLeg();
            if (leg != null) {
                return leg.getQuantity();
            }
        }
        return 0;
    }

    /**
     * Converts contracts to shares using the option's quote multiplier, or 100 before the leg has
     * a Symbol. For example, 3 contracts at 100 give 300; the int cast drops any fraction. The
     * option leg must not be null.
     */
    private int getQuantityForEquity(int quantity, TradeRequest.TradeLeg option) {
        double multiplier = 100;

        if (option.getSymbol() != null) {
            multiplier = option.getSymbol().getQuote().getMultiplier();
        }

        return (int) (quantity * multiplier);
    }

    /**
     * Legs with asset type "E" get the share count; every other leg gets the contract count as is.
     */
    private void changeContractQty(int contractQty) {
        for (TradeRequest.TradeLeg leg : mTradeRequest.getLegs()) {
            if ("E".equalsIgnoreCase(leg.getAssetType())) {
                leg.setQuantity(getQuantityForEquity(contractQty, mTradeRequest.getOptionLeg()));
            } else {
                leg.setQuantity(contractQty);
            }
        }
    }

    private void updateAdditionalContainer() {
        // The additional spinners row follows a stored setting.
        if (TradeSettings.isOptionsSpecialInstructionsRoutingVisible()) {
            mHolder.setViewVisible(R.id.trade_additional_spinners_container, true);
        } else {
            mHolder.setViewVisible(R.id.trade_additional_spinners_container, false);
        }
    }


    /**
     * Clears focus from all four watched fields so onUpdateView no longer skips them.
     */
    private void clearFocus() {
        mHolder.getView(R.id.trade_price).clearFocus();
        mHolder.getView(R.id.trade_activation_price).clearFocus();
        mHolder.getView(R.id.activation_stop_market_price).clearFocus();
        mHolder.getView(R.id.trade_contract_qty).clearFocus();
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            // Starts a fresh request for the ticket's symbol with its legs emptied and opens the
            // picker under OPTION_PICKER.
            case R.id.select_option_chain_link:
                Tracker.track(new Tag(4, "android:trade:option chain"));
                Tracker.track(new ViewState("android:trade:options:entry-select option chain", VendorType.ALL));
                addStandard = true;
                TradeRequest request = new TradeRequest(equitySymbol.getTicker());
                request.getLegs().clear();

                startActivityForResult(OptionPickerActivity.createIntent(getActivity(), equitySymbol.getDisplayTicker(),
                        addStandard, 2, request, strategy, expandedNodes, selectedInterval,
                        expirationDateStartPosition, expirationDateEndPosition, ""), TradeActivity.OPTION_PICKER);
                break;
            case R.id.add_equity_leg:
                Tracker.track(new Tag(4, "android:trade:add equity"));
                // Takes the first leg as the option, builds an equity leg sized by
                // getQuantityForEquity, and replaces the current request with a new two-leg
                // request, equity first.
                TradeRequest.TradeLeg option = mTradeRequest.getLegs().get(0);
                int quantity = getQuantityForEquity(option.getQuantity(), option);
                TradeRequest.TradeLeg leg = new TradeRequest.TradeLeg(equitySymbol.getTicker(), quantity);
                leg.setSymbol(equitySymbol);
                mTradeRequest = new TradeRequest(Lists.newArrayList(leg, option));
                subscribeSymbols();
                validateRequest(false);
                addLegs();
                Tracker.track(new ViewState("android:trade:options:entry-add equity", VendorType.ANALYTICS));
                break;
            case R.id.add_option_leg:
                Tracker.track(new Tag(4, "android:trade:add option leg"));
                // Unlocks the price, then opens the picker with the current request and the
                // default strategy under OPTION_PICKER.
                mTradeRequest.setLockPrice(false);
                startActivityForResult(OptionPickerActivity.createIntent(getActivity(), equitySymbol.getDisplayTicker(),
                        addStandard, 2, mTradeRequest,
                        StrategySelectorList.getDefaultStrategy(), expandedNodes,
                        selectedInterval, expirationDateStartPosition, expirationDateEndPosition, ""),
                        TradeActivity.OPTION_PICKER);
                Tracker.track(new ViewState("android:trade:options:entry-add option leg", VendorType.ANALYTICS));
                break;
        }

        // Runs after every click, including ids the switch does not match.
        clearFocus();
        Tracker.track(new Tag(4, "android:phone:trade:option_chain"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks the option ticket view each time its view is created.
        Tracker.track(new ViewState("android:phone:trade:option:setup", VendorType.ALL));
    }
}
