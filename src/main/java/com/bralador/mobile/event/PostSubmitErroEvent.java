/*
 * Holds one error message, set at construction and read back through getError.
 */
package com.bralador.mobile.event;

public class PostSubmitErroEvent {
    private String error;

    public PostSubmitErroEvent(String message) {
        this.error = message;
    }

    public String getError() {
        return error;
    }
}
