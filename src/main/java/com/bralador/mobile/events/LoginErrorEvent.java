/*
 * Carries a login error message in an immutable public field.
 */
package com.bralador.mobile.events;

public class LoginErrorEvent {
    public final String error;

    public LoginErrorEvent(String error) {
        this.error = error;
    }
}
