/*
 * Shows a live quote for one symbol as a single styled text block, switching between a progress
 * indicator and that text. setSymbol and the attach and detach callbacks register the view with
 * the subscription manager for level 1 data on the current symbol. Matching QuoteUpdateEvents are
 * turned by setHeaderText into formatted, colour-styled text, while QuoteNotFoundEvents show the
 * error message instead. In normal mode, when trading is allowed, the bid and ask prices become
 * links that open a trade screen prefilled with a sell or a buy.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.TypedArray;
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

public class QuoteDetailView extends ViewSwitcher
{
    public static final String TAG = QuoteDetailView.class.getSimpleName();

    public static final int MODE_NORMAL = 0;
    public static final int MODE_TRADE  = 1;

    /**
     * The normal format has one placeholder per entry of normalArgs (twelve), and the trade format
     * one per entry of tradeArgs (seven).
     */
    private static final String MODE_FORMAT_NORMAL = "%1 %2\n%3 %4 (%5) %6 %7 %8 %9 %10 %11\n%12";
    private static final String MODE_FORMAT_TRADE   = "%1 %2 (%3) \n%4 %5\n%6 %7";

    /**
     * The style arrays line up index by index with normalArgs and tradeArgs. They are static, so
     * the change slots that setHeaderText writes are shared by every instance.
     */
    private static int[] normalStyles = {
        R.style.CaptionBoldText_Primary,
        R.style.CaptionText_Primary,
        R.style.Body2Text_Primary,
        0, 0, // change, changePercent (set dynamically)
        R.style.Body2Text_Secondary,
        R.style.Subtitle2Text_Primary,
        R.style.Body2Text_Secondary,
        R.style.Subtitle2Text_Primary,
        R.style.Body2Text_Secondary,
        R.style.Subtitle2Text_Primary,
        R.style.CaptionText_Secondary};

    private static int[] tradeStyles = {
        R.style.Body2Text_Primary,
        0, 0, // change, changePercent (set dynamically)
        R.style.Body2Text_Secondary,
        R.style.Subtitle2Text_Primary,
        R.style.Body2Text_Secondary,
        R.style.Subtitle2Text_Primary};

    private ProgressBar mProgress;
    /**
     * This is the quote type from the latest update; the bid and ask spans read it to choose
     * between an option order and a plain one.
     */
    private int mQuoteType;
    private String mSymbol;
    private TextView mTextView;

    /**
     * Tapping the ask price opens a buy ticket: option legs become Buy To Open, and for other
     * quotes leg 1 becomes Buy. A logged-out user gets a toast instead.
     */
    private ClickableSpan askSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (Base.getAccountManager().isLoggedIn()) {
                TradeRequest tr;
                // 79 is 'O', an option quote
                if (mQuoteType == Quote.TYPE_OPTION) {
                    tr = new TradeRequest(mSymbol);
                    for (TradeRequest.TradeLeg leg : tr.getLegs()) {
                        if (leg.getAssetType().equalsIgnoreCase("O")) {
                            leg.setActionType("Buy To Open");
                        }
                    }
                } else {
                    tr = new TradeRequest(mSymbol);
                    tr.getOrderLeg1().setActionType("Buy");
                }

                getContext().startActivity(TradeActivity.createIntent(getContext(), tr));
            } else {
                ToastHelper.showToastLong(getContext(), R.string.security_trade_login);
            }
        }
    };

    /**
     * Mirrors askSpan for the bid price, using Sell To Open and Sell.
     */
    private ClickableSpan bidSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (Base.getAccountManager().isLoggedIn()) {
                TradeRequest tr;
                // 79 is 'O', an option quote
                if (mQuoteType == Quote.TYPE_OPTION) {
                    tr = new TradeRequest(mSymbol);
                    for (TradeRequest.TradeLeg leg : tr.getLegs()) {
                        if (leg.getAssetType().equalsIgnoreCase("O")) {
                            leg.setActionType("Sell To Open");
                        }
                    }
                } else {
                    tr = new TradeRequest(mSymbol);
                    tr.getOrderLeg1().setActionType("Sell");
                }

                getContext().startActivity(TradeActivity.createIntent(getContext(), tr));
            } else {
                ToastHelper.showToastLong(getContext(), R.string.security_trade_login);
            }
        }
    };

    /**
     * Guards subscribeQuote and unsubscribeQuote, so repeated attach, detach or setSymbol calls
     * register and release at most once.
     */
    private boolean mIsSubscribed;
    private int mMode;
    private int mDefaultText;

    public QuoteDetailView(Context context) {
        this(context, null);
    }

    public QuoteDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mIsSubscribed = false;

        LayoutInflater.from(context).inflate(R.layout.view_quote_detail, this, true);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.QuoteDetailView);

        // Index 1 picks MODE_NORMAL or MODE_TRADE. Index 0 is an optional text resource shown
        // until data arrives, where 0 means none.
        mMode = styles.getInteger(1, MODE_NORMAL);
        mDefaultText = styles.getResourceId(0, 0);

        styles.recycle();
    }

    @Subscribe
    public void onQuoteNotFound(QuoteNotFoundEvent event) {
        // Only a not-found error for the current symbol replaces the display.
        if (event.symbol.equals(mSymbol)) {
            showText(event.error.getMessage());
        }
    }

    @Subscribe
    public void onQuoteUpdate(QuoteUpdateEvent event) {
        // Updates for other tickers are ignored. The quote type is stored before rendering, so
        // later link taps see it.
        if ((event.getQuote() != null) &&  event.getQuote().getTicker().equals(mSymbol)) {
            Quote quote = event.getQuote();

            mQuoteType = event.getQuote().getQuoteType();
            setHeaderText(quote.getActualDescription(), quote.getExchangeName(),
                    quote.getLast(), quote.getChange(),
                    quote.getChangePercent(),
                    quote.getBid(), quote.getAsk(),
                    quote.getVolume(), Format.DF_DATETIME.format(new Date(quote.getTradeTimestamp())));
        }
    }

    public void setSymbol(final String symbol) {
        // On a new symbol, the old one is released while mSymbol still names it, then the text is
        // cleared and progress shown until the first update. Setting the same symbol again skips
        // this, and subscribeQuote does nothing if already subscribed. Passing null releases the
        // old symbol and leaves the view unsubscribed.
        if ((mSymbol == null) || !mSymbol.equals(symbol)) {
            unsubscribeQuote();

            mTextView.setText("");
            showProgress();
        }

        mSymbol = symbol;

        if (mSymbol != null) {
            subscribeQuote();
        }
    }

    public void showProgress() {
        // The switcher shows one child at a time, so a visible progress bar means it is already
        // displayed and the switch is skipped.
        if (mProgress.getVisibility() != View.VISIBLE) {
            setDisplayedChild(indexOfChild(mProgress));
        }
    }

    /**
     * Returns its argument so callers can use the shown text directly.
     */
    public CharSequence showText(CharSequence text) {
        mTextView.setText(text);

        if (mTextView.getVisibility() != View.VISIBLE) {
            setDisplayedChild(indexOfChild(mTextView));
        }

        return text;
    }

    public void showText(int id) {
        showText(getContext().getText(id));
    }

    /*
     * Builds the styled header text from the quote values. The change and change percent
     * styles switch with the sign of the change. In normal mode the bid and ask prices
     * become tappable trade links when trading is allowed.
     */
    private void setHeaderText(String desc, String exchange,
                               double last, double change, double changePct,
                               double bid, double ask,
                               long   volume,
                               String lastTime)
    {
        // A null description, exchange or time becomes an empty string, so the format never prints
        // null.
        String quoteDescription = (desc == null)? "" : desc;
        String quoteExchange = (exchange == null)? "" : exchange;
        String time = (lastTime == null)? "" : lastTime;

        String bidString = "";
        String bidTitle = "";
        String askString = "";
        String askTitle = "";
        String volString = "";
        String volTitle = "";

        // Bid-Ask check
        if (bid > 0 || ask > 0) {
            bidTitle = "BID";
            bidString   = "--";

            if (bid > 0) {
                bidString = Utils.formatCurrency(bid);
            }

            askTitle  = "ASK";
            askString   = "--";

            if (ask > 0) {
                askString = Utils.formatCurrency(ask);
            }
        }

        // Volume check
        if (volume > 0) {
            volTitle  = "Vol";
            volString = Utils.volumeFormat(volume);
        }

        /*
         * Choose the right results
         */
        final String[] formatArgs;
        final String format;
        int[] textStyles = normalStyles;
        String[] normalArgs = {quoteDescription, quoteExchange,
                Utils.formatCurrency(last),
                Utils.formatChange(change, last, true),
                Utils.formatChangePct(Math.abs(changePct), false),
                bidTitle, bidString, askTitle, askString,
                volTitle,volString,time
        };

        String[] tradeArgs = { Utils.formatCurrency(last),
                Utils.formatChange(change, last, true),
                Utils.formatChangePct(Math.abs(changePct), false),
                bidTitle, bidString, askTitle, askString
        };

        switch (mMode) {
            case MODE_NORMAL: {
                // apply change p/l formatting
                textStyles[3] = (change > 0)? R.style.Subtitle2Text_Positive : R.style.Subtitle2Text_Negative;
                textStyles[4] = (change > 0)? R.style.Body2Text_Positive : R.style.Body2Text_Negative;

                formatArgs = normalArgs;

                format = MODE_FORMAT_NORMAL;
                break;
            }

            case MODE_TRADE: {
                // Trade mode writes its sign-dependent styles into tradeStyles and leaves
                // normalStyles as they are.
                textStyles = tradeStyles;

                // apply change p/l formatting
                tradeStyles[1] = (change > 0)? R.style.Subtitle2Text_Positive : R.style.Subtitle2Text_Negative;
                tradeStyles[2] = (change > 0)? R.style.Body2Text_Positive : R.style.Body2Text_Negative;

                // Use the mode specific strings
                formatArgs = tradeArgs;

                format = MODE_FORMAT_TRADE;

                break;
            }

            // Any other mode renders an empty format with no arguments.
            default: {
                formatArgs = new String[0];
                format = "";
                break;
            }
        };

        invalidate();
        requestLayout();
        SpannableString ss = Utils.simpleFormatWithTextApperances(getContext(), format, formatArgs, textStyles);
        // Links are added only in normal mode and only when the entitlements manager allows
        // trading.
        if ((mMode == MODE_NORMAL) && Base.getEntitlementsManager().canTrade()) {
            String text = ss.toString();

            int startIndex = text.length();

            // Spans are placed by searching from the end: ask is the last match, then bid is
            // searched before the ask's start. So bid 1.00 and ask 1.00 still map to separate
            // positions. Without an ask link, the bid search starts from the end of the text.
            if (ask > 0 && askString.length() > 0) {
                startIndex = text.lastIndexOf(askString);
                ss.setSpan(askSpan, startIndex, startIndex + askString.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (bid > 0 && bidString.length() > 0) {
                startIndex = text.lastIndexOf(bidString, startIndex - 1);
                ss.setSpan(bidSpan, startIndex, startIndex + bidString.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        showText(ss);
    }

    /**
     * Registers this view for events and requests level 1 data for mSymbol; nothing happens
     * without a symbol or when already subscribed.
     */
    private void subscribeQuote() {
        if (!mIsSubscribed && mSymbol != null) {
            SubscriptionManager subManager = Base.getSubscriptionManager();

            subManager.subscribe(this);
            subManager.addLevel1Immediately(this, mSymbol);

            mIsSubscribed = true;
        }
    }

    /**
     * Uses the current mSymbol, so it must run before mSymbol is reassigned.
     */
    private void unsubscribeQuote() {
        if (mIsSubscribed && mSymbol != null) {
            SubscriptionManager subManager = Base.getSubscriptionManager();

            subManager.unsubscribe(this);
            subManager.removeLevel1Immediately(this, mSymbol);

            mIsSubscribed = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes on attach, covering a setSymbol made earlier or a view that was detached and
        // attached again.
        subscribeQuote();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the subscription when the view leaves the window, so it stops receiving quote
        // events.
        unsubscribeQuote();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only after inflation finishes, which is why they are looked up
        // here rather than in the constructor.
        mTextView = (TextView)findViewById(R.id.quote_detail_text);
        mProgress = (ProgressBar) findViewById(R.id.quote_detail_progress);

        // Starts on the default text if one was given, otherwise on the progress indicator.
        if (mDefaultText != 0) {
            showText(mDefaultText);
        } else {
            showProgress();
        }
    }
}
