package com.bralador.mobile3.app;

import android.content.Context;
import android.view.MenuItem;

/**
 * Base menu handler. Subclasses override onActionItemSelected and switch on the item id.
 */
public class MenuHelper {

    private Context mContext;

    public MenuHelper(Context context) {
        mContext = context;
    }

    /**
     * This is a callback function that should be implemented in child classes.
     *
     * @param item The menu item which fired this event. This should be a switch on this item's id.
     *
     * @return True if the event was consumed, false otherwise.
     */
    public boolean onActionItemSelected(MenuItem item) {
        // Consumes nothing, so the event passes on to other handlers.
        return false;
    }
}
