/*
 * Empty marker with no state; only its type carries meaning.
 */
package com.bralador.mobile.events;

public class LoggingInEvent {

    public LoggingInEvent() {}
}
