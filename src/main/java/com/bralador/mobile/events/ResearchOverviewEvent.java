/*
 * Carries a research overview with OK state, or an error text with ERROR state and a null
 * overview.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.api.model.ResearchOverviewDO;

public class ResearchOverviewEvent extends DataEvent {

    public final ResearchOverviewDO overview;

    public ResearchOverviewEvent(ResearchOverviewDO overview) {
        super(DataEvent.OK, null);
        this.overview = overview;
    }

    public ResearchOverviewEvent(String error) {
        super(DataEvent.ERROR, error);
        this.overview = null;
    }
}
