/*
 * Static accessors for UI preferences kept in the shared SettingsManager: the last chosen news
 * source, stored by id, and the news font size.
 */
package com.bralador.mobile3.settings;

import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile3.R;

public class UISettings {
    /**
     * Font bounds and default; setNewsFontSize stores the given size as is, without clamping to
     * these limits.
     */
    public static final int NEWS_FONT_DEF = 18;
    public static final int NEWS_FONT_MAX = 26;
    public static final int NEWS_FONT_MIN = 12;

    private static SettingsManager sm() {
        return Base.getSettingsManager();
    }

    public static MarkitApi.NewsSource getLastNewsSource() {
        // With nothing stored, a null id is passed to getFromId.
        return MarkitApi.NewsSource.getFromId(sm().getStringSetting(R.string.pref_data_news_source, null, false));
    }

    public static void setLastNewsSource(final MarkitApi.NewsSource newsSource) {
        // Passing null clears the stored source by writing a null id.
        sm().putStringSetting(R.string.pref_data_news_source,
                newsSource != null ? newsSource.id : null, false);
    }

    public static int getNewsFontSize() {
        return sm().getIntegerSetting(R.string.pref_data_news_font_size, NEWS_FONT_DEF);
    }

    public static void setNewsFontSize(final int size) {
        sm().putIntegerSetting(R.string.pref_data_news_font_size, size);
    }
}
