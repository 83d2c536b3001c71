package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The performance of the market sectors (Quote/SectorPerformance, JSON): change today, over a
 * month and over a year, in percent.
 */
public class SectorPerformanceDO
{
    public List<SectorQuoteDO> Sectors = new ArrayList<SectorQuoteDO>();

    public static class SectorQuoteDO
    {
        public String Symbol;
        public String Name;
        public double ChangePct;
        public double ChangePct1M;
        public double ChangePct1Y;
    }
}
