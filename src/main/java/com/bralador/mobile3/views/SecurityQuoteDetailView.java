package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.QuoteNotFoundEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.TradeActivity;
import com.bralador.mobile3.util.ToastHelper;
import com.bralador.mobile3.util.Utils;

import java.util.Date;

/**
 * Represents the overview with basic Quote data. This view has several
 * versions that vary depending on the mode. The regular mode is shown in the
 * Security Quote details screen and offers bid/ask trade links; the trade mode
 * only shows the pricing data.
 */

public class SecurityQuoteDetailView extends ViewSwitcher {

	/**
	 * Forwarded as the "expandedNodes" extra whenever a bid or ask link starts a trade. It stays
	 * null until setExpandedNode is called.
	 */
	private boolean[] expandedNode;
	
	public static final String TAG = SecurityQuoteDetailView.class.getSimpleName();

	/** Shows regular quote detail. */
	public static final int MODE_NORMAL = 0;
	
	/** Shows trade quote detail. */
	public static final int MODE_TRADE = 1;

	/** Format used for the regular quote detail. */
	private static final String MODE_FORMAT_NORMAL = new StringBuilder(64).
		append("%1 %2\n").append("%3 %4 (%5) %6 %7 %8 %9 %10 %11\n").
		append("%12").toString();

	/** Format used for the trade quote detail. */
	private static final String MODE_FORMAT_TRADE = new StringBuilder(64).
		append("%1 %2 (%3)\n").append("%4 %5\n").append("%6 %7").toString();
	
	// Display style elements
	
	private static int[] normalStyles = {  // Normal Mode!
		R.style.Subtitle2Text_Primary,  // [1]     Description
		R.style.Body2Text_Primary,      // [2]     Exchange name
		R.style.CaptionText_Primary,    // [3]     Last price
		0,  // [4]    set based on sign of change
		0,  // [5]    set based on sign of change
		R.style.CaptionText_Secondary,  // [6]     "B"
		R.style.CaptionText_Primary,    // [7]     Bid
		R.style.CaptionText_Secondary,  // [8]     "A"
		R.style.CaptionText_Primary,    // [9]     Ask
		R.style.CaptionText_Secondary,  //[10]     "Vol"
		R.style.CaptionText_Primary,    //[11]     Volume
		R.style.CaptionText_Secondary,  //[12]     Last trade time
	};

	/**
	 * The bracket numbers are the 1-based format placeholders, so slot [n] is array index n-1.
	 * Indices 1 and 2 are overwritten from the sign of the change on every trade-mode update.
	 */
	private static int[] tradeStyles = {  // Trade Mode!
		R.style.CaptionText_Primary,    // [1]     Last price
		0,  // [2]    set to BOLD based on sign of Quote.Change
		0,  // [3]    set to Text-(+) or Text-(-) based on sign of Quote.Change
		R.style.CaptionText_Secondary,  // [4]     "B"
		R.style.CaptionText_Primary,    // [5]     Bid
		R.style.CaptionText_Secondary,  // [6]     "A"
		R.style.CaptionText_Primary,    // [7]     Ask
	};

	/** The regular text display. */
	private TextView mTextView;

	/** The loading progress bar. */
	private ProgressBar mProgress;

	/** The current symbol. */
	private String mSymbol;

	/** The current security quote type. */
	private int mQuoteType;

	/** This is the mode that this view is set to. */
	private int mMode;
	
	/** This is the default text. */
	private int mDefaultText;
	
	/**
	 * Creates a new security detail view. This is a convenience constructor
	 * for {@link #SecurityQuoteDetailView(Context, AttributeSet)}
	 * 
	 * @param context The current context for this view.
	 */
	public SecurityQuoteDetailView(Context context) {
		this(context, null);
		// Built in code, so no inflation pass will call onFinishInflate for this view.
		onFinishInflate();
	}

	/**
	 * Creates a new security detail view. The mode and the default text are
	 * read from the attributes.
	 * 
	 * @param context The current context for this view.
	 * @param attrs The attributes from inflation.
	 */
	public SecurityQuoteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaches the text and progress children to this switcher. They are looked up in
		// onFinishInflate, not here.
		LayoutInflater.from(context).inflate(R.layout.view_quote_detail, this, true);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.QuoteDetailView);
		// Styleable index 1 is the mode and index 0 the default text. A mode outside 0 and 1
		// renders an empty format in setHeaderText.
		mMode = array.getInteger(1, MODE_NORMAL);
		// 0 means no default text, and onFinishInflate then starts on the progress bar.
		mDefaultText = array.getResourceId(0, 0);
		// The TypedArray must be recycled once the values are read.
		array.recycle();
	}

	/** Called when this view is first attached to the window. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/** Called to detach things from the window. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/** Called when the layout is inflated. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTextView = (TextView) findViewById(R.id.quote_detail_text);
		mProgress = (ProgressBar) findViewById(R.id.quote_detail_progress);
		// Handle the initial state
		if (mDefaultText != 0)
			showText(mDefaultText);
		else
			showProgress();
	}

	/**
	 * Called when a quote update is received. This will generate and show the
	 * text of this item for the current symbol.
	 * 
	 * @param event The quote update event.
	 */
	@Subscribe
	public void onQuoteUpdate(QuoteUpdateEvent event) {
		// Now update the quote components with the latest quote data.
		if (event.quote != null && event.quote.getTicker().equals(mSymbol)) {
			Quote q = event.quote;
			// Kept so the bid/ask spans can choose option or equity actions when clicked.
			mQuoteType = event.quote.getQuoteType();
			setHeaderText(q.getActualDescription(), q.getExchangeName(), q.getLast(), q.getChange(),
					q.getChangePercent(), q.getBid(), q.getAsk(), q.getVolume(),
					Format.DF_DATETIME.format(new Date(q.getTradeTimestamp())));
		}
	}
    /**
     * The array is kept as given, and later changes by the caller show up in the next trade
     * intent.
     */
    public void setExpandedNode(boolean[] expandedNode){
    	this.expandedNode = expandedNode;
    }
	/**
	 * Called when the quote for a symbol could not be found. Shows the error
	 * message if it is for the current symbol.
	 * 
	 * @param event The quote not found event.
	 */
	@Subscribe
	public void onQuoteNotFound(QuoteNotFoundEvent event) {
		// handle request for currently shown symbol.
		if (event.symbol.equals(mSymbol))
			showText(event.error.getMessage());
	}
	
	/**
	 * Called when the quote for the current symbol is not usable. This clears
	 * the displayed text.
	 * 
	 * @param quote The quote that is not valid. 
	 */
	public void onQuoteNotFound(Quote quote) {
		// quote must not be null here. It is matched on getSymbol, while the update paths match on
		// getTicker.
		if (quote.getSymbol().equals(mSymbol))
			showText("");
	}

	/**
	 * Called to update all the parts of this quote in a static render.
	 */
	public void onQuoteUpdate(Quote quote) {
		if (quote != null && quote.getTicker().equals(mSymbol)) {
			mQuoteType = quote.getQuoteType();
			// Mutual funds show their NAV instead of the last price.
			double last = (mQuoteType == 'F') ? ((Quote.MutualFund) quote).getNav() : quote.getLast();
			setHeaderText(quote.getActualDescription(), quote.getExchangeName(), last, quote.getChange(),
					quote.getChangePercent(), quote.getBid(), quote.getAsk(), quote.getVolume(),
					Format.DF_DATETIME.format(new Date(quote.getTradeTimestamp())));
		}
	}

	/** Represents the action for buying the security. */
	private ClickableSpan askSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// Trading needs a login. Otherwise only a toast is shown and no request is built.
			if (Base.getAccountManager().isLoggedIn()) {
				TradeRequest request;
				// For option quotes ('O') every option leg opens a long position. Other types set
				// only leg 1 to a plain buy.
				if(mQuoteType == 'O'){
					request = new TradeRequest(mSymbol);
					for(TradeRequest.TradeLeg leg: request.getLegs()){
						if(leg.getAssetType().equalsIgnoreCase("O")){
							leg.setActionType("Buy To Open");
						}
					}
				}else {
					request = new TradeRequest(mSymbol);
					request.getOrderLeg1().setActionType("Buy");
				}
				// The ask side buys and the bid side sells; both carry the same expanded-node
				// extra.
				getContext().startActivity(TradeActivity.createIntent(getContext(), request).putExtra("expandedNodes", expandedNode));
			} else {
				ToastHelper.showToastLong(getContext(), R.string.security_trade_login);
			}
		}
	};
	
	/** Represents the action for selling the security. */
	private ClickableSpan bidSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			if (Base.getAccountManager().isLoggedIn()) {
				TradeRequest request;
				// Mirrors askSpan, with sell actions instead of buy.
				if(mQuoteType == 'O'){
					request = new TradeRequest(mSymbol);
					for(TradeRequest.TradeLeg leg: request.getLegs()){
						if(leg.getAssetType().equalsIgnoreCase("O")){
							leg.setActionType("Sell To Open");
						}
					}
				}else {
					request = new TradeRequest(mSymbol);
					request.getOrderLeg1().setActionType("Sell");
				}
				getContext().startActivity(TradeActivity.createIntent(getContext(), request).putExtra("expandedNodes", expandedNode));
			} else {
				ToastHelper.showToastLong(getContext(), R.string.security_trade_login);
			}
		}
	};

	/**
	 * Sets the symbol that this quote detail will handle updates for.
	 * 
	 * @param symbol The symbol to receive quotes for.
	 */
	public void setSymbol(String symbol) {
		// No resubscription happens here. Set the symbol before subscribeQuote and call
		// unsubscribeQuote before changing it, since both use the current mSymbol.
		mSymbol = symbol;
	}

	/** Shows the progress bar for this view switcher. */
	public void showProgress() {
		// Only if not shown aleady
		if (mProgress.getVisibility() != View.VISIBLE)
			setDisplayedChild(indexOfChild(mProgress));
	}

	/** Sets and shows text in this view. */
	public CharSequence showText(CharSequence text) {
		mTextView.setText(text);
		// Only if not shown already
		if (mTextView.getVisibility() != View.VISIBLE)
			setDisplayedChild(indexOfChild(mTextView));
		// Returns the same text so callers can chain it.
		return text;
	}

	/** Displays the text with resource id. */
	public void showText(int resid) {
		showText(getContext().getText(resid));
	}

	/**
	 * This sets the header text by forwarding the arguments to the styled
	 * format utility.
	 * 
	 * Notes:
	 * <br>- the appropriate mode formatter is applied and the formatting types 
	 * are adjusted as well based on the mode. This will then be used to produce
	 * the display text.
	 * <br>- The change percentage is shown as absolute value.
	 * 
	 * @param descr The description to set in the string
	 * @param exchange The String description of the exchange.
	 * @param last The last price of the security as numeric.
	 * @param change The magnitude of change in last as double.
	 * @param changePct The percentage change from last day's close as double.
	 * @param bid The bid price of the security as numeric.
	 * @param ask The ask price of the security as numeric.
	 * @param volume The volume of trades in shares total as long number.
	 * @param lastTrade The time of last trade.
	 */
	private void setHeaderText(String descr, String exchange, double last,
			double change, double changePct, double bid, double ask,
			long volume, String lastTrade) {
		// initialize defaults since some values may be null
		if (descr == null) descr = "";
		if (exchange == null) exchange = "";
		if (lastTrade == null) lastTrade = "";
		
		// Bid/ask fields stay empty when there is no data
		String formatBid = "";
		String formatAsk = "";
		String labelBid = "";
		String labelAsk = "";
		// If either side is positive, both columns appear and the missing side reads "--". With
		// bid 0 and ask 10.5 this shows "B -- A" plus the formatted ask.
		if (bid > 0 || ask > 0) {
			formatBid = formatAsk = "--";
			if (bid > 0) formatBid = Format.formatNumberSelf(bid);
			if (ask > 0) formatAsk = Format.formatNumberSelf(ask);
			labelBid = "B";
			labelAsk = "A";
		}
		
		// Volume fields stay empty when there is no volume
		String formatVolume = "";
		String labelVolume = "";
		// A zero or negative volume hides both the label and the value.
		if (volume > 0) {
			formatVolume = Utils.volumeFormat(volume);
			labelVolume = "Vol";
		}
		
		// Determine which formatter to use from the current mode.
		String fmt = "";
		// Starts as normalStyles; MODE_TRADE swaps in tradeStyles.
		int[] styles = normalStyles;
		String[] args = {};
		switch (mMode) {
	        case MODE_NORMAL:
	        		fmt = MODE_FORMAT_NORMAL;
		    		// Indices 3 and 4 are placeholders %4 and %5. A change of exactly 0 takes the
		    		// negative styles because the test is strictly greater than zero.
		    		styles[3] = (change > 0) ? R.style.CaptionBoldText_Positive : R.style.CaptionBoldText_Negative; //Bold
					styles[4] = (change > 0) ? R.style.CaptionText_Positive : R.style.CaptionText_Negative;
					// There must be 12 entries in placeholder order %1..%12, one per normalStyles
					// slot.
					args = new String[] { descr, exchange,
		        		Utils.formatCurrency(last),
						Utils.formatChange(change, last, true),
						Utils.formatChangePct(Math.abs(changePct), false),
						labelBid, formatBid, labelAsk, formatAsk,
						labelVolume, formatVolume, lastTrade };
	            break;
	            
	        case MODE_TRADE:
	        		fmt = MODE_FORMAT_TRADE;
	        		styles = tradeStyles;
	    			styles[1] = (change > 0) ? R.style.CaptionBoldText_Positive : R.style.CaptionBoldText_Negative; //Bold
	    			styles[2] = (change > 0) ? R.style.CaptionText_Positive : R.style.CaptionText_Negative;
	    			// There must be 7 entries for %1..%7, one per tradeStyles slot.
	    			args = new String[] { Utils.formatCurrency(last),
	    					Utils.formatChange(change, last, true),
	    					Utils.formatChangePct(Math.abs(changePct), false),
	    					labelBid, formatBid, labelAsk, formatAsk };
	    			break;
		}
		
		// Force a redraw and relayout
		invalidate();
		requestLayout();
		
		// Now do the format using the appropriate formatter and apply styles.
		SpannableString text = Utils.simpleFormatWithTextApperances(getContext(), fmt, args, styles);
		// create links for bid and ask
		if (mMode == MODE_NORMAL && Base.getEntitlementsManager().canTrade()) {
			// search from the end so the description can't match the prices
			String str = text.toString();
			int idx = str.length();
			// Only real prices are linked, so a "--" placeholder never gets a span.
			if (ask > 0 && formatAsk.length() > 0) {
				idx = str.lastIndexOf(formatAsk);
				text.setSpan(askSpan, idx, idx + formatAsk.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			if (bid > 0 && formatBid.length() > 0) {
				// The bid search ends before the ask match. With equal bid and ask of 10.00, each
				// occurrence still gets its own span. When the ask is not linked, idx-1 is the
				// last character.
				idx = str.lastIndexOf(formatBid, idx - 1);
				text.setSpan(bidSpan, idx, idx + formatBid.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			// ClickableSpans only receive taps with a link movement method installed.
			mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Update the text view
		showText(text);
	}

	/**
	 * Sets up the viewer to receive quote updates for the current symbol.
	 */
	public void subscribeQuote() {
		// Registers the @Subscribe handlers, then requests level 1 data for mSymbol, which must
		// already be set.
		SubscriptionManager subs = Base.getSubscriptionManager();
		subs.subscribe(this);
		subs.addLevel1Immediately(this, mSymbol);
	}
	
	/** Removes the level 1 quotes from this viewer. */
	public void unsubscribeQuote() {
		// Removes the level 1 data for the current mSymbol, which must still be the subscribed
		// one.
		SubscriptionManager subs = Base.getSubscriptionManager();
		subs.unsubscribe(this);
		subs.removeLevel1Immediately(this, mSymbol);
	}

}
