/*
 * Reports a change to an account's balances or positions, or a failure to load them, and passes a
 * status and a message to DataEvent, which are 0 and null on success and -1 and the error text on
 * failure.
 */
package com.bralador.mobile.events;

import com.bralador.mobile.model.Balances;
import com.bralador.mobile.model.LoginSession;

public class BalanceEvent extends DataEvent {
    /**
     * These are bit flags that type may combine; for example 3 (BALANCES | POSITIONS) makes both
     * isBalanceChange and isPositionChange return true.
     */
    public final static int BALANCES = 1;
    public final static int POSITIONS = 2;

    private final LoginSession.Account account;
    private final Balances balances;
    private final int type;

    public BalanceEvent(LoginSession.Account account, Balances balances, int type) {
        // status 0: success
        super(0, null);
        this.account = account;
        this.balances = balances;
        this.type = type;
    }

    public BalanceEvent(LoginSession.Account account, String error, int type) {
        // status -1: error
        super(-1, error);
        this.account = account;
        // Error events carry no Balances, so getBalances returns null for them.
        this.balances = null;
        this.type = type;
    }

    public boolean isBalanceChange() {
        return (this.type & BALANCES) == BALANCES;
    }

    public boolean isPositionChange() {
        return (this.type & POSITIONS) == POSITIONS;
    }

    public int getType() {
        return this.type;
    }

    public LoginSession.Account getAccount() {
        return this.account;
    }

    public Balances getBalances() {
        return this.balances;
    }
}
