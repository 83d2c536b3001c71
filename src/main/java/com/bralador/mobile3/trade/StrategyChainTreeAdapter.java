/*
 * Builds and renders a tree table of strategy chains. setData turns a StrategyChainBuilderResponse
 * into a TreeNode tree. Its group rows hold StrategyChainParentNode items, and its leg rows hold
 * StrategyChainNodeWrapper objects, nested as deep as each leg's child legs go. getRowType tells
 * the two apart by item class: getCustomRowView draws group rows with a title and days to expiry,
 * and getCellView hands leg rows to the column factory's renderers. The header row comes from an
 * inner column model built once in the constructor from the response's first leg, so the bid and
 * ask header icons reflect that leg only.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.ActionEvent;
import com.bralador.mobile.model.BondInfoWrapper;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Quoteable;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.table.AbstractTreeTableAdapter;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableColumnModel;
import com.bralador.mobile.tdacommon.table.TableRowView;
import com.bralador.mobile.tdacommon.table.TreeNode;
import com.bralador.mobile.util.TradeRequestUtil;
import com.bralador.mobile3.R;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.xplat.core.StrategyChainBuilderResponse;
import com.bralador.xplat.core.StrategyChainNode;
import com.bralador.xplat.core.StrategyChainParentNode;
import com.bralador.xplat.core.StrategyType;

/**
 * 
 * Tree table adapter that displays strategy chain groups and their legs.
 * 
 * 
 */
public class StrategyChainTreeAdapter extends AbstractTreeTableAdapter {
    /**
     * Row type that getRowType returns for group rows; every other row is type 0, which gives the
     * two types counted by getRowTypeCount.
     */
    private static int ROW_TYPE_PARENT = 1;

    private static final int[] EXPANDED_STATE = { android.R.attr.state_expanded };
    private static final int[] EMPTY_STATE = { android.R.attr.state_empty };
    /**
     * Format string read from the days_to_expire resource; getCustomRowView fills it with a
     * group's day count.
     */
    private String                    mDateExp;
    private LayoutInflater          mInflater;
    /**
     * Supplies a cell renderer and a cell name for each column index, both used by getCellView.
     */
    private StrategyChainColumnFactory mFactory;
    // The ids in this array should match the viewtypes in the item groupview file
    private int[]                   viewIds = new int[] { android.R.id.text1, android.R.id.text2, R.id.top_div,
            R.id.bottom_div };
    /**
     * Replaced on every group-row bind, so it only refers to the group row drawn last.
     */
    private ViewHolder              viewHolder;

    public StrategyChainTreeAdapter(final Context context, final StrategyChainColumnFactory columnFactory,
            final StrategyChainBuilderResponse data, final boolean fromQuoteDetailView) {
        // Passes a limit of one expanded node to the base tree adapter before any data or column
        // model is set.
        this.setMaxExpandedNodes(1);
        mDateExp = context.getString(R.string.days_to_expire);
        mFactory = columnFactory;
        mInflater = LayoutInflater.from(context);

        // Takes the first leg of the first group, or null when the list is null or empty or that
        // group has no legs; the column model uses it only for the bid and ask header texts and
        // icons.
        StrategyChainNode firstNode = (data.getStrategyChainList() != null && data.getStrategyChainList().size() > 0
                && data.getStrategyChainList().get(0).getNodes() != null && data.getStrategyChainList().get(0)
                .getNodes().size() > 0) ? data.getStrategyChainList().get(0).getNodes().get(0) : null;
        // The column model is fixed here and setData never rebuilds it, so the header icons keep
        // reflecting the response given to the constructor.
        setColumnModel(new StrategyChainTableColumnModel(firstNode, fromQuoteDetailView));
    }

    /**
     * Column model that adds a symbol header with an optional icon and bid/ask headers showing the
     * first leg's exchange text and icon; every other column falls back to the base header view.
     */
    private class StrategyChainTableColumnModel extends TableColumnModel {
        private StrategyChainNode firstNode;
        /**
         * Decides whether the symbol header icon is shown and clickable.
         */
        private boolean fromQuoteDetailView;

        StrategyChainTableColumnModel(StrategyChainNode node, boolean fromQuoteDetailView){
            this.firstNode = node;
            this.fromQuoteDetailView = fromQuoteDetailView;
        }

        /**
         * Override the default header view to render all Strategy Chain columns
         */
        @Override
        public View getHeaderView(int col, View view, ViewGroup parent) {
            int item_type = getColumnHeaderType(col);
            int cellItemType = getCellItemType(col);
            final TableColumn tableColumn = getColumn(col);
            // symbol header
            if (item_type == 3) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.symbol_header_layout, parent, false);

                // label
                applyHeaderText(col, (TextView) view.findViewById(android.R.id.text1), parent);

                // Icon
                ImageView imageView = (ImageView) view.findViewById(R.id.strategy_chain_column_header_icn);
                // The icon shows only when the table was opened from the quote detail view;
                // tapping it posts a showStrategyColumns action event through Base and does
                // nothing locally.
                if (fromQuoteDetailView) {
                    imageView.setVisibility(View.VISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(imageView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionEvent<String> event = new ActionEvent<String>("showStrategyColumns");
                            Base.postEvent(event);
                        }
                    });

                }
                else {
                    imageView.setVisibility(View.GONE);
                }
            }
            // bid or ask column
            else if (cellItemType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_header_with_icon, parent, false);
                TextView direction = (TextView) view.findViewById(R.id.header_text);
                TextView exchange = (TextView) view.findViewById(R.id.direction_text);
                ImageView icon = (ImageView) view.findViewById(R.id.image_icn);
                direction.setText(tableColumn.label);
                // With no first leg, the bid/ask header shows just its label.
                if (firstNode != null) {
                    // Any label other than ASK, compared ignoring case, is treated as the bid
                    // column; the leg's icon and description codes go through TradeRequestUtil's
                    // lookup maps before being shown.
                    if ("ASK".equalsIgnoreCase(tableColumn.label)) {
                        exchange.setText(TradeRequestUtil.icon_description_map.get(firstNode.getAskIconDescription()));
                        icon.setImageResource(UiUtils.getDrawableId(parent.getContext(), TradeRequestUtil.icon_map.get(firstNode.getAskIcon())));
                    }
                    else {
                        exchange.setText(TradeRequestUtil.icon_description_map.get(firstNode.getBidIconDescription()));
                        icon.setImageResource(UiUtils.getDrawableId(parent.getContext(), TradeRequestUtil.icon_map.get(firstNode.getBidIcon())));
                    }
                }
            }

            else {
                view = super.getHeaderView(col, view, parent);
            }

            return view;
        }

    }

    /**
     * Method to set strategy chain data
     */
    public void setData(StrategyChainBuilderResponse data) {
        // Clearing first leaves the table empty when the response has no chain list, since nothing
        // else is set in that case.
        clearData();
        // Stays custom when no legs are seen; otherwise the loop overwrites it with each top-level
        // leg's type, so the last top-level leg of the last group decides the layout. Child legs
        // added by the recursion are not consulted.
        StrategyType strategyType = StrategyType.STRATEGY_CUSTOM;
        // Root node.
        if (data.getStrategyChainList() != null) {
            // Root with no item of its own; each group becomes one of its children.
            TreeNode rootNode = new TreeNode(null);
            for (StrategyChainParentNode parentNode : data.getStrategyChainList()) {
                TreeNode newParentNode = rootNode.addChildItem(parentNode);
                for (StrategyChainNode leg : parentNode.getNodes()) {
                    addChildNode(newParentNode, leg);
                    strategyType = leg.getStrategyType();
                }
            }
            
            
            // Example: when the last leg is a call calendar, group zero itself becomes the root,
            // so its legs appear directly under one group view; with a custom last leg, the
            // item-less root stays and there is one child per group.
            if (strategyType == StrategyType.STRATEGY_CALL_CALENDAR
                    || strategyType == StrategyType.STRATEGY_PUT_CALENDAR
                    || strategyType == StrategyType.STRATEGY_CALL_DIAGONAL
                    || strategyType == StrategyType.STRATEGY_PUT_DIAGONAL) {
                // If strategy is calender or diagonal,
                // show all strategy chain in same group view under parent node.
                setRoot(rootNode.getChildNode(0));
                
            }else{
                setRoot(rootNode);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Wraps the leg so the table can treat it as a Quoteable, then recurses depth-first into its
     * child legs in order, so nested legs become nested tree rows.
     */
    private void addChildNode(TreeNode parentNode, StrategyChainNode leg) {
        TreeNode newParentNode = parentNode.addChildItem(new StrategyChainNodeWrapper(leg));
        if (!leg.getChildLegs().isEmpty()) {
            for (StrategyChainNode childLeg : leg.getChildLegs()) {
                addChildNode(newParentNode, childLeg);
            }
        }
    }

    /**
     * Method to Clear Data
     */
    public void clearData() {
        setRoot(null);
    }

    @Override
    public View getCellView(final Object rowItem, final int row, final int col, View convertView, final ViewGroup parent) {

        // The cast assumes a leg row, whose items are the StrategyChainNodeWrapper objects built
        // by addChildNode.
        StrategyChainNodeWrapper el = (StrategyChainNodeWrapper) rowItem;
        // The row's tree node tells the leg renderer whether the row is expanded (the table's
        // getItem gives the wrapped item, not its node).
        TreeNode treeNode = findNode(getRoot(), el);
        View cellView = null;
        final CellRenderer renderer = mFactory.getCellRenderer(col);
        if (renderer != null) {
            // The expanded flag is written onto the renderer just before it renders, so each leg
            // cell is drawn with its own row's state.
            if (renderer instanceof StrategyChainColumnFactory.LegCellRenderer) {
                ((StrategyChainColumnFactory.LegCellRenderer) renderer).isExpanded = treeNode.isExpanded();
            }
            cellView = renderer.getCellView(el, convertView, parent);
            // Tags the cell with its column name; a column without a renderer yields a null cell.
            cellView.setTag(R.id.table_column_name, mFactory.getCellName(col));
        }
        return cellView;
    }

    /**
     * Depth-first search by reference equality, so an equal but distinct item does not match; it
     * returns the first node holding this exact item, or null, and walks the tree on every cell
     * bind.
     */
    private static TreeNode findNode(TreeNode node, Object item) {
        if (node.getItem() == item) {
            return node;
        }
        for (TreeNode child : node) {
            TreeNode found = findNode(child, item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Method to get custom row view
     */
    @Override
    public View getCustomRowView(Object rowItem, int index, View view, ViewGroup parent, int rowType, boolean selected) {
        // Only group rows get a custom view here; every other row type returns null.
        if (rowType == ROW_TYPE_PARENT) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_generic_two_column_groupview, parent, false);
            }
            viewHolder = new ViewHolder(view, viewIds);
            StrategyChainParentNode parentNode = (StrategyChainParentNode) rowItem;
            if (parentNode != null) {
                // Get the symbol and expires
                String symbol = parentNode.getTitle();
                // Days to expiry come from the option quote of the group's first leg and fill the
                // days_to_expire format as its only argument.
                long daysToExpire = parentNode.getNodes().get(0).getOptionQuote().getDaysToExpiration();
                String expires = String.format(mDateExp, daysToExpire);
                viewHolder.setTextViewText(android.R.id.text1, symbol);
                viewHolder.setTextViewText(android.R.id.text2, expires);
                viewHolder.getTextView(android.R.id.text2).setActivated(selected);
                // The top divider is hidden only on the first row, and the bottom divider is
                // always hidden.
                viewHolder.setViewVisible(R.id.top_div, index != 0);
                viewHolder.setViewVisible(R.id.bottom_div, false);
            }
            else {
                ((TextView) view).setText("");
            }
        }
        else {
            return null;
        }

        return view;
    }

    /**
     * 
     * 
     * wrapper class for strategy chain node in TD format.
     * 
     * 
     */
    public static class StrategyChainNodeWrapper implements Quoteable {
        private StrategyChainNode strategyChainNode;
        /**
         * Held for callers through its getter and setter; nothing in this adapter reads or sets
         * it.
         */
        private double equityMark;

        /**
         * Keeps the leg by reference; every Quoteable answer is worked out from it on each call.
         */
        public StrategyChainNodeWrapper(StrategyChainNode strategyChainNode) {
            this.strategyChainNode = strategyChainNode;

        }

        /**
         * @return the strategyChainNode
         */
        public StrategyChainNode getStrategyChainNode() {
            return strategyChainNode;
        }

        /**
         * 
         * Method to check strategy trade
         * 
         */
        public boolean isStrategyTrade() {
            // A leg with child legs counts as a multi-leg strategy trade; a leg without any counts
            // as a single option, which is why isOption is its inverse.
            return strategyChainNode.getChildLegs().isEmpty() ? false : true;

        }

        @Override
        public String getSymbol() {
            // A strategy trade has no single symbol, so null is returned here and getQuote then
            // looks up a null symbol.
            if (!isStrategyTrade()) {
                return strategyChainNode.getBaseQuote().getSymbol();
            }
            return null;

        }

        @Override
        public boolean hasQuote() {
            return false;
        }

        @Override
        public Quote getQuote() {
            // Reads the subscription manager's cached quote on every call; the wrapper stores no
            // quote of its own.
            return Base.getSubscriptionManager().getCachedQuote(getSymbol());
        }

        @Override
        public boolean isOption() {
            return !isStrategyTrade();
        }

        @Override
        public LoginSession.Account getAccount() {
            return null;
        }

        @Override
        public boolean isFuture() {
            return false;
        }

        /**
         * Method to get stock quote
         */
        @Override
        public Quote.Stock getStockQuote() {
            // The stock and option getters both re-read the cache and return null when the cached
            // quote is absent or of the other type.
            return getQuote() instanceof Quote.Stock ? (Quote.Stock) getQuote() : null;
        }

        /**
         * Method to get option quote
         */
        @Override
        public Quote.Option getOptionQuote() {
            return getQuote() instanceof Quote.Option ? (Quote.Option) getQuote() : null;
        }

        @Override
        public boolean isStock() {
            return false;
        }

        @Override
        public boolean isFund() {
            return false;
        }

        @Override
        public boolean isBond() {
            return false;
        }

        /**
         * Method to get bond info
         */
        @Override
        public BondInfoWrapper getBondInfo() {
            return null;
        }

        /**
         * Method to get equity mark
         */
        public double getEquityMark() {
            return equityMark;
        }

        /**
         * Method to set equity mark
         */
        public void setEquityMark(double equityMark) {
            this.equityMark = equityMark;
        }

    }

    @Override
    public int getRowType(Object rowItem, int row) {
        int type = 0;
        // Group rows hold raw StrategyChainParentNode items while leg rows hold wrappers, so the
        // item's class alone decides the type.
        if (rowItem instanceof StrategyChainParentNode) {
            type = ROW_TYPE_PARENT;
        }
        return type;
    }

    @Override
    public int getRowTypeCount() {
        return 2;
    }

}
