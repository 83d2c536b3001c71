/*
 * Read-only view over one sector performance record that returns its name, symbol and three change
 * percentages straight from the wrapped fields.
 */
package com.bralador.mobile.model;

import com.bralador.mobile.api.model.SectorPerformanceDO;

public class SectorQuote {

    /**
     * Stored as given; if the record is null, every getter throws NullPointerException.
     */
    private final SectorPerformanceDO.SectorQuoteDO data;

    public SectorQuote(SectorPerformanceDO.SectorQuoteDO data) {
        this.data = data;
    }

    public String getName() {
        return data.Name;
    }

    public String getSymbol() {
        return data.Symbol;
    }

    /**
     * @return the shortterm
     */
    public double getChangePercent() {
        return data.ChangePct;
    }

    /**
     * @return the oneYear
     */
    public double getYearChangePercent() {
        return data.ChangePct1Y;
    }

    /**
     * @return the oneMonth
     */
    public double getMonthChangePercent() {
        return data.ChangePct1M;
    }

}
