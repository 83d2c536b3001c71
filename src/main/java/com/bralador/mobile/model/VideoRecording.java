package com.bralador.mobile.model;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.model.VideoClipsDO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wrapper object to encapsulate and provide access to <code>VideoClip</code> data object. Also provides
 * <code>POPULAR</code> and <code>CNBC</code> video recordings classification functionality.
 */
public class VideoRecording
{
    public static final String POPULAR = "Most Popular";
    public static final String CNBC = "CNBC";
    public static final String MARKET = "Market";

    private final VideoClipsDO.ClipDO data;

    public VideoRecording(VideoClipsDO.ClipDO data)
    {
        this.data = data;
    }

	public String getTitle()
	{
		return data.title;
	}

    public int getId()
    {
        return data.id;
    }

    public String getDescription()
    {
        return data.description;
    }

    public String getSource()
    {
        return data.owner;
    }

    /**
     * Reads publishDate as GMT and formats it in New York time. For example, 17:30:00 GMT shows as
     * 5:30:00 PM GMT's 12:30:00 PM EST in winter and 1:30:00 PM EDT in summer.
     */
    public String getPublishDateAsString()
    {
        TimeZone est = TimeZone.getTimeZone("America/New_York");

        // internal date format, received in GMT
        SimpleDateFormat internalDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);
        internalDateFormat.setTimeZone(est);

        // external date format to display in EST
        SimpleDateFormat externalDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a z", Locale.US);
        externalDateFormat.setTimeZone(est);

        Date date;
        try
        {
            // The appended " GMT" fills the z field, so the parse uses GMT and the formatter's own
            // zone does not apply.
            date = internalDateFormat.parse(data.publishDate + " GMT");
        }
        catch (ParseException e)
        {
            // Unparseable input falls back to the current time, so this never returns null.
            date = new Date();
        }

        return externalDateFormat.format(date);
    }

    /**
     * Returns the date that the video was published. May return null if it is unknown.
     * @return the date that the video was published. May return null if it is unknown.
     */
    public Date getPublishDate()
    {
        Date date;

        // The string is read as GMT, matching getPublishDateAsString.
        SimpleDateFormat internalDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        internalDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try
        {
            date = internalDateFormat.parse(data.publishDate);
        }
        catch (ParseException e)
        {
            date = null;
        }

        return date;
    }

    /**
     * Picks the highest-bitrate http stream of the first mp4 format. Throws
     * IndexOutOfBoundsException when there is no mp4 format or that format has no http stream.
     */
    public String getVideoUrl()
    {
        // filter for http streams
        Predicate<VideoClipsDO.StreamDO> filterStream = new Predicate<VideoClipsDO.StreamDO>()
        {
            public boolean apply(VideoClipsDO.StreamDO stream)
            {
                return stream.protocol.equalsIgnoreCase("http");
            }
        };

        // filter for mp4 stream formats
        Predicate<VideoClipsDO.FormatDO> filterFormat = new Predicate<VideoClipsDO.FormatDO>()
        {
            public boolean apply(VideoClipsDO.FormatDO format)
            {
                return format.type.equalsIgnoreCase("mp4");
            }
        };

        // find the mp4 stream format
        List<VideoClipsDO.FormatDO> f = Lists.newArrayList(Iterables.filter(data.streamFormats.format, filterFormat));

        // find all http streams in mp4 format
        List<VideoClipsDO.StreamDO> s = Lists.newArrayList(Iterables.filter(f.get(0).stream, filterStream));

        // sort by bitrate descending
        Collections.sort(s, new Comparator<VideoClipsDO.StreamDO>()
        {
            // Explicit comparisons give descending order. Collections.sort is stable, so among
            // equal bitrates the first one listed wins. For example, bitrates 400, 1200 and 800
            // select 1200.
            public int compare(VideoClipsDO.StreamDO o1, VideoClipsDO.StreamDO o2)
            {
                if (o1.bitrate > o2.bitrate)
                {
                    return -1;
                }
                else if (o1.bitrate < o2.bitrate)
                {
                    return 1;
                }

                return 0;
            }
        });

        // grab the stream with the highest bitrate
        return s.get(0).streamText;
    }

    public String getThumbnailUrl()
    {
        // filter for small thumbnails
        Predicate<VideoClipsDO.ThumbnailDO> filter = new Predicate<VideoClipsDO.ThumbnailDO>()
        {
            public boolean apply(VideoClipsDO.ThumbnailDO thumbnail)
            {
                return thumbnail.type.equalsIgnoreCase("small");
            }
        };

        // select thumbnail
        List<VideoClipsDO.ThumbnailDO> t = Lists.newArrayList(Iterables.filter(data.thumbnails, filter));

        // Takes the first thumbnail whose type is small, ignoring case, and throws when there is
        // none.
        return t.get(0).thumbNailText;
    }

	@Override
	public boolean equals(Object obj)
	{
	    // Only the clip id counts, so PopularVideos and CNBCVideos wrapping the same clip are
	    // equal. hashCode uses the same id.
	    if (obj instanceof VideoRecording)
	    {
	        return this.getId() == ((VideoRecording)obj).getId();
	    }
		return false;
	}

	@Override
	public int hashCode()
	{
		return new Integer(this.getId()).hashCode();
	}

    /**
     * Returns the display status for the video.
     * @return the display status for the video.
     */
    public String getDisplayStatus()
    {
        // Base label. PopularVideos returns POPULAR and CNBCVideos returns CNBC instead.
        return MARKET;
    }

    public static class PopularVideos extends VideoRecording
    {
        public PopularVideos(VideoClipsDO.ClipDO cdo)
        {
            super(cdo);
        }

        /**
        * {@inheritDoc}
        */
        @Override
        public String getDisplayStatus()
        {
            return POPULAR;
        }
    }

    public static class CNBCVideos extends VideoRecording
    {
        public CNBCVideos(VideoClipsDO.ClipDO cdo)
        {
            super(cdo);
        }

        /**
        * {@inheritDoc}
        */
        @Override
        public String getDisplayStatus()
        {
            return CNBC;
        }
    }
}
