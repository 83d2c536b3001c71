/*
 * Bundles one Markets Research Overview snapshot: nested headline, sector and event objects, three
 * quote lists and three summary strings. The constructor stores the given references without
 * copying them, and the getters hand the same objects back. writeToParcel writes the fields in a
 * fixed order: the three nested parcelables, then the three lists, then the three strings.
 * CREATOR.createFromParcel reads them back in that same order and passes them to the constructor
 * by position.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/** Contains information regarding Markets Research Overview.
 */
public final class ResearchOverviewData implements android.os.Parcelable {

    final NewsHeadlineItem newsItem;

    final SectorTopBottom sectorTopBottom;

    final Events events;

    final ArrayList<ResearchOverviewQuote> indices;

    final ArrayList<ResearchOverviewQuote> futures;

    final ArrayList<ResearchOverviewQuote> globals;

    final String dowSummary;

    final String sp500Summary;

    final String nasdaqSummary;

    /**
     * Arguments are stored as given, so later changes to a passed list show through its getter and
     * in any parcel written afterwards.
     */
    public ResearchOverviewData(
            @Nonnull NewsHeadlineItem newsItem,
            @Nonnull SectorTopBottom sectorTopBottom,
            @Nonnull Events events,
            @Nonnull ArrayList<ResearchOverviewQuote> indices,
            @Nonnull ArrayList<ResearchOverviewQuote> futures,
            @Nonnull ArrayList<ResearchOverviewQuote> globals,
            @Nonnull String dowSummary,
            @Nonnull String sp500Summary,
            @Nonnull String nasdaqSummary) {
        this.newsItem = newsItem;
        this.sectorTopBottom = sectorTopBottom;
        this.events = events;
        this.indices = indices;
        this.futures = futures;
        this.globals = globals;
        this.dowSummary = dowSummary;
        this.sp500Summary = sp500Summary;
        this.nasdaqSummary = nasdaqSummary;
    }

    @Nonnull
    public NewsHeadlineItem getNewsItem() {
        return newsItem;
    }

    @Nonnull
    public SectorTopBottom getSectorTopBottom() {
        return sectorTopBottom;
    }

    @Nonnull
    public Events getEvents() {
        return events;
    }

    @Nonnull
    public ArrayList<ResearchOverviewQuote> getIndices() {
        return indices;
    }

    @Nonnull
    public ArrayList<ResearchOverviewQuote> getFutures() {
        return futures;
    }

    @Nonnull
    public ArrayList<ResearchOverviewQuote> getGlobals() {
        return globals;
    }

    @Nonnull
    public String getDowSummary() {
        return dowSummary;
    }

    @Nonnull
    public String getSp500Summary() {
        return sp500Summary;
    }

    @Nonnull
    public String getNasdaqSummary() {
        return nasdaqSummary;
    }

    @Override
    public String toString() {
        return "ResearchOverviewData{"
                + "newsItem=" + newsItem
                + ",sectorTopBottom=" + sectorTopBottom
                + ",events=" + events
                + ",indices=" + indices
                + ",futures=" + futures
                + ",globals=" + globals
                + ",dowSummary=" + dowSummary
                + ",sp500Summary=" + sp500Summary
                + ",nasdaqSummary=" + nasdaqSummary
                + "}";
    }

    public static final android.os.Parcelable.Creator<ResearchOverviewData> CREATOR
        = new android.os.Parcelable.Creator<ResearchOverviewData>() {
            @Override
            public ResearchOverviewData createFromParcel(android.os.Parcel in) {
                NewsHeadlineItem _newsItem;
                // Each nested object is read with its own class's loader so that readParcelable
                // can locate that type's CREATOR.
                _newsItem = in.readParcelable(NewsHeadlineItem.class.getClassLoader());

                SectorTopBottom _sectorTopBottom;
                _sectorTopBottom = in.readParcelable(SectorTopBottom.class.getClassLoader());

                Events _events;
                _events = in.readParcelable(Events.class.getClassLoader());

                ArrayList<ResearchOverviewQuote> _indices;
                // Each list starts empty and readList appends the written elements, so a list
                // written with zero entries comes back empty, not null.
                _indices = new ArrayList<ResearchOverviewQuote>();
                in.readList(_indices, ResearchOverviewQuote.class.getClassLoader());

                ArrayList<ResearchOverviewQuote> _futures;
                _futures = new ArrayList<ResearchOverviewQuote>();
                in.readList(_futures, ResearchOverviewQuote.class.getClassLoader());

                ArrayList<ResearchOverviewQuote> _globals;
                _globals = new ArrayList<ResearchOverviewQuote>();
                in.readList(_globals, ResearchOverviewQuote.class.getClassLoader());

                String _dowSummary;
                // The three summaries are read as dowSummary, sp500Summary, then nasdaqSummary,
                // the order writeToParcel uses. Since all three are plain strings, swapping two
                // reads would silently swap their values.
                _dowSummary = in.readString();

                String _sp500Summary;
                _sp500Summary = in.readString();

                String _nasdaqSummary;
                _nasdaqSummary = in.readString();

                return new ResearchOverviewData(_newsItem, _sectorTopBottom, _events, _indices, _futures, _globals, _dowSummary, _sp500Summary, _nasdaqSummary);
            }

            @Override
            public ResearchOverviewData[] newArray(int size) {
                return new ResearchOverviewData[size];
            }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // writeParcelable is passed the caller's flags so the nested objects are written in the
        // same context.
        out.writeParcelable(newsItem, flags);
        out.writeParcelable(sectorTopBottom, flags);
        out.writeParcelable(events, flags);
        // The three quote lists share one element type, so their write order is the only thing
        // that tells them apart when reading. The order indices, futures, globals must match
        // createFromParcel.
        out.writeList(indices);
        out.writeList(futures);
        out.writeList(globals);
        out.writeString(dowSummary);
        out.writeString(sp500Summary);
        out.writeString(nasdaqSummary);
    }
}
