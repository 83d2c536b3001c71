/*
 * A fixed set of news event sources that NewsEventsAlert lists in its sources field, ending with
 * NONE.
 */
package com.bralador.xplat.core;

public enum NewsEventSource {
  CFRA,

  CREDIT_SUISSE,

  RESEARCH_TEAM,

  THE_STREET,

  BENZINGA,

  BUSINESS_WIRE,

  CNBC,

  DOW_JONES,

  GLOBE_NEWS_WIRE,

  IBINVESTOR,

  MARKET_WIRE,

  MIDNIGHT_TRADER,

  PR_NEWS_WIRE,

  REUTERS,

  NONE;
}
