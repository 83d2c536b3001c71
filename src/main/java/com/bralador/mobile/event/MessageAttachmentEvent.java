/*
 * Carries a Result wrapping GridAttachmentsDO attachment data, stored as passed in a mutable
 * public field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridAttachmentsDO;
import com.bralador.mobile.util.Result;

public class MessageAttachmentEvent {

    public Result<GridAttachmentsDO> result;

    public MessageAttachmentEvent(Result<GridAttachmentsDO> result) {
        super();
        this.result = result;
    }

}
