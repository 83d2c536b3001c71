/*
 * Carries a Result wrapping a list of AccountFolderDO, kept in a public field that callers may
 * reassign.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.AccountFolderDO;
import com.bralador.mobile.util.Result;

import java.util.List;

public class AllFolderStatusEvent {

    public Result<List<AccountFolderDO>> result;

    public AllFolderStatusEvent(Result<List<AccountFolderDO>> result) {
        this.result = result;
    }

}
