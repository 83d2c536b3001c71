package com.bralador.mobile.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.api.model.ResearchDO;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ResearchApiImplTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void ratingsXmlAndNewsJsonFromTheResearchServiceAreParsed() throws Exception {
        ResearchDO ratings = ApiFactory.getInstance().getResearchApi().getRatings("AAPL");
        assertEquals("AAPL", ratings.symbol);
        assertFalse(ratings.ratings.isEmpty());
        for (ResearchDO.RatingDO rating : ratings.ratings.values()) {
            assertTrue(rating.hasData);
            assertEquals("AAPL", rating.symbolName);
            assertTrue(rating.reportUrl, rating.reportUrl.endsWith("/AAPL"));
        }

        // getNewsDocuments is called on the implementation class, hence the cast; the assertion
        // below caps the headlines at 5, the same number passed as one of its arguments.
        NewsDocumentsDO news = ((ResearchApiImpl) ApiFactory.getInstance().getResearchApi())
                .getNewsDocuments(false, Collections.singletonList("MSFT"), null, null, 0, 5, 7, 0, null);
        assertFalse(news.Documents.isEmpty());
        assertTrue(news.Documents.size() <= 5);
        for (NewsDocumentsDO.NewsHeadlineDO headline : news.Documents) {
            assertTrue(headline.Ticker.toString(), headline.Ticker.contains("MSFT"));
        }
    }

    @Test
    public void ratingsParserDropsEmptyRatingsAndGivesNullForBrokenXml() {
        // One provider has a rating; the other has only a report URL and an empty rating, so the
        // map keeps a single entry.
        ResearchDO ratings = ResearchApiImpl.ResearchXMLParser.parse(new StringReader(
                "<Ratings><Symbol>IBM</Symbol><FordStockRating>Buy</FordStockRating>"
                        + "<TheStreetStockRating></TheStreetStockRating><TheStreetStockReportURL>http://x/r</TheStreetStockReportURL></Ratings>"));
        assertEquals(1, ratings.ratings.size());
        assertEquals("Buy", ratings.ratings.values().iterator().next().rating);

        // Truncated XML gives null instead of an exception, so callers must check the result.
        assertNull(ResearchApiImpl.ResearchXMLParser.parse(new StringReader("<Ratings><Symbol>IBM</Sym")));
    }

    @Test
    public void packageRatingsParserKeepsTheScale() throws Exception {
        // the api package's own ratings parser, package-private
        java.lang.reflect.Method parse = Class.forName("com.bralador.mobile.api.ResearchXMLParser")
                .getDeclaredMethod("parse", java.io.Reader.class);
        parse.setAccessible(true);
        ResearchDO ratings = (ResearchDO) parse.invoke(null, new StringReader(
                "<Ratings><Symbol>IBM</Symbol><FordStockRating>Buy</FordStockRating><FordScale>Sell, Hold ,Buy</FordScale></Ratings>"));
        // The map key is the part of the element name before StockRating, and the scale text is
        // split at commas with spaces trimmed, so "Sell, Hold ,Buy" gives three words.
        assertEquals("Buy", ratings.ratings.get("Ford").rating);
        assertArrayEquals(new String[]{"Sell", "Hold", "Buy"}, ratings.ratings.get("Ford").scale);
    }
}
