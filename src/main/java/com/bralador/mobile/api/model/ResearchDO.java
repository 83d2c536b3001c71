package com.bralador.mobile.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analyst ratings of one symbol (rating.asp, read by ResearchXMLParser): one RatingDO per
 * rating provider, by provider name, in the order the answer names them.
 */
public class ResearchDO
{
    public String symbol;
    public String symbolType;
    public Map<String, RatingDO> ratings = new LinkedHashMap<String, RatingDO>();

    /**
     * The rating of the provider named, made empty on first use.
     */
    public RatingDO getRating(String name)
    {
        RatingDO rating = ratings.get(name);
        if (rating == null)
        {
            rating = new RatingDO();
            rating.name = name;
            ratings.put(name, rating);
        }
        return rating;
    }

    /**
     * One provider's rating, with its date, the report and PDF links and the scale of its
     * possible values.
     */
    public static class RatingDO
    {
        public String name;
        public String rating;
        public String ratingDate;
        public String reportUrl;
        public String pdfUrl;
        public String symbolName;
        public String[] scale;
        public boolean hasData;
        public boolean isETF;
        public boolean shouldDisplayAsWebPage;

        public String getPdfUrl()
        {
            return pdfUrl;
        }
    }
}
