/*
 * Carries a list of SectorQuote objects; the given list reference is stored as is.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.SectorQuote;

import java.util.List;

public class SectorQuoteEvent {
    public final List<SectorQuote> sectors;

    public SectorQuoteEvent(List<SectorQuote> sectors) {
        this.sectors = sectors;
    }
}
