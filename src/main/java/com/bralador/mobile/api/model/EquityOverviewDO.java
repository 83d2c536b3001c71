/*
 * Flat data holder for one symbol's overview: earnings, ownership, valuation, dividend and
 * volatility figures. EnvelopeDO wraps it in an Overview field. It has no logic, and every field
 * starts at Java's default of null, 0 or 0.0.
 */
package com.bralador.mobile.api.model;

public class EquityOverviewDO
{
  public String Symbol;
  public double MostRecentEarningsActualAmt;
  /**
   * These earnings dates are strings, while ShortIntDate, DividendPayableDate and ExDivDate below
   * are longs, so the two kinds need separate handling.
   */
  public String MostRecentEarningsActualDate;
  public String MostRecentEarningsActualFYQtr;
  public String MostRecentEarningsActualRange;
  public String NextEarningsEstDate;
  public double NextEarningsEstAmt;
  public String NextEarningsEstFYQtr;
  public String NextEarningsEstRange;
  public String Industry;
  public String Sector;
  public String BusinessSummary;
  public long SharesOut;
  public long MarketCap;
  public double VolumeAvg10Day;
  public double PercHeldByInst;
  public double ShortIntAsPctFloat;
  public long ShortIntDate;
  public double InstitPercentHeldMRQ;
  public String RatingsBSRatio;
  public String VolumeContext;
  public double PERatio;
  public double EPSTTM;
  public double Beta;
  public String Style;
  public long DividendPayableDate;
  public String DividendFrequency;
  public double DividendYield;
  public double DivPerShare;
  public double AnnualDividend;
  public long ExDivDate;
  public double HistoricalVolatility;
  public double ImpliedVolatility;

  public static class EnvelopeDO
  {
    public EquityOverviewDO Overview;
  }
}
