/*
 * Displays sector performance as a list that starts with a header row, followed by one row per
 * sector showing its name, coloured change indicator and formatted change percent. Each resume
 * asks the research manager to load sector data. Results arrive asynchronously through a Guava
 * @Subscribe handler, which fills the adapter and reveals the content. Rows are display-only,
 * since the adapter disables every position.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.SectorQuoteEvent;
import com.bralador.mobile.model.SectorQuote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SectorsListFragment extends BaseListContentFragment {

    private SectorsAdapter mSectorsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only once and kept if this method runs again, so data already set
        // is not lost.
        if (null == mSectorsAdapter) {
            mSectorsAdapter = new SectorsAdapter(getActivity());
        }
        // Content stays hidden until the first sector event arrives.
        setContentShown(false);
        setListAdapter(mSectorsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        getListView().setId(R.id.sector_list);
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondaryViewGroupBackground));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(getBaseActivity().getString(R.string.sectors_empty));
        setLoadingText(getBaseActivity().getString(R.string.sectors_loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list refreshes each time the screen comes back.
        Base.getResearchManager().loadSectorPerformance();
    }


    @Subscribe
    public void onSectorsData(SectorQuoteEvent event) {
        // Data is applied only when the event carries sectors and the adapter exists.
        if (event != null && event.sectors != null && mSectorsAdapter != null)
            mSectorsAdapter.setData(event.sectors);
        // The content is shown even when nothing was applied, so the loading state always ends
        // after an event.
        setContentShown(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:research:sectors", VendorType.ALL));
    }

    public class SectorsAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes every header and sector row non-clickable
            // in the list.
            return false;
        }

        /**
         * One list entry, either the header or a sector row. Header entries leave mSector null.
         */
        public class SectorOrHeader {
            /**
             * These values are used directly as view types, so they must stay in the range 0 to
             * MAX_TYPES - 1.
             */
            public static final int TYPE_HEADER = 0;
            public static final int TYPE_ROW = 1;
            public static final int MAX_TYPES = 2;
            public SectorQuote mSector;
            private int mType;

            public SectorOrHeader(int type) {
                mType = type;
            }

            public SectorOrHeader(SectorQuote sector) {
                mType = TYPE_ROW;
                mSector = sector;
            }
        }

        private List<SectorOrHeader> mDataList = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * View ids passed to ViewHolder.resolveViewHolder for header views; rowVHF below does the
         * same for sector rows.
         */
        private final int[] headerVHF = new int[]{
                android.R.id.text1, android.R.id.text2
        };
        private final int[] rowVHF = new int[]{
                R.id.color_circle, R.id.color_circle_status,
                R.id.symbol, android.R.id.text1, //text1 is the sector value
        };

        public SectorsAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public SectorOrHeader getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return SectorOrHeader.MAX_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            SectorOrHeader dataItem = getItem(position);
            return dataItem.mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            int viewType = getItemViewType(position);
            SectorOrHeader dataItem = getItem(position);
            ViewHolder holder;
            // Because getViewTypeCount reports two types, a recycled convertView always comes from
            // an item of the same type. That makes it safe to reuse without checking its layout.
            switch (viewType) {
                case SectorOrHeader.TYPE_HEADER:
                    if (null == v) {
                        v = mInflater.inflate(R.layout.item_two_column_header, parent, false);
                    }

                    holder = ViewHolder.resolveViewHolder(v, headerVHF);
                    holder.setTextViewText(android.R.id.text1, R.string.sectors_hdr_sector);
                    holder.setTextViewText(android.R.id.text2, R.string.sectors_hdr_change);
                    break;

                case SectorOrHeader.TYPE_ROW:
                    if (convertView == null) {
                        v = mInflater.inflate(R.layout.item_symbol_and_single_value, parent, false);
                    }
                    holder = ViewHolder.resolveViewHolder(v, rowVHF);
                    // The indicator colour and the text colour both come from the same change
                    // percent, so the circle and the text always agree.
                    holder.setViewBackgroundColor(R.id.color_circle,
                            ColorUtils.INSTANCE.getChangeIndicatorColor(getContext(), dataItem.mSector.getChangePercent()));
                    holder.setTextViewText(R.id.symbol, dataItem.mSector.getName());
                    // The status circle is hidden on every row because recycled views would
                    // otherwise keep whatever visibility they had before.
                    holder.setViewVisible(R.id.color_circle_status, false);
                    holder.setTextViewText(android.R.id.text1,
                            Utils.formatChangePct(dataItem.mSector.getChangePercent(), true));
                    holder.setTextViewTextColor(android.R.id.text1, ContextCompat.getColor(getContext(),
                            ColorUtils.INSTANCE.getTextChangeColor(dataItem.mSector.getChangePercent())));
                    break;
            }

            return v;
        }

        public void setData(List<SectorQuote> sectors) {
            mDataList.clear();
            // The header is always at position 0, followed by the sectors in order. Eleven sectors
            // give twelve items, and an empty list gives the header alone.
            mDataList.add(new SectorOrHeader(SectorOrHeader.TYPE_HEADER));
            for (SectorQuote sector : sectors) {
                mDataList.add(new SectorOrHeader(sector));
            }
            notifyDataSetChanged();
        }
    }
}
