/*
 * Holds a language and an id, set only through the constructor.
 */
package com.bralador.mobile3.video;

public class TrackItem {
    private String language;

    private String id;

    public TrackItem(String language, String id) {
        this.language = language;
        this.id = id;
    }
}
