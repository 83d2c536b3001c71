/*
 * Wraps a research response for one symbol and builds Rating objects from its rating entries when
 * asked. RatingProvider keeps a fixed static table of known providers keyed by id, each with a
 * display name and its list of rating values in the order given.
 */
package com.bralador.mobile.model;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.api.model.ResearchDO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Ratings {

    public static class RatingProvider {

        /**
         * Five strings, each one character shorter than the one before, used as the value scale
         * for the Morningstar entry.
         */
        public static final String[] RATING_STARS = { "\u2605\u2605\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605",
            "\u2605\u2605\u2605", "\u2605\u2605", "\u2605" };

        /**
         * Keys are provider ids; the map is filled once by the static block below and can be read
         * only from this package.
         */
        static final Map<String, RatingProvider> PROVIDERS = Maps.newHashMap();
        static {
            PROVIDERS.put("ResearchTeam",
                    new RatingProvider("Research Team", "Accumulate", "Hold", "Reduce"));
            PROVIDERS.put("CreditSuisse",
                    new RatingProvider("Credit Suisse", "Outperform", "Neutral", "Underperform"));
            PROVIDERS.put("StandardPoors",
                    new RatingProvider("CFRA Capital IQ", "Overweight", "Marketweight", "Underweight"));
            PROVIDERS.put("MorningstarOverall", new RatingProvider("Morningstar", RATING_STARS));
            PROVIDERS.put("Ford",
                    new RatingProvider("Ford Equity Research", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"));
            PROVIDERS.put("Jaywalk",
                    new RatingProvider("Jaywalk Consensus", "Strong Buy", "Buy", "Hold", "Sell", "Strong Sell"));
            PROVIDERS.put("MarketEdgeDaily", new RatingProvider("Market Edge", "Long", "Neutral", "Avoid"));
            PROVIDERS.put("TheStreet", new RatingProvider("TheStreet", "Buy", "Hold", "Sell"));
        }

        public final String name;
        public final List<String> values;

        private RatingProvider(String name, String... ratingValues) {
            this.name = name;
            // Wraps the varargs array in a read-only list view, so callers cannot add or remove
            // values; for example, Ford gets five values and TheStreet gets three.
            this.values = Collections.unmodifiableList(Arrays.asList(ratingValues));
        }
    }

    public static class Rating {
        private final ResearchDO.RatingDO data;

        public Rating(ResearchDO.RatingDO data) {
            this.data = data;
        }

        public String getName() {
            return data.name;
        }

        public String getRatingText() {
            return data.rating;
        }

        public String getDate() {
            return data.ratingDate;
        }

        public String getPdfUrl() {
            return data.pdfUrl;
        }

        public int getRatingValue() {
            return 0;
        }

        public String[] getScale() {
            return null;
        }
    }

    private final ResearchDO data;

    public Ratings(ResearchDO data) {
        this.data = data;
    }

    public String getSymbol() {
        return data.symbol;
    }

    public String getType() {
        return data.symbolType;
    }

    public List<Rating> getRatings() {
        // Copies the map's values into a new list at call time, then returns a lazy transformed
        // view, so each get builds a fresh Rating. Order follows the map's value iteration order,
        // and a null ratings map throws NullPointerException.
        return Lists.transform(Lists.newArrayList(data.ratings.values()), toRating);
    }

    /**
     * Holds no state, so one shared instance serves every Ratings object.
     */
    private static final Function<ResearchDO.RatingDO, Rating> toRating = new Function<ResearchDO.RatingDO, Rating>() {
        @Override
        public Rating apply(ResearchDO.RatingDO input) {
            return new Rating(input);
        }
    };

}
