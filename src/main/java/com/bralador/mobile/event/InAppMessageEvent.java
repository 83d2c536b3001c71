package com.bralador.mobile.event;

import com.bralador.mobile.api.model.InAppMessageDO;

/**
 * Posts an event when an in-app message response has been received. The receiver is responsible for handling
 * this data and deciding if the message should be displayed, or if there was an error.
 */
public class InAppMessageEvent {

    public final InAppMessageDO data;

    /**
     * data is stored as given, so receivers must handle both a missing message and an error
     * response.
     */
    public InAppMessageEvent(InAppMessageDO data) {
        this.data = data;
    }

}
