/*
 * Reads a research XML document with a pull parser into one ResearchDO, keeping the symbol and
 * symbol type and grouping the other values into named ratings. A tag that ends with one of
 * ResearchApi.SUFFIXES is split into a rating name and a suffix; the name selects a RatingDO
 * through d.getRating and the suffix group decides which of its fields the tag text fills. Once
 * the document ends, ratings that never received a non-empty rating value are dropped. An XML or
 * I/O error yields null instead of a partial result, and the reader is closed on every path.
 */
package com.bralador.mobile.api;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.impl.ResearchApiImpl;
import com.bralador.mobile.api.model.ResearchDO;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ResearchXMLParser {

    public static ResearchDO parse(Reader content) {
        ResearchDO d = new ResearchDO();

        try {
            XmlPullParserFactory f = XmlPullParserFactory.newInstance();
            XmlPullParser p = f.newPullParser();

            p.setInput(content);

            int e = p.getEventType();
            while (e != XmlPullParser.END_DOCUMENT) {
                switch (e) {
                    case XmlPullParser.START_TAG : {
                        final String tag = p.getName();

                        if ("Symbol".equals(tag)) {
                            // Ratings copy d.symbol when their value is read, so only ratings
                            // appearing after the Symbol tag get a symbol name.
                            d.symbol = ResearchApiImpl.getText(p);
                        }

                        if ("SymbolType".equals(tag)) {
                            d.symbolType = ResearchApiImpl.getText(p);
                        }

                        // Takes the first suffix in SUFFIXES iteration order that the tag ends
                        // with, or null; if one suffix ends with another, their order decides the
                        // split.
                        String suffix = Iterables.find(ResearchApi.SUFFIXES, new Predicate<String>(){
                            @Override
                            public boolean apply(String element) {
                                return tag.endsWith(element);
                            }
                        }, null);
                        if (suffix != null) {
                            // Were Date a suffix, a tag XyzDate would give the name Xyz.
                            String name = tag.substring(0, tag.length() - suffix.length());
                            ResearchDO.RatingDO rating = d.getRating(name);
                            // The flag is set as soon as such a tag appears, even if the rating is
                            // later dropped for lack of data.
                            if (name.contains("MarketEdge")) {
                                rating.shouldDisplayAsWebPage = true;
                            }
                            String value = ResearchApiImpl.getText(p);

                            // The suffix groups are tested in this order and the first group
                            // holding the suffix wins.
                            if (ResearchApi.RATING_SUFFIXES.contains(suffix)) {
                                if (!Strings.isNullOrEmpty(value)) {
                                    rating.rating = value;
                                    // Only a non-empty rating value marks the rating as one the
                                    // cleanup below keeps.
                                    rating.hasData = true;
                                    rating.symbolName = d.symbol;
                                    if (suffix.contains("ETF")) {
                                        rating.isETF = true;
                                    }
                                }
                            }
                            else if (ResearchApi.DATE_SUFFIXES.contains(suffix)) {
                                if (!Strings.isNullOrEmpty(value)) {
                                    rating.ratingDate = value;
                                }
                            }
                            else if (ResearchApi.REPORT_SUFFIXES.contains(suffix)) {
                                if (!Strings.isNullOrEmpty(value)) {
                                    rating.reportUrl = value;
                                }
                            }
                            else if (ResearchApi.PDFURL_SUFFIXES.contains(suffix)) {
                                if (!Strings.isNullOrEmpty(value)) {
                                    rating.pdfUrl = value;
                                }
                            }
                            else if (ResearchApi.SCALE_SUFFIXES.contains(suffix)) {
                                if (!Strings.isNullOrEmpty(value)) {
                                    // " A, B ,C" becomes ["A", "B", "C"].
                                    String[] scale = value.split(",");
                                    for (int i = 0; i < scale.length; i++) {
                                        scale[i] = scale[i].trim();
                                    }
                                    rating.scale = scale;
                                }
                            }
                        }
                        break;
                    }
                }
                // next moves to the following event; tags and events not matched above are passed
                // over this way.
                e = p.next();
            }

            // Iterating a snapshot of the values lets entries be removed from d.ratings during the
            // loop.
            for (ResearchDO.RatingDO rating : Lists.newArrayList(d.ratings.values())) {
                if (!rating.hasData) {
                    d.ratings.remove(rating.name);
                }
            }

            return d;
        }
        catch (XmlPullParserException ex) {
            // A malformed document gives null, so callers must handle null rather than a partial
            // ResearchDO.
            return null;
        }
        catch (IOException ex) {
            return null;
        }
        finally {
            try {
                content.close();
            }
            catch (IOException e) {
                // A failure while closing is discarded and does not change the value already
                // returned.
                Util.devNull(e);
            }
        }
    }

}
