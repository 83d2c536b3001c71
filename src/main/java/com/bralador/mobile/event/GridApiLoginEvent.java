/*
 * Carries the Result of a grid API login, holding its GridSsoDO token in ssoToken.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.GridSsoDO;
import com.bralador.mobile.util.Result;

public class GridApiLoginEvent {
    
    public Result<GridSsoDO> ssoToken;
    
    public GridApiLoginEvent(Result<GridSsoDO> ssoToken)
    {
        this.ssoToken = ssoToken;
    }
}
