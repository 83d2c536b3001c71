package com.bralador.mobile.api.model;

/**
 * One message with its text and attachment list.
 */
public class GridMessageDetailDO extends GridBaseDO
{
    public GridMessageDO message;
}
