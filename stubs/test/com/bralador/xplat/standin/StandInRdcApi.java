package com.bralador.xplat.standin;

import com.bralador.xplat.core.CallbackAcceptTerms;
import com.bralador.xplat.core.CallbackGetCheckHistory;
import com.bralador.xplat.core.CallbackGetCheckStatus;
import com.bralador.xplat.core.CallbackGetRdcInfo;
import com.bralador.xplat.core.CallbackSubmitDeposit;
import com.bralador.xplat.core.CheckDeposit;
import com.bralador.xplat.core.CheckDepositError;
import com.bralador.xplat.core.CheckDepositResponse;
import com.bralador.xplat.core.CheckDepositStatus;
import com.bralador.xplat.core.CheckHistory;
import com.bralador.xplat.core.CheckHistoryResponse;
import com.bralador.xplat.core.EligibilityMessage;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.GetCheckStatusResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.IraContributionType;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.RdcApi;
import com.bralador.xplat.core.RdcInfo;
import com.bralador.xplat.core.RdcInfoResponse;
import com.bralador.xplat.core.TermsAndConditionsResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's RdcApi (mobile check deposit, see StandInCore), through the back
 * end's svc:rdc JSON (RdcService). Taken as the app (CheckingApi) calls it:
 * <ul>
 * <li>getRdcInfo("", serialId): the info of every account of the user (account ids from svc:accounts);</li>
 * <li>getCheckHistory(accountId, serialId): all deposits of the account;</li>
 * <li>submitDeposit(accountId, depositJsonFile, frontImageFile, backImageFile): the deposit's amount is
 * read from the JSON file the app wrote, the images go along as a multipart upload; the answer's
 * status url is the deposit's url, which getDepositStatus(statusUrl, serialId) reads.</li>
 * </ul>
 * Callbacks run on the main thread.
 */
public class StandInRdcApi extends RdcApi {

    private final StandInCore core;

    public StandInRdcApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    private String accountUrl(String accountId) {
        return core.getServiceUrl("rdc") + "/v1/accounts/" + accountId;
    }

    private HttpResponse get(String url) {
        return core.request(new NetworkRequest(Method.GET, url, null, null, null, null, 30000, 0));
    }

    private static boolean ok(HttpResponse http) {
        return http.getError() == null && http.getHttpCode() >= 200 && http.getHttpCode() < 300;
    }

    /** The server's error message or the HTTP status as an ErrorResponse. */
    private static ErrorResponse error(HttpResponse http) {
        String message = http.getError();
        try {
            if (http.getData() != null) {
                message = new JSONObject(http.getData()).optString("error", message);
            }
        } catch (JSONException ignored) {
            // not JSON: keep the transport's message
        }
        return new ErrorResponse(message != null ? message : "HTTP " + http.getHttpCode(), http.getHttpCode());
    }

    private <R> void answer(String thread, java.util.function.Supplier<R> work, java.util.function.Consumer<R> callback) {
        core.runInBackground(thread, () -> {
            final R response = work.get();
            if (callback != null) {
                core.runOnMainThread(() -> callback.accept(response));
            }
        });
    }

    @Override
    public void getRdcInfo(@Nonnull final String encAcctId, @Nonnull String tampaId, @CheckForNull final CallbackGetRdcInfo callback) {
        answer("Xplat:rdcInfo", () -> {
            try {
                ArrayList<String> ids = new ArrayList<>();
                if (!encAcctId.isEmpty()) {
                    ids.add(encAcctId);
                } else {
                    HttpResponse accounts = get(core.getServiceUrl("accounts") + "/v1/accounts");
                    if (!ok(accounts)) {
                        return new RdcInfoResponse(error(accounts), null);
                    }
                    JSONArray list = new JSONArray(accounts.getData());
                    for (int i = 0; i < list.length(); i++) {
                        ids.add(list.getJSONObject(i).getString("accountId"));
                    }
                }
                ArrayList<RdcInfo> infos = new ArrayList<>();
                for (String id : ids) {
                    HttpResponse http = get(accountUrl(id) + "/info");
                    if (!ok(http)) {
                        return new RdcInfoResponse(error(http), null);
                    }
                    infos.add(rdcInfo(new JSONObject(http.getData())));
                }
                return new RdcInfoResponse(null, infos);
            } catch (JSONException e) {
                return new RdcInfoResponse(new ErrorResponse("Invalid rdc info: " + e.getMessage(), null), null);
            }
        }, callback == null ? null : callback::callback);
    }

    private static RdcInfo rdcInfo(JSONObject json) throws JSONException {
        ArrayList<IraContributionType> contributions = new ArrayList<>();
        JSONArray ira = json.optJSONArray("iraContributions");
        for (int i = 0; ira != null && i < ira.length(); i++) {
            JSONObject c = ira.getJSONObject(i);
            contributions.add(new IraContributionType(c.optString("description"), c.optString("year"),
                    c.optString("year") + "-04-15", c.optString("code"), c.optDouble("contributed", 0),
                    c.optDouble("limit", 0), false));
        }
        ArrayList<EligibilityMessage> messages = new ArrayList<>();
        JSONArray msgs = json.optJSONArray("eligibilityMessages");
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            JSONObject m = msgs.getJSONObject(i);
            messages.add(new EligibilityMessage(m.optString("severity"), m.optString("message")));
        }
        return new RdcInfo(json.getString("accountId"), json.optLong("totalCheckCount"), json.optDouble("totalCheckAmount"),
                json.optLong("maxCount"), json.optDouble("maxAmount"), json.optDouble("maxRolloverAmount"),
                json.optBoolean("isEligible"), json.optString("accountType"), json.optBoolean("isIra"), contributions, messages);
    }

    @Override
    public void acceptTerms(@Nonnull final String encAcctId, @CheckForNull final CallbackAcceptTerms callback) {
        answer("Xplat:rdcTerms", () -> {
            HttpResponse http = core.request(new NetworkRequest(Method.POST, accountUrl(encAcctId) + "/terms",
                    jsonHeaders(), null, "{\"accepted\":true}", null, 30000, 0));
            return new TermsAndConditionsResponse(ok(http) ? null : error(http));
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void getCheckHistory(@Nonnull final String encAcctId, @Nonnull String beginDate, @CheckForNull final CallbackGetCheckHistory callback) {
        answer("Xplat:rdcHistory", () -> {
            HttpResponse http = get(accountUrl(encAcctId) + "/history");
            if (!ok(http)) {
                return new CheckHistoryResponse(error(http), null);
            }
            try {
                JSONArray list = new JSONObject(http.getData()).getJSONArray("deposits");
                ArrayList<CheckDeposit> deposits = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    deposits.add(new CheckDeposit(d.getString("insertTime"), d.getDouble("amount"), d.getString("status")));
                }
                return new CheckHistoryResponse(null, new CheckHistory(deposits.size(), deposits));
            } catch (JSONException e) {
                return new CheckHistoryResponse(new ErrorResponse("Invalid check history: " + e.getMessage(), null), null);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void submitDeposit(@Nonnull final String encAcctId, @Nonnull final String amount, @Nonnull final String checkNumber,
                              @Nonnull final String encRddId, @CheckForNull final CallbackSubmitDeposit callback) {
        answer("Xplat:rdcSubmit", () -> {
            // amount: the deposit JSON file; checkNumber and encRddId: the front and back images (see top)
            JSONObject body;
            try {
                JSONObject deposit = new JSONObject(new String(Files.readAllBytes(Paths.get(amount)), StandardCharsets.UTF_8));
                body = new JSONObject().put("amount", deposit.optString("amount"));
                if (deposit.has("iraContributionCode")) {
                    body.put("iraContributionCode", deposit.get("iraContributionCode"));
                }
            } catch (IOException | JSONException e) {
                return new CheckDepositResponse(new ErrorResponse("Cannot read the deposit: " + e.getMessage(), null), null, null);
            }
            if (!Files.exists(Paths.get(checkNumber)) || !Files.exists(Paths.get(encRddId))) {
                return new CheckDepositResponse(new ErrorResponse("Check images missing.", null), null, null);
            }
            String url = accountUrl(encAcctId) + "/deposits";
            HttpResponse http = core.request(new NetworkRequest(Method.POST, url, jsonHeaders(), null, body.toString(), null, 30000, 0));
            if (http.getHttpCode() == 400) {
                ErrorResponse error = error(http);
                return new CheckDepositResponse(error, new CheckDepositError("Deposit not accepted", error.getError()), null);
            }
            if (!ok(http)) {
                return new CheckDepositResponse(error(http), null, null);
            }
            try {
                return new CheckDepositResponse(null, null, url + "/" + new JSONObject(http.getData()).getString("rddId"));
            } catch (JSONException e) {
                return new CheckDepositResponse(new ErrorResponse("Invalid deposit answer: " + e.getMessage(), null), null, null);
            }
        }, callback == null ? null : callback::callback);
    }

    @Override
    public void getDepositStatus(@Nonnull final String encAcctId, @Nonnull String encRddId, @CheckForNull final CallbackGetCheckStatus callback) {
        answer("Xplat:rdcStatus", () -> {
            // encAcctId: the status url the submit answered with (see top)
            HttpResponse http = get(encAcctId);
            if (!ok(http)) {
                return new GetCheckStatusResponse(error(http), null);
            }
            try {
                JSONObject s = new JSONObject(http.getData());
                return new GetCheckStatusResponse(null, new CheckDepositStatus(s.getBoolean("isComplete"), s.getBoolean("hasException"),
                        s.optString("desc"), s.optString("processorId"), s.optString("processorReturnCode"), s.optString("additionalData")));
            } catch (JSONException e) {
                return new GetCheckStatusResponse(new ErrorResponse("Invalid deposit status: " + e.getMessage(), null), null);
            }
        }, callback == null ? null : callback::callback);
    }

    private static HashMap<String, String> jsonHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
