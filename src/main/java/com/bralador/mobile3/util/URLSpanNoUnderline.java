/*
 * Draws a URL link with the usual URLSpan styling but without an underline.
 */
package com.bralador.mobile3.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Hides underline from url links
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call runs first so that the next line overrides its underline setting.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
