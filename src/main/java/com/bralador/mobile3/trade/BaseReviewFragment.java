package com.bralador.mobile3.trade;

import android.os.Bundle;
import android.view.View;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Trade;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.actionbar.ActionBarActivity;
import com.bralador.mobile3.widget.IcsSpinner;

/**
 * Base of the order review screen: a trade fragment whose host action bar offers the way back to
 * the ticket (to edit the order) unless the review is busy.
 */
public abstract class BaseReviewFragment extends BaseTradeFragment {

    /**
     * The order under review as the trade model (Trade.Equity or Trade.Option) that the equity and
     * option review screens read; made from the request the host hands over.
     */
    protected Trade mModel;

    @Override
    public void setTradeRequest(final TradeRequest tradeRequest) {
        super.setTradeRequest(tradeRequest);
        mModel = tradeRequest == null ? null
                : tradeRequest.isOption() ? new Trade.Option(tradeRequest) : new Trade.Equity(tradeRequest);
    }

    /**
     * Shows or hides the back (edit) button of the host action bar.
     */
    public void setShowEditButton(boolean show) {
        if (getActivity() instanceof ActionBarActivity) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getAppActionBar();
            if (show) {
                actionBar.addDisplayFlags(ActionBar.DISPLAY_BACK);
            } else {
                actionBar.removeDisplayFlags(ActionBar.DISPLAY_BACK);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The review draws the order once its view exists, with the quote its symbol holds (null
        // while none is loaded), and again on each update of that quote.
        if (mModel != null) {
            Symbol symbol = mModel.getEquitySymbol();
            onQuoteLoaded(symbol != null ? symbol.getQuote() : null);
        }
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        Symbol symbol = mModel != null ? mModel.getEquitySymbol() : null;
        if (symbol != null && getView() != null && event.matches(symbol.getTicker())) {
            onQuoteChange();
            onQuoteUpdateView();
            onQuoteLoaded(event.getQuote());
        }
    }

    /** Hooks of the review screens of the trade model for the quote of the order's symbol. */
    public void onQuoteLoaded(Quote quote) {
    }

    protected void onQuoteChange() {
    }

    protected void onQuoteUpdateView() {
    }

    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {
    }
}
