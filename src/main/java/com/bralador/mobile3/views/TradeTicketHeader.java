/*
 * Builds the header of a trade ticket that switches among three symbol presentations: search,
 * normal and review. It keeps the same symbol text in all three fields and hands quote work to a
 * QuoteHeaderController. onFinishInflate resolves the child views into mHolder and creates the
 * controller, so methods that use either need inflation to have happened first; only onResume and
 * onPause check for null. The current mode lives in viewMode and is applied to the views by
 * updateSymbolFields from setViewMode, onFinishInflate and onRestoreInstanceState. SavedState
 * carries viewMode across a save and restore of view state.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.trade.QuoteHeaderController;
import com.bralador.mobile3.util.OnTextChanged;

public class TradeTicketHeader extends LinearLayout {
    
    public static final int MODE_SEARCH = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_REVIEW = 2;
    
    /**
     * Local copy of the show-mark flag; setShowMark also passes it on to the controller.
     */
    private boolean isShowMark = false;

    
    /**
     * These four ids are resolved into mHolder in onFinishInflate, and updateSymbolFields toggles
     * the visibility of each one.
     */
    private static int[] mViewIds = new int[] { 
        R.id.quote_header_fields_box, R.id.quote_header_trade_symbol_empty, R.id.quote_header_trade_symbol,
        R.id.quote_header_review_symbol };

    
    /**
     * Starts in search mode, but the views only reflect it once onFinishInflate calls
     * updateSymbolFields.
     */
    private int viewMode = MODE_SEARCH;
    private QuoteHeaderController quoteHeaderController;  
    private String symbol;
    private ViewHolder mHolder;

    public TradeTicketHeader(Context context) {
        this(context, null);
    }

    public TradeTicketHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowMark() {
        return isShowMark;
    }

    public void setShowMark(boolean isShowMark) {
        this.isShowMark = isShowMark;
        // The controller is created in onFinishInflate, so this must only be called after
        // inflation.
        quoteHeaderController.setShowMark(this.isShowMark);
    }

    public void onResume() {

        // Guarded because the controller does not exist until onFinishInflate has run.
        if (quoteHeaderController != null) {
            quoteHeaderController.onResume();
        }
    }

    public void onPause() {

        if (quoteHeaderController != null) {
            quoteHeaderController.onPause();
        }
    }

    public void setSymbol(String symbol) {
        // The controller gets the raw argument, which may be null, while the stored field and the
        // three text views get null mapped to an empty string.
        quoteHeaderController.setSymbol(symbol);
        this.symbol = (symbol == null) ? "" : symbol;
        this.setSymbolText(this.symbol);
    }

    /**
     * True only for the two editable symbol fields, not for the review symbol.
     */
    public boolean isSymbolEntry(View v) {
        return (v.getId() == R.id.quote_header_trade_symbol
                || v.getId() == R.id.quote_header_trade_symbol_empty);
    }

    public String getEnteredSymbol() {
        // Returns what the user typed in the search-mode field, which can differ from the stored
        // symbol until setSymbol is called.
        return mHolder.getTextViewText(R.id.quote_header_trade_symbol_empty);
    }

    public String getCurrentSymbol() {
        return this.symbol;
    }

    public String getCurrentCusip() {
        return quoteHeaderController.getCusip();
    }

    public void setViewMode(int viewMode) {
        // The equality check skips redundant refreshes; for example, going from MODE_SEARCH to
        // MODE_REVIEW hides the search field and shows the review symbol and the fields box.
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            updateSymbolFields();
        }
    }

    public void performSnapQuoteAction(boolean isRequestFocus) {
        quoteHeaderController.performSnapquoteAction(isRequestFocus);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The holder has to be resolved first, because the controller, the filters and
        // updateSymbolFields below all reach the child views.
        mHolder = ViewHolder.resolveViewHolder(this, mViewIds);
        quoteHeaderController = new QuoteHeaderController(this);      

        // The AllCaps filter uppercases letters typed into both editable fields, so typing "aapl"
        // shows "AAPL".
        mHolder.getEditText(R.id.quote_header_trade_symbol).setFilters(
                new InputFilter[] { new InputFilter.AllCaps() });
        mHolder.getEditText(R.id.quote_header_trade_symbol_empty).setFilters(
                new InputFilter[] { new InputFilter.AllCaps() });
        updateSymbolFields();
    }

    private void updateSymbolFields() {
        // In each mode exactly one of the three symbol views is visible, and the fields box is
        // hidden only in search mode; MODE_NORMAL shows the trade symbol and the fields box and
        // hides the other two.
        mHolder.setViewVisible(this.viewMode == MODE_SEARCH, R.id.quote_header_trade_symbol_empty);
        mHolder.setViewVisible(this.viewMode == MODE_NORMAL, R.id.quote_header_trade_symbol);
        mHolder.setViewVisible(this.viewMode == MODE_REVIEW, R.id.quote_header_review_symbol);
        mHolder.setViewVisible(this.viewMode != MODE_SEARCH, R.id.quote_header_fields_box);
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mHolder.getView(R.id.quote_header_trade_symbol).setOnTouchListener(onTouchListener);
        mHolder.getView(R.id.quote_header_trade_symbol_empty).setOnTouchListener(onTouchListener);
    }

    public void setOnTextChangeListener(OnTextChanged.Listener l) {
        // Watches only the search-mode field, not the normal-mode symbol field.
        new OnTextChanged(l, mHolder.getEditText(R.id.quote_header_trade_symbol_empty),
                4);
    }

    /* the symbol can't be edited for an order that already exists on the server */
    public void setTradeRequest(final TradeRequest multilegVO) {

        // Enabled only when getServerOrderId returns 0L; any other id disables the field.
        mHolder.getTextView(R.id.quote_header_trade_symbol)
                .setEnabled(multilegVO.getServerOrderId() == 0L);
    }

    public void setSymbolText(String symbol) {
        // Writing the same text to all three fields means switching modes always shows the same
        // symbol.
        mHolder.setTextViewText(R.id.quote_header_trade_symbol_empty, symbol);
        mHolder.setTextViewText(R.id.quote_header_trade_symbol, symbol);
        mHolder.setTextViewText(R.id.quote_header_review_symbol, symbol);
        // Puts the cursor at the end of the text, so for "MSFT" the selection is at 4 and further
        // typing appends.
        mHolder.getEditText(R.id.quote_header_trade_symbol_empty).setSelection(
                mHolder.getEditText(R.id.quote_header_trade_symbol_empty).length());
    }

    /**
     * Carries only viewMode next to the superclass state; the symbol is not saved here.
     */
    public static class SavedState extends BaseSavedState {
        int viewMode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the private Parcel constructor.
            out.writeInt(viewMode);
        }

        @Override
        public String toString() {

            String str = "SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " viewMode="
                    + viewMode;
            return str + "}";
        }

        /**
         * Parcelable requires this CREATOR to rebuild instances through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

        private SavedState(Parcel in) {
            super(in);
            viewMode = in.readInt();

        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State of any other type goes to the superclass unchanged and leaves viewMode as it is.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        viewMode = ss.viewMode;
        // Reapplies the restored mode so the visible fields match it.
        updateSymbolFields();

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.viewMode = viewMode;
        return ss;
    }

    public void disableSymbol(boolean disable) {

        // Acts only when disable is true; passing false re-enables nothing and restores no
        // listeners.
        if (disable) {
            mHolder.getView(R.id.quote_header_trade_symbol).setOnTouchListener(null);
            mHolder.getView(R.id.quote_header_trade_symbol_empty).setOnTouchListener(null);
            mHolder.getView(R.id.quote_header_trade_symbol).setEnabled(false);
            mHolder.getView(R.id.quote_header_trade_symbol_empty).setEnabled(false);
        }
    }
    
    public void showProgress() {
        
    }
    
}
