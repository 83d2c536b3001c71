/*
 * Carries a Result wrapping a GridMessageListDO, kept in a public field that callers may reassign.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridMessageListDO;
import com.bralador.mobile.util.Result;

public class AllMessagesStatusEvent {

    public Result<GridMessageListDO> result;

    public AllMessagesStatusEvent(Result<GridMessageListDO> result) {
        this.result = result;
    }

}
