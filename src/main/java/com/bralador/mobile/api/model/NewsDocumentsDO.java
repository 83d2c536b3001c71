package com.bralador.mobile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A page of news headlines (News/Documents, JSON): Matches is the number of headlines that match
 * the request, RowCount the number on this page.
 */
public class NewsDocumentsDO
{
    public int Matches;
    public int RowCount;
    public List<NewsHeadlineDO> Documents = new ArrayList<NewsHeadlineDO>();

    /**
     * One headline. DocumentDate is in milliseconds since the epoch; Hot is non-zero for a
     * breaking story; HeadlineOnly is 1 when the story has no body, else 0. Headlines sort newest
     * first.
     */
    public static class NewsHeadlineDO implements Comparable<NewsHeadlineDO>
    {
        public String DocumentKey;
        public String Headline;
        /** The headline cut for small cells; may be absent. */
        public String ShortHeadline;
        public String Teaser;
        public String Source;
        public String SourceId;
        public String Image;
        public long DocumentDate;
        public int Hot;
        public int HeadlineOnly;
        public List<String> Ticker = new ArrayList<String>();

        public Date getDocumentDate()
        {
            return new Date(DocumentDate);
        }

        public String getShortHeadline()
        {
            return ShortHeadline != null ? ShortHeadline : Headline;
        }

        @Override
        public int compareTo(NewsHeadlineDO other)
        {
            return Long.compare(other.DocumentDate, DocumentDate);
        }

        @Override
        public String toString()
        {
            return "NewsHeadlineDO[" + DocumentKey + ": " + Headline + "]";
        }
    }

    /**
     * A whole story (News/Document): the headline's fields and the body. The body may be replaced
     * by a formatted form of itself once it has been parsed.
     */
    public static class NewsStoryDO extends NewsHeadlineDO implements Parcelable
    {
        public String Body;
        private transient CharSequence formattedBody;

        public NewsStoryDO()
        {
        }

        /**
         * Kept across screen re-creation: the fields as sent, the body in its formatted form.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(DocumentKey);
            dest.writeString(Headline);
            dest.writeString(ShortHeadline);
            dest.writeString(Teaser);
            dest.writeString(Source);
            dest.writeString(SourceId);
            dest.writeString(Image);
            dest.writeLong(DocumentDate);
            dest.writeInt(Hot);
            dest.writeInt(HeadlineOnly);
            dest.writeStringList(Ticker);
            dest.writeString(Body);
            android.text.TextUtils.writeToParcel(formattedBody, dest, flags);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Parcelable.Creator<NewsStoryDO> CREATOR = new Parcelable.Creator<NewsStoryDO>()
        {
            @Override
            public NewsStoryDO createFromParcel(Parcel in)
            {
                NewsStoryDO story = new NewsStoryDO();
                story.DocumentKey = in.readString();
                story.Headline = in.readString();
                story.ShortHeadline = in.readString();
                story.Teaser = in.readString();
                story.Source = in.readString();
                story.SourceId = in.readString();
                story.Image = in.readString();
                story.DocumentDate = in.readLong();
                story.Hot = in.readInt();
                story.HeadlineOnly = in.readInt();
                story.Ticker = new ArrayList<String>();
                in.readStringList(story.Ticker);
                story.Body = in.readString();
                story.formattedBody = android.text.TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                return story;
            }

            @Override
            public NewsStoryDO[] newArray(int size)
            {
                return new NewsStoryDO[size];
            }
        };

        public CharSequence getBody()
        {
            return formattedBody != null ? formattedBody : Body;
        }

        public void updateBody(CharSequence body)
        {
            formattedBody = body;
        }

        /**
         * True when the service answered with its "Story not found." body (or with no body)
         * instead of a story.
         */
        public boolean isStoryNotFound()
        {
            return Body == null || "Story not found.".equals(Body.trim());
        }
    }
}
