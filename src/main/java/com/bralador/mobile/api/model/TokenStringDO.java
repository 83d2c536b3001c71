package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * A single-sign-on token made from the user's credentials (CreateTokenString), handed to web
 * pages that take the session over.
 */
@Bind("create-token-string")
public class TokenStringDO
{
    @Bind("token-string")
    public String token;
    @Bind("user-id")
    public String userId;

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("create-token-string")
        public TokenStringDO wrapper;
    }
}
