/*
 * Streams level II bid and ask depth for one security and shows it in a list, under a header view
 * that tracks the level-1 quote. The first quote from the host activity is kept and used to
 * subscribe through the SubscriptionManager. Subscribing happens only when the user is logged in
 * and entitled to streaming. Updates then arrive as bus events, are filtered by ticker and are
 * paired into bid/ask rows by LevelIIAdapter. A 10-second fallback reveals the empty state if no
 * depth arrives. Logging out, or destroying the fragment, unsubscribes and clears the list.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.SubscriptionManager;
import com.bralador.mobile.event.LevelIIQuoteUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.SecurityQuoteDetailView;

import java.util.ArrayList;
import java.util.List;

public class LevelIIFragment extends BaseListContentFragment implements QuoteSubscriber.QuoteListener {

    public static final String TAG = LevelIIFragment.class.getSimpleName();

    private LevelIIAdapter mLevelIIAdapter;
    private OverviewFragment.onSubscribeQuote mListener;
    /**
     * Holds the first quote received and is never reset, so its ticker is used both to subscribe
     * and to filter updates for the fragment's whole life.
     */
    private Quote mLevel1Quote = null;

    /**
     * Guards against subscribing twice; when true, mLevel1Quote is non-null, because
     * subscribeLevelII sets it only after checking that quote.
     */
    private boolean mSubscribed;
    private SecurityQuoteDetailView mQuoteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root =
                (ViewGroup) super.onCreateViewWrapped(R.layout.fragment_security_ratings, inflater, container, savedInstanceState);

        mQuoteView = (SecurityQuoteDetailView) root.findViewById(R.id.detail_header);
        mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mLevelIIAdapter = new LevelIIAdapter(getActivity());
        setListAdapter(mLevelIIAdapter);
        // The adapter is installed before the superclass call runs.
        getListView().setBackgroundResource(R.color.secondarySystemBackground);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OverviewFragment.onSubscribeQuote) {
            mListener = (OverviewFragment.onSubscribeQuote) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.addQuoteListener(this);
        }
        // Re-evaluates the login state on every resume: logged in shows the loading text and tries
        // to subscribe, logged out unsubscribes. Pausing does not unsubscribe level II; only the
        // quote listener is removed.
        onLoginStateChanged(Base.getAccountManager().isLoggedIn());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null) {
            mListener.removeQuoteListener(this);
        }
    }

    @Override
    public void onQuote(Quote quote, Quote preMarketQuote) {
        // The level II subscription needs the level-1 quote to know the ticker, so the first quote
        // triggers a subscription attempt; later quotes only refresh the header view.
        if (mLevel1Quote == null) {
            mLevel1Quote = quote;
            subscribeLevelII();
        }
        if (mQuoteView != null) {
            mQuoteView.onQuoteUpdate(quote);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        if (isLoggedIn) {
            setLoadingText(getString(R.string.levelii_loading));
            setContentShown(false);
            subscribeLevelII();
        } else {
            unsubscribeLevelII();
        }
        super.onLoginStateChanged(isLoggedIn);
    }

    @Subscribe
    public void onLevel2Update(LevelIIQuoteUpdateEvent levelIIQuoteUpdateEvent) {
        Quote quote = levelIIQuoteUpdateEvent.quote;
        Quote.HasLevelII hasLevelIIQuote = (Quote.HasLevelII) quote;
        if (mSubscribed && quote != null) {
            if (mLevel1Quote.getTicker().equals(quote.getTicker())) {
                // The fallback timer is cancelled only when at least one side has entries. An
                // update with no entries still reaches the adapter and reveals the content, which
                // then shows the empty text.
                if (hasLevelIIQuote.getBids().size() > 0 || hasLevelIIQuote.getAsks().size() > 0) {
                    MessageBus.getHandler().removeCallbacks(noDataAvailable);
                }
                if (mLevelIIAdapter != null) {
                    mLevelIIAdapter.setQuoteData(hasLevelIIQuote);
                    setContentShown(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending fallback, so it cannot run after the fragment is destroyed.
        MessageBus.getHandler().removeCallbacks(noDataAvailable);
        unsubscribeLevelII();
        super.onDestroy();
    }

    /**
     * Fallback posted at subscription time: if no depth arrives within the delay, it reveals the
     * content so the empty text replaces the loading state.
     */
    private final Runnable noDataAvailable = new Runnable() {
        public void run() {
            setContentShown(true);
        }
    };

    /**
     * Outcomes: logged in with streaming access subscribes once, or just reveals content if
     * already subscribed; logged in without streaming access shows an empty list with the level II
     * empty text; logged out clears the list with blank empty text. Nothing is subscribed while
     * mLevel1Quote is still null.
     */
    private void subscribeLevelII() {
        if (Base.getAccountManager().isLoggedIn()) {
            setEmptyText(getString(R.string.levelii_empty));
            if (Base.getEntitlementsManager().hasStreamer()) {
                if (!mSubscribed && mLevel1Quote != null) {
                    SubscriptionManager subManager = Base.getSubscriptionManager();
                    subManager.subscribe(this);
                    subManager.addLevel2(this, mLevel1Quote);
                    subManager.getStreamingData();
                    mSubscribed = true;
                    // 10000 ms, that is 10 seconds, before noDataAvailable runs.
                    MessageBus.getHandler().postDelayed(noDataAvailable, 10000L);
                } else if (mSubscribed) {
                    setContentShown(true);
                }
            } else {
                if (mLevelIIAdapter != null) {
                    mLevelIIAdapter.clearQuoteData();
                }
                setContentShown(true);
            }
        } else {
            setEmptyText("");
            mLevelIIAdapter.clearQuoteData();
            setContentShown(true);
        }
    }

    /**
     * Releases the subscription only if one is active and always clears and reveals the list, so
     * it can be called repeatedly, as onLoginStateChanged and onDestroy both do.
     */
    public void unsubscribeLevelII() {
        if (mLevel1Quote != null && mSubscribed) {
            SubscriptionManager subManager = Base.getSubscriptionManager();
            subManager.unsubscribe(this);
            subManager.removeLevel2(this, mLevel1Quote);
            subManager.getStreamingData();
            mSubscribed = false;
        }
        setEmptyText("");
        if (mLevelIIAdapter != null) {
            mLevelIIAdapter.clearQuoteData();
        }
        setContentShown(true);

    }

    @Override
    public void onQuoteNotFound(String symbol) {
        setContentShown(false);
    }

    /**
     * Position 0 is a column header and position n shows the bid/ask pair at index n-1; there are
     * no rows at all while no pairs are held.
     */
    private static class LevelIIAdapter extends BaseAdapter {
        private static final String BLANK = "";
        private LayoutInflater mInflater;
        private String mExchangeName;

        private static final int[] VIEW_IDS = new int[] { R.id.lvl_ii_ask, R.id.lvl_ii_ask_shr, R.id.lvl_ii_ask_mpid, R.id.lvl_ii_bid, R.id.lvl_ii_bid_mpid,
                R.id.lvl_ii_bid_shr };

        /**
         * One list row: the bid and ask at the same depth index, each possibly null.
         */
        public static class LevelIIBidAsk {
            public Quote.LevelII bid;
            public Quote.LevelII ask;
        }

        private ArrayList<LevelIIBidAsk> mData = Lists.newArrayList();

        public LevelIIAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        public void clearQuoteData() {
            mData.clear();
            notifyDataSetChanged();
        }

        public void setQuoteData(Quote.HasLevelII quote) {

            List<Quote.LevelII> bids = quote.getBids();
            List<Quote.LevelII> asks = quote.getAsks();

            // Pairs the two sides by index and pads the shorter one with null. Example: 3 bids and
            // 5 asks give 5 pairs, and pairs 3 and 4 have a null bid that is drawn blank.
            int expectedSize = Math.max(bids.size(), asks.size());

            mExchangeName = quote.getExchangeName();

            final int bidSize = bids.size();
            final int askSize = asks.size();

            mData.clear();

            for (int i = 0; i < expectedSize; i++) {
                LevelIIBidAsk hop = new LevelIIBidAsk();
                hop.bid = i < bidSize ? bids.get(i) : null;
                hop.ask = i < askSize ? asks.get(i) : null;
                mData.add(hop);
            }
            notifyDataSetChanged();
        }
        
        @Override
        public boolean isEmpty() {
        	return mData == null || mData.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
            case ITEM_HEADER:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_security_levelii_header, parent,
                            false);
                }
                Context context = view.getContext();

                // Uses the contract label for the exchange named "OPRA" and the share label for
                // every other exchange. mExchangeName is set only by setQuoteData, and the header
                // exists only after that has added data.
                int headerTitle = mExchangeName.equals("OPRA") ? R.string.level_ii_hdr_contract
                        : R.string.level_ii_hdr_shr;

                String contractOrShr = context.getString(headerTitle);

                ((TextView) view.findViewById(R.id.bid_size_hdr)).setText(contractOrShr);
                ((TextView) view.findViewById(R.id.ask_size_hdr)).setText(contractOrShr);
                break;
            case ITEM_NORMAL:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_security_levelii, parent, false);
                }

                ViewHolder vh = ViewHolder.resolveViewHolder(view, VIEW_IDS);

                LevelIIBidAsk item = getItem(position);

                // Missing sides are written as blanks so that a recycled row does not keep text
                // from an earlier update.
                if (item.bid != null) {
                    vh.setTextViewText(R.id.lvl_ii_bid, Utils.formatPrice(item.bid.getPrice()));
                    vh.setTextViewText(R.id.lvl_ii_bid_shr, Utils.formatNumber(item.bid.getSize()));
                    vh.setTextViewText(R.id.lvl_ii_bid_mpid, item.bid.getMPID().toUpperCase());
                } else {
                    vh.setTextViewText(R.id.lvl_ii_bid, BLANK);
                    vh.setTextViewText(R.id.lvl_ii_bid_shr, BLANK);
                    vh.setTextViewText(R.id.lvl_ii_bid_mpid, BLANK);
                }

                if (item.ask != null) {
                    vh.setTextViewText(R.id.lvl_ii_ask, Utils.formatPrice(item.ask.getPrice()));
                    vh.setTextViewText(R.id.lvl_ii_ask_shr, Utils.formatNumber(item.ask.getSize()));
                    vh.setTextViewText(R.id.lvl_ii_ask_mpid, item.ask.getMPID().toUpperCase());
                } else {
                    vh.setTextViewText(R.id.lvl_ii_ask, BLANK);
                    vh.setTextViewText(R.id.lvl_ii_ask_shr, BLANK);
                    vh.setTextViewText(R.id.lvl_ii_ask_mpid, BLANK);
                }

                break;
            }

            return view;
        }

        @Override
        public int getCount() {
            int size = mData.size();
            // Adds one slot for the header only when there is data: 0 pairs give 0 rows, 5 pairs
            // give 6.
            return size == 0 ? 0 : size + 1;
        }

        @Override
        public LevelIIBidAsk getItem(int i) {
            // Offsets past the header; position 0 would map to index -1, so getView calls this
            // only for normal rows.
            return mData.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, declared stable.
            return true;
        }

        private static final int ITEM_HEADER = 0;
        private static final int ITEM_NORMAL = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_HEADER : ITEM_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row, header or depth, responds to clicks.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }
}
