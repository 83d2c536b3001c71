/*
 * Carries the streamer's address and the credentials that open it, bound from a "streamer-info"
 * element. EnvelopeDO is the amtd wrapper, and its info field holds this object; error is kept
 * beside the fields for a failed request.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * Where the streamer runs and the credentials that open it (StreamerInfo).
 */
@Bind("streamer-info")
public class StreamerInfoDO
{
    @Bind("streamer-url")
    public String streamerUrl;
    public String token;
    public long timestamp;
    @Bind("cd-domain-id")
    public String cdDomainId;
    public String usergroup;
    @Bind("access-level")
    public String accessLevel;
    public String acl;
    @Bind("app-id")
    public String appId;
    public String authorized;
    public String error;

    /**
     * Reading the amtd envelope yields this object through info.
     */
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("streamer-info")
        public StreamerInfoDO info;
    }
}
