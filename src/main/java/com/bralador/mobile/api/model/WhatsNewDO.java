/*
 * Describes a whats-new document as annotated fields: Bind names the element feeding a field or
 * class, BindAttr an attribute and BindText an element's text. Repeated page and previous-release
 * elements go into lists that start empty rather than null.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.mobile.api.binding.BindAttr;
import com.bralador.mobile.api.binding.BindText;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@Bind("whats-new")
public class WhatsNewDO {

    @Bind("version")
    public String version;

    @Bind("page")
    public List<PageDO> page = new ArrayList<PageDO>();

    @Bind("current-release")
    public ReleaseDO currentRelease;

    @Bind("important-features")
    public String importantFeatures;

    @Bind("previous-release")
    public List<ReleaseDO> previousReleases = new ArrayList<ReleaseDO>();

    @Bind("css-style")
    public String cssStyle;

    /**
     * Unlike the other data fields, it carries no binding annotation.
     */
    public URL baseUrl;

    /**
     * Also the type of currentRelease, though its own annotation names previous-release.
     */
    @Bind("previous-release")
    public static class ReleaseDO {

        @Bind("version")
        public String version;

        @Bind("release-date")
        public String releaseDate;

        @Bind("body")
        public String body;

        @Override
        public String toString() {
            return "ReleaseDO" +
                "[version=" + version +
                ",releaseDate=" + releaseDate +
                ",body=" + body +
                "]";
        }

    }

    @Bind("page")
    public static class PageDO {

        @BindAttr("src")
        public String src;

        @BindText
        public String body;

        @Override
        public String toString() {
            // Prints src when it is set and the body text otherwise.
            return src != null ? "PageDO" +
                "[src=" + src +
                "]" : "PageDO" +
                    "[body=" + body +
                    "]";
        }

    }

    @Override
    public String toString() {
        return "WhatsNewDO" +
        "[version=" + version +
        ",page=" + page +
        ",currentRelease=" + currentRelease +
        ",importantFeatures=" + importantFeatures +
        ",previousReleases=" + previousReleases +
        "]";
    }

}
