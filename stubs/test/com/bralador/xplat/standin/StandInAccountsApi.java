package com.bralador.xplat.standin;

import com.bralador.xplat.core.Account;
import com.bralador.xplat.core.AccountType;
import com.bralador.xplat.core.AccountsApi;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.Authorizations;
import com.bralador.xplat.core.BalanceHistoryCallback;
import com.bralador.xplat.core.BalanceHistoryItem;
import com.bralador.xplat.core.BalanceHistoryRange;
import com.bralador.xplat.core.BalanceHistoryResponse;
import com.bralador.xplat.core.BalanceView;
import com.bralador.xplat.core.BalanceViewField;
import com.bralador.xplat.core.BalanceViewType;
import com.bralador.xplat.core.Balances;
import com.bralador.xplat.core.BalancesPositionsCallback;
import com.bralador.xplat.core.BalancesPositionsResponse;
import com.bralador.xplat.core.BalancesUpdateCallback;
import com.bralador.xplat.core.CallInfo;
import com.bralador.xplat.core.CallState;
import com.bralador.xplat.core.CallType;
import com.bralador.xplat.core.CompletionCallback;
import com.bralador.xplat.core.CryptoInfo;
import com.bralador.xplat.core.CryptoSymbol;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.OptionTradingLevel;
import com.bralador.xplat.core.OrderAction;
import com.bralador.xplat.core.Position;
import com.bralador.xplat.core.PositionType;
import com.bralador.xplat.core.PositionsUpdateCallback;
import com.bralador.xplat.core.ProfessionalStatus;
import com.bralador.xplat.core.QuoteStatus;
import com.bralador.xplat.core.RefreshAclCallback;
import com.bralador.xplat.core.RefreshAclResponse;
import com.bralador.xplat.core.Result;
import com.bralador.xplat.core.SelectedAccountInfo;
import com.bralador.xplat.core.StreamerInfo;
import com.bralador.xplat.core.TaxLotMethod;
import com.bralador.xplat.core.TransactionHistoryCallback;
import com.bralador.xplat.core.TransactionHistoryFees;
import com.bralador.xplat.core.TransactionHistoryItem;
import com.bralador.xplat.core.TransactionHistoryRequest;
import com.bralador.xplat.core.TransactionHistoryResponse;
import com.bralador.xplat.core.TransactionHistoryTrade;
import com.bralador.xplat.core.TransactionHistoryType;
import com.bralador.xplat.core.UserPrincipal;
import com.bralador.xplat.core.WebPreferences;
import com.bralador.xplat.core.XplatCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's AccountsApi (see StandInCore). The user principal comes from the
 * back end's GET {svc:duser_principal}/v1/userprincipals once a session holds an access token (read
 * on first use and kept for that token); balances and positions from GET {svc:accounts}/v1/accounts
 * (refreshAccount reads them and then calls the balances and positions callbacks, on the main thread,
 * as the native core does); balance views are computed from those numbers; balance history from
 * {svc:balance_history}/v1/accounts/{id}?range= (all accounts': each one's, summed by day); transaction history from
 * {svc:transaction_history}/v1/accounts/{id}/transactions, filtered by the request's dates and type.
 */
public class StandInAccountsApi extends AccountsApi {
    protected final StandInCore core;
    protected final List<BalancesUpdateCallback> balancesCallbacks = new CopyOnWriteArrayList<>();
    protected final List<PositionsUpdateCallback> positionsCallbacks = new CopyOnWriteArrayList<>();
    protected SelectedAccountInfo selectedAccount;

    /** The token the principal below was read with. */
    private String principalToken;
    private UserPrincipal principal;
    /** accounts/v1/accounts answers by account id, in the principal's order. */
    private final Map<String, JSONObject> accountData = new LinkedHashMap<>();

    public StandInAccountsApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void addBalancesCallback(@CheckForNull BalancesUpdateCallback callback) {
        if (callback != null && !balancesCallbacks.contains(callback)) {
            balancesCallbacks.add(callback);
        }
    }

    @Override
    public void removeBalancesCallback(@CheckForNull BalancesUpdateCallback callback) {
        balancesCallbacks.remove(callback);
    }

    @Override
    public void addPositionsCallback(@CheckForNull PositionsUpdateCallback callback) {
        if (callback != null && !positionsCallbacks.contains(callback)) {
            positionsCallbacks.add(callback);
        }
    }

    @Override
    public void removePositionsCallback(@CheckForNull PositionsUpdateCallback callback) {
        positionsCallbacks.remove(callback);
    }

    /** The selection set by the app, else (after a log-in) the primary account, not combined. */
    @CheckForNull
    @Override
    public synchronized SelectedAccountInfo getSelectedAccount() {
        if (selectedAccount == null) {
            UserPrincipal user = getUserPrincipal();
            if (user != null) {
                Account primary = getAccount(user.getPrimaryAccountId());
                return new SelectedAccountInfo(primary != null ? primary.getCdDomainId() : user.getCdDomainId(), false);
            }
        }
        return selectedAccount;
    }

    @Override
    public synchronized void setSelectedAccount(@Nonnull SelectedAccountInfo selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    // ---------------------------------------------------------------------------------------
    // user principal

    @CheckForNull
    private String accessToken() {
        StandInAuthorizationApi auth = (StandInAuthorizationApi) core.getAuthorizationApi();
        return auth != null ? auth.getAccessToken() : null;
    }

    /** Null while no session holds a token (or the back end refuses it). */
    @CheckForNull
    @Override
    public synchronized UserPrincipal getUserPrincipal() {
        String token = accessToken();
        if (token == null) {
            principal = null;
            principalToken = null;
            selectedAccount = null;
            accountData.clear();
            return null;
        }
        if (principal == null || !token.equals(principalToken)) {
            JSONObject json = getJson(core.getServiceUrl(XplatCore.URL_DUSER_PRINCIPAL) + "/v1/userprincipals");
            if (json == null) {
                return null;
            }
            try {
                principal = principal(json);
                principalToken = token;
                selectedAccount = null;
                accountData.clear();
            } catch (JSONException e) {
                return null;
            }
        }
        return principal;
    }

    private static UserPrincipal principal(JSONObject json) throws JSONException {
        ArrayList<Account> accounts = new ArrayList<>();
        JSONArray list = json.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            HashMap<String, String> surrogateIds = new HashMap<>();
            JSONObject ids = a.optJSONObject("surrogateIds");
            if (ids != null) {
                for (Iterator<String> keys = ids.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    surrogateIds.put(key, ids.optString(key));
                }
            }
            JSONObject au = a.optJSONObject("authorizations") != null ? a.getJSONObject("authorizations") : new JSONObject();
            Authorizations authorizations = new Authorizations(au.optBoolean("apex"), au.optBoolean("stockTrading"),
                    au.optBoolean("marginTrading"), au.optBoolean("streamingNews"),
                    enumValue(OptionTradingLevel.class, au.optString("optionTradingLevel"), OptionTradingLevel.NONE),
                    au.optBoolean("streamerAccess"), au.optBoolean("advancedMargin"), au.optBoolean("scottradeAccount"));
            accounts.add(new Account(a.optBoolean("primary"), a.getString("accountId"), a.optString("displayName"),
                    a.optString("accountDescription"), a.optString("cdDomainId"), a.optString("company"),
                    a.optString("segment"), a.optString("acl"), surrogateIds, authorizations,
                    new WebPreferences(30, false, false, false, TaxLotMethod.FIFO)));
        }
        JSONObject s = json.optJSONObject("streamerInfo");
        StreamerInfo streamerInfo = s == null ? null : new StreamerInfo(s.optString("binaryUrl"), s.optString("websocketUrl"),
                s.optString("token"), s.optLong("timestamp"), s.optString("userGroup"), s.optString("accessLevel"),
                s.optString("company"), s.optString("segment"), s.optString("userId"), s.optString("cdDomainId"),
                s.optString("authorized"), s.optString("acl"), s.optString("appId"), new ArrayList<>());
        boolean delayed = !"REALTIME".equals(json.optString("quoteStatus"));
        return new UserPrincipal(json.getString("userId"), json.optString("cdDomainId"), json.optString("primaryAccountId"),
                json.optString("accessLevel"), json.optString("cusAcl"),
                enumValue(ProfessionalStatus.class, json.optString("professionalStatus"), ProfessionalStatus.NON_PROFESSIONAL),
                json.optBoolean("stalePassword"), new Date(json.optLong("lastLoginTime")), new Date(json.optLong("loginTime")),
                new QuoteStatus(delayed, delayed, delayed, delayed, delayed, delayed, delayed), streamerInfo, accounts);
    }

    @CheckForNull
    @Override
    public synchronized Account getAccount(@Nonnull String accountId) {
        UserPrincipal user = principal;
        if (user == null) {
            return null;
        }
        for (Account account : user.getAccounts()) {
            if (account.getAccountId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // balances and positions

    /** Reads all accounts' balances and positions; null when done, else the error. */
    @CheckForNull
    private ErrorResponse loadAccounts() {
        if (getUserPrincipal() == null) {
            return new ErrorResponse("Not logged in.", 401);
        }
        HttpResponse response = core.request(new NetworkRequest(Method.GET,
                core.getServiceUrl(XplatCore.URL_ACCOUNTS) + "/v1/accounts", null, null, null, null, 30000, 0));
        if (response.getError() != null || response.getHttpCode() != 200 || response.getData() == null) {
            return new ErrorResponse(response.getError() != null ? response.getError() : "HTTP " + response.getHttpCode(),
                    response.getHttpCode());
        }
        try {
            JSONArray list = new JSONArray(response.getData());
            synchronized (this) {
                accountData.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    accountData.put(a.getString("accountId"), a);
                }
            }
            return null;
        } catch (JSONException e) {
            return new ErrorResponse("Bad accounts answer: " + e.getMessage(), response.getHttpCode());
        }
    }

    @Override
    public void refreshAccount(@CheckForNull final String accountId, boolean refreshPrefs, @CheckForNull final CompletionCallback callback) {
        core.runInBackground("Xplat:refreshAccount", () -> {
            final ErrorResponse error = loadAccounts();
            core.runOnMainThread(() -> {
                for (BalancesUpdateCallback c : balancesCallbacks) {
                    c.balancesUpdated(accountId, error);
                }
                for (PositionsUpdateCallback c : positionsCallbacks) {
                    c.positionsUpdated(accountId, error);
                }
                if (callback != null) {
                    callback.complete(error == null ? Result.OK : Result.FAILED);
                }
            });
        });
    }

    @Override
    public void getBalancesPositions(@CheckForNull final String accountId, boolean waitForInitialData, @CheckForNull final BalancesPositionsCallback callback) {
        core.runInBackground("Xplat:getBalancesPositions", () -> {
            final ErrorResponse error = loadAccounts();
            final HashMap<String, ArrayList<Position>> positions = new HashMap<>();
            if (error == null) {
                for (String id : accountIds(accountId)) {
                    positions.put(id, getPositions(id));
                }
            }
            if (callback != null) {
                // the app reads balances through getBalancesForView; the sections form is not kept here
                core.runOnMainThread(() -> callback.callback(new BalancesPositionsResponse(new HashMap<String, Balances>(), positions, error)));
            }
        });
    }

    private synchronized List<String> accountIds(@CheckForNull String accountId) {
        List<String> ids = new ArrayList<>();
        for (String id : accountData.keySet()) {
            if (accountId == null || accountId.isEmpty() || accountId.equals(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The balances of one account, or of all accounts summed when accountId is null (combined).
     * Field names are the app's balance names (its string resource names).
     */
    @CheckForNull
    @Override
    public synchronized BalanceView getBalancesForView(@CheckForNull String accountId, @Nonnull BalanceViewType viewType) {
        List<String> ids = accountIds(accountId);
        if (ids.isEmpty()) {
            return null;
        }
        boolean combined = accountId == null || accountId.isEmpty();
        double liquidation = 0, cash = 0, market = 0, buyingPower = 0, available = 0, dayChange = 0;
        boolean margin = false;
        ArrayList<CallInfo> calls = new ArrayList<>();
        for (String id : ids) {
            JSONObject a = accountData.get(id);
            JSONArray accountCalls = a.optJSONArray("calls");
            for (int i = 0; accountCalls != null && i < accountCalls.length(); i++) {
                JSONObject c = accountCalls.optJSONObject(i);
                calls.add(new CallInfo(enumValue(CallType.class, c.optString("callType"), CallType.MAINTENANCE),
                        enumValue(CallState.class, c.optString("callState"), CallState.ACTUAL), c.optDouble("callValue"),
                        null, displayName(id)));
            }
            JSONObject b = a.optJSONObject("balances") != null ? a.optJSONObject("balances") : new JSONObject();
            liquidation += b.optDouble("liquidationValue", 0);
            cash += b.optDouble("cashBalance", 0);
            market += b.optDouble("longMarketValue", 0);
            buyingPower += b.optDouble("buyingPower", 0);
            available += b.optDouble("availableFunds", 0);
            dayChange += b.optDouble("dayChange", 0);
            margin |= "MARGIN".equals(a.optString("type"));
        }
        double start = liquidation - dayChange;
        double dayChangePct = start == 0 ? 0 : round2(dayChange / start * 100);
        double marketStart = market - dayChange;
        double marketChangePct = marketStart == 0 ? 0 : round2(dayChange / marketStart * 100);
        String id = combined ? null : ids.get(0);

        BalanceViewField accountValue = new BalanceViewField("account_value", round2(liquidation), round2(dayChange), dayChangePct, id, null);
        ArrayList<BalanceViewField> cashBalances = new ArrayList<>();
        ArrayList<BalanceViewField> marginBalances = new ArrayList<>();
        ArrayList<BalanceViewField> buyingPowerFields = new ArrayList<>();
        ArrayList<BalanceViewField> positionBalances = new ArrayList<>();
        if (margin && !combined) {
            cashBalances.add(field("cash_without_margin_for_withdrawal", available, id));
            cashBalances.add(field("cash_with_margin_for_withdrawal", Math.max(available, buyingPower / 2), id));
            marginBalances.add(field("margin_balance", Math.min(cash, 0), id));
            ArrayList<BalanceViewField> marginable = new ArrayList<>();
            marginable.add(field("cash_buying_power", Math.max(cash, 0), id));
            marginable.add(field("margin_buying_power", buyingPower - Math.max(cash, 0), id));
            buyingPowerFields.add(new BalanceViewField("marginable_buying_power", round2(buyingPower), 0, 0, id, marginable));
            ArrayList<BalanceViewField> nonMarginable = new ArrayList<>();
            nonMarginable.add(field("cash_buying_power", Math.max(cash, 0), id));
            nonMarginable.add(field("margin_buying_power", buyingPower / 2 - Math.max(cash, 0), id));
            buyingPowerFields.add(new BalanceViewField("non_marginable_buying_power", round2(buyingPower / 2), 0, 0, id, nonMarginable));
            buyingPowerFields.add(field("day_trading_buying_power", Math.max(liquidation - 25000, 0) * 4, id));
            buyingPowerFields.add(field("round_trips", 0, id));
        } else {
            cashBalances.add(field("cash_for_trading", Math.max(cash, 0), id));
            cashBalances.add(field("cash_for_withdrawal", available, id));
            if (combined) {
                buyingPowerFields.add(field("buying_power", buyingPower, id));
            } else {
                // a cash account buys with its cash: the ticket's buying power
                buyingPowerFields.add(field("cash_for_trading", Math.max(cash, 0), id));
            }
        }
        cashBalances.add(field("total_cash", cash, id));
        positionBalances.add(new BalanceViewField("positions", round2(market), round2(dayChange), marketChangePct, id, null));
        AccountType type = combined ? AccountType.NONE : margin ? AccountType.MARGIN : AccountType.CASH;
        return new BalanceView(type, accountValue, 0, false, calls, cashBalances, marginBalances,
                buyingPowerFields, positionBalances);
    }

    /** The principal's display name of the account (the label of its calls). */
    private String displayName(String accountId) {
        if (principal != null) {
            for (Account a : principal.getAccounts()) {
                if (a.getAccountId().equals(accountId)) return a.getDisplayName();
            }
        }
        return accountId;
    }

    private static BalanceViewField field(String name, double value, String accountId) {
        return new BalanceViewField(name, round2(value), 0, 0, accountId, null);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The positions of one account (filter = account id), or of all accounts (null or empty). */
    @CheckForNull
    @Override
    public synchronized ArrayList<Position> getPositions(@CheckForNull String filter) {
        ArrayList<Position> positions = new ArrayList<>();
        for (String id : accountIds(filter)) {
            JSONObject a = accountData.get(id);
            JSONArray list = a.optJSONArray("positions");
            boolean margin = "MARGIN".equals(a.optString("type"));
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.optJSONObject(i);
                double value = p.optDouble("marketValue", 0);
                double cost = p.optDouble("costBasis", 0);
                double gain = p.optDouble("gainLoss", 0);
                double quantity = p.optDouble("quantity", 0);
                // the server names funds MUTUAL_FUND, the core's AssetType MUTUAL_FUNDS
                positions.add(new Position(id, enumValue(AssetType.class, p.optString("assetType").replace("MUTUAL_FUND", "MUTUAL_FUNDS"), AssetType.EQUITY), "",
                        p.optString("symbol"), p.optString("description"), null, null,
                        enumValue(PositionType.class, p.optString("positionType"), PositionType.LONG),
                        quantity, quantity, p.optDouble("averagePrice", 0), value,
                        margin ? round2(Math.abs(value) * 0.3) : 0, p.optDouble("dayChange", 0), p.optDouble("dayChangePercent", 0),
                        gain, cost == 0 ? 0 : round2(gain / Math.abs(cost) * 100), quantity, 0));
            }
        }
        return positions;
    }

    // ---------------------------------------------------------------------------------------
    // histories

    @Override
    public void getBalanceHistory(@CheckForNull final String accountId, @Nonnull final BalanceHistoryRange historyRange, @CheckForNull final BalanceHistoryCallback callback) {
        core.runInBackground("Xplat:getBalanceHistory", () -> {
            ArrayList<BalanceHistoryItem> items = new ArrayList<>();
            ErrorResponse error = null;
            UserPrincipal user = getUserPrincipal();
            // one account's history, or (no account: all accounts) the day's values of all accounts summed
            List<String> ids = new ArrayList<>();
            if (accountId != null && !accountId.isEmpty()) {
                ids.add(accountId);
            } else if (user != null) {
                for (Account a : user.getAccounts()) ids.add(a.getAccountId());
            }
            Map<Long, Double> values = new LinkedHashMap<>();
            if (user == null) {
                error = new ErrorResponse("Not logged in.", 401);
            }
            for (String id : user == null ? new ArrayList<String>() : ids) {
                JSONObject json = getJson(core.getServiceUrl(XplatCore.URL_BALANCE_HISTORY) + "/v1/accounts/" + id + "?range=" + rangeParam(historyRange));
                JSONArray list = json != null ? json.optJSONArray("items") : null;
                if (list == null) {
                    error = new ErrorResponse("No balance history.", null);
                    break;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    values.merge(item.optLong("time"), item.optDouble("value"), Double::sum);
                }
            }
            if (error == null) {
                for (Map.Entry<Long, Double> e : values.entrySet()) items.add(new BalanceHistoryItem(new Date(e.getKey()), round2(e.getValue())));
            }
            final BalanceHistoryResponse response = new BalanceHistoryResponse(error, historyRange, items);
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(response));
            }
        });
    }

    private static String rangeParam(BalanceHistoryRange range) {
        switch (range) {
            case ONE_WEEK: return "1W";
            case THREE_MONTH: return "3M";
            case SIX_MONTH: return "6M";
            case YTD: return "YTD";
            case ONE_YEAR: return "1Y";
            case ALL: return "2Y";
            default: return "1M";
        }
    }

    @Override
    public void getHistory(@Nonnull final TransactionHistoryRequest request, @CheckForNull final TransactionHistoryCallback callback) {
        core.runInBackground("Xplat:getHistory", () -> {
            ArrayList<TransactionHistoryItem> items = new ArrayList<>();
            ErrorResponse error = null;
            String url = core.getServiceUrl(XplatCore.URL_TRANSACTION_HISTORY) + "/v1/accounts/" + request.getAccountId() + "/transactions";
            HttpResponse response = getUserPrincipal() == null ? null
                    : core.request(new NetworkRequest(Method.GET, url, null, null, null, null, 30000, 0));
            if (response == null || response.getError() != null || response.getHttpCode() != 200) {
                error = new ErrorResponse(response == null ? "Not logged in." : response.getError() != null
                        ? response.getError() : "HTTP " + response.getHttpCode(), response == null ? 401 : response.getHttpCode());
            } else {
                try {
                    JSONArray list = new JSONArray(response.getData());
                    for (int i = 0; i < list.length(); i++) {
                        TransactionHistoryItem item = transaction(list.getJSONObject(i));
                        if (matches(item, request)) {
                            items.add(item);
                        }
                    }
                } catch (JSONException e) {
                    error = new ErrorResponse("Bad history answer: " + e.getMessage(), response.getHttpCode());
                }
            }
            final TransactionHistoryResponse result = new TransactionHistoryResponse(items, error);
            if (callback != null) {
                core.runOnMainThread(() -> callback.result(result));
            }
        });
    }

    private static TransactionHistoryItem transaction(JSONObject t) {
        Date time = new Date(t.optLong("time"));
        double quantity = t.optDouble("quantity", 0);
        boolean trade = "TRADE".equals(t.optString("type"));
        TransactionHistoryTrade tradeData = trade ? new TransactionHistoryTrade(t.optString("transactionId"), time,
                quantity >= 0 ? OrderAction.BUY : OrderAction.SELL, Math.abs(quantity), t.optDouble("price", 0)) : null;
        String subtype = trade ? (quantity >= 0 ? "BUY" : "SELL") : t.optString("type");
        return new TransactionHistoryItem(t.optString("transactionId"), t.optString("type"), subtype, time, time,
                t.optString("description"), t.optString("symbol"), t.optDouble("netAmount", 0),
                trade ? AssetType.EQUITY : AssetType.CASH_EQUIVALENT, "", new TransactionHistoryFees(0, 0, 0, 0), tradeData, null);
    }

    /**
     * The day a request's date names: the Eastern day the app shows it as (Format.DF_DATE), or, for a
     * date at the device's midnight (the custom range, which HistoryFragment reads back from its shown
     * text on the device's calendar), that day of the device's calendar.
     */
    private static java.time.LocalDate day(Date date) {
        java.time.ZonedDateTime device = date.toInstant().atZone(java.time.ZoneId.systemDefault());
        return device.toLocalTime().equals(java.time.LocalTime.MIDNIGHT) ? device.toLocalDate()
                : date.toInstant().atZone(java.time.ZoneId.of("America/New_York")).toLocalDate();
    }

    /** Within the request's days, and of its type (the back end's types TRADE, DEPOSIT, TRANSFER, ...). */
    private static boolean matches(TransactionHistoryItem item, TransactionHistoryRequest request) {
        // a transaction falls on its trade date, the Eastern day the history shows it on ("today"
        // comes as from = to = now)
        java.time.LocalDate traded = item.getTransactionDate().toInstant().atZone(java.time.ZoneId.of("America/New_York")).toLocalDate();
        if ((request.getFromDate() != null && traded.isBefore(day(request.getFromDate())))
                || (request.getToDate() != null && traded.isAfter(day(request.getToDate())))) {
            return false;
        }
        TransactionHistoryType type = request.getType();
        String t = item.getType();
        switch (type) {
            case TRADES: return "TRADE".equals(t);
            case BUYS: return "TRADE".equals(t) && "BUY".equals(item.getSubtype());
            case SELLS: return "TRADE".equals(t) && "SELL".equals(item.getSubtype());
            case CASH: return "DEPOSIT".equals(t) || "TRANSFER".equals(t) || "WITHDRAWAL".equals(t);
            case CHECKING: return "DEPOSIT".equals(t);
            case DIVIDEND: return "DIVIDEND".equals(t);
            case INTEREST: return "INTEREST".equals(t);
            case ADVISOR_FEES: return "FEE".equals(t);
            default: return true;
        }
    }

    // ---------------------------------------------------------------------------------------
    // other

    /** The back end serves no day-trading texts; the app's callers use their built-in texts. */
    @CheckForNull
    @Override
    public String getDayTradingInfo(@Nonnull String accountId) {
        return null;
    }

    @CheckForNull
    @Override
    public CryptoInfo getCryptoInfo() {
        return new CryptoInfo(new ArrayList<CryptoSymbol>(), new ArrayList<CryptoSymbol>(), "");
    }

    /** The back end's ACLs don't change within a session: no changes. */
    @Override
    public void refreshAcl(@CheckForNull final RefreshAclCallback callback) {
        if (callback != null) {
            core.runOnMainThread(() -> callback.callback(new RefreshAclResponse(new HashMap<String, String>(), null)));
        }
    }

    // ---------------------------------------------------------------------------------------

    @CheckForNull
    private JSONObject getJson(String url) {
        HttpResponse response = core.request(new NetworkRequest(Method.GET, url, null, null, null, null, 30000, 0));
        if (response.getError() != null || response.getHttpCode() != 200 || response.getData() == null) {
            return null;
        }
        try {
            return new JSONObject(response.getData());
        } catch (JSONException e) {
            return null;
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
