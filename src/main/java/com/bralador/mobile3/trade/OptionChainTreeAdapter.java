/*
 * Shows an option chain as a two-level tree table: a null-item root holds one node per expiration
 * month (OptionSeriesMonths), and each month holds its option pairs wrapped in OptionPairWrapper
 * together with the underlying's mark. Month rows are drawn by getCustomRowView with a two-line
 * group layout, while pair rows are drawn per column by getCellView through the CellRenderer that
 * OptionChainColumnFactory returns. The inner column model builds the headers: a strike-count
 * spinner, call or put bid/ask headers with a bullish or bearish label, or plain text. Picking a
 * new strike count saves it to TradeSettings and posts a "strikeChanged" ActionEvent.
 */
package com.bralador.mobile3.trade;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.ActionEvent;
import com.bralador.mobile.model.BondInfoWrapper;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Quoteable;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.table.AbstractTreeTableAdapter;
import com.bralador.mobile.tdacommon.table.TableColumn;
import com.bralador.mobile.tdacommon.table.TableColumnModel;
import com.bralador.mobile.tdacommon.table.TreeNode;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.GenericInlineAdapter;
import com.bralador.mobile3.customColumns.CellRenderer;
import com.bralador.mobile3.settings.TradeSettings;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.BinaryOptionChainResponse;
import com.bralador.xplat.core.OptionPairs;
import com.bralador.xplat.core.OptionSeriesMonths;
import com.bralador.xplat.core.SettlementType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OptionChainTreeAdapter extends AbstractTreeTableAdapter {
    
    /**
     * Resource string used as the format pattern in String.format with the days to expiration, so
     * it must hold a specifier that fits that number.
     */
    private String mDateExp;
    /**
     * Formats expiration dates as abbreviated month, day and four-digit year; Locale.US keeps
     * month names in English whatever the device language.
     */
    private final SimpleDateFormat mDateTo = new SimpleDateFormat("MMM d, yyyy", Locale.US);    
    private List<OptionSeriesMonths> optionSeriesMonthsLists;
    
    private static final int[] EXPANDED_STATE = { android.R.attr.state_expanded };
    private static final int[] EMPTY_STATE = { android.R.attr.state_empty };    

    /**
     * Two-line pattern filled by Utils.simpleFormatWithTextApperances: the first slot takes the
     * date plus settlement suffix, the second "(Mini)" or an empty string, styled in turn by the
     * two GROUP_STYLE entries.
     */
    private static final String GROUP_FMT = "%1 \n%2";
    private static final String SINGLE_FMT = "%1";
    private static final int[] GROUP_STYLE = { R.style.Body1Text_Primary, R.style.CaptionText_Secondary  };
    /**
     * getRowType returns this for expiration-month rows, and getCustomRowView only builds a view
     * when it gets this value.
     */
    private static int ROW_TYPE_PAIR = 1;
    
    /**
     * View ids the ViewHolder resolves in each month row layout.
     */
    private int[] viewIds;
    /**
     * Current strike-count choice; it starts from the constructor argument, selects the spinner
     * item and is updated by the spinner listener.
     */
    private String strikeQuantity;
    private OptionChainColumnFactory mFactory;
    private LayoutInflater mInflater;  
    /**
     * Rebuilt for every month row drawn, so it only refers to the row most recently bound.
     */
    private ViewHolder viewHolder;
    
    public OptionChainTreeAdapter(Context context, OptionChainColumnFactory factory, String strikeRange) {
        super();
        this.viewIds = new int[] {
                android.R.id.text1,
                android.R.id.text2,
                R.id.top_div,
                R.id.bottom_div,
                R.id.nonstandard_desc,
        };
        
        // Passes 1 to setMaxExpandedNodes, capping expanded month nodes at one.
        setMaxExpandedNodes(1);
        mDateExp = context.getString(R.string.days_to_expire);
        mFactory = factory;
        mInflater = LayoutInflater.from(context);
        strikeQuantity = strikeRange;
        setColumnModel(new OptionChainColumnModel(context));
    }

    private class OptionChainColumnModel extends TableColumnModel {

        private Context context;

        OptionChainColumnModel(Context context) {
            this.context = context;
        }

        /**
         * Header type 2 gets the strike spinner, types 3 and 4 get the bid/ask header with a
         * direction icon, and any other type falls back to the base TextView header restyled with
         * the options header background.
         */
        @Override
        public View getHeaderView(int column, View view, ViewGroup parent) {

            int columnType = getColumnHeaderType(column);
            int cellItemType = OptionChainTreeAdapter.this.getCellItemType(column);
            TableColumn tableColumn = getColumn(column);
            if (columnType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strike_with_spinner,
                        parent, false);
                setStrikeAdapter(view);
                return view;
            } else if (columnType == 3
                    || columnType == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_header_with_icon,
                        parent, false);
                setBidAskHeader(view, columnType, cellItemType, tableColumn);
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                        R.color.optionsTableHeaderBackground));
                return view;
            } else {
                TextView textView = (TextView) super.getHeaderView(column, view, parent);
                textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(),
                        R.color.optionsTableHeaderBackground));
                textView.setTextAppearance(R.style.CaptionText_Primary);
                return textView;
            }
        }

        /**
         * Fills the strike spinner from the dialog_security_options_strikes array and makes a tap
         * on the label open the spinner too.
         */
        private void setStrikeAdapter(View view) {
            final Spinner strikeSpinner = view.findViewById(R.id.strike_spinner);
            TextView strikeLabel = view.findViewById(R.id.strike_label);
            InstrumentationCallbacks.setOnClickListenerCalled(strikeLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strikeSpinner.performClick();
                }
            });
            // load the strike choices into the spinner adapter
            final List<String> values = Lists
                    .newArrayList(context.getResources().getStringArray(R.array.dialog_security_options_strikes));
            GenericInlineAdapter<String> adapter = new GenericInlineAdapter<String>(values) {
                @Override
                public String getDisplayLabel(String item) {
                    return item;
                }
            };

            strikeSpinner.setAdapter(adapter);
            // indexOf gives -1 when the saved value is not in the array, and Math.max then selects
            // the first item instead.
            final int strikeIndex = values.indexOf(strikeQuantity);
            strikeSpinner.setSelection(Math.max(0, strikeIndex));
            strikeSpinner.setBackgroundResource(R.color.transparent);
            strikeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    final String oldVal = strikeQuantity;
                    strikeQuantity = values.get(position);
                    // A selection equal to the current value, such as a repeat pick of the same
                    // item, neither writes the setting nor posts the event.
                    if (!strikeQuantity.equals(oldVal)) {
                        TradeSettings.setTradeStrikeQuantity(strikeQuantity);
                        Base.postEvent(new ActionEvent<String>("strikeChanged", new String[] { strikeQuantity }));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Chooses the direction label and icon from the column header type and cell item type: call
     * (3) with item type 1 is bullish long call, otherwise bearish short call; put (4) with item
     * type 1 is bearish long put, otherwise bullish short put.
     */
    private void setBidAskHeader(View view, int columnType, int cellItemType, TableColumn tableColumn) {
        TextView headText = (TextView) view.findViewById(R.id.header_text);
        TextView directionText = (TextView) view.findViewById(R.id.direction_text);
        ImageView imgAnalysisIcon = (ImageView) view.findViewById(R.id.image_icn);

        headText.setText(tableColumn.label);

        // Set label Bullish or Bearish based on condition

        if (columnType == 3) {
            if (cellItemType == 1) {
                directionText.setText(R.string.strategy_tab_bullish);
                imgAnalysisIcon.setImageResource(R.drawable.long_call_icn);
            } else {
                directionText.setText(R.string.strategy_tab_bearish);
                imgAnalysisIcon.setImageResource(R.drawable.short_call_icn);
            }
        }
        if (columnType == 4) {
            if (cellItemType == 1) {
                directionText.setText(R.string.strategy_tab_bearish);
                imgAnalysisIcon.setImageResource(R.drawable.long_put_icn);
            } else {
                directionText.setText(R.string.strategy_tab_bullish);
                imgAnalysisIcon.setImageResource(R.drawable.short_put_icn);
            }
        }

    }

    /**
     * clearData runs first, so when the response has no chain the table is left with no root and
     * notifyDataSetChanged is not called.
     */
    public void setData(BinaryOptionChainResponse optionChain) {
        // reset the state
        clearData();

        // Build the new tree models if available
        if (optionChain.getChain() != null) {
            optionSeriesMonthsLists = optionChain.getChain().getOptionSeriesMonth();
            TreeNode root = new TreeNode(null);
            for (OptionSeriesMonths month : optionSeriesMonthsLists) {
                TreeNode mainNode = root.addChildItem(month); // Add expiry
                                                              // dates and
                                                              // collect the pairs
                for (OptionPairs p : month.getOptionPairs()) {
                    OptionPairWrapper pair = new OptionPairWrapper(p);
                    // Each pair copies the underlying quote's mark, so every pair in the chain
                    // carries the same equity mark.
                    pair.setEquityMark(optionChain.getChain().getUnderlyingQuote().getBase().getMark());
                    mainNode.addChildItem(pair);
                }
            }
            setRoot(root);
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the tree and the cached month list; the adapter is not notified here.
     */
    public void clearData() {
        setRoot(null);
        optionSeriesMonthsLists = null;
    }

    @Override
    public int getRowTypeCount() {
        return 2; // 2 row types: group view and cell view
    }

    /**
     * Expiration month rows use the custom group row type; option pair rows
     * use the cell view.
     */
    @Override
    public int getRowType(Object object, int row) {
        // Only expiration-month items use the custom group row type; all other items get 0 and are
        // drawn as cells.
        if (object instanceof OptionSeriesMonths) {
            return ROW_TYPE_PAIR;
        }
        return 0;
    }

    @Override
    public View getCustomRowView(Object object, int selectedItem, View view, ViewGroup parent, int rowType,
            boolean isCurrended) {
        // Any row type other than ROW_TYPE_PAIR returns null, leaving those rows to the cell path.
        if (rowType == ROW_TYPE_PAIR) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_generic_two_column_groupview, parent, false);
            }
            viewHolder = new ViewHolder(view, viewIds);
            OptionSeriesMonths group = (OptionSeriesMonths) object;
            if (group != null) {
                String date = "";
                // If formatting the expiration date throws, the date stays empty and the row still
                // shows its settlement and mini labels.
                try {
                    date = mDateTo.format(group.getExpirationDate());
                } catch (Exception e) {

                }
                TextView text1 = viewHolder.getTextView(android.R.id.text1);
                TextView text2 = viewHolder.getTextView(android.R.id.text2);
                text1.setText(Utils.simpleFormatWithTextApperances(parent.getContext(), GROUP_FMT,
                        new String[] { date + getSettlementType(group.getSettlementType()), group.getIsMini() ? "(Mini)" : ""},
                        GROUP_STYLE));
                // Non-standard expirations show an extra "NS - " line with the deliverable note;
                // standard ones hide that view.
                viewHolder.setViewVisible(R.id.nonstandard_desc, !group.getIsStandard());
                if (!group.getIsStandard()) {
                    viewHolder.setTextViewText(R.id.nonstandard_desc, "NS - " + group.getDeliverableNote());

                }
                text2.setText(String.format(mDateExp, group.getDaysToExpiration()));
                text2.setTextAppearance(R.style.CaptionText_Secondary);
                text2.setActivated(isCurrended);
                // The top divider is hidden for the first item (selectedItem 0), and the bottom
                // divider and activated text2 show only when isCurrended is true.
                viewHolder.setViewVisible(R.id.top_div, selectedItem != 0);
                viewHolder.setViewVisible(R.id.bottom_div, isCurrended);
            } else {
                ((TextView) view).setText("");
            }
            return view;
        }
        return null;
    }

    /**
     * Only AM settlement adds a suffix, turning a date string into "<date> (AM)"; any other type
     * adds nothing.
     */
    private String getSettlementType(SettlementType settlementType) {
     return    settlementType == SettlementType.AM? " (AM)": "" ;
    }

    @Override
    public boolean isSplitColumns() {
        return true;
    }

    /**
     * The table node
     */
    public static class OptionPairWrapper implements Quoteable {
        private OptionPairs optionPairs;
        private double equityMark;

        public OptionPairWrapper(OptionPairs optionPairs) {
            this.optionPairs = optionPairs;
        }

        public OptionPairs getOptionPair() {
            return optionPairs;
        }

        @Override
        public boolean hasQuote() {
            return false;
        }

        @Override
        public Quote getQuote() {
            // Looks up the subscription manager's cached quote under getSymbol(); the stock and
            // option getters below cast this result when its type matches and return null
            // otherwise.
            return Base.getSubscriptionManager().getCachedQuote(getSymbol());
        }

        @Override
        public Quote.Stock getStockQuote() {
            return getQuote() instanceof Quote.Stock ? (Quote.Stock) getQuote() : null;
        }

        @Override
        public Quote.Option getOptionQuote() {
            return getQuote() instanceof Quote.Option ? (Quote.Option) getQuote() : null;
        }

        @Override
        public boolean isStock() {
            return false;
        }

        @Override
        public boolean isOption() {
            return true;
        }

        @Override
        public boolean isFuture() {
            return false;
        }

        @Override
        public boolean isBond() {
            return false;
        }

        @Override
        public boolean isFund() {
            return false;
        }

        @Override
        public String getSymbol() {
            return null;
        }

        @Override
        public LoginSession.Account getAccount() {
            return null;
        }

        @Override
        public BondInfoWrapper getBondInfo() {
            return null;
        }

        public double getEquityMark() {
            return equityMark;
        }

        public void setEquityMark(double equityMark) {
            this.equityMark = equityMark;
        }

    }

    /**
     * Every row reaching here is cast to OptionPairWrapper, since only month rows use the custom
     * row type.
     */
    @Override
    public View getCellView(Object object, int row, int column, View cellView, ViewGroup parentView) {
        OptionPairWrapper node = (OptionPairWrapper) object;
        // Get respective factory based on the column Id
        CellRenderer factory = mFactory.getCellRenderer(column);

        View itemView = null;
        // With no renderer for the column, itemView stays null and null is returned.
        if (factory != null) {
            itemView = factory.getCellView(node, cellView, parentView);
            // Tags the cell with its column name under R.id.table_column_name.
            itemView.setTag(R.id.table_column_name, mFactory.getCellName(column));
        }
        if (itemView instanceof TextView) {
            DisplayMetrics dm = itemView.getContext().getResources().getDisplayMetrics();
            // Converts 8dp vertical and 16dp horizontal padding to pixels, truncating; at density
            // 2.0 this gives 16px and 32px, at 1.5 it gives 12px and 24px.
            int vert = (int) (8 * dm.density);
            int horiz = (int) (16 * dm.density);
            itemView.setPadding(horiz, vert, horiz, vert);
            ((TextView) itemView).setTextAppearance(R.style.CaptionText_Primary);
        }
        return itemView;
    }

}
