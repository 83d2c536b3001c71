package com.bralador.xplat.standin;

import com.bralador.xplat.core.DailyMarketUpdateCallback;
import com.bralador.xplat.core.DailyMarketUpdateResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.Rating;
import com.bralador.xplat.core.RatingCallback;
import com.bralador.xplat.core.RatingResponse;
import com.bralador.xplat.core.ResearchApi;
import com.bralador.xplat.core.Story;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the native core's ResearchApi (see StandInCore): both calls read the research back
 * end in the background and answer on the main thread, as the native core does.
 * getDailyMarketUpdate: GET {svc:research}/dailymarketupdate (the stories, newest first);
 * getRatings: GET {svc:research}/rating.asp?symbol= (the providers' ratings XML), one Rating a
 * provider with the provider's scale (best first) and the index of its rating on it.
 * An HTTP failure answers the ErrorResponse.
 */
public class StandInResearchApi extends ResearchApi {
    /** The providers' rating scales, best first; "stars" providers rate 5 (best) to 1. */
    private static final HashMap<String, ArrayList<String>> SCALES = new HashMap<>();

    static {
        SCALES.put("ResearchTeam", new ArrayList<>(Arrays.asList("Accumulate", "Hold", "Reduce")));
        SCALES.put("Ford", new ArrayList<>(Arrays.asList("Strong Buy", "Buy", "Hold", "Sell", "Strong Sell")));
        SCALES.put("Jaywalk", new ArrayList<>(Arrays.asList("Strong Buy", "Buy", "Hold", "Sell", "Strong Sell")));
        SCALES.put("MarketEdgeDaily", new ArrayList<>(Arrays.asList("Long", "Neutral", "Avoid")));
        SCALES.put("TheStreet", new ArrayList<>(Arrays.asList("Buy", "Hold", "Sell")));
    }

    private final StandInCore core;

    public StandInResearchApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void getRatings(@Nonnull String symbol, @CheckForNull final RatingCallback callback) {
        core.runInBackground("ratings", () -> {
            RatingResponse response;
            HashMap<String, String> query = new HashMap<>();
            query.put("symbol", symbol);
            HttpResponse http = get("/rating.asp", query);
            if (failed(http)) {
                response = new RatingResponse(new ArrayList<>(), error(http));
            } else {
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(http.getData().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                    HashMap<String, String> values = new HashMap<>();
                    NodeList nodes = root.getChildNodes();
                    ArrayList<String> tags = new ArrayList<>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            values.put(node.getNodeName(), node.getTextContent().trim());
                            tags.add(node.getNodeName());
                        }
                    }
                    ArrayList<Rating> ratings = new ArrayList<>();
                    SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    for (String tag : tags) {
                        if (!tag.endsWith("Rating")) continue;
                        String prefix = tag.substring(0, tag.length() - "Rating".length());
                        String provider = prefix.replaceAll("(Stock|ETF)$", "");
                        String value = values.get(tag);
                        ArrayList<String> scale = SCALES.get(provider);
                        if (scale == null) {
                            scale = new ArrayList<>(Arrays.asList("5", "4", "3", "2", "1"));
                        }
                        String date = values.get(prefix + "RatingDate");
                        String pdf = values.get(prefix + "PDFURL");
                        ratings.add(new Rating(provider, date == null ? null : dates.parse(date),
                                pdf != null ? pdf : values.getOrDefault(prefix + "ReportURL", ""), pdf != null, scale, scale.indexOf(value)));
                    }
                    response = new RatingResponse(ratings, null);
                } catch (Exception e) {
                    response = new RatingResponse(new ArrayList<>(), new ErrorResponse("Bad ratings: " + e.getMessage(), http.getHttpCode()));
                }
            }
            answer(callback == null ? null : response, r -> callback.callback(r));
        });
    }

    @Override
    public void getDailyMarketUpdate(@CheckForNull final DailyMarketUpdateCallback callback) {
        core.runInBackground("dailyMarketUpdate", () -> {
            DailyMarketUpdateResponse response;
            HttpResponse http = get("/dailymarketupdate", null);
            if (failed(http)) {
                response = new DailyMarketUpdateResponse(new ArrayList<>(), error(http));
            } else {
                try {
                    JSONArray items = new JSONObject(http.getData()).getJSONArray("stories");
                    ArrayList<Story> stories = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject s = items.getJSONObject(i);
                        stories.add(new Story(s.getLong("storyId"), s.getString("hed"), s.getString("storyUrl"), s.getString("teaser"),
                                s.getString("heroXsUrl"), s.getString("heroSmUrl"), s.getString("byline"),
                                s.has("publishDate") ? new Date(s.getLong("publishDate")) : null, s.optInt("readtime")));
                    }
                    response = new DailyMarketUpdateResponse(stories, null);
                } catch (Exception e) {
                    response = new DailyMarketUpdateResponse(new ArrayList<>(), new ErrorResponse("Bad stories: " + e.getMessage(), 200));
                }
            }
            answer(callback == null ? null : response, r -> callback.callback(r));
        });
    }

    private HttpResponse get(String path, @CheckForNull HashMap<String, String> query) {
        return core.request(new NetworkRequest(Method.GET, core.getServiceUrl(XplatCore.URL_RESEARCH) + path,
                null, query, null, null, 30000, 0));
    }

    private static boolean failed(HttpResponse http) {
        return http.getError() != null || http.getHttpCode() != 200 || http.getData() == null;
    }

    private static ErrorResponse error(HttpResponse http) {
        return new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(), http.getHttpCode());
    }

    private <T> void answer(@CheckForNull T response, java.util.function.Consumer<T> deliver) {
        if (response != null) {
            core.runOnMainThread(() -> deliver.accept(response));
        }
    }
}
