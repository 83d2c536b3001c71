package com.bralador.xplat.standin;

import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.CallbackMarketHours;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.MarketHoursApi;
import com.bralador.xplat.core.MarketHoursResponse;
import com.bralador.xplat.core.MarketSession;
import com.bralador.xplat.core.MarketSessionType;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's MarketHoursApi (see StandInCore): reads today's session times from
 * the back end (GET {svc:mds}/v1/markethours) and answers the current session with its end as
 * validDuration (an absolute instant in epoch ms, as IndicesFragmentPresenter reads it), on the main
 * thread. getSession answers only among the sessions asked: outside them FUTURES on a weekday when
 * asked for, else CLOSE_MARKET.
 */
public class StandInMarketHoursApi extends MarketHoursApi {
    private static final ZoneId NY = ZoneId.of("America/New_York");
    private final StandInCore core;

    public StandInMarketHoursApi(StandInCore core) {
        this.core = core;
    }

    @Override
    public void getMarketSession(@Nonnull AssetType assetType, @CheckForNull CallbackMarketHours callback) {
        answer(null, callback);
    }

    @Override
    public void getSession(@Nonnull AssetType assetType, @Nonnull ArrayList<MarketSessionType> markets, @CheckForNull CallbackMarketHours callback) {
        answer(new ArrayList<>(markets), callback);
    }

    private void answer(@CheckForNull ArrayList<MarketSessionType> markets, @CheckForNull CallbackMarketHours callback) {
        core.runInBackground("Xplat:marketHours", () -> {
            MarketHoursResponse response = load(markets);
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(response));
            }
        });
    }

    private MarketHoursResponse load(@CheckForNull ArrayList<MarketSessionType> markets) {
        HttpResponse http = core.request(new NetworkRequest(Method.GET,
                core.getServiceUrl(XplatCore.URL_MDS) + "/v1/markethours", null, null, null, null, 30000, 0));
        if (http.getError() != null || http.getHttpCode() != 200 || http.getData() == null) {
            return new MarketHoursResponse(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(),
                    http.getHttpCode()), null);
        }
        try {
            JSONObject hours = new JSONObject(http.getData());
            LocalDate date = LocalDate.parse(hours.getString("date"));
            LocalDateTime now = LocalDateTime.now(NY);
            LocalDateTime preStart = time(hours, "preMarket", "start");
            MarketSessionType session;
            LocalDateTime end;
            switch (hours.optString("session")) {
                case "PRE_MARKET": session = MarketSessionType.PRE_MARKET; end = time(hours, "preMarket", "end"); break;
                case "REGULAR": session = MarketSessionType.REGULAR_MARKET; end = time(hours, "regularMarket", "end"); break;
                case "POST_MARKET": session = MarketSessionType.POST_MARKET; end = time(hours, "postMarket", "end"); break;
                default:
                    session = MarketSessionType.CLOSE_MARKET;
                    end = now.isBefore(preStart) ? preStart : nextWeekday(date).atTime(preStart.toLocalTime());
            }
            if (markets != null && !markets.contains(session)) {
                boolean weekday = date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY;
                LocalDateTime regularStart = time(hours, "regularMarket", "start");
                session = markets.contains(MarketSessionType.FUTURES) && weekday ? MarketSessionType.FUTURES : MarketSessionType.CLOSE_MARKET;
                end = now.isBefore(regularStart) ? regularStart : nextWeekday(date).atTime(regularStart.toLocalTime());
            }
            return new MarketHoursResponse(null, new MarketSession(session, end.atZone(NY).toInstant().toEpochMilli()));
        } catch (JSONException | RuntimeException e) {
            return new MarketHoursResponse(new ErrorResponse("Bad market hours answer: " + e.getMessage(), http.getHttpCode()), null);
        }
    }

    private static LocalDateTime time(JSONObject hours, String period, String key) throws JSONException {
        return LocalDateTime.parse(hours.getJSONObject(period).getString(key));
    }

    private static LocalDate nextWeekday(LocalDate date) {
        LocalDate next = date.plusDays(1);
        while (next.getDayOfWeek() == DayOfWeek.SATURDAY || next.getDayOfWeek() == DayOfWeek.SUNDAY) {
            next = next.plusDays(1);
        }
        return next;
    }
}
