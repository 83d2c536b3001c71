/*
 * Backs a watchlist list view in which position 0 is a header row, then one row per symbol of the
 * current watchlist, then an add-symbol row unless the list holds positions. getItemViewType sorts
 * each position into header, normal, expired, invalid or add-symbol, and getView inflates or
 * reuses the matching layout and fills it. Normal rows are indexed by ticker in a map, so
 * updateQuoteView can redraw a single row in place when a new quote arrives. onMovedToScrapHeap,
 * getView and setData keep that map in step with reused views. The right column's figure cycles on
 * each click and is saved to account settings, and condensed mode is read from them at
 * construction.
 */
package com.bralador.mobile3.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.model.ApismBalances;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.QuoteItemView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class QuotesListAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.RecyclerListener {

    /**
     * Templates for Utils.simpleFormatWithTextApperances, where %1, %2 and %3 take the format
     * arguments in order. Each template is passed with a style array holding one entry per
     * placeholder. The two-part change template stacks change over percent. The normal price
     * template stacks bid, last and ask on three lines, and the condensed one puts them on one
     * line separated by two spaces.
     */
    private static final String CHANGE_FMT = "%1";
    private static final String CHANGE_FMT_BOTH = CHANGE_FMT + "\n" + "%2";
    private static final String PRICE_FMT_NOBIDASK = "%1";
    private static final String PRICE_FMT_NORMAL = PRICE_FMT_NOBIDASK + "\n" + "%2\n%3";
    private static final String PRICE_FMT_CONDENSED = PRICE_FMT_NOBIDASK + "  " + "%2  %3";

    /**
     * Style arrays, each paired with the template that has the same number of placeholders. Both
     * price styles give bid and ask the secondary caption style and the last price the primary
     * body style.
     */
    private static final int[] PRICE_STYLE_NOBIDASK = { R.style.Body2Text_Primary };
    private static final int[] PRICE_STYLE_NORMAL = { R.style.CaptionText_Secondary, R.style.Body2Text_Primary, R.style.CaptionText_Secondary };
    private static final int[] PRICE_STYLE_CONDENSED = { R.style.CaptionText_Secondary, R.style.Body2Text_Primary, R.style.CaptionText_Secondary };
    private static final int[] CHANGE_STYLE = { R.style.Body2Text_Primary };
    private static final int[] CHANGE_STYLE_BOTH_NORMAL = { R.style.Body1Text_Primary, R.style.Body2Text_Primary };
    private static final int[] CHANGE_STYLE_BOTH_CONDENSED = { R.style.CaptionText_Primary, R.style.CaptionText_Primary };
    private static final int[] VOLUME_STYLE = { R.style.Body2Text_Primary };

    /**
     * Cached from account settings by updateBidAskSetting. When true, the normal layout prefixes
     * bid and ask with their sizes.
     */
    private boolean mDisplayBidAsk;
    private Context mContext;
    private Watchlist mWatchlist;
    private Fragment mFragment;
    private LayoutInflater mInflater;

    /**
     * Ids passed to ViewHolder.resolveViewHolder for every row type, so one holder covers header,
     * normal and error layouts. A given layout may lack some of these ids, which is why getView
     * and updateQuoteRow check looked-up views for null.
     */
    private final int[] mViewHolderFactory = new int[] { R.id.quote_header_change,
            R.id.quote_symbol_view, R.id.quote_col_1,
            R.id.quote_right_column, R.id.quote_col_2,
            R.id.quote_error, };

    /**
     * Minimum row heights in pixels for normal and condensed mode, applied to every row except the
     * header and add-symbol rows.
     */
    private int mHeightNormal;
    private int mHeightCondensed;

    /**
     * Holds one of the COL_ values. getView reduces it modulo MAX_LAST_COLUMN, so a stored 5 would
     * be read as 1, COL_CHANGE_PCT.
     */
    private int mLastColumn = 2; // 2 = COL_CHANGE_BOTH
    private boolean mIsCondensed = false;
    /**
     * True for a positions watchlist, which makes getCount leave out the trailing add-symbol row.
     */
    private boolean mIsPositionsWatchlist = false;
    public static final int COL_CHANGE = 0;
    public static final int COL_CHANGE_PCT = 1;
    public static final int COL_CHANGE_BOTH = 2;
    public static final int COL_VOLUME = 3;
    /**
     * Count of COL_ values. toggleLastColumn wraps back to COL_CHANGE on reaching it.
     */
    public static final int MAX_LAST_COLUMN = 4;

    /**
     * Reads both row heights first, then applies the saved condensed mode, the saved last column
     * (defaulting to COL_CHANGE_BOTH) and the bid/ask setting. These setters may call
     * notifyDataSetChanged before any watchlist is set, while getCount still returns 0.
     * setCondensed also sends an analytics tag here.
     */
    public QuotesListAdapter(Context context, Fragment parent) {
        mContext = context;
        mFragment = parent;
        mInflater = LayoutInflater.from(context);

        Resources res = context.getResources();
        mHeightNormal = res.getDimensionPixelOffset(R.dimen.height_list_item_large);
        mHeightCondensed = res.getDimensionPixelOffset(R.dimen.height_list_item);

        setCondensed(AccountSettings.getQuotesCondensed());
        setLastColumn(AccountSettings.getQuotesLastColumn(COL_CHANGE_BOTH));
        updateBidAskSetting();
    }

    /**
     * Call after the bid/ask setting changes. It redraws every row so the normal layout adds or
     * drops the sizes.
     */
    public void updateBidAskSetting() {
        mDisplayBidAsk = AccountSettings.shouldDisplayBidAsk();
        notifyDataSetChanged();
    }

    public boolean getCondensed() {
        return mIsCondensed;
    }

    public int getLastColumn() {
        return mLastColumn;
    }

    /**
     * Unlinks a reused row from its ticker, so updateQuoteView stops drawing a quote into a view
     * that now shows another symbol. Only normal rows carry the symbol tag, so other row types
     * pass through untouched. getView also calls this directly before re-registering a view.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag(R.string.quote_view_symbol);
        if (tag != null) {
            mViewMap.remove(((Symbol) tag).getTicker());
            view.setTag(R.string.quote_view_type, null);
            view.setTag(R.string.quote_view_symbol, null);
        }
    }

    /**
     * Row view types returned by getItemViewType. TYPE_MAX is the count given to getViewTypeCount,
     * so the list only hands a row a recycled view of its own type.
     */
    public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_EXPIRED = 2;
	public static final int TYPE_INVALID = 3;
	public static final int TYPE_ADDSYMBOL = 4;
	public static final int TYPE_MAX = 5;

    /**
     * Maps a ticker to the normal row currently showing it. Being a Hashtable, it throws on a null
     * ticker. When two rows share a ticker, the later put wins and the earlier row is no longer
     * reachable from here.
     */
    private final Map<String, View> mViewMap = new Hashtable<String, View>();

	/**
	 * Redraws the row currently showing the quote's ticker without rebinding the whole list.
	 * Quotes for tickers with no row on screen are ignored. The symbol is read back from the tag
	 * set in getView.
	 */
	public void updateQuoteView(Quote mQuote) {
	    View rowView = mViewMap.get(mQuote.getTicker());
		if (rowView != null) {
			updateQuoteRow(false, rowView, (Symbol) rowView.getTag(R.string.quote_view_symbol), mQuote);
		}
	}

	@Override
    public View getView(int position, View recylced, ViewGroup parent) {
        final Quote mQuote;
        final int mViewType = getItemViewType(position);
        final Symbol mSymbol = getItem(position);
        if (null != mSymbol) {
            mQuote = mSymbol.getQuote();
        }
        else {
            mQuote = null;
        }
        final ViewHolder holder;

        // Forces the column into 0..3, so both switches here and in updateQuoteRow land on a known
        // column.
        mLastColumn %= MAX_LAST_COLUMN;

        switch (mViewType) {
            // The add-symbol row needs nothing beyond its inflated layout.
            case TYPE_ADDSYMBOL:
                if (recylced == null) {
                    recylced = mInflater.inflate(R.layout.item_quote_add, parent, false);
                }
            break;

            // Error rows show the ticker, or the full quote when one exists, beside a message. The
            // unsupported-symbol text takes precedence, then expired or invalid according to the
            // quote. With a supported symbol and no quote, the message is not set here.
            case TYPE_EXPIRED:
            case TYPE_INVALID:
                if (recylced == null) {
                    recylced = mInflater.inflate(R.layout.item_quote_error, parent, false);
                }
                holder = ViewHolder.resolveViewHolder(recylced, mViewHolderFactory);

                QuoteItemView mQuoteItem = (QuoteItemView) holder.getView(R.id.quote_symbol_view);
                if (mQuoteItem != null) {
                    if ((mSymbol != null) && (mQuote == null)) {
                        mQuoteItem.setQuoteSymbol(mSymbol.getDisplayTicker());
                    } else if (mQuote != null) {
                        mQuoteItem.setQuote(mQuote, getCondensed());
                    }
                }

                // A missing error text view means the recycled view has a different layout, so the
                // row is logged instead of given a message.
                if (holder.getTextView(R.id.quote_error) == null) {
                    TDALog.e(QuotesFragment.TAG, "Bad View Info: Type:" + mViewType + " View:" + recylced);
                } else if (mSymbol.isUnSupportedSymbol()) {
                    holder.setTextViewText(R.id.quote_error, R.string.futures_unsupported);
                } else if (mQuote != null) {
                    holder.setTextViewText(R.id.quote_error, mQuote.hasExpired() ? R.string.quote_expired : R.string.quote_invalid);
                }
            break;

            case TYPE_HEADER:
                if (recylced == null) {
                    recylced = mInflater.inflate(R.layout.item_quote_header, parent, false);
                }
                holder = ViewHolder.resolveViewHolder(recylced, mViewHolderFactory);

                // The header label follows the current right-column choice, with unknown values
                // treated as COL_CHANGE_BOTH.
                switch (mLastColumn) {
                    case COL_CHANGE:
                        holder.setTextViewText(R.id.quote_header_change, R.string.quote_header_change_dollar);
                        break;
                    case COL_VOLUME:
                        holder.setTextViewText(R.id.quote_header_change, R.string.quote_header_volume);
                        break;
                    case COL_CHANGE_PCT:
                        holder.setTextViewText(R.id.quote_header_change, R.string.quote_header_change_pct);
                        break;
                    case COL_CHANGE_BOTH:
                    default:
                        holder.setTextViewText(R.id.quote_header_change, R.string.quote_header_change);
                        break;
                }
            break;

            // Before registering this view under the new ticker, any map entry already holding it
            // is removed. onMovedToScrapHeap removes it by the ticker in the view's symbol tag, so
            // the same view is not also mapped under its previous ticker.
            case TYPE_NORMAL:
                if (recylced == null) {
                    recylced = mInflater.inflate(R.layout.item_quote_normal, parent, false);
                }

                if (mViewMap.containsValue(recylced)) {
                    onMovedToScrapHeap(recylced);
                }
                mViewMap.put(mSymbol.getTicker(), recylced);

                // onMovedToScrapHeap and updateQuoteView read these tags back.
                recylced.setTag(R.string.quote_view_type, Integer.valueOf(mViewType));
                recylced.setTag(R.string.quote_view_symbol, mSymbol);
                updateQuoteRow(true, recylced, mSymbol, mQuote);
            break;
        }

        // Header and add-symbol rows keep their layout height. Every other row follows the current
        // mode.
        if ((mViewType != TYPE_HEADER) && (mViewType != TYPE_ADDSYMBOL)) {
            recylced.setMinimumHeight(getCondensed() ? mHeightCondensed : mHeightNormal);
        }
		return recylced;
	}

    /**
     * Fills a normal row and is used both when binding and for live quote updates. It returns
     * early if the row has no symbol view. If the row lacks the price column, it returns after
     * showing at most the ticker. With no quote, it shows the ticker, clears the description and
     * empties both columns.
     */
    public void updateQuoteRow(boolean isBinding, View rowView, Symbol symbol, Quote quote) {
        ViewHolder viewHolder = ViewHolder.resolveViewHolder(rowView, mViewHolderFactory);

        QuoteItemView quoteView = (QuoteItemView) viewHolder.getView(R.id.quote_symbol_view);
        if (quoteView == null) {
            return;
        }

        if ((symbol != null) && (quote == null)) {
            quoteView.setQuoteSymbol(symbol.getDisplayTicker());
        }

        if (viewHolder.getTextView(R.id.quote_col_1) == null) {
            rowView.invalidate();
            return;
        }

        if (quote != null) {
            String mBidForm = Utils.formatCurrency(quote.getBid());
            String mAskForm = Utils.formatCurrency(quote.getAsk());
            String mLastForm = Utils.formatCurrency(quote.getLast());
            int mColor = ColorUtils.INSTANCE.getColorFromChangePercent(quote.getChangePercent());
            quoteView.setQuote(quote, getCondensed());
            String mRightColumnFmt = CHANGE_FMT;
            String mLeftColumnFmt;
            float mLeftColumnWeight;
            float mRightColumnWeight;
            float mChangePaneWeight;
            int[] mLeftStyleRes;
            int[] mRightStyleRes;

            // mLeftColumnWeight goes to the symbol view and mRightColumnWeight to the price column
            // further down. Condensed mode, at 0.85 : 1.40, widens the centred one-line prices.
            // Normal mode, at 1.50 : 0.75, widens the symbol and left-aligns the stacked prices.
            // The change column stays at 0.75 in both.
            if (getCondensed()) {
                mLeftColumnFmt = canQuoteHaveBidAsk(quote) ? PRICE_FMT_CONDENSED : PRICE_FMT_NOBIDASK;
                mLeftStyleRes = canQuoteHaveBidAsk(quote) ? PRICE_STYLE_CONDENSED : PRICE_STYLE_NOBIDASK;
                mRightStyleRes = (mLastColumn == COL_CHANGE_BOTH) ? CHANGE_STYLE_BOTH_CONDENSED : CHANGE_STYLE;
                mLeftColumnWeight = 0.85f;
                mRightColumnWeight = 1.40f;
                mChangePaneWeight = 0.9f;
                viewHolder.getTextView(R.id.quote_col_1).setGravity(Gravity.CENTER);
            } else {
                mLeftColumnFmt = canQuoteHaveBidAsk(quote) ? PRICE_FMT_NORMAL : PRICE_FMT_NOBIDASK;
                mLeftStyleRes = canQuoteHaveBidAsk(quote) ? PRICE_STYLE_NORMAL : PRICE_STYLE_NOBIDASK;
                mRightStyleRes = (mLastColumn == COL_CHANGE_BOTH) ? CHANGE_STYLE_BOTH_NORMAL : CHANGE_STYLE;
                // Sizes are added only in normal mode, only when positive and only when the
                // setting is on. For example, a bid size of 300 becomes the formatted 300, then "
                // x ", then the formatted bid. A size of 0 leaves the bare price.
                mBidForm = ((quote.getBidSize() > 0) && mDisplayBidAsk) ? new StringBuilder()
                                .append(Utils.formatNumber(quote.getBidSize()))
                                .append(" x ")
                                .append(mBidForm)
                                .toString()
                        : mBidForm;
                mAskForm = ((quote.getAskSize() > 0) && mDisplayBidAsk) ? new StringBuilder()
                                .append(Utils.formatNumber(quote.getAskSize()))
                                .append(" x ")
                                .append(mAskForm)
                                .toString()
                        : mAskForm;
                mLeftColumnWeight = 1.50f;
                mRightColumnWeight = 0.75f;
                mChangePaneWeight = 1.0f;
                viewHolder.getTextView(R.id.quote_col_1).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            viewHolder.getTextView(R.id.quote_col_1).setSingleLine(getCondensed());
            // mChangePaneWeight is used as the line-spacing multiplier of the change column: 0.9
            // when condensed and 1.0 otherwise.
            viewHolder.getTextView(R.id.quote_col_2).setLineSpacing(0, mChangePaneWeight);

            CharSequence mLeftStr = null;
            CharSequence mRightStr = null;
            // The order matches the price templates: %1 bid, %2 last, %3 ask. A quote without
            // bid/ask uses the one-placeholder template, so %1 holds the last price instead.
            String[] mLeftFormatArgs = new String[] {
                    canQuoteHaveBidAsk(quote) ? mBidForm : mLastForm,
                    mLastForm,
                    mAskForm, };
            String[] mRightFormatArgs = new String[2];

            mLeftStr = Utils.simpleFormatWithTextApperances(mContext,
                    mLeftColumnFmt,
                    mLeftFormatArgs,
                    mLeftStyleRes);
            viewHolder.setTextViewText(R.id.quote_col_1, mLeftStr);

            // Only COL_CHANGE_BOTH fills the second argument and switches to the two-line
            // template. Volume also swaps in its own style and replaces the change-percent colour
            // with a fixed colour resource.
            switch (mLastColumn) {
                case COL_CHANGE_PCT:
                    mRightFormatArgs[0] = Utils.formatChangePct(quote.getChangePercent(), true);
                    break;
                case COL_CHANGE:
                    mRightFormatArgs[0] = Utils.formatChange(quote.getChange(), quote.getLast(), true);
                    break;
                case COL_VOLUME:
                    mRightFormatArgs[0] = Utils.volumeFormat(quote.getVolume());
                    mRightStyleRes = VOLUME_STYLE;
                    mColor = R.color.secondaryViewGroupBackground;
                    break;
                case COL_CHANGE_BOTH:
                default:
                    mRightFormatArgs[0] = Utils.formatChange(quote.getChange(), quote.getLast(), true);
                    // The dollar change above keeps its sign, while the percent here is passed as
                    // an absolute value.
                    mRightFormatArgs[1] = Utils.formatChangePct(Math.abs(quote.getChangePercent()), false);
                    mRightColumnFmt = CHANGE_FMT_BOTH;
                    break;
            }

            mRightStr = Utils.simpleFormatWithTextApperances(mContext,
                    mRightColumnFmt,
                    mRightFormatArgs,
                    mRightStyleRes);
            viewHolder.setTextViewText(R.id.quote_col_2, mRightStr);

            viewHolder.getView(R.id.quote_right_column).setBackgroundColor(mContext.getResources().getColor(mColor));

            InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.getView(R.id.quote_right_column), this);
            LinearLayout.LayoutParams mLqvParams = (LinearLayout.LayoutParams) quoteView.getLayoutParams();
            mLqvParams.weight = mLeftColumnWeight;
            quoteView.setLayoutParams(mLqvParams);

            LinearLayout.LayoutParams mLcParams = (LinearLayout.LayoutParams) viewHolder.getTextView(R.id.quote_col_1).getLayoutParams();
            mLcParams.weight = mRightColumnWeight;
            viewHolder.getView(R.id.quote_col_1).setLayoutParams(mLcParams);


            LinearLayout.LayoutParams mRcParams = (LinearLayout.LayoutParams) viewHolder.getView(R.id.quote_right_column).getLayoutParams();
            mRcParams.weight = 0.75f;
            viewHolder.getView(R.id.quote_right_column).setLayoutParams(mRcParams);
        } else {
            // Clears values left over from a previous binding, since the same row view is reused
            // across updates.
            quoteView.setQuoteDescription(null);
            viewHolder.setTextViewText(R.id.quote_col_1, "");
            viewHolder.setTextViewText(R.id.quote_col_2, "");
        }

        rowView.invalidate();
    }

    @Override
    public void onClick(View v) {
        toggleLastColumn();
    }

    /**
     * Cycles 0 → 1 → 2 → 3 → 0 (change, percent, both, volume) and saves the choice. setLastColumn
     * redraws the list.
     */
    private void toggleLastColumn() {
        int mNextLastColumn = getLastColumn() + 1;
        if (mNextLastColumn >= MAX_LAST_COLUMN) {
            mNextLastColumn = COL_CHANGE;
        }
        setLastColumn(mNextLastColumn);
        AccountSettings.setQuotesLastColumn(mNextLastColumn);
    }

    // Quote types 73 and 70 carry no bid/ask.
    private boolean canQuoteHaveBidAsk(final Quote mQuote) {
        final int mOpRight = mQuote.getQuoteType();
        return (mOpRight != 73) && (mOpRight != 70);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only position 0, the header, reports as disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return position == 0 ? false : true;
    }

    /**
     * Positions are offset by one for the header. Returns null for the header, the add-symbol row,
     * any position past the list, and whenever no watchlist is set.
     */
    @Override
    public Symbol getItem(int position) {
        if (position == 0) {
            return null;
        }
        position--; // Adjust for header.

        if (mWatchlist != null) {
            List<Symbol> mSymbols = mWatchlist.getSymbols();
            if (position < mSymbols.size()) {
                return mSymbols.get(position);
            }
        }

        return null;
    }

    /**
     * Returns 0 for the header, 1 for the add-symbol row and the ticker's hash code for a symbol
     * row. Anything else, or a missing watchlist, gives 0.
     */
    @Override
    public long getItemId(int position) {
        if (position <= 0) {
            return 0;
        }
        position--; // Adjust for header.

        if (mWatchlist != null) {
            List<Symbol> mSymbols = mWatchlist.getSymbols();

            if (position == mSymbols.size()) {
                return 1;
            } else if (position < mSymbols.size()) {
                return mSymbols.get(position).getTicker().hashCode();
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX;
    }

    /**
     * Checks run in this order: header, add-symbol (one past the last symbol), unsupported symbol,
     * expired quote, invalid quote. Expired wins over invalid. Anything else, including a symbol
     * with no quote yet, is normal.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        position--; // Adjust for header.
        List<Symbol> mSymbols = mWatchlist.getSymbols();
        if (position == mSymbols.size()) {
            return TYPE_ADDSYMBOL;
        }
        if (position < mSymbols.size()) {
            if (mSymbols.get(position).isUnSupportedSymbol()) {
                return TYPE_INVALID;
            }
            Quote mQuote = mSymbols.get(position).getQuote();
            if (mQuote != null) {
                if (mQuote.hasExpired()) {
                    return TYPE_EXPIRED;
                } else if (mQuote.isInvalid()) {
                    return TYPE_INVALID;
                }
            }
        }

        return TYPE_NORMAL;
    }

    /**
     * An empty or missing watchlist gives 0 rows, which hides the header and add-symbol row as
     * well. Otherwise, 3 symbols give 5 rows, or 4 for a positions watchlist.
     */
    @Override
    public int getCount() {
        int mCount = 0;
        if (mWatchlist != null) {
            mCount = mWatchlist.getSymbols().size();
            if (mCount != 0) {
                mCount += 1; // Header Spacer
                mCount += mIsPositionsWatchlist ? 0 : 1; // + 1 add symbol Item
            }
        }
        return mCount;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setLastColumn(int value) {
        if (value != mLastColumn) {
            mLastColumn = value;
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only on a change, but sends an analytics tag for the resulting mode on every call.
     */
    public void setCondensed(boolean mCondensed) {
        if (mCondensed != mIsCondensed) {
            mIsCondensed = mCondensed;
            notifyDataSetChanged();
        }

        if(mIsCondensed) {
            Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:limited_details"));
        } else {
            Tracker.track(new Tag(4, "android:phone:quotes:watch_list:standard:full_details"));
        }
    }

    /**
     * Drops every ticker-to-row link, since existing rows may show symbols absent from the new
     * list. The positions check decides whether getCount adds the add-symbol row.
     */
    public void setData(Watchlist mWatchlist) {
        mViewMap.clear();
        this.mWatchlist = mWatchlist;
        mIsPositionsWatchlist = mWatchlist instanceof LocalWatchlist.PositionWatchlist;
        ApismBalances.INSTANCE.getAccountView(null, false);
        notifyDataSetChanged();
    }

    /**
     * Resets to the empty state, so getCount returns 0 afterwards.
     */
    public void clearData() {
        mViewMap.clear();
        mWatchlist = null;
        mIsPositionsWatchlist = false;
        notifyDataSetChanged();
    }
}
