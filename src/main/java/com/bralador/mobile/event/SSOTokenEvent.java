/*
 * Carries a Result wrapping a TokenStringDO from an SSO token request, in a public field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.api.model.TokenStringDO;
import com.bralador.mobile.util.Result;

public class SSOTokenEvent {
    public Result<TokenStringDO> result;

    public SSOTokenEvent(Result<TokenStringDO> result) {
        super();
        this.result = result;
    }

}
