package com.bralador.mobile3.app;

import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.QuoteNotFoundEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.util.TDALog;

/**
 * Subscribes to level 1 quote events for a single symbol from the subscription manager
 * and forwards them to a {@link QuoteListener}.
 */
public class QuoteSubscriber {

    private static final String TAG = QuoteSubscriber.class.getSimpleName();
    private String mSymbol;
    private boolean mSubscribed;
    private QuoteListener mListener;

    /**
     * This will subscribe the caller to quotes for the symbol provided by this caller.
     *
     * @param symbol The ticker symbol which should be subscribed to.
     * @param listener The listener that will receive events that occur during quote updates.
     */
    public void subscribeToSymbol(String symbol, QuoteListener listener) {
    	TDALog.d("Overview:","subscribing to symbol"+symbol);
    	
        // A second call replaces the symbol and listener, removing the earlier symbol first.
        if (mSubscribed && mSymbol != null && !mSymbol.equals(symbol)) {
            Base.getSubscriptionManager().removeLevel1Immediately(this, mSymbol);
        }
        mSymbol = symbol;
        mListener = listener;

        SubscriptionManager sm = Base.getSubscriptionManager();
        // Registers for events before requesting the symbol, so updates from the request can be
        // delivered.
        sm.subscribe(this);
        sm.addLevel1Immediately(this, mSymbol);
        mSubscribed = true;
    }

    /**
     * This will cause the quote subscriber to unsubscribe from the subscription manager.
     */
    public void unsubscribe() {
        if (mSubscribed) {
            // Errors are logged and swallowed. mSubscribed is cleared regardless, so a second call
            // does nothing.
            try {
                SubscriptionManager sm = Base.getSubscriptionManager();
                sm.unsubscribe(this);
                sm.removeLevel1Immediately(this, mSymbol);
            } catch (Exception e) {
                Log.e(TAG, "QuoteSubscriber.unsubscribe() ERROR", e);
            }
            mSubscribed = false;
        }
        // Cleared even when not subscribed, so any later events are dropped.
        mListener = null;
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent e) {
        Quote quote = e.getQuote();
        if (quote == null) return;

        // Events for other symbols are ignored. The comparison is exact and case-sensitive. The
        // second quote argument is always null here.
        if (quote.getTicker().equals(mSymbol)) {
            if (mListener != null) {
                mListener.onQuote(quote, null);
            }
        }
    }

    @Subscribe
    public void onQuoteNotFound(QuoteNotFoundEvent e) {
        // Ignores not-found events for other symbols.
        if (e.symbol.equals(mSymbol)) {
            if (mListener != null) {
                mListener.onQuoteNotFound(e.error.getMessage());
            }
        }
    }

    public static interface QuoteListener {
        public void onQuote(Quote q, Quote d);
        public void onQuoteNotFound(String errorMessage);
    }
}
