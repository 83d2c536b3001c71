/*
 * Shows symbol lookup results for a trade flow, filtered by the quote type passed in the fragment
 * arguments. doSearch stores the current query in mSearchString and asks the subscription manager
 * for a quote search. The response arrives later on the event bus in onQuoteSearch, which drops
 * stale responses, filters the rows and maps them to SearchResult items for the adapter. An empty
 * query shows recently viewed symbols from a local database instead. Tapping a row hides the
 * keyboard, logs a tag, stores the row as recent and forwards it to the hosting activity.
 */
package com.bralador.mobile3.trade;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.api.model.MarkitLookupDO.ResultDO;
import com.bralador.mobile.events.QuoteSearchEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.search.RecentsDatabase;
import com.bralador.mobile3.util.Utils;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class SearchFragment extends BaseTradeFragment {

    /**
     * Wraps a lookup row as a SearchResult with 2 as its first argument and the row's s field as
     * its text; search results and recents both go through it, while the header row in loadRecents
     * is built with 0 and no row.
     */
    private final static Function<MarkitLookupDO.ResultDO, SearchResult> mMarkitTransform = new Function<MarkitLookupDO.ResultDO, SearchResult>() {
        @Override
        public SearchResult apply(ResultDO result) {
            return new SearchResult(2, result.s, result);
        }
    };

    /**
     * Per instance, set in onCreateView; quoteTypeFilter reads it on each call.
     */
    private int quoteType;
    /**
     * Any quoteType other than TYPE_FUND, TYPE_OPTION or TYPE_STOCK rejects every row; callers
     * skip this filter when quoteType is 0.
     */
    private final Predicate<MarkitLookupDO.ResultDO> quoteTypeFilter = new Predicate<MarkitLookupDO.ResultDO>() {
        @Override
        public boolean apply(@NullableDecl MarkitLookupDO.ResultDO input) {
            if (quoteType == Quote.TYPE_FUND) {
                return input.getType() == Quote.TYPE_FUND;
            } else if (quoteType == Quote.TYPE_OPTION) {
                // Option mode admits index rows as well, so for quoteType TYPE_OPTION and rows
                // [stock, index, fund] the result is [stock, index].
                return (input.getType() == Quote.TYPE_STOCK ||
                        input.getType() == Quote.TYPE_ETF ||
                        input.getType() == Quote.TYPE_INDEX);
            } else if (quoteType == Quote.TYPE_STOCK) {
                return (input.getType() == Quote.TYPE_STOCK ||
                        input.getType() == Quote.TYPE_ETF);
            }
            return false;
        }
    };

    public static final String TAG = SearchFragment.class.getSimpleName();
    private ViewHolder mHolder;
    private RecentsDatabase mRecentsDatabase;
    private String mSearchString;
    private SearchAdapter mSearchAdapter;
    private OnSearchResultClick mClickListener;

    /**
     * ViewHolder resolves these ids once in onCreateView; the later lookups through mHolder are
     * for search_list and quote_search_progress, which are both in this list.
     */
    private final int[] mViewFactory = {
            R.id.search_list,
            R.id.trade_header,
            R.id.quote_search_progress
    };

    /**
     * Fetched from the hosting activity in onActivityCreated; it is the only way a tapped row
     * leaves this fragment.
     */
    public interface OnSearchResultClick {
        void onSearchResultClick(SearchResult result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once per fragment instance and closed in onDestroy, so it outlives view
        // recreation.
        mRecentsDatabase = new RecentsDatabase(getActivity());
    }

    @Override
    protected void onUpdateView() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_trade, container, false);
        mHolder = ViewHolder.resolveViewHolder(view, mViewFactory);

        Bundle bundle = getArguments();
        // Arguments must be set when the fragment is created; if the key is absent getInt yields
        // 0, which turns quote type filtering off.
        quoteType = bundle.getInt("extraQuoteType");

        // The adapter must exist before doSearch(null) below, because the empty-query branch there
        // loads recents only when mSearchAdapter is non-null.
        mSearchAdapter = new SearchAdapter(new Function1<SearchResult, Unit>() {
            @Override
            public Unit invoke(SearchResult result) {
                onSearchResultClicked(result);
                return null;
            }
        });
        RecyclerView recyclerView = mHolder.getRecyclerView(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mSearchAdapter);

        // Trigger initial search
        doSearch(null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Clicks reach the activity only if it implements OnSearchResultClick.
        if (getActivity() instanceof OnSearchResultClick) {
            mClickListener = (OnSearchResultClick) getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The keyboard is hidden only when the view still exists; the row's ResultDO is written to
     * recents before the listener is told, so the next empty query lists it.
     */
    private void onSearchResultClicked(SearchResult result) {
        View v = getView();
        if (v != null) {
            Utils.hideInputMethod(getActivity(), v.getWindowToken());
        }
        Tracker.track(new Tag(13, "android:phone:" + result.result.getSymbol()));
        mRecentsDatabase.addRecent(result.result);
        mClickListener.onSearchResultClick(result);
    }

    /**
     * Called by the event bus for every quote search response, including responses to queries the
     * user has already replaced.
     */
    @Subscribe
    public void onQuoteSearch(final QuoteSearchEvent event) {
        final List<SearchResult> results = Lists.newArrayList();
        // Drops responses for any query other than the current one, matched ignoring case; while
        // mSearchString is null or empty every response is dropped.
        if (TextUtils.isEmpty(mSearchString) || !event.result.searchString.equalsIgnoreCase(mSearchString)) { return; }

        setSearching(false);

        // On error only the spinner is hidden, so the rows from the previous query stay in the
        // adapter.
        if (!event.isError()) {
            List<ResultDO> filtered = event.result.Results;
            if (filtered != null && filtered.size() != 0) {
                if (quoteType != 0) {
                    // Iterables.filter returns a lazy view, so it is copied into a list; with
                    // quoteType TYPE_STOCK, rows [stock, fund, ETF] become [stock, ETF].
                    filtered = Lists.newArrayList(Iterables.filter(filtered, quoteTypeFilter));
                }
                Collection<SearchResult> transformed = Collections2.transform(filtered, mMarkitTransform);
                results.addAll(transformed);
                mSearchAdapter.setResults(results);
            } else {
                mSearchAdapter.clearData();
                // Hidden after setSearching(false) has just shown the list, so an empty response
                // leaves neither list nor spinner visible.
                mHolder.setViewVisible(R.id.search_list, false);
            }
        }
    }

    /**
     * A null or empty text shows recents, a futures symbol clears the list without a request, and
     * any other text starts a lookup.
     */
    public void doSearch(String text) {
        setSearching(true);
        // If we have a string which represents a futures symbol then do not use the
        // Markit search
        mSearchString = null;
        if (text != null) {
            if (SymbolUtils.isFutureSymbol(text)) {
                mSearchAdapter.clearData();
                setSearching(false);
                return;
            }
            mSearchString = text;
        }
        Base.getSubscriptionManager().loadQuoteSearch(mSearchString);

        // The request above is also sent for a null or empty string; its response is dropped
        // because mSearchString is empty.
        if (TextUtils.isEmpty(mSearchString) && mSearchAdapter != null) {
            mSearchAdapter.clearData();
            setSearching(false);
            loadRecents();
        }
    }

    /**
     * Builds a header row followed by the stored recents, filtered like live results; only the i,
     * s and n fields of each row are filled in from the cursor.
     */
    private void loadRecents() {
        final List<ResultDO> recentList = Lists.newArrayList();
        final List<SearchResult> results = Lists.newArrayList();
        Cursor cursor = null;
        try {
            cursor = mRecentsDatabase.getRecents();
            if (cursor != null && cursor.moveToFirst()) {
                int symbolColumn = cursor.getColumnIndex("symbol");
                int descriptionColumn = cursor.getColumnIndex("name");
                int typeColumn = cursor.getColumnIndex("type");
                // A row whose columns cannot be read is skipped, and the loop moves on to the next
                // one.
                do {
                    try {
                        MarkitLookupDO.ResultDO result = new MarkitLookupDO.ResultDO();
                        result.i = cursor.getString(typeColumn);
                        result.s = cursor.getString(symbolColumn);
                        result.n = cursor.getString(descriptionColumn);
                        recentList.add(result);
                    } catch (Exception e) {
                        Util.devNull(e);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // The header row is added even when there are no recents or the filter removes all of
        // them.
        results.add(new SearchResult(0, getContext().getString(R.string.search_recently_viewed), null));

        Collection<ResultDO> filtered = recentList;
        if (quoteType != 0) {
            filtered = Lists.newArrayList(Iterables.filter(recentList, quoteTypeFilter));
        }
        Collection<SearchResult> transformed = Collections2.transform(filtered, mMarkitTransform);
        results.addAll(transformed);
        mSearchAdapter.setResults(results);
        setSearching(false);
    }

    /**
     * Toggles the spinner and the list in opposite directions; before onCreateView has run,
     * mHolder is null and the call does nothing.
     */
    private void setSearching(boolean searching) {
        if (mHolder != null) {
            mHolder.setViewVisible(R.id.quote_search_progress, searching);
            mHolder.setViewVisible(R.id.search_list, !searching);
        }
    }

    @Override
    public void onDestroy() {
        mRecentsDatabase.close();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A screen view is tracked each time the view is created, not once per fragment.
        Tracker.track(new ViewState("android:phone:search", VendorType.ALL));
    }
}
