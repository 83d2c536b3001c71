/*
 * Carries a Result wrapping GridMessageDetailDO message details, stored as passed in a mutable
 * public field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridMessageDetailDO;
import com.bralador.mobile.util.Result;

public class MessageDetailsEvent   {

    public Result<GridMessageDetailDO> result;

    public MessageDetailsEvent(Result<GridMessageDetailDO> result) {
        super();
        this.result = result;
    }
    
}
