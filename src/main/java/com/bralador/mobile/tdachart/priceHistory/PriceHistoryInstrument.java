package com.bralador.mobile.tdachart.priceHistory;

/**
 * The base interface for a chart instrument. This is a marker interface intended to be used
 * to provide the contract to sub-interfaces.
 */
public interface PriceHistoryInstrument
{

}
