/*
 * Lets the user edit one option leg of a trade with four spinners (expiration, strike, put/call
 * and action) and hands the edited leg back to the hosting activity. The leg arrives as a
 * parcelable argument. onResume subscribes to the event bus and requests the option chain for the
 * underlying, with the spinners disabled until onOptionChain supplies the expiration months.
 * Selections cascade: a new expiration reloads the strikes, a new strike reloads the call/put
 * quotes, and every choice ends in updateSymbol, which rebuilds the ticker and moves the level 1
 * quote subscription. Each adapter's refreshSelection preselects the entry whose values appear in
 * the current ticker string.
 */
package com.bralador.mobile3.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.OptionChainXplatEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile.tdacommon.input.SimpleOnItemSelectedListener;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.util.FormatUtils;
import com.bralador.mobile3.util.PromptRowRenderer;
import com.bralador.mobile3.util.OptionLegSymbolUtil;
import com.bralador.mobile3.views.TradeTicketHeader;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.PutCallIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptionLegEditorFragment extends BaseFragment {
    /**
     * Expiration dates are matched as substrings of the ticker in this two-digit month, day and
     * year form.
     */
    private static SimpleDateFormat expirationFormat = new SimpleDateFormat("MMddyy", Locale.US);
    /**
     * The order of this list defines the action spinner indexes; ActionAdapter finds the leg's
     * action type here with indexOf.
     */
    private static List<String> actionTypes = Lists.newArrayList(new String[] {"Buy To Open","Buy To Close","Sell To Open","Sell To Close"});

    /**
     * The closed spinner row shows the prompt label plus the chosen action, and the dropdown rows
     * show the plain action text.
     */
    public class ActionAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        protected List<String> actions = new ArrayList<String>();
        int labelRes;
        ViewFinder views;

        private final int[] viewIds = new int[] { R.id.prompt_text, R.id.selection };

        public ActionAdapter(int labelRes, List<String> actions) {
            this.labelRes = labelRes;
            this.actions = actions;
            // At this point the adapter is not yet attached to the spinner, which is why
            // setupActionSpinner calls refreshSelection again after setAdapter.
            refreshSelection();
        }

        public void refreshSelection() {
            // indexOf returns -1 for an action type not in the list, and max clamps that to 0,
            // which is "Buy To Open".
            int i = Math.max(0, OptionLegEditorFragment.actionTypes.indexOf(tradeLeg.getActionType()));
            optionViews.getSpinner(R.id.action).setSelection(i);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() { return actions.size(); }
        @Override
        public String getItem(int position) { return actions.get(position); }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.dialog_item_select, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position) + "");
            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.item_trade_prompt, parent, false);
            }
            // A new ViewFinder is built on every call, because a recycled convertView must be
            // looked up again.
            views = new ViewFinder(convertView, viewIds);
            views.setText(R.id.prompt_text, labelRes);
            views.getTextView(R.id.selection).setText(getItem(position));
            return convertView;
        }
    }
    /**
     * Adapter for OptionTypes
     */
    public class OptionTypeAdapter extends BaseAdapter {
        protected LayoutInflater inflater;

        private PromptRowRenderer rowRenderer = new PromptRowRenderer(getTitleResId());

        protected List<OptionQuote> quotes = new ArrayList<OptionQuote>();

        public OptionTypeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            refreshSelection();
        }

        public void refreshSelection() {
            // This holds the fragment's optionQuotes list by reference, so the clear and adds in
            // updateOptionQuotes become visible when notifyDataSetChanged runs.
            quotes = optionQuotes;
            // Select the put entry when the ticker has a 'P' after its '_'
            int selection = ticker.indexOf('P', ticker.indexOf('_')) != -1 ? 1 : 0;
            // Index 0 for call and 1 for put follows the call-then-put order in which
            // updateOptionQuotes fills the list.
            optionViews.getSpinner(R.id.option_type).setSelection(selection);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { return quotes.size(); }

        @Override
        public OptionQuote getItem(int position) { return quotes.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = inflater.inflate(R.layout.dialog_item_select, parent, false);

            ((TextView)convertView).setText(describeOption(position));
            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rowRenderer.getView(position, convertView, parent, describeOption(position));
        }

        private String describeOption(int position) {
            // Any indicator other than CALL is labelled "Put".
            return getItem(position).getPutCallIndicator() == PutCallIndicator.CALL ? "Call" : "Put";
        }

        public int getTitleResId() { return R.string.option_type_lbl; }
    }

    /**
     * Adapter for Strike prices
     */
    public class StrikeAdapter extends BaseAdapter {
        protected LayoutInflater inflater;

        private PromptRowRenderer rowRenderer = new PromptRowRenderer(getTitleResId());

        protected List<OptionPairs> pairs = new ArrayList<OptionPairs>();

        public StrikeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            refreshSelection();
        }

        public void refreshSelection() {
            // This must be re-read on every refresh, because updateStrikes replaces strikePairs
            // with a different list rather than mutating it.
            pairs = strikePairs;
            String strikeFromTicker = ticker.split("_")[1];
            // The strike is whatever follows the C, or the P when no C is present; for example, a
            // part after '_' of "X12C45.5" yields "45.5". If neither letter occurs, indexOf gives
            // -1 and the whole part is kept.
            strikeFromTicker = strikeFromTicker.substring(strikeFromTicker.indexOf(!strikeFromTicker.contains("C") ? "P" : "C")+1);
            int selection = 0;
            for (int i=0; i<pairs.size(); i++) {
                String strike = Format.STRIKE.format(pairs.get(i).getStrike());
                // The match needs exact string equality with Format.STRIKE output; when nothing
                // matches, the first strike stays selected.
                if(strikeFromTicker.equals(strike)) {
                    selection = i;
                    break;
                }
            }
            optionViews.getSpinner(R.id.strike).setSelection(selection);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { return pairs.size(); }

        @Override
        public OptionPairs getItem(int position) { return pairs.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item_select, parent, false);
            }

            ((TextView) convertView).setText(Format.formatPrice(Double.valueOf(getItem(position).getStrike())));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rowRenderer.getView(position, convertView, parent, Format.formatPrice(getItem(position).getStrike()));
        }

        public int getTitleResId() { return R.string.strike_lbl; }
    }

    /**
     * Adapter for Expirations
     */
    public class ExpirationAdapter extends BaseAdapter {
        protected LayoutInflater inflater;

        private PromptRowRenderer rowRenderer = new PromptRowRenderer(getTitleResId());

        protected List<OptionSeriesMonths> months = new ArrayList<OptionSeriesMonths>();

        public ExpirationAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            refreshSelection();
        }

        public void refreshSelection() {
            months = expirationMonths;
            int selection = 0;
            // For a non-standard ticker only months whose getIsStandard is false can match, while
            // a standard ticker accepts any month with a matching date.
            boolean standardOption = !Symbol.createSymbol(tradeLeg.getTicker()).isNonStandardOption();
            for (int i=0; i<months.size(); i++) {
                if(ticker.contains(expirationFormat.format(months.get(i).getExpirationDate())) && (standardOption || !standardOption && !months.get(i).getIsStandard())) {
                    selection = i;
                    break;
                }
            }
            optionViews.getSpinner(R.id.expiration).setSelection(selection);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { return months.size(); }

        @Override
        public OptionSeriesMonths getItem(int position) { return months.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item_select, parent, false);
            }

            OptionSeriesMonths osm = getItem(position);
            // Non-standard series get a second line reading "NS - " followed by the deliverable
            // note, with a red bold style on "NS".
            if(osm.getIsStandard()) {
                ((TextView) convertView).setText(osm.getOptionSeriesDescription());
            } else {
                ((TextView)convertView).setText(
                    FormatUtils.formatStyled(getContext(), "%1\n%2 - %3",
                        new String[] {
                            osm.getOptionSeriesDescription(),
                            "NS",
                            osm.getDeliverableNote()
                        }, new int[] {
                            R.style.TextAppearance_App_16,
                            R.style.TextAppearance_App_12_Bold_Red,
                            R.style.TextAppearance_App_12
                        }
                    )
                );
            }

            return convertView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rowRenderer.getView(position, convertView, parent, getItem(position).getOptionSeriesDescription());
        }

        public int getTitleResId() { return R.string.expiration_lbl; }
    }

    /**
     * These three lists feed the adapters' refreshSelection; onOptionChain and updateStrikes
     * replace the first two, and updateOptionQuotes mutates the third in place.
     */
    private ArrayList<OptionSeriesMonths> expirationMonths = new ArrayList<OptionSeriesMonths>();
    private ArrayList<OptionPairs> strikePairs = new ArrayList<OptionPairs>();
    private ArrayList<OptionQuote> optionQuotes = new ArrayList<OptionQuote>();

    /**
     * Holds the option symbol currently being edited; it starts as the leg's ticker and is used
     * for quote subscriptions and for matching quote events.
     */
    private String ticker;
    private String underlyingSymbol;

    private ViewFinder optionViews;
    private TradeTicketHeader header;

    private ExpirationAdapter expirationAdapter;
    private StrikeAdapter strikeAdapter;
    private OptionTypeAdapter optionTypeAdapter;

    private String getSelectedAction() { return (String)optionViews.getSpinner(R.id.action).getSelectedItem(); }

    private TradeRequest.TradeLeg tradeLeg;

    private void updateOptionQuotes() {
        // This depends on the strike spinner already having a selection. Each missing side of the
        // pair is skipped, so the list can hold zero, one or two quotes.
        OptionPairs pair = (OptionPairs) optionViews.getSpinner(R.id.strike).getSelectedItem();
        optionQuotes.clear();
        if (pair.getCall() != null) {
            optionQuotes.add(pair.getCall());
        }
        if (pair.getPut() != null) {
            optionQuotes.add(pair.getPut());
        }
        optionTypeAdapter.refreshSelection();
    }

    private void updateStrikes() {
        // Takes the strikes of whichever expiration month is currently selected.
        strikePairs = ((OptionSeriesMonths)optionViews.getSpinner(R.id.expiration).getSelectedItem()).getOptionPairs();
        strikeAdapter.refreshSelection();
    }

    private void updateSymbol() {
        final OptionSeriesMonths expiration = (OptionSeriesMonths)optionViews.getSpinner(R.id.expiration).getSelectedItem();
        final OptionPairs strike = (OptionPairs)optionViews.getSpinner(R.id.strike).getSelectedItem();
        final OptionQuote quote = (OptionQuote)optionViews.getSpinner(R.id.option_type).getSelectedItem();

        boolean changed = false;
        final String oldTicker = ticker;
        // The ticker changes only when all three option spinners have a selection; otherwise the
        // previous ticker is kept.
        if (expiration != null && strike != null && quote != null) {
            ticker = quote.getBase().getSymbol();
            tradeLeg.setTicker(ticker);
            refreshOptionSymbol();
        }

        // The leg is given the ticker even when no full selection exists, so it always matches the
        // ticker field.
        tradeLeg.setTicker(ticker);

        // The subscription for the old ticker is removed before the new one is added, which also
        // happens when the ticker did not change. Streaming data is re-requested only if either
        // call reported a change.
        changed |= oldTicker != null && Base.getSubscriptionManager().removeLevel1(this, oldTicker);
        changed |= ticker != null && Base.getSubscriptionManager().addLevel1(this, ticker);

        if(changed)
            Base.getSubscriptionManager().getStreamingData();
    }

    private void refreshOptionSymbol() {
        optionViews.setText(R.id.option_symbol, OptionLegSymbolUtil.createTradeLegSymbol(tradeLeg, getContext(), false, false));
    }

    public void returnResult() {
        final Intent result = new Intent();
        // The original symbol and action from newInstance travel with the edited leg, so the
        // receiver can tell which leg was replaced; this only sets the result and does not finish
        // the activity.
        result.putExtra(
            "original_symbol",
            getArguments().getString("original_symbol")
        );
        result.putExtra(
            "original_action",
            getArguments().getString("original_action")
        );
        result.putExtra("tradeLeg", tradeLeg);
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain "tradeLeg", as newInstance supplies.
        tradeLeg = getArguments().getParcelable("tradeLeg");
        final View view = inflater.inflate(R.layout.fragment_option_leg_editor, container, false);

        optionViews = new ViewFinder(
            view,
            new int[] {
                R.id.expiration,
                R.id.strike,
                R.id.option_type,
                R.id.action,
                R.id.option_symbol,
                R.id.option_bid,
                R.id.option_ask,
                R.id.option_last,
                R.id.trade_header
            }
        );

        final Symbol symbol = Symbol.createSymbol(tradeLeg.getTicker());

        // The underlying comes from the quote when one is available; otherwise it is parsed from
        // the symbol itself.
        if(symbol.getQuote() != null) {
            underlyingSymbol = symbol.getQuote().getUnderlyingSymbol();
        } else {
            underlyingSymbol = symbol.getUnderlyingSymbol();
        }
        header = (TradeTicketHeader) optionViews.getView(R.id.trade_header);
        header.setSymbol(underlyingSymbol);
        header.setViewMode(TradeTicketHeader.MODE_REVIEW);
        // ticker must be set before the spinner setup, because each adapter constructor calls
        // refreshSelection, which reads ticker and tradeLeg.
        ticker = tradeLeg.getTicker();

        setupOptionSpinners(inflater);
        setupActionSpinner(inflater);

        return view;
    }

    @Subscribe
    public void onOptionChain(OptionChainXplatEvent e) {
        // Replacing the months and refreshing the selection can fire the expiration listener,
        // which cascades into strikes, quotes and the symbol; the spinners are then re-enabled.
        expirationMonths = e.binaryOptionChainResponse.getChain().getOptionSeriesMonth();
        expirationAdapter.refreshSelection();
        updateViewState(UIState.NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(header != null)
            header.onPause();
        // These calls mirror onResume: the event bus subscription and the current ticker's level 1
        // quote are dropped together.
        final SubscriptionManager eventBus = Base.getSubscriptionManager();
        eventBus.unsubscribe(this);
        if(ticker != null)
            eventBus.removeLevel1Immediately(this, ticker);
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent e) {
        // Events for any other symbol are ignored, so bid, ask and last always belong to the
        // current ticker.
        if(e.matches(ticker)) {
            optionViews.setText(R.id.option_bid, Format.formatPrice(Double.valueOf(e.getQuote().getBid())));
            optionViews.setText(R.id.option_ask, Format.formatPrice(Double.valueOf(e.getQuote().getAsk())));
            optionViews.setText(R.id.option_last, Format.formatPrice(Double.valueOf(e.getQuote().getLast())));
            refreshOptionSymbol();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(header != null)
            header.onResume();
        final SubscriptionManager eventBus = Base.getSubscriptionManager();
        eventBus.subscribe(this);
        if(ticker != null) {
            eventBus.addLevel1Immediately(this, ticker);
        }
        // The spinners stay disabled from here until onOptionChain switches the state back to
        // NORMAL.
        updateViewState(UIState.LOADING);
        ApiFactory.getInstance().getXplatApi().getMDSOptionChain(underlyingSymbol, 0, false);
    }

    public static OptionLegEditorFragment newInstance(TradeRequest.TradeLeg tradeLeg) {
        final OptionLegEditorFragment fragment = new OptionLegEditorFragment();
        final Bundle args = new Bundle();
        args.putParcelable("tradeLeg", tradeLeg);
        // Keep the original symbol and action
        args.putString("original_symbol", tradeLeg.getTicker());
        args.putString("original_action", tradeLeg.getActionType());
        fragment.setArguments(args);
        return fragment;
    }

    private void setupOptionSpinners(LayoutInflater inflater) {
        expirationAdapter = new ExpirationAdapter(inflater);
        optionViews.getSpinner(R.id.expiration).setAdapter(expirationAdapter);
        // Strikes are reloaded before quotes because updateOptionQuotes reads the strike spinner,
        // and quotes are reloaded before updateSymbol reads the option type spinner.
        optionViews.getSpinner(R.id.expiration).setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateStrikes();
                updateOptionQuotes();
                updateSymbol();
            }
        });

        strikeAdapter = new StrikeAdapter(inflater);
        optionViews.getSpinner(R.id.strike).setAdapter(strikeAdapter);
        // A strike change keeps the current expiration's strike list, so only the quotes and the
        // symbol are rebuilt.
        optionViews.getSpinner(R.id.strike).setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateOptionQuotes();
                updateSymbol();
            }
        });

        optionTypeAdapter = new OptionTypeAdapter(inflater);
        optionViews.getSpinner(R.id.option_type).setAdapter(optionTypeAdapter);
        optionViews.getSpinner(R.id.option_type).setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSymbol();
            }
        });
    }

    private void setupActionSpinner(LayoutInflater inflater) {
        final ActionAdapter actionAdapter = new ActionAdapter(R.string.action_lbl, actionTypes);
        optionViews.getSpinner(R.id.action).setAdapter(actionAdapter);
        optionViews.getSpinner(R.id.action).setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new action changes the leg and its displayed symbol but not the ticker, so no
                // subscription is touched.
                tradeLeg.setActionType(getSelectedAction());
                refreshOptionSymbol();
            }
        });
        // This second call runs after setAdapter, so the spinner selection reflects the leg's
        // action type.
        actionAdapter.refreshSelection();
    }

    private void updateViewState(UIState viewState) {
        // Only the four selection spinners are toggled; the symbol and price fields are
        // unaffected.
        optionViews.setEnabled(viewState == UIState.NORMAL, new int[] {R.id.expiration, R.id.strike, R.id.option_type, R.id.action});
    }
}
