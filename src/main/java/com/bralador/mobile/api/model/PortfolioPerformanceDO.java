package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The make-up of a fund (Quote/PortfolioPerformance, JSON): its sectors and top holdings, in
 * percent of assets, with the dates (milliseconds) the figures are as of.
 */
public class PortfolioPerformanceDO
{
    public String Symbol;
    public String Name;
    public double ChangePct;
    public List<SectorDO> Sectors = new ArrayList<SectorDO>();
    public List<HoldingDO> Holdings = new ArrayList<HoldingDO>();

    /**
     * IsSuper is non-zero for a super-sector that groups others.
     */
    public static class SectorDO
    {
        public String Name;
        public double PctAssets;
        public int IsSuper;
        public long AsOfDate;
    }

    public static class HoldingDO
    {
        public String Symbol;
        public String Name;
        public double PctAssets;
        public double YTDReturn;
        public long YTDReturnAsOfDate;
    }
}
