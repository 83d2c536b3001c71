package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * The key that subscribes the streamer to the account activity of a group of accounts
 * (MessageKey).
 */
@Bind("message-key")
public class MessageKeyDO
{
    public String token;

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("message-key")
        public MessageKeyDO key;
    }
}
