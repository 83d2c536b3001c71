/*
 * Keeps unread, urgent and important counts per account number; accounts starts as an empty list,
 * so a new instance reads no accounts rather than null.
 */
package com.bralador.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Message counts of each account of the user.
 */
public class GridMessageCountsDO extends GridBaseDO
{
    public List<GridAccountCountsDO> accounts = new ArrayList<GridAccountCountsDO>();

    public static class GridAccountCountsDO
    {
        public String accountNumber;
        public int unreadMessageCount;
        public int urgentCount;
        public int importantCount;
    }
}
