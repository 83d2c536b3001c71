package com.bralador.mobile.events;

import com.bralador.mobile.model.LoginSession.Account;

/**
 * Posted when the active account switches; carries both the new account and the one it replaced.
 */
public class AccountChangeEvent {

    private final Account mAccount;
    private final Account mOldAccount;
    
    public AccountChangeEvent(Account account, Account oldAccount) {
        mAccount = account;
        mOldAccount = oldAccount;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Returns the account value before the account switch.
     * 
     * @return The account value before the switch.
     */
    public Account getOldAccount() {
        return mOldAccount;
    }
}
