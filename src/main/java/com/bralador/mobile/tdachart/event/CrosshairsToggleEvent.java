package com.bralador.mobile.tdachart.event;

/**
 * An event indicating whether crosshairs are toggled on or off.
 */
public class CrosshairsToggleEvent {

    /** Indicates whether crosshairs are toggled on or off */
    public final boolean state;

    /**
     * Immutable: state is final and set only here.
     */
    public CrosshairsToggleEvent(boolean state) {
        this.state = state;
    }
}
