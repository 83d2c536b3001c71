package com.bralador.mobile.events;

import com.bralador.mobile.api.model.AdvisorInfoDO;

/**
 * Event for storing {@link AdvisorInfoDO} data when the Advisor status of a
 * user is received.
 */
public class AdvisorInfoEvent {

    /**
     * Public and final, so subscribers read the data directly without a getter.
     */
    public final AdvisorInfoDO advisorInfo;

    public AdvisorInfoEvent(AdvisorInfoDO advisorInfo) {
        this.advisorInfo = advisorInfo;
    }
}
