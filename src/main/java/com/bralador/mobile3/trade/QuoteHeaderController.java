/*
 * Keeps a quote header's views filled with live data for one symbol. onResume registers on the
 * event bus and adds a level-1 subscription, and onPause undoes both, while setSymbol moves the
 * subscription only while resumed. Streaming QuoteUpdateEvent and RealTimeMDSQuoteUpdateEvent both
 * feed setQuoteHeader once they match the current symbol. performSnapquoteAction either requests a
 * one-off realtime snap quote or returns to the streaming subscription.
 */
package com.bralador.mobile3.trade;

import android.view.View;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.events.RealTimeMDSQuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.ColorUtils;

import java.util.Date;

public class QuoteHeaderController {
	
	private ViewHolder mHolder;
	private String mSymbol;
	
	private boolean mResumed = false;
    private SubscriptionManager sm;
    /**
     * Empty until the first matching QuoteUpdateEvent, which then sets it from the quote's CUSIP.
     */
    private String cusip;
    /**
     * The mark views are shown only when this is true and bid/ask is shown for the quote type.
     */
    private boolean isShowMark = false;
	
	public QuoteHeaderController(View root) {
		mHolder = ViewHolder.resolveViewHolderWithTag(
				root,
				R.id.TAG_ALT_VIEW_HOLDER,
                R.id.quote_header_last,
                R.id.quote_header_change,
				R.id.quote_header_bid_lbl,
				R.id.quote_header_bid,
				R.id.quote_header_ask_lbl,
				R.id.quote_header_ask,
                R.id.quote_header_mark_lbl,
                R.id.quote_header_mark,
				R.id.quote_header_bid_size,
				R.id.quote_header_ask_size,
				R.id.quote_header_volume,
				R.id.quote_header_last_size,
				R.id.quote_time,
				R.id.quote_date,
                R.id.hide_fields_indices
        );
        sm = Base.getSubscriptionManager();
        cusip = "";
	}
    public boolean isShowMark() {
        return isShowMark;
    }
    public void setShowMark(boolean isShowMark) {
        this.isShowMark = isShowMark;
    }
	
	public void setSymbol(String symbol) {
		
		boolean unsubscribe = false;
		boolean subscribe = false;
		
		// Worked case while resumed, going from "A" to "B": removeLevel1 for "A", then addLevel1
		// for "B", and getStreamingData runs if either returned true; when paused only mSymbol
		// changes, and onResume subscribes it later.
		boolean needsUpdate = mSymbol == null || !mSymbol.equals(symbol);
		
		if(needsUpdate) {
			// This local shadows the sm field.
			SubscriptionManager sm = Base.getSubscriptionManager();
			
			if(mResumed && mSymbol != null) {
				unsubscribe |= sm.removeLevel1(this, mSymbol);
			}
			
			mSymbol = symbol;
			
			if(mResumed && mSymbol != null) {
				subscribe |= sm.addLevel1(this, mSymbol);
			}
			
			if(unsubscribe || subscribe) {
				
				sm.getStreamingData();
			}
		}
	}
    public String getCusip() {
        return cusip;
    }
	
	public void onResume() {
		
		mResumed = true;
		
		Base.subscribe(this);
		
		subscribeSymbol();
	}
	
	public void onPause() {
		
		mResumed = false;
		
		Base.unsubscribe(this);
		
		unsubscribeSymbols();
		
	}
	
	@Subscribe
	public void onQuoteUpdate(QuoteUpdateEvent event) {
		if(!event.matches(mSymbol)) return;
		Quote q = event.getQuote();
        cusip = q.getCusip();
        setQuoteHeader(q);
	}

    /**
     * Drops this controller's subscriptions before the one-off realtime request; the request's
     * return value is not used here.
     */
    private synchronized void invokeRealtimeSnapQuote() {
        Base.getSubscriptionManager().unsubscribe(this);
        ApiFactory.getInstance().getQuotesApi()
                .getRealtimeSnapQuote(Lists.newArrayList(mSymbol));
    }

    @Subscribe
    public void onRealtimeQuoteUpdate(RealTimeMDSQuoteUpdateEvent event) {
        if (event.getQuote() != null && event.getQuote().getTicker().equals(mSymbol))
            setQuoteHeader(event.getQuote());
    }

    private void setQuoteHeader(Quote q) {

        mHolder.setTextViewText(R.id.quote_header_last, Format.formatCurrency(q.getLast(), q.getLast()));
        // A "+" is added only for a positive change, and the percentage uses its absolute value,
        // so direction shows through the sign and the change color.
        mHolder.setTextViewText(R.id.quote_header_change,
                (q.getChange() > 0 ? "+" : "") + Format.formatNumber(q.getChange())
                        + " " + "(" + Format.formatPercentage(Math.abs(q.getChangePercent())) + 
                        ")");
        int changeTextColor = ColorUtils.INSTANCE.getTextChangeColor(q.getChange());
        // The color utility's result is passed to Resources.getColor, so it is read as a color
        // resource id and resolved to the actual color.
        changeTextColor = mHolder.getView(R.id.quote_header_change).getContext().getResources()
                .getColor(changeTextColor);
        mHolder.setTextViewTextColor(R.id.quote_header_change, changeTextColor);

        mHolder.setTextViewText(R.id.quote_header_bid, Format.formatNumber(q.getBid(), q.getBid()));
        mHolder.setTextViewText(R.id.quote_header_ask, Format.formatNumber(q.getAsk(), q.getAsk()));
        addExchangeIndicator(R.id.quote_header_bid_size, q.getBidSize(), q.getBidId());
        addExchangeIndicator(R.id.quote_header_ask_size, q.getAskSize(), q.getAskId());
        mHolder.setTextViewText(R.id.quote_header_volume, Format.volumeFormat(q.getVolume()));
        addExchangeIndicator(R.id.quote_header_last_size, q.getLastTradeSize(), q.getLastId());
        mHolder.setTextViewText(R.id.quote_header_mark, Format.formatNumber(q.getMark(), q.getMark()));
        mHolder.setTextViewText(R.id.quote_time, 
        		Format.formatTimeStampWithAMPM(getTimestamp(q),  Format.DF_TIME_SEC_AMPM));
        mHolder.setTextViewText(R.id.quote_date, 
        		Format.formatTimeStampWithAMPM(getTimestamp(q), Format.DF_DATE));
        
        final boolean hasBA = showBidAsk(q);
        mHolder.setViewVisible(hasBA, R.id.quote_header_bid_lbl, R.id.quote_header_bid, R.id.quote_header_ask_lbl,
        		R.id.quote_header_ask);
        mHolder.setViewVisible(hasBA && isShowMark, R.id.quote_header_mark_lbl, R.id.quote_header_mark);
        mHolder.setViewVisible(hasBA, R.id.hide_fields_indices);
        
    }
    /**
     * Index, fund and bond quotes, which hide bid/ask, show the trade time; every other type shows
     * the quote time.
     */
    private Date getTimestamp(Quote q) {
    	if(!showBidAsk(q)) {
    		return new Date(q.getTradeTimestamp());
        	
    	}
    	else {
    		return new Date(q.getQuoteTimestamp());
    	}
    }

    private void addExchangeIndicator(int resId, long size, String id) {

        String sizeStr = String.valueOf(size);
        // matches needs the whole string to be one letter or digit, so size 100 with id "Q" gives
        // "100 (Q)", while an id of "NSDQ" or "" leaves just "100".
        if (id.matches("[a-zA-Z0-9]"))
            sizeStr += " " + "(" + id + ")";

        mHolder.setTextViewText(resId, sizeStr);
    }

    /**
     * Bid/ask, and with it the mark and the hide_fields_indices view, is hidden for index, fund
     * and bond quotes.
     */
    private boolean showBidAsk(Quote q) {
        return !(q.getQuoteType() == Quote.TYPE_INDEX
                || q.getQuoteType() == Quote.TYPE_FUND || q.getQuoteType() == Quote.TYPE_BOND);

    }

    public void performSnapquoteAction(boolean isMDS) {
        if (isMDS) {
            invokeRealtimeSnapQuote();
        } else
            subscribeSymbol();
    }


    /**
     * Uses the immediate removal, unlike setSymbol's removeLevel1, and needs no getStreamingData
     * call.
     */
    private void unsubscribeSymbols() {
        sm.unsubscribe(this);
        sm.removeLevel1Immediately(this, mSymbol);
    }

    /**
     * Adds the level-1 subscription at once only when a symbol has been set.
     */
    private void subscribeSymbol() {
        sm.subscribe(this);
        if (mSymbol != null)
            sm.addLevel1Immediately(this, mSymbol);
    }

}
