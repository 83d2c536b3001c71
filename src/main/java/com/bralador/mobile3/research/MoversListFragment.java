/*
 * Shows one category of market movers, chosen by an integer type argument, as a list made of a
 * header row followed by one row per mover with live quote data. Movers arrive through
 * MoversUpdateEvent and are cached per type in a SparseArray. Only data matching this fragment's
 * type reaches the adapter, and only after an entitlement check for that type. Each update
 * rebuilds a TransientWatchlist of the movers' symbols and asks the SubscriptionManager to stream
 * quotes for it when the symbol set has changed. Incoming QuoteUpdateEvent quotes are then written
 * straight into the visible row for that ticker. The movers subscription follows onResume and
 * onPause, and the quote watchlist is dropped in onStop.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.RecyclerListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.MoversUpdateEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.QuoteUpdateEvent;
import com.bralador.mobile.model.Movers;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist.TransientWatchlist;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MoversListFragment extends BaseListContentFragment {

    private static final String TAG = MoversListFragment.class.getSimpleName();
    /**
     * Active-list keys that are registered with, and removed from, the SubscriptionManager, so
     * subscribe and unsubscribe pass the same array.
     */
    private static final String[] MOVERS = new String[] {"NYSE-ALL", "NASDAQ-ALL", "OTCBB-ALL", "OPTS-DESC-ALL"};
    /**
     * Argument key that createArguments writes and onCreate reads.
     */
    public static String EXTRA_TYPE = "extraType";
    private MoversAdapter mMoversAdapter;
    /**
     * Mover category of this fragment; -1 means unset and makes onCreate finish the activity. Type
     * 0 needs the NYSE entitlement, 1 and 3 need Nasdaq, and 2 needs options. Type 2 also keeps
     * the mover's own description in each row.
     */
    private int mType = -1;
    /**
     * Last Movers received for each type, including types other than mType, so getMoversData can
     * show cached data as soon as the adapter is attached again.
     */
    private SparseArray<Movers> movers = new SparseArray<Movers>();
    /**
     * Watchlist of the symbols currently shown. Null means no quote subscription is held:
     * setMovers then registers this fragment, and onStop skips the teardown.
     */
    private TransientWatchlist tempList;

    /**
     * Builds the bundle onCreate expects; the type must not be -1, or the activity is finished.
     */
    public static Bundle createArguments(int type) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_TYPE, type);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a valid type the fragment cannot pick its feed, so the host
        // activity is closed and setup stops here.
        if (getArguments() == null) {
            TDALog.e(TAG, "no arguments");
            getActivity().finish();
            return;
        }
        mType = getArguments().getInt(EXTRA_TYPE, -1);
        if (mType == -1) {
            TDALog.e(TAG, "wrong type argument");
            getActivity().finish();
            return;
        }
        setEmptyText(getBaseActivity().getString(R.string.movers_empty));
        setLoadingText(getBaseActivity().getString(R.string.movers_loading));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMoversData();
    }


    /**
     * Creates the adapter once and reuses it afterwards. It is registered as the recycler listener
     * so that scrapped rows leave its ticker-to-view map. Cached movers for mType are then shown
     * if the entitlements allow; with no cache, the list waits for onMoversData.
     */
    private void getMoversData() {
        if (mMoversAdapter == null) {
            mMoversAdapter = new MoversAdapter(getActivity());
        }
        setListAdapter(mMoversAdapter);
        getListView().setRecyclerListener(mMoversAdapter);
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondaryViewGroupBackground));
        if (validateQuoteEntitlements()) {
            if (getMoversByType(mType) != null) {
                setMovers(getMoversByType(mType));
            }
        }

    }

    /**
     * On a successful login, hides the content to show the loading state, registers the movers
     * subscription again and rebinds any cached data. Error events are ignored.
     */
    @Subscribe
    @Override
    public void onLogin(LoginEvent event) {
        if (event.isError()) {
            return;
        }
        setContentShown(false);
        subscribeMovers();
        getMoversData();
    }

    /**
     * Does nothing while logged out; otherwise registers this fragment for events, adds the MOVERS
     * actives and asks the manager to refresh streaming.
     */
    private void subscribeMovers() {
        if (Base.getAccountManager().isLoggedIn()) {
            SubscriptionManager subscriptionManager = Base.getSubscriptionManager();
            subscriptionManager.subscribe(this);
            subscriptionManager.addActives(this, MOVERS);
            subscriptionManager.getStreamingData();
        }
    }

    /**
     * Mirror of subscribeMovers, called unconditionally from onPause; streaming is refreshed after
     * the change, as in subscribeMovers.
     */
    private void unsubscribeMovers() {
        SubscriptionManager subscriptionManager = Base.getSubscriptionManager();
        subscriptionManager.unsubscribe(this);
        subscriptionManager.removeActives(this, MOVERS);
        subscriptionManager.getStreamingData();
    }


    public Movers getMoversByType(int type) {
        return movers.get(type);
    }

    /**
     * Caches every incoming movers event under its own type before passing it on; setMovers then
     * ignores types other than mType.
     */
    @Subscribe
    public void onMoversData(MoversUpdateEvent moversUpdateEvent) {
        movers.put(moversUpdateEvent.movers.getType(), moversUpdateEvent.movers);
        setMovers(moversUpdateEvent.movers);
    }


    @Override
    public void onPause() {
        super.onPause();
        unsubscribeMovers();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeMovers();
    }

    /**
     * Returns false when the user lacks the real-time entitlement that mType needs, and marks the
     * content as shown so the loading state ends. Types with no check listed here always pass.
     */
    private boolean validateQuoteEntitlements() {
        if (mType == 1 || mType == 3) {
            if (!Base.getEntitlementsManager().hasRealTimeNasdaqQuotes()) {
                setContentShown(true);
                return false;
            }
        }
        if (mType == 0) {
            if (!Base.getEntitlementsManager().hasRealTimeNyseQuotes()) {
                setContentShown(true);
                return false;
            }
        }
        if (mType == 2) {
            if (!Base.getEntitlementsManager().hasRealTimeOptionQuotes()) {
                setContentShown(true);
                return false;
            }
        }
        return true;
    }


    /**
     * Rebuilds the rows, then replaces tempList with a new watchlist of the symbols that do not
     * start with "**". Quotes already held by those Symbol objects are copied into the matching
     * rows. The first call, with tempList null, also registers this fragment for events. The
     * streaming subscription moves from the old watchlist to the new one only when their symbol
     * sets differ.
     */
    public void setMovers(Movers movers) {
        if (validateQuoteEntitlements()) {
            // Cached or streamed movers of another category must not replace this list.
            if (movers.getType() != mType) {
                return;
            }
            final TransientWatchlist oldList;
            if (tempList == null) {
                Base.getSubscriptionManager().subscribe(this);
                oldList = null;
            } else {
                oldList = tempList;
            }
            // Clears and rebuilds mMoversList, and must run before the loop below that attaches
            // quotes to the new entries.
            mMoversAdapter.setMovers(movers);
            tempList = new TransientWatchlist("actives" + mType);
            for (Movers.Mover mover : movers.getMovers()) {
                if (!mover.getActualSymbol().startsWith("**")) {
                    tempList.addSymbol(mover.getActualSymbol());
                }
            }
            // Header entries are skipped because they wrap no mover; the lookup ignores case
            // through findSymbol.
            for (MoversAdapter.MoverOrHeader h : mMoversAdapter.mMoversList) {
                if (h.getType() == MoversAdapter.MoverOrHeader.TYPE_ROW) {
                    Symbol s = Iterables.find(tempList.getSymbols(), findSymbol(h.getSymbol()), null);
                    if (s != null) {
                        h.mQuote = s.getQuote();
                    }
                }
            }
            setContentShown(true);
            mMoversAdapter.notifyDataSetChanged();
            // A null oldList counts as different, so the first list shown is always subscribed.
            if (containsDifferentSymbols(oldList, tempList)) {
                Base.getSubscriptionManager().subscribeWatchList(this, oldList, tempList, true);
            }
        }
    }

    /**
     * Any size mismatch means different; otherwise each old ticker is looked up in the new list,
     * ignoring case. Example: old [A,B] and new [B,A] gives false, while old [A,B] and new [A,C]
     * gives true.
     */
    private boolean containsDifferentSymbols(TransientWatchlist oldList, TransientWatchlist newList) {
        if (oldList == null || oldList.getSize() != newList.getSize()) {
            return true;
        }
        boolean different = false;
        for (String ticker : oldList.getTickers()) {
            final Symbol symbol = Iterables.find(newList.getSymbols(), findSymbol(ticker), null);
            if (symbol == null) {
                different = true;
            }
        }
        return different;
    }

    /**
     * Matches a Symbol whose ticker equals the given one, ignoring case. It is used with
     * Iterables.find and a null default, so a miss yields null.
     */
    private static Predicate<Symbol> findSymbol(final String ticker) {
        return new Predicate<Symbol>() {

            @Override
            public boolean apply(Symbol s) {
                return ticker.equalsIgnoreCase(s.getTicker());
            }

        };
    }

    /**
     * Header rows are disabled in isEnabled, so clicks arrive for mover rows. Symbols starting
     * with "**" are neither tracked nor opened.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MoversAdapter.MoverOrHeader item = mMoversAdapter.getItem(position);
        if (mMoversAdapter != null) {
            String symbol = mMoversAdapter.getItem(position).getSymbol();
            if (!symbol.startsWith("**")) {
                // The tag path ends with the mover's analytics type string and its actual symbol.
                Tracker.track(new Tag(
                                4,
                                "android:phone:research:movers"
                                        + ":"
                                        + item.mMover.getAnalyticsTypeString()
                                        + ":"
                                        + item.getSymbol()
                        )
                );
                startActivity(SecurityDetailActivity.Companion.createIntent(getActivity(), symbol));
            }
        }
    }

    /**
     * Passes each streamed quote to the adapter, which redraws only a row currently bound to that
     * ticker.
     */
    @Subscribe
    public void onQuote(QuoteUpdateEvent quoteUpdateEvent) {
        if (mMoversAdapter != null) {
            mMoversAdapter.updateQuoteView(quoteUpdateEvent.getQuote());
        }
    }

    /**
     * Unregisters this fragment and moves the watchlist subscription from tempList to nothing.
     * Clearing tempList makes the next setMovers register again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tempList != null) {
            Base.getSubscriptionManager().unsubscribe(this);
            Base.getSubscriptionManager().subscribeWatchList(this, tempList, null, true);
            tempList = null;
        }
    }

    /**
     * Holds a header entry followed by mover entries, plus a map from each actual symbol to the
     * row view showing it, so one quote can redraw one row without a full refresh. As a
     * RecyclerListener, it drops map entries for views moved to the scrap heap.
     */
    private class MoversAdapter extends BaseAdapter implements RecyclerListener {

        private LayoutInflater mInflater;
        private List<MoverOrHeader> mMoversList = new ArrayList<MoverOrHeader>();
        /**
         * Child ids that ViewHolder.resolveViewHolder looks up in each mover row.
         */
        private final int[] viewHolderIds = new int[] {
                R.id.text_quote,
                R.id.text_description,
                R.id.text_symbol,
                R.id.movers_volume,
                R.id.movers_change
        };
        /**
         * Keyed by the mover's actual symbol; it is cleared whenever the rows are rebuilt.
         */
        private Map<String, View> mViewMap = new Hashtable<String, View>();

        public MoversAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        /**
         * Makes header rows unclickable. Because getItem returns null out of range, the position
         * must be valid here.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItem(position).mType != MoverOrHeader.TYPE_HEADER;
        }

        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions fall back to 0, the header type.
            if (position >= 0 && position < mMoversList.size()) {
                return mMoversList.get(position).getType();
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return MoverOrHeader.MAX_TYPES;
        }

        @Override
        public int getCount() {
            return mMoversList.size();
        }

        @Override
        public MoverOrHeader getItem(int position) {
            if (position >= 0 && position < mMoversList.size()) {
                return mMoversList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoverOrHeader item = getItem(position);
            final int type = getItemViewType(position);
            switch (type) {
                case MoverOrHeader.TYPE_HEADER:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_movers_header, parent, false);
                    }
                    break;
                case MoverOrHeader.TYPE_ROW:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_movers, parent, false);
                    }
                    // A recycled view may still be mapped under the symbol it showed before.
                    // Unmapping it first keeps one view from being updated for two tickers.
                    if (mViewMap.containsValue(convertView)) {
                        onMovedToScrapHeap(convertView);
                    }
                    // The tag carries the entry, so onMovedToScrapHeap and updateQuoteView can
                    // find it from the view.
                    mViewMap.put(item.getSymbol(), convertView);
                    convertView.setTag(R.string.quote_view_quote, item);
                    updateQuoteRow(true, convertView, item);
                    break;
            }
            return convertView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // Views never bound as a mover row have no tag and are ignored.
            MoverOrHeader removed = (MoverOrHeader) view.getTag(R.string.quote_view_quote);
            if (removed != null) {
                mViewMap.remove(removed.getSymbol());
                view.setTag(R.string.quote_view_quote, null);
            }
        }

        /**
         * With a quote, the row takes its colour, last price, percent change and description from
         * the quote; type 2 keeps the mover's own description. Without a quote, the price shows
         * "--", the colours are 0 and the mover's description is used. Volume always comes from
         * the mover.
         */
        public void updateQuoteRow(boolean isRecyclerView, View v, MoverOrHeader moverOrHeader) {
            ViewHolder vh = ViewHolder.resolveViewHolder(v, viewHolderIds);
            vh.setViewBackgroundColor(
                    R.id.text_quote,
                    moverOrHeader.hasQuote() ?
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), moverOrHeader.mQuote.getChangePercent())
                    :
                            0
            );
            vh.setTextViewText(R.id.text_symbol, moverOrHeader.getDisplaySymbol());
            vh.setTextViewText(
                    R.id.text_description,
                    mType != 2 && moverOrHeader.hasQuote() ?
                            moverOrHeader.mQuote.getActualDescription()
                    :
                            moverOrHeader.getDescription()
            );
            vh.setTextViewText(
                    R.id.movers_change,
                    String.format("%s\n(%s)"
                            , moverOrHeader.hasQuote() ?
                                    Utils.formatCurrency(moverOrHeader.mQuote.getLast())
                            :
                                    "--"
                            , moverOrHeader.hasQuote() ?
                                    Utils.formatChangePct(moverOrHeader.mQuote.getChangePercent(), true)
                            :
                                    0
                    )
            );
            vh.setTextViewTextColor(
                    R.id.movers_change,
                    moverOrHeader.hasQuote() ?
                            ContextCompat.getColor(
                                    getContext(),
                                    ColorUtils.INSTANCE.getTextChangeColor(moverOrHeader.mQuote.getChangePercent())
                            )
                    :
                            0
            );
            vh.setTextViewText(R.id.movers_volume, Utils.formatShortNumber(moverOrHeader.getVolume()));
        }

        /**
         * Stores the quote in the entry of the row bound to that ticker, so later rebinds keep it,
         * and redraws only that row. Tickers not on screen are ignored.
         */
        public void updateQuoteView(Quote quote) {
            View view = mViewMap.get(quote.getTicker());
            if (view != null) {
                MoverOrHeader moverOrHeader = (MoverOrHeader) view.getTag(R.string.quote_view_quote);
                moverOrHeader.mQuote = quote;
                updateQuoteRow(false, view, moverOrHeader);
            }

        }

        /**
         * A null argument or a null mover list leaves the current rows untouched. Otherwise the
         * list becomes one header plus one entry per non-null mover; for example, 3 movers give 4
         * positions, with the header at position 0.
         */
        public void setMovers(Movers movers) {
            if (movers != null && movers.getMovers() != null) {
                mViewMap.clear();
                mMoversList.clear();
                mMoversList.add(new MoverOrHeader(MoverOrHeader.TYPE_HEADER));
                for (Movers.Mover mover : movers.getMovers()) {
                    if (mover != null) {
                        mMoversList.add(new MoverOrHeader(mover));
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * List entry that is either a header, which has no mover, or a row wrapping a mover and
         * its latest quote. The mover getters must only be called on rows.
         */
        public class MoverOrHeader {

            public static final int TYPE_HEADER = 0;
            public static final int TYPE_ROW = 1;
            public static final int MAX_TYPES = 2;

            private Movers.Mover mMover;
            /**
             * Defaults to a row; only the int constructor sets another type.
             */
            private int mType = TYPE_ROW;
            private Quote mQuote;

            public boolean hasQuote() {
                return mQuote != null;
            }


            public MoverOrHeader(Movers.Mover mover) {
                mMover = mover;
            }

            public int getType() {
                return mType;
            }

            public String getSymbol() {
                return mMover.getActualSymbol();
            }

            public String getDisplaySymbol() {
                return mMover.getSymbol();
            }

            public String getDescription() {
                return mMover.getDescription();
            }

            public long getVolume() {
                return mMover.getVolume();
            }

            public MoverOrHeader(int type) {
                mType = type;
            }
        }
    }

    /**
     * Records a view of the movers screen each time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:research:movers", VendorType.ANALYTICS));
    }
}
