// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Delivers each emitted event to the listeners registered for its type, in order. */
public class EventEmitter {
    private final List<Object[]> listeners = new ArrayList<>();

    public int on(String type, EventListener listener) {
        listeners.add(new Object[]{type, listener});
        return listeners.size() - 1;
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) event.properties.putAll(properties);
        for (Object[] entry : new ArrayList<>(listeners)) {
            if (type.equals(entry[0])) ((EventListener) entry[1]).processEvent(event);
        }
    }

    public void emit(String type) { emit(type, null); }
}
