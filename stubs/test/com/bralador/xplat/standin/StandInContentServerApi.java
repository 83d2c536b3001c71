package com.bralador.xplat.standin;

import com.bralador.xplat.core.BalancesDefinitions;
import com.bralador.xplat.core.BalancesDefinitionsCallback;
import com.bralador.xplat.core.BalancesDefinitionsResponse;
import com.bralador.xplat.core.ContentServerApi;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.ItemDefinition;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.MoneyMarketDefinitionsCallback;
import com.bralador.xplat.core.MoneyMarketDefinitionsResponse;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.ViewsLayout;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's ContentServerApi (see StandInCore): reads the content server's
 * documents (GET {svc:cms}/definitions.json and /money_market_rules.json, see the back end's
 * ContentService) in the background and answers on the main thread. Balances definitions: the
 * document's "viewsLayout" (each screen's definition ids, by ViewsLayout's field names, in its
 * constructor's order) and "definitions" (id to title and definition text).
 */
public class StandInContentServerApi extends ContentServerApi {
    /** ViewsLayout's lists, in the order of its constructor. */
    private static final String[] LAYOUT_FIELDS = {"singleCashAccount", "singleCashSummary", "singleCashDetailCash",
            "singleCashDetailPositions", "singleCashDetailBuyingPower", "singleMarginCashAccount", "singleMarginCashSummary",
            "singleMarginDetailCash", "singleMarginDetailPositions", "singleMarginDetailMargin", "singleMarginDetailBuyingPower",
            "combinedAccount", "combinedSummary", "combinedDetailAccounts", "combinedDetailCash", "combinedDetailPositions",
            "combinedDetailBuyingPower", "combinedDetailMargin", "tradeTicketQuote", "tradeTicketQuoteLetterIndex",
            "tradeTicketMutualFundDrip", "tradeTicketMutualFundHeader", "tradeTicketStockEditCashAccount",
            "tradeTicketStockReviewCashAccount", "tradeTicketOptionEditCashAccount", "tradeTicketOptionReviewCashAccount",
            "tradeTicketStockEditMarginAccount", "tradeTicketStockReviewMarginAccount", "tradeTicketOptionEditMarginAccount",
            "tradeTicketOptionReviewMarginAccount", "tradeTicketReviewPinkSheetOtc", "tradeTicketTaxLotMethod",
            "transferFundsCashAccount", "transferFundsMarginAccount", "tradeTicketMutualFundBreakpointMessage",
            "checkDepositStatus", "quoteDetailsSmartText", "bracketAlert", "xraySectors", "xrayTypes"};

    private final StandInCore core;

    public StandInContentServerApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void getBalancesDefinitions(int tdaDefinitionsId, @CheckForNull BalancesDefinitionsCallback callback) {
        core.runInBackground("balancesDefinitions", () -> {
            BalancesDefinitionsResponse response;
            try {
                JSONObject document = get("/definitions.json");
                JSONObject views = document.getJSONObject("viewsLayout");
                Object[] lists = new Object[LAYOUT_FIELDS.length];
                for (int i = 0; i < LAYOUT_FIELDS.length; i++) {
                    ArrayList<String> ids = new ArrayList<>();
                    JSONArray array = views.optJSONArray(LAYOUT_FIELDS[i]);
                    for (int j = 0; array != null && j < array.length(); j++) {
                        ids.add(array.getString(j));
                    }
                    lists[i] = ids;
                }
                HashMap<String, ItemDefinition> definitions = new HashMap<>();
                JSONObject items = document.getJSONObject("definitions");
                for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    JSONObject item = items.getJSONObject(id);
                    definitions.put(id, new ItemDefinition(item.getString("title"), item.getString("definition")));
                }
                response = new BalancesDefinitionsResponse(new BalancesDefinitions(layout(lists), definitions), null);
            } catch (ContentException e) {
                response = new BalancesDefinitionsResponse(null, e.error);
            } catch (JSONException | ReflectiveOperationException e) {
                response = new BalancesDefinitionsResponse(null, new ErrorResponse("Bad definitions: " + e.getMessage(), 200));
            }
            final BalancesDefinitionsResponse answer = response;
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(answer));
            }
        });
    }

    @Override
    public void getMoneyMarketRules(@CheckForNull MoneyMarketDefinitionsCallback callback) {
        core.runInBackground("moneyMarketRules", () -> {
            MoneyMarketDefinitionsResponse response;
            try {
                JSONObject document = get("/money_market_rules.json");
                HashMap<String, String> values = new HashMap<>();
                for (Iterator<String> keys = document.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, document.getString(key));
                }
                response = new MoneyMarketDefinitionsResponse(values, null);
            } catch (ContentException e) {
                response = new MoneyMarketDefinitionsResponse(null, e.error);
            } catch (JSONException e) {
                response = new MoneyMarketDefinitionsResponse(null, new ErrorResponse("Bad rules: " + e.getMessage(), 200));
            }
            final MoneyMarketDefinitionsResponse answer = response;
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(answer));
            }
        });
    }

    /** ViewsLayout from its forty lists (its constructor takes them in LAYOUT_FIELDS' order). */
    private static ViewsLayout layout(Object[] lists) throws ReflectiveOperationException {
        Class<?>[] types = new Class<?>[lists.length];
        java.util.Arrays.fill(types, ArrayList.class);
        return ViewsLayout.class.getConstructor(types).newInstance(lists);
    }

    private JSONObject get(String path) throws ContentException, JSONException {
        HttpResponse http = core.request(new NetworkRequest(Method.GET, core.getServiceUrl(XplatCore.URL_MOBILECMS) + path,
                null, null, null, null, 30000, 0));
        if (http.getError() != null || http.getHttpCode() != 200 || http.getData() == null) {
            throw new ContentException(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(),
                    http.getHttpCode()));
        }
        return new JSONObject(http.getData());
    }

    private static final class ContentException extends Exception {
        final ErrorResponse error;

        ContentException(ErrorResponse error) {
            super(error.getError());
            this.error = error;
        }
    }
}
