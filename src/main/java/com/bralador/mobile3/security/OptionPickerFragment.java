/*
 * Shows an option chain for one symbol as an expandable list, with one group per expiration date,
 * one child row per strike, and a quote header above it. A background loader fetches the chain
 * only when the account is logged in, and wraps either the chain or the ApiError in a Result; the
 * adapter stores the chain as an unfiltered list. Three spinners set the chain type, the moneyness
 * range and the standard or mini filter. Every filter change and every new data set runs the date
 * filter and then the strike filter to rebuild a filtered copy. Tapping a bid or ask cell either
 * returns the option symbol to a calling activity or opens its detail screen.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.OptionChainDO;
import com.bralador.mobile.api.model.OptionChainDO.OptionDateDO;
import com.bralador.mobile.api.model.OptionChainDO.OptionStrikeDO;
import com.bralador.mobile.api.model.OptionChainDO.OptionSymbolDO;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.util.Result;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.adapters.ViewHolderFactory.ViewHolder;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;
import com.bralador.mobile3.app.LoadableListFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.SecurityQuoteDetailView;
import com.bralador.mobile3.widget.IcsSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.annotation.Nullable;

public class OptionPickerFragment extends LoadableListFragment<Result<OptionChainDO>> implements IcsSpinner.OnItemClickListener, QuoteSubscriber.QuoteListener {
    public static final String TAG = OptionPickerFragment.class.getSimpleName();
    /**
     * Bundle keys under which onSaveInstanceState stores the three spinner positions and
     * onViewCreated reads them back.
     */
    private static final String EXTRA_CHAIN_TYPE = "extraChainType";
    private static final String EXTRA_OPTION_TYPE = "extraOptionType";
    private static final String EXTRA_RANGE = "extraRange";
    /**
     * Chain type values equal the item positions in the options_chain_type spinner, because
     * onItemClick stores the raw position.
     */
    private static final int FILTER_TYPE_ALL = 0;
    private static final int FILTER_TYPE_CALLS = 1;
    private static final int FILTER_TYPE_PUTS = 2;
    /**
     * Option type values, which OptionDateFilter matches against OptionDateDO.isMini; they are
     * also spinner positions.
     */
    private static final int FILTER_OPTION_ALL = 0;
    private static final int FILTER_OPTION_STANDARD = 1;
    private static final int FILTER_OPTION_MINI = 2;
    /**
     * Range values, checked by OptionStrikeFilter and again for each cell in getChildView; out of
     * the money means simply not in the money.
     */
    private static final int FILTER_RANGE_NEAR_THE_MONEY = 0;
    private static final int FILTER_RANGE_IN_THE_MONEY = 1;
    private static final int FILTER_RANGE_OUT_OF_THE_MONEY = 2;
    private static final int FILTER_RANGE_ALL = 3;
    /**
     * Static flags that the static OptionChainLoader passes to getOptionChain, so every instance
     * of this fragment shares them; onActivityCreated overwrites them from the arguments, where
     * both default to true.
     */
    private static boolean addMini = true;
    private static boolean addStandard = false;
    private int mFilterChainType = FILTER_TYPE_ALL;
    private int mFilterRange = FILTER_RANGE_NEAR_THE_MONEY;
    private int mFilterOptionType = FILTER_OPTION_ALL;
    private OptionChainAdapter mAdapter;
    /**
     * Login state seen at the last startLoading or onLoginStateChanged; onLoginStateChanged
     * compares the new state with it to detect a transition.
     */
    private boolean mLoggedIn;
    private SecurityQuoteDetailView mQuoteView;
    /**
     * Set only when the host activity implements the interface; when it is null, the quote header
     * subscribes to quotes itself.
     */
    private OverviewFragment.onSubscribeQuote mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingText(getString(R.string.options_loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header shows the symbol from the extraSymbol argument, so the arguments must be
        // present and carry that key.
        final ViewGroup layout = (ViewGroup) super.onCreateViewWrapped(R.layout.fragment_option_picker, inflater, container, savedInstanceState);
        mQuoteView = (SecurityQuoteDetailView) layout.findViewById(R.id.detail_header);
        mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
        return layout;
    }

    @Override
    public ListView onCreateListView(Context context, LayoutInflater inflater, Bundle savedInstanceState) {
        // The list must be an ExpandableListView so that onActivityCreated can cast getListView
        // and attach the expandable adapter; the transparent child divider hides lines between
        // strike rows.
        ExpandableListView list = (ExpandableListView) inflater.inflate(R.layout.include_expandable_list, null, false);
        list.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        return list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OverviewFragment.onSubscribeQuote)
            mListener = (OverviewFragment.onSubscribeQuote) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restored positions are set before the spinners are selected below, so a recreated screen
        // shows the same filters; without saved state the field defaults stay.
        if (savedInstanceState != null) {
            // recreating from previous state
            mFilterChainType = savedInstanceState.getInt(EXTRA_CHAIN_TYPE, FILTER_TYPE_ALL);
            mFilterRange = savedInstanceState.getInt(EXTRA_RANGE, FILTER_RANGE_NEAR_THE_MONEY);
            mFilterOptionType = savedInstanceState.getInt(EXTRA_OPTION_TYPE, FILTER_OPTION_ALL);
        }

        IcsSpinner chainFilter = (IcsSpinner) view.findViewById(R.id.options_chain_type);
        IcsSpinner rangeFilter = (IcsSpinner) view.findViewById(R.id.options_range);
        IcsSpinner typeFilter = (IcsSpinner) view.findViewById(R.id.options_type);

        // One listener serves all three spinners, and onItemClick tells them apart by view id.
        chainFilter.setOnItemClickListener(this);
        rangeFilter.setOnItemClickListener(this);
        typeFilter.setOnItemClickListener(this);

        chainFilter.setSelection(mFilterChainType);
        rangeFilter.setSelection(mFilterRange);
        typeFilter.setSelection(mFilterOptionType);

        super.onViewCreated(view, savedInstanceState);

        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:watchlist:quotedetails:optionpicker");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is created here, after onViewCreated has restored the filter fields, and
        // gets those values before super.onActivityCreated runs, so data arriving later is
        // filtered with them.
        mAdapter = new OptionChainAdapter(getActivity());
        mAdapter.updateFilter(mFilterChainType, mFilterRange, mFilterOptionType);
        setLoadableListAdapter(mAdapter);

        ((ExpandableListView) getListView()).setAdapter(mAdapter);

        // These arguments feed the static flags that the loader reads when it fetches the chain.
        addMini = getArguments().getBoolean("extraAddMini", true);
        addStandard = getArguments().getBoolean("extraAddStandard", true);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void startLoading() {
        // A logged-out user gets the login prompt as empty text and no load; the stored state lets
        // onLoginStateChanged start the loader once the user logs in.
        mLoggedIn = Base.getAccountManager().isLoggedIn();
        if (mLoggedIn) {
            super.startLoading();
        } else {
            setEmptyText(getString(R.string.options_logged_in));
            setContentShown(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Quotes come either from the host activity's shared subscription or from the header
        // view's own; onPause undoes whichever branch ran here.
        if (mListener != null) {
            mListener.addQuoteListener(this);
        } else {
            mQuoteView.subscribeQuote();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null) {
            mListener.removeQuoteListener(this);
        } else {
            mQuoteView.unsubscribeQuote();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CHAIN_TYPE, mFilterChainType);
        outState.putInt(EXTRA_RANGE, mFilterRange);
        outState.putInt(EXTRA_OPTION_TYPE, mFilterOptionType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoginStateChanged(boolean state) {
        // The UI changes only while the fragment is visible and resumed, but the login field is
        // updated in every case, so the next call compares against the latest value.
        if (isVisible() && isResumed()) {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.detail_header).setVisibility(state ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.options_filter).setVisibility(state ? View.VISIBLE : View.GONE);
            }

            // Logging in hides the content and reloads; logging out clears the adapter and shows
            // the login prompt; the same state twice changes nothing here.
            if (!mLoggedIn && state) {
                setContentShown(false);
                restartLoader();
            } else if (mLoggedIn && !state && mAdapter != null) {
                mAdapter.clearData();
                setEmptyText(getString(R.string.options_logged_in));
                setContentShown(true);
            }
        }
        mLoggedIn = state;
        super.onLoginStateChanged(state);
    }

    @Override
    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {
        // The selected position is stored directly as the filter value, which relies on each
        // spinner's item order matching the FILTER_ constants.
        switch (spinner.getId()) {
        case R.id.options_chain_type:
            mFilterChainType = position;
            break;
        case R.id.options_range:
            mFilterRange = position;
            break;
        case R.id.options_type:
            mFilterOptionType = position;
            break;
        }

        // WARNING: mAdapter may be null if filter UI exists before load begins
        if (mAdapter != null)
            mAdapter.updateFilter(mFilterChainType, mFilterRange, mFilterOptionType);
    }

    @Override
    public Loader<Result<OptionChainDO>> createLoader(Bundle args) {
        // The symbol comes from the loader arguments under the same key the header uses.
        return new OptionChainLoader(getActivity(), args.getString("extraSymbol"));
    }

    @Override
    public String getDefaultEmptyText() {
        return getString(R.string.options_empty);
    }

    @Override
    public LoaderId getLoaderId() {
        return LoaderId.OPTIONCHAINS;
    }

    /**
     * Loads the chain off the main thread; being static, it holds no reference to the fragment and
     * reads addStandard and addMini as static fields.
     */
    public static class OptionChainLoader extends GenericAsyncTaskLoader<Result<OptionChainDO>> {
        private String mSymbol;

        public OptionChainLoader(Context context, String symbol) {
            super(context);
            mSymbol = symbol;
        }

        @Override
        public Result<OptionChainDO> loadInBackground() {
            try {
                // Login is checked again at load time, and a logged-out state becomes an ApiError,
                // so the caller gets the same Result error path as for a failed request.
                if (Base.getAccountManager().isLoggedIn()) {
                    return new Result<OptionChainDO>(ApiFactory.getInstance().getEdgeApi().getOptionChain(mSymbol, addStandard, addMini));
                } else {
                    throw new ApiError("FAIL", getContext().getString(R.string.options_logged_in));
                }
            } catch (ApiError e) {
                return new Result<OptionChainDO>(e);
            }
        }
    }

    /**
     * Holds the unfiltered dates from the last successful load and a filtered copy that every list
     * getter reads. Child position 0 of each group is a column header and positions 1 to n are
     * strikes, so a date with 3 strikes has 4 children, and child 2 maps to strike index 1.
     */
    public static class OptionChainAdapter extends BaseExpandableListAdapter implements LoadableListFragment.LoadableListAdapter<Result<OptionChainDO>> {
        private static final int[] EXPANDED_STATE = { android.R.attr.state_expanded };
        private static final int[] EMPTY_STATE = { android.R.attr.state_empty };
        /**
         * One text appearance per part of the group title: the date, the mini marker and the
         * expiry text.
         */
        private static final int[] GROUP_STYLE = { R.style.TextAppearance_App_H2, R.style.TextAppearance_App_T8_GG,
                R.style.TextAppearance_App_T8_GG };
        /**
         * View types combine header or row with either the single-side layout (calls only or puts
         * only) or the two-side layout; MAX_TYPES must cover all four for recycling.
         */
        private static final int TYPE_HEADER_FILTER = 0;
        private static final int TYPE_HEADER_NORMAL = 1;
        private static final int TYPE_NORMAL_FILTER = 2;
        private static final int TYPE_NORMAL_NORMAL = 3;
        private static final int MAX_TYPES = 4;
        private static final String GROUP_FMT = "%1 %2 %3";
        private static final String BLANK_CELL = "-";

        /**
         * Ids whose views the view holder looks up, covering both row layouts and the filtered
         * header.
         */
        private final ViewHolderFactory mViewHolderFactory = new ViewHolderFactory(R.id.option_call_bid, R.id.option_call_ask,
                R.id.option_strike, R.id.option_put_bid, R.id.option_put_ask, R.id.option_header, R.id.option_ask, R.id
                        .option_bid, R.id.option_opt_int, R.id.option_vol);
        /**
         * Expiration dates arrive as yyyyMMdd and are shown as abbreviated month, day and year.
         */
        private final SimpleDateFormat mDateFrom = new SimpleDateFormat("yyyyMMdd");
        private final SimpleDateFormat mDateTo = new SimpleDateFormat("MMM d, yyyy");
        /**
         * Both filters keep their settings in fields, so one instance of each is reused for every
         * updateFilter call.
         */
        private final OptionStrikeFilter mStrikeFilter = new OptionStrikeFilter();
        private final OptionDateFilter mDateFilter = new OptionDateFilter();

        private List<OptionDateDO> mUnfiltered;
        private List<OptionDateDO> mFiltered;
        private LayoutInflater mInflater;
        private int mFilterChainType;
        private int mFilterRange;
        private int mFilterOptionType;
        /**
         * Format string for the days-to-expiration text, filled with daysToExpiration in
         * getGroupView.
         */
        private String mDateExp;

        public OptionChainAdapter(Context context) {
            mDateExp = context.getString(R.string.options_expires_in);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Any single-side chain type uses the filtered layouts, and both sides use the normal
            // ones.
            if (mFilterChainType != FILTER_TYPE_ALL)
                return (childPosition == 0) ? TYPE_HEADER_FILTER : TYPE_NORMAL_FILTER;
            else
                return (childPosition == 0) ? TYPE_HEADER_NORMAL : TYPE_NORMAL_NORMAL;
        }

        @Override
        public int getChildTypeCount() {
            return MAX_TYPES;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from the hashCode of the filtered items; see getGroupId and getChildId.
            return true;
        }

        @Override
        public void setData(Result<OptionChainDO> data) {
            // An error Result leaves the previous dates in place; either way the current filters
            // are reapplied and the list is refreshed.
            if (data.hasData())
                mUnfiltered = data.data.optionDates;
            updateFilter(mFilterChainType, mFilterRange, mFilterOptionType);
        }

        @Override
        public void clearData() {
            // Dropping the data makes updateFilter clear the filtered list too, so the list shows
            // no groups.
            mUnfiltered = null;
            updateFilter(mFilterChainType, mFilterRange, mFilterOptionType);
        }

        public void updateFilter(final int chainType, final int range, final int optionType) {
            mFilterChainType = chainType;
            mFilterRange = range;
            mFilterOptionType = optionType;
            // With no data the filtered list is null, and the getters treat that as zero groups.
            if (mUnfiltered == null) {
                mFiltered = null;
                notifyDataSetChanged();
                return;
            }

            mFiltered = Lists.newArrayList();
            // Dates are first filtered by standard or mini, then the strikes of each remaining
            // date by chain type and range; a date with no strikes left is dropped, so no empty
            // group appears.
            List<OptionDateDO> mfilteredOptionDate = mDateFilter.applyFilter(mUnfiltered, mFilterOptionType);
            for (OptionDateDO optionDate: mfilteredOptionDate) {
                List<OptionStrikeDO> optionStrikes = mStrikeFilter.applyFilter(optionDate.optionStrikes, mFilterChainType,
                        mFilterRange);
                if (optionStrikes.size() > 0) {
                    // A new date object carries the filtered strikes, so the unfiltered list stays
                    // intact and later filter changes apply without reloading.
                    OptionDateDO newDate = new OptionDateDO();
                    newDate.date = optionDate.date;
                    newDate.daysToExpiration = optionDate.daysToExpiration;
                    newDate.expirationType = optionDate.expirationType;
                    newDate.optionStrikes = optionStrikes;
                    newDate.isMini = optionDate.isMini;
                    mFiltered.add(newDate);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public OptionDateDO getGroup(int groupPosition) {
            return (mFiltered != null) ? mFiltered.get(groupPosition) : null;
        }

        @Override
        public OptionStrikeDO getChild(int groupPosition, int childPosition) {
            OptionDateDO optionDate = getGroup(groupPosition);
            // Position 0 is the header row and has no strike, so it returns null; row positions
            // are shifted down by one.
            if (optionDate != null && optionDate.optionStrikes != null && childPosition > 0) {
                return optionDate.optionStrikes.get(childPosition - 1);
            } else {
                return null;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (mFiltered != null) ? mFiltered.get(groupPosition).hashCode() : -1;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            OptionDateDO optionDate = getGroup(groupPosition);
            if (optionDate != null && optionDate.optionStrikes != null) {
                // The header row gets id 0, and each strike row gets the hashCode of its strike.
                return (childPosition > 0) ? optionDate.optionStrikes.get(childPosition - 1).hashCode() : 0;
            } else {
                return -1;
            }
        }

        @Override
        public int getGroupCount() {
            return (mFiltered != null) ? mFiltered.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            OptionDateDO optionDate = getGroup(groupPosition);
            // One extra child is counted for the header row; a missing strike list gives no
            // children at all.
            return (optionDate != null && optionDate.optionStrikes != null) ? optionDate.optionStrikes.size() + 1 : 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; interaction happens through the clickable spans in the
            // cells.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_generic_groupview, parent, false);

            OptionDateDO optionDate = getGroup(groupPosition);
            if (optionDate != null) {
                String dateFormatted = "";
                try {
                    // A date that fails to parse leaves the date part empty instead of failing the
                    // row.
                    dateFormatted = mDateTo.format(mDateFrom.parse(optionDate.date));
                } catch (ParseException e) {
                    // leave the date blank
                }
                TextView tv = (TextView) convertView;
                // Three parts are filled into GROUP_FMT, each with one style from GROUP_STYLE; the
                // middle part is empty for standard dates.
                tv.setText(Utils.simpleFormatWithTextApperances(parent.getContext(), GROUP_FMT, new String[] { dateFormatted,
                        optionDate.isMini ? "(Mini)" : "", String.format(mDateExp, optionDate.daysToExpiration) }, GROUP_STYLE));
                // Drawable index 2 is the right-hand compound drawable, and its state follows
                // expansion, so the group layout must supply one there.
                tv.getCompoundDrawables()[2].setState(isExpanded ? EXPANDED_STATE : EMPTY_STATE);
            } else {
                ((TextView) convertView).setText("");
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The view type chooses the layout only when inflating; a recycled view of the same
            // type already has it.
            final int type = getChildType(groupPosition, childPosition);
            if (convertView == null) {
                int layoutId = 0;
                switch (type) {
                case TYPE_HEADER_FILTER:
                    layoutId = R.layout.item_option_chain_filtered_header;
                    break;
                case TYPE_HEADER_NORMAL:
                    layoutId = R.layout.item_option_chain_header;
                    break;
                case TYPE_NORMAL_FILTER:
                    layoutId = R.layout.item_option_row_filtered;
                    break;
                default:
                    layoutId = R.layout.item_option_row;
                    break;
                }

                convertView = mInflater.inflate(layoutId, parent, false);

                // Cells that may carry an OptionClickableSpan need LinkMovementMethod to deliver
                // taps, and it is set once at inflation; header layouts get none.
                MovementMethod iosMovingMethod = LinkMovementMethod.getInstance();

                switch (type) {
                case TYPE_NORMAL_FILTER:
                    ((TextView) convertView.findViewById(R.id.option_bid)).setMovementMethod(iosMovingMethod);
                    ((TextView) convertView.findViewById(R.id.option_ask)).setMovementMethod(iosMovingMethod);
                    ((TextView) convertView.findViewById(R.id.option_strike)).setMovementMethod(iosMovingMethod);
                    break;
                case TYPE_NORMAL_NORMAL:
                    ((TextView) convertView.findViewById(R.id.option_call_bid)).setMovementMethod(iosMovingMethod);
                    ((TextView) convertView.findViewById(R.id.option_call_ask)).setMovementMethod(iosMovingMethod);
                    ((TextView) convertView.findViewById(R.id.option_put_bid)).setMovementMethod(iosMovingMethod);
                    ((TextView) convertView.findViewById(R.id.option_put_ask)).setMovementMethod(iosMovingMethod);
                    break;
                }
            }

            OptionStrikeDO strike = getChild(groupPosition, childPosition);
            ViewHolder viewHolder = mViewHolderFactory.resolveViewHolder(convertView);
            switch (type) {
            case TYPE_HEADER_FILTER:
                viewHolder.getTextView(R.id.option_header).setText(
                        (mFilterChainType == FILTER_TYPE_CALLS) ? R.string.option_hdr_calls : R.string.option_hdr_puts);
                break;
            case TYPE_NORMAL_FILTER:
                if (strike != null) {
                    // A single-side row shows the call or the put according to the chain type
                    // filter.
                    OptionSymbolDO optionSymbol = (mFilterChainType == FILTER_TYPE_CALLS) ? strike.call : strike.put;

                    // Bid and ask show prices only when this side matches the selected range;
                    // otherwise they show the blank marker.
                    if (mFilterRange == FILTER_RANGE_ALL || (mFilterRange == FILTER_RANGE_IN_THE_MONEY && optionSymbol.inTheMoney)
                            || (mFilterRange == FILTER_RANGE_NEAR_THE_MONEY && optionSymbol.nearTheMoney)
                            || (mFilterRange == FILTER_RANGE_OUT_OF_THE_MONEY && !optionSymbol.inTheMoney)) {
                        viewHolder.setTextViewText(R.id.option_bid, makeDoubleLink(optionSymbol.bid, optionSymbol.symbol, false));
                        viewHolder.setTextViewText(R.id.option_ask, makeDoubleLink(optionSymbol.ask, optionSymbol.symbol, true));
                    } else {
                        viewHolder.setTextViewText(R.id.option_bid, BLANK_CELL);
                        viewHolder.setTextViewText(R.id.option_ask, BLANK_CELL);
                    }
                    // Volume, open interest and strike are plain values without links, and zeros
                    // show as the blank marker.
                    viewHolder.setTextViewText(R.id.option_vol, makeDoubleLink(optionSymbol.volume, null, false));
                    viewHolder.setTextViewText(R.id.option_opt_int, makeIntegerZero(optionSymbol.openInterest));
                    viewHolder.setTextViewText(R.id.option_strike, makeDoubleLink(strike.strikePrice, null, false));
                }
                break;
            case TYPE_HEADER_NORMAL:
                // The two-side header layout has nothing to bind.
                break;
            case TYPE_NORMAL_NORMAL:
                if (strike != null) {
                    // Each side is checked against the range on its own. With range in the money
                    // and only the put in the money, the strike passed OptionStrikeFilter through
                    // its put; here the call bid and ask show the blank marker while the put cells
                    // show prices.
                    if (mFilterRange == FILTER_RANGE_ALL || (mFilterRange == FILTER_RANGE_IN_THE_MONEY && strike.call.inTheMoney)
                            || (mFilterRange == FILTER_RANGE_NEAR_THE_MONEY && strike.call.nearTheMoney)
                            || (mFilterRange == FILTER_RANGE_OUT_OF_THE_MONEY && !strike.call.inTheMoney)) {
                        viewHolder.setTextViewText(R.id.option_call_bid, makeDoubleLink(strike.call.bid, strike.call.symbol, false));
                        viewHolder.setTextViewText(R.id.option_call_ask, makeDoubleLink(strike.call.ask, strike.call.symbol, true));
                    } else {
                        viewHolder.setTextViewText(R.id.option_call_bid, BLANK_CELL);
                        viewHolder.setTextViewText(R.id.option_call_ask, BLANK_CELL);
                    }
                    viewHolder.setTextViewText(R.id.option_strike, makeDoubleLink(strike.strikePrice, null, false));

                    if (mFilterRange == FILTER_RANGE_ALL || (mFilterRange == FILTER_RANGE_IN_THE_MONEY && strike.put.inTheMoney)
                            || (mFilterRange == FILTER_RANGE_NEAR_THE_MONEY && strike.put.nearTheMoney)
                            || (mFilterRange == FILTER_RANGE_OUT_OF_THE_MONEY && !strike.put.inTheMoney)) {
                        viewHolder.setTextViewText(R.id.option_put_bid, makeDoubleLink(strike.put.bid, strike.put.symbol, false));
                        viewHolder.setTextViewText(R.id.option_put_ask, makeDoubleLink(strike.put.ask, strike.put.symbol, true));
                    } else {
                        viewHolder.setTextViewText(R.id.option_put_bid, BLANK_CELL);
                        viewHolder.setTextViewText(R.id.option_put_ask, BLANK_CELL);
                    }
                }
                break;
            }

            return convertView;
        }

        /**
         * Returns the blank marker for NaN or zero, otherwise the formatted number; with a symbol,
         * the whole text becomes a span that opens or returns that option, with isBuyOrder true
         * for ask cells and false for bid cells.
         */
        private static CharSequence makeDoubleLink(double value, String symbol, boolean isBuyOrder) {
            if (Double.isNaN(value) || value == 0)
                return BLANK_CELL;

            SpannableString link = new SpannableString(Utils.formatNumber(value, value));
            if (symbol != null) {
                link.setSpan(new OptionClickableSpan(symbol, isBuyOrder), 0, link.length(), 0x11);
            }
            return link;
        }

        private static String makeIntegerZero(int value) {
            // Zero open interest shows as the blank marker, like zero prices.
            return (value == 0) ? BLANK_CELL : String.valueOf(value);
        }
    }

    /**
     * Click handler for price cells, carrying the option symbol and whether an ask cell was
     * tapped.
     */
    public static class OptionClickableSpan extends ClickableSpan {
        private final String mSymbol;
        private final boolean mIsBuyOrder;

        public OptionClickableSpan(String symbol, boolean isBuyOrder) {
            mSymbol = symbol;
            mIsBuyOrder = isBuyOrder;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();

            // capture calling activity and return result if available
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                // getCallingPackage is non-null only when the activity was started for a result;
                // then the symbol and mode go back to the caller and the activity closes instead
                // of navigating.
                if (activity.getCallingPackage() != null) {
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtra("extraSymbol", mSymbol).putExtra("extraMode", mIsBuyOrder));
                    activity.finish();
                    return;
                }
            }
            // Otherwise, or when the context is not an Activity, the option's detail screen opens.
            context.startActivity(SecurityDetailActivity.Companion.createIntent(context, mSymbol));
        }
    }

    /**
     * Keeps a strike when the call, the put, or either one (depending on chain type) matches the
     * range; a strike missing its call or put is always dropped.
     */
    public static class OptionStrikeFilter implements Predicate<OptionStrikeDO> {
        private int mType;
        private int mRange;

        public List<OptionStrikeDO> applyFilter(List<OptionStrikeDO> unfiltered, int type, int range) {
            mType = type;
            mRange = range;
            // Collections2.filter returns a live view that calls back into this predicate, so
            // copying it at once fixes the result before the fields change on the next call.
            return Lists.newArrayList(Collections2.filter(unfiltered, this));
        }

        @Override
        public boolean apply(@Nullable OptionStrikeDO strike) {
            if (strike == null || strike.call == null || strike.put == null)
                return false;

            // With chain type all, the call is tried first and the put only if the call did not
            // match; an unknown range value matches nothing.
            if (mType == FILTER_TYPE_ALL || mType == FILTER_TYPE_CALLS) {
                switch (mRange) {
                case FILTER_RANGE_NEAR_THE_MONEY:
                    if (strike.call.nearTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_IN_THE_MONEY:
                    if (strike.call.inTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_OUT_OF_THE_MONEY:
                    if (!strike.call.inTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_ALL:
                    return true;
                default:
                    break;
                }
            }

            if (mType == FILTER_TYPE_ALL || mType == FILTER_TYPE_PUTS) {
                switch (mRange) {
                case FILTER_RANGE_NEAR_THE_MONEY:
                    if (strike.put.nearTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_IN_THE_MONEY:
                    if (strike.put.inTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_OUT_OF_THE_MONEY:
                    if (!strike.put.inTheMoney)
                        return true;
                    break;
                case FILTER_RANGE_ALL:
                    return true;
                default:
                    break;
                }
            }
            return false;
        }

    }

    /**
     * Filters option dates by standard or mini type into a new list.
     */
    public static class OptionDateFilter implements Predicate<OptionDateDO> {
        private int mOption;

        /**
         * The option type is stored for apply and the filtered view is copied at once, as in
         * OptionStrikeFilter.
         */
        public List<OptionDateDO> applyFilter(List<OptionDateDO> unfiltered, int option) {
            mOption = option;
            return Lists.newArrayList(Collections2.filter(unfiltered, this));
        }

        @Override
        public boolean apply(@Nullable OptionDateDO optionDate) {
            // An unknown option value keeps no dates.
            switch (mOption) {
            case FILTER_OPTION_ALL:
                return true;
            case FILTER_OPTION_STANDARD:
                if (!optionDate.isMini)
                    return true;
                break;
            case FILTER_OPTION_MINI:
                if (optionDate.isMini)
                    return true;
                break;
            default:
                break;
            }
            return false;
        }
    }

    @Override
    public void onQuote(Quote quote, Quote underlying) {
        // Only the option's own quote updates the header; the underlying quote is ignored.
        if (mQuoteView != null)
            mQuoteView.onQuoteUpdate(quote);
    }

    @Override
    public void onQuoteNotFound(String ref) {
        // A quote that cannot be found hides the content.
        setContentShown(false);
    }
}
