/*
 * Carries a video disclosure response with OK state, or an error text with ERROR state, in which
 * case disclosureResponse stays null.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.VideoDisclosureResponse;

public class DisclosureVideoEvent extends DataEvent {
    public VideoDisclosureResponse disclosureResponse;

    public DisclosureVideoEvent(VideoDisclosureResponse status) {
        super(DataEvent.OK, null);
        this.disclosureResponse = status;
    }

    public DisclosureVideoEvent(String error) {
        super(DataEvent.ERROR, error);
    }
}
