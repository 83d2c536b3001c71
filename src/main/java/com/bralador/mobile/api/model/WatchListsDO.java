/*
 * Binding models for the server's watchlist replies: the watchlists of an account, and the answers
 * to create, edit and delete. Each reply is read through its own envelope class bound to the
 * "amtd" root. Each envelope extends AmtdMessageDO and holds its payload under the element its
 * Bind names. The payload carries the account id and either a WatchListDO or, for a delete, only
 * the list id.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.List;

/**
 * The watchlists of an account (GetWatchlists), and the answers of CreateWatchlist,
 * EditWatchlist and DeleteWatchlist.
 */
@Bind("watchlist-list")
public class WatchListsDO
{
    @Bind("account-id")
    public String accountId;
    @Bind("watchlists")
    public List<WatchListDO> watchlists = new ArrayList<WatchListDO>();

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("watchlist-list")
        public WatchListsDO lists;
    }

    /**
     * The list the server made, with its new id.
     */
    @Bind("create-watchlist")
    public static class CreatedDO
    {
        @Bind("account-id")
        public String accountId;
        @Bind("watchlist")
        public WatchListDO created;
    }

    @Bind("amtd")
    public static class CreatedEnvelopeDO extends AmtdMessageDO
    {
        @Bind("create-watchlist")
        public CreatedDO list;
    }

    @Bind("edit-watchlist")
    public static class EditedDO
    {
        @Bind("account-id")
        public String accountId;
        @Bind("watchlist")
        public WatchListDO edited;
    }

    @Bind("amtd")
    public static class EditedEnvelopeDO extends AmtdMessageDO
    {
        @Bind("edit-watchlist")
        public EditedDO list;
    }

    @Bind("delete-watchlist")
    public static class DeletedDO
    {
        @Bind("account-id")
        public String accountId;
        /**
         * A delete answers with the removed list's id alone; no WatchListDO is bound here.
         */
        @Bind("list-id")
        public long listId;
    }

    @Bind("amtd")
    public static class DeletedEnvelopeDO extends AmtdMessageDO
    {
        @Bind("delete-watchlist")
        public DeletedDO list;
    }
}
