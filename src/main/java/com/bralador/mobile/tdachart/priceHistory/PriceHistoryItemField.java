/*
 * Names a price bar's values; VAxis asks a series for the Volume range.
 */
package com.bralador.mobile.tdachart.priceHistory;

public enum PriceHistoryItemField {
    Open,
    Close,
    High,
    Low,
    Volume
}
