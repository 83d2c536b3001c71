/*
 * Base for result events: a fixed state of OK (0), LOADING (1) or ERROR (-1), an optional error
 * text and a settable server status code. hasData, isLoading and isError each compare the state
 * with one constant, so a state outside those three makes all of them false.
 */
package com.bralador.mobile.events;

public class DataEvent {
    public static final int OK = 0;
    public static final int LOADING = 1;
    public static final int ERROR = -1;
    
    private final int state;
    private final String error;
    /**
     * Left at 0 by the two-argument constructor; public and changeable after construction.
     */
    public int statusCode;

    public DataEvent(int aState, String aError) {
        this.state=aState;
        this.error=aError;
    }
    
    public DataEvent(int aState, String aError, int serverCode) {
        this.state=aState;
        this.error=aError;
        statusCode = serverCode;
    }

    public boolean hasData() {
        return (state == OK);
    }

    public boolean isLoading() {
        return (state == LOADING);
    }

    public boolean isError() {
        return (state == ERROR);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getState() {
        return state;
    }
    
    public String getError() {
        return error;
    }
}
