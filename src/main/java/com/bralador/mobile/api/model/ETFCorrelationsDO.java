/*
 * Holds ETF correlation results: a list of quotes, each with its symbol, name and a list of
 * correlated ETFs with their volume and correlation values.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class ETFCorrelationsDO
{
  public List<QuoteDO> Quotes;

  public ETFCorrelationsDO()
  {
    // Lists start empty rather than null, so callers can add to them or iterate right after
    // construction.
    Quotes = Lists.newArrayList();
  }
  
  public static class QuoteDO
  {
    public String Symbol;
    public String Name;
    public List<CorrelatedDO> MostCorrelated;
    
    public QuoteDO()
    {
      MostCorrelated = Lists.newArrayList();
    }
  }
  
  public static class CorrelatedDO
  {
    public String ETFSymbol;
    public String Name;
    public double AvgDailyVolume;
    public double Correlation;
  }
}
