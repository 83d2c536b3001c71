/*
 * Serves canned market video lists. For "reuters" it answers a search with an XML list of clips,
 * one per trading day counting back from the last trading day. For any other service it runs a
 * Kaltura-style sequence kept in two in-memory sets: a widget session ks, then an app session
 * issued only for a known widget ks, then a playlist served only for a known app ks.
 */
package com.bralador.standin.server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the back-end stand-in (see BackEndServer): the market video services of
 * ResearchApiImpl. "kaltura" (Api.REUTERS_NEW, POST /kaltura/api_v3/index.php, JSON):
 * service=session&amp;action=startWidgetSession -&gt; {ks}; service=appToken&amp;action=startSession with
 * that ks -&gt; {ks} (privileged); service=playlist&amp;action=execute with the privileged ks and
 * pager:pageSize -&gt; [ThomsonReutersVideoDO]. "reuters" (Api.REUTERS, POST
 * /reuters/services/search.xml, VideoClipsDO XML). The clips are stories of a stock's move, one a
 * trading day going back: titled with the story's headline (the day's computed move), described by
 * its teaser, shown with the stock's logo.
 */
final class VideoService {
    private final Set<String> widgetSessions = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> appSessions = Collections.synchronizedSet(new HashSet<>());

    void handle(String service, Exchange ex) throws IOException {
        if ("reuters".equals(service)) {
            search(ex);
            return;
        }
        String svc = ex.param("service", "");
        String action = ex.param("action", "");
        if ("session".equals(svc) && "startWidgetSession".equals(action)) {
            String ks = State.random(24);
            widgetSessions.add(ks);
            ex.json(Json.obj("ks", ks, "partnerId", 1, "userId", 0));
        } else if ("appToken".equals(svc) && "startSession".equals(action)) {
            if (!widgetSessions.contains(ex.param("ks", ""))) {
                ex.json(Json.obj("code", "INVALID_KS", "message", "Invalid KS", "objectType", "KalturaAPIException"));
                return;
            }
            String ks = State.random(32);
            appSessions.add(ks);
            ex.json(Json.obj("ks", ks, "expiry", System.currentTimeMillis() / 1000 + 3600));
        } else if ("playlist".equals(svc) && "execute".equals(action)) {
            if (!appSessions.contains(ex.param("ks", ""))) {
                ex.json(Json.obj("code", "INVALID_KS", "message", "Invalid KS", "objectType", "KalturaAPIException"));
                return;
            }
            int size = Math.max(1, Math.min(50, ex.intParam("pager:pageSize", 10)));
            String playlist = ex.param("id", "");
            String base = "http://" + (ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT);
            List<Object> videos = new ArrayList<>();
            LocalDate d = Market.lastTradingDay();
            for (int i = 0; i < size; i++, d = Market.previousTradingDay(d)) {
                String stock = ResearchService.UNIVERSE[Math.abs(Market.hash(playlist + d)) % ResearchService.UNIVERSE.length];
                Map<String, Object> headline = ResearchService.headline(stock, d, new String[]{"TRONE", "ThomsonReutersOne", "Thomson Reuters"});
                long id = 100000 + Math.abs(Market.hash(playlist + d)) % 900000;
                Map<String, Object> category = Json.obj("objects", Collections.singletonList(Json.obj("name", "Reuters")));
                Map<String, Object> entry = Json.obj("objects", Collections.singletonList(
                        Json.obj("relatedObjects", Json.obj("category", category))));
                videos.add(Json.obj("id", String.valueOf(id),
                        "name", headline.get("Headline"),
                        "description", headline.get("Teaser"),
                        "startDate", Math.min(System.currentTimeMillis() / 1000, d.atTime(17, 0).atZone(Market.NY).toEpochSecond()),
                        "thumbnailUrl", base + "/logos/files/" + stock + "_original.png",
                        "relatedObjects", Json.obj("categoryEntry", entry,
                                "transcriptAsset", Json.obj("objects", Collections.singletonList(Json.obj("id", "t" + id))))));
            }
            ex.json(videos);
        } else {
            ex.json(Json.obj("code", "SERVICE_FORBIDDEN", "message", "No service " + svc + "." + action, "objectType", "KalturaAPIException"));
        }
    }

    private void search(Exchange ex) throws IOException {
        int perPage = Math.max(1, Math.min(50, ex.intParam("per_page", 10)));
        String q = ex.param("q", "").trim().toUpperCase(Locale.US);
        String base = "http://" + (ex.header("Host") != null ? ex.header("Host") : BackEndServer.HOST + ":" + BackEndServer.PORT);
        Xml x = new Xml().open("response").open("result").leaf("status", "success").close("result").open("data").open("clips");
        LocalDate d = Market.lastTradingDay();
        for (int i = 0; i < perPage; i++, d = Market.previousTradingDay(d)) {
            String stock = q.isEmpty() ? ResearchService.UNIVERSE[Math.abs(Market.hash("clip" + d)) % ResearchService.UNIVERSE.length] : q;
            Map<String, Object> h = ResearchService.headline(stock, d, new String[]{"TRONE", "ThomsonReutersOne", "Thomson Reuters"});
            int id = 100000 + Math.abs(Market.hash(stock + d)) % 900000;
            x.open("clip").leaf("id", id).leaf("title", h.get("Headline")).leaf("description", h.get("Teaser"))
                    .leaf("owner", "Reuters").leaf("publishDate", EdgeService.date((Long) h.get("DocumentDate")))
                    .open("streamFormats").open("format").open("streamFormat", "type", "mp4")
                    .open("stream", "protocol", "http", "bitrate", "800").text(base + "/reuters/clips/" + id + ".mp4").close("stream")
                    .close("streamFormat").close("format").close("streamFormats")
                    .open("thumbnails").open("thumbnail", "type", "large").text(base + "/logos/files/" + stock + "_original.png")
                    .close("thumbnail").close("thumbnails").close("clip");
        }
        Xml xml = x.close("clips").close("data").close("response");
        ex.xml(xml);
    }
}
