/*
 * Carries one Movers object in a final field.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.Movers;

public class MoversUpdateEvent {
    public final Movers movers;

    public MoversUpdateEvent(Movers movers) {
        this.movers = movers;
    }
}
