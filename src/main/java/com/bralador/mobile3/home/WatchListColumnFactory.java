/*
 * Registers the watch list's column keys, each with its own cell renderer, on top of the shared
 * ColumnFactory base. The constructor first hands the context to the base class. It then passes
 * "symbol" to setFixedColumns and makes forty-three addCellRenderer calls, each with a distinct
 * key. DEFAULT_COLUMNS names six of those keys as one comma-separated string, so the constant and
 * the registrations must use the same spellings.
 */
package com.bralador.mobile3.home;

import android.content.Context;

import com.bralador.mobile3.customColumns.AskCellRenderer;
import com.bralador.mobile3.customColumns.AssetTypeCellRenderer;
import com.bralador.mobile3.customColumns.BidAskSizeCellRenderer;
import com.bralador.mobile3.customColumns.BidCellRenderer;
import com.bralador.mobile3.customColumns.CloseCellRenderer;
import com.bralador.mobile3.customColumns.ColumnFactory;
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
import com.bralador.mobile3.customColumns.MarginableCellRenderer;
import com.bralador.mobile3.customColumns.MarkChangeCellRenderer;
import com.bralador.mobile3.customColumns.MarkChangePctCellRenderer;
import com.bralador.mobile3.customColumns.OpenCellRenderer;
import com.bralador.mobile3.customColumns.OptionDaysToExpirationCellRenderer;
import com.bralador.mobile3.customColumns.OptionDeltaCellRenderer;
import com.bralador.mobile3.customColumns.OptionExpirationCellRenderer;
import com.bralador.mobile3.customColumns.OptionGammaCellRenderer;
import com.bralador.mobile3.customColumns.OptionImpliedVolatilityCellRenderer;
import com.bralador.mobile3.customColumns.OptionOpenInterestCellRenderer;
import com.bralador.mobile3.customColumns.OptionRhoCellRenderer;
import com.bralador.mobile3.customColumns.OptionStrikeCellRenderer;
import com.bralador.mobile3.customColumns.OptionThetaCellRenderer;
import com.bralador.mobile3.customColumns.OptionTimeValueCellRenderer;
import com.bralador.mobile3.customColumns.OptionUnderlyingCellRenderer;
import com.bralador.mobile3.customColumns.OptionUnderlyingPriceCellRenderer;
import com.bralador.mobile3.customColumns.OptionVegaCellRenderer;
import com.bralador.mobile3.customColumns.PeRatioCellRenderer;
import com.bralador.mobile3.customColumns.VolumeCellRenderer;
import com.bralador.mobile3.customColumns.WatchlistDescriptionCellRenderer;
import com.bralador.mobile3.customColumns.WatchlistMarkCellRenderer;
import com.bralador.mobile3.customColumns.WatchlistSymbolCellRenderer;
import com.bralador.mobile3.customColumns.YearHighCellRenderer;
import com.bralador.mobile3.customColumns.YearLowCellRenderer;

/**
 * Adds no fields or methods beyond the constant; the class only fills the base class from its
 * constructor.
 */
public class WatchListColumnFactory extends ColumnFactory {

    /**
     * The list is comma-separated with no spaces. Each of its six keys (last, change, change_pct,
     * volume, bid, ask) is registered below, so renaming a key in the constructor means renaming
     * it here too.
     */
    public static final String DEFAULT_COLUMNS = "last,change,change_pct,volume,bid,ask";

    /**
     * Every construction creates a new instance of each renderer, so this code never shares
     * renderer objects between two factories.
     */
    public WatchListColumnFactory(Context context) {
        super(context);

        // "symbol" is the only key that is both passed to setFixedColumns and given a renderer. It
        // is left out of DEFAULT_COLUMNS, so it does not depend on that string.
        setFixedColumns("symbol");
        addCellRenderer("symbol", new WatchlistSymbolCellRenderer());
        addCellRenderer("last", new LastCellRenderer());
        // The bare "change" and "change_pct" keys map to the LastChange renderers. The mark_chg
        // pair further down uses separate MarkChange renderers, so a change key without a prefix
        // belongs to the last-price family.
        addCellRenderer("change", new LastChangeDollarCellRenderer());
        addCellRenderer("change_pct", new LastChangePercentCellRenderer());
        // "mark" uses the watch-list-specific WatchlistMarkCellRenderer, like "symbol" and "desc",
        // while its two change keys reuse the plain MarkChange renderers.
        addCellRenderer("mark", new WatchlistMarkCellRenderer());
        addCellRenderer("mark_chg", new MarkChangeCellRenderer());
        addCellRenderer("mark_chg_pct", new MarkChangePctCellRenderer());
        addCellRenderer("volume", new VolumeCellRenderer());
        addCellRenderer("last_size", new LastTradeSizeCellRenderer());
        addCellRenderer("trade_time", new LastTradeTimeCellRenderer());
        addCellRenderer("bid", new BidCellRenderer());
        addCellRenderer("ask", new AskCellRenderer());
        // "ba_size" maps to one combined BidAskSizeCellRenderer instead of a separate size key for
        // bid and for ask.
        addCellRenderer("ba_size", new BidAskSizeCellRenderer());
        addCellRenderer("open", new OpenCellRenderer());
        addCellRenderer("close", new CloseCellRenderer());
        addCellRenderer("high", new HighCellRenderer());
        addCellRenderer("low", new LowCellRenderer());
        addCellRenderer("year_high", new YearHighCellRenderer());
        addCellRenderer("year_low", new YearLowCellRenderer());
        addCellRenderer("desc", new WatchlistDescriptionCellRenderer());
        addCellRenderer("exchange", new ExchangeCellRenderer());
        addCellRenderer("marginable", new MarginableCellRenderer());
        addCellRenderer("asset_type", new AssetTypeCellRenderer());
        addCellRenderer("dividend_amount", new DividendAmountCellRenderer());
        addCellRenderer("dividend_yield", new DividendYieldCellRenderer());
        // "dividend_date" maps to ExDividendCellRenderer, which does not follow the key's name.
        // "dividend_next_pay_date" has its own renderer, so the two date keys must not be swapped.
        addCellRenderer("dividend_date", new ExDividendCellRenderer());
        addCellRenderer("dividend_frequency", new DividendFrequencyCellRenderer());
        addCellRenderer("dividend_per_share", new DividendPerShareCellRenderer());
        addCellRenderer("dividend_next_pay_date", new DividendNextPayDateCellRenderer());
        addCellRenderer("pe_ratio", new PeRatioCellRenderer());
        // From here to the end, every key except "pe_ratio" above maps to an Option-prefixed
        // renderer, even though the keys themselves carry no option prefix.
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
        // "rho" is the last registration. A new column needs its own addCellRenderer call here,
        // plus an entry in DEFAULT_COLUMNS if it should appear by default.
        addCellRenderer("rho", new OptionRhoCellRenderer());
    }
}
