/*
 * Wraps one Result of GridBaseDO in a mutable public field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridBaseDO;
import com.bralador.mobile.util.Result;

public class DeleteMessageEvent {

    public Result<GridBaseDO> result;

    public DeleteMessageEvent(Result<GridBaseDO> result) {
        this.result = result;
    }
}
