/*
 * Mirrors the clip answer as nested classes. EnvelopeDO holds a result status and a data part; the
 * data part lists the clips; each clip has one StreamFormatsDO with its format entries, and each
 * entry its streams. Streams carry protocol and bitrate through BindAttr and their text through
 * BindText, and thumbnails carry a type and text the same way. The lists start empty, not null.
 */
package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.mobile.api.binding.BindAttr;
import com.bralador.mobile.api.binding.BindText;

import java.util.ArrayList;
import java.util.List;

/**
 * Market video clips (XML): each clip with its stream formats and thumbnails.
 */
public class VideoClipsDO
{
    @Bind("response")
    public static class EnvelopeDO
    {
        public ResultDO result;
        public DataDO data;
    }

    @Bind("result")
    public static class ResultDO
    {
        public String status;
    }

    @Bind("data")
    public static class DataDO
    {
        @Bind("clips")
        public List<ClipDO> clips = new ArrayList<ClipDO>();
    }

    @Bind("clip")
    public static class ClipDO
    {
        /**
         * Held as an int, unlike the string fields around it.
         */
        public int id;
        public String title;
        public String description;
        public String owner;
        public String publishDate;
        public StreamFormatsDO streamFormats;
        @Bind("thumbnails")
        public List<ThumbnailDO> thumbnails = new ArrayList<ThumbnailDO>();
    }

    @Bind("streamFormats")
    public static class StreamFormatsDO
    {
        @Bind("format")
        public List<FormatDO> format = new ArrayList<FormatDO>();
    }

    @Bind("streamFormat")
    public static class FormatDO
    {
        @BindAttr("type")
        public String type;
        @Bind("stream")
        public List<StreamDO> stream = new ArrayList<StreamDO>();
    }

    @Bind("stream")
    public static class StreamDO
    {
        @BindAttr("protocol")
        public String protocol;
        /**
         * Held as an int.
         */
        @BindAttr("bitrate")
        public int bitrate;
        @BindText
        public String streamText;
    }

    @Bind("thumbnail")
    public static class ThumbnailDO
    {
        @BindAttr("type")
        public String type;
        @BindText
        public String thumbNailText;
    }
}
