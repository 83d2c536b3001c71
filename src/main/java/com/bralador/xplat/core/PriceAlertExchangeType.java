/*
 * Exchange choices for a price alert; PriceAlert parcels them by ordinal, so their order matters.
 */
package com.bralador.xplat.core;

public enum PriceAlertExchangeType
{
	BEST,
	CBOE,
	PHLX,
	PSE,
	AMEX,
	ISE,
	BOX,
	NYSE,
	ARCA,
	NASDAQ,
	BATS,
	C2,
	NONE
}
