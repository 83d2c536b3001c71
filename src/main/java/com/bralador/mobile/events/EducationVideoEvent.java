/*
 * Carries an education playlist response with OK state, or an error text with ERROR state, in
 * which case response stays null.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.EducationPlaylistResponse;

public class EducationVideoEvent extends DataEvent {
    public EducationPlaylistResponse response;

    public EducationVideoEvent(EducationPlaylistResponse response) {
        super(DataEvent.OK, null);
        this.response = response;
    }

    public EducationVideoEvent(String error) {
        super(DataEvent.ERROR, error);
    }
}
