// Stand-in for the Brightcove player SDK (not served by any registry): only the members the app
// calls, enough for the video screen to run; it plays nothing.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
