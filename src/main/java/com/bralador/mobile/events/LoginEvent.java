package com.bralador.mobile.events;

public class LoginEvent extends DataEvent {

    public LoginEvent() {
        super(DataEvent.OK,null);
    }
    
    /**
     * Always in ERROR state, even when error is null.
     */
    public LoginEvent(String error) {
        super(DataEvent.ERROR, error);
    }

    /**
     * AccountManager posts a LoginEvent only for a log-in the user made (or its failure); no log-in
     * is silent.
     */
    public boolean isSilent() {
        return false;
    }
}
