/*
 * Values a price alert can watch; PriceAlert parcels them by ordinal, so constant order matters.
 */
package com.bralador.xplat.core;

public enum PriceAlertFieldType
{
	LAST,
	BID,
	ASK,
	MARK,
	VOL_INDEX,
	FRONT_VOL,
	BACK_VOL,
	VOL_DIFF,
	IMPL_VOL,
	DELTA,
	CLOSE,
	SIZZLE_IDX,
	LAST_OFF_CLOSE,
	VOLUME_INCREASE,
	HIGH_LOW,
	NONE
}
