/*
 * Pairs an account with the folder list read for it; both fields are final, so the pairing cannot
 * change after construction.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.model.LoginSession;

/**
 * The message folders of one account.
 */
public class AccountFolderDO
{
    public final LoginSession.Account account;
    public final GridFolderListDO gridFolderList;

    public AccountFolderDO(LoginSession.Account account, GridFolderListDO gridFolderList)
    {
        this.account = account;
        this.gridFolderList = gridFolderList;
    }
}
