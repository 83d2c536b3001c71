/*
 * Declares calls for security logos, smart text, linked account info and mutual fund orders, plus
 * data classes for the logo payload. No method declares a checked exception, so an implementation
 * can report failure only through its return value or an unchecked exception.
 */
package com.bralador.mobile.api;

import com.google.gson.annotations.SerializedName;
import com.bralador.mobile.api.model.AccountInfoDO;
import com.bralador.mobile.api.model.OrderStatusListDO;
import com.bralador.mobile.model.benzingalogos.LogoUrl;
import com.bralador.mobile.model.benzingalogos.SmartTextDO;
import com.bralador.mobile3.mutualfunds.models.MutualFundDetails;
import com.bralador.mobile3.mutualfunds.models.MutualFundTradeRequest;
import com.bralador.mobile3.mutualfunds.models.OrderDetails;
import com.bralador.mobile3.mutualfunds.models.PreviewOrderResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface DigsApi
{
    public static class LogoDO {
        public LogoSecurityDO security;
        public LogoFilesDO files;
        public long created;
        public long updated;
    }

    public static class LogoSecurityDO
    {
        public String symbol;
        public String name;
        public String exchange;
        public String cik;
    }

    public static class LogoFilesDO
    {
        public String original;
        /**
         * Gson's SerializedName maps the JSON key "90x60_white", which is not a legal Java
         * identifier, to this field, and the grayscale field below works the same way.
         */
        @SerializedName("90x60_white")
        public String white;
        @SerializedName("90x60_grayscale")
        public String grayscale;
    }

    public static class LogosDO
    {
        public Map<String, LogoDO> logosMap;
    }

    LogoUrl getLogo(String symbol);

    List<AccountInfoDO> fetchAllLinkedAccountInfoNoThread();

    SmartTextDO getSmartTextForOneSymbol(String symbol);

    /**
     * Returns nothing, unlike getAccountInfoNoThread below, which returns the AccountInfoDO for
     * the given account.
     */
    void getAccountInfo();
    AccountInfoDO getAccountInfoNoThread(String selectedAccountId);

    PreviewOrderResponse getPreviewOrder(MutualFundTradeRequest mutualFundTradeRequest, String selectedAccountId);
    boolean submitRdcAgreement(String agreementName, String agreementVersion, String accountId);
    HashMap<String, String> submitOrder(MutualFundTradeRequest tradeOrder, String accountId);

    OrderStatusListDO getOrderStatus(String accountId, String orderId);
    /**
     * Here the status filter is an int, while EdgeApi.getOrderStatuses takes a string and a
     * maximum count.
     */
    OrderStatusListDO getOrderStatuses(String accountId, int orderStatus);
    OrderDetails getOrderDetails(String orderId);
    MutualFundDetails getSymbolDetails(String symbol, String requestTrigger, MutualFundTradeRequest.Instruction transactionType);
}
