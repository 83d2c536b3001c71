/*
 * Shows market index quotes grouped into titled sections, in a list. onCreate parses
 * R.xml.config_indices into IndexSection objects plus a flat list of every configured symbol.
 * onResume passes that list to the research manager. IndexQuoteEvent results reach onIndexData,
 * which makes IndicesAdapter rebuild its rows: one header per section followed by that section's
 * quoted indices, sorted by change percent from highest to lowest. The adapter is created in
 * onActivityCreated, so events that arrive before then update nothing, though they still mark the
 * content as shown.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.IndexQuoteEvent;
import com.bralador.mobile.model.IndexQuote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.ColorUtils;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicesListFragment extends BaseListContentFragment {

    public static final String TAG = IndicesListFragment.class.getSimpleName();
    /**
     * Holds every configured symbol in XML order across all sections, duplicates included; this is
     * the set requested on each resume.
     */
    private final List<String> allSymbolList;
    /**
     * Sections in the order they appear in the XML, which is the order the list displays them.
     */
    private final List<IndexSection> sectionList;
    private IndicesAdapter mIndicesAdapter;

    public IndicesListFragment() {
        this.allSymbolList = new ArrayList<>();
        this.sectionList = new ArrayList<>();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEmptyText(getBaseActivity().getString(R.string.indices_empty));
        setLoadingText(getBaseActivity().getString(R.string.indices_loading));
        loadConfig();
    }

    private void loadConfig() {
        // Try-with-resources closes the parser; any parse exception is swallowed, leaving whatever
        // sections and symbols were read before the failure.
        try (XmlResourceParser parser = getResources().getXml(R.xml.config_indices)) {

            int eventType = parser.getEventType();

            IndexSection section = null;

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {

                    String name = parser.getName();

                    // Each section element starts a new section; a missing title attribute gives a
                    // null name, which is then shown in the header.
                    if ("section".equals(name)) {
                        section = new IndexSection(
                            parser.getAttributeValue(null, "title"));
                        sectionList.add(section);

                    } else if ("index".equals(name)) {
                        // An index that appears before any section element is placed in a fallback
                        // section titled "--".
                        if (section == null) {
                            section = new IndexSection("--");
                            sectionList.add(section);
                        }

                        // A missing key or title attribute yields null; a null title makes the row
                        // fall back to the quote's own name.
                        String key = parser.getAttributeValue(null, "key");

                        String label = parser.getAttributeValue(null, "title");

                        // addSymbol returns the key, so one call records the symbol both in its
                        // section and in the flat request list.
                        allSymbolList.add(section.addSymbol(key, label));
                    }
                }
                // All event types other than start tags, including end tags and text, are simply
                // skipped.
                eventType = parser.next();
            }

        } catch (Exception ignore) {
            Util.devNull(ignore);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The existing adapter is reused when the fragment's activity is recreated, so its rows
        // survive the rebuild.
        if (mIndicesAdapter == null) {
            mIndicesAdapter = new IndicesAdapter(getActivity());
        }

        setListAdapter(mIndicesAdapter);
        getListView().setId(R.id.indices_list);
        getListView().setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.secondaryViewGroupBackground
            )
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data for every configured symbol is requested again each time the fragment resumes.
        Base.getResearchManager().loadIndexPerformance(allSymbolList);
    }

    @Subscribe
    public void onIndexData(IndexQuoteEvent event) {
        // A null event or null quote list leaves the current rows in place, but setContentShown
        // still runs so the loading state ends.
        if ((event != null) && (event.quotes != null)) {
            if (mIndicesAdapter != null)
                mIndicesAdapter.setData(event.quotes);
        }
        setContentShown(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:research:indices", VendorType.ALL));
    }

    /**
     * Our list adapter for loaded data.
     */
    public class IndicesAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final List<IndexDataOrHeader> mDataList = new ArrayList<>();
        /**
         * These ids are the views that ViewHolder.resolveViewHolder looks up in a header layout;
         * rowVHF does the same for row layouts.
         */
        private final int[] headerVHF = new int[]{
            android.R.id.text1,
            android.R.id.text2};
        private final int[] rowVHF = new int[]{
            R.id.quote_card_container,
            R.id.quote_card_name,
            R.id.quote_card_symbol,
            android.R.id.text1};

        public IndicesAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mDataList.size();
        }

        public IndexDataOrHeader getItem(int position) {
            return mDataList.get(position);
        }

        /**
         * The position doubles as the id, so ids are not stable across setData calls.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Declaring two view types makes the list recycle a convertView only into a row of the
         * same type, so each branch below can reuse it without checking which layout it holds.
         */
        public int getViewTypeCount() {
            return IndexDataOrHeader.MAX_TYPES;
        }

        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        /**
         * Every row is disabled, so neither headers nor quotes respond to taps.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(position);
            ViewHolder viewHolder;
            final IndexDataOrHeader item = getItem(position);
            switch (itemViewType) {

                case IndexDataOrHeader.TYPE_HEADER:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_two_column_header, parent, false);
                    }

                    viewHolder = ViewHolder.resolveViewHolder(convertView, headerVHF);

                    viewHolder.setTextViewText(android.R.id.text1, item.getHeaderVal());
                    // The second header column always shows the fixed change caption, whatever the
                    // section.
                    viewHolder.setTextViewText(android.R.id.text2, R.string.indices_hdr_change);

                    break;

                case IndexDataOrHeader.TYPE_ROW:

                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_symbol_and_single_value, parent, false);
                    }

                    viewHolder = ViewHolder.resolveViewHolder(convertView, rowVHF);

                    // The card background colour is derived from the change percent through
                    // ColorUtils.
                    viewHolder.setViewBackgroundColor(
                        R.id.quote_card_container,
                        ColorUtils.INSTANCE.getChangeIndicatorColor(requireContext(), item.getChangePercent())
                    );

                    viewHolder.setTextViewText(R.id.quote_card_symbol, item.getSymbol());
                    viewHolder.setTextViewText(R.id.quote_card_name, item.getDisplayName());

                    // Only a negative percent gets the negative style; for example -1.2 is
                    // negative, while 0 and 0.8 both use the positive style.
                    @StyleRes int changeStyle = (item.getChangePercent() < 0)
                        ? R.style.Body1Text_Negative
                        : R.style.Body1Text_Positive;
                    // The percent is passed as its absolute value, so direction appears only
                    // through the text style; -1.25 is shown as 1.25 in the negative style.
                    viewHolder.setTextViewText(
                        android.R.id.text1,
                        Utils.simpleFormatWithTextApperances(
                            mContext,
                            "%1\n%2",
                            new String[]{
                                Utils.formatChange(item.getChangeValue(), 1.0, true),
                                Utils.formatChangePct(Math.abs(item.getChangePercent()), false)
                            },
                            new int[]{
                                changeStyle,
                                changeStyle
                            }
                        )
                    );
                    break;
            }
            return convertView;
        }

        /**
         * Convenience class to hold result of getItem. Contents may either be
         * {type=header,val=String} or {type=row,val=IndexQuote}.
         */
        public class IndexDataOrHeader implements Comparable<IndexDataOrHeader> {
            public static final int TYPE_HEADER = 0;
            public static final int TYPE_ROW = 1;
            public static final int MAX_TYPES = 2;
            private final int mType;
            private IndexQuote mQuote;
            private String mDisplayVal;
            private String mHeaderVal;

            /**
             * Builds a quote row; label may be null, in which case getDisplayName uses the quote's
             * name.
             */
            public IndexDataOrHeader(IndexQuote quote, String label) {
                mType = TYPE_ROW;
                mQuote = quote;
                mDisplayVal = label;
            }

            /**
             * Builds a header item with no quote attached, so only getType and getHeaderVal are
             * meaningful on it.
             */
            public IndexDataOrHeader(int type, String val) {
                mType = type;
                mHeaderVal = val;
            }

            public String getSymbol() {
                return mQuote.getSymbol();
            }

            public IndexQuote getQuote() {
                return mQuote;
            }

            public String getDisplayName() {
                if (mDisplayVal != null) {
                    return mDisplayVal;
                } else {
                    return mQuote.getName();
                }
            }

            public double getChangeValue() {
                return mQuote.getChangeAmount();
            }

            public double getChangePercent() {
                return mQuote.getChangePercent();
            }

            public int getType() {
                return mType;
            }

            public String getHeaderVal() {
                return mHeaderVal;
            }

            /**
             * Orders items by change percent, highest first: comparing an item at 2.0 with another
             * at 0.5 returns -1, so the 2.0 item sorts ahead.
             */
            @Override
            public int compareTo(IndexDataOrHeader other) {
                if (other.getChangePercent() == getChangePercent()) {
                    return 0;
                } else if (other.getChangePercent() < getChangePercent()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }

        /**
         * Method for loading data list. Called when index quotes are received.
         */
        public void setData(List<IndexQuote> data) {
            // Quotes are indexed by symbol; if the same symbol arrives twice, the later quote
            // wins.
            final Map<String, IndexQuote> dMap = new HashMap<>();
            for (IndexQuote d : data) {
                dMap.put(d.getSymbol(), d);
            }
            // Rows are rebuilt from scratch on each delivery, so a symbol missing from the new
            // data disappears from the list.
            mDataList.clear();

            for (IndexSection section : sectionList) {
                // A header is added even when none of its section's symbols have a quote, which
                // leaves an empty titled section.
                mDataList.add(new IndexDataOrHeader(IndexDataOrHeader.TYPE_HEADER, section.getName()));

                // This local list shadows the fragment's sectionList field and holds only the
                // current section's rows.
                List<IndexDataOrHeader> sectionList = new ArrayList<>();
                for (String sym : section.getSymbolList()) {
                    // Configured symbols with no quote in this delivery are skipped.
                    IndexQuote d = dMap.get(sym);
                    if (d != null) {
                        sectionList.add(new IndexDataOrHeader(d, section.getLabel(sym)));
                    }
                }
                //Sort indices within the section by change percent
                Collections.sort(sectionList);
                mDataList.addAll(sectionList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one section's title plus its symbols in XML order; labels are kept per symbol for
     * display.
     */
    public static class IndexSection {

        private final String name;
        private final List<String> symbolList = new ArrayList<>();
        private final Map<String, String> symbolLabelMap = new HashMap<>();

        public IndexSection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String addSymbol(String symbol, String label) {
            symbolList.add(symbol);
            // Adding the same symbol twice lists it twice, but the label map keeps only the later
            // label.
            symbolLabelMap.put(symbol, label);
            return symbol;
        }

        public List<String> getSymbolList() {
            // The live list is returned, not a copy.
            return symbolList;
        }

        public String getLabel(String symbol) {
            return symbolLabelMap.get(symbol);
        }
    }
}
