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
}
