package com.bralador.mobile.api.model;

/**
 * An attachment of a message center message; content (Base64) is sent only when the attachment
 * itself is asked for.
 */
public class GridAttachmentDO
{
    public long messageId;
    public long attachmentId;
    public String name;
    public String contentType;
    public long size;
    public String content;
}
