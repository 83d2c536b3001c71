/*
 * A horizontal row that shows one quote as a colored change indicator, a ticker symbol and an
 * optional description. Each constructor inflates the row's layout into this view and looks up the
 * three children. onFinishInflate repeats that lookup when the view comes from XML. setQuote is
 * the main entry point: it sets the color and ticker, then either hides the description and uses a
 * smaller symbol style (compact) or shows the description with a larger style. The single-field
 * setters skip any child that was not found.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralador.mobile.model.Quote;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.ColorUtils;

public class QuoteItemView extends LinearLayout {

    public static final String TAG = QuoteItemView.class.getSimpleName();

    private View mIndicator;
    private TextView mSymbol;
    private TextView mDescription;

    public QuoteItemView(Context context) {
        this(context, null, 0);
    }

    public QuoteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the layout's views as children of this view and looks up the child fields,
        // so they are set even when onFinishInflate never runs.
        inflater.inflate(R.layout.view_quote_symbol, this, true);
        mIndicator = findViewById(R.id.quote_change_indicator);
        mSymbol = findViewById(R.id.quote_symbol);
        mDescription = findViewById(R.id.quote_desc);
    }

    @Override
    protected void onFinishInflate() {
        // Repeats the constructor's lookup so the fields point at the children that XML inflation
        // has just added.
        mIndicator = findViewById(R.id.quote_change_indicator);
        mSymbol = findViewById(R.id.quote_symbol);
        mDescription = findViewById(R.id.quote_desc);

        super.onFinishInflate();
    }

    public void setQuote(Quote quote, boolean compact){
        // The indicator color is chosen by ColorUtils from the quote's change percent.
        setIndicatorColor(ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), quote.getChangePercent()));
        setQuoteSymbol(quote.getSymbol().getDisplayTicker());
        if(compact){
            if (mDescription != null) {
                mDescription.setVisibility(GONE);
            }
            // Unlike the setters, this line uses mSymbol without a null check, so the layout must
            // contain quote_symbol.
            mSymbol.setTextAppearance(R.style.Body2Text_Primary);
        } else {
            // setQuoteDescription also makes the description visible again, which undoes an
            // earlier compact call on a reused row.
            setQuoteDescription(quote.getActualDescription());
            mSymbol.setTextAppearance(R.style.Header6Text_Primary);
        }
    }

    public void setIndicatorColor(int color) {
        if (mIndicator != null) {
            mIndicator.setBackgroundColor(color);
        }
    }

    public void setQuoteSymbol(CharSequence symbolText) {
        if (mSymbol != null) {
            mSymbol.setText(symbolText);
        }
    }

    public void setQuoteDescription(CharSequence descriptionText) {
        if (mDescription != null) {
            mDescription.setVisibility(VISIBLE);
            mDescription.setText(descriptionText);
        }
    }
}
