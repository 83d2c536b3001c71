/*
 * Carries a Result wrapping a GridFolderListDO, stored unchanged in a reassignable public field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridFolderListDO;
import com.bralador.mobile.util.Result;

public class FolderStatusEvent {

    public Result<GridFolderListDO> result;

    public FolderStatusEvent(Result<GridFolderListDO> result) {
        super();
        this.result = result;
    }

}
