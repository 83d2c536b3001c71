package com.bralador.mobile.event;

import com.bralador.mobile.model.LoginSession;

/**
 * The BankingStatusEvent is posted whenever a banking related event results in a successful request.  It notifies
 * subscribers to update the associated view to reflect this.
 */
public class BankingStatusEvent {

    /**
     * Action codes for actionType run from 0 to 4; -1 means no action was given.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_ACTIVATE = 2;
    public static final int ACTION_DEACTIVATE = 3;
    public static final int ACTION_CANCEL = 4;

    public final LoginSession.Account account;
    public final int actionType;
    public final String message;

    /**
     * Default Constructor.
     * @param account The account the banking request was made for.
     */
    public BankingStatusEvent(LoginSession.Account account) {
        this.account = account;
        this.actionType = -1;
        this.message = null;
    }

    public BankingStatusEvent(LoginSession.Account account, int actionType, String message) {
        this.account = account;
        this.actionType = actionType;
        this.message = message;
    }

}
