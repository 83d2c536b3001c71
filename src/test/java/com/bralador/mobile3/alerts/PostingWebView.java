package com.bralador.mobile3.alerts;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow of WebView (with @Config(shadows = PostingWebView.class)): Robolectric's WebView
 * records loadUrl only; this one also records the page a screen POSTs to (postUrl) and its body.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    private String postedUrl;
    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postData = data;
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public String getPostData() {
        return postData == null ? null : new String(postData, java.nio.charset.StandardCharsets.UTF_8);
    }
}
