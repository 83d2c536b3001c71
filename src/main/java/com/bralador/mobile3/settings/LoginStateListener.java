package com.bralador.mobile3.settings;

/**
 * Implemented by settings that refresh their display when the login state changes.
 */
public interface LoginStateListener {
    /**
     * Receives the new login state; implementations refresh their displayed values.
     */
    void onLoginStateChanged(boolean loggedIn);
}
