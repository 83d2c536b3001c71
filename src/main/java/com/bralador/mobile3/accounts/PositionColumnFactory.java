/*
 * Builds the column setup for the positions table. The constructor pins the symbol column and
 * pairs each column key string with a new cell renderer through the inherited ColumnFactory
 * methods. All the work happens in the constructor, so each factory gets its own 60 renderer
 * instances, and no two factories share one. The renderers come from the shared customColumns
 * package. Symbol, mark, desc and marginable get renderers with Position in their names, and the
 * pos_ greeks use OptionPosition renderers. Every key in the list appears exactly once.
 */
package com.bralador.mobile3.accounts;

import android.content.Context;

import com.bralador.mobile3.customColumns.ColumnFactory;
import com.bralador.mobile3.customColumns.AccountNameCellRenderer;
import com.bralador.mobile3.customColumns.AskCellRenderer;
import com.bralador.mobile3.customColumns.AssetTypeCellRenderer;
import com.bralador.mobile3.customColumns.BidAskSizeCellRenderer;
import com.bralador.mobile3.customColumns.BidCellRenderer;
import com.bralador.mobile3.customColumns.CloseCellRenderer;
import com.bralador.mobile3.customColumns.CouponRateCellRenderer;
import com.bralador.mobile3.customColumns.DayGainCellRenderer;
import com.bralador.mobile3.customColumns.DayGainPercentageCellRenderer;
import com.bralador.mobile3.customColumns.DividendAmountCellRenderer;
import com.bralador.mobile3.customColumns.DividendFrequencyCellRenderer;
import com.bralador.mobile3.customColumns.DividendNextPayDateCellRenderer;
import com.bralador.mobile3.customColumns.DividendPerShareCellRenderer;
import com.bralador.mobile3.customColumns.DividendYieldCellRenderer;
import com.bralador.mobile3.customColumns.ExDividendCellRenderer;
import com.bralador.mobile3.customColumns.ExchangeCellRenderer;
import com.bralador.mobile3.customColumns.HighCellRenderer;
import com.bralador.mobile3.customColumns.LastCellRenderer;
import com.bralador.mobile3.customColumns.LastChangeDollarCellRenderer;
import com.bralador.mobile3.customColumns.LastChangePercentCellRenderer;
import com.bralador.mobile3.customColumns.LastTradeSizeCellRenderer;
import com.bralador.mobile3.customColumns.LastTradeTimeCellRenderer;
import com.bralador.mobile3.customColumns.LowCellRenderer;
import com.bralador.mobile3.customColumns.MaintenanceRequirementCellRenderer;
import com.bralador.mobile3.customColumns.MarkChangeCellRenderer;
import com.bralador.mobile3.customColumns.MarkChangePctCellRenderer;
import com.bralador.mobile3.customColumns.MarketValueCellRenderer;
import com.bralador.mobile3.customColumns.MaturityDateCellRenderer;
import com.bralador.mobile3.customColumns.OpenCellRenderer;
import com.bralador.mobile3.customColumns.OptionDaysToExpirationCellRenderer;
import com.bralador.mobile3.customColumns.OptionDeltaCellRenderer;
import com.bralador.mobile3.customColumns.OptionExpirationCellRenderer;
import com.bralador.mobile3.customColumns.OptionGammaCellRenderer;
import com.bralador.mobile3.customColumns.OptionImpliedVolatilityCellRenderer;
import com.bralador.mobile3.customColumns.OptionOpenInterestCellRenderer;
import com.bralador.mobile3.customColumns.OptionPositionDeltaCellRenderer;
import com.bralador.mobile3.customColumns.OptionPositionGammaCellRenderer;
import com.bralador.mobile3.customColumns.OptionPositionRhoCellRenderer;
import com.bralador.mobile3.customColumns.OptionPositionThetaCellRenderer;
import com.bralador.mobile3.customColumns.OptionPositionVegaCellRenderer;
import com.bralador.mobile3.customColumns.OptionRhoCellRenderer;
import com.bralador.mobile3.customColumns.OptionStrikeCellRenderer;
import com.bralador.mobile3.customColumns.OptionThetaCellRenderer;
import com.bralador.mobile3.customColumns.OptionTimeValueCellRenderer;
import com.bralador.mobile3.customColumns.OptionUnderlyingCellRenderer;
import com.bralador.mobile3.customColumns.OptionUnderlyingPriceCellRenderer;
import com.bralador.mobile3.customColumns.OptionVegaCellRenderer;
import com.bralador.mobile3.customColumns.PeRatioCellRenderer;
import com.bralador.mobile3.customColumns.PositionDescriptionCellRenderer;
import com.bralador.mobile3.customColumns.PositionMarginableCellRenderer;
import com.bralador.mobile3.customColumns.PositionMarkCellRenderer;
import com.bralador.mobile3.customColumns.PositionSymbolCellRenderer;
import com.bralador.mobile3.customColumns.PurchaseCellRenderer;
import com.bralador.mobile3.customColumns.QuantityCellRenderer;
import com.bralador.mobile3.customColumns.TotalCostCellRenderer;
import com.bralador.mobile3.customColumns.TotalGainCellRenderer;
import com.bralador.mobile3.customColumns.TotalGainPctCellRenderer;
import com.bralador.mobile3.customColumns.VolumeCellRenderer;
import com.bralador.mobile3.customColumns.YearHighCellRenderer;
import com.bralador.mobile3.customColumns.YearLowCellRenderer;

/**
 * Column factory of the custom positions table: the symbol stays fixed on the left, and every other
 * column key (the keys of AnalyticsColumnMap, listed in R.raw.columns_positions) maps to its renderer.
 */
public class PositionColumnFactory extends ColumnFactory {

    public PositionColumnFactory(Context context) {
        // ColumnFactory receives the context first; every call after it configures only this
        // instance.
        super(context);

        // symbol is named both as the fixed column and as a renderer key just below, so the two
        // strings must stay spelled alike.
        setFixedColumns("symbol");
        addCellRenderer("symbol", new PositionSymbolCellRenderer());
        // Day and total gains each come as an amount key and a _pct key, and each of the four keys
        // has its own renderer.
        addCellRenderer("day_gain", new DayGainCellRenderer());
        addCellRenderer("day_gain_pct", new DayGainPercentageCellRenderer());
        // mark, mark_chg and mark_chg_pct form one group, kept separate from last, change and
        // change_pct, which use the Last renderers.
        addCellRenderer("mark", new PositionMarkCellRenderer());
        addCellRenderer("mark_chg", new MarkChangeCellRenderer());
        addCellRenderer("mark_chg_pct", new MarkChangePctCellRenderer());
        addCellRenderer("market_value", new MarketValueCellRenderer());
        addCellRenderer("total_gain", new TotalGainCellRenderer());
        addCellRenderer("total_gain_pct", new TotalGainPctCellRenderer());
        // The key is shortened to purch while its renderer is PurchaseCellRenderer; the key
        // string, not the class name, is what names the column.
        addCellRenderer("purch", new PurchaseCellRenderer());
        addCellRenderer("last", new LastCellRenderer());
        // change and change_pct pair with the LastChange renderers, not the MarkChange ones above.
        addCellRenderer("change", new LastChangeDollarCellRenderer());
        addCellRenderer("change_pct", new LastChangePercentCellRenderer());
        // The quote and trading fields follow, each key paired one to one with its renderer.
        addCellRenderer("asset_type", new AssetTypeCellRenderer());
        addCellRenderer("volume", new VolumeCellRenderer());
        addCellRenderer("last_size", new LastTradeSizeCellRenderer());
        addCellRenderer("trade_time", new LastTradeTimeCellRenderer());
        addCellRenderer("bid", new BidCellRenderer());
        addCellRenderer("ask", new AskCellRenderer());
        // ba_size has a single renderer that covers bid and ask sizes together.
        addCellRenderer("ba_size", new BidAskSizeCellRenderer());
        addCellRenderer("open", new OpenCellRenderer());
        addCellRenderer("close", new CloseCellRenderer());
        addCellRenderer("high", new HighCellRenderer());
        addCellRenderer("low", new LowCellRenderer());
        // year_high and year_low are separate keys from the day's high and low above.
        addCellRenderer("year_high", new YearHighCellRenderer());
        addCellRenderer("year_low", new YearLowCellRenderer());
        // The account and holding details follow: account_nickname, desc, exchange, marginable,
        // quantity, total_cost and maint_req.
        addCellRenderer("account_nickname", new AccountNameCellRenderer());
        addCellRenderer("desc", new PositionDescriptionCellRenderer());
        addCellRenderer("exchange", new ExchangeCellRenderer());
        addCellRenderer("marginable", new PositionMarginableCellRenderer());
        addCellRenderer("quantity", new QuantityCellRenderer());
        addCellRenderer("total_cost", new TotalCostCellRenderer());
        addCellRenderer("maint_req", new MaintenanceRequirementCellRenderer());
        // In the dividend keys, dividend_date pairs with ExDividendCellRenderer, while the next
        // payment date has its own key, dividend_next_pay_date.
        addCellRenderer("dividend_amount", new DividendAmountCellRenderer());
        addCellRenderer("dividend_yield", new DividendYieldCellRenderer());
        addCellRenderer("dividend_date", new ExDividendCellRenderer());
        addCellRenderer("dividend_frequency", new DividendFrequencyCellRenderer());
        addCellRenderer("dividend_per_share", new DividendPerShareCellRenderer());
        addCellRenderer("dividend_next_pay_date", new DividendNextPayDateCellRenderer());
        addCellRenderer("pe_ratio", new PeRatioCellRenderer());
        // The option contract fields follow: days to expiration, expiration, time value, strike,
        // underlying and its price, implied volatility, open interest, and the per-contract greeks
        // from delta to rho.
        addCellRenderer("days_to_expiration", new OptionDaysToExpirationCellRenderer());
        addCellRenderer("expiration", new OptionExpirationCellRenderer());
        addCellRenderer("time_value", new OptionTimeValueCellRenderer());
        addCellRenderer("strike", new OptionStrikeCellRenderer());
        addCellRenderer("underlying", new OptionUnderlyingCellRenderer());
        addCellRenderer("underlying_price", new OptionUnderlyingPriceCellRenderer());
        addCellRenderer("implied_vol", new OptionImpliedVolatilityCellRenderer());
        addCellRenderer("open_interest", new OptionOpenInterestCellRenderer());
        addCellRenderer("delta", new OptionDeltaCellRenderer());
        addCellRenderer("gamma", new OptionGammaCellRenderer());
        addCellRenderer("theta", new OptionThetaCellRenderer());
        addCellRenderer("vega", new OptionVegaCellRenderer());
        addCellRenderer("rho", new OptionRhoCellRenderer());
        // The pos_ keys pair with the OptionPosition renderers, kept apart from the per-contract
        // greeks just above.
        addCellRenderer("pos_delta", new OptionPositionDeltaCellRenderer());
        addCellRenderer("pos_gamma", new OptionPositionGammaCellRenderer());
        addCellRenderer("pos_theta", new OptionPositionThetaCellRenderer());
        addCellRenderer("pos_vega", new OptionPositionVegaCellRenderer());
        addCellRenderer("pos_rho", new OptionPositionRhoCellRenderer());
        // Bond fields close the list. Keys are plain string literals, so a misspelling here is not
        // caught by the compiler.
        addCellRenderer("coupon_rate", new CouponRateCellRenderer());
        addCellRenderer("maturity_date", new MaturityDateCellRenderer());
    }
}
