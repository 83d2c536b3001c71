/*
 * Declares the main account service calls: login and logout, bank transfers, check deposits,
 * streamer and vendor id lookups, saved and cancelled orders, history, quotes, option chains,
 * price history, watch lists, balances, order statuses, tokens and message keys. Every method
 * declares ApiError, so implementations can throw it or any of its subclasses, such as
 * InvalidSession or WatchlistNotFound, and callers handle one checked type.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.api.model.AltBalancesAndPositionsDO;
import com.bralador.mobile.api.model.AmtdMessageDO;
import com.bralador.mobile.api.model.BankingStatusDO;
import com.bralador.mobile.api.model.CheckDepositDO;
import com.bralador.mobile.api.model.CheckStatusDO;
import com.bralador.mobile.api.model.CheckingHistoryDO;
import com.bralador.mobile.api.model.CheckingInfoDO;
import com.bralador.mobile.api.model.CheckingTermsDO;
import com.bralador.mobile.api.model.HistoryDO;
import com.bralador.mobile.api.model.LoginDO;
import com.bralador.mobile.api.model.MessageKeyDO;
import com.bralador.mobile.api.model.OptionChainDO;
import com.bralador.mobile.api.model.OrderCancelResultDO;
import com.bralador.mobile.api.model.OrderStatusListDO;
import com.bralador.mobile.api.model.PriceHistoryDO;
import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.mobile.api.model.SavedOrdersDO;
import com.bralador.mobile.api.model.StreamerInfoDO;
import com.bralador.mobile.api.model.TokenStringDO;
import com.bralador.mobile.api.model.VendorSurrogateIdDO;
import com.bralador.mobile.api.model.WatchListDO;
import com.bralador.mobile.api.model.WatchListsDO;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface EdgeApi
{
    public LoginDO login(String userId, String password, String accountType) throws ApiError;

    public BankingStatusDO createBankTransaction(Banking.BankTransaction bankTransaction) throws ApiError;
    /**
     * Takes the same transaction type as create and delete, and the boolean carries the requested
     * active state.
     */
    public BankingStatusDO activateBankTransaction(Banking.BankTransaction bankTransaction, boolean isActive) throws ApiError;
    BankingStatusDO deleteBankTransaction(Banking.BankTransaction bankTransaction) throws ApiError;
    public BankingStatusDO getBankingStatus(String accountId) throws ApiError;
    public AmtdMessageDO logout(String accountId) throws ApiError;

    public CheckingInfoDO getCheckingInfo(String accountId, String amtdCorAccountId) throws ApiError;
    public CheckingTermsDO saveRDCTerms(String accountId, String amtdCorAccountId) throws ApiError;
    public CheckingHistoryDO getCheckingHistory(String accountId, String amtdCorAccountId) throws ApiError;

    public CheckStatusDO getCheckStatus(String accountId, String amtdCorAccountId, String depositId) throws ApiError;

    /**
     * Every value, the amount included, is passed as a string.
     */
    public CheckDepositDO sendCheck(String accountId, String amtdCorAccountId, String amount, String memo, String check, String iv, String mid) throws ApiError;


    public VendorSurrogateIdDO getSurrogateVendorId(String surrogate) throws ApiError;
    public StreamerInfoDO getStreamerInfo() throws ApiError;

    public boolean deleteSavedTrade(String accountId, String orderKey) throws ApiError;

    public OrderCancelResultDO cancelTrade(String accountId, String orderKey) throws ApiError;

    SavedOrdersDO getSavedOrders(String accountId) throws ApiError;

    /**
     * toDate comes before fromDate, and since both are Date, passing them swapped compiles without
     * complaint.
     */
    HistoryDO getHistory(String accountId, Date toDate, Date fromDate, int maxResults) throws ApiError;

    OptionChainDO getOptionChain(String symbol, boolean periodAndSilver, boolean inTheMoney) throws ApiError;

    QuoteListDO getQuotes(List<String> tickers, boolean showMutualFund) throws ApiError;

    /**
     * The varargs sessions may be empty, and endDate also comes before startDate here.
     */
    List<PriceHistoryDO> getPriceHistory(Map<String, String> tickerDatePairs, Date endDate, Date startDate, boolean includeExtendedHoursData, String... sessions) throws ApiError;

    /**
     * watchListId is a boxed Long, so null can be passed, and the implementation decides how null
     * is handled.
     */
    WatchListsDO getWatchLists(String accountId, Long watchListId) throws ApiError;

    /**
     * Each watch list call returns its own nested result type of WatchListsDO.
     */
    WatchListsDO.CreatedDO createWatchList(String accountId, String name, List<String> tickers) throws ApiError;

    WatchListsDO.EditedDO updateWatchList(String accountId, WatchListDO pWatch) throws ApiError;

    WatchListsDO.DeletedDO deleteWatchList(String accountId, long id) throws ApiError;

    /**
     * Overloaded, and the second form also takes a primary account path.
     */
    AltBalancesAndPositionsDO getAltBalancesAndPositions(String tdameUserId) throws ApiError;
    AltBalancesAndPositionsDO getAltBalancesAndPositions(String primaryAccountPath, String tdameUserId) throws ApiError;
    /**
     * Takes the status filter as a string plus a cap on the number of orders.
     */
    OrderStatusListDO getOrderStatuses(String accountId, String orderStatus, int maxOrders) throws ApiError;

    TokenStringDO getTokenString(String token, String userId, String cookie) throws ApiError;

    /**
     * Takes the session's accounts and returns a list of message keys.
     */
    List<MessageKeyDO> getMessageKey(List<LoginSession.Account> pAccounts) throws ApiError;
}
