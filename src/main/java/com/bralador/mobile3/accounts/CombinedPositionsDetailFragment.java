/*
 * Shows one symbol's holdings across accounts: a header, one row per account position, a combined
 * total row and, when needed, a cost-basis note row. onActivityCreated reads the symbol and
 * asset-type arguments, getHeadersOrPositions turns the combined position into a flat
 * HeaderOrPosition list, and PositionsAdapter maps each entry to one of seven view types and fills
 * it in updateQuoteRow. A level-1 subscription for mSymbol is added when data is set or the
 * fragment resumes and is removed on pause. Quote events refresh only the bound views whose ticker
 * matches. The shared toggled flag switches every row between total gain and day gain and is
 * stored through SettingsManager. Tapping an account row opens a context dialog, then an options
 * dialog whose first button starts a trade.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.event.ApismPositionsEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile.model.CombinedPositions;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AssetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the target of both dialogs it opens, so their callbacks come back here and are told
 * apart by dialog tag.
 */
public class CombinedPositionsDetailFragment extends BaseListContentFragment implements ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick {
    /**
     * Created in onActivityCreated; onResume, onPause and onPositionsChange use it without a null
     * check, so they rely on onActivityCreated having run first.
     */
    private PositionsAdapter mPositionsAdapter;
    /**
     * Read from the "extraSymbol" argument. It is the level-1 subscription key, and for bond
     * positions it is compared with the CUSIP instead of the symbol. While it is null the adapter
     * subscribes to nothing.
     */
    private String mSymbol = null;
    /**
     * Read from the "extraQuery" argument and only ever compared with "B", which switches the
     * total row to showing a close price when it has no quote.
     */
    private String mAssetType = null;
    /**
     * Set by onListItemClick before the context dialog is shown; both dialog callbacks read it, so
     * it must stay unchanged until the options dialog closes.
     */
    private ApismPositions.ApismPosition mSelectedPosition;
    /**
     * Carries the context-menu choice from onItemClick to the options dialog's button handler,
     * which consumes it and then clears it.
     */
    private PositionsHelper.MenuResult menuResult;

    /**
     * True shows total gain and the "ttl_gain" header, false shows day gain. The fragment and the
     * adapter share it, every bind reads it, and it is kept in step with SettingsManager's last
     * position state.
     */
    private boolean toggled;

    /**
     * Used both as the context dialog's fragment tag and, through hashCode, as its request code;
     * onItemClick ignores dialogs with any other tag.
     */
    private static final String TAG_CONTEXT = "tagContext";

    /**
     * Also serves as the click listener for the value and gain cells and as the list's recycler
     * listener. Its type constants are adapter view types, distinct from HeaderOrPosition's entry
     * types, and MAX_TYPES must stay one above the largest so every type in 0..6 is valid for
     * getViewTypeCount.
     */
    private class PositionsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.RecyclerListener {
        /**
         * The Constant TYPE_HEADER.
         */
        public static final int TYPE_HEADER = 0;
        /**
         * The Constant TYPE_STOCK_DATA.
         */
        public static final int TYPE_STOCK_DATA = 1;
        /**
         * The Constant TYPE_OPTION_DATA.
         */
        public static final int TYPE_OPTION_DATA = 2;
        /**
         * The Constant TYPE_FUND_DATA.
         */
        public static final int TYPE_FUND_DATA = 3;
        /**
         * The Constant TYPE_BOND_DATA.
         */
        public static final int TYPE_BOND_DATA = 4;
        /**
         * The Constant TYPE_FOOTER.
         */
        public static final int TYPE_FOOTER = 5;
        /**
         * The Constant TYPE_FOOTER_COST_BASIS.
         */
        public static final int TYPE_FOOTER_COST_BASIS = 6;
        /**
         * The Constant MAX_TYPES.
         */
        public static final int MAX_TYPES = 7;

        /**
         * Ids handed to ViewHolder.resolveViewHolder on every bind; any id later read or set
         * through that holder, on the header or the row layout, is listed here.
         */
        private final int[] mViewHolderFactory = new int[]{
                R.id.position_item_root,
                R.id.position_symbol,
                R.id.position_symbol_ext,
                R.id.position_account,
                R.id.position_average,
                R.id.position_average_label,
                R.id.position_value,
                R.id.position_size,
                R.id.position_last_price,
                R.id.position_change_value,
                R.id.position_change_percent,
                R.id.position_col_value
        };

        /**
         * Entries in display order; a list position is used directly as the index here and as the
         * item id.
         */
        private ArrayList<HeaderOrPosition> mData = Lists.newArrayList();
        /**
         * Views currently bound to an entry through the quote_view_quote tag. updateQuoteView
         * walks only these, so header and cost-basis rows, never added here, receive no quote
         * updates.
         */
        private ArrayList<View> mViewList = Lists.newArrayList();
        /**
         * Keys are quote types written as strings, values are adapter view types; filled once in
         * the constructor and read by getItemViewType.
         */
        private HashMap<String, Integer> mHeaderMap = new HashMap<String, Integer>();

        final SettingsManager sm = Base.getSettingsManager();
        /**
         * The gain-column label of the last bound header, or null before any header binds.
         * getGainSpannable relabels it whenever a row binds, so the header follows the toggle even
         * when the header itself is not rebound.
         */
        TextView headerText = null;

        /**
         * Besides building the type map, this reads the saved toggle state into the fragment's
         * shared flag.
         */
        public PositionsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // quote type -> view type
            mHeaderMap.put(String.valueOf(Quote.TYPE_STOCK), TYPE_STOCK_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_OPTION), TYPE_OPTION_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_FUND), TYPE_FUND_DATA);
            mHeaderMap.put(String.valueOf(Quote.TYPE_BOND), TYPE_BOND_DATA);

            // Overwrites whatever value the fragment's toggled field held before the adapter
            // existed.
            toggled = sm.getLastPositionState();
        }

        /**
         * Every row comes from the same symbol, so one level-1 subscription, keyed by this adapter
         * and mSymbol, covers the whole list.
         */
        public void subscribe() {
            if (mSymbol != null) {
                Base.getSubscriptionManager().addLevel1Immediately(this, mSymbol);
            }
        }

        public void unsubscribe() {
            if (mSymbol != null) {
                Base.getSubscriptionManager().removeLevel1Immediately(this, mSymbol);
            }
        }

        /**
         * Replaces the entries and resets quote tracking. mViewList is cleared because its views
         * are tagged with entries being discarded; getView adds them back as rows bind again after
         * notifyDataSetChanged.
         */
        public void setData(List<HeaderOrPosition> data) {
            mData.clear();
            // The old subscription is removed before the new one is added, so the adapter holds
            // one level-1 subscription per setData call.
            unsubscribe();
            mViewList.clear();
            mData.addAll(data);
            subscribe();
            notifyDataSetChanged();
        }

        @Override
        public HeaderOrPosition getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_TYPES;
        }

        /**
         * Called by the ListView when a row leaves the screen and by getView before reuse.
         * Dropping the view from mViewList and clearing its tag stops updateQuoteView from writing
         * into a view that now shows another entry.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            if (view != null) {
                mViewList.remove(view);
                view.setTag(R.string.quote_view_quote, null);
            }
        }

        /**
         * Only account rows can be clicked; header, total and cost-basis rows are disabled in the
         * list.
         */
        @Override
        public boolean isEnabled(int position) {
            return (getItem(position).mType == HeaderOrPosition.TYPE_ROW);
        }

        /**
         * Translates an entry type into an adapter view type. For example, a row whose quote is an
         * ETF is treated as TYPE_STOCK and maps to TYPE_STOCK_DATA (1), a row without a quote gets
         * TYPE_BOND_DATA (4), and a quote type missing from mHeaderMap falls back to
         * TYPE_STOCK_DATA.
         */
        @Override
        public int getItemViewType(int position) {
            HeaderOrPosition holder = getItem(position);
            if (holder != null) {
                if (holder.mType == HeaderOrPosition.TYPE_HEADER) {
                    return TYPE_HEADER;
                } else if (holder.mType == HeaderOrPosition.TYPE_FOOTER) {
                    return TYPE_FOOTER;
                } else if (holder.mType == HeaderOrPosition.TYPE_FOOTER_COST_BASIS) {
                    return TYPE_FOOTER_COST_BASIS;
                } else if (holder.mRow != null) {
                    if (holder.mRow.hasQuote()) {
                        int type = holder.mRow.getQuote().getQuoteType();
                        // TYPE_ETF uses the same view type as TYPE_STOCK
                        if (type == Quote.TYPE_ETF)
                            type = Quote.TYPE_STOCK;
                        // Keys are quote types held as strings, and only TYPE_STOCK, TYPE_OPTION,
                        // TYPE_FUND and TYPE_BOND are mapped. TYPE_ETF is folded into TYPE_STOCK
                        // just above, so a mapped quote type turns into an adapter view type in
                        // 0..MAX_TYPES-1.
                        Integer mapped = mHeaderMap.get(String.valueOf(type));
                        return mapped != null ? mapped : TYPE_STOCK_DATA;
                    } else {
                        // A row without a quote is drawn as a bond row, the one case in
                        // updateQuoteRow that reads the close price instead of a quote.
                        return TYPE_BOND_DATA;
                    }
                }
            }
            return holder.mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderOrPosition holder = getItem(position);
            int viewType = getItemViewType(position);

            // For data rows and the total row, a reused convertView is first removed from
            // mViewList, then added back and retagged with the new entry, so each visible view
            // appears once and points at its current entry.
            switch (viewType) {
                case TYPE_BOND_DATA:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    // remove old view from list
                    if (mViewList.contains(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    // add attached view
                    mViewList.add(convertView);
                    convertView.setTag(R.string.quote_view_quote, holder);
                    // Bond rows pass TYPE_BOND directly because they may have no quote to read
                    // a type from.
                    updateQuoteRow(true, convertView, holder, Quote.TYPE_BOND);
                    break;
                case TYPE_STOCK_DATA:
                case TYPE_OPTION_DATA:
                case TYPE_FUND_DATA:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    // remove old view from list
                    if (mViewList.contains(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    // add attached view
                    int type = holder.mRow.getQuote().getQuoteType();
                    mViewList.add(convertView);
                    convertView.setTag(R.string.quote_view_quote, holder);
                    updateQuoteRow(true, convertView, holder, type);
                    break;
                case TYPE_FOOTER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    // remove old view from list
                    if (mViewList.contains(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    // add attached view
                    mViewList.add(convertView);
                    convertView.setTag(R.string.quote_view_quote, holder);
                    // viewType equals TYPE_FOOTER here, which selects the total-row case in
                    // updateQuoteRow.
                    updateQuoteRow(true, convertView, holder, viewType);
                    break;
                // Static row with nothing to bind. Its info listener is attached only at
                // inflation; a reused view of this type already carries it.
                case TYPE_FOOTER_COST_BASIS:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_footer, parent, false);
                        InstrumentationCallbacks.setOnClickListenerCalled(convertView.findViewById(R.id.info_unavailable), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PositionsHelper.showCostBasisInfoDialog(CombinedPositionsDetailFragment.this);
                            }
                        });
                    }
                    break;
                // Headers are not tracked in mViewList. The header's gain-column TextView is
                // remembered in headerText so later row binds can relabel it.
                case TYPE_HEADER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_header, parent, false);
                    }
                    ViewHolder headerHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                    headerHolder.setTextViewText(R.id.position_symbol, holder.mHeader);
                    headerText = headerHolder.getTextView(R.id.position_col_value);
                    headerHolder.setTextViewText(R.id.position_col_value, toggled ? R.string.ttl_gain : R.string.ttl_day_gain);
                    break;
                // Shows only the row's symbol. The view is taken out of mViewList and not added
                // back, so it gets no quote updates.
                default:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_position_item, parent, false);
                    }
                    // remove old view from list
                    if (mViewList.contains(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    ViewHolder.resolveViewHolder(convertView, mViewHolderFactory).setTextViewText(R.id.position_symbol, holder.mRow.getSymbol());
                    break;
            }
            return convertView;
        }

        /**
         * Runs for every quote event. An account row matches when its quote's ticker equals the
         * event's; the total row matches against the combined position's quote. Each match is
         * redrawn in place from the objects held in its entry, and the event's quote only picks
         * the rows and the quote-type case.
         */
        public void updateQuoteView(Quote quote) {
            int viewType = quote.getQuoteType();

            if (mViewList != null) {
                for (int i = 0; i < mViewList.size(); i++) {
                    View convertView = mViewList.get(i);
                    HeaderOrPosition holder = (HeaderOrPosition) convertView.getTag(R.string.quote_view_quote);
                    if (holder.mType == HeaderOrPosition.TYPE_ROW && holder.mRow.hasQuote() && quote.getTicker().equals(holder.mRow.getQuote().getTicker())) {
                        updateQuoteRow(false, convertView, holder, viewType);
                    } else if (holder.mType == HeaderOrPosition.TYPE_FOOTER && holder.mTotal.hasQuote() && quote.getTicker().equals(holder.mTotal.getQuote().getTicker())) {
                        updateQuoteRow(false, convertView, holder, TYPE_FOOTER);
                    }
                }
            }
        }

        /**
         * viewType selects the case: TYPE_FOOTER for the total row, otherwise a Quote type
         * constant. Every data case ends by making the value and both gain cells toggle the gain
         * mode through onClick.
         */
        public void updateQuoteRow(boolean reset, View convertView, HeaderOrPosition holder, int viewType) {

            ViewHolder viewHolder;
            Quote quote;

            switch (viewType) {
                // The total row uses the tertiary background with a neutral change colour,
                // obtained by passing 0.0.
                case TYPE_FOOTER:
                    viewHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                    convertView.setBackgroundColor(getResources().getColor(R.color.tertiaryViewGroupBackground));
                    viewHolder.setViewBackgroundColor(R.id.position_item_root, ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                    viewHolder.setTextViewText(R.id.position_symbol, getString(R.string.combined_positions_all));
                    viewHolder.setTextViewText(R.id.position_size, Utils.formatQuantity(holder.mTotal.getQuantity()));
                    // The average is hidden when mTotal.isMultiple() is true; otherwise the
                    // average of the first position in the list is shown.
                    viewHolder.setViewVisible(R.id.position_average_label, !holder.mTotal.isMultiple());
                    viewHolder.setViewVisible(R.id.position_average, !holder.mTotal.isMultiple());
                    if (!holder.mTotal.isMultiple()) {
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(holder.mTotal.getPositions().get(0)));
                    }
                    if (holder.mTotal.hasQuote()) {
                        viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(holder.mTotal.getQuote().getMark()));
                    } else {
                        // Index 1 is the first account row, because getHeadersOrPositions always
                        // puts the header at index 0 before the rows, so a quoteless bond total
                        // shows that row's close.
                        if ("B".equals(mAssetType)) {
                            viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(getItem(1).mRow.getClose()));
                        } else {
                            viewHolder.setTextViewText(R.id.position_last_price, "--");
                        }
                    }
                    if (holder.mTotal.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(holder.mTotal.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }
                    getGainSpannable(holder.mTotal,
                            viewHolder.getTextView(R.id.position_change_value),
                            viewHolder.getTextView(R.id.position_change_percent), headerText);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;
                // The row background follows the percent the toggle selects; when either percent
                // is null the neutral colour for 0.0 is used in both modes.
                case Quote.TYPE_OPTION: // option quote type
                    if (holder.mRow.hasQuote()) {
                        quote = holder.mRow.getQuote();
                        viewHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                        if ((holder.mRow.getGainPct() != null) && (holder.mRow.getDayGainPct() != null)) {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(),
                                    holder.mRow.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), holder.mRow.getDayGainPct()));
                        } else {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                        }
                        viewHolder.setTextViewText(R.id.position_symbol, holder.mRow.getAccount().getDisplayName());
                        viewHolder.setTextViewText(R.id.position_size, Utils.formatQuantity(holder.mRow.getQuantity()));
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(holder.mRow));
                        viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(quote.getMark()));
                        if (holder.mRow.getMarketValue() != null) {
                            viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(holder.mRow.getMarketValue()));
                        } else {
                            viewHolder.setTextViewText(R.id.position_value, "--");
                        }
                        getGainSpannable(holder.mRow,
                                viewHolder.getTextView(R.id.position_change_value),
                                viewHolder.getTextView(R.id.position_change_percent), headerText);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    }
                    break;
                // Unlike the stock and option cases, the quantity goes through formatNumber3
                // rather than formatQuantity.
                case Quote.TYPE_FUND: // mutual fund quote type
                    if (holder.mRow.hasQuote()) {
                        // The cast assumes TYPE_FUND comes with a Quote.MutualFund. The last
                        // price then shows the NAV rather than the mark.
                        Quote.MutualFund mutualFundQuote = (Quote.MutualFund) holder.mRow.getQuote();
                        viewHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                        if ((holder.mRow.getGainPct() != null) && (holder.mRow.getDayGainPct() != null)) {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(),
                                    holder.mRow.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), holder.mRow.getDayGainPct()));
                        } else {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                        }
                        viewHolder.setTextViewText(R.id.position_symbol, holder.mRow.getAccount().getDisplayName());
                        viewHolder.setTextViewText(R.id.position_size, Utils.formatNumber3(holder.mRow.getQuantity()));
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(holder.mRow));
                        viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(mutualFundQuote.getNav()));
                        if (holder.mRow.getMarketValue() != null) {
                            viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(holder.mRow.getMarketValue()));
                        } else {
                            viewHolder.setTextViewText(R.id.position_value, "--");
                        }
                        getGainSpannable(holder.mRow,
                                viewHolder.getTextView(R.id.position_change_value),
                                viewHolder.getTextView(R.id.position_change_percent), headerText);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    }
                    break;
                case Quote.TYPE_ETF:
                case Quote.TYPE_STOCK: // stock quote types
                    // Rows without a quote leave the recycled view as it was, since nothing in
                    // this case is set.
                    if (holder.mRow.hasQuote()) {
                        quote = holder.mRow.getQuote();
                        viewHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                        if ((holder.mRow.getGainPct() != null) && (holder.mRow.getDayGainPct() != null)) {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(),
                                    holder.mRow.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), holder.mRow.getDayGainPct()));
                        } else {
                            viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                        }
                        viewHolder.setTextViewText(R.id.position_symbol, holder.mRow.getAccount().getDisplayName());
                        viewHolder.setTextViewText(R.id.position_size, Utils.formatQuantity(holder.mRow.getQuantity()));
                        viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(holder.mRow));
                        viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(quote.getMark()));
                        if (holder.mRow.getMarketValue() != null) {
                            viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(holder.mRow.getMarketValue()));
                        } else {
                            viewHolder.setTextViewText(R.id.position_value, "--");
                        }
                        getGainSpannable(holder.mRow,
                                viewHolder.getTextView(R.id.position_change_value),
                                viewHolder.getTextView(R.id.position_change_percent), headerText);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    }
                    break;
                // Bonds need no quote: the last-price cell shows the position's close. The (int)
                // cast truncates the quantity, so 12.7 is shown as "12".
                case Quote.TYPE_BOND: // bond quote type
                    viewHolder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);
                    if ((holder.mRow.getGainPct() != null) && (holder.mRow.getDayGainPct() != null)) {
                        viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(),
                                holder.mRow.getGainPct()) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), holder.mRow.getDayGainPct()));
                    } else {
                        viewHolder.setViewBackgroundColor(R.id.position_item_root, toggled ? ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0) : ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), 0.0));
                    }
                    viewHolder.setTextViewText(R.id.position_symbol, holder.mRow.getAccount().getDisplayName());
                    viewHolder.setTextViewText(R.id.position_size, (String.valueOf((int) holder.mRow.getQuantity())));
                    viewHolder.setTextViewText(R.id.position_average, getFormattedAveragePrice(holder.mRow));
                    viewHolder.setTextViewText(R.id.position_last_price, Format.formatNumberSelf(holder.mRow.getClose()));
                    if (holder.mRow.getMarketValue() != null) {
                        viewHolder.setTextViewText(R.id.position_value, Format.formatNumberSelf(holder.mRow.getMarketValue()));
                    } else {
                        viewHolder.setTextViewText(R.id.position_value, "--");
                    }
                    getGainSpannable(holder.mRow,
                            viewHolder.getTextView(R.id.position_change_value),
                            viewHolder.getTextView(R.id.position_change_percent), headerText);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_value), this);
                    InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getTextView(R.id.position_change_percent), this);
                    break;
                // Any other quote type shows only the row's symbol.
                default:
                    ViewHolder.resolveViewHolder(convertView, mViewHolderFactory).setTextViewText(R.id.position_symbol, holder.mRow.getSymbol());
            }
        }

        /**
         * Relabels the header to match the toggle, then picks total or day gain. With toggled
         * false it reads getDayGain and getDayGainPct and passes false for the cost-basis flag,
         * which can only be true in total-gain mode.
         */
        private void getGainSpannable(CombinedPositions.CombinedPosition holder, TextView top, TextView bottom, TextView headerLabel) {
            if (headerLabel != null) {
                headerLabel.setText((toggled ? R.string.ttl_gain : R.string.ttl_day_gain));
            }
            Double gain = toggled ? holder.getGain() : holder.getDayGain();
            Double pct = toggled ? holder.getGainPct() : holder.getDayGainPct();
            PositionsHelper.setGainTextView(getContext(), top, bottom, gain, pct, toggled && holder.isCostBasisCombinedPosition(), true);
        }

        /**
         * Same as the combined version, reading the single position and its own cost-basis flag.
         */
        private void getGainSpannable(ApismPositions.ApismPosition holder, TextView top, TextView bottom, TextView headerLabel) {
            if (headerLabel != null) {
                headerLabel.setText((toggled ? R.string.ttl_gain : R.string.ttl_day_gain));
            }
            Double gain = toggled ? holder.getGain() : holder.getDayGain();
            Double pct = toggled ? holder.getGainPct() : holder.getDayGainPct();
            PositionsHelper.setGainTextView(getContext(), top, bottom, gain, pct, toggled && holder.isCostBasisPosition(), true);
        }

        /**
         * Cost-basis positions get the "--*" placeholder instead of a number.
         */
        private String getFormattedAveragePrice(ApismPositions.ApismPosition position) {
            return position.isCostBasisPosition() ? "--*" : Format.formatNumberSelf(position.getAveragePrice());
        }

        /**
         * Tapping any value or gain cell flips the mode, saves it and rebinds every visible row,
         * so colours, gain cells and the header label change together.
         */
        @Override
        public void onClick(View v) {
            // switch between total gain and day gain
            toggled = !toggled;
            sm.setLastPositionState(toggled);
            notifyDataSetChanged();
        }

        private LayoutInflater mInflater;
    }

    /**
     * A tagged entry: mType says which of mHeader, mRow or mTotal is set, and each constructor
     * sets exactly one type with its payload. The type values here differ from the adapter's view
     * types, for example TYPE_FOOTER is 2 here and 5 there; getItemViewType translates between
     * them.
     */
    public static class HeaderOrPosition {
        /**
         * The Constant TYPE_HEADER.
         */
        public static final int TYPE_HEADER = 0;
        /**
         * The Constant TYPE_ROW.
         */
        public static final int TYPE_ROW = 1;
        /**
         * The Constant TYPE_FOOTER.
         */
        public static final int TYPE_FOOTER = 2;
        /**
         * The Constant TYPE_FOOTER_COST_BASIS.
         */
        public static final int TYPE_FOOTER_COST_BASIS = 3;

        public int mType;
        public ApismPositions.ApismPosition mRow;
        /**
         * Set only for TYPE_FOOTER entries; read by the adapter's total-row bind and by
         * updateQuoteView.
         */
        CombinedPositions.CombinedPosition mTotal;
        public String mHeader;

        public HeaderOrPosition(String header) {
            mType = TYPE_HEADER;
            mHeader = header;
        }

        public HeaderOrPosition(ApismPositions.ApismPosition row) {
            mType = TYPE_ROW;
            mRow = row;
        }

        public HeaderOrPosition(CombinedPositions.CombinedPosition total) {
            mType = TYPE_FOOTER;
            mTotal = total;
        }

        /**
         * The cost-basis note row carries no payload, so every field apart from mType stays null.
         */
        public HeaderOrPosition() {
            mType = TYPE_FOOTER_COST_BASIS;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here; getBaseActivity is expected to be available when the fragment is created.
        setEmptyText(getBaseActivity().getString(R.string.positions_empty));
        setLoadingText(getBaseActivity().getString(R.string.positions_loading));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read here, so the symbol and asset type are known only from this point on.
        super.onActivityCreated(savedInstanceState);

        // Adapter
        mSymbol = getArguments().getString("extraSymbol");
        mAssetType = getArguments().getString("extraQuery");

        mPositionsAdapter = new PositionsAdapter(getActivity());
        // Data is built synchronously and set before the adapter is attached, so the list gets its
        // first rows right away.
        mPositionsAdapter.setData(getHeadersOrPositions());
        setListAdapter(mPositionsAdapter);
        // Registers the adapter as the recycler listener so scrapped rows leave mViewList and stop
        // receiving quote updates.
        getListView().setRecyclerListener(mPositionsAdapter);
        // always show content
        setContentShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // subscribe for position updates
        Base.getSubscriptionManager().subscribe(this);

        // sync the gain toggle with the saved setting
        final boolean lastState = Base.getSettingsManager().getLastPositionState();
        if (toggled != lastState) {
            toggled = lastState;
        }

        // Rebuilt on every resume so rows reflect positions that changed while the fragment was
        // paused.
        mPositionsAdapter.setData(getHeadersOrPositions());
        mPositionsAdapter.notifyDataSetChanged();
        // resubscribe to symbols
        mPositionsAdapter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the fragment's event subscription and the adapter's level-1 symbol subscription end
        // here.
        Base.getSubscriptionManager().unsubscribe(this);
        // unsubscribe from symbols
        mPositionsAdapter.unsubscribe();
    }

    @Subscribe
    public void onQuote(QuoteUpdateEvent event) {
        // Guarded because the adapter is created only in onActivityCreated.
        if (mPositionsAdapter != null) {
            mPositionsAdapter.updateQuoteView(event.getQuote());
        }
    }

    @Subscribe
    public void onPositionsChange(ApismPositionsEvent event) {
        // Any positions change rebuilds the whole list, including the header, the total and the
        // cost-basis row.
        mPositionsAdapter.setData(getHeadersOrPositions());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Headers and footers are disabled, and the mRow check also skips any entry without a
        // position.
        HeaderOrPosition item = mPositionsAdapter.getItem(position);
        // Display the menu
        if (item.mRow != null) {
            mSelectedPosition = item.mRow;
            // The tapped position's account becomes the selected account before its menu opens.
            Base.getAccountManager().setSelectedAccount(mSelectedPosition.getAccount());
            // show context menu
            ListDialogFragment listDialog = PositionsHelper.createContextDialog(getActivity(), mSelectedPosition, false);
            // Targeting this fragment routes the dialog's clicks to onItemClick.
            listDialog.setTargetFragment(this, TAG_CONTEXT.hashCode());
            listDialog.show(getFragmentManager(), TAG_CONTEXT);
        }
    }

    @Override
    public void onItemClick(final ListDialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
        if (TAG_CONTEXT.equals(dialog.getTag())) {
            // The menu item id picks the action; a null result means nothing more is needed, so no
            // options dialog opens.
            menuResult = PositionsHelper.handleContextMenu(getActivity(), mSelectedPosition, id, false, false, false);
            if (menuResult != null) {
                // show dialog here
                final MessageDialogFragment optionsDialog = PositionsHelper.createOtherOptionsDialog(getActivity(), mSelectedPosition, menuResult);
                // The "tagOptions" tag, reused through hashCode as the request code, is what
                // onClick checks.
                optionsDialog.setTargetFragment(this, "tagOptions".hashCode());
                optionsDialog.show(getFragmentManager(), "tagOptions");
            }
        }
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int button) {
        if ("tagOptions".equals(dialog.getTag())) {
            // Button 0 starts the trade. Any button dismisses the dialog and clears the stored
            // result.
            if (button == 0) {
                PositionsHelper.startTrade(getActivity(), menuResult);
            }
            dialog.dismiss();
            menuResult = null;
        }
    }

    /**
     * Get positions in all accounts for same symbol.
     *
     * @return same positions
     */
    private List<ApismPositions.ApismPosition> getPositionsInAllAccountsForSameSymbol() {
        // Bonds are matched by CUSIP and other assets by symbol, the same mSymbol value being used
        // for both.
        Predicate<ApismPositions.ApismPosition> predicate = new Predicate<ApismPositions.ApismPosition>() {
            @Override
            public boolean apply(ApismPositions.ApismPosition position) {
                if (position.getXplatAssetType() == AssetType.BOND) {
                    return position.getCusip().equals(mSymbol);
                } else {
                    return position.getSymbol().equals(mSymbol);
                }
            }
        };
        // Iterables.filter returns a lazy view; Lists.newArrayList copies the matches into a list.
        return Lists.newArrayList(Iterables.filter(new ApismPositions(null).getPositionList(), predicate));
    }

    /**
     * Builds the rows in order: header, one row per account position, then the total. For two
     * accounts that is [header, row, row, total], with a fifth cost-basis entry when the combined
     * position is cost-basis.
     */
    private List<HeaderOrPosition> getHeadersOrPositions() {
        List<HeaderOrPosition> data = Lists.newArrayList();
        // bond check
        boolean isBond = "B".equals(mAssetType);
        String symbol = mSymbol;
        CombinedPositions.CombinedPosition combinedPosition = new CombinedPositions().getPositionsInAllAccountsForSameSymbol(symbol);
        ArrayList<ApismPositions.ApismPosition> allPositions = combinedPosition.getPositions();
        boolean multiple = combinedPosition.isCostBasisCombinedPosition();

        // Side effect: the activity title becomes the combined position's symbol identifier on
        // every rebuild.
        getActivity().setTitle(combinedPosition.getSymbolIdentifier());

        // With no positions, no header, rows or total are added, and the list can still hold the
        // cost-basis entry alone.
        if (allPositions.size() > 0) {
            data.add(new HeaderOrPosition(getActivity().getString(R.string.position_hdr_account)));
            for (ApismPositions.ApismPosition all : allPositions) {
                data.add(new HeaderOrPosition(all));
            }
            data.add(new HeaderOrPosition(combinedPosition));
        }

        // The cost-basis note goes last, after the total row.
        if (multiple) {
            data.add(new HeaderOrPosition());
        }

        return data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports this screen's view state to analytics once the view exists.
        Tracker.track(new ViewState("android:phone:accounts:combinedposition:detail", VendorType.ANALYTICS));
    }
}
