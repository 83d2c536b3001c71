package com.bralador.mobile.api.model;

/**
 * One attachment with its content.
 */
public class GridAttachmentsDO extends GridBaseDO
{
    public GridAttachmentDO attachment;
}
