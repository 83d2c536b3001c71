/*
 * Carries a single LoginSession account in a final field set once at construction.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.LoginSession;

public class AccountActivityEvent {

    public final LoginSession.Account account;

    public AccountActivityEvent(LoginSession.Account account) {
        this.account = account;
    }

}
