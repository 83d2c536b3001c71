package com.bralador.mobile.api.impl;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.DigsApi;
import com.bralador.mobile.api.model.AccountInfoDO;
import com.bralador.mobile.api.model.OrderStatusListDO;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.events.AccountInfoEvent;
import com.bralador.mobile.model.benzingalogos.LogoUrl;
import com.bralador.mobile.model.benzingalogos.SmartTextDO;
import com.bralador.mobile.model.benzingalogos.SmartTextResponseDO;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails;
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest;
import com.bralador.mobile3.mutualfunds.models.OrderDetails;
import com.bralador.mobile3.mutualfunds.models.PreviewOrderResponse;
import com.bralador.xplat.core.XplatCore;
import com.bralador.xplat.core.XplatCoreLib;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DIGS services over REST, read as JSON with the shared Gson of AbsRestApi: logos and smart
 * text (svc:logos), account information, mutual fund orders and order statuses
 * (svc:daccount_access, whose /v3/accounts/{a}/orders/{o} also serves the flatten cancel of
 * OrderManager) and the remote check deposit agreement (svc:digs_rdc). DigsApi declares no
 * ApiError, so a failed call is logged and gives null (false for the agreement).
 */
public class DigsApiImpl extends AbsRestApi implements DigsApi {

    private static final String TAG = "DigsApi";

    /**
     * The service URL with a trailing slash, so the relative paths below stay under it.
     */
    private static Api service(String name) {
        return Api.custom(XplatCoreLib.getXplatCore().getServiceUrl(name) + "/");
    }

    private static String accountPath(String accountId) {
        return "v3/accounts/" + accountId;
    }

    @Override
    public LogoUrl getLogo(String symbol) {
        try {
            LogosDO logos = request(service(XplatCore.URL_LOGOS), "v1/logos", Method.GET,
                    Connection.map("symbols", symbol), null, LogosDO.class);
            LogoDO logo = (logos == null || logos.logosMap == null) ? null : logos.logosMap.get(symbol);
            if (logo == null || logo.files == null)
                return null;
            // The grayscale logo suits a light background, the white one a dark background.
            return new LogoUrl(logo.files.grayscale, logo.files.white);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading logo of " + symbol, error);
            return null;
        }
    }

    @Override
    public List<AccountInfoDO> fetchAllLinkedAccountInfoNoThread() {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), "v3/accounts/info", Method.GET,
                    null, null, new TypeToken<List<AccountInfoDO>>() {}.getType());
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading linked account info", error);
            return null;
        }
    }

    @Override
    public SmartTextDO getSmartTextForOneSymbol(String symbol) {
        try {
            SmartTextResponseDO response = request(service(XplatCore.URL_LOGOS), "v1/smarttext", Method.GET,
                    Connection.map("symbols", symbol), null, SmartTextResponseDO.class);
            if (response == null || response.getSmarttextMap() == null)
                return null;
            List<SmartTextDO> texts = response.getSmarttextMap().get(symbol);
            return (texts == null || texts.isEmpty()) ? null : texts.get(0);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading smart text of " + symbol, error);
            return null;
        }
    }

    /**
     * Loads the selected account's information on a background thread and posts it as an
     * AccountInfoEvent (with null when it could not be loaded).
     */
    @Override
    public void getAccountInfo() {
        LoginSession.Account account = Base.getAccountManager().getSelectedAccount();
        final String accountId = account == null ? null : account.getId();
        new Thread(() -> Base.postEvent(new AccountInfoEvent(getAccountInfoNoThread(accountId)))).start();
    }

    @Override
    public AccountInfoDO getAccountInfoNoThread(String selectedAccountId) {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), accountPath(selectedAccountId) + "/info",
                    Method.GET, null, null, AccountInfoDO.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading account info", error);
            return null;
        }
    }

    @Override
    public PreviewOrderResponse getPreviewOrder(MutualFundTradeRequest mutualFundTradeRequest, String selectedAccountId) {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), accountPath(selectedAccountId) + "/previewOrder",
                    Method.POST, null, mutualFundTradeRequest, PreviewOrderResponse.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error previewing order", error);
            return null;
        }
    }

    /**
     * RdcInteractor passes the account id, the user id and the agreement text, in that order.
     * True when the service accepted the agreement.
     */
    @Override
    public boolean submitRdcAgreement(String accountId, String userId, String content) {
        Map<String, String> body = new HashMap<>();
        body.put("accountId", accountId);
        body.put("userId", userId);
        body.put("content", content);
        try {
            Boolean accepted = request(service(XplatCore.URL_DIGS_RDC), "v1/agreements", Method.POST, null, body, Boolean.class);
            return accepted != null && accepted;
        } catch (ApiError error) {
            TDALog.e(TAG, "Error submitting the deposit agreement", error);
            return false;
        }
    }

    /**
     * The service answers 201 with the new order's address in the Location header; the result is
     * the response's header map.
     */
    @Override
    @SuppressWarnings("unchecked")
    public HashMap<String, String> submitOrder(MutualFundTradeRequest tradeOrder, String accountId) {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), accountPath(accountId) + "/orders",
                    Method.POST, null, tradeOrder, HashMap.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error submitting order", error);
            return null;
        }
    }

    @Override
    public OrderStatusListDO getOrderStatus(String accountId, String orderId) {
        return orderStatuses(accountId, Connection.map("orderId", orderId));
    }

    /**
     * OrderManager passes the number of days of orders to list.
     */
    @Override
    public OrderStatusListDO getOrderStatuses(String accountId, int days) {
        return orderStatuses(accountId, Connection.map("days", String.valueOf(days)));
    }

    private OrderStatusListDO orderStatuses(String accountId, Map<String, String> parameters) {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), accountPath(accountId) + "/orderStatus",
                    Method.GET, parameters, null, OrderStatusListDO.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading order status", error);
            return null;
        }
    }

    /**
     * orderId is the Location that submitOrder returned: a full address or one relative to the
     * service.
     */
    @Override
    public OrderDetails getOrderDetails(String orderId) {
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), orderId, Method.GET, null, null, OrderDetails.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading order details", error);
            return null;
        }
    }

    /**
     * MutualFundInteractor passes the account id as the second argument.
     */
    @Override
    public MutualFundDetails getSymbolDetails(String symbol, String accountId, MutualFundTradeRequest.Instruction transactionType) {
        Map<String, String> parameters = Connection.map("accountId", accountId);
        if (transactionType != null)
            parameters.put("instruction", transactionType.name());
        try {
            return request(service(XplatCore.URL_DACCOUNT_ACCESS), "v3/mutualfunds/" + symbol, Method.GET,
                    parameters, null, MutualFundDetails.class);
        } catch (ApiError error) {
            TDALog.e(TAG, "Error loading mutual fund " + symbol, error);
            return null;
        }
    }
}
