/*
 * Lists the ETFs correlated with one security, below a header view that shows the live quote for
 * the symbol passed in the arguments. Quotes reach the fragment through the host activity's
 * onSubscribeQuote interface. The fragment registers with it in onResume and unregisters in
 * onPause. onQuote feeds the first quote that carries correlation data into ETFAdapter, which
 * flattens it into a header row followed by one row per correlation. Tapping a correlation row
 * opens the detail screen for that ETF's symbol.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.SecurityQuoteDetailView;

import java.util.ArrayList;
import java.util.List;

public class ETFsFragment extends BaseListContentFragment implements QuoteSubscriber.QuoteListener {
    /**
     * Created in onActivityCreated; until then it is null, which onQuote checks before use.
     */
    private ETFAdapter mETFAdapter;
    private SecurityQuoteDetailView mQuoteView;
    /**
     * Set only when the host activity implements the interface; otherwise the fragment never
     * registers and receives no quotes.
     */
    private OverviewFragment.onSubscribeQuote mListener;

    @Override
    public void onQuote(Quote quote, Quote preMarketQuote) {
        // The list is built from the first qualifying quote only: once setCorrelations sets
        // mUpdated, later quotes skip this block, so the correlations stay as first loaded while
        // the header view below keeps updating on every quote.
        if (quote != null && mETFAdapter != null && !mETFAdapter.mUpdated
                && quote.hasMarkitLookup()) {
            mETFAdapter.setCorrelations(quote);
            setContentShown(true);
        }
        // The header view can still be null here if a quote arrives before onCreateView.
        if (mQuoteView != null) {
            mQuoteView.onQuoteUpdate(quote);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OverviewFragment.onSubscribeQuote) {
            mListener = (OverviewFragment.onSubscribeQuote) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(getBaseActivity().getString(R.string.etfs_empty));
        setLoadingText(getBaseActivity().getString(R.string.etfs_loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so quotes arrive only while the fragment is resumed.
        if (mListener != null) {
            mListener.addQuoteListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null) {
            mListener.removeQuoteListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateViewWrapped(
                R.layout.fragment_security_etfs, inflater, container, savedInstanceState);

        mQuoteView = (SecurityQuoteDetailView) root.findViewById(R.id.detail_header);
        // The arguments must be non-null and carry "extraSymbol", or the header view gets no
        // symbol or the call throws.
        mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mETFAdapter = new ETFAdapter(getActivity());
        getListView().setBackgroundResource(R.color.secondarySystemBackground);
        setListAdapter(mETFAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ETFAdapter.ETFOrHeader item = mETFAdapter.getItem(position);
        // The header at position 0 is ignored; only correlation rows start the detail activity.
        if (item.getType() == ETFAdapter.ETFOrHeader.TYPE_ROW) {
            Intent intent = SecurityDetailActivity.Companion.createIntent(
                    getActivity(), item.correlation.getSymbol());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds a flat list in which position 0 is the description header and each later position is
     * one correlation. The list stays empty until setCorrelations runs.
     */
    public class ETFAdapter extends BaseAdapter {
        private List<ETFOrHeader> mDataList;
        private final int[] etfViewIds = {R.id.etf_title, R.id.etf_correlation, R.id.etf_volume};
        /**
         * Read directly by the enclosing fragment to stop rebuilding after the first load.
         */
        private boolean mUpdated;
        private LayoutInflater mInflater;

        private Context mContext;
        public ETFAdapter(Context context) {
            super();
            mDataList = new ArrayList<>();
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // Makes only correlation rows clickable, so the header cannot be selected.
            return getItemViewType(position) == ETFOrHeader.TYPE_ROW;
        }

        /**
         * Replaces the whole list on each call. Example: a quote with 3 correlations yields 4
         * items, with the header at 0 and rows at 1 to 3.
         */
        public void setCorrelations(Quote quote) {
            mDataList.clear();
            mDataList.add(new ETFOrHeader(ETFOrHeader.TYPE_HEADER, quote.getDescription()));
            for (Quote.Correlation etf : quote.getCorrelations()) {
                mDataList.add(new ETFOrHeader(etf));
            }
            mUpdated = true;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types give the ListView separate recycle pools, so a recycled convertView
            // always has the layout that matches its type.
            return ETFOrHeader.MAX_TYPES;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public ETFOrHeader getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);

            ETFOrHeader currentItem = getItem(position);
            switch (type) {
            case ETFOrHeader.TYPE_HEADER:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_generic_header, parent, false);
                }
                TextView v = (TextView) view.findViewById(android.R.id.text1);
                // Header text is a fixed prefix followed by the quote's description.
                v.setText("ETFs vs. " + currentItem.getHeaderVal());
                break;
            case ETFOrHeader.TYPE_ROW:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_etfs, parent, false);
                }

            	// Resolves the three text views by id from the recycled or newly inflated row.
            	ViewHolder viewHolder = ViewHolder.resolveViewHolder(view, etfViewIds);
            	viewHolder.setTextViewText(R.id.etf_title, currentItem.correlation.getSymbol() + " " + currentItem.getName());

            	// Renders a two-line cell: the label in the secondary style and the formatted
            	// value in the primary style.
            	viewHolder.setTextViewText(R.id.etf_correlation,
            			Utils.simpleFormatWithTextApperances(mContext, "%1\n%2",
            					new String[] {mContext.getString(R.string.etf_52_wk_correlation), Utils.formatNumber(currentItem.getCorrelationValue() )},
            					new int[] {R.style.SubCaptionText_Secondary, R.style.SubCaptionText_Primary}));
            	
            	// The cast drops any fraction before formatting, so an average volume of 15234.8
            	// is shown from 15234.
            	viewHolder.setTextViewText(R.id.etf_volume,
            			Utils.simpleFormatWithTextApperances(mContext, "%1\n%2",
            					new String[] {mContext.getString(R.string.etf_avg_daily_volume), Utils.volumeFormat((long) currentItem.getVolume())},
            					new int[] {R.style.SubCaptionText_Secondary, R.style.SubCaptionText_Primary}));
            	
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataList.get(position).getType();
        }

        /**
         * The header constructor leaves correlation null, so getName, getVolume and
         * getCorrelationValue may only be called on TYPE_ROW items.
         */
        protected class ETFOrHeader {
            public static final int TYPE_HEADER = 0;
            public static final int TYPE_ROW = 1;
            public static final int MAX_TYPES = 2;

            private int mType;
            private String mHeaderVal;

            private Quote.Correlation correlation;

            public ETFOrHeader(int type, String headerVal) {
                super();
                mType = type;
                mHeaderVal = headerVal;
            }

            public ETFOrHeader(Quote.Correlation etf) {
                super();
                mType = TYPE_ROW;
                correlation = etf;
            }

            public int getType() {
                return mType;
            }

            public String getHeaderVal() {
                return mHeaderVal;
            }

            public String getName() {
                return correlation.getName();
            }
            
            public double getVolume() {
            	return correlation.getAverageVolume();
            }

            public double getCorrelationValue() {
                return correlation.getCorrelationValue();
            }
        }

    }

    @Override
    public void onQuoteNotFound(String symbol) {
        setContentShown(false);
    }
}
