// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.backend.ovp;

import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.backend.base.OnMediaLoadCompletion;
import com.kaltura.playkit.connect.ResultElement;

/** Answers with a media entry for the entry id, holding one progressive source, on a worker thread. */
public class KalturaOvpMediaProvider {
    private SimpleOvpSessionProvider sessionProvider;
    private String entryId;

    public KalturaOvpMediaProvider setSessionProvider(SimpleOvpSessionProvider sessionProvider) { this.sessionProvider = sessionProvider; return this; }
    public KalturaOvpMediaProvider setEntryId(String entryId) { this.entryId = entryId; return this; }

    public void load(final OnMediaLoadCompletion completion) {
        new Thread(() -> {
            if (entryId == null || sessionProvider == null) {
                completion.onComplete(new ResultElement<>(null, new ResultElement.ErrorElement("no entry id")));
                return;
            }
            PKMediaEntry entry = new PKMediaEntry().setId(entryId);
            entry.getSources().add(new PKMediaSource().setId(entryId).setMediaFormat(PKMediaFormat.mp4_clear)
                    .setUrl(sessionProvider.baseUrl + "/p/" + sessionProvider.partnerId + "/entryId/" + entryId));
            completion.onComplete(new ResultElement<>(entry, null));
        }).start();
    }
}
