/*
 * Per-date counts of earnings, IPO, conference call, split and dividend events. EnvelopeDO holds
 * them in an Events list that starts empty.
 */
package com.bralador.mobile.api.model;

import com.google.common.collect.Lists;

import java.util.List;

public class EventCountsDO
{
  public long Date;
  public int Earnings;
  public int IPOs;
  public int ConferenceCalls;
  public int Splits;
  public int Dividends;

  public static class EnvelopeDO
  {
    public List<EventCountsDO> Events;

    public EnvelopeDO()
    {
      Events = Lists.newArrayList();
    }
  }

}
