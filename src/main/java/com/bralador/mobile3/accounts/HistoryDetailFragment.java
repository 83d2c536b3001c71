/*
 * Shows one transaction-history item as a list of rows: a header with the id, date and
 * description, then labeled rows that depend on the asset type, then a footer with the amount. The
 * fragment gets the item through setFragmentData and the full list through parseResult, which
 * stores the list so that getItem and getItemPositionForId can search it by transaction id.
 * onStart builds a new HistoryDetailAdapter from the stored item. The adapter's constructor also
 * sets the fragment's mContentEmpty flag and shows the content.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralador.mobile.model.TransactionHistory;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ItemDetailActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.TransactionHistoryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDetailFragment extends BaseListContentFragment implements ItemDetailActivity.DetailAdapter.DetailData<TransactionHistory, TransactionHistoryItem> {

    protected static final String TAG = HistoryDetailFragment.class.getSimpleName();

    /**
     * Header, item and footer types.
     */
    private static final int HEADER_ROW = 0, ITEM_ROW = 1, FOOTER_ROW = 2;

    /**
     * Adapter for setting data on view.
     */
    private class HistoryDetailAdapter extends BaseAdapter {

        /**
         * UI header and Row object model, used within this adapter.
         */
        private class HeaderOrItem {
            /**
             * These values match HEADER_ROW, ITEM_ROW and FOOTER_ROW, which getView compares mType
             * against, so the two sets must stay equal.
             */
            private static final int TYPE_HEADER = 0;
            private static final int TYPE_ROW = 1;
            private static final int TYPE_FOOTER = 2;

            /**
             * getViewTypeCount returns this, so it must stay greater than every type value stored
             * in mType.
             */
            private static final int MAX_TYPES = 3;

            /**
             * The header constructor sets TYPE_HEADER; the other constructor stores whatever type
             * the caller passes, here ITEM_ROW or FOOTER_ROW.
             */
            private int mType;

            /**
             * Only item and footer rows use the label and value; only header rows use the four
             * fields below.
             */
            private int mLabelId;
            private String mVal;

            private String mTransId;
            private String mOrderId;
            private String mDate;
            private String mDesc;

            public HeaderOrItem(String transId, String orderId, String date, String desc) {
                mTransId = transId;
                mOrderId = orderId;
                mDate = date;
                mDesc = desc;
                mType = TYPE_HEADER;
            }

            public HeaderOrItem(int type, int labelId, String val) {
                mType = type;
                mLabelId = labelId;
                mVal = val;
            }
        }

        private ArrayList<HeaderOrItem> mDataList;
        private LayoutInflater mInflater;
        private Context mContext;
        private TransactionHistoryItem mData;

        public HistoryDetailAdapter(Context context, TransactionHistoryItem data) {
            super();
            mData = data;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);

            mDataList = new ArrayList<HeaderOrItem>();

            // With a null item the list stays empty, yet the content is still marked as shown and
            // not empty below.
            if (mData != null) {
                String itemDesc = mData.getItemDescription();

                // Every branch adds exactly one header first, and the footer is added after the
                // switch. EQUITY always passes a null order id, so its header always shows the
                // transaction-id label.
                switch (mData.getAssetType()) {
                    case EQUITY:
                        mDataList.add(new HeaderOrItem(mData.getTransactionId(), null, formatDate(getTransactionDate(mData)), itemDesc));

                        // Order number and placed date are added only when trade data exists;
                        // commission and fees are added either way.
                        if (mData.getTradeData() != null) {
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_order_number, mData.getTradeData().getOrderId()));
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_placed, formatDate(mData.getTradeData().getOrderDate(), getTransactionDate(mData))));
                        }

                        // The fee values become text by concatenating with an empty string, so
                        // they get no currency formatting, unlike the footer amount.
                        mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_commission, mData.getFees().getCommission() + ""));
                        mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_fees, mData.getFees().getRegulatoryFees() + ""));

                        break;

                    case MUTUAL_FUNDS:
                        if (mData.getTradeData() != null) {
                            // Passing the order id lets getView switch the header label to the
                            // order id when it equals the transaction id.
                            mDataList.add(new HeaderOrItem(mData.getTransactionId(), mData.getTradeData().getOrderId(), formatDate(getTransactionDate(mData)), itemDesc));
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_placed, formatDate(mData.getTradeData().getOrderDate(), getTransactionDate(mData))));

                        } else {
                            mDataList.add(new HeaderOrItem(mData.getTransactionId(), null, formatDate(getTransactionDate(mData)), itemDesc));
                        }

                        break;

                    case OPTION:
                        if (mData.getTradeData() != null) {
                            mDataList.add(new HeaderOrItem(mData.getTransactionId(), mData.getTradeData().getOrderId(), formatDate(getTransactionDate(mData)), itemDesc));

                            // Options list commission, placed, then fees, which is a different
                            // order from equities.
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_commission, mData.getFees().getCommission() + ""));
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_placed, formatDate(mData.getTradeData().getOrderDate(), getTransactionDate(mData))));
                            mDataList.add(new HeaderOrItem(ITEM_ROW, R.string.history_fees, mData.getFees().getRegulatoryFees() + ""));

                        } else {
                            mDataList.add(new HeaderOrItem(mData.getTransactionId(), null, formatDate(getTransactionDate(mData)), itemDesc));
                        }

                        break;

                    default:
                        mDataList.add(new HeaderOrItem(mData.getTransactionId(), null, formatDate(getTransactionDate(mData)), itemDesc));
                        break;
                }

                // The footer always comes last and is the only row whose value is formatted as
                // currency.
                mDataList.add(new HeaderOrItem(FOOTER_ROW, R.string.history_amount, Utils.formatCurrency(mData.getAmount())));
            }
            // The list is already filled, so observers see the final contents.
            notifyDataSetChanged();

            // mContentEmpty is the fragment's field, so isContentEmpty returns false once any
            // adapter has been built.
            mContentEmpty = false;
            setContentShown(true);
        }

        private Date getTransactionDate(TransactionHistoryItem data) {
            // A missing date or a date at or before the epoch counts as absent: new Date(0) gives
            // null, which formatDate shows as "n/a".
            if (data.getTransactionDate() != null && data.getTransactionDate().getTime() > 0) {
                return data.getTransactionDate();
            }
            return null;
        }

        /**
         * Formats the date for view.
         *
         * @param date Date obj for tx.
         *
         * @return formatted date.
         */
        private String formatDate(Date date) {
            if (date == null) return "n/a";
            // Uses Date's default toString form, not a localized format.
            return date.toString();
        }


        private String formatDate(Date orderDate, Date transactonDate) {
            // Only an order date of exactly 0 ms falls back to the transaction date. A null order
            // date prints "n/a" with no fallback, and a negative one is printed as it is. Example:
            // order Date(0) with a valid transaction date shows the transaction date.
            if (orderDate != null && orderDate.getTime() == 0) {
                return formatDate(transactonDate);
            } else {
                return formatDate(orderDate);
            }

        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public HeaderOrItem getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            HeaderOrItem item = getItem(position);

            // A recycled view can be reused because view types are reported, so the list only
            // passes back a view of the same type. Headers use the single-text layout; the other
            // rows use the two-column layout.
            if (convertView == null) {
                if (type == HEADER_ROW) {
                    convertView = mInflater.inflate(R.layout.item_generic_single, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.item_two_column, parent, false);
                }

            }

            switch (type) {
                case HEADER_ROW:
                    int id = R.string.history_transaction_id;
                    String val = item.mTransId;

                    // The label changes only when the transaction id is non-empty and equal to the
                    // order id. Trans "A1" with order "A1" shows the order-id label; with order
                    // "B2" it shows the transaction id "A1".
                    if (!TextUtils.isEmpty(item.mTransId) && TextUtils.equals(item.mTransId, item.mOrderId)) {
                        id = R.string.history_order_id;
                        val = item.mOrderId;
                    }

                    // An empty id, or an id missing from a header without an order id, shows the
                    // not-available string.
                    val = (TextUtils.isEmpty(val) ? mContext.getString(R.string.history_id_na) : val);

                    // The format puts the id line, the date, a blank line and then the
                    // description, each given the style at the same index.
                    SpannableString content = Utils.simpleFormatWithTextApperances(mContext, "%1\n%2\n\n%3",
                            new String[]{
                                    mContext.getString(id, val),
                                    item.mDate,
                                    item.mDesc,
                            },
                            new int[] {
                                    R.style.CaptionText_Secondary,
                                    R.style.CaptionText_Secondary,
                                    R.style.Body1Text_Primary,
                            });

                    ((TextView) convertView.findViewById(android.R.id.text1)).setSingleLine(false);

                    ((TextView) convertView.findViewById(android.R.id.text1)).setText(content);

                    break;
                // Footer rows style both columns; plain item rows below set the label by resource
                // id and the value as plain text.
                case FOOTER_ROW:
                    ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                            Utils.simpleFormatWithTextApperances(mContext, "%1",
                            new String[]{mContext.getString(item.mLabelId)}, new int[]{R.style.Body1Text_Secondary}));

                    ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                            Utils.simpleFormatWithTextApperances(mContext, "%1",
                            new String[]{item.mVal}, new int[]{R.style.Body1Text_Primary}));
                    break;
                case ITEM_ROW:
                default:
                    ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.mLabelId);
                    ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.mVal);
                    break;
            }

            return convertView;
        }

        @Override public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so ids are not stable across rebuilds.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return HeaderOrItem.MAX_TYPES;
        }

    }

    /**
     * parseResult replaces this list; getItem and getItemPositionForId read from it.
     */
    private List<TransactionHistoryItem> mHistoryList = new ArrayList<TransactionHistoryItem>();
    private TransactionHistoryItem mData;
    /**
     * Stays true until onStart builds an adapter.
     */
    private boolean mContentEmpty = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text for the base class's empty and loading states.
        setEmptyText(getString(R.string.history_empty));
        setLoadingText(getString(R.string.history_loading));
    }

    /**
     * The host must be an ItemDetailActivity, or the cast throws.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ItemDetailActivity)requireActivity()).getAppActionBar().addDisplayFlags(5);
        requireActivity().setTitle(R.string.history_transaction);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int parseResult(List<TransactionHistoryItem> data) {
        mHistoryList = data;
        // The caller gets the count of the list it passed; the list is stored by reference.
        return mHistoryList.size();
    }

    @Override
    public TransactionHistoryItem getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public int getItemPositionForId(String id) {
        // A null id or no match gives 0, the same result as a real match at the first position.
        // Null entries in the list are skipped.
        if (id == null) return 0;

        for (int i = 0; i < mHistoryList.size(); i++) {
            TransactionHistoryItem curItem = mHistoryList.get(i);
            if (curItem != null && id.equals(curItem.getTransactionId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void setFragmentData(TransactionHistoryItem data) {
        // Must run before onStart; otherwise the adapter is built from null and shows no rows.
        mData = data;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new adapter is built from mData on every start, so changes made through
        // setFragmentData show on the next start.
        setListAdapter(new HistoryDetailAdapter(getActivity(), mData));
    }

    @Override
    public boolean isContentEmpty() {
        return mContentEmpty;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Track view state
        ViewState vs = new ViewState("android:phone:accounts:history:details", VendorType.ANALYTICS);
        // Sends a screen-view event each time the view is created.
        Tracker.track(vs);

    }
}
