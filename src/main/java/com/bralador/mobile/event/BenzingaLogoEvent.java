/*
 * Pairs a ticker string with a LogoUrl; both public fields stay mutable after construction.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.benzingalogos.LogoUrl;

public class BenzingaLogoEvent {
    public LogoUrl logoUrl;
    public String ticker;

    public BenzingaLogoEvent(LogoUrl logoUrl, String ticker) {
        this.logoUrl = logoUrl;
        this.ticker = ticker;
    }
}
