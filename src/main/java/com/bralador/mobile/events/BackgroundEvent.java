/*
 * Carries a single flag copied from the constructor argument, read through inBack.
 */
package com.bralador.mobile.events;

public class BackgroundEvent {

    public final boolean inBack;

    public BackgroundEvent(boolean background) {
        inBack = background;
    }
}
