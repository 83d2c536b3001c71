/*
 * Builds the ordered list of panes and rows for a security's quote details screen from one Quote,
 * then refreshes selected row values in place as new quotes arrive. The constructor narrows the
 * quote to its stock, option or fund view. createDataList then asks each pane builder in a fixed
 * order and keeps the panes that are non-null, with assetType deciding which builders produce
 * anything. Builders that create live rows register them in mFieldMap under short keys, and
 * updateQuote looks those keys up to overwrite values, so createDataList must run before
 * updateQuote for anything to change. QuoteData models both panes and their rows, and QuoteHeader
 * carries the flags for the header pane.
 */
package com.bralador.mobile3.security.quotedetails;

import android.content.Context;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.AssetSubType;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.MarketSessionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The builders read the narrowed stock, option or fund field chosen by assetType, not by the
 * quote's own type code. So assetType must agree with the quote type narrowed in setQuote;
 * otherwise the field a builder reads is still null.
 */
public class QuoteDataUtil {

    public static final String TAG = "QuoteDetails";
    /**
     * Assigned by the caller after construction and read only by getUnderlyingData. When it is
     * null, is not a Quote.Stock, or hasMarkitLookup returns false, both underlying rows show
     * "--".
     */
    public Quote underlyingQuote;
    private Quote quote;
    /**
     * Filled by setQuote. At most one of these three is non-null, the one matching the quote's
     * type code; index quotes leave all three null.
     */
    private Quote.Option option;
    private Quote.Stock stock;
    private Quote.MutualFund fund;
    /**
     * Used only by getQuoteHeader. It turns on the market label in pre- and post-market sessions,
     * the closing field in post- and after-market sessions, and the post-market change label when
     * no regular session branch overrides it.
     */
    private boolean isTradeOccured;
    private AssetType assetType;
    /**
     * Selects the header branch for equities and ETFs; the index and option headers ignore it.
     */
    private MarketSessionType session;
    private Map<String, QuoteData> mFieldMap = new HashMap<String, QuoteData>(); // Rows refreshed by updateQuote, by field key.
    private Context context;

    /**
     * Tag strings stored in each pane's QuoteData.tag by the builders below. The ETF about pane
     * picks between TAG_ABOUT_ETN and TAG_ABOUT_ETF through isETN.
     */
    public static final String TAG_QUOTE = "quote";
    public static final String TAG_FUNDAMENTAL = "fundamentals";
    public static final String TAG_EARNINGS = "earnings";
    public static final String TAG_DIVIDENDS = "dividend";
    public static final String TAG_COMPANY_PROFILE = "profile";
    public static final String TAG_MORNINGSTAR = "morningstar";
    public static final String TAG_UNDERLYING = "underlying security";
    public static final String TAG_GREEK = "greeks";


    public static final String TAG_MARKET_DATA = "market data";
    public static final String TAG_ONE_DAY_CHART = "chart";
    public static final String TAG_SMART_TEXT = "smart text";

    public static final String TAG_CRYPTO_DISCLOSURE = "crypto_disclosure";

    public static final String TAG_FUND_PROSPECTUS = "about this mutual fund";
    public static final String TAG_ABOUT_ETF = "about this etf";
    public static final String TAG_ABOUT_ETN = "about this etn";
    public static final String TAG_ETF_DISCLOSURE = "disclosure";


    /**
     * When true, createDataList inserts the smart text pane directly after the header pane.
     */
    public boolean showSmartText = false;

    /**
     * quote must be assigned before setQuote runs, because setQuote narrows this.quote and would
     * otherwise dereference null. The remaining fields are only stored here; no builder runs until
     * createDataList or a getter is called.
     */
    public QuoteDataUtil(MarketSessionType sessionType, AssetType assetType, boolean isTradeOccured, Symbol symbol, Context context, boolean showSmartText) {
        this.quote = symbol.getQuote();
        setQuote();
        this.session = sessionType;
        this.assetType = assetType;
        this.isTradeOccured = isTradeOccured;
        this.context = context;
        this.showSmartText = showSmartText;
    }

    /**
     * Each check is independent and casts only on a matching type code. STOCK and ETF share the
     * Quote.Stock view, which is why the ETF builders below read stock.
     */
    private void setQuote() {
        if (quote.getQuoteType() == Quote.TYPE_STOCK || quote.getQuoteType() == Quote.TYPE_ETF) {
            stock = (Quote.Stock)quote;
        }

        if (quote.getQuoteType() == Quote.TYPE_OPTION) {
            option = (Quote.Option)quote;
        }

        if (quote.getQuoteType() == Quote.TYPE_FUND) {
            fund = (Quote.MutualFund)quote;
        }
    }

    /**
     * Every asset type except OPTION gets the one-day chart pane.
     */
    public boolean showChart() {
        if (assetType == AssetType.OPTION) {
            return false;
        }
        return true;
    }

    /**
     * Pane order in the result is fixed: header, optional smart text, leveraged fund disclosure
     * when quote.isLeveragedFund() is true, chart, then market data, greeks, dividends,
     * fundamentals, earnings, star ratings, profile and underlying. Each of the last eight is kept
     * only when its builder returns a pane for the current assetType.
     */
    public List<QuoteData> createDataList() {
        List<QuoteData> dataList = new ArrayList<QuoteData>();

        //Adds Original Quote
        dataList.add(new QuoteData(QuoteData.TYPE_QUOTE_HEADER, 0, TAG_QUOTE, getQuoteHeader()));

        // Smart Text
        if (showSmartText) {
            // The smart text and leveraged disclosure panes carry only a type, title and tag, with
            // no rows.
            dataList.add(new QuoteData(QuoteData.TYPE_SMART_TEXT, R.string.quote_details_smart_text_header, TAG_SMART_TEXT));
        }

        if (quote.isLeveragedFund()) {
            dataList.add(new QuoteData(QuoteData.TYPE_LEVERAGED_ETF, R.string.etf_disclosure_title, TAG_ETF_DISCLOSURE));
        }

        if (showChart()) {
            dataList.add(new QuoteData(QuoteData.TYPE_CHART, 0, TAG_ONE_DAY_CHART));
        }

        // Each builder runs twice, once for the null test and once to add, so the panes added are
        // fresh objects from the second call. That call also runs last, so mFieldMap ends up
        // pointing at the rows actually in the returned list, which is what lets updateQuote
        // change the displayed rows.
        if (getMarketDataList() != null) {
            dataList.add(getMarketDataList());
        }

        if (getGreekList() != null) {
            dataList.add(getGreekList());
        }

        if (getDividendList() != null) {
            dataList.add(getDividendList());
        }

        if (getFundamentalList() != null) {
            dataList.add(getFundamentalList());
        }

        if (getEarningsList() != null) {
            dataList.add(getEarningsList());
        }

        if (getMorningStarList() != null) {
            dataList.add(getMorningStarList());
        }

        if (getCompanyProfile() != null) {
            dataList.add(getCompanyProfile());
        }

        if (getUnderlyingData() != null) {
            dataList.add(getUnderlyingData());
        }

        return dataList;
    }

    /**
     * A key the builders did not register for the current asset type, such as a greek key on an
     * equity, gives null from mFieldMap, and the write is skipped instead of throwing.
     */
    private void updateQuoteData(QuoteData quoteData, String value) {
        if (quoteData != null) {
            quoteData.value = value;
        }
    }

    /**
     * Splits the stock's fund overview description on single spaces and looks for a token equal to
     * ETN in any case. For example, "Index ETN Fund" gives true, while "ETNs" or "ETN," gives
     * false because the whole token must match. It reads stock, so it only applies to stock or ETF
     * quotes.
     */
    private boolean isETN() {
        String[] strings;
        String desc = stock.getFundOverviewDescription();
        strings = desc.split(" ");
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equalsIgnoreCase("ETN")) {
                return true;
            }
        }
        return false;
    }

    //update the data that changed.
    public void updateQuote(Quote quote) {
        // Dispatches on the incoming quote's type code. TYPE_STOCK and TYPE_ETF update the stock rows
        // and return, and TYPE_OPTION updates the option rows and returns. TYPE_INDEX breaks to the
        // generic update below, and any other code changes nothing. Keys must match those registered in
        // getMarketDataList and getGreekList. The stock branch writes "yr", while the generic one
        // writes "yearRange", matching the equity and index branches there.
        switch (quote.getQuoteType()) {
            case Quote.TYPE_STOCK:
            case Quote.TYPE_ETF: {

                // TYPE_ETF without fund overview falls through to the generic update below
                if (Quote.TYPE_ETF == quote.getQuoteType() && !stock.isFundOverviewAvailable()) break;

                // Values come from the incoming quote. The year range uses its backing data's
                // yearLow and yearHigh, not getYearLow and getYearHigh, which the generic path
                // below and the market data builder use.
                updateQuoteData(mFieldMap.get("lsz"), String.valueOf(quote.getLastTradeSize()));
                updateQuoteData(mFieldMap.get("opn"), Format.formatNumberSelf(quote.getOpen()));
                updateQuoteData(mFieldMap.get("vol"), Utils.formatInt(quote.getVolume()));
                updateQuoteData(mFieldMap.get("yr"),
                        Format.formatNumberSelf(quote.getBackingData().yearLow) + " - " + Format.formatNumberSelf(quote.getBackingData().yearHigh));

                return;
            }
            case Quote.TYPE_OPTION: {
                // This local option shadows the field, so every value below comes from the
                // incoming quote, not from the quote given to the constructor.
                Quote.Option option = (Quote.Option)quote;
                updateQuoteData(mFieldMap.get("delta"), Utils.formatNumber(option.getDelta()));
                updateQuoteData(mFieldMap.get("gamma"), Utils.formatNumber(option.getGamma()));
                updateQuoteData(mFieldMap.get("theta"), Utils.formatNumber(option.getTheta()));
                updateQuoteData(mFieldMap.get("vega"), Utils.formatNumber(option.getVega()));
                updateQuoteData(mFieldMap.get("rho"), Utils.formatNumber(option.getRho()));
                updateQuoteData(mFieldMap.get("dx"), String.valueOf(option.getDaysToExpiration()));
                updateQuoteData(mFieldMap.get("opint"), Utils.formatNumber(option.getOpenInterest()));
                updateQuoteData(mFieldMap.get("implvol"), Utils.formatNumber(option.getImpliedVolatility()));
                updateQuoteData(mFieldMap.get("tval"), Utils.formatNumber(option.getTimeValueIndex()));
                updateQuoteData(mFieldMap.get("lsz"), String.valueOf(option.getLastTradeSize()));
                updateQuoteData(mFieldMap.get("opn"), Format.formatNumberSelf(quote.getOpen()));
                // Rebuilt as low, " - ", then high, the same form getMarketDataList gives the
                // "day" row.
                updateQuoteData(mFieldMap.get("day"),
                        Format.formatNumberSelf(option.getLow()) + " - " + Format.formatNumberSelf(option.getHigh()));
                return;
            }
            case Quote.TYPE_INDEX:
                break;
            default:
                return;
        }

        updateQuoteData(mFieldMap.get("opn"), Format.formatNumberSelf(quote.getOpen()));
        updateQuoteData(mFieldMap.get("vol"), Format.volumeFormat(Long.valueOf(quote.getVolume())));
        updateQuoteData(mFieldMap.get("yearRange"),
                Format.formatNumberSelf(quote.getYearLow()) + " - " + Format.formatNumberSelf(quote.getYearHigh()));
    }

    /**
     * Only equities and ETFs get a dividends pane. It has five rows, and only the leading annual
     * row carries a description and hides its divider.
     */
    public QuoteData getDividendList() {
        if (AssetType.EQUITY != assetType && AssetType.ETF != assetType) return null;

        //Dividends.

        QuoteData dividendsPane = new QuoteData(QuoteData.TYPE_DIVDENDS, R.string.overview_dividends_label, TAG_DIVIDENDS);
        List<QuoteData> dataList = new ArrayList<QuoteData>();
        double annualDivValue = stock.getAnnualDividend();
        // Shows "--" unless both the annual dividend and the yield are non-zero. For example, an
        // annual dividend of 2.40 with a yield of 0 gives "--"; when both are non-zero, the
        // formatted currency and percentage are joined by '/'.
        String annualDiv = (annualDivValue != 0 && stock.getDividendYield() != 0) ? Utils.formatCurrency(stock.getAnnualDividend()) +
                '/' + Utils.formatPercentage(stock.getDividendYield()) : "--";

        QuoteData annualData = new QuoteData(R.string.overview_annual_dividends, annualDiv);
        annualData.description = R.string.overview_dividend_info;
        annualData.hideDivider = true;
        dataList.add(annualData);
        // Missing values become "--": a null ex-dividend or next pay date, or a zero per-share
        // amount. Frequency goes through the resource lookup in translateDividendFrequency.
        dataList.add(new QuoteData(R.string.overview_ex_dividend, stock.getExDividendDate() == null ? "--" : Utils.formatStandardDate(stock.getExDividendDate())));
        dataList.add(new QuoteData(R.string.overview_dividend_freq, translateDividendFrequency(stock.getDividendFreq())));
        dataList.add(new QuoteData(R.string.overview_dividend_per_share, stock.getDividendPerShare() == 0 ? "--" : Utils.formatCurrency(stock.getDividendPerShare())));

        QuoteData nextPayDateRow = new QuoteData(R.string.overview_dividend_next_pay_date,
                stock.getDividendNextPayDate() != null
                        ? Utils.formatStandardDate(stock.getDividendNextPayDate()) : "--");

        if (stock.getAssetSubType() == AssetSubType.ADR) {
            // ADR rows get a right label about ADR fees
            nextPayDateRow.rightLabelText = R.string.overview_dividend_next_pay_date_adr_fees;
            nextPayDateRow.hasRightLabel = true;
            nextPayDateRow.rightLabelTag = QuoteData.RIGHT_LABEL_TAG_ADR;
        }

        dataList.add(nextPayDateRow);
        dividendsPane.dataList = dataList;
        return dividendsPane;
    }

    /**
     * Only equities get earnings. The rows form two groups, upcoming and latest, each led by a
     * sub-item heading row with an empty value; only the first heading hides its divider.
     * Estimates pass through Format.formatNumberSelf, while range and date strings are shown as
     * the stock returns them.
     */
    public QuoteData getEarningsList() {
        if (AssetType.EQUITY == assetType) {
            //Earnings.
            QuoteData earningsPane = new QuoteData(QuoteData.TYPE_EARNINGS, R.string.overview_underlying_earn, TAG_EARNINGS);
            List<QuoteData> dataList = new ArrayList<QuoteData>();
            QuoteData upComingEarningData = new QuoteData(R.string.overview_earnings_upcoming, "");
            upComingEarningData.isSubItem = true;
            upComingEarningData.hideDivider = true;
            dataList.add(upComingEarningData);
            dataList.add(new QuoteData(R.string.overview_earnings_estimate, Format.formatNumberSelf(stock.getUpcomingEarningsEstimate())));
            dataList.add(new QuoteData(R.string.overview_earnings_range, stock.getUpcomingEarningsRange()));
            dataList.add(new QuoteData(R.string.overview_earnings_date, stock.getUpcomingEarningsDate()));

            QuoteData latestEarningData = new QuoteData(R.string.overview_earnings_latest, "");
            latestEarningData.isSubItem = true;
            dataList.add(latestEarningData);
            dataList.add(new QuoteData(R.string.overview_earnings_actual, Format.formatNumberSelf(stock.getLatestEarningsEstimate())));
            dataList.add(new QuoteData(R.string.overview_earnings_range, stock.getLatestEarningsRange()));
            dataList.add(new QuoteData(R.string.overview_earnings_date, stock.getLatestEarningsDate()));
            earningsPane.dataList = dataList;
            return earningsPane;
        }


        return null;
    }

    /**
     * Options only. Registers the five rows under delta, gamma, theta, vega and rho, the same keys
     * the option branch of updateQuote writes, and gives each a description.
     */
    public QuoteData getGreekList() {
        if (AssetType.OPTION == assetType) {
            //Greeks.
            QuoteData greeksPane = new QuoteData(QuoteData.TYPE_GREEKS, R.string.overview_greeks, TAG_GREEK);
            List<QuoteData> dataList = new ArrayList<QuoteData>();
            QuoteData deltaQuoteData = new QuoteData(R.string.overview_delta, Utils.formatNumber(option.getDelta()));
            deltaQuoteData.hideDivider = true;
            deltaQuoteData.description = R.string.overview_delta_info;
            mFieldMap.put("delta", deltaQuoteData);
            dataList.add(deltaQuoteData);

            QuoteData gammaQuoteData = new QuoteData(R.string.overview_gamma, Utils.formatNumber(option.getGamma()));
            gammaQuoteData.description = R.string.overview_gamma_info;
            mFieldMap.put("gamma", gammaQuoteData);
            dataList.add(gammaQuoteData);

            QuoteData thetaQuoteData = new QuoteData(R.string.overview_theta, Utils.formatNumber(option.getTheta()));
            thetaQuoteData.description = R.string.overview_theta_info;
            mFieldMap.put("theta", thetaQuoteData);
            dataList.add(thetaQuoteData);

            QuoteData vegaQuoteData = new QuoteData(R.string.overview_vega, Utils.formatNumber(option.getVega()));
            vegaQuoteData.description = R.string.overview_vega_info;
            mFieldMap.put("vega", vegaQuoteData);
            dataList.add(vegaQuoteData);

            QuoteData rhoQuoteData = new QuoteData(R.string.overview_rho, Utils.formatNumber(option.getRho()));
            rhoQuoteData.description = R.string.overview_rho_info;
            mFieldMap.put("rho", rhoQuoteData);
            dataList.add(rhoQuoteData);
            greeksPane.dataList = dataList;
            return greeksPane;

        }
        return null;
    }


    /**
     * The pane object is created for every asset type but returned only for mutual funds and ETFs;
     * other types get null. When the fund overview is unavailable, every row keeps its label but
     * shows an empty value.
     */
    public QuoteData getMorningStarList() {

        //MorningStar.
        QuoteData morningStarPane = new QuoteData(QuoteData.TYPE_MORNINGSTAR, R.string.overview_morningstar, TAG_MORNINGSTAR);
        List<QuoteData> dataList = new ArrayList<QuoteData>();
        if (AssetType.MUTUAL_FUNDS == this.assetType) {
            boolean fundAvail = fund.isFundOverviewAvailable();
            QuoteData morningStarRiskData = new QuoteData(R.string.overview_morningstar_risk, fundAvail ? fund.getMorningStarRisk() : "");
            morningStarRiskData.hideDivider = true;
            dataList.add(morningStarRiskData);
            dataList.add(new QuoteData(R.string.overview_morningstar_return, fundAvail ? fund.getMorningStarReturn() : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_rating, fundAvail ? getStars(fund.getMorningStarRating()) : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_style, fundAvail ? fund.getInvestmentStyle() : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_category, fundAvail ? fund.getCategory() : ""));
            morningStarPane.dataList = dataList;
            return morningStarPane;
        } else if (AssetType.ETF == this.assetType) {
            boolean fundAvail = stock.isFundOverviewAvailable();
            QuoteData morningStarRiskData = new QuoteData(R.string.overview_morningstar_risk, fundAvail ? stock.getMorningStarRisk() : "");
            morningStarRiskData.hideDivider = true;
            dataList.add(morningStarRiskData);
            dataList.add(new QuoteData(R.string.overview_morningstar_return, fundAvail ? stock.getMorningStarReturn() : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_rating, fundAvail ? getStars(stock.getMorningStarRating()) : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_style, fundAvail ? stock.getInvestmentStyle() : ""));
            dataList.add(new QuoteData(R.string.overview_morningstar_category, fundAvail ? stock.getCategory() : ""));
            morningStarPane.dataList = dataList;
            return morningStarPane;
        }

        return null;
    }

    /**
     * Appends one star character per rating point, so 3 gives three stars, while zero or a
     * negative rating gives "--". The loop counts down the parameter, a copy of the caller's int.
     */
    private String getStars(int rating) {
        StringBuilder ratingStars = new StringBuilder();
        if (rating <= 0) {
            ratingStars.append("--");
        } else {
            while (rating > 0) {
                ratingStars.append('\u2605');
                rating--;
            }
        }
        return ratingStars.toString();
    }

    /**
     * Three variants chosen by asset type, each led by a row that hides its divider: ETFs start
     * with expense ratio, equities with historical volatility, and mutual funds with year-to-date
     * return. Indexes and options get null.
     */
    public QuoteData getFundamentalList() {
        //Fundamentals.
        QuoteData fundamentalPane = new QuoteData(QuoteData.TYPE_FUNDAMENTALS, R.string.overview_fundamentals, TAG_FUNDAMENTAL);
        List<QuoteData> dataList = new ArrayList<QuoteData>();


        if (AssetType.ETF == this.assetType) {
            boolean fundAvail = stock.isFundOverviewAvailable();

            // A positive market cap is shown as "$" followed by Utils.volumeFormat; zero or
            // negative keeps "--".
            String assets = "--";
            if (fundAvail && stock.getMarketCap() > 0) {
                assets = "$" + Utils.volumeFormat(stock.getMarketCap());
            }

            // -32768.0 marks a missing yield
            String secYield = "--";
            if (fundAvail && stock.getSEC30DayYield() != -32768.0) {
                secYield = Utils.formatPercentage(stock.getSEC30DayYield());
            }

            String distYield = "--";
            if (fundAvail && stock.getDistributionYieldTTM() != -32768.0) {
                distYield = Utils.formatPercentage(stock.getDistributionYieldTTM());
            }

            // With no fund overview, rows show an empty string rather than "--", so a fund without
            // overview data looks different from a single missing value.
            QuoteData expenseRatio = new QuoteData(R.string.overview_expense_ratio, fundAvail ? Utils.formatPercentage(stock.getExpenseRatio()) : "");
            expenseRatio.hideDivider = true;
            expenseRatio.description = R.string.overview_expense_ratio_info;
            dataList.add(expenseRatio);
            dataList.add(new QuoteData(R.string.overview_mgmt_fee, fundAvail ? Utils.formatPercentage(stock.getManagementFee()) : ""));
            dataList.add(new QuoteData(R.string.overview_total_assets, fundAvail ? assets : ""));


            QuoteData secYieldData = new QuoteData(R.string.overview_sec_yield, fundAvail ? secYield : "");
            secYieldData.description = R.string.overview_sec_yield_info;
            dataList.add(secYieldData);

            QuoteData distrYieldData = new QuoteData(R.string.overview_dist_yield, fundAvail ? distYield : "");
            distrYieldData.description = R.string.overview_dist_yield_info;
            dataList.add(distrYieldData);

            dataList.add(new QuoteData(R.string.overview_premium, fundAvail ? stock.getPremiumDiscount() : ""));

            QuoteData etfFactor = new QuoteData(R.string.overview_etf_factor, fundAvail ? stock.getLeveragedETFFactor() : "");
            etfFactor.description = R.string.overview_etf_factor_info;
            dataList.add(etfFactor);
            dataList.add(new QuoteData(R.string.overview_inception_date, fundAvail ? Utils.formatStandardDate(stock.getFundInception()) : ""));

            fundamentalPane.dataList = dataList;
            return fundamentalPane;

        } else if (AssetType.EQUITY == this.assetType) {
            String shortIvestInterestString;

            // Zero short interest shows "--". Otherwise the text is the percentage, then " of
            // float (as of ", the date, then ")", with "--" in place of a null date.
            if (stock.getShortInterest() != 0) {
                String date = stock.getShortInterestDate() != null ? Utils.formatStandardDate(stock.getShortInterestDate()) : "--";

                shortIvestInterestString = Utils.formatPercentage(stock.getShortInterest()) + " of float (as of " + date + ")";
            } else {
                shortIvestInterestString = "--";
            }

            // The equity rows format the stock's values directly, with no availability flag,
            // unlike the ETF and fund branches.
            QuoteData histVolatility = new QuoteData(R.string.overview_hist_vol, Utils.formatPercentage(stock.getHistoricalVolatility()));
            histVolatility.hideDivider = true;
            histVolatility.description = R.string.overview_hist_vol_info;
            dataList.add(histVolatility);
            dataList.add(new QuoteData(R.string.overview_market_cap, Utils.volumeFormat(stock.getMarketCap())));
            dataList.add(new QuoteData(R.string.overview_shares_out, Utils.volumeFormat(stock.getSharesOutstanding())));
            QuoteData epsttm = new QuoteData(R.string.overview_epsttm, Utils.formatNumber(stock.getEpsTTM()));
            epsttm.description = R.string.overview_epsttm_info;
            dataList.add(epsttm);
            QuoteData beta = new QuoteData(R.string.overview_beta, Utils.formatNumber(stock.getBeta()));
            beta.description = R.string.overview_beta_info;
            dataList.add(beta);
            QuoteData pe = new QuoteData(R.string.overview_pe_ratio, stock.getPERatioString());
            pe.description = R.string.overview_pe_ratio_info;
            dataList.add(pe);

            QuoteData instituteHeld = new QuoteData(R.string.overview_instit_held, Utils.formatPercentage(stock.getHeldByInstitution()));
            instituteHeld.description = R.string.overview_instit_held_info;
            dataList.add(instituteHeld);
            QuoteData shortInterest = new QuoteData(R.string.overview_short_interest, shortIvestInterestString);
            shortInterest.description = R.string.overview_short_interest_info;
            dataList.add(shortInterest);
            dataList.add(new QuoteData(R.string.overview_ratings_bs_ratio, stock.getRatingsBuySellRatio()));
            dataList.add(new QuoteData(R.string.overview_sector, stock.getSector()));
            dataList.add(new QuoteData(R.string.overview_industry, stock.getIndustry()));
            dataList.add(new QuoteData(R.string.overview_style, stock.getStyle()));
            fundamentalPane.dataList = dataList;
            return fundamentalPane;
        } else if (AssetType.MUTUAL_FUNDS == this.assetType) {
            boolean fundAvail = fund.isFundOverviewAvailable();
            String exchangeIndicator;
            // Uses the same -32768.0 check as the ETF branch, so a missing distribution yield
            // stays "--".
            String yield = "--";

            if (fundAvail && fund.getDistributionYieldTTM() != -32768.0) {
                yield = Utils.formatPercentage(fund.getDistributionYieldTTM());
            }

            String netAssets = "--";
            // Net assets are shown as "$" plus Utils.volumeFormat only when the overview exists
            // and the amount is positive; otherwise they stay "--".
            if (fundAvail && fund.getNetAssets() > 0) {
                if (fundAvail) {
                    netAssets = "$" + Utils.volumeFormat(fund.getNetAssets());
                }
            }

            // sec yield as of inception date
            String secNYield = "--";
            if ((fundAvail && fund.getSEC30DayYield() != -32768.0)) {
                if (fundAvail) {
                    secNYield = Utils.formatPercentage(fund.getSEC30DayYield()) + " as of " + Utils.formatStandardDate(fund.getFundInception());
                }
            }
            String ytdRet = fundAvail ? Utils.formatPercentage(fund.getYTDReturnPercent()) : "";

            QuoteData ytd = new QuoteData(R.string.overview_ytd, ytdRet);
            ytd.hideDivider = true;
            dataList.add(ytd);
            QuoteData grossExpRatio = new QuoteData(R.string.overview_gross_expense_ratio, fundAvail ? Utils.formatPercentage(fund.getGrossExpenseRatio()) : "");
            grossExpRatio.description = R.string.overview_gross_expense_ratio_info;
            dataList.add(grossExpRatio);

            QuoteData expenseRatio = new QuoteData(R.string.overview_expense_ratio, fundAvail ? Utils.formatPercentage(fund.getExpenseRatio()) : "");
            expenseRatio.description = R.string.overview_expense_ratio_info;
            dataList.add(expenseRatio);

            dataList.add(new QuoteData(R.string.overview_mgmt_fee, fundAvail ? Utils.formatPercentage(fund.getManagementFee()) : ""));
            dataList.add(new QuoteData(R.string.overview_min_investment, fundAvail ? Utils.formatCurrency(fund.getMinimumInitialInvestment()) : ""));
            dataList.add(new QuoteData(R.string.overview_min_ira_investment, fundAvail ? Utils.formatCurrency(fund.getMinimumIRAInvestment()) : ""));

            QuoteData distrYieldData = new QuoteData(R.string.overview_dist_yield, fundAvail ? yield : ""); // dist TTM yield
            distrYieldData.description = R.string.overview_dist_yield_info;
            dataList.add(distrYieldData);
            dataList.add(new QuoteData(R.string.overview_family, fundAvail ? fund.getFundFamily() : ""));
            dataList.add(new QuoteData(R.string.overview_total_assets, fundAvail ? netAssets : ""));

            // sec 30-day yield
            QuoteData secData = new QuoteData(R.string.overview_sec_yield, fundAvail ? secNYield : "");
            secData.description = R.string.overview_sec_yield_info;
            dataList.add(secData);

            dataList.add(new QuoteData(R.string.overview_inception_date, fundAvail ? Utils.formatStandardDate(fund.getFundInception()) : ""));
            // Nested ternaries: with no overview the value is empty; otherwise the boolean flag
            // becomes "Yes" or "No". The premier list row below uses the same pattern.
            dataList.add(new QuoteData(R.string.overview_no_fee_indicator, fundAvail ? fund.getTransactionFeeIndicator() ? "Yes" : "No" : ""));
            // Shows "Yes" only when the load indicator equals NoLoad, ignoring case. Any other
            // text, including null (equalsIgnoreCase returns false for null), gives "No".
            dataList.add(new QuoteData(R.string.overview_no_load_indicator, fundAvail ? "NoLoad".equalsIgnoreCase(fund.getLoadIndicator()) ? "Yes" : "No" : ""));
            exchangeIndicator = fundAvail ? fund.getPremierListIndicator() ? "Yes" : "No" : "";
            dataList.add(new QuoteData(R.string.overview_premier_list_indicator, exchangeIndicator));
            dataList.add(new QuoteData(R.string.overview_pct_foreign_stocks, fundAvail ? Utils.formatPercentage(fund.getPctForeignStocks()) : ""));

            fundamentalPane.dataList = dataList;
            return fundamentalPane;
        }
        return null;
    }

    /**
     * Equities always get a profile pane. Mutual funds and ETFs get one only when the fund
     * overview is available, and then the prospectus link is set on both the pane and its single
     * row. Their pane is built before the availability check and simply dropped when null is
     * returned.
     */
    public QuoteData getCompanyProfile() {

        List<QuoteData> dataList = new ArrayList<QuoteData>();

        if (AssetType.EQUITY == assetType) {
            QuoteData profilePane = new QuoteData(QuoteData.TYPE_COMPANY_PROFILE, R.string.overview_profile, TAG_COMPANY_PROFILE);
            // The String cast selects the link constructor, so this row gets type TYPE_PROSPECTUS
            // with a null mLink.
            QuoteData item = new QuoteData(R.string.overview_profile, stock.getStrategyText(), (String)null);
            item.hideDivider = true;
            dataList.add(item);

            profilePane.dataList = dataList;
            return profilePane;
        } else if (AssetType.MUTUAL_FUNDS == assetType) {
            //About the Fund Prospectus

            QuoteData item;
            QuoteData pane = new QuoteData(QuoteData.TYPE_PROSPECTUS, R.string.overview_about_prospectus, TAG_FUND_PROSPECTUS);
            if (!fund.isFundOverviewAvailable()) {
                return null;
            }
            item = new QuoteData(R.string.overview_about_prospectus, fund.getStrategyText(), fund.getProspectusLink());
            item.hideDivider = true;
            dataList.add(item);
            pane.hasProspectusLink = true;
            pane.prospectusLink = fund.getProspectusLink();

            pane.dataList = dataList;
            return pane;
        } else if (AssetType.ETF == assetType) {
            QuoteData item;
            // isETN picks both the pane tag and the row label, so an ETN gets ETN wording in both
            // places.
            QuoteData pane = new QuoteData(QuoteData.TYPE_ABOUT_ETF, R.string.overview_about_etf, isETN() ? TAG_ABOUT_ETN : TAG_ABOUT_ETF);

            if (!stock.isFundOverviewAvailable()) {
                return null;
            }

            item = new QuoteData(isETN() ? R.string.overview_about_etn : R.string.overview_about_etf, stock.getStrategyText(), stock.getProspectusLink());
            item.hideDivider = true;
            dataList.add(item);
            pane.hasProspectusLink = true;
            pane.prospectusLink = stock.getProspectusLink();

            pane.dataList = dataList;
            return pane;
        }

        return null;
    }

    /**
     * Options only. Builds two rows, the underlying's next earnings date and its ex-dividend date,
     * each defaulting to "--" and filled only from a stock-type underlying quote.
     */
    public QuoteData getUnderlyingData() {
        if (AssetType.OPTION == assetType) {
            /*
             * Underlying Option Security.
             */

            QuoteData underlyingQuotePane = new QuoteData(QuoteData.TYPE_UNDERLYING, R.string.overview_underlying, TAG_UNDERLYING);
            List<QuoteData> dataList = new ArrayList<QuoteData>();

            String earningDateString = "--";
            String exDividendDate = "--";
            try {
                if (underlyingQuote != null && underlyingQuote instanceof Quote.Stock && underlyingQuote.hasMarkitLookup()) {
                    Quote.Stock stock = (Quote.Stock)underlyingQuote;
                    if (stock.getUpcomingEarningsDate() != null) {
                        // The upcoming earnings date arrives as a string, is parsed with
                        // Utils.dateFormatLong and then reformatted. If parsing throws, control
                        // jumps to the catch before the ex-dividend lookup, so both rows keep
                        // "--".
                        Date earningDate = Utils.dateFormatLong.parse(stock.getUpcomingEarningsDate());
                        earningDateString = Utils.formatStandardDate(earningDate);
                    }
                    if (stock.getExDividendDate() != null) {
                        exDividendDate = Utils.formatStandardDate(stock.getExDividendDate());
                    }
                }
            } catch (Exception e) {
                // keep the "--" placeholders for values that could not be formatted
            }

            QuoteData earn = new QuoteData(R.string.tab_earnings, earningDateString);
            earn.hideDivider = true;
            dataList.add(earn);
            QuoteData dis = new QuoteData(R.string.tab_dividends, exDividendDate);
            dataList.add(dis);
            underlyingQuotePane.dataList = dataList;
            return underlyingQuotePane;
        }
        return null;
    }


    /**
     * Reads the dividend frequency strings through Base.getContext() rather than the stored
     * context, which a static method cannot reach. An index at or past the array length returns
     * the unknown-frequency string; for example, index 7 against a 5-entry array gives that
     * string.
     */
    public static String translateDividendFrequency(int frequencyIndex) {
        String[] res = Base.getContext().getResources().getStringArray(R.array.dividend_frequencies_by_index);
        if (frequencyIndex >= res.length) {
            return Base.getContext().getResources().getString(R.string.unknown_div_frq);
        }
        return res[frequencyIndex];
    }


    /**
     * Equities, ETFs and options get the Level2 right label on the market data pane.
     */
    private boolean hasLevel2() {
        return AssetType.ETF == assetType || AssetType.EQUITY == assetType || AssetType.OPTION == assetType;
    }

    /**
     * Registers live rows by asset type: equities and ETFs under yr, opn and lsz; options under
     * dx, opn, day, lsz, opint, implvol and tval; indexes under opn, vol and yearRange. Mutual
     * funds and other types get null.
     */
    public QuoteData getMarketDataList() {
        //Market Data.
        QuoteData marketDataPane = new QuoteData(QuoteData.TYPE_QUOTE_MARKET_DATA, R.string.market_data, TAG_MARKET_DATA);
        marketDataPane.hasRightLabel = hasLevel2();

        // For these types the right label also gets the Level2 tab text and the tag "Level2". For
        // the rest, hasRightLabel stays false from the line above.
        if (hasLevel2()) {
            marketDataPane.hasRightLabel = true;
            marketDataPane.rightLabelText = R.string.tab_level2;
            marketDataPane.rightLabelTag = "Level2";
        }
        List<QuoteData> dataList = new ArrayList<QuoteData>();
        String yearRange, dayOpen, prevClose, last;
        if (AssetType.EQUITY == assetType || AssetType.ETF == assetType) {
            QuoteData exchange = new QuoteData(R.string.label_exchange, quote.getExchangeName());
            exchange.hideDivider = true;
            dataList.add(exchange);

            yearRange = Format.formatNumberSelf(quote.getYearLow()) + " - " + Format.formatNumberSelf(quote.getYearHigh());
            QuoteData yearRangeData = new QuoteData(R.string.overview_year_range, yearRange);

            // Only the equity and ETF year range row sets showYearGraph; the index year range row
            // leaves it false.
            yearRangeData.showYearGraph = true;
            dataList.add(yearRangeData);
            mFieldMap.put("yr", yearRangeData);
            dayOpen = Format.formatNumberSelf(quote.getOpen());
            QuoteData open = new QuoteData(R.string.overview_open_field, dayOpen);
            dataList.add(open);
            mFieldMap.put("opn", open);
            prevClose = Format.formatNumberSelf(quote.getClose());
            dataList.add(new QuoteData(R.string.overview_prev_close, prevClose));
            // Reads stock, which setQuote fills for both stock and ETF quotes.
            dataList.add(new QuoteData(R.string.overview_avg_vol_10, Format.volumeFormat(stock.getAverage10DayVolume())));

            last = String.valueOf(quote.getLastTradeSize());
            QuoteData lastData = new QuoteData(R.string.overview_last_size, last);
            dataList.add(lastData);
            mFieldMap.put("lsz", lastData);

            marketDataPane.dataList = dataList;
            return marketDataPane;
        } else if (AssetType.OPTION == assetType) {
            QuoteData exchange = new QuoteData(R.string.label_exchange, option.getExchangeName());
            exchange.hideDivider = true;
            dataList.add(exchange);

            String daysToExpiration = String.valueOf(option.getDaysToExpiration());
            QuoteData days = new QuoteData(R.string.label_days_to_expiration, daysToExpiration);
            dataList.add(days);
            mFieldMap.put("dx", days);

            dayOpen = Format.formatNumberSelf(option.getOpen());
            QuoteData open = new QuoteData(R.string.overview_open_field, dayOpen);
            dataList.add(open);
            mFieldMap.put("opn", open);

            prevClose = Format.formatNumberSelf(option.getClose());
            dataList.add(new QuoteData(R.string.overview_prev_close, prevClose));
            // Despite its name, yearDay holds the option's day range: getLow and getHigh joined by
            // " - ", registered as "day".
            String yearDay = Format.formatNumberSelf(option.getLow()) + " - " +
                    Format.formatNumberSelf(option.getHigh());

            QuoteData day = new QuoteData(R.string.overview_day_range, yearDay);

            dataList.add(day);
            mFieldMap.put("day", day);

            last = String.valueOf(option.getLastTradeSize());
            QuoteData lastData = new QuoteData(R.string.overview_last_size, last);
            dataList.add(lastData);
            mFieldMap.put("lsz", lastData);

            QuoteData openInterest = new QuoteData(R.string.overview_open_interest, Utils.formatNumber(option.getOpenInterest()));
            openInterest.description = R.string.overview_open_interest_info;
            dataList.add(openInterest);
            mFieldMap.put("opint", openInterest);

            QuoteData impVolatility = new QuoteData(R.string.overview_imp_vol, Utils.formatNumber(option.getImpliedVolatility()));
            impVolatility.description = R.string.overview_imp_vol_info;
            dataList.add(impVolatility);
            mFieldMap.put("implvol", impVolatility);

            QuoteData timeValueIndex = new QuoteData(R.string.overview_time_value, Utils.formatNumber(option.getTimeValueIndex()));
            timeValueIndex.description = R.string.overview_time_value_info;
            dataList.add(timeValueIndex);
            mFieldMap.put("tval", timeValueIndex);
            marketDataPane.dataList = dataList;
            return marketDataPane;
        } else if (AssetType.INDEX == assetType) {
            dayOpen = Format.formatNumberSelf(quote.getOpen());
            QuoteData open = new QuoteData(R.string.overview_open_field, dayOpen);
            open.hideDivider = true;
            dataList.add(open);
            mFieldMap.put("opn", open);

            prevClose = Format.formatNumberSelf(quote.getClose());
            dataList.add(new QuoteData(R.string.overview_prev_close, prevClose));

            // Registered as "vol" so that the generic path of updateQuote can rewrite the index
            // volume.
            String volume = Format.volumeFormat(quote.getVolume());
            QuoteData volumeItem = new QuoteData(R.string.overview_volume, volume);
            dataList.add(volumeItem);
            mFieldMap.put("vol", volumeItem);

            yearRange = Format.formatNumberSelf(quote.getYearLow()) + " - " + Format.formatNumberSelf(quote.getYearHigh());
            QuoteData yearRangeData = new QuoteData(R.string.overview_year_range, yearRange);
            dataList.add(yearRangeData);
            mFieldMap.put("yearRange", yearRangeData);
            marketDataPane.dataList = dataList;
            return marketDataPane;
        }
        return null;
    }

    /**
     * Flags depend on asset type. Equities and ETFs get bid/ask, option chain and volume plus
     * session-specific flags. Indexes get option chain, last change and volume but no bid/ask.
     * Options get bid/ask, volume and last change but no option chain. Mutual funds fall through
     * every branch and keep all defaults.
     */
    public QuoteHeader getQuoteHeader() {
        QuoteHeader header = new QuoteHeader();

        if (AssetType.EQUITY == assetType || AssetType.ETF == assetType) {

            // Set before the switch, so REGULAR_MARKET overwrites it with last_change. For
            // example, with isTradeOccured true, a PRE_MARKET session keeps the post-market label
            // while a regular session does not.
            if (isTradeOccured) {
                header.lastChangeLabel = R.string.last_change_post_market;
            }

            header.showBidAsk = true;
            header.showOptionChain = true;
            header.showVolume = true;

            // session must be non-null here, since a switch on a null enum throws
            // NullPointerException.
            switch (session) {
                case REGULAR_MARKET:
                    header.showLastChange = true;
                    header.lastChangeLabel = R.string.last_change;
                    break;
                case PRE_MARKET:
                    header.showMarketLabel = isTradeOccured;
                    header.showLastChange = true;
                    header.sessionLabel = QuoteDataUtil.PREMARKET;
                    break;
                case POST_MARKET:
                    header.showMarketLabel = isTradeOccured;
                    header.showLastChange = true;
                    header.sessionLabel = QuoteDataUtil.POSTMARKET;
                    header.showClosingField = isTradeOccured;
                    break;
                case AFTER_MARKET:
                    header.showLastChange = true;
                    header.showClosingField = isTradeOccured;
                    break;
                // Any other session leaves showLastChange false and keeps the defaults.
                default:
            }
        } else if (AssetType.INDEX == assetType) {
            header.showOptionChain = true;
            header.showLastChange = true;
            header.showVolume = true;
        } else if (AssetType.OPTION == assetType) {
            header.showBidAsk = true;
            header.showVolume = true;
            header.showLastChange = true;
        }

        return header;
    }

    public static String getTagGreek() {
        return TAG_GREEK;
    }


    /**
     * Session label strings placed into QuoteHeader.sessionLabel for pre- and post-market equity
     * and ETF headers.
     */
    public static final String PREMARKET = "Premarket";
    public static final String POSTMARKET = "Postmarket";

    /**
     * One class serves as both pane and row. Panes are built with (type, title, tag) and hold
     * their rows in dataList; rows are built with (label, value) and use label and value. As an
     * inner class, each instance holds a reference to the QuoteDataUtil that created it.
     */
    public class QuoteData {
        public static final int TYPE_QUOTE_HEADER = 0;
        public static final int TYPE_SMART_TEXT = 1;
        public static final int TYPE_CHART = 2;
        public static final int TYPE_GREEKS = 3;
        public static final int TYPE_PROSPECTUS = 4;
        public static final int TYPE_MORNINGSTAR = 5;
        public static final int TYPE_QUOTE_MARKET_DATA = 6;
        public static final int TYPE_FUNDAMENTALS = 7;
        public static final int TYPE_DIVDENDS = 8;
        public static final int TYPE_UNDERLYING = 9;
        public static final int TYPE_EARNINGS = 10;
        public static final int TYPE_COMPANY_PROFILE = 11;
        public static final int TYPE_ABOUT_ETF = 12;
        public static final int TYPE_LEVERAGED_ETF = 13;
        public static final int TYPE_CRYPTO = 14;

        /**
         * One more than the highest type code, TYPE_CRYPTO = 14, so every code from 0 to 14 lies
         * below it.
         */
        public static final int MAX_TYPES = 15;
        public int type;//Represents the type of data.
        /**
         * label and title hold string resource ids, label for rows and title for panes. The header
         * and chart panes pass 0 as their title.
         */
        public int label;
        public String value;
        public int title;
        public String key;
        public String tag;
        public boolean hideData;
        /**
         * Resource id of an info text for a row; rows without one keep 0.
         */
        public int description = 0;
        public boolean hideDivider;

        public static final String RIGHT_LABEL_TAG_ADR = "ADR";

        public boolean hasRightLabel;
        public int rightLabelText;
        public String rightLabelTag;

        public boolean showYearGraph;
        public String mLink;
        public boolean hasProspectusLink;
        /**
         * Stays empty, with hasProspectusLink false, until getCompanyProfile sets both on fund or
         * ETF panes.
         */
        public String prospectusLink = "";
        /**
         * Filled only on panes; rows keep this empty list, so getDataList on a row returns an
         * empty list rather than null.
         */
        public List<QuoteData> dataList = new ArrayList<QuoteData>();

        public boolean isSubItem;
        public QuoteHeader header;


        public QuoteData(int type, int title, String tag) {
            this.type = type;
            this.title = title;
            this.tag = tag;
        }

        public QuoteData(int type, int title, String tag, QuoteHeader header) {
            this(type, title, tag);
            this.header = header;
        }

        /**
         * Only the link constructor below calls this one, and it passes TYPE_PROSPECTUS.
         */
        public QuoteData(int label, String value, int type) {
            this.label = label;
            this.value = value;
            this.type = type;
        }

        /**
         * Sets type to TYPE_PROSPECTUS and stores the link, which may be null as in the equity
         * profile row.
         */
        public QuoteData(int label, String value, String link) {
            this(label, value, TYPE_PROSPECTUS);
            this.mLink = link;
        }

        /**
         * type is left at its default 0, the same value as TYPE_QUOTE_HEADER, and title and tag
         * stay unset.
         */
        public QuoteData(int label, String value) {
            this.label = label;
            this.value = value;
        }

        public List<QuoteData> getDataList() {
            return dataList;
        }
    }

    /**
     * Filled by getQuoteHeader. Every boolean starts false, so an asset type with no branch there,
     * such as mutual funds, gets every flag false.
     */
    public class QuoteHeader {
        /**
         * Default label, kept unless getQuoteHeader sets the post-market label for a trade outside
         * the regular session. sessionLabel stays empty except in pre- and post-market equity and
         * ETF headers.
         */
        public int lastChangeLabel = R.string.last_change;
        public String sessionLabel = "";
        public boolean showBidAsk;
        public boolean showVolume;
        public boolean showClosingField;
        public boolean showMarketLabel;
        public boolean showOptionChain;
        public boolean showLastChange;
    }

}
