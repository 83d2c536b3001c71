/*
 * Builds the columns of an options chain table: a fixed, centred strike column, with call columns
 * in the left section and put columns in the right. The constructor registers one renderer per
 * column key, and filterColumns expands a list of base names into call_ and put_ keys. Each
 * renderer takes the call or put quote from the row's option pair, shades the cell by comparing
 * the strike with the equity mark, and writes one formatted value. Bid and ask cells always post
 * an OptionChainCellClickEvent when tapped; last, mark and delta cells do so only while the static
 * alert-details flag set through setAlertDetails is true.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.Streamer.Level1Option;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.customColumns.ColumnFactory;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionQuote;

import java.util.ArrayList;
import java.util.List;

public class OptionChainColumnFactory extends ColumnFactory {

    /**
     * Only the bid and ask renderers set these item and header types, and the strike renderer sets
     * TYPE_HEADER_STRIKE_QTY; every other column keeps whatever defaults the base column has. Bid
     * and ask choose the call or put header type from their side.
     */
    public static final int TYPE_BID = 0;
    public static final int TYPE_ASK = 1;
    public static final int TYPE_HEADER_STRIKE_QTY = 2;
    public static final int TYPE_CALL_HEADER = 3;
    public static final int TYPE_PUT_HEADER = 4;

    /**
     * Base names without a prefix. Each one only matches a registered renderer after filterColumns
     * adds the prefix, so "volume" becomes both call_volume and put_volume.
     */
    public static final String DEFAULT_COLUMNS = "volume,open_interest";

    /**
     * Static, so one value is shared by every factory instance and every renderer. The last, mark
     * and delta renderers read it each time they bind a cell, not when they are built.
     */
    private static boolean isAlertDetails;

    /**
     * Each metric gets two instances of the same renderer class, one per side, and the two differ
     * only in isCall. That flag picks the table section and the quote, so every call_ key has a
     * put_ key built the same way.
     */
    public OptionChainColumnFactory(Context context) {
        super(context);

        addCellRenderer("strike", new StrikeCellRenderer());
        // Strike is registered as fixed here and is never produced by filterColumns, so it stays
        // between the two sections whatever list of columns is chosen.
        setFixedColumns("strike");

        addCellRenderer("call_bid", new BidCellRenderer(true));
        addCellRenderer("call_ask", new AskCellRenderer(true));
        addCellRenderer("call_ba_size", new BaSizeCellRenderer(true));
        addCellRenderer("call_last", new LastCellRenderer(true));
        addCellRenderer("call_change", new ChangeCellRenderer(true));
        addCellRenderer("call_mark", new MarkCellRenderer(true));
        addCellRenderer("call_volume", new VolumeCellRenderer(true));
        addCellRenderer("call_open_interest", new OpenInterestCellRenderer(true));
        addCellRenderer("call_implied_vol", new ImpliedVolatilityCellRenderer(true));
        addCellRenderer("call_theoretical_price", new TheoreticalCellRenderer(true));
        addCellRenderer("call_delta", new DeltaCellRenderer(true));
        addCellRenderer("call_gamma", new GammaCellRenderer(true));
        addCellRenderer("call_theta", new ThetaCellRenderer(true));
        addCellRenderer("call_vega", new VegaCellRenderer(true));
        addCellRenderer("call_rho", new RhoCellRenderer(true));

        addCellRenderer("put_bid", new BidCellRenderer(false));
        addCellRenderer("put_ask", new AskCellRenderer(false));
        addCellRenderer("put_ba_size", new BaSizeCellRenderer(false));
        addCellRenderer("put_last", new LastCellRenderer(false));
        addCellRenderer("put_change", new ChangeCellRenderer(false));
        addCellRenderer("put_mark", new MarkCellRenderer(false));
        addCellRenderer("put_volume", new VolumeCellRenderer(false));
        addCellRenderer("put_open_interest", new OpenInterestCellRenderer(false));
        addCellRenderer("put_implied_vol", new ImpliedVolatilityCellRenderer(false));
        addCellRenderer("put_theoretical_price", new TheoreticalCellRenderer(false));
        addCellRenderer("put_delta", new DeltaCellRenderer(false));
        addCellRenderer("put_gamma", new GammaCellRenderer(false));
        addCellRenderer("put_theta", new ThetaCellRenderer(false));
        addCellRenderer("put_vega", new VegaCellRenderer(false));
        addCellRenderer("put_rho", new RhoCellRenderer(false));
    }

    @Override
    protected List<String> filterColumns(final List<String> columns) {
        ArrayList<String> generateColumns = Lists.newArrayList();
        generateColumns.add("call_bid");
        generateColumns.add("call_ask");
        for (String col : columns) {
            generateColumns.add("call_" + col);
        }
        generateColumns.add("put_bid");
        generateColumns.add("put_ask");
        for (String col : columns) {
            generateColumns.add("put_" + col);
        }
        return generateColumns;

    }

    /**
     * Shades cells by moneyness against the equity mark. With a mark of 100 and a strike of 95,
     * the call cell gets the split colour and the put cell the normal one; at a strike of 105 it
     * is the reverse. Both comparisons are strict, so a strike exactly at the mark leaves both
     * sides normal. Every branch sets a colour, so a cell rebound after the mark moves past the
     * strike drops its old shading.
     */
    public static void setBackGroundColor(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView,
            final boolean isCall) {
        if (isCall && row.getOptionPair().getStrike() < row.getEquityMark()) {
            cellView.setBackgroundColor(ContextCompat.getColor(cellView.getContext(), R.color.optionsTableSplitBackground));
        } else if (!isCall && row.getOptionPair().getStrike() > row.getEquityMark()) {
            cellView.setBackgroundColor(ContextCompat.getColor(cellView.getContext(), R.color.optionsTableSplitBackground));
        } else {
            cellView.setBackgroundColor(ContextCompat.getColor(cellView.getContext(), R.color.optionsTableBackground));
        }
    }

    @Override
    public void setHeaderStyle(final TableColumn column, final String id, final int position) {
        column.label = UiUtils.getStringLabel(getContext(), "label_hdr_" + id).toUpperCase();
        column.headerTextAppearanceResId = R.style.CaptionBoldText_Secondary;
    }

    /**
     * Chooses the side of the pair to read. Every value renderer below goes through this, so the
     * isCall flag alone decides whether a column shows call or put data.
     */
    private static OptionQuote getQuote(final OptionChainTreeAdapter.OptionPairWrapper row, final boolean isCall) {
        OptionPairs p = row.getOptionPair();
        return isCall ? p.getCall() : p.getPut();
    }

    /**
     * Fixed, centred column that takes a quarter of the width but at least 100dp, and cannot be
     * sorted. It reads only the strike, so it is the same for both sides.
     */
    private static class StrikeCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        StrikeCellRenderer() {
            super(TableView.SECTION.FIXED, Gravity.CENTER);
            column.headerType = TYPE_HEADER_STRIKE_QTY;
            column.pctWidth = 0.25f;
            column.minWidthInDp = 100;
            column.sortable = false;
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            // Builds a new layout from the parent's context, then delegates to updateCellView. The
            // first bind and any later rebinds therefore go through the same code.
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            TextView valueTextView = ((TextView) cellView.findViewById(android.R.id.text1));
            // If the layout has no text1, only the container background below is set.
            if (valueTextView != null) {
                valueTextView.setText(Format.formatNumberSelf(row.getOptionPair().getStrike()));
                valueTextView.setTextAppearance(R.style.CaptionText_Primary);
                valueTextView.setGravity(Gravity.CENTER);
                // Clears the text view's own background so that the container's strike colour, set
                // next, shows through behind the number.
                valueTextView.setBackground(null);
            }
            // The strike column always uses its own colour and never the moneyness shading from
            // setBackGroundColor.
            cellView.setBackgroundColor(ContextCompat.getColor(cellView.getContext(), R.color.optionsTableStrikeBackground));
        }
    }

    /**
     * Tappable bid column. It is the first column on each side, which is why it gets left padding
     * instead of the right padding used by the value columns.
     */
    private static class BidCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        BidCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.CENTER);
            column.headerType = isCall ? TYPE_CALL_HEADER : TYPE_PUT_HEADER;
            column.itemType = TYPE_BID;
            column.leftPaddingDp = 10;
            this.isCall = isCall;
            // Names the Level1Option field that backs this column's value, for use by the base
            // renderer.
            optionFields = new Level1Option[] { Level1Option.BID };
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            // Declared final so the click listener can capture it. Each rebind installs a new
            // listener tied to the quote current at that moment.
            final OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView valueTextView = ((TextView) cellView.findViewById(android.R.id.text1));

            if (valueTextView != null) {
                valueTextView.setText(Format.formatNumberSelf(quote.getBase().getBid()));
                valueTextView.setGravity(column.gravity);
                valueTextView.setTextAppearance(R.style.CaptionText_Link);
                valueTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The four booleans tell receivers which cell was tapped. Bid passes all
                        // false, ask sets the first, mark the second, last the third and delta the
                        // fourth.
                        Base.postEvent(new OptionChainCellClickEvent(quote.getBase().getSymbol(), quote, false, false, false, false));
                    }
                });
            }
        }
    }

    /**
     * Same as the bid renderer except for the ASK field, the TYPE_ASK item type, the absence of
     * left padding and the first event flag set to true.
     */
    private static class AskCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        AskCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.CENTER);
            column.headerType = isCall ? TYPE_CALL_HEADER : TYPE_PUT_HEADER;
            column.itemType = TYPE_ASK;
            this.isCall = isCall;
            optionFields = new Level1Option[] { Level1Option.ASK };
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            final OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView valueTextView = ((TextView) cellView.findViewById(android.R.id.text1));
            if (valueTextView != null) {
                valueTextView.setText(Format.formatNumberSelf(quote.getBase().getAsk()));
                valueTextView.setGravity(column.gravity);
                valueTextView.setTextAppearance(R.style.CaptionText_Link);
                valueTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Base.postEvent(new OptionChainCellClickEvent(quote.getBase().getSymbol(), quote, true, false, false, false));
                    }
                });
            }
        }
    }

    /**
     * Has no getCellView override, so updateCellView casts cellView straight to a TextView.
     * Whatever view the base CellRenderer supplies for this column must therefore be a TextView;
     * the other renderers without a getCellView override rely on the same thing.
     */
    private static class BaSizeCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        BaSizeCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.BID_SIZE, Level1Option.ASK_SIZE };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            StringBuilder sb = new StringBuilder();
            // Joins the raw sizes with no number formatting, so a bid size of 10 and an ask size
            // of 25 show as 10X25.
            sb.append(quote.getBase().getBidSize()).append("X").append(quote.getBase().getAskSize());
            ((TextView) cellView).setText(sb.toString());
        }
    }

    /**
     * Shows the last price. The cell becomes a link that posts an event only in alert-details
     * mode.
     */
    private static class LastCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        LastCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.LAST };
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            final OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView tv = ((TextView) cellView.findViewById(android.R.id.text1));
            // Unlike bid and ask, there is no null check, so the inflated layout must contain
            // android.R.id.text1 or this line throws.
            tv.setText(Format.formatNumberSelf(quote.getBase().getLast()));
            // When the flag is false, this bind neither sets the link style nor attaches a
            // listener, and the cell is plain text.
            if (isAlertDetails) {
                tv.setTextAppearance(R.style.CaptionText_Link);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Base.postEvent(new OptionChainCellClickEvent(quote.getBase().getSymbol(), quote, false, false, true, false));

                    }
                });
            }
        }
    }

    /**
     * Shows the change of the last price. The text appearance comes from the base class's
     * getTextColor for that same change value, so the style follows the value on each update.
     */
    private static class ChangeCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        ChangeCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.CHANGE };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView tv = ((TextView) cellView);
            tv.setText(Format.formatNumberSelf(quote.getBase().getLastChange()));
            tv.setTextAppearance(getTextColor(quote.getBase().getLastChange()));
        }
    }

    /**
     * Mark column, laid out and gated exactly like the last column. Its click event sets the
     * second flag.
     */
    private static class MarkCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        MarkCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.MARK };
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            final OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView tv = ((TextView) cellView.findViewById(android.R.id.text1));
            tv.setText(Format.formatNumberSelf(quote.getBase().getMark()));
            if (isAlertDetails) {
                tv.setTextAppearance(R.style.CaptionText_Link);

                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Base.postEvent(new OptionChainCellClickEvent(quote.getBase().getSymbol(), quote, false, true, false, false));

                    }
                });
            }
        }
    }

    /**
     * Volume uses Format.volumeFormat rather than the plain number formatter used by most other
     * columns.
     */
    private static class VolumeCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        VolumeCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.VOLUME };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.volumeFormat(quote.getBase().getVolume()));
        }
    }

    /**
     * Unlike most columns, open interest is read from the quote itself, not from getBase(), and is
     * formatted as an integer.
     */
    private static class OpenInterestCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        OpenInterestCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.OPEN_INTEREST };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatInt(quote.getOpenInterest()));
        }
    }

    /**
     * Implied volatility is read from the quote, not from getBase(), and formatted with the price
     * formatter.
     */
    private static class ImpliedVolatilityCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        ImpliedVolatilityCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.VOLATILITY };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatPrice(quote.getImpliedVolatility()));
        }
    }

    /**
     * Theoretical value is read through getTheoriticalValue on the quote and formatted like the
     * other plain numbers.
     */
    private static class TheoreticalCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        TheoreticalCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.THEORETICAL_VALUE };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatNumberSelf(quote.getTheoriticalValue()));
        }
    }

    /**
     * The only Greek column that can be tapped. In alert-details mode it posts an event with the
     * fourth flag set. Its layout needs text1, as the last and mark columns do.
     */
    private static class DeltaCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        DeltaCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.DELTA };
        }

        @Override
        public View getCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View convertView,
                final ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View cellView = li.inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(row, cellView);
            return cellView;
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            final OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            TextView tv = ((TextView) cellView.findViewById(android.R.id.text1));
            tv.setText(Format.formatNumberSelf(quote.getDelta()));
            if (isAlertDetails) {
                tv.setTextAppearance(R.style.CaptionText_Link);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        Base.postEvent(new OptionChainCellClickEvent(quote.getBase().getSymbol(), quote, false, false, false, true));

                    }
                });
            }
        }
    }

    /**
     * Gamma, theta, vega and rho follow one pattern: read the Greek from the chosen quote, shade
     * by moneyness and write it into a cell cast to TextView, with no click handling.
     */
    private static class GammaCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        GammaCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.GAMMA };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatNumberSelf(quote.getGamma()));
        }
    }

    private static class ThetaCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        ThetaCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.THETA };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatNumberSelf(quote.getTheta()));
        }
    }

    private static class VegaCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        VegaCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.VEGA };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatNumberSelf(quote.getVega()));
        }
    }

    private static class RhoCellRenderer extends CellRenderer<OptionChainTreeAdapter.OptionPairWrapper> {
        boolean isCall;

        RhoCellRenderer(final boolean isCall) {
            super(isCall ? TableView.SECTION.LEFT : TableView.SECTION.RIGHT, Gravity.END | Gravity.CENTER_VERTICAL);
            this.isCall = isCall;
            column.rightPaddingDp = 10;
            optionFields = new Level1Option[] { Level1Option.RHO };
        }

        @Override
        public void updateCellView(final OptionChainTreeAdapter.OptionPairWrapper row, final View cellView) {
            OptionQuote quote = getQuote(row, isCall);
            setBackGroundColor(row, cellView, isCall);
            ((TextView) cellView).setText(Format.formatNumberSelf(quote.getRho()));
        }
    }

    /**
     * Writes the static flag, so it changes behaviour for every factory instance at once. Cells
     * that are already shown only pick up the change when they are next bound.
     */
    public void setAlertDetails(final boolean isAlert) {
        isAlertDetails = isAlert;
    }
}
