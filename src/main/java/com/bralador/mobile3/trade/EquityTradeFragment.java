/*
 * Equity order ticket screen that keeps a TradeRequest and its on-screen fields in step in both
 * directions. onCreate takes the request from the arguments or from saved state, and onCreateView
 * inflates the ticket and wires three text watchers that pass typed quantity, price and activation
 * price through keyListener into the request, revalidating after each edit. onUpdateView goes the
 * other way, writing request values into the fields with the watchers paused so the writes are not
 * read back as edits. Quote events from the message bus attach symbols and quotes to the legs and
 * revalidate, and the calculator activity's result replaces quantity and price. onCreate must have
 * set mTradeRequest before onCreateView, which dereferences it without a null check.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.event.ClearFocusEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.RealTimeMDSQuoteUpdateEvent;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.tdacommon.analytics.vendor.Clickstream;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.activities.TradeCalculatorActivity;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.StepperEditText;
import com.bralador.xplat.core.ClickstreamTrackingEvents;

import java.util.HashMap;

public class EquityTradeFragment extends BaseTradeFragment implements View.OnClickListener {
    public static final String TAG = EquityTradeFragment.class.getSimpleName();
    /**
     * Given to the quantity StepperEditText as its step size in onCreateView.
     */
    public static final int STOCK_STEP_SIZE = 100;

    //@formatter:off
    private static int[] mViewIds = new int[] {
            R.id.trade_header,
            R.id.trade_action,
            R.id.trade_order_type,
            R.id.trade_quantity_container,
            R.id.activation_price_container,
            R.id.trade_price_container,
            R.id.trade_quantity,
            R.id.trade_price,
            R.id.trade_price_label,
            R.id.trade_quantity_label,
            R.id.trade_activation_price,
            R.id.trade_expiration,
            R.id.trade_instruction,
            R.id.trade_gtc_expiration,
            R.id.trade_gtc_expiration_label,
            R.id.trade_gtc_expiration_container,
            R.id.trade_calculator_button,
            R.id.progress_bar,
            R.id.trade_ticket_container,
            R.id.ticket_trade_equity,
            R.id.fractional_disclaimer_layout,
            R.id.fractional_disclaimer_header,
            R.id.fractional_review_disclaimer,
            R.id.trade_frame_layout,
            R.id.dropdown_arrow,
            R.id.underlined,
    };
    //@formatter:on

    private ViewHolder mHolder;
    /**
     * Slots are the price (0), quantity (1) and activation price (2) watchers, filled in
     * onCreateView; onUpdateView loops over all three, so it depends on that having run.
     */
    private OnTextChanged[] mOnTextChangeds = new OnTextChanged[3];

    /**
     * onCreate reads the "tradeRequest" parcelable and the "equitySymbol" string from these
     * arguments on a fresh start.
     */
    public static EquityTradeFragment newInstance(Bundle arguments) {
        EquityTradeFragment instance = new EquityTradeFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Turns text from the three numeric fields into request values; text that the Utils parser
     * rejects with NumberFormatException stores 0 rather than keeping the previous value.
     */
    private OnTextChanged.Listener keyListener = new OnTextChanged.Listener() {

        @Override
        public void onTextViewChanged(int id, TextView view, String text) {

            // Edits that arrive before a request is loaded are dropped without validation.
            if (mTradeRequest == null) {
                return;
            }

            switch (view.getId()) {
            case R.id.trade_quantity:
                try {
                    mTradeRequest.getOrderLeg1().setQuantity(Utils.parseInt(text));
                } catch (NumberFormatException e) {
                    mTradeRequest.getOrderLeg1().setQuantity(0);
                }
                break;
            case R.id.trade_price:
                // One price field serves three purposes, checked in this order: trailing stop
                // dollars, trailing stop percent (parsed as an int), then limit price; when none
                // applies the text is ignored.
                if (mTradeRequest.isShowStopParam() && mTradeRequest.isTStopDollar()) {
                    try {
                        mTradeRequest.setTStopDollar(Utils.parseDouble(text));
                    } catch (NumberFormatException e) {
                        mTradeRequest.setTStopDollar(0);
                    }
                } else if (mTradeRequest.isShowStopParam() && mTradeRequest.isTStopPercent()) {
                    try {
                        mTradeRequest.setTStopPercent(Utils.parseInt(text));
                    } catch (NumberFormatException e) {
                        mTradeRequest.setTStopPercent(0);
                    }
                } else if (mTradeRequest.isShowLimitPrice()) {
                    try {
                        mTradeRequest.setPrice(Utils.parseDouble(text));
                        // Only a limit price that parsed is locked; a failed parse sets the price
                        // to 0 without locking it.
                        mTradeRequest.setLockPrice(true);
                    } catch (NumberFormatException e) {
                        mTradeRequest.setPrice(0);
                    }
                }
                break;
            case R.id.trade_activation_price:
                try {
                    mTradeRequest.setActivationPrice(Utils.parseDouble(text));
                } catch (NumberFormatException e) {
                    mTradeRequest.setActivationPrice(0);
                }
                break;
            }

            // Runs after every edit, including price text that no branch stored.
            validateTradeRequest(mTradeRequest, false);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the arguments, while a restore reads the saved bundle and rebuilds
        // the symbol from leg 1's ticker rather than from "equitySymbol"; with neither, both
        // fields stay as they are.
        if (getArguments() != null && savedInstanceState == null) {
            mTradeRequest = getArguments().getParcelable("tradeRequest");
            equitySymbol = Symbol.createSymbol(getArguments().getString("equitySymbol"));
        } else if (savedInstanceState != null) {
            mTradeRequest = savedInstanceState.getParcelable("tradeRequest");
            // The restore path relies on onSaveInstanceState having stored a non-null request
            // under this key.
            equitySymbol = Symbol.createSymbol(mTradeRequest.getOrderLeg1().getTicker());
        }
        TDALog.v("@Trade", "Equity Trade Fragment tradeRequest:" + mTradeRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached to the container
        // by the fragment framework.
        View view = inflater.inflate(R.layout.ticket_trade_equity, container, false);
        // mHolder lookups cover the ids listed in mViewIds; ids not in that list, such as
        // trade_instruction_container, are found directly on view.
        mHolder = new ViewHolder(view, mViewIds);

        actionTypeSpinner1 = (Spinner) view.findViewById(R.id.trade_action);
        orderTypeSpinner = (Spinner) view.findViewById(R.id.trade_order_type);
        tifTypeSpinner = (Spinner) view.findViewById(R.id.trade_expiration);
        instructionTypeSpinner = (Spinner) view.findViewById(R.id.trade_instruction);
        instructionContainer = (FrameLayout) view.findViewById(R.id.trade_instruction_container);

        StepperEditText quantity = (StepperEditText) view.findViewById(R.id.trade_quantity);
        quantity.setStepSize(STOCK_STEP_SIZE);
        mHolder.getTextView(R.id.trade_quantity).setFilters(QUANTITY_FILTERS);
        mHolder.getTextView(R.id.trade_price).setFilters(EQUITY_PRICE_FILTERS);
        mHolder.getTextView(R.id.trade_activation_price).setFilters(EQUITY_PRICE_FILTERS);
        
        // Each watcher reports to keyListener; onUpdateView stops and restarts them around its own
        // writes.
        mOnTextChangeds[0] = new OnTextChanged(keyListener, mHolder.getTextView(R.id.trade_price), 4);
        mOnTextChangeds[1] = new OnTextChanged(keyListener, mHolder.getTextView(R.id.trade_quantity), 4);
        mOnTextChangeds[2] = new OnTextChanged(keyListener, mHolder.getTextView(R.id.trade_activation_price), 4);

        InstrumentationCallbacks.setOnClickListenerCalled(mHolder.getView(R.id.fractional_disclaimer_layout), this);
        // For an edit of an existing order, the dropdown arrow and underline are hidden.
        if (mTradeRequest.isEditTradeRequest()) {
            mHolder.getView(R.id.dropdown_arrow).setVisibility(View.GONE);
            mHolder.getView(R.id.underlined).setVisibility(View.GONE);
        }

        View calculatorButton = mHolder.getView(R.id.trade_calculator_button);
        // The calculator button may be absent from the inflated layout, in which case no
        // calculator listener is attached.
        if (calculatorButton != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(calculatorButton, tradeCalcListener);
        }

        LinearLayout fractionalDisclaimer = (LinearLayout) view.findViewById(R.id.fractional_disclaimer_layout);
        if (mTradeRequest.isShowFractionalPositionDisclaimer()) {
            fractionalDisclaimer.setVisibility(View.VISIBLE);
        } else {
            fractionalDisclaimer.setVisibility(View.GONE);
        }

        // Fields are filled from the request before symbols are subscribed and the host is
        // updated.
        onUpdateView();
        subscribeSymbols();
        mFragmentHost.updateTradeLayoutButton(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same key that onCreate reads back on restore.
        savedInstanceState.putParcelable("tradeRequest", mTradeRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.fractional_disclaimer_layout:
            TextView header = mHolder.getTextView(R.id.fractional_disclaimer_header);
            // Toggles the disclaimer text; the header's end drawable (index 2 of the relative
            // compound drawables: start, top, end, bottom) is then set to level 1 while the text
            // is shown and 0 while hidden.
            mHolder.setViewVisible(R.id.fractional_review_disclaimer, !mHolder.isViewVisible(R.id.fractional_review_disclaimer));
            Drawable containerDrawable = header.getCompoundDrawablesRelative()[2];
            containerDrawable.setLevel(mHolder.isViewVisible(R.id.fractional_review_disclaimer) ? 1 : 0);
            mHolder.setTextViewText(R.id.fractional_review_disclaimer, R.string.fractional_shares_content);
            if (mHolder.isViewVisible(R.id.fractional_review_disclaimer)) {
                // The scroll is posted rather than run at once, so it happens after the newly
                // shown text has been laid out and the scroll view's full height is known.
                MessageBus.getHandler().post(new Runnable() {
                    public void run() {
                        ((ScrollView) mHolder.getView(R.id.trade_frame_layout)).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onUpdateView() {
        // For every field that is being updated, we must stop any pending events so the user
        // sees the updated fields instantly regardless of the time the timer was at.
        for (OnTextChanged onTextChanged : mOnTextChangeds) {
            onTextChanged.stopUpdating();
        }

        // Returning here skips startUpdating, so the watchers stay stopped until a later call gets
        // past this check.
        if (!mTradeRequest.isOrderLeg1SymbolSet()) {
            return;
        }

        updateAdapters();
        mHolder.setTextViewText(R.id.trade_quantity_label, mTradeRequest.labelForQuantityField1());
        mHolder.setViewVisible(R.id.trade_quantity_container, true);

        // The quantity is overwritten only when a reset is forced or the field lacks focus, so a
        // refresh driven by quotes does not replace digits the user is typing.
        if (mTradeRequest.isForceResetTradeFields() || ! mHolder.getView(R.id.trade_quantity).hasFocus()) {
            mHolder.setTextViewText(R.id.trade_quantity, "" + mTradeRequest.getOrderLeg1().getQuantity());
        }
        
        setPriceContainer(mHolder);
        // The force flag is one-shot: it applies to this refresh only.
        mTradeRequest.setForceResetTradeFields(false);
        
        for (OnTextChanged onTextChanged : mOnTextChangeds) {
            onTextChanged.startUpdating();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:menu:header:trade", VendorType.ALL));
        Utils.hideInputMethod(getActivity(), getView().getWindowToken());
    }

    private View.OnClickListener tradeCalcListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            HashMap<String, String> contentItems = new HashMap<String, String>();
            contentItems.put("value", "calculator opened");
            Tracker.track(Clickstream.event(ClickstreamTrackingEvents.TRADE, "trade", contentItems));
            Tracker.track(new Tag(42, "calculator opened"));

            // The calculator receives leg 1's ticker and quantity, the request's absolute price,
            // and 0.0; its answer comes back in onActivityResult under CODE_CALCULATOR.
            Intent tradeCalcIntent = TradeCalculatorActivity.createIntent(getActivity(), 
                    mTradeRequest.getOrderLeg1().getTicker(), mTradeRequest.getOrderLeg1().getQuantity(), 
                    mTradeRequest.getAbsolutePrice(), 0.0);
            startActivityForResult(tradeCalcIntent, TradeActivity.CODE_CALCULATOR);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case TradeActivity.CODE_CALCULATOR:
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras default to 0, which is then stored as the quantity or price.
                int quantity = data.getIntExtra("quantity", 0);
                double price = data.getDoubleExtra("price", 0);
                mTradeRequest.getOrderLeg1().setQuantity(quantity);
                mTradeRequest.setPrice(price);
                // Except for "Stop Limit" orders (matched case-insensitively), the activation
                // price follows the new price; for example, a limit order given price 12.5 ends
                // with both price and activation price at 12.5, while a stop limit keeps its
                // entered activation price.
                if (!mTradeRequest.getOrderType().equalsIgnoreCase("Stop Limit")) {
                    mTradeRequest.setActivationPrice(price);
                }
                // Forcing a reset makes the next onUpdateView rewrite the quantity even if its
                // field has focus.
                mTradeRequest.setForceResetTradeFields(true);
                validateTradeRequest(mTradeRequest, false);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        callValidateRequest(event.symbol);
    }

    /**
     * Walks every leg: a leg with no symbol, or any leg while forceUpdate is set, gets a symbol
     * only if its ticker matches the quote's symbol, case-insensitively, and that match clears
     * forceUpdate. A leg that already has a symbol, when forceUpdate is off, takes the second
     * branch whatever the quote's symbol is. It then validates once per such leg, so a request
     * with two such legs is validated twice per quote.
     */
    private void callValidateRequest(String symbol) {
        if (mTradeRequest == null) {
            return;
        }

        for (TradeRequest.TradeLeg optionLeg : mTradeRequest.getLegs()) {
            if (optionLeg.getSymbol() == null || forceUpdate) {
                if (optionLeg.getTicker().equalsIgnoreCase(symbol)) {
                    optionLeg.setSymbol(Symbol.createSymbol(symbol));
                    validateTradeRequest(mTradeRequest, false);
                    forceUpdate = false;
                }
            } else {
                // With a delayed snap quote, this fragment unsubscribes from mgr and asks the
                // quotes API for a realtime snap quote of the request's realtime ticker.
                if (mTradeRequest.isSnapQuoteDelayed()) {
                    mgr.unsubscribe(this);
                    ApiFactory.getInstance().getQuotesApi().getRealtimeSnapQuote(mTradeRequest.getRealtimeSnapquoteTicker());
                }
                mFragmentHost.updateRealTimeSnapQuote(mTradeRequest.isSnapQuoteDelayed());
                validateTradeRequest(mTradeRequest, true);
            }
        }
    }

    @Subscribe
    public void onRealtimeQuoteUpdate(RealTimeMDSQuoteUpdateEvent event) {
        // Each quote is stored on every leg whose ticker matches, case-insensitively; the request
        // is marked realtime and validated only once all legs hold a quote, so a two-leg order
        // waits for both tickers.
        if (mTradeRequest != null && mTradeRequest.getLegs() != null) {
            for (TradeRequest.TradeLeg optionLeg : mTradeRequest.getLegs()) {
                if (optionLeg.getTicker().equalsIgnoreCase(event.getQuote().getTicker())) {
                    optionLeg.setQuote(event.getQuote());
                }
            }
            if (mTradeRequest.isAllQuoteSetOnLegs()) {
                mTradeRequest.isRealtimeSnapQuote = true;
                validateTradeRequest(mTradeRequest, false);
            }
        }
    }

    @Subscribe
    public void onClearFocusEvent(ClearFocusEvent event) {
        // Forcing the reset makes onUpdateView rewrite the quantity field even if it still has
        // focus.
        mTradeRequest.setForceResetTradeFields(true);
        onUpdateView();
    }
}
