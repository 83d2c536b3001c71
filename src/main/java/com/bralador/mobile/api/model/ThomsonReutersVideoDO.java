package com.bralador.mobile.api.model;

import java.util.HashMap;

/**
 * One video of a Thomson Reuters playlist (JSON). startDate is in seconds since the epoch;
 * relatedObjects holds the video's tags by kind.
 */
public class ThomsonReutersVideoDO
{
    public String id;
    public String name;
    public String description;
    public long startDate;
    public String thumbnailUrl;
    public HashMap<String, Object> relatedObjects = new HashMap<String, Object>();
}
