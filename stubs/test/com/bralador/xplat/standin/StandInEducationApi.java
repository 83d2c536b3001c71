package com.bralador.xplat.standin;

import com.bralador.xplat.core.CallbackEducationPlaylist;
import com.bralador.xplat.core.CallbackVideoDisclosures;
import com.bralador.xplat.core.EducationApi;
import com.bralador.xplat.core.EducationCategory;
import com.bralador.xplat.core.EducationData;
import com.bralador.xplat.core.EducationPlaylistResponse;
import com.bralador.xplat.core.EducationResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.VideoDisclosureResponse;
import com.bralador.xplat.core.VideoPlatformType;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's EducationApi (see StandInCore): reads the playlists and the video
 * disclosures from the back end's education service ({svc:brightcove}/v1/playlists/education,
 * /v1/playlists/howto?platform=, /v1/disclosures; see EducationService) and answers on the main
 * thread; durations are shown as m:ss.
 */
public class StandInEducationApi extends EducationApi {
    private final StandInCore core;

    public StandInEducationApi(StandInCore core) {
        this.core = core;
    }

    @Override
    public void getEducationPlaylist(@CheckForNull CallbackEducationPlaylist callback) {
        playlist("education", null, callback);
    }

    @Override
    public void getHowToVideoPlaylist(@CheckForNull CallbackEducationPlaylist callback, @Nonnull VideoPlatformType videoPlatformType) {
        playlist("howto", videoPlatformType.name(), callback);
    }

    @Override
    public void getVideoDisclosures(@CheckForNull CallbackVideoDisclosures callback) {
        core.runInBackground("Xplat:videoDisclosures", () -> {
            VideoDisclosureResponse response;
            try {
                JSONObject map = get("/v1/disclosures", null).getJSONObject("disclosures");
                HashMap<String, String> disclosures = new HashMap<>();
                for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    disclosures.put(key, map.getString(key));
                }
                response = new VideoDisclosureResponse(null, disclosures);
            } catch (EducationException e) {
                response = new VideoDisclosureResponse(e.error, null);
            } catch (JSONException e) {
                response = new VideoDisclosureResponse(new ErrorResponse("Bad disclosures answer: " + e.getMessage(), 200), null);
            }
            answer(callback == null ? null : response, r -> callback.callback(r));
        });
    }

    private void playlist(String name, @CheckForNull String platform, @CheckForNull CallbackEducationPlaylist callback) {
        core.runInBackground("Xplat:educationPlaylist", () -> {
            EducationPlaylistResponse response;
            try {
                HashMap<String, String> query = new HashMap<>();
                if (platform != null) query.put("platform", platform);
                JSONObject json = get("/v1/playlists/" + name, query);
                ArrayList<EducationCategory> categories = new ArrayList<>();
                JSONArray c = json.getJSONArray("categories");
                for (int i = 0; i < c.length(); i++) {
                    categories.add(new EducationCategory(c.getJSONObject(i).getString("id"), c.getJSONObject(i).getString("name")));
                }
                ArrayList<EducationData> videos = new ArrayList<>();
                JSONArray v = json.getJSONArray("videos");
                for (int i = 0; i < v.length(); i++) {
                    JSONObject o = v.getJSONObject(i);
                    ArrayList<String> in = new ArrayList<>();
                    JSONArray ids = o.getJSONArray("categories");
                    for (int j = 0; j < ids.length(); j++) in.add(ids.getString(j));
                    long duration = o.getLong("duration");
                    String shown = String.format(Locale.US, "%d:%02d", duration / 60000, duration / 1000 % 60);
                    videos.add(new EducationData(o.getString("name"), o.getString("description"), duration, shown,
                            o.getString("thumbnail"), o.getString("id"), o.getString("disclosureId"), in));
                }
                response = new EducationPlaylistResponse(null, new EducationResponse(categories, videos));
            } catch (EducationException e) {
                response = new EducationPlaylistResponse(e.error, null);
            } catch (JSONException e) {
                response = new EducationPlaylistResponse(new ErrorResponse("Bad playlist answer: " + e.getMessage(), 200), null);
            }
            answer(callback == null ? null : response, r -> callback.callback(r));
        });
    }

    private <T> void answer(@CheckForNull T response, java.util.function.Consumer<T> deliver) {
        if (response != null) {
            core.runOnMainThread(() -> deliver.accept(response));
        }
    }

    private JSONObject get(String path, @CheckForNull HashMap<String, String> query) throws EducationException, JSONException {
        HttpResponse http = core.request(new NetworkRequest(Method.GET, core.getServiceUrl(XplatCore.URL_BRIGHTCOVE) + path,
                null, query, null, null, 30000, 0));
        if (http.getError() != null || http.getHttpCode() != 200 || http.getData() == null) {
            throw new EducationException(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(),
                    http.getHttpCode()));
        }
        return new JSONObject(http.getData());
    }

    private static final class EducationException extends Exception {
        final ErrorResponse error;

        EducationException(ErrorResponse error) {
            super(error.getError());
            this.error = error;
        }
    }
}
