package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The message folders of an account (inbox, sent, deleted ...) with their counts.
 */
public class GridFolderListDO extends GridBaseDO
{
    public List<GridFolderDO> folders = new ArrayList<GridFolderDO>();

    public static class GridFolderDO
    {
        public long folderId;
        public String folderName;
        public int messageCount;
        public int unreadCount;
    }
}
