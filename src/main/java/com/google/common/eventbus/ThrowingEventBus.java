package com.google.common.eventbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Logs the cause of exceptions thrown by event handlers instead of propagating them.
 *
 */
public class ThrowingEventBus extends EventBus {

    @Override
    protected void dispatch(Object event, EventHandler wrapper) {
        try {
            wrapper.handleEvent(event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                Log.e("ThrowingEventBus", cause.getMessage(),   cause);         
            }
        }
    }

}
