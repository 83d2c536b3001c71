/*
 * Models event data as nested maps. Symbols maps a string key to a SymbolDataDO, whose Events map
 * goes from a string key to an EventDataDO. Each EventDataDO holds five typed lists: dividends,
 * splits, earnings, IPOs and conference calls. The leaf classes are plain field holders, and each
 * carries a Date and a Type.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class EventsDO
{
  public String StartDate;
  public String EndDate;
  public int Status;
  /**
   * Final, so the map instance is fixed after construction. Contents change by putting entries
   * into it, not by replacing the field.
   */
  public final Map<String, SymbolDataDO> Symbols;

  public EventsDO()
    {
        Symbols = Maps.newHashMap();
    }

  public static class SymbolDataDO
  {
    public int Status;
    public final Map<String, EventDataDO> Events;

    public SymbolDataDO()
    {
      Events = Maps.newHashMap();
    }
  }

  public static class EventDataDO
  {
    public final List<DividendDO> Dividends;
    public final List<SplitDO> Splits;
    public final List<EarningsDO> Earnings;
    public final List<IpoDO> IPO;
    public final List<ConferenceCallDO> ConferenceCalls;

    /**
     * Every list is created here, so an EventDataDO with no events has five empty lists rather
     * than nulls. super() only calls Object's constructor, which Java would also do without it.
     */
    public EventDataDO()
    {
      super();
      Dividends = Lists.newArrayList();
      Splits = Lists.newArrayList();
      Earnings = Lists.newArrayList();
      IPO = Lists.newArrayList();
      ConferenceCalls = Lists.newArrayList();
    }
  }

  public static class DividendDO
  {
    public long Date;
    public String Type;
    public long DeclarationDate;
    public long RecordDate;
    public long PaymentDate;
    public long ExDividendDate;
    public double PaymentAmount;
  }

  public static class SplitDO
  {
    public long Date;
    public String Type;
    public long ExDistributionDate;
    public long DeclarationDate;
    public long RecordDate;
    public long PaymentDate;
    public String SplitRatio;
    /**
     * Kept as a String, not a boolean.
     */
    public String StartDateIsEst;
  }

  public static class EarningsDO
  {
    public long Date;
    public String Type;
    public double Actual;
    public double EarningsCurQEst;
    public double EarningsCurQLow;
    public double EarningsCurQHigh;
    public double PrevQtrEstimate;
    public double PrevQtrPctChange;
  }

  public static class IpoDO
  {
    public long Date;
    public String Type;
    public long FilingDate;
    public String ProposedTicker;
    public String Exchange;
    public int NumberOfShares;
    public long AmtOfferingSize;
    public double AmtExpPriceLow;
    public double AmtExpPriceHigh;
  }

  public static class ConferenceCallDO
  {
    public long Date;
    public String Type;
    public String EventName;
    /**
     * Typed as java.net.URL, so it holds a URL object, not raw text.
     */
    public URL CallURL;
  }
}
