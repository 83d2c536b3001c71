/*
 * Holds one session participant: fixed id, name, email and host flag, plus a position and joined
 * and hidden flags that package code updates through setters. The data lives in fields rather than
 * map entries, even though the class extends HashMap.
 */
package lorbelio.io.screenshare.androidsdk;

import android.graphics.Point;

import java.util.HashMap;

public class RcrsvGuest extends HashMap {
    private String id;
    private String name;
    private String email;
    private Point coords;
    private Boolean isHost;
    private Boolean hasJoined;
    private Boolean isHidden;

    void setCoords(Point coords) {
        this.coords = coords;
    }

    void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    String description() {
        // Needs coords and isHost non-null, since both are turned into strings directly.
        return String.format("RcrsvGuest: %s, (%s), host? %s, email: %s", name, coords.toString(), isHost.toString(), email);
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }

    public Point getCoords() {
        return this.coords;
    }

    public Boolean getIsHost() {
        return this.isHost;
    }

    public Boolean getHasJoined() {
        return this.hasJoined;
    }

    public Boolean getIsHidden() {
        return this.isHidden;
    }

    /**
     * Derived from id alone, so guests with equal ids give equal values; id must be non-null.
     */
    int hashValue() {
        return this.id.hashCode();
    }

    RcrsvGuest(String id, String name, String email, int initialX, int initialY, boolean isHost, boolean hasJoined, boolean isHidden) {
        super();
        this.id = id;
        this.name = name;
        this.email = email;
        this.coords = new Point(initialX, initialY);
        this.isHost = isHost;
        this.hasJoined = hasJoined;
        this.isHidden = isHidden;
    }
    RcrsvGuest(String id, String name, String email, Point coords, Boolean isHost, boolean hasJoined, boolean isHidden) {
        super();
        this.id = id;
        this.name = name;
        this.email = email;
        // Stores the given Point itself, so later changes to that Point show up in coords.
        this.coords = coords;
        this.isHost = isHost;
        this.hasJoined = hasJoined;
        this.isHidden = isHidden;
    }
}
