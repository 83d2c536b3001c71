// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.backend.base;

import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.connect.ResultElement;

public interface OnMediaLoadCompletion {
    void onComplete(ResultElement<PKMediaEntry> response);
}
