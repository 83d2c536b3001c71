package com.google.common.eventbus;

import android.util.Log;

/**
 * Logs the cause of exceptions thrown by event handlers instead of propagating them.
 *
 */
public class ThrowingEventBus extends EventBus {

    // Guava now unwraps the handler's InvocationTargetException and hands its cause to the bus's
    // SubscriberExceptionHandler (dispatch(Object, EventHandler) is gone): log it there.
    public ThrowingEventBus() {
        super((Throwable cause, SubscriberExceptionContext context) -> {
            if (cause != null) {
                Log.e("ThrowingEventBus", cause.getMessage(),   cause);         
            }
        });
    }

}
