/*
 * Shows symbol-lookup suggestions for a query, followed by recently viewed symbols. createLoader
 * builds a SearchLoader, which runs off the main thread: it calls the research API's symbol
 * lookup, wraps each hit as a SearchResult, then appends rows read from RecentsDatabase under
 * their own header. SearchAdapter renders this mixed list with one layout per row type. Tapping a
 * result row hides the keyboard, tracks the choice, stores it as a recent and passes it to
 * whichever of the target fragment or activity implements OnSearchResultClick. The fragment and
 * the loader each hold a separate RecentsDatabase and each closes its own.
 */
package com.bralador.mobile3.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;
import com.bralador.mobile3.app.LoadableListFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends LoadableListFragment<List<SearchFragment.SearchResult>> {

    public static final String TAG = SearchFragment.class.getSimpleName();

    private SearchAdapter mSearchAdapter;
    private OnSearchResultClick mClickListener;
    private RecentsDatabase mRecentsDatabase;

    public interface OnSearchResultClick {
        public void onSearchResultClick(SearchResult result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only to record tapped results; closed in onDestroy.
        mRecentsDatabase = new RecentsDatabase(getActivity());

        setLoadingText(getString(R.string.search_results_loading));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The target fragment is checked first, so it wins when both it and the activity implement
        // the interface; if neither does, taps are ignored.
        if (getTargetFragment() instanceof OnSearchResultClick) {
            mClickListener = (OnSearchResultClick) getTargetFragment();
        } else if (getActivity() instanceof OnSearchResultClick) {
            mClickListener = (OnSearchResultClick) getActivity();
        }

        mSearchAdapter = new SearchAdapter(getActivity());
        setListAdapter(mSearchAdapter);
        getListView().setId(R.id.search_list);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (null != mClickListener) {
            SearchResult result = mSearchAdapter.getItem(position);
            // Header and error rows carry no result, and getItem returns null outside the list, so
            // only real result rows go further.
            if (result != null && result.result != null) {
                if (getView() != null) {
                    Utils.hideInputMethod(getActivity(), getView().getWindowToken());
                }
                Tracker.track(new Tag(13, "android:phone:" + result.result.getSymbol()));
                // addRecent stamps the current time, so this symbol appears first in the recents
                // on the next load.
                mRecentsDatabase.addRecent(result.result);
                mClickListener.onSearchResultClick(result);
            }
        }
    }

    @Override
    public Loader<List<SearchResult>> createLoader(Bundle extras) {
        // The query is read under "extraQuery"; a null or empty value makes the loader skip the
        // lookup and list only recents.
        String query = extras.getString("extraQuery");
        // The loader gets its own helper on the application context, separate from
        // mRecentsDatabase, and closes it after loading.
        return new SearchLoader(getActivity(),
                new RecentsDatabase(getActivity().getApplicationContext()), query);
    }

    @Override
    public void updateContentData(List<SearchResult> data) {
        super.updateContentData(data);

        ListView listView = getListView();
        if (listView != null) {
            // Each new result set scrolls the list back to its first row.
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public LoaderId getLoaderId() {
        return LoaderId.SYMBOL_LOOKUP;
    }

    @Override
    public void onDestroy() {
        // The loader uses its own helper instance.
        mRecentsDatabase.close();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:search", VendorType.ANALYTICS));
    }

    @Override
    public String getDefaultEmptyText() {
        // No empty-state text is shown.
        return "";
    }

    /**
     * Builds the whole row list in loadInBackground: a suggestions section only when a query is
     * set, then a recently viewed section when recents exist.
     */
    private static class SearchLoader extends GenericAsyncTaskLoader<List<SearchResult>> {

        private String mSearchQuery;
        private RecentsDatabase mRecentsDatabase;

        /**
         * Lookup hits become result rows whose text is the hit's s value, with the hit kept as the
         * row's result.
         */
        private static final Function<MarkitLookupDO.ResultDO, SearchResult> mMarkitTransform = new Function<MarkitLookupDO.ResultDO, SearchResult>() {
            @Override
            public SearchResult apply(MarkitLookupDO.ResultDO resultDO) {
                return new SearchResult(SearchResult.TYPE_RESULT, resultDO.s, resultDO);
            }
        };

        public SearchLoader(Context context, RecentsDatabase recentsDatabase, String query) {
            super(context);
            mRecentsDatabase = recentsDatabase;
            mSearchQuery = query;
        }

        @Override
        public List<SearchResult> loadInBackground() {

            ArrayList<SearchResult> results = Lists.newArrayList();
            // Without a query neither the suggestions header nor the error row is added.
            if (!TextUtils.isEmpty(mSearchQuery)) {
                results.add(new SearchResult(SearchResult.TYPE_HEADER, getContext().getString(
                        R.string.search_suggestions), null));

                MarkitLookupDO lookupResponse;
                try {
                    // Any exception here, including one from a null response, is swallowed,
                    // leaving only the header in the list.
                    lookupResponse = ApiFactory.getInstance().getResearchApi().lookupSymbol(mSearchQuery);
                    if (lookupResponse.Results.size() > 0) {
                        results.addAll(Collections2.transform(lookupResponse.Results, mMarkitTransform));
                    }
                } catch (Exception e) {
                    // ignore errors
                }

                // A size of 1 means only the suggestions header was added, because the lookup
                // failed or returned nothing; for example an empty Results list leaves [header],
                // so a "none" error row is appended.
                if (results.size() == 1) {
                    results.add(new SearchResult(SearchResult.TYPE_ERROR, getContext().getString(
                            R.string.search_suggestions_none), null));
                }
            }

            // An abandoned load skips reading the database.
            if (!isAbandoned()) {
                // getRecents also trims the table to its newest ten rows before querying.
                Cursor cursor = mRecentsDatabase.getRecents();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            results.add(new SearchResult(SearchResult.TYPE_HEADER, getContext()
                                    .getString(R.string.search_recently_viewed), null));
                            // Column indices are looked up once and reused for every row.
                            int symbolIndex = cursor.getColumnIndex(RecentsDatabase.COL_SYMBOL);
                            int nameIndex = cursor.getColumnIndex(RecentsDatabase.COL_NAME);
                            int typeIndex = cursor.getColumnIndex(RecentsDatabase.COL_TYPE);
                            
                            do {
                                try {
                                    // The three-string constructor always makes a result row, with
                                    // the stored type placed in result.i; a row whose read throws
                                    // is skipped.
                                    results.add(new SearchResult(cursor.getString(typeIndex),cursor
                                            .getString(symbolIndex), cursor
                                            .getString(nameIndex)));
                                } catch (Exception ignored) {
                                }
                                // Abandoning mid-read stops the loop but keeps the rows already
                                // added.
                                if (isAbandoned()) {
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closing in finally releases the cursor even if a row read throws past
                        // the inner catch.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            // The loader closes its helper after each load; a later getRecents call reopens the
            // database through getWritableDatabase.
            mRecentsDatabase.close();
            return results;
        }

    }
    
    /**
     * Adapts the list of SearchResult rows to the list view, with header, error and result rows
     * each using their own layout.
     */
    private class SearchAdapter extends BaseAdapter implements
            LoadableListFragment.LoadableListAdapter<List<SearchResult>> {

        private List<SearchResult> mResults = Lists.newArrayList();

        /**
         * View ids that ViewHolder resolves inside a result row layout.
         */
        private final int[] mViewHolderFactory = new int[] { R.id.icon,
                R.id.search_result_symbol,
                R.id.search_result_name };

        private LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void setData(List<SearchResult> data) {
            // The given list is stored as is, so later changes to it show up in the adapter.
            mResults = data;
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            mResults.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResult result = getItem(position);

            // The layout is chosen only when inflating; a recycled view already matches the row's
            // type because getItemViewType separates the three types.
            if (convertView == null) {
                int layout;
                switch (result.type) {
                case SearchResult.TYPE_HEADER:
                    layout = R.layout.item_search_result_header;
                    break;
                case SearchResult.TYPE_ERROR:
                    layout = R.layout.item_search_result_error;
                    break;
                case SearchResult.TYPE_RESULT:
                    layout = R.layout.item_search_result_row;
                    break;
                default:
                    throw new IllegalArgumentException("Bad search row type");
                }
                convertView = mInflater.inflate(layout, parent,
                        false);
            }

            // Header and error layouts are treated as a bare TextView showing the row's text.
            switch (result.type) {
            case SearchResult.TYPE_HEADER:
            case SearchResult.TYPE_ERROR:
                ((TextView) convertView).setText(result.text);
                break;
            case SearchResult.TYPE_RESULT:
                ViewHolder holder = ViewHolder.resolveViewHolder(convertView,
                        mViewHolderFactory);
                // Result rows never show the icon.
                holder.setViewVisibility(R.id.icon, View.GONE);
                holder.setTextViewText(R.id.search_result_symbol,
                        result.result.getSymbol());
                holder.setTextViewText(R.id.search_result_name,
                        result.result.getName());

                break;
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            SearchResult result = getItem(position);
            // Rows with a symbol use its hash as id, others their position; a header at position 0
            // gets id 0, and two rows with the same symbol share an id.
            return result.result != null && result.result.getSymbol() != null ?
                    result.result.getSymbol().hashCode() :
                        position;
        }

        @Override
        public SearchResult getItem(int position) {
            // Out-of-range positions return null rather than throwing.
            if (position < 0 || position >= mResults.size()) {
                return null;
            }
            return mResults.get(position);
        }

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Types are 0 to 2, inside the range 0 to getViewTypeCount() - 1 that the list view
            // requires.
            return mResults.get(position).type;
        }

        @Override
        public boolean isEnabled(int position) {
            SearchResult result = getItem(position);
            // Only result rows can be tapped; headers and error rows are disabled.
            return result != null && result.type == SearchResult.TYPE_RESULT;
        }

        @Override
        public int getViewTypeCount() {
            return SearchResult.TYPE_MAX;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * One list row: a header or error row uses text, a result row uses result, and type picks
     * which.
     */
    public static class SearchResult {
        public String text;
        public MarkitLookupDO.ResultDO result;
        public int type;

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ERROR = 1;
        public static final int TYPE_RESULT = 2;
        /**
         * Number of row types, used as the adapter's view type count.
         */
        public static final int TYPE_MAX = 3;

        /**
         * Rebuilds a result row from the three stored recents columns; text stays null.
         */
        public SearchResult(String type, String quote, String name) {
            this.type = TYPE_RESULT;
            result = new MarkitLookupDO.ResultDO();
            result.i = type;
            result.s = quote;
            result.n = name;
        }

        public SearchResult(int type, String text, MarkitLookupDO.ResultDO result) {
            this.type = type;
            this.text = text;
            this.result = result;
        }

    }
}
