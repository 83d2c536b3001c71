package com.bralador.standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see BackEndServer): the "brightcove" education video service of the
 * xplat core's EducationApi stand-in, JSON:
 * <pre>
 * GET /brightcove/v1/playlists/education            -&gt; {categories:[{id, name}], videos:[{id, name,
 *         description, duration (ms), thumbnail, disclosureId, categories:[id]}]}
 * GET /brightcove/v1/playlists/howto?platform=P     -&gt; the same, the how-to videos of that platform
 * GET /brightcove/v1/disclosures                    -&gt; {disclosures:{id: text}}
 * GET /brightcove/v1/thumbnails/{videoId}.png       -&gt; a small PNG
 * </pre>
 */
final class EducationService {
    private static final String[][] CATEGORIES = {
            {"basics", "Investing Basics"}, {"options", "Options"}, {"platform", "Using the App"}};
    /** id, name, description, duration in seconds, disclosure id, categories. */
    private static final String[][] EDUCATION = {
            {"5001", "What Is a Stock?", "Shares, owners and how prices move.", "184", "general", "basics"},
            {"5002", "Reading a Quote", "Bid, ask, last and volume explained.", "241", "general", "basics,platform"},
            {"5003", "Options Basics", "Calls, puts, strikes and expiration.", "395", "options", "options"},
            {"5004", "Covered Calls", "Income from shares you own.", "322", "options", "options"},
            {"5005", "Placing a Trade", "Market, limit and stop orders in the app.", "207", "general", "platform"}};
    private static final String[][] HOW_TO = {
            {"6001", "Set Up a Watchlist", "Add symbols and follow them.", "95", "general", "platform"},
            {"6002", "Create a Price Alert", "Get told when a price is reached.", "88", "general", "platform"},
            {"6003", "Deposit a Check", "Snap both sides and submit.", "121", "general", "platform"}};

    void handle(Exchange ex) throws IOException {
        String last = ex.path.isEmpty() ? "" : ex.path.get(ex.path.size() - 1);
        if (ex.path.contains("thumbnails")) {
            // Any video id, and any path that holds "thumbnails", gets the same generated 16 by 9
            // grey PNG, where a real thumbnail service serves each video's own image.
            ex.bytes("image/png", png());
        } else if ("disclosures".equals(last)) {
            ex.json(Json.obj("disclosures", Json.obj(
                    "general", "Videos are for educational purposes only and are not a recommendation of any security or strategy.",
                    "options", "Options carry a high level of risk and are not suitable for all investors. Read Characteristics and "
                            + "Risks of Standardized Options before investing in options.")));
        } else if ("education".equals(last)) {
            ex.json(playlist(EDUCATION));
        } else if ("howto".equals(last)) {
            // The platform query parameter is never read, so every platform gets the same three
            // how-to videos, not the videos of the platform asked for.
            ex.json(playlist(HOW_TO));
        } else {
            ex.json(404, Json.obj("error", "No education resource " + last));
        }
    }

    private Map<String, Object> playlist(String[][] videos) {
        List<Object> categories = new ArrayList<>();
        for (String[] c : CATEGORIES) {
            boolean used = false;
            for (String[] v : videos) used |= Arrays.asList(v[5].split(",")).contains(c[0]);
            if (used) categories.add(Json.obj("id", c[0], "name", c[1]));
        }
        List<Object> list = new ArrayList<>();
        for (String[] v : videos) {
            list.add(Json.obj("id", v[0], "name", v[1], "description", v[2], "duration", Long.parseLong(v[3]) * 1000,
                    "thumbnail", "http://" + BackEndServer.HOST + ":" + BackEndServer.PORT + "/brightcove/v1/thumbnails/" + v[0] + ".png",
                    "disclosureId", v[4], "categories", Arrays.asList(v[5].split(","))));
        }
        return Json.obj("categories", categories, "videos", list);
    }

    /** A small grey PNG. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, 0x808080);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
