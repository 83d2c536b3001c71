/*
 * Keeps the session's guests in a HashMap keyed by guest id, so each id maps to at most one guest.
 * The constructors seed the map from a single guest, from nothing, or from a collection.
 */
package lorbelio.io.screenshare.androidsdk;

import android.graphics.Point;

import java.util.Collection;
import java.util.HashMap;

class GuestList {
    HashMap<String,RcrsvGuest> Guests;

    public GuestList(RcrsvGuest g) {
        Guests = new HashMap<String,RcrsvGuest>(){{
            put(g.getId(),g);
        }};
    }

    GuestList(){
        Guests = new HashMap<String,RcrsvGuest>();
    }

    public GuestList(Collection<RcrsvGuest> collection) {
        Guests = new HashMap<String,RcrsvGuest>();
        // When two guests in the collection share an id, the later one replaces the earlier.
        for (RcrsvGuest g : collection) {
            Guests.put(g.getId(),g);
        }
    }

    void clearList(){
        Guests.clear();
    }

    /**
     * A null id returns null and leaves the map unchanged. Otherwise a new RcrsvGuest is always
     * built and replaces any entry with that id, so no fields from an earlier guest are merged in.
     */
    RcrsvGuest addOrUpdateGuest(String guestId, String gName, String gEmail, Point snapshotDimensions, Boolean isScreenSharingMe, Boolean isCallingMe, Boolean isTextingMe) {
        if (guestId == null) {
            return null;
        }
        RcrsvUtil.Log("Guest does not exist creating and returing that one ");
        RcrsvGuest guest = new RcrsvGuest(guestId, gName, gEmail, snapshotDimensions, isScreenSharingMe, isCallingMe, isTextingMe);
        Guests.put(guestId,guest);
        return guest;
    }

    RcrsvGuest removeGuest(String guestId){
        if(guestId == null){
            RcrsvUtil.Log("Got an invalid guest id when trying to remove from guestList");
            return null;
        }
        // Returns the removed guest, or null if no guest had that id.
        return Guests.remove(guestId);
    }

}
