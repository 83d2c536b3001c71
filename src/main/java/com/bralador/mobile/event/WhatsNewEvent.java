/*
 * Wraps a WhatsNewDO payload in a final public field for delivery.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.WhatsNewDO;

public class WhatsNewEvent {
    public final WhatsNewDO data;

    public WhatsNewEvent(WhatsNewDO data) {
        this.data = data;
    }
}
