/*
 * Carries an account plus an optional message, both in final fields.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.LoginSession;

public class CheckingStatusEvent {
    public final LoginSession.Account account;
    public final String message;

    /**
     * Delegates with a null message, so receivers must check message for null.
     */
    public CheckingStatusEvent(LoginSession.Account account) {
        this(account, null);
    }

    public CheckingStatusEvent(LoginSession.Account account, String message) {
        this.account = account;
        this.message = message;
    }
}
