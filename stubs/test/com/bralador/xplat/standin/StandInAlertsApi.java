package com.bralador.xplat.standin;

import com.bralador.xplat.core.AlertDeviceRegistration;
import com.bralador.xplat.core.AlertSubscription;
import com.bralador.xplat.core.AlertSubscriptionDeviceType;
import com.bralador.xplat.core.AlertSubscriptionOsType;
import com.bralador.xplat.core.AlertType;
import com.bralador.xplat.core.AlertVersion;
import com.bralador.xplat.core.AlertsApi;
import com.bralador.xplat.core.AlertsRegisterDeviceResponse;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.CallbackAlertsRegisterDevice;
import com.bralador.xplat.core.CallbackConfirmPushReceipt;
import com.bralador.xplat.core.CallbackCreateNewsEventsAlert;
import com.bralador.xplat.core.CallbackCreatePriceAlert;
import com.bralador.xplat.core.CallbackDeleteDeviceRegistrations;
import com.bralador.xplat.core.CallbackDeleteMultipleAlerts;
import com.bralador.xplat.core.CallbackDeletePriceAlert;
import com.bralador.xplat.core.CallbackEditPriceAlert;
import com.bralador.xplat.core.CallbackGetAlertSubscriptions;
import com.bralador.xplat.core.CallbackGetDeviceRegistrationsForAlerts;
import com.bralador.xplat.core.CallbackGetNewsEventsAlert;
import com.bralador.xplat.core.CallbackGetNewsEventsAlerts;
import com.bralador.xplat.core.CallbackGetPriceAlert;
import com.bralador.xplat.core.CallbackGetPriceAlerts;
import com.bralador.xplat.core.CallbackSubscribeAlert;
import com.bralador.xplat.core.CallbackUnsubscribeAlert;
import com.bralador.xplat.core.ConfirmPushReceiptResponse;
import com.bralador.xplat.core.CreateNewsEventsAlertsResponse;
import com.bralador.xplat.core.CreatePriceAlertResponse;
import com.bralador.xplat.core.DeleteDeviceRegistrationResponse;
import com.bralador.xplat.core.DeleteMultipleAlertsResponse;
import com.bralador.xplat.core.DeletePriceAlertResponse;
import com.bralador.xplat.core.EditPriceAlertResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.GetAlertSubscriptionsResponse;
import com.bralador.xplat.core.GetDeviceRegistrationsForAlertResponse;
import com.bralador.xplat.core.GetNewsEventsAlertResponse;
import com.bralador.xplat.core.GetNewsEventsAlertsResponse;
import com.bralador.xplat.core.GetPriceAlertResponse;
import com.bralador.xplat.core.GetPriceAlertsResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForSymbol;
import com.bralador.xplat.core.NewsEventsAlertsForType;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertBuilderResponse;
import com.bralador.xplat.core.PriceAlertExchangeType;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertResponse;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.bralador.xplat.core.ThresholdType;
import com.bralador.xplat.core.VersionData;
import com.bralador.xplat.core.VolumeAlertThreshold;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's AlertsApi (see StandInCore).
 * <ul>
 * <li>Price alerts live on the back end's svc:alerts (GET/POST /alerts/v1/alerts, GET/DELETE .../{id}):
 * LAST, BID, ASK and CLOSE (percent change, the server's CHANGE_PERCENT) with a GREATER.. (ABOVE) or
 * LESS.. (BELOW) condition. Editing makes a new alert and deletes the original, as
 * EditPriceAlertResponse's originalPriceAlertId says.</li>
 * <li>News and events alerts, device registrations and push subscriptions are kept in memory. A symbol's
 * news and events alerts (the editor's question) come as one row per news and events type of the alert
 * version, a type with no alert set holding one blank editable alert (id 0) that the editor creates; a
 * deleted one stays, cancelled.</li>
 * </ul>
 * Callbacks run on the main thread.
 */
public class StandInAlertsApi extends AlertsApi {

    private final StandInCore core;
    private final AtomicLong ids = new AtomicLong(1000);
    private AlertVersion alertVersion = AlertVersion.V1;
    private HashMap<Long, String> watchlistMap = new HashMap<>();
    private final Map<String, AlertDeviceRegistration> devices = new LinkedHashMap<>();
    private final Map<String, ArrayList<AlertSubscription>> subscriptions = new LinkedHashMap<>();
    private final Map<Long, NewsEventsAlert> newsEventsAlerts = new LinkedHashMap<>();

    public StandInAlertsApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    private <R> void answer(String thread, Supplier<R> work, @CheckForNull Consumer<R> callback) {
        core.runInBackground(thread, () -> {
            final R response = work.get();
            if (callback != null) {
                core.runOnMainThread(() -> callback.accept(response));
            }
        });
    }

    private String userDomain() {
        StandInAuthorizationApi auth = (StandInAuthorizationApi) core.getAuthorizationApi();
        String user = auth != null ? auth.getUsername() : null;
        return user != null ? user : "";
    }

    // ---------------------------------------------------------------------------------------
    // versions and categories

    @Override
    public synchronized void setAlertVersion(@Nonnull AlertVersion alertVersion) {
        this.alertVersion = alertVersion;
    }

    /** Alert types to subscribe to and the push categories of each group; later versions add groups. */
    @Nonnull
    @Override
    public synchronized VersionData getAlertVersionData() {
        boolean v2 = alertVersion.ordinal() >= AlertVersion.V2.ordinal();
        return new VersionData(
                list(AlertType.PRICE, AlertType.VOLUME, AlertType.CORPORATE, AlertType.DIVIDEND_P, AlertType.DIVIDEND_EX,
                        AlertType.EARNING, AlertType.HIGHLOW, AlertType.SPLIT_ANNOUNCED, AlertType.NEWS, AlertType.RATING, AlertType.BRACKET),
                new ArrayList<>(), list(AlertType.ACCDOCS), list(AlertType.MCALL),
                v2 ? list(AlertType.INTRA_RISK_LIQ) : new ArrayList<>(),
                v2 ? list(AlertType.DEPSTRANSFERS) : new ArrayList<>(),
                v2 ? list(AlertType.ORDER_STATUS) : new ArrayList<>(),
                strings("PRICE", "VOLUME", "BRACKET"),
                strings("CORPORATE", "DIVIDEND_P", "DIVIDEND_EX", "EARNING", "HIGHLOW", "SPLIT_ANNOUNCED", "NEWS", "RATING"),
                strings("ACCOUNT"), strings("ACCDOCS"), strings("MCALL"),
                v2 ? strings("INTRA_RISK_LIQ") : new ArrayList<>(),
                v2 ? strings("DEPSTRANSFERS") : new ArrayList<>(),
                v2 ? strings("ORDER_STATUS") : new ArrayList<>(),
                strings("MARKETING"));
    }

    private static ArrayList<AlertType> list(AlertType... types) {
        return new ArrayList<>(Arrays.asList(types));
    }

    private static ArrayList<String> strings(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Override
    public synchronized void setWatchlistMap(@Nonnull HashMap<Long, String> watchlistMap) {
        this.watchlistMap = new HashMap<>(watchlistMap);
    }

    // ---------------------------------------------------------------------------------------
    // devices and subscriptions

    @Override
    public void registerDevice(@Nonnull final String deviceToken, @Nonnull final AlertSubscriptionDeviceType deviceTypeId,
                               @Nonnull final AlertSubscriptionOsType osTypeId, @Nonnull String deviceData,
                               @Nonnull final String clientVersion, @CheckForNull CallbackAlertsRegisterDevice callback) {
        answer("Xplat:registerDevice", () -> {
            synchronized (this) {
                AlertDeviceRegistration registration = new AlertDeviceRegistration(ids.incrementAndGet(), deviceTypeId, osTypeId,
                        userDomain(), deviceToken, "mobile3", clientVersion);
                devices.put(deviceToken, registration);
                return new AlertsRegisterDeviceResponse(null, registration);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void deleteDeviceRegistration(@Nonnull final String deviceToken, @CheckForNull CallbackDeleteDeviceRegistrations callback) {
        answer("Xplat:deleteDevice", () -> {
            synchronized (this) {
                subscriptions.remove(deviceToken);
                return new DeleteDeviceRegistrationResponse(devices.remove(deviceToken) != null ? null
                        : new ErrorResponse("Device not registered.", 404));
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void getDeviceRegistrationsForAlerts(@CheckForNull CallbackGetDeviceRegistrationsForAlerts callback) {
        answer("Xplat:devices", () -> {
            synchronized (this) {
                return new GetDeviceRegistrationsForAlertResponse(null, new ArrayList<>(devices.values()));
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void subscribeAlerts(@Nonnull final String deviceToken, @Nonnull final ArrayList<AlertType> typeList, @CheckForNull CallbackSubscribeAlert callback) {
        answer("Xplat:subscribe", () -> {
            synchronized (this) {
                if (!devices.containsKey(deviceToken)) {
                    return new com.bralador.xplat.core.SubscribeAlertResponse(new ErrorResponse("Device not registered.", 404), null);
                }
                ArrayList<AlertSubscription> current = subscriptions.computeIfAbsent(deviceToken, k -> new ArrayList<>());
                for (AlertType type : typeList) {
                    if (current.stream().noneMatch(s -> s.getAlertType() == type)) {
                        current.add(new AlertSubscription(ids.incrementAndGet(), deviceToken, userDomain(), type));
                    }
                }
                return new com.bralador.xplat.core.SubscribeAlertResponse(null, new ArrayList<>(current));
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void unsubscribeAlerts(@Nonnull final String deviceToken, @Nonnull final ArrayList<AlertType> typeList, @CheckForNull CallbackUnsubscribeAlert callback) {
        answer("Xplat:unsubscribe", () -> {
            synchronized (this) {
                ArrayList<AlertSubscription> current = subscriptions.get(deviceToken);
                if (current != null) {
                    current.removeIf(s -> typeList.contains(s.getAlertType()));
                }
                return new com.bralador.xplat.core.UnsubscribeAlertResponse(null);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void getAlertSubscriptions(@CheckForNull CallbackGetAlertSubscriptions callback) {
        answer("Xplat:subscriptions", () -> {
            synchronized (this) {
                ArrayList<AlertSubscription> all = new ArrayList<>();
                for (ArrayList<AlertSubscription> list : subscriptions.values()) {
                    all.addAll(list);
                }
                return new GetAlertSubscriptionsResponse(null, all);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void confirmPushReceipt(@Nonnull AlertSubscriptionOsType osTypeId, @Nonnull final String notificationData, @CheckForNull CallbackConfirmPushReceipt callback) {
        answer("Xplat:confirmPush", () -> new ConfirmPushReceiptResponse(notificationData.isEmpty()
                ? new ErrorResponse("Empty notification.", 400) : null), callback == null ? null : callback::callback);
    }

    // ---------------------------------------------------------------------------------------
    // price alerts (svc:alerts)

    private String alertsUrl() {
        return core.getServiceUrl("alerts") + "/v1/alerts";
    }

    private static ErrorResponse error(HttpResponse http) {
        String message = http.getError();
        try {
            if (http.getData() != null) {
                message = new JSONObject(http.getData()).optString("error", message);
            }
        } catch (JSONException ignored) {
            // not JSON
        }
        return new ErrorResponse(message != null ? message : "HTTP " + http.getHttpCode(), http.getHttpCode());
    }

    private static boolean ok(HttpResponse http) {
        return http.getError() == null && http.getHttpCode() >= 200 && http.getHttpCode() < 300;
    }

    private PriceAlert priceAlert(JSONObject json) {
        String field = json.optString("field", "LAST");
        PriceAlertFieldType fieldType = "CHANGE_PERCENT".equals(field) ? PriceAlertFieldType.CLOSE
                : "BID".equals(field) ? PriceAlertFieldType.BID : "ASK".equals(field) ? PriceAlertFieldType.ASK : PriceAlertFieldType.LAST;
        PriceAlertOperatorType operator = "BELOW".equals(json.optString("comparison"))
                ? PriceAlertOperatorType.LESS_OR_EQUAL : PriceAlertOperatorType.GREATER_OR_EQUAL;
        String s = json.optString("status", "ACTIVE");
        PriceAlertStatusType status = "TRIGGERED".equals(s) ? PriceAlertStatusType.TRIGGERED
                : "DELETED".equals(s) ? PriceAlertStatusType.CANCELED : PriceAlertStatusType.ACTIVE;
        String symbol = json.optString("symbol");
        double value = json.optDouble("value", 0);
        Date created = new Date(json.optLong("createdTime", System.currentTimeMillis()));
        long triggered = json.optLong("triggeredTime", 0);
        // each text for its place: the row's and detail's title is the symbol, the row's second line the condition in
        // short words, the detail's condition in full words
        String threshold = " " + conditionTypeToString(operator) + " "
                + (fieldType == PriceAlertFieldType.CLOSE ? closePercentDoubleToString(value) : String.format(Locale.US, "%.2f", value));
        return new PriceAlert(userDomain(), fieldType, operator, PriceAlertExchangeType.BEST, status, AssetType.EQUITY,
                VolumeAlertThreshold.NONE, false, 0, 0, value, symbol, created, triggered > 0 ? new Date(triggered) : created,
                json.optLong("alertId"), "", userDomain(), symbol, priceTypeToString(fieldType, false) + threshold, 0, false,
                priceTypeToString(fieldType, true) + threshold, status == PriceAlertStatusType.ACTIVE);
    }

    private static boolean matches(PriceAlertStatusType asked, PriceAlertStatusType status) {
        return asked == PriceAlertStatusType.ALL || asked == PriceAlertStatusType.NONE || asked == status
                || (asked == PriceAlertStatusType.WAIT_TRG && status == PriceAlertStatusType.ACTIVE);
    }

    @Override
    public void getPriceAlerts(@Nonnull final PriceAlertStatusType statusType, @CheckForNull CallbackGetPriceAlerts callback) {
        answer("Xplat:priceAlerts", () -> {
            HttpResponse http = core.request(new NetworkRequest(Method.GET, alertsUrl(), null, null, null, null, 30000, 0));
            if (!ok(http)) {
                return new GetPriceAlertsResponse(error(http), null);
            }
            try {
                JSONArray list = new JSONArray(http.getData());
                ArrayList<PriceAlert> alerts = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    PriceAlert alert = priceAlert(list.getJSONObject(i));
                    if (matches(statusType, alert.getStatus())) {
                        alerts.add(alert);
                    }
                }
                return new GetPriceAlertsResponse(null, alerts);
            } catch (JSONException e) {
                return new GetPriceAlertsResponse(new ErrorResponse("Invalid alerts: " + e.getMessage(), null), null);
            }
        }, callback == null ? null : callback::callback);
    }

    private GetPriceAlertResponse fetchAlert(String alertId, Method method) {
        HttpResponse http = core.request(new NetworkRequest(method, alertsUrl() + "/" + alertId, null, null, null, null, 30000, 0));
        if (!ok(http)) {
            return new GetPriceAlertResponse(error(http), null);
        }
        try {
            return new GetPriceAlertResponse(null, priceAlert(new JSONObject(http.getData())));
        } catch (JSONException e) {
            return new GetPriceAlertResponse(new ErrorResponse("Invalid alert: " + e.getMessage(), null), null);
        }
    }

    @Override
    public void getPriceAlert(@Nonnull final String alertId, @CheckForNull CallbackGetPriceAlert callback) {
        answer("Xplat:priceAlert", () -> fetchAlert(alertId, Method.GET), callback == null ? null : callback::callback);
    }

    private CreatePriceAlertResponse create(PriceAlert alert) {
        if (!buildPriceAlertRulesRequest(alert).getPriceAlertResponse().getIsValid() || alert.getSymbol().trim().isEmpty()
                || (alert.getBracketAlert() ? alert.getLowBracketThreshold() <= 0 : alert.getThreshold() <= 0)) {
            return new CreatePriceAlertResponse(new ErrorResponse("The alert is not valid.", 400), null);
        }
        try {
            String field = alert.getAlertField() == PriceAlertFieldType.CLOSE ? "CHANGE_PERCENT" : alert.getAlertField().name();
            String comparison = alert.getOperatorType() == PriceAlertOperatorType.LESS
                    || alert.getOperatorType() == PriceAlertOperatorType.LESS_OR_EQUAL ? "BELOW" : "ABOVE";
            JSONObject body = new JSONObject().put("symbol", alert.getSymbol()).put("field", field)
                    .put("comparison", comparison).put("value", alert.getThreshold());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HttpResponse http = core.request(new NetworkRequest(Method.POST, alertsUrl(), headers, null, body.toString(), null, 30000, 0));
            if (!ok(http)) {
                return new CreatePriceAlertResponse(error(http), null);
            }
            return new CreatePriceAlertResponse(null, priceAlert(new JSONObject(http.getData())));
        } catch (JSONException e) {
            return new CreatePriceAlertResponse(new ErrorResponse("Invalid alert: " + e.getMessage(), null), null);
        }
    }

    @Override
    public void createPriceAlert(@Nonnull final PriceAlert priceAlert, @CheckForNull CallbackCreatePriceAlert callback) {
        answer("Xplat:createAlert", () -> create(priceAlert), callback == null ? null : callback::callback);
    }

    @Override
    public void editPriceAlert(@Nonnull final PriceAlert priceAlert, @CheckForNull CallbackEditPriceAlert callback) {
        answer("Xplat:editAlert", () -> {
            String original = String.valueOf(priceAlert.getAlertId());
            CreatePriceAlertResponse created = create(priceAlert);
            if (created.getError() != null) {
                return new EditPriceAlertResponse(created.getError(), null, original);
            }
            fetchAlert(original, Method.DELETE);
            return new EditPriceAlertResponse(null, created.getPriceAlert(), original);
        }, callback == null ? null : callback::callback);
    }

    private DeletePriceAlertResponse delete(String alertId) {
        synchronized (this) {
            try {
                NewsEventsAlert a = newsEventsAlerts.get(Long.parseLong(alertId));
                if (a != null) {
                    // kept and listed as cancelled, as the server keeps a deleted price alert
                    newsEventsAlerts.put(a.getAlertId(), new NewsEventsAlert(a.getCdDomainId(), a.getUserDomain(), a.getAlertId(),
                            a.getCreatedDateTime(), new Date(), PriceAlertStatusType.CANCELED, a.getSymbol(), a.getDisplayableSymbol(),
                            a.getWatchlistId(), a.getAssetType(), a.getAlertType(), a.getThreshold(), a.getSources(), a.getAlertDescription(),
                            a.getShortDescription(), a.getLongDescription(), a.getEditable(), a.getAtEvent(), a.getThresholdOrder()));
                    return new DeletePriceAlertResponse(null, alertId);
                }
            } catch (NumberFormatException ignored) {
                // not one of ours: the server answers
            }
        }
        GetPriceAlertResponse deleted = fetchAlert(alertId, Method.DELETE);
        return new DeletePriceAlertResponse(deleted.getError(), alertId);
    }

    @Override
    public void deletePriceAlert(@Nonnull final String alertId, @CheckForNull CallbackDeletePriceAlert callback) {
        answer("Xplat:deleteAlert", () -> delete(alertId), callback == null ? null : callback::callback);
    }

    @Override
    public void deleteMultipleAlerts(@Nonnull final ArrayList<String> alertIds, @CheckForNull CallbackDeleteMultipleAlerts callback) {
        answer("Xplat:deleteAlerts", () -> {
            ArrayList<DeletePriceAlertResponse> responses = new ArrayList<>();
            for (String id : alertIds) {
                responses.add(delete(id));
            }
            return new DeleteMultipleAlertsResponse(responses);
        }, callback == null ? null : callback::callback);
    }

    // ---------------------------------------------------------------------------------------
    // news and events alerts (in memory)

    private synchronized ArrayList<NewsEventsAlertsForSymbol> newsEvents(String symbol, PriceAlertStatusType statusType) {
        Map<String, Map<AlertType, ArrayList<NewsEventsAlert>>> bySymbol = new LinkedHashMap<>();
        Map<String, NewsEventsAlert> first = new HashMap<>();
        for (NewsEventsAlert alert : newsEventsAlerts.values()) {
            if ((symbol == null || symbol.equalsIgnoreCase(alert.getSymbol())) && matches(statusType, alert.getStatus())) {
                bySymbol.computeIfAbsent(alert.getSymbol(), k -> new LinkedHashMap<>())
                        .computeIfAbsent(alert.getAlertType(), k -> new ArrayList<>()).add(alert);
                first.putIfAbsent(alert.getSymbol(), alert);
            }
        }
        ArrayList<NewsEventsAlertsForSymbol> result = new ArrayList<>();
        if (symbol != null) {
            // The editor's question: the symbol's row of every news and events type, the alerts set on it or,
            // where none is, one blank editable alert (id 0, not active) that the editor's switch creates.
            Map<AlertType, ArrayList<NewsEventsAlert>> set = new LinkedHashMap<>();
            bySymbol.values().forEach(byType -> byType.forEach((type, alerts) -> set.computeIfAbsent(type, k -> new ArrayList<>()).addAll(alerts)));
            NewsEventsAlert sample = first.values().stream().findFirst().orElse(null);
            ArrayList<NewsEventsAlertsForType> types = new ArrayList<>();
            for (String category : getAlertVersionData().getNewsEventCategories()) {
                AlertType type = AlertType.valueOf(category);
                ArrayList<NewsEventsAlert> alerts = set.get(type);
                if (alerts == null) {
                    Date now = new Date();
                    alerts = new ArrayList<>();
                    alerts.add(new NewsEventsAlert(userDomain(), userDomain(), 0, now, now, PriceAlertStatusType.NONE, symbol, symbol, 0,
                            AssetType.EQUITY, type, ThresholdType.NOW, new ArrayList<>(), newsEventsCondition(ThresholdType.NOW),
                            alertTypeToString(type), newsEventsDescription(symbol, type), true, true, 0));
                }
                types.add(new NewsEventsAlertsForType(type, types.size(), alerts));
            }
            result.add(new NewsEventsAlertsForSymbol(sample != null ? sample.getSymbol() : symbol,
                    sample != null ? sample.getDisplayableSymbol() : symbol, sample != null ? sample.getWatchlistId() : 0, types));
            return result;
        }
        for (Map.Entry<String, Map<AlertType, ArrayList<NewsEventsAlert>>> entry : bySymbol.entrySet()) {
            ArrayList<NewsEventsAlertsForType> types = new ArrayList<>();
            for (Map.Entry<AlertType, ArrayList<NewsEventsAlert>> type : entry.getValue().entrySet()) {
                types.add(new NewsEventsAlertsForType(type.getKey(), type.getKey().ordinal(), type.getValue()));
            }
            NewsEventsAlert sample = first.get(entry.getKey());
            result.add(new NewsEventsAlertsForSymbol(entry.getKey(), sample.getDisplayableSymbol(), sample.getWatchlistId(), types));
        }
        return result;
    }

    private String newsEventsDescription(String symbol, AlertType type) {
        return symbol + " " + alertTypeToString(type);
    }

    /**
     * A news and events alert's texts, each for its place: the condition (shown under the symbol and the type's name)
     * tells when it alerts, the short description (a list row, beside the symbol) names the type and the long one
     * (standing alone) the symbol and type.
     */
    private static String newsEventsCondition(ThresholdType threshold) {
        switch (threshold) {
            case IN_15_MINUTES: return "15 minutes before";
            case IN_30_MINUTES: return "30 minutes before";
            case ONE_HOUR: return "1 hour before";
            case FOUR_HOURS: return "4 hours before";
            case ONE_DAY: return "1 day before";
            case THREE_DAYS: return "3 days before";
            case FIVE_DAYS: return "5 days before";
            case WEEK: return "1 week before";
            default: return "At the event";
        }
    }

    @Override
    public void getNewsEventsAlerts(@Nonnull final PriceAlertStatusType statusType, @CheckForNull CallbackGetNewsEventsAlerts callback) {
        answer("Xplat:newsAlerts", () -> new GetNewsEventsAlertsResponse(null, newsEvents(null, statusType)),
                callback == null ? null : callback::callback);
    }

    @Override
    public void getNewsEventsAlertsForSymbol(@Nonnull final String symbol, @Nonnull final PriceAlertStatusType statusType,
                                             @CheckForNull CallbackGetNewsEventsAlerts callback) {
        answer("Xplat:newsAlertsForSymbol", () -> new GetNewsEventsAlertsResponse(null, newsEvents(symbol, statusType)),
                callback == null ? null : callback::callback);
    }

    @Override
    public void getNewsEventsAlert(@Nonnull final String alertId, @Nonnull PriceAlertStatusType statusType, @CheckForNull CallbackGetNewsEventsAlert callback) {
        answer("Xplat:newsAlert", () -> {
            synchronized (this) {
                NewsEventsAlert alert;
                try {
                    alert = newsEventsAlerts.get(Long.parseLong(alertId));
                } catch (NumberFormatException e) {
                    alert = null;
                }
                return alert != null ? new GetNewsEventsAlertResponse(null, alert)
                        : new GetNewsEventsAlertResponse(new ErrorResponse("No alert " + alertId + ".", 404), null);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void createNewsEventsAlerts(@Nonnull final NewsEventsAlert a, @CheckForNull CallbackCreateNewsEventsAlert callback) {
        answer("Xplat:createNewsAlert", () -> {
            if (a.getSymbol().isEmpty()) {
                return new CreateNewsEventsAlertsResponse(new ErrorResponse("An alert needs a symbol.", 400), null);
            }
            synchronized (this) {
                long id = ids.incrementAndGet();
                Date now = new Date();
                String description = newsEventsDescription(a.getSymbol(), a.getAlertType());
                String condition = newsEventsCondition(a.getThreshold());
                // id 0 names no watch list (the editor's blank alert of one symbol): it shows under its symbol
                String watchlist = a.getWatchlistId() != 0 ? watchlistMap.get(a.getWatchlistId()) : null;
                NewsEventsAlert made = new NewsEventsAlert(userDomain(), userDomain(), id, now, now, PriceAlertStatusType.ACTIVE,
                        a.getSymbol(), watchlist != null ? watchlist : a.getSymbol(), a.getWatchlistId(), a.getAssetType(),
                        a.getAlertType(), a.getThreshold(), a.getSources(), condition, alertTypeToString(a.getAlertType()),
                        a.getLongDescription().isEmpty() ? description : a.getLongDescription(), true, a.getAtEvent(), a.getThresholdOrder());
                newsEventsAlerts.put(id, made);
                return new CreateNewsEventsAlertsResponse(null, made);
            }
        }, callback == null ? null : callback::callback);
    }

    // ---------------------------------------------------------------------------------------
    // rules and display strings

    private static final PriceAlertFieldType[] PRICE_TYPES = {PriceAlertFieldType.LAST, PriceAlertFieldType.BID,
            PriceAlertFieldType.ASK, PriceAlertFieldType.CLOSE};
    private static final PriceAlertOperatorType[] CONDITIONS = {PriceAlertOperatorType.GREATER_OR_EQUAL,
            PriceAlertOperatorType.LESS_OR_EQUAL};
    private static final String[] PERCENTS = {"1%", "2%", "3%", "5%", "10%", "15%", "20%"};

    /** The choices the editor offers for the alert, and whether the alert can be sent as it is. */
    @Nonnull
    @Override
    public PriceAlertBuilderResponse buildPriceAlertRulesRequest(@Nonnull PriceAlert priceAlert) {
        ArrayList<String> priceTypes = new ArrayList<>();
        for (PriceAlertFieldType type : PRICE_TYPES) {
            priceTypes.add(priceTypeToString(type, false));
        }
        ArrayList<String> conditions = new ArrayList<>();
        for (PriceAlertOperatorType type : CONDITIONS) {
            conditions.add(conditionTypeToString(type));
        }
        ArrayList<String> exchanges = strings(exchangeTypeToString(PriceAlertExchangeType.BEST));
        // The form's empty alert (field and condition NONE) is built with the first choices; the thresholds
        // are the form's to ask for, so the built alert is valid while they are unset (0) or in order.
        PriceAlertFieldType field = priceAlert.getAlertField() == PriceAlertFieldType.NONE ? PRICE_TYPES[0] : priceAlert.getAlertField();
        PriceAlertOperatorType operator = priceAlert.getOperatorType() == PriceAlertOperatorType.NONE ? CONDITIONS[0] : priceAlert.getOperatorType();
        PriceAlert built = new PriceAlert(priceAlert.getCdDomainId(), field, operator, priceAlert.getExchange(), priceAlert.getStatus(),
                priceAlert.getAssetType(), priceAlert.getVolumeThreshold(), priceAlert.getBracketAlert(), priceAlert.getHighBracketThreshold(),
                priceAlert.getLowBracketThreshold(), priceAlert.getThreshold(), priceAlert.getSymbol(), priceAlert.getCreatedDateTime(),
                priceAlert.getLastUpdatedDateTime(), priceAlert.getAlertId(), priceAlert.getCusip(), priceAlert.getUserDomain(),
                priceAlert.getAlertDescription(), priceAlert.getLongDescription(), priceAlert.getQuantity(), priceAlert.getMultileg(),
                priceAlert.getShortDescription(), priceAlert.getEditable());
        ArrayList<String> percents = field == PriceAlertFieldType.CLOSE ? strings(PERCENTS) : new ArrayList<>();
        boolean valid = Arrays.asList(PRICE_TYPES).contains(field) && Arrays.asList(CONDITIONS).contains(operator)
                && built.getThreshold() >= 0 && built.getLowBracketThreshold() >= 0
                && (!built.getBracketAlert() || built.getHighBracketThreshold() == 0 && built.getLowBracketThreshold() == 0
                || built.getHighBracketThreshold() > built.getLowBracketThreshold());
        return new PriceAlertBuilderResponse(null,
                new PriceAlertResponse(built, priceTypes, conditions, exchanges, percents, new ArrayList<>(), valid));
    }

    @Nonnull
    @Override
    public String priceTypeToString(@Nonnull PriceAlertFieldType priceTypeId, boolean needAbbreviation) {
        switch (priceTypeId) {
            case LAST: return needAbbreviation ? "Last" : "Last Price";
            case BID: return needAbbreviation ? "Bid" : "Bid Price";
            case ASK: return needAbbreviation ? "Ask" : "Ask Price";
            case MARK: return "Mark";
            case CLOSE: return needAbbreviation ? "% Chg" : "% Change from Close";
            case VOLUME_INCREASE: return "Volume";
            case HIGH_LOW: return "52-Week High/Low";
            default: return priceTypeId.name();
        }
    }

    @Nonnull
    @Override
    public String conditionTypeToString(@Nonnull PriceAlertOperatorType conditionTypeId) {
        switch (conditionTypeId) {
            case LESS_OR_EQUAL: return "At or Below";
            case GREATER_OR_EQUAL: return "At or Above";
            case LESS: return "Below";
            case GREATER: return "Above";
            case LESS_OR_GREATER: return "Above or Below";
            case TEN_DAYS_AVERAGE: return "10-Day Average";
            case FIFTY_DAYS_AVERAGE: return "50-Day Average";
            case HIGH_52: return "52-Week High";
            case LOW_52: return "52-Week Low";
            case HIGH_OR_LOW_52: return "52-Week High or Low";
            default: return "";
        }
    }

    @Nonnull
    @Override
    public String exchangeTypeToString(@Nonnull PriceAlertExchangeType exchangeTypeId) {
        return exchangeTypeId == PriceAlertExchangeType.BEST ? "Best" : exchangeTypeId.name();
    }

    @Nonnull
    @Override
    public String closePercentDoubleToString(double percentValue) {
        return (percentValue == Math.rint(percentValue) ? String.valueOf((long) percentValue)
                : String.format(Locale.US, "%.2f", percentValue)) + "%";
    }

    @Nonnull
    @Override
    public String volumeThresholdTypeToString(@Nonnull VolumeAlertThreshold volumeObjectThreshold) {
        return "";
    }

    @Nonnull
    @Override
    public PriceAlertFieldType stringToPriceType(@Nonnull String displayString) {
        for (PriceAlertFieldType type : PriceAlertFieldType.values()) {
            if (priceTypeToString(type, false).equals(displayString) || priceTypeToString(type, true).equals(displayString)) {
                return type;
            }
        }
        return PriceAlertFieldType.LAST;
    }

    @Nonnull
    @Override
    public PriceAlertOperatorType stringToConditionType(@Nonnull String displayString) {
        for (PriceAlertOperatorType type : PriceAlertOperatorType.values()) {
            if (conditionTypeToString(type).equals(displayString)) {
                return type;
            }
        }
        return PriceAlertOperatorType.NONE;
    }

    @Nonnull
    @Override
    public PriceAlertExchangeType stringToExchangeType(@Nonnull String displayString) {
        for (PriceAlertExchangeType type : PriceAlertExchangeType.values()) {
            if (exchangeTypeToString(type).equals(displayString)) {
                return type;
            }
        }
        return PriceAlertExchangeType.BEST;
    }

    /** "5%" or "5" is 5.0; what is no number is 0. */
    @Override
    public double stringToClosePercentDouble(@Nonnull String percentDisplayString) {
        try {
            return Double.parseDouble(percentDisplayString.replace("%", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Nonnull
    @Override
    public VolumeAlertThreshold stringToVolumeThreshold(@Nonnull String volumeDisplayString) {
        return VolumeAlertThreshold.NONE;
    }

    @Nonnull
    @Override
    public String alertTypeToString(@Nonnull AlertType alertType) {
        switch (alertType) {
            case PRICE: return "Price";
            case VOLUME: return "Volume";
            case CORPORATE: return "Corporate Actions";
            case DIVIDEND_P: return "Dividend Payment";
            case DIVIDEND_EX: return "Ex-Dividend";
            case EARNING: return "Earnings";
            case HIGHLOW: return "52-Week High/Low";
            case SPLIT_ANNOUNCED: return "Split Announced";
            case NEWS: return "News";
            case RATING: return "Rating Changes";
            case BRACKET: return "Bracket";
            default: return alertType.name();
        }
    }
}
