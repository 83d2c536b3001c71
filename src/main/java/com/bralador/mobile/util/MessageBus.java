/*
 * Wraps a Guava EventBus so that events reach subscribers on the Android main thread. Posts made
 * on the main thread are dispatched at once, while posts from other threads are queued through a
 * Handler on the main looper that all instances share. An Iterable event is taken apart and each
 * element is posted on its own, recursively, so subscribers receive the elements rather than the
 * collection.
 */
package com.bralador.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.eventbus.EventBus;

import java.util.Iterator;

public class MessageBus {

    private final EventBus bus;

    /**
     * Static, so every MessageBus instance and every postRunnable caller uses the same main-looper
     * queue.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static final Handler getHandler() {
        return HANDLER;
    }

    public MessageBus() {
        bus = new EventBus();
    }

    public void subscribe(Object object) {
        if (object != null) {
            bus.register(object);
        }
    }

    /**
     * Guava throws IllegalArgumentException for an object that was never registered; that case is
     * logged and ignored, so repeated unsubscribes do not crash.
     */
    public void unsubscribe(Object object) {
        try {
            if (object != null) {
              bus.unregister(object);
            }
        } catch (IllegalArgumentException e) {
          Log.w("MessageBus", "unsubscribing a non-subscriber "+object, e);
        }
    }

    public void postEvent(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            postEventImpl(event);
        } else {
            postNextEvent(event);
        }
    }

    /**
     * Always defers, even on the main thread, so the event is delivered only after the current
     * main-looper message finishes.
     */
    public void postNextEvent(final Object event) {
        if (event == null) {
            return;
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                postEventImpl(event);
            }
        });
    }

    /**
     * Nested Iterables are flattened depth-first, so a List of Lists delivers only the leaf
     * objects, in iteration order.
     */
    private void postEventImpl(Object event) {
        if (event instanceof Iterable<?>) {
            final Iterable<?> events = (Iterable<?>) event;

            Iterator<?> eventsItr = events.iterator();
            while (eventsItr.hasNext()) {
                postEventImpl(eventsItr.next());
            }
        } else {
            bus.post(event);
        }
    }

    public void postRunnable(Runnable runner) {
        if (runner == null) {
            return;
        }
        
        HANDLER.post(runner);
    }
}
