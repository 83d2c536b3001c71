/*
 * Shows the "Overview" tab of a security quote screen as a header view above a list of label/value
 * rows built from the latest quote. The host activity, if it implements onSubscribeQuote, has this
 * fragment added as a quote listener in onResume and removed in onPause. Each onQuote call goes to
 * QuoteDetailAdapter: the first usable quote builds every row through setQuote, and later quotes
 * only patch the live rows recorded in mFieldMap through updateQuote. Rows with a description make
 * their label open an info dialog via showInfoDialog, and onClick dismisses that dialog.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.SecurityChart;
import com.bralador.mobile3.views.SecurityQuoteDetailView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for the Quote Detail Details screen "Overview" tab.  This fragment is used for stock,
 * etf, fund, index, and option quotes.
 */
public class OverviewFragment extends BaseListContentFragment implements
        QuoteSubscriber.QuoteListener, MessageDialogFragment.OnMessageDialogClick {

    public static final String TAG = OverviewFragment.class.getSimpleName();
    /**
     * Fragment-manager tag used by showInfoDialog when it shows the description dialog.
     */
    private static final String TAG_INFO_DIALOG = "INFO_DIALOG";

    /**
     * Assigned in onAttach only when the activity implements onSubscribeQuote; while it is null,
     * onResume and onPause skip registration and this fragment receives no quotes.
     */
    private onSubscribeQuote mListener;

    /**
     * Created in onActivityCreated; onQuote checks it for null, so quotes that arrive before then
     * are dropped.
     */
    private QuoteDetailAdapter mDetailAdapter;
    /**
     * Header view found in onCreateView; onQuote passes it every non-null quote once the adapter
     * exists, whether or not that quote has a lookup.
     */
    private SecurityQuoteDetailView mQuoteView;

    /**
     * Contract for the host activity, which delivers quotes to the listener it is given; the
     * fragment subscribes only between onResume and onPause.
     */
    public interface onSubscribeQuote {
        void addQuoteListener(QuoteSubscriber.QuoteListener listener);
        void removeQuoteListener(QuoteSubscriber.QuoteListener listener);
    }

    /**
     * Turns one quote (plus an optional underlying quote) into a flat list of QuoteData rows and
     * renders them as chart, two-column, title, rating or prospectus rows. setQuote rebuilds the
     * list and registers the rows that may change in mFieldMap, and updateQuote later overwrites
     * only those rows' values.
     */
    public class QuoteDetailAdapter extends BaseAdapter {
        /**
         * Becomes true on the first setQuote call with a non-null quote; onQuote reads it to
         * choose between a full rebuild and an in-place update, and nothing in this file sets it
         * back to false.
         */
        public boolean isUpdated = false;
        /**
         * Becomes true once setQuote receives a non-null underlying quote; onQuote uses it so the
         * underlying is applied only once.
         */
        public boolean isUnderlyingUpdated = false;
        /**
         * Maps short keys ("day", "vol", "ltm", "lsz", "basz", "yr", "dx", "opint", "imvol",
         * "tval", "delta", "gamma", "theta", "vega", "rho") to the row objects also held in
         * mDataList, so writing a value here changes what the list shows. A key that was never
         * registered returns null, which updateQuoteData ignores.
         */
        private Map<String, QuoteData> mFieldMap;
        private LayoutInflater mInflater;
        /**
         * Null until the first setQuote call, so getCount reports 0 and getItem returns null until
         * then.
         */
        private List<QuoteData> mDataList;
        /**
         * Every view id used across the three row layouts, so ViewHolder.resolveViewHolder can
         * look them up whichever layout was inflated.
         */
        private final int[] mViewHolderFactory = new int[] {
                android.R.id.text1, android.R.id.text2, R.id.prospectus_body, R.id.prospectus_about,
                R.id.prospectus_link, R.id.mutual_fund_disclosure_link, R.id.div,
                android.R.id.secondaryProgress
        };
        /**
         * Quote the rows were last built from; getView reads its type for prospectus rows and
         * hands it to the chart row.
         */
        private Quote mQuote;
        /**
         * Underlying quote kept across setQuote calls; a null argument leaves the previous one in
         * place.
         */
        private Quote mUnderlying;

        public QuoteDetailAdapter(Context context) {
            mFieldMap = new HashMap<>();
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Builds one star character per rating point, e.g. 3 gives three stars; 0 or a negative
         * rating gives "--".
         */
        private String getStars(int rating) {
            StringBuilder stars = new StringBuilder();
            if (rating <= 0)
                stars.append("--");
            else
                while(rating > 0) {
                    stars.append("\u2605");
                    rating--;
                }
            return stars.toString();
        }

        /**
         * Appends the fund rows to dataList; mQuote must be a Quote.MutualFund or the cast fails.
         * No rows are registered in mFieldMap, so later updates change nothing for funds, and when
         * the fund overview is unavailable the list keeps only the chart row added earlier.
         */
        private void setMutualFundData(List<QuoteData> dataList) {
            Quote.MutualFund quote = (Quote.MutualFund)mQuote;
            if (!quote.isFundOverviewAvailable())
                return;
            dataList.add(new QuoteData(R.string.overview_ytd, Utils.formatPercentage(quote.getYTDReturnPercent())));
            dataList.add(new QuoteData(R.string.overview_expense_ratio, R.string.overview_expense_ratio_info, Utils.formatPercentage(quote.getExpenseRatio())));
            dataList.add(new QuoteData(R.string.overview_mgmt_fee, Utils.formatPercentage(quote.getManagementFee())));
            dataList.add(new QuoteData(R.string.overview_min_investment, Utils.formatCurrency(quote.getMinimumInitialInvestment())));
            // A negative minimum IRA investment is clamped to 0 before formatting as currency.
            dataList.add(new QuoteData(R.string.overview_min_ira_investment, Utils.formatCurrency(Math.max(0, quote.getMinimumIRAInvestment()))));
            // Only the exact value -32768.0 shows "--"; any other value, including 0, is formatted
            // as a percentage.
            String value = (quote.getDistributionYieldTTM() != -32768.0)? Utils.formatPercentage(quote.getDistributionYieldTTM()) : "--";
            dataList.add(new QuoteData(R.string.overview_dist_yield, R.string.overview_dist_yield_info, value));
            dataList.add(new QuoteData(R.string.overview_family, quote.getFundFamily()));
            // Net assets are shown as "$" plus the volume-formatted amount only when greater than
            // zero; zero or negative shows "--".
            value = (quote.getNetAssets() > 0)? "$" + Utils.volumeFormat(quote.getNetAssets()) : "--";
            dataList.add(new QuoteData(R.string.overview_total_assets, value));
            if (quote.getSEC30DayYield() != -32768.0) {
                value = Utils.formatPercentage(quote.getSEC30DayYield())+" as of "+Utils.formatStandardDate(quote.getFundInception());
                dataList.add(new QuoteData(R.string.overview_sec_yield,R.string.overview_sec_yield_info, value));
            }
            else
                dataList.add(new QuoteData(R.string.overview_sec_yield,R.string.overview_sec_yield_info, "--"));

            dataList.add(new QuoteData(R.string.overview_inception_date, Utils.formatStandardDate(quote.getFundInception())));
            dataList.add(new QuoteData(R.string.overview_no_fee_indicator, quote.getTransactionFeeIndicator()?"Yes":"No"));
            // The literal is the receiver of equalsIgnoreCase, so a null load indicator yields
            // "No" rather than an exception, and "noload" in any case yields "Yes".
            dataList.add(new QuoteData(R.string.overview_no_load_indicator, ("NoLoad".equalsIgnoreCase(quote.getLoadIndicator()))?"Yes":"No"));
            dataList.add(new QuoteData(R.string.overview_premier_list_indicator, (quote.getPremierListIndicator())?"Yes":"No"));
            dataList.add(new QuoteData(R.string.overview_pct_foreign_stocks, Utils.formatPercentage(quote.getPctForeignStocks())));
            // A title row with an empty value heads the group; the rows after it set mSubItem,
            // which getView turns into an indented label with no divider.
            QuoteData morning = new QuoteData(R.string.overview_morningstar,"", QuoteData.TYPE_TITLE);
            dataList.add(morning);
            morning = new QuoteData(R.string.overview_morningstar_risk, quote.getMorningStarRisk());
            morning.mSubItem = true;
            dataList.add(morning);
            morning = new QuoteData(R.string.overview_morningstar_return, quote.getMorningStarReturn());
            morning.mSubItem = true;
            dataList.add(morning);
            morning = new QuoteData(R.string.overview_morningstar_rating, getStars(quote.getMorningStarRating()), QuoteData.TYPE_RATING);
            morning.mSubItem = true;
            dataList.add(morning);
            morning = new QuoteData(R.string.overview_morningstar_style, quote.getInvestmentStyle());
            morning.mSubItem = true;
            dataList.add(morning);
            morning = new QuoteData(R.string.overview_morningstar_category, quote.getCategory());
            morning.mSubItem = true;
            dataList.add(morning);
            // The three-argument (int, String, String) constructor makes this a TYPE_PROSPECTUS
            // row carrying the strategy text and prospectus link.
            dataList.add(new QuoteData(R.string.overview_about_prospectus, quote.getStrategyText(), quote.getProspectusLink()));
        }

        /**
         * Overwrites the values of rows that setQuote registered, without adding or removing rows,
         * then refreshes the list. The quote should be the same type the rows were built for; keys
         * that were not registered are skipped, and TYPE_FUND has no case here, so for funds only
         * the refresh happens.
         */
        public void updateQuote(Quote quote) {
            Quote.Stock stock;
            TDALog.d("Overview:","Overview detail quote updated");
            switch(quote.getQuoteType()) {
                case Quote.TYPE_OPTION: // option
                    Quote.Option option = (Quote.Option)quote;
                    // Bid and ask sizes are joined as "bid / ask", e.g. 100 and 200 give "100 /
                    // 200", matching the text setQuote first wrote.
                    updateQuoteData(mFieldMap.get("basz"), option.getBidSize() + " / " + option.getAskSize());
                    updateQuoteData(mFieldMap.get("lsz"), String.valueOf(option.getLastTradeSize()));
                    updateQuoteData(mFieldMap.get("dx"), String.valueOf(option.getDaysToExpiration()));
                    updateQuoteData(mFieldMap.get("day"), Format.formatNumberSelf(quote.getLow()) + " - " + Format.formatNumberSelf(option.getHigh()));
                    updateQuoteData(mFieldMap.get("opint"), Utils.formatNumber(option.getOpenInterest()));
                    updateQuoteData(mFieldMap.get("imvol"), Utils.formatNumber(option.getImpliedVolatility()));
                    updateQuoteData(mFieldMap.get("tval"), Utils.formatNumber(option.getTimeValueIndex()));
                    updateQuoteData(mFieldMap.get("delta"), Utils.formatNumber(quote.getBackingData().delta));
                    updateQuoteData(mFieldMap.get("gamma"), Utils.formatNumber(quote.getBackingData().gamma));
                    updateQuoteData(mFieldMap.get("theta"), Utils.formatNumber(quote.getBackingData().theta));
                    updateQuoteData(mFieldMap.get("vega"), Utils.formatNumber(quote.getBackingData().vega));
                    updateQuoteData(mFieldMap.get("rho"), Utils.formatNumber(quote.getBackingData().rho));
                    break;
                case Quote.TYPE_STOCK: // stock
                    stock = (Quote.Stock)quote;
                    // The trade timestamp is handed to Date(long), so it is taken as milliseconds
                    // since the epoch before formatting with DF_DATETIME.
                    Date date = new Date(stock.getTradeTimestamp());
                    updateQuoteData(mFieldMap.get("ltm"), Format.DF_DATETIME.format(date));
                    updateQuoteData(mFieldMap.get("lsz"), String.valueOf(stock.getLastTradeSize()));
                    updateQuoteData(mFieldMap.get("basz"), stock.getBidSize() + " / " + stock.getAskSize());
                    updateQuoteData(mFieldMap.get("vol"), Utils.formatInt(quote.getVolume()));
                    updateQuoteData(mFieldMap.get("day"), Format.formatNumberSelf(quote.getLow()) + " - " + Format.formatNumberSelf(quote.getHigh()));
                    updateQuoteData(mFieldMap.get("yr"), Format.formatNumberSelf(quote.getBackingData().yearLow) + " - " + Format.formatNumberSelf(quote.getBackingData().yearHigh));
                    break;
                case Quote.TYPE_INDEX: // index
                    updateQuoteData(mFieldMap.get("yr"), Format.formatNumberSelf(quote.getBackingData().yearLow) + " - " + Format.formatNumberSelf(quote.getBackingData().yearHigh));
                    updateQuoteData(mFieldMap.get("vol"), Utils.formatInt(quote.getVolume()));
                    break;
                case Quote.TYPE_ETF: // ETF
                    stock = (Quote.Stock)quote;
                    // Mirrors setQuote, which registers ETF rows only when the fund overview is
                    // available; otherwise there is nothing to update.
                    if (stock.isFundOverviewAvailable()) {
                        date = new Date(stock.getTradeTimestamp());
                        updateQuoteData(mFieldMap.get("ltm"), Format.DF_DATETIME.format(date));
                        updateQuoteData(mFieldMap.get("lsz"), String.valueOf(stock.getLastTradeSize()));
                        updateQuoteData(mFieldMap.get("basz"), stock.getBidSize() + " / " + stock.getAskSize());
                        updateQuoteData(mFieldMap.get("day"), Format.formatNumberSelf(stock.getLow()) + " - " + Format.formatNumberSelf(stock.getHigh()));
                        updateQuoteData(mFieldMap.get("vol"), Utils.formatInt(stock.getVolume()));
                        updateQuoteData(mFieldMap.get("yr"), Format.formatNumberSelf(stock.getYearLow()) + " - " + Format.formatNumberSelf(stock.getYearHigh()));
                    }
                    break;
            }
            this.notifyDataSetChanged();
        }


        /**
         * Tolerates a null row so callers can pass mFieldMap lookups straight in for keys the
         * current quote type never registered.
         */
        private void updateQuoteData(QuoteData quoteData, String newValue) {
            if (quoteData != null)
                quoteData.mValue = newValue;
        }

        public Quote getQuote() {
            return mQuote;
        }

        public Quote getUnderlying() {
            return mUnderlying;
        }

        /**
         * Rebuilds the whole row list from newQuote and stores underlyingQuote when it is
         * non-null. If newQuote is null, mQuote keeps its old value but the list is replaced by an
         * empty one, so getCount becomes 0. The finished list is assigned in one step at the end,
         * followed by a single refresh.
         */
        public void setQuote(Quote newQuote, Quote underlyingQuote) {
            // Prepare data for new Quote:
            QuoteData tempQuoteData;
            String value;
            Date date;
            List<QuoteData> dataList = new ArrayList<>();

            // Cleared first so updateQuote cannot write into rows from the previous build that are
            // no longer shown.
            mFieldMap.clear();

            if (underlyingQuote != null) {
                mUnderlying = underlyingQuote;
                isUnderlyingUpdated = true;
            }

            if (newQuote != null) {
                mQuote = newQuote;
                isUpdated = true;

                // Non-option quotes always get the chart at position 0, even when the
                // type-specific rows below are skipped.
                if (mQuote.getQuoteType() != Quote.TYPE_OPTION) {
                    // All quotes except options get a price chart:
                    dataList.add(new QuoteData(0, "", QuoteData.TYPE_CHART));
                }

                switch (mQuote.getQuoteType()) {
                    case Quote.TYPE_ETF: // ETF
                        Quote.Stock stock = (Quote.Stock) mQuote;
                        // Without a fund overview an ETF shows only the chart row and registers no
                        // live fields.
                        if (!stock.isFundOverviewAvailable())
                            break;
                        dataList.add(new QuoteData(R.string.overview_open, Format.formatNumberSelf(mQuote.getOpen())));
                        dataList.add(new QuoteData(R.string.overview_prev_close, Format.formatNumberSelf(mQuote.getClose())));

                        tempQuoteData = new QuoteData(R.string.overview_day_range,
                                Format.formatNumberSelf(mQuote.getLow()) + " - " +
                                        Format.formatNumberSelf(mQuote.getHigh()));
                        mFieldMap.put("day", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_volume, Utils.formatInt(stock.getVolume()));

                        mFieldMap.put("vol", tempQuoteData);
                        dataList.add(tempQuoteData);

                        dataList.add(new QuoteData(R.string.overview_avg_vol_10, Format.volumeFormat(stock.getAverage10DayVolume())));
                        date = new Date(stock.getTradeTimestamp());

                        tempQuoteData = new QuoteData(R.string.overview_last_time, Format.DF_DATETIME.format(date));
                        mFieldMap.put("ltm", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_last_size, String.valueOf(stock.getLastTradeSize()));
                        mFieldMap.put("lsz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_bid_ask_size, stock.getBidSize() + " / " + stock.getAskSize());
                        mFieldMap.put("basz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_year_range, Format.formatNumberSelf(stock.getYearLow()) + " - " +
                                                Format.formatNumberSelf(stock.getYearHigh()));
                        mFieldMap.put("yr", tempQuoteData);
                        dataList.add(tempQuoteData);

                        dataList.add(new QuoteData(R.string.overview_expense_ratio, R.string.overview_expense_ratio_info, Utils.formatPercentage(stock.getExpenseRatio())));
                        dataList.add(new QuoteData(R.string.overview_mgmt_fee, Utils.formatPercentage(stock.getManagementFee())));
                        // The ETF total assets row takes its figure from getMarketCap; zero or
                        // negative shows "--".
                        value = (stock.getMarketCap() > 0)? "$" + Utils.volumeFormat(stock.getMarketCap()) : "--";
                        dataList.add(new QuoteData(R.string.overview_total_assets, value));

                        // When the SEC yield is present the row carries an info description and
                        // its label becomes clickable; the "--" row has none.
                        if (stock.getSEC30DayYield() != -32768.0)
                            dataList.add(new QuoteData(R.string.overview_sec_yield,R.string.overview_sec_yield_info, Utils.formatPercentage(stock.getSEC30DayYield())));
                        else
                            dataList.add(new QuoteData(R.string.overview_sec_yield, "--"));
                        value = (stock.getDistributionYieldTTM() != -32768.0)? Utils.formatPercentage(stock.getDistributionYieldTTM()) : "--";
                        dataList.add(new QuoteData(R.string.overview_dist_yield, R.string.overview_dist_yield_info, value));
                        // The dividend is shown only when both annual dividend and yield are
                        // non-zero, as the formatted currency, a "/", then the formatted
                        // percentage; if either is zero the value is "--".
                        value = (stock.getAnnualDividend() != 0 && stock.getDividendYield() != 0)? Utils.formatCurrency(stock.getAnnualDividend())+"/"+Utils.formatPercentage(stock.getDividendYield()) : "--";
                        dataList.add(new QuoteData(R.string.overview_dividend, R.string.overview_dividend_info, value));
                        dataList.add(new QuoteData(R.string.overview_ex_dividend, Utils.formatStandardDate(stock.getExDividendDate())));
                        dataList.add(new QuoteData(R.string.overview_premium, stock.getPremiumDiscount()));
                        dataList.add(new QuoteData(R.string.overview_etf_factor, R.string.overview_etf_factor_info, stock.getLeveragedETFFactor()));
                        dataList.add(new QuoteData(R.string.overview_inception_date, Utils.formatStandardDate(stock.getFundInception())));
                        dataList.add(new QuoteData(R.string.overview_commission_free, stock.isCommissionFree()?"Yes": "No"));
                        tempQuoteData = new QuoteData(R.string.overview_morningstar, "", QuoteData.TYPE_TITLE);
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_morningstar_risk, stock.getMorningStarRisk());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_morningstar_return, stock.getMorningStarReturn());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_morningstar_rating, getStars(stock.getMorningStarRating()), QuoteData.TYPE_RATING);
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_morningstar_style, stock.getInvestmentStyle());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_morningstar_category, stock.getCategory());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_about_etf, stock.getStrategyText(), stock.getProspectusLink());
                        dataList.add(tempQuoteData);
                        break;
                    // Index quotes get open, previous close, year range and volume; only the last
                    // two are registered for live updates.
                    case Quote.TYPE_INDEX: // index
                        dataList.add(new QuoteData(R.string.overview_open, Format.formatNumberSelf(mQuote.getOpen())));
                        dataList.add(new QuoteData(R.string.overview_prev_close, Format.formatNumberSelf(mQuote.getClose())));

                        tempQuoteData = new QuoteData(R.string.overview_year_range,
                                Format.formatNumberSelf(mQuote.getBackingData().yearLow)+
                                        " - "+ Format.formatNumberSelf(mQuote.getBackingData().yearHigh));
                        mFieldMap.put("yr", tempQuoteData);
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_volume, Format.formatInt(mQuote.getVolume()));

                        mFieldMap.put("vol", tempQuoteData);
                        dataList.add(tempQuoteData);
                        break;
                    // Mutual fund rows are built by setMutualFundData, which appends to the same
                    // dataList.
                    case Quote.TYPE_FUND: // mutual fund
                        setMutualFundData(dataList);
                        break;
                    // Stock rows register day range, volume, last time, last size, bid/ask size
                    // and year range for live updates; all other stock rows stay fixed until the
                    // next full rebuild.
                    case Quote.TYPE_STOCK: // stock
                        Quote.Stock stock1 = (Quote.Stock) mQuote;
                        dataList.add(new QuoteData(R.string.overview_open, Format.formatNumberSelf(mQuote.getOpen())));
                        dataList.add(new QuoteData(R.string.overview_prev_close, Format.formatNumberSelf(mQuote.getClose())));

                        tempQuoteData = new QuoteData(R.string.overview_day_range,
                                Format.formatNumberSelf(mQuote.getLow()) +
                                        " - " + Format.formatNumberSelf(mQuote.getHigh()));

                        mFieldMap.put("day", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_volume, Utils.formatInt(mQuote.getVolume()));
                        mFieldMap.put("vol", tempQuoteData);
                        dataList.add(tempQuoteData);

                        dataList.add(new QuoteData(R.string.overview_avg_vol_10, Format.volumeFormat(stock1.getAverage10DayVolume())));
                        date = new Date(stock1.getTradeTimestamp());

                        tempQuoteData = new QuoteData(R.string.overview_last_time, Format.DF_DATETIME.format(date));
                        mFieldMap.put("ltm", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_last_size, String.valueOf(stock1.getLastTradeSize()));
                        mFieldMap.put("lsz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_bid_ask_size, stock1.getBidSize() + " / " + stock1.getAskSize());
                        mFieldMap.put("basz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_year_range, Format.formatNumberSelf(mQuote.getBackingData().yearLow) + " - " +
                                Format.formatNumberSelf(mQuote.getBackingData().yearHigh));
                        mFieldMap.put("yr", tempQuoteData);
                        dataList.add(tempQuoteData);

                        dataList.add(new QuoteData(R.string.overview_hist_vol, R.string.overview_hist_vol_info, Utils.formatPercentage(stock1.getHistoricalVolatility())));
                        dataList.add(new QuoteData(R.string.overview_market_cap, Utils.volumeFormat(stock1.getMarketCap())));
                        dataList.add(new QuoteData(R.string.overview_shares_out, Utils.volumeFormat(stock1.getSharesOutstanding())));
                        dataList.add(new QuoteData(R.string.overview_epsttm, R.string.overview_epsttm_info, Utils.formatNumber(stock1.getEpsTTM())));
                        dataList.add(new QuoteData(R.string.overview_pe_ratio, R.string.overview_pe_ratio_info, stock1.getPERatioString()));

                        value = (stock1.getAnnualDividend() != 0 && stock1.getDividendYield() != 0)? Utils.formatCurrency(stock1.getAnnualDividend())+"/"+Utils.formatPercentage(stock1.getDividendYield()) : "--";
                        dataList.add(new QuoteData(R.string.overview_dividend, R.string.overview_dividend_info, value));
                        // A null ex-dividend date shows "--" instead of being formatted.
                        dataList.add(new QuoteData(R.string.overview_ex_dividend, (stock1.getExDividendDate() == null)? "--":Utils.formatStandardDate(stock1.getExDividendDate())));
                        dataList.add(new QuoteData(R.string.overview_beta, R.string.overview_beta_info, Utils.formatNumber(stock1.getBeta())));
                        dataList.add(new QuoteData(R.string.overview_instit_held, R.string.overview_instit_held_info, Utils.formatPercentage(stock1.getHeldByInstitution())));

                        // With zero short interest the value stays "--". With a non-zero value the
                        // text is the percentage plus " of float (as of <date>)", where <date> is
                        // the formatted short interest date, or "--" when that date is null.
                        value = "--";
                        if (stock1.getShortInterest() != 0) {
                            if (stock1.getShortInterestDate() != null)
                                value = Utils.formatStandardDate(stock1.getShortInterestDate());
                            value = Utils.formatPercentage(stock1.getShortInterest()) +" of float (as of "+value+")";
                        }
                        dataList.add(new QuoteData(R.string.overview_short_interest, R.string.overview_short_interest_info, value));
                        dataList.add(new QuoteData(R.string.overview_ratings_bs_ratio, stock1.getRatingsBuySellRatio()));


                        // Two titled groups follow, upcoming and latest earnings, each with three
                        // indented sub-items.
                        tempQuoteData = new QuoteData(R.string.overview_earnings_upcoming, "", QuoteData.TYPE_TITLE);
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_estimate, Format.formatNumberSelf(stock1.getUpcomingEarningsEstimate()));
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_range, stock1.getUpcomingEarningsRange());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_date, stock1.getUpcomingEarningsDate());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_latest, "", QuoteData.TYPE_TITLE);
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_actual, Format.formatNumberSelf(stock1.getLatestEarningsEstimate()));
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_range, stock1.getLatestEarningsRange());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        tempQuoteData = new QuoteData(R.string.overview_earnings_date, stock1.getLatestEarningsDate());
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        dataList.add(new QuoteData(R.string.overview_sector, stock1.getSector()));
                        dataList.add(new QuoteData(R.string.overview_industry, stock1.getIndustry()));
                        dataList.add(new QuoteData(R.string.overview_style, stock1.getStyle()));
                        // A profile row with a null link uses the prospectus layout, and getView
                        // hides the link view for it.
                        dataList.add(new QuoteData(R.string.overview_profile, stock1.getStrategyText(), null));
                        break;
                    // Options get no chart row, so days to expiration is the first row; every
                    // market-driven row including the greeks is registered for updates.
                    case Quote.TYPE_OPTION: // option
                        Quote.Option option = (Quote.Option)mQuote;

                        tempQuoteData = new QuoteData(R.string.overview_days_to_exp, String.valueOf(option.getDaysToExpiration()));
                        mFieldMap.put("dx", tempQuoteData);
                        dataList.add(tempQuoteData);

                        dataList.add(new QuoteData(R.string.overview_open, Format.formatNumberSelf(option.getOpen())));
                        dataList.add(new QuoteData(R.string.overview_prev_close, Format.formatNumberSelf(option.getClose())));

                        tempQuoteData = new QuoteData(R.string.overview_day_range,
                                Format.formatNumberSelf(mQuote.getLow()) +
                                        " - " + Format.formatNumberSelf(option.getHigh()));

                        mFieldMap.put("day", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_last_size, String.valueOf(option.getLastTradeSize()));
                        mFieldMap.put("lsz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_bid_ask_size, option.getBidSize() + " / " + option.getAskSize());
                        mFieldMap.put("basz", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_open_interest, R.string.overview_open_interest_info, Utils.formatNumber(option.getOpenInterest()));
                        mFieldMap.put("opint", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_imp_vol, R.string.overview_imp_vol_info, Utils.formatNumber(option.getImpliedVolatility()));
                        mFieldMap.put("imvol", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_time_value, R.string.overview_time_value_info, Utils.formatNumber(option.getTimeValueIndex()));
                        mFieldMap.put("tval", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_greeks, "", QuoteData.TYPE_TITLE);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_delta, R.string.overview_delta_info, Utils.formatNumber(mQuote.getBackingData().delta));
                        tempQuoteData.mSubItem = true;
                        mFieldMap.put("delta", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_gamma, R.string.overview_gamma_info, Utils.formatNumber(mQuote.getBackingData().gamma));
                        tempQuoteData.mSubItem = true;
                        mFieldMap.put("gamma", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_theta, R.string.overview_theta_info, Utils.formatNumber(mQuote.getBackingData().theta));
                        tempQuoteData.mSubItem = true;
                        mFieldMap.put("theta", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_vega, R.string.overview_vega_info, Utils.formatNumber(mQuote.getBackingData().vega));
                        tempQuoteData.mSubItem = true;
                        mFieldMap.put("vega", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_rho, R.string.overview_rho_info, Utils.formatNumber(mQuote.getBackingData().rho));
                        tempQuoteData.mSubItem = true;
                        mFieldMap.put("rho", tempQuoteData);
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_underlying, "", QuoteData.TYPE_TITLE);
                        dataList.add(tempQuoteData);

                        // Both underlying values default to "--" and change only when the
                        // underlying is a Quote.Stock whose hasMarkitLookup is true.
                        String earn = "--",div = "--";
                        if (underlyingQuote != null && underlyingQuote instanceof Quote.Stock) {
                            if(underlyingQuote.hasMarkitLookup()) {
                                try {
                                    // The upcoming earnings date string is parsed with
                                    // Utils.dateFormatLong. On success both dates are reformatted
                                    // with formatStandardDate; if parsing throws, the raw earnings
                                    // string is shown and the ex-dividend date is formatted with
                                    // formatLongDate instead.
                                    Date mDate = Utils.dateFormatLong.parse(((Quote.Stock) underlyingQuote).getUpcomingEarningsDate());
                                    earn = Utils.formatStandardDate(mDate);
                                    div = Utils.formatStandardDate(((Quote.Stock) underlyingQuote).getExDividendDate());
                                } catch (ParseException e) {
                                    earn = ((Quote.Stock) underlyingQuote).getUpcomingEarningsDate();
                                    div = Utils.formatLongDate(((Quote.Stock) underlyingQuote).getExDividendDate());
                                }
                            }
                        }
                        tempQuoteData = new QuoteData(R.string.overview_underlying_earn, earn);
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);

                        tempQuoteData = new QuoteData(R.string.overview_underlying_div, div);
                        tempQuoteData.mSubItem = true;
                        dataList.add(tempQuoteData);
                        break;
                }
            }
            // The new list replaces the old one only after it is fully built, so getView never
            // sees a half-built list.
            mDataList = dataList;
            this.notifyDataSetChanged();
        }

        /**
         * Together with isEnabled returning false for every position, rows are not clickable as
         * list items; the only interaction is the label click listener set in setDescription.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return (mDataList == null)? 0 : mDataList.size();
        }

        @Override
        public QuoteData getItem(int position) {
            // Positions outside the list, or a list that is still null, give null instead of
            // throwing.
            if (mDataList == null || position < 0 || position >= mDataList.size())
                return null;
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row types are the QuoteData constants 0 through 4, and MAX_TYPES is 5; getItemViewType
         * returns mType directly, so any new type must stay below MAX_TYPES for view recycling to
         * work.
         */
        @Override
        public int getViewTypeCount() {
            return QuoteData.MAX_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).mType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView comes from a row of the same view type, so a layout is
            // inflated only when none is supplied, and the layout is chosen by row type.
            QuoteData data = getItem(position);
            int rowType = getItemViewType(position);

            if (convertView == null) {
                // Stays -1 for a type with no case below, which then throws instead of inflating a
                // wrong layout.
                int layout = -1;
                switch(rowType) {
                    case QuoteData.TYPE_CHART:
                        layout = R.layout.item_security_chart;
                        break;
                    case QuoteData.TYPE_RATING:
                    case QuoteData.TYPE_NORMAL:
                    case QuoteData.TYPE_TITLE:
                        layout = R.layout.item_generic_two_column_with_divider;
                        break;
                    case QuoteData.TYPE_PROSPECTUS:
                        layout = R.layout.item_overview_prospectus;
                        break;
                }
                if (layout == -1) {
                    throw new IllegalArgumentException("Bad overview list view type: " + rowType);
                }
                convertView = mInflater.inflate(layout, parent, false);
            }

            // Resolves the holder for this view using the full id list, whichever of the three
            // layouts the view came from.
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);

            switch (rowType) {
                case QuoteData.TYPE_TITLE:
                case QuoteData.TYPE_RATING:
                case QuoteData.TYPE_NORMAL:
                    setDescription(rowType, data, convertView, holder);
                    // Sub-items are indented by 10 dp converted to pixels, e.g. density 2.0 gives
                    // 20 px; the padding is set on every bind so a recycled row loses an earlier
                    // indent.
                    int margin = 0;
                    if (data.mSubItem)
                        margin = Math.round(OverviewFragment.this.getResources().getDisplayMetrics().density * 10);
                    holder.getView(android.R.id.text1).setPadding(margin, 0, 0, 0);
                    holder.setTextViewText(android.R.id.text2, data.mValue);
                    // The divider is shown only for top-level rows, so a titled group reads as one
                    // block.
                    holder.setViewVisible(R.id.div, !data.mSubItem);
                    // While mLoading is true the progress view replaces the value text.
                    holder.setViewVisible(android.R.id.secondaryProgress, data.mLoading);
                    holder.setViewVisible(android.R.id.text2, !data.mLoading);
                    break;
                case QuoteData.TYPE_PROSPECTUS:
                    // The link is inserted into the overview_prospectus string, parsed with
                    // Html.fromHtml, and made clickable with LinkMovementMethod. Without a link
                    // the text, movement method and visibility are all reset, so a recycled row
                    // does not keep a previous row's link.
                    if(data.mLink != null) {
                        holder.setTextViewText(R.id.prospectus_link, Html.fromHtml(parent.getContext().getString(R.string.overview_prospectus,data.mLink)));
                        holder.getTextView(R.id.prospectus_link).setMovementMethod(LinkMovementMethod.getInstance());
                        holder.setViewVisible(R.id.prospectus_link, true);
                    }
                    else {
                        holder.setTextViewText(R.id.prospectus_link, "");
                        holder.getTextView(R.id.prospectus_link).setMovementMethod(null);
                        holder.setViewVisible(R.id.prospectus_link, false);
                    }
                    holder.setTextViewText(R.id.prospectus_body, data.mValue);
                    // mLabelId is a string resource id, so this sets the heading from resources,
                    // such as the "about ETF" or "profile" title.
                    holder.setTextViewText(R.id.prospectus_about, data.mLabelId);
                    // The mutual fund disclosure link is visible only when the current quote is a
                    // fund, but its text and link handling are set for every prospectus row.
                    holder.setViewVisible(R.id.mutual_fund_disclosure_link ,mQuote.getQuoteType() == Quote.TYPE_FUND);
                    holder.setTextViewText(R.id.mutual_fund_disclosure_link, Html.fromHtml(parent.getContext().getString(R.string.overview_mutual_fund)));
                    holder.getTextView(R.id.mutual_fund_disclosure_link).setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case QuoteData.TYPE_CHART:
                    // The item_security_chart layout's root view is a SecurityChart, so the
                    // recycled or inflated view itself is cast and given the current quote.
                    SecurityChart chart = (SecurityChart) convertView;
                    chart.setSymbol(mQuote);
                    break;
            }
            return convertView;
        }

        /**
         * Renders the label column. A row with a description gets its label underlined, shown in a
         * link style and given a click handler that opens showInfoDialog with that description.
         * Otherwise the label is plain and the handler is set to null so a recycled view does not
         * keep another row's handler. Title rows use the Subtitle2 styles and all others the Body2
         * styles.
         */
        private void setDescription(int rowType, final QuoteData data, View convertView, ViewHolder holder) {
            if(data.mDesc != 0) {
                SpannableString content = new SpannableString(convertView.getContext().getString(data.mLabelId));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.setTextViewText(android.R.id.text1,content);
                if (rowType == QuoteData.TYPE_TITLE)
                    holder.setTextViewTextStyle(android.R.id.text1, R.style.Subtitle2Text_Link);
                else
                    holder.setTextViewTextStyle(android.R.id.text1, R.style.Body2Text_Link);
                InstrumentationCallbacks.setOnClickListenerCalled(holder.getTextView(android.R.id.text1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(data.mDesc);
                    }
                });
            }
            else {
                holder.setTextViewText(android.R.id.text1, data.mLabelId);
                if (rowType == QuoteData.TYPE_TITLE)
                    holder.setTextViewTextStyle(android.R.id.text1, R.style.Subtitle2Text_Primary);
                else
                    holder.setTextViewTextStyle(android.R.id.text1, R.style.Body2Text_Primary);
                InstrumentationCallbacks.setOnClickListenerCalled(holder.getTextView(android.R.id.text1), null);
            }
        }

        /**
         * One list row: a string resource id for the label, an optional description string
         * resource id (0 means none), the display value, an optional link, the row type, and flags
         * for indentation and loading. Values are public and mutable because updateQuote
         * overwrites mValue in place.
         */
        public class QuoteData {
            public boolean mSubItem;
            public boolean mLoading = false;
            public int mLabelId;
            public int mDesc;
            public String mLink;
            public String mValue;
            public int mType;

            /**
             * Normal row whose label opens the given description.
             */
            public QuoteData(int labelId, int desc, String value) {
                this(labelId, desc, value, TYPE_NORMAL);
            }

            /**
             * Normal row with no description.
             */
            public QuoteData(int labelId, String value) {
                this(labelId, 0, value);
            }

            public QuoteData(int labelId, int desc, String value, int type) {
                mLabelId = labelId;
                mDesc = desc;
                mValue = value;
                mType = type;
            }

            /**
             * Row of an explicit type with no description, used for chart, title and rating rows.
             */
            public QuoteData(int labelId, String value, int type) {
                this(labelId, 0, value, type);
            }

            /**
             * Prospectus row; the link may be null, which getView treats as no link.
             */
            public QuoteData(int labelId, String value, String link) {
                this(labelId, 0, value, TYPE_PROSPECTUS);
                mLink = link;
            }

            /**
             * These values double as ListView view type indices and must stay within 0 to
             * MAX_TYPES - 1.
             */
            public static final int TYPE_NORMAL = 1;
            public static final int TYPE_PROSPECTUS = 3;
            public static final int TYPE_CHART = 0;
            public static final int TYPE_TITLE = 4;
            public static final int TYPE_RATING = 2;
            public static final int MAX_TYPES = 5;
        }
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public OverviewFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is looked up inside the layout returned by the base class; getArguments must
        // be non-null and supply "extraSymbol" and "expandedNodes".
        ViewGroup origView = (ViewGroup)super.onCreateViewWrapped(R.layout.fragment_security_overview, inflater, container, savedInstanceState);
        mQuoteView = (SecurityQuoteDetailView) origView.findViewById(R.id.detail_header);
        mQuoteView.setSymbol(getArguments().getString("extraSymbol"));
        mQuoteView.setExpandedNode(getArguments().getBooleanArray("expandedNodes"));
        return origView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here rather than in onCreate, so onQuote ignores quotes until the
        // activity is created.
        mDetailAdapter = new QuoteDetailAdapter(getActivity());
        setListAdapter(mDetailAdapter);

        if (getListView() != null) {
            // The list divider is set to zero because each two-column row draws its own divider
            // view, which getView hides for sub-items.
            getListView().setId(R.id.quote_overview_list);
            getListView().setDividerHeight(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration with the host is optional; an activity that does not implement
        // onSubscribeQuote never delivers quotes here.
        if (activity instanceof onSubscribeQuote)
            mListener = (onSubscribeQuote) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty and loading texts are set here, before any quote; onQuoteNotFound later replaces
        // the empty text with the server message.
        setEmptyText(getString(R.string.overview_empty));
        setLoadingText(getString(R.string.overview_loading));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on resume and unsubscribes in onPause, so quotes are delivered only while the
        // fragment is in the foreground.
        if (mListener != null)
            mListener.addQuoteListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null)
            mListener.removeQuoteListener(this);
    }

    /**
     * Handles a main quote and an optional underlying quote independently. A main quote with
     * hasMarkitLookup either builds the rows (first time) or patches live fields (afterwards); the
     * header is updated for any non-null main quote once the adapter exists. An underlying quote
     * triggers one full rebuild with the current main quote.
     */
    @Override
    public void onQuote(Quote newQuoteData, Quote newUnderlying) {
        if (newQuoteData != null) {
            if (mDetailAdapter != null) {
                TDALog.v("Overview", "Overview Fragment onQuote called for symbol: "+newQuoteData.getTicker()+" hasMArkitLookup:"+newQuoteData.hasMarkitLookup());

                // Quotes without a lookup never reach the adapter, so the list stays on its
                // loading or empty state until one arrives.
                if (newQuoteData.hasMarkitLookup()) {
                    if (!mDetailAdapter.isUpdated ) {
                        mDetailAdapter.setQuote(newQuoteData, mDetailAdapter.getUnderlying());
                        TDALog.v("Overview", "Overview Fragment initializing  detail adapter");
                        // The content is shown only after the first full build, so the list is not
                        // revealed while empty.
                        setContentShown(true); //If data is available make sure the list is shown
                    } else {
                        TDALog.v("Overview", "OverView Fragment updating detailAdpater");
                        mDetailAdapter.updateQuote(newQuoteData);
                    }
                }
                if (mQuoteView != null) {
                    TDALog.v("Overview","Overiew Fragment quoteView updated");
                    mQuoteView.onQuoteUpdate(newQuoteData);
                }
            }
        }
        // Underlying quote, used by options
        if (newUnderlying != null) {
           // The underlying is applied once; the rebuild reuses the stored main quote so option
           // rows pick up the underlying earnings and ex-dividend dates. If no main quote has been
           // stored yet, setQuote leaves the list empty.
           if (mDetailAdapter != null && newUnderlying.hasMarkitLookup() && !mDetailAdapter.isUnderlyingUpdated) {
               TDALog.v("Overview", "Overview fragment setting quote for underlying");
               mDetailAdapter.setQuote(mDetailAdapter.getQuote(), newUnderlying);
           }
        }
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        // Rebinds all visible rows after login so getView runs again with the current data.
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Rebinds all visible rows after logout, as on login.
        mDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the text of the given string resource in a confirmation dialog with an OK button; the
     * target fragment is set so the dialog's click reaches onClick here.
     */
    public void showInfoDialog(int description) {
        MessageDialogFragment dialog = MessageDialogFragment.newConfirmation(null, getString(description), R.string.dialog_ok);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), TAG_INFO_DIALOG);
    }

    @Override
    public void onClick(MessageDialogFragment dialogFragment, int which) {
        // Every button simply dismisses the dialog; no choice is acted on.
        dialogFragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the not-found message in place of the list and ends the loading state.
     */
    @Override
    public void onQuoteNotFound(String message) {
        setEmptyText(message);
        setContentShown(true);
    }

}
