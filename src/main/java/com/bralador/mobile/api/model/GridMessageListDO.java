package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one folder of an account.
 */
public class GridMessageListDO extends GridBaseDO
{
    public long folderId;
    public List<GridMessageDO> messages = new ArrayList<GridMessageDO>();
}
