package com.bralador.mobile.api.model;

import com.bralador.mobile.model.LoginSession;

/**
 * The messages of one folder of one account, as MessagingManager keeps them.
 */
public class AccountMessageDO
{
    public final LoginSession.Account account;
    public final GridMessageListDO gridMessageList;

    public AccountMessageDO(LoginSession.Account account, GridMessageListDO gridMessageList)
    {
        this.account = account;
        this.gridMessageList = gridMessageList;
    }
}
