/*
 * Reports whether a LOAD_INFO or SAVE_TERMS step succeeded, through a type code and a success
 * flag.
 */
package com.bralador.mobile.event;

public class CheckingInfoEvent {

    public static final int LOAD_INFO = 0;
    public static final int SAVE_TERMS = 1;
    public int type;
    public boolean success;

    public CheckingInfoEvent(int type, boolean success) {
        this.type = type;
        this.success = success;
    }
}
