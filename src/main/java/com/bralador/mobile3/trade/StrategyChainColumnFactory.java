/*
 * Builds the column set for a strategy option-chain table by mapping each column name to a
 * renderer that reads a node wrapper's option quote and writes it into a cell view. Rows come in
 * two kinds: strategy-trade rows and their individual leg rows. The leg renderer draws the title
 * and expand indicator in a fixed column. Bid/ask cells on strategy-trade rows become clickable
 * and post a click event. Most other data cells leave strategy-trade rows blank, and every data
 * renderer finishes through setBackGroundColor so in-the-money legs stand out.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.Streamer;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.customColumns.ColumnFactory;
import com.bralador.xplat.core.LegType;
import com.bralador.xplat.core.OptionQuote;
import com.bralador.xplat.core.Side;

import java.util.ArrayList;
import java.util.List;

public class StrategyChainColumnFactory extends ColumnFactory {

    /** only applies to legs column */
    private static final int TYPE_LEGS = 1;
    /**
     * Item type given to the bid and ask columns, distinct from TYPE_LEGS, so the table can tell
     * these cells apart from leg cells.
     */
    public static final int TYPE_BID_ASK = 2;
    /**
     * Header type given to the leg column's header.
     */
    public static final int TYPE_HEADER_GEAR = 3;


    public StrategyChainColumnFactory(Context context) {
        // The base class is built first so that addCellRenderer and setFixedColumns below act on
        // its registry of renderers.
        super(context);
        // fixed column
        addCellRenderer("leg", new LegCellRenderer());
        // Pins the leg column so it stays in the fixed section while the data columns sit in the
        // right-hand section.
        setFixedColumns("leg");
        //bid/ask
        addCellRenderer("bid", new BidAskCellRenderer(false));
        // Bid and ask share one renderer class, and the boolean picks which side of the quote is
        // shown: false gives bid, true gives ask.
        addCellRenderer("ask", new BidAskCellRenderer(true));
        //b/a size
        addCellRenderer("ba_size", new BaSizeCellRenderer());
        //last
        addCellRenderer("last", new LastCellRenderer());
        //Change
        addCellRenderer("change", new ChangeCellRenderer());
        //mark
        addCellRenderer("mark", new MarkCellRenderer());
        // last
        addCellRenderer("last", new LastCellRenderer());
        //volume
        addCellRenderer("volume", new VolumeCellRenderer());

        /**detail fields*/
        addCellRenderer("open_interest", new OpenInterestCellRenderer());
        // Detail fields follow the same name-to-renderer pattern; the name must match the column
        // name the table asks for, and "label_hdr_" plus that name for the header label.
        addCellRenderer("implied_vol", new ImpliedVolatilityCellRenderer());
        addCellRenderer("theoretical_price", new TheoreticalCellRenderer());
        addCellRenderer("delta", new DeltaCellRenderer());
        addCellRenderer("gamma", new GammaCellRenderer());
        addCellRenderer("theta", new ThetaCellRenderer());
        addCellRenderer("vega", new VegaCellRenderer());
        addCellRenderer("rho", new RhoCellRenderer());
    }

    /**
     * Prepends bid and ask ahead of whatever columns the caller chose. For example, input [last,
     * mark] becomes [bid, ask, last, mark].
     */
    @Override
    protected List<String> filterColumns(List<String> input) {
        //always show bid / ask
        ArrayList<String> columns = Lists.newArrayList();
        columns.add("bid");
        columns.add("ask");
        columns.addAll(input);
        return columns;
    }

    /**
     * Shared by every data renderer. Strategy-trade rows short-circuit before the quote is read,
     * so their in-the-money flag is never consulted and they always get the plain data background.
     * Leg rows whose quote is in the money get the expanded-data colour.
     */
    public static void setBackGroundColor(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
        boolean alignInTheMoney = !nodeWrapper.isStrategyTrade() &&
                nodeWrapper.getStrategyChainNode().getOptionQuote().getInTheMoneyFlag();
        if (alignInTheMoney) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.optionsStrategyTableExpandedDataBackground));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.optionsStrategyTableDataBackground));
        }
    }

    @Override
    public void setHeaderStyle(TableColumn column, String columnName, int pos) {
        // Header text comes from a string resource named after the column. For example, "delta"
        // looks up label_hdr_delta, and the result is upper-cased.
        column.label = UiUtils.getStringLabel(getContext(), "label_hdr_" + columnName).toUpperCase();
        // Every header gets the same bold secondary caption style, whatever the column.
        column.headerTextAppearanceResId = R.style.CaptionBoldText_Secondary;
    }

    /**
     * The Greek renderers extend CellRenderer directly rather than StrategyCellRenderer, so they
     * write their value on strategy-trade rows as well as leg rows.
     */
    private static class RhoCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        RhoCellRenderer() {
            // Declares the single streamer field this cell depends on.
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.RHO};
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // Value is shown as the quote reports it, with no sign adjustment for side, unlike
            // delta.
            double rho = nodeWrapper.getStrategyChainNode().getOptionQuote().getRho();
            ((TextView) view).setText(Format.formatNumberSelf(rho));
            setBackGroundColor(nodeWrapper, view);
        }
    }

    private static class VegaCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        VegaCellRenderer() {
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.VEGA};
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // Same pattern as rho: read one Greek from the quote, format it, then apply the row
            // background.
            double vega = nodeWrapper.getStrategyChainNode().getOptionQuote().getVega();
            ((TextView) view).setText(Format.formatNumberSelf(vega));
            setBackGroundColor(nodeWrapper, view);
        }
    }

    private static class ThetaCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        ThetaCellRenderer() {
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.THETA};
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // Theta is shown unadjusted for side.
            double theta = nodeWrapper.getStrategyChainNode().getOptionQuote().getTheta();
            ((TextView) view).setText(Format.formatNumberSelf(theta));
            setBackGroundColor(nodeWrapper, view);
        }
    }

    private static class GammaCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        GammaCellRenderer() {
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.GAMMA};
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // Gamma is shown unadjusted for side.
            double gamma = nodeWrapper.getStrategyChainNode().getOptionQuote().getGamma();
            ((TextView) view).setText(Format.formatNumberSelf(gamma));
            setBackGroundColor(nodeWrapper, view);
        }
    }

    private static class DeltaCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        DeltaCellRenderer() {
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.DELTA};
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // Delta is the only Greek here adjusted for the leg's position.
            double delta = nodeWrapper.getStrategyChainNode().getOptionQuote().getDelta();
            // The side test is kept in a local because both the quote-based value and the stock
            // override depend on it.
            boolean shortSide = nodeWrapper.getStrategyChainNode().getSide() == Side.SHORT;
            // For example, a quote delta of 0.45 on a short leg displays as -0.45.
            delta = shortSide ? -delta : delta;
            // negate the delta for short side and use value for long side
            if (nodeWrapper.getStrategyChainNode().getLegType() == LegType.STOCK) {
                // A stock leg shows 1 on the long side and -1 on the short side.
                delta = shortSide ? -1 : 1;
            }
            ((TextView) view).setText(Format.formatNumberSelf(delta));
            // The stock override above replaces the quote value entirely, so a stock leg shows ±1
            // even if its quote carries a delta.
            setBackGroundColor(nodeWrapper, view);
        }
    }

    /**
     * Extends StrategyCellRenderer, so the value appears only on leg rows while strategy-trade
     * rows get just the background.
     */
    private static class TheoreticalCellRenderer extends StrategyCellRenderer {
        TheoreticalCellRenderer() {
            // The parent constructor fixes the right-hand section, end alignment and 10dp right
            // padding before this renderer names its field.
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.THEORETICAL_VALUE};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            double theroriticalValue = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getTheoriticalValue();
            ((TextView) view).setText(Format.formatNumberSelf(theroriticalValue));
        }
    }

    private static class ImpliedVolatilityCellRenderer extends StrategyCellRenderer {
        ImpliedVolatilityCellRenderer() {
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.VOLATILITY};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Implied volatility goes through the price formatter rather than formatNumberSelf.
            double implVol = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getImpliedVolatility();
            ((TextView) view).setText(Format.formatPrice(implVol));
        }
    }

    private static class OpenInterestCellRenderer extends StrategyCellRenderer {
        OpenInterestCellRenderer() {
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.OPEN_INTEREST};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Open interest is held as a double but displayed with the integer formatter.
            double openInterest = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getOpenInterest();
            ((TextView) view).setText(Format.formatInt(openInterest));
        }
    }

    private static class VolumeCellRenderer extends StrategyCellRenderer {
        VolumeCellRenderer() {
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.VOLUME};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Volume comes from the quote's base data, not the option-specific fields.
            double volume = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getVolume();
            ((TextView) view).setText(Format.volumeFormat(volume));
        }
    }

    /**
     * Extends CellRenderer directly, so the mark is written on strategy-trade rows too, unlike
     * last and change.
     */
    private static class MarkCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        MarkCellRenderer() {
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.MARK};
        }

        @Override
        public View getCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View recycled, ViewGroup parent) {
            // A fresh layout is inflated on every call and the recycled view is not reused; the
            // text is then filled through updateCellView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(nodeWrapper, view);
            return view;
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            // The inflated layout wraps the text in a container, so the TextView must be looked up
            // by id rather than cast from the view.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // Gravity is copied from the column because the container layout does not carry it to
            // the inner text.
            textView.setGravity(column.gravity);
            double mark = nodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getMark();
            textView.setText(Format.formatNumberSelf(mark));
            // The background goes on the outer container so the whole cell is coloured, not just
            // the text.
            setBackGroundColor(nodeWrapper, view);
        }
    }

    private static class ChangeCellRenderer extends StrategyCellRenderer {
        ChangeCellRenderer() {
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.CHANGE};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Change is taken from the base quote's last-change value.
            double change = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getLastChange();
            ((TextView) view).setText(Format.formatNumberSelf(change));
            ((TextView) view).setTextAppearance(getTextColor(change));
        }
    }

    private static class LastCellRenderer extends StrategyCellRenderer {
        LastCellRenderer() {
            super();
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.LAST};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Last price from the base quote; blank on strategy-trade rows through the parent's
            // updateCellView.
            double last = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getLast();
            ((TextView) view).setText(Format.formatNumberSelf(last));
        }
    }

    private static class BaSizeCellRenderer extends StrategyCellRenderer {
        BaSizeCellRenderer() {
            super();
            // Both size fields are declared because the cell combines them.
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.BID_SIZE, Streamer.Level1Option.ASK_SIZE};
        }

        @Override
        public void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // Joins bid and ask size with an "X". For example, bid size 10 and ask size 25 give
            // "10X25".
            String baSize = optionNodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getBidSize() +
                    "X" +
                    optionNodeWrapper.getStrategyChainNode().getOptionQuote().getBase().getAskSize();
            ((TextView) view).setText(baSize);
        }
    }

    /**
     * Template for right-hand, end-aligned data cells. updateCellView decides by row kind and then
     * always colours the background, while subclasses supply only the value through
     * updateStrategyCell.
     */
    private abstract static class StrategyCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {
        StrategyCellRenderer() {
            super(TableView.SECTION.RIGHT, Gravity.CENTER_VERTICAL | Gravity.END);
            // Set after the super call because the column object is configured by the base
            // constructor.
            column.rightPaddingDp = 10;
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view) {
            // On strategy-trade rows the text is not touched here, so only leg rows get a value.
            if(!optionNodeWrapper.isStrategyTrade()) {
                updateStrategyCell(optionNodeWrapper, view);
            }
            // Runs for both row kinds so every cell in a row shares one background.
            setBackGroundColor(optionNodeWrapper, view);
        }

        /**
         * Called only for leg rows, and never needs to set the background itself.
         */
        protected abstract void updateStrategyCell(StrategyChainTreeAdapter.StrategyChainNodeWrapper optionNodeWrapper, View view);
    }

    /**
     * Renders one side of the quote. On strategy-trade rows the price becomes a link that posts a
     * StrategyChainCellClickEvent.
     */
    private static class BidAskCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {

        /**
         * Fixed per instance by the constructor; the factory creates one instance per side.
         */
        boolean isAsk;

        BidAskCellRenderer(boolean isAsk) {
            super(TableView.SECTION.RIGHT, Gravity.CENTER);
            this.isAsk = isAsk;
            // Tagged with TYPE_BID_ASK so these cells are distinguishable from the leg column's
            // TYPE_LEGS.
            column.itemType = TYPE_BID_ASK;
            column.rightPaddingDp = 10;
            // Both bid and ask are declared regardless of side, so either instance depends on both
            // fields.
            optionFields = new Streamer.Level1Option[]{Streamer.Level1Option.BID, Streamer.Level1Option.ASK};
        }

        @Override
        public View getCellView(final StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View recycled, ViewGroup parent) {
            // Like the mark renderer, this inflates a new container layout each time and ignores
            // the recycled view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_single_with_linearlayout, parent, false);
            updateCellView(nodeWrapper, view);
            return view;
        }

        @Override
        public void updateCellView(final StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, final View view) {
            // Held in a final local because the click listener below captures it to read the
            // underlying symbol when tapped.
            final OptionQuote optionQuote = nodeWrapper.getStrategyChainNode().getOptionQuote();
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setGravity(column.gravity);
            // For example, the ask instance shows the base quote's ask and the bid instance its
            // bid.
            double bQuote = isAsk ? optionQuote.getBase().getAsk() : optionQuote.getBase().getBid();
            textView.setText(Format.formatNumberSelf(bQuote));
            int textStyle;
            // Only strategy-trade rows are interactive: they get the link style and a click
            // handler.
            if (nodeWrapper.isStrategyTrade()) {
                textStyle = R.style.CaptionText_Link;
                // The listener is handed to the instrumentation callback together with the text
                // view, so the tap is tied to this cell's text.
                InstrumentationCallbacks.setOnClickListenerCalled(textView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event carries the node, which side was tapped and the underlying
                        // symbol, and goes onto the app-wide event bus through Base.postEvent.
                        Base.postEvent(new StrategyChainCellClickEvent(nodeWrapper.getStrategyChainNode(), isAsk, optionQuote.getUnderlyingSymbol()));
                    }
                });
            } else {
                // Leg rows get the plain primary style, and this branch attaches no listener.
                textStyle = R.style.CaptionText_Primary;
            }

            setBackGroundColor(nodeWrapper, view);
            // The appearance is applied last, after the background, for the style chosen above.
            textView.setTextAppearance(textStyle);
        }
    }

    /**
     * Draws the fixed first column: the node title plus an expand indicator whose activated state
     * follows isExpanded.
     */
    public static class LegCellRenderer extends CellRenderer<StrategyChainTreeAdapter.StrategyChainNodeWrapper> {

        /**
         * Public and mutable, and one flag per renderer instance, so every row drawn by this
         * renderer shows the same expanded state.
         */
        public boolean isExpanded = false;

        LegCellRenderer() {
            // Placed in the fixed section, vertically centred and start-aligned.
            super(TableView.SECTION.FIXED, Gravity.CENTER_VERTICAL | Gravity.START);
            column.headerType = TYPE_HEADER_GEAR;
            column.itemType = TYPE_LEGS;
            column.leftPaddingDp = 16;
            // Takes half the table width and cannot be used for sorting.
            column.pctWidth = 0.50f; //50%
            column.sortable = false;
        }

        @Override
        public View getCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper node, View v, ViewGroup parent) {
            // Uses the group-view layout, which provides text1 for the title and text2 for the
            // expand indicator.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_one_column_groupview, parent, false);
            updateCellView(node, view);
            return view;
        }

        @Override
        public void updateCellView(StrategyChainTreeAdapter.StrategyChainNodeWrapper nodeWrapper, View view) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            View expandView = view.findViewById(android.R.id.text2);
            // The indicator's activated state mirrors isExpanded, so its drawable can show open or
            // closed.
            expandView.setActivated(isExpanded);
            textView.setText(nodeWrapper.getStrategyChainNode().getTitle());
            int leftPadding = column.leftPaddingDp;
            int backgroundColor;
            // Leg rows are indented to 32dp, hide the indicator entirely and use the expanded
            // header colour. Strategy-trade rows keep the 16dp column padding and the indicator.
            if (!nodeWrapper.isStrategyTrade()) {
                leftPadding = 32;
                expandView.setVisibility(View.GONE);
                backgroundColor = R.color.optionsStrategyTableExpandedHeaderBackground;
            } else {
                backgroundColor = R.color.optionsStrategyTableHeaderBackground;
            }
            // Padding values are in dp, so they are scaled by screen density before use.
            float density = view.getContext().getResources().getDisplayMetrics().density;
            int leftPaddingPx = (int) (leftPadding * density);
            // Right padding always uses the column's 16dp left padding. At density 2.0 a leg row
            // gets 64px left and 32px right, and a strategy-trade row gets 32px on both sides.
            int rightPaddinPx = (int) (column.leftPaddingDp * density);
            textView.setPadding(leftPaddingPx, textView.getPaddingTop(), rightPaddinPx, textView.getPaddingBottom());
            // The header colour chosen above replaces the data backgrounds used by the other
            // columns, marking the leg column as a row header.
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        }
    }


}
