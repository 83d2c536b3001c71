/*
 * Works out how many shares an investment amount buys at a given price per share, and returns the
 * quantity, price and amount to the activity that launched it. newInstance packs the starting
 * values into the arguments, onCreate reads them back, and onCreateView shows them and wires up
 * the listeners. Each edit to the price or amount field goes through keyListener into
 * updateQuantity, which recomputes and displays the quantity. When either field gains or loses
 * focus, that field is reformatted while the text listeners are paused. Pressing the done action
 * on the amount field calls onSubmit, which sets an OK result and finishes the activity.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.TradeTicketHeader;

public class TradeCalculatorFragment extends Fragment {
    public static final String ARG_SYMBOL = "symbol";
    public static final String ARG_PRICE = "price";
    public static final String ARG_QUANTITY = "quantity";
    public static final String ARG_TOTAL = "total";

    /**
     * Views that the fragment reaches through viewHolder; they are resolved once, from the
     * inflated layout, in onCreateView.
     */
    private static int[] VIEW_IDS = {
        R.id.trade_header,
        R.id.quantity_field,
        R.id.quantity_field_error,
        R.id.price_per_share,
        R.id.investment_amount
    };

    private ViewHolder viewHolder;
    private double mPrice;
    private double mTotal;
    private int mQuantity;
    /**
     * Index 0 watches the price field and index 1 the amount field; focusListener walks both
     * entries, so both are filled in onCreateView before any focus event can arrive.
     */
    private OnTextChanged[] mOnTextChangedListeners = new OnTextChanged[2];
    private String symbol;
    private TradeTicketHeader tradeTicketHeader;

    /**
     * The values travel in the argument bundle so that they survive re-creation of the fragment;
     * onSubmit reuses the same key constants for its result extras.
     */
    public static TradeCalculatorFragment newInstance(String symbol,int quantity, double price, double total) {
        TradeCalculatorFragment fragment = new TradeCalculatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SYMBOL, symbol);
        args.putInt(ARG_QUANTITY,quantity);
        args.putDouble(ARG_PRICE,price);
        args.putDouble(ARG_TOTAL,total);
        fragment.setArguments(args);
        return fragment;
    }

    public TradeCalculatorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, symbol stays null and the numbers stay zero, so the header is hidden
        // and the quantity shows "--".
        if (getArguments() != null) {
            symbol = getArguments().getString(ARG_SYMBOL);
            mQuantity = getArguments().getInt(ARG_QUANTITY);
            mPrice = getArguments().getDouble(ARG_PRICE);
            mTotal = getArguments().getDouble(ARG_TOTAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_calculator,container,false);
        viewHolder = ViewHolder.resolveViewHolder(view, VIEW_IDS);
        tradeTicketHeader = (TradeTicketHeader) viewHolder.getView(R.id.trade_header);

        if(symbol != null) {
            tradeTicketHeader.setSymbol(symbol);
            tradeTicketHeader.setViewMode(TradeTicketHeader.MODE_REVIEW);
        }
        else{
            viewHolder.setViewVisible(R.id.trade_header,false);
        }

        // Zero is treated as "not set", so the field is left empty rather than showing a price of
        // 0.
        if(mPrice != 0) { //if mPrice is already initialized, show it in the text field
            viewHolder.setTextViewText(R.id.price_per_share, Format.formatNumber(mPrice, mPrice));
        }
        if(mTotal != 0){ // if mTotal is already initialized
            viewHolder.setTextViewText(R.id.investment_amount, Format.formatInt(mTotal));
        }

        // Both branches of updateQuantity assign mQuantity, so the quantity passed in is always
        // replaced by one computed from price and total, or by 0.
        updateQuantity(); //get mQuantity initialized
        displayQuantityUpdate();

        // Sets both editable fields to decimal number input, each with its own filter set from
        // BaseTradeFragment.
        BaseTradeFragment.updateTextView(viewHolder, R.id.price_per_share, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, BaseTradeFragment.EQUITY_PRICE_FILTERS);
        BaseTradeFragment.updateTextView(viewHolder, R.id.investment_amount, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, BaseTradeFragment.INVESTMENT_AMOUNT_FILTERS);


        //Setting text listeners to textfields
        mOnTextChangedListeners[0] = new OnTextChanged(keyListener, viewHolder.getTextView(R.id.price_per_share),
                4);
        mOnTextChangedListeners[1] = new OnTextChanged(keyListener, viewHolder.getTextView(R.id.investment_amount),
                4);

        //set the keyboard return type to submit the data.
        viewHolder.getTextView(R.id.price_per_share).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Only the amount field gets DONE and doneListener, so submitting happens only from that
        // field; the price field moves on with NEXT.
        viewHolder.getTextView(R.id.investment_amount).setImeOptions(EditorInfo.IME_ACTION_DONE);

        viewHolder.getTextView(R.id.price_per_share).setImeActionLabel(getString(R.string.trade_calc_enter_button),EditorInfo.IME_ACTION_NEXT);
        viewHolder.getTextView(R.id.investment_amount).setImeActionLabel(getString(R.string.trade_calc_enter_button),EditorInfo.IME_ACTION_DONE);

        InstrumentationCallbacks.setOnFocusChangeListenerCalled(viewHolder.getTextView(R.id.price_per_share), focusListener);
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(viewHolder.getTextView(R.id.investment_amount), focusListener);
        viewHolder.getTextView(R.id.investment_amount).setOnEditorActionListener(doneListener);

        // Tapping the info header records an analytics tag and view state, then opens
        // TradeDefinitionsActivity.
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(R.id.layout_quote_enhancement_header_info), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.track(new Tag(4, "android:phone:menu:header:trade:information"));
                Tracker.track(new ViewState("android:phone:menu:header:trade:information", VendorType.ALL));

                Intent intent = new Intent(view.getContext(), TradeDefinitionsActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is assigned in onCreateView, so it stays null if the view has not been
        // created yet.
        if (tradeTicketHeader != null) {
            tradeTicketHeader.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tradeTicketHeader != null) {
            tradeTicketHeader.onPause();
        }
    }

    private OnTextChanged.Listener keyListener =  new OnTextChanged.Listener(){

        @Override
        public void onTextViewChanged(int eventType, TextView textView, String latestText) {

            switch (textView.getId()) {

                case R.id.price_per_share:
                    // The price is parsed as a double, but the amount goes through parseLong and
                    // is widened to double, so mTotal holds the whole-number value that
                    // Utils.parseLong returns.
                    mPrice = Utils.parseDouble(textView.getText().toString());
                    updateQuantity();
                    break;

                case R.id.investment_amount:
                    mTotal = Utils.parseLong(textView.getText().toString());
                    updateQuantity();
                    break;

            }
        }
    };

    /**
     *  Reformats the price and investment amount fields when their focus changes,
     *  pausing the text change listeners while the text is replaced.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            // The listeners are stopped so that replacing the text below does not feed back
            // through keyListener; they are restarted after the switch.
            for (OnTextChanged textChangedListener : mOnTextChangedListeners) {
                textChangedListener.stopUpdating();
            }

            switch (view.getId()) {
                case R.id.price_per_share:
                    // A zero price is left as typed rather than reformatted.
                    if (!(mPrice == 0.0)) {
                        viewHolder.setTextViewText(R.id.price_per_share, Format.formatNumber(mPrice, mPrice));
                    }
                    break;

                case R.id.investment_amount:
                    if (!(mTotal == 0.0)) {
                        viewHolder.setTextViewText(R.id.investment_amount, Format.formatInt(mTotal));
                    }
                    break;
            }

            for (OnTextChanged textChangedListener : mOnTextChangedListeners) {
                textChangedListener.startUpdating();
            }
        }
    };

    /**
     *  Submits the calculation when the done action is pressed.
     */
    private TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Returning true consumes DONE; any other action returns false, so default handling
            // still applies.
            switch(actionId){
                case EditorInfo.IME_ACTION_DONE:
                    onSubmit();
                    return true;
            }
            return false;
        }
    };

    private void updateQuantity(){

        // For example, a total of 1000 at price 25 gives 1000*100/(25*100) = 40; at price 0.5,
        // pricePerUnit becomes 10000 and the result is 2000.
        if(mTotal != 0 && mPrice != 0){
            double pricePerUnit = 100;
            if(mPrice < 1) pricePerUnit *= 100;
            double estQuantity = mTotal*pricePerUnit/(mPrice*pricePerUnit);// get calculated mQuantity


            // The quantity is capped at 9999999 and the error view is shown; for example, a total
            // of 1,000,000 at price 0.05 gives 20,000,000, which is capped.
            if(estQuantity > 9999999 ){
                viewHolder.setViewVisible(R.id.quantity_field_error,true);
                estQuantity = 9999999;
            }
            else{
                viewHolder.setViewVisible(R.id.quantity_field_error,false);
            }

            // The cast truncates toward zero: a total of 100 at price 30 gives 3.33, which becomes
            // 3.
            mQuantity = (int)estQuantity;
        } else {

            mQuantity = 0; //price or total = 0, then quantity = empty
        }

        displayQuantityUpdate();
    }
    private void displayQuantityUpdate() {
        // A zero quantity is shown as "--" rather than "0".
        viewHolder.setTextViewText(R.id.quantity_field, mQuantity == 0 ? "--" : Format.formatInt(mQuantity));
    }
    /**
     * This needs the fragment to be attached, since it calls getActivity without a check; the
     * keyboard is hidden only when the view exists, and then the host activity is finished.
     */
    private void onSubmit(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ARG_QUANTITY, mQuantity);
        returnIntent.putExtra(ARG_PRICE,mPrice);
        returnIntent.putExtra(ARG_TOTAL,mTotal);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        if(getView() != null){
            Utils.hideInputMethod(getActivity(), getView().getWindowToken());
        }
        getActivity().finish();
    }



}
