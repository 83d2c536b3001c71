/*
 * The no-argument form gives OK state with a null account; the error form keeps the given account
 * and error text.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.LoginSession.Account;

public class WatchListsLoadedEvent extends DataEvent {
    
    private Account account;
    
    public WatchListsLoadedEvent() {
        super(DataEvent.OK,null);
    }
    
    public WatchListsLoadedEvent(Account account, String error) {
        super(DataEvent.ERROR,error);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
