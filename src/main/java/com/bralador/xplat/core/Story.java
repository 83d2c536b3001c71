/*
 * Immutable record of one story: a numeric id, six required strings including two hero image URLs,
 * an optional publish date and an integer readtime. writeToParcel writes the id, the strings, a
 * presence byte with optional epoch milliseconds for the date, and then readtime. CREATOR reads in
 * that order, so readtime sits after the date's variable-length section.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 Represents the details associated to a given story id
*/
public final class Story implements Parcelable
{
    final long storyId;
    final String hed;
    final String storyUrl;
    final String teaser;
    final String heroXsUrl;
    final String heroSmUrl;
    final String byline;
    /**
     * The only nullable field; the others are primitives or marked Nonnull.
     */
    final Date publishDate;
    /**
     * Stored as given; no unit or range is enforced here.
     */
    final int readtime;

    public Story(long storyId,
                 @Nonnull String hed,
                 @Nonnull String storyUrl,
                 @Nonnull String teaser,
                 @Nonnull String heroXsUrl,
                 @Nonnull String heroSmUrl,
                 @Nonnull String byline,
                 @CheckForNull Date publishDate,
                 int readtime)
    {
        this.storyId = storyId;
        this.hed = hed;
        this.storyUrl = storyUrl;
        this.teaser = teaser;
        this.heroXsUrl = heroXsUrl;
        this.heroSmUrl = heroSmUrl;
        this.byline = byline;
        // The Date is kept by reference, so later changes to the caller's Date show through
        // getPublishDate.
        this.publishDate = publishDate;
        this.readtime = readtime;
    }

    public long getStoryId()
    {
        return storyId;
    }

    @Nonnull public String getHed()
    {
        return hed;
    }

    @Nonnull public String getStoryUrl()
    {
        return storyUrl;
    }

    @Nonnull public String getTeaser()
    {
        return teaser;
    }

    @Nonnull public String getHeroXsUrl()
    {
        return heroXsUrl;
    }

    @Nonnull public String getHeroSmUrl()
    {
        return heroSmUrl;
    }

    @Nonnull public String getByline()
    {
        return byline;
    }

    @CheckForNull public Date getPublishDate()
    {
        return publishDate;
    }

    public int getReadtime()
    {
        return readtime;
    }

    @Override
    public String toString()
    {
        return "Story{" +
                "storyId=" + storyId +
                ",hed=" + hed +
                ",storyUrl=" + storyUrl +
                ",teaser=" + teaser +
                ",heroXsUrl=" + heroXsUrl +
                ",heroSmUrl=" + heroSmUrl +
                ",byline=" + byline +
                ",publishDate=" + publishDate +
                ",readtime=" + readtime +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The long id is written first and read first; primitives need no presence byte because
        // they cannot be null.
        dest.writeLong(storyId);
        dest.writeString(hed);
        dest.writeString(storyUrl);
        dest.writeString(teaser);
        dest.writeString(heroXsUrl);
        dest.writeString(heroSmUrl);
        dest.writeString(byline);
        // For example, a story without a publish date writes byte 0 and then readtime, while one
        // with a date writes 1, its milliseconds, and then readtime.
        if (publishDate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(publishDate.getTime());
        }
        dest.writeInt(readtime);
    }

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        public Story createFromParcel(Parcel in) {
            long storyId = in.readLong();
            String hed = in.readString();
            String storyUrl = in.readString();
            String teaser = in.readString();
            String heroXsUrl = in.readString();
            String heroSmUrl = in.readString();
            String byline = in.readString();
            Date publishDate;
            // Only byte 1 triggers reading the millisecond long; otherwise the next int read is
            // readtime, which keeps the stream aligned.
            if (in.readByte() == 1) {
                publishDate = new Date(in.readLong());
            } else {
                publishDate = null;
            }
            // Must come after the date section, matching the write order, or readtime would pick
            // up part of the date value.
            int readtime = in.readInt();
            return new Story(storyId, hed, storyUrl, teaser, heroXsUrl, heroSmUrl, byline, publishDate, readtime);
        }

        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
    // End Parcelable support
}
