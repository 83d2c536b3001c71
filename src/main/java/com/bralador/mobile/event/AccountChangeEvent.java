/*
 * Wraps one LoginSession.Account in an immutable public field for receivers.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.LoginSession;

public class AccountChangeEvent {
    public final LoginSession.Account account;
    public AccountChangeEvent(LoginSession.Account account) {
        this.account = account;
    }
}
