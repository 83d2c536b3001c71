/*
 * Sends each account, watchlist, order, quote, history and banking request to the remote consumer
 * service and converts its XML reply into model objects, turning any FAIL reply into a typed
 * ApiError. Every call starts from getBaseParams, adds its own keys and posts through read, except
 * calls that need another service address or multipart upload, which call ReaderUtil directly. The
 * shared checkForError inspects the envelope's result and error text, and for some errors it logs
 * the user out or shows a toast before throwing. Price history and option chains return raw
 * streams that parsers decode instead of XML. The static formatters are shared across instances
 * and used only under their own lock, and static Function objects flatten watchlist symbols into
 * index-aligned comma lists.
 */
package com.bralador.mobile.api.impl;

import android.os.Build;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.EdgeApi;
import com.bralador.mobile.api.binding.XmlMarshaller;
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
import com.bralador.mobile.api.model.SecurityDO;
import com.bralador.mobile.api.model.StreamerInfoDO;
import com.bralador.mobile.api.model.TokenStringDO;
import com.bralador.mobile.api.model.VendorSurrogateIdDO;
import com.bralador.mobile.api.model.WatchListDO;
import com.bralador.mobile.api.model.WatchListsDO;
import com.bralador.mobile.api.util.BinaryOptionChainParser;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.HttpStatusException;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.PriceHistoryParser;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * <p>This class is NOT threadsafe!</p>
 */
public class ConsumerApi implements EdgeApi {

    /**
     * Log tag for the debug lines that print bank-transaction parameter maps.
     */
    private static final String TAG = "ConsumerApi";

    /**
     * Request dates are sent as yyyyMMdd in New York time, so an instant shortly after midnight
     * UTC formats as the previous calendar day. Both formatters are static and shared by every
     * instance, and SimpleDateFormat keeps mutable state between calls, so format holds the
     * formatter's lock.
     */
    private static final SimpleDateFormat DF_REQUEST = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * Month-day-year with no zero padding, so the fifth of March formats as 3-5 followed by the
     * four-digit year, and splitting on '-' always yields month, day and year at indexes 0, 1 and
     * 2.
     */
    private static final SimpleDateFormat DF_SPLITABLE = new SimpleDateFormat("M-d-yyyy", Locale.US);

    /**
     * Every use of the two static formatters goes through here. editBankTransaction builds its own
     * local formatter instead, which needs no lock because no other thread can reach it.
     */
    private static String format(SimpleDateFormat formatter, Date date) {
        synchronized (formatter) {
            return formatter.format(date);
        }
    }

    /**
     * These texts are compared exactly and case-sensitively against the reply's error field in
     * checkForError, so a reply whose wording differs even slightly falls through to the generic
     * ApiError.
     */
    public static final String INVALID_LOGIN = "Unable to authorize access.";
    public static final String INVALID_SESSION = "Invalid Session";
    public static final String WATCHLIST_NOT_FOUND = "Watchlist id not found.";
    public static final String SERVER_ERROR = "We were unable to process your request. Please try again later.";
    public static final String TRANSFER_FAILED_INCOMPLETE_FIELDS = "Please complete all fields to continue.";
    public static final String TRANSFER_FAILED_LESS_THAN_28_DAYS = "Because not all months have more than 28 days, please set your recurring transaction to occur on or before the 28th of each month.";

    static {
        // Runs once at class initialisation, before any formatter use, so every request date is
        // computed in New York time whatever the device's zone is.
        DF_REQUEST.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        DF_SPLITABLE.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    }

    /**
     * http_method POST<br>
     * service_address Consumer<br>
     * parameters:<br>
     * <ul>
     * <li><strong>userid</strong> - string, UserID to be authenticated.</li>
     * <li><strong>password</strong> - string, Password to be authenticated.</li>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * </ul>
     * @param userId
     * @param password
     * @param segment
     * @return
     * @throws ApiError
     */
    @Override
    public LoginDO login(String userId, String password, String segment) throws ApiError {
        // Base params plus the credentials. The segment key is sent only when non-null, so a null
        // segment is omitted from the request instead of being sent as a value.
        Map<String, String> params = getBaseParams();
        params.put("userid", userId);
        params.put("password", password);
        if (segment != null) params.put("segment", segment);

        // checkForError throws on a FAIL reply, so the login field is read only from a non-failing
        // envelope.
        LoginDO.EnvelopeDO out = read("LogIn", params, LoginDO.EnvelopeDO.class);
        return checkForError(out).login;
    }

    @Override
    public TokenStringDO getTokenString(String userId, String password, String segment) throws ApiError {

        // Sends the same parameters as login but to CreateTokenString, and returns the envelope's
        // wrapper field.
        Map<String, String> params = getBaseParams();
        params.put("userid", userId);
        params.put("password", password);
        if (segment != null) params.put("segment", segment);

        TokenStringDO.EnvelopeDO out = read("CreateTokenString", params, TokenStringDO.EnvelopeDO.class);
        return checkForError(out).wrapper;
    }

    @Override
    public StreamerInfoDO getStreamerInfo() throws ApiError{

        Map<String, String> params = getBaseParams();

        // Goes to Api.CONSUMER_200 instead of Api.CONSUMER, which is why it calls ReaderUtil
        // directly and not the read helper.
        StreamerInfoDO.EnvelopeDO envelope = ReaderUtil.readFromXml(Api.CONSUMER_200(), Method.POST,
                "StreamerInfo", params, StreamerInfoDO.EnvelopeDO.class);

        return checkForError(envelope).info;
    }

    @Override
    public List<MessageKeyDO> getMessageKey(List<LoginSession.Account> localAccountList)
            throws ApiError {
        List<MessageKeyDO> messageKeyList = Lists.newArrayList();

        Map<String, String> params = getBaseParams();

        // Upper limit on account ids per MessageKey request. The list is sent in batches of this
        // size and each batch makes its own request.
        int maxKeys = 20;

        // Split up calls into chunks that are no greater than maxKeys accounts in size
        List<List<LoginSession.Account>> chunkedAccounts = Lists.newArrayList();
        // For example, 45 accounts give the subList views [0,20), [20,40) and [40,45). An empty
        // list gives no chunks, no requests and an empty result. The views are backed by the
        // caller's list, which must not change size while this runs.
        int accountsLeft = localAccountList.size();

        for (int i = 0; i < accountsLeft; i += maxKeys) {
            chunkedAccounts.add(localAccountList.subList(i, Math.min(accountsLeft, i + maxKeys)));
        }

        // Make calls for each chunk--maxKeys accounts each
        for (List<LoginSession.Account> accounts : chunkedAccounts) {
            // Combine account ids
            StringBuilder sb = new StringBuilder();
            for (LoginSession.Account account : accounts) {
                if (sb.length() > 0) sb.append(",");
                sb.append(account.getId());
            }
            // The same params map is reused across chunks. The put replaces the previous chunk's
            // id list, so each request carries only its own comma-joined ids.
            params.put("__list:account", sb.toString());

            MessageKeyDO.EnvelopeDO envelope = read("MessageKey", params, MessageKeyDO.EnvelopeDO.class);
            envelope = checkForError(envelope);

            // A chunk whose reply has no key adds nothing, so the result can hold fewer entries
            // than there were chunks.
            if (envelope.key != null) messageKeyList.add(envelope.key);
        }

        return messageKeyList;
    }

    @Override
    public VendorSurrogateIdDO getSurrogateVendorId(String accountId) throws ApiError {
        // With a null accountId the accountid key is left out of the request.
        Map<String, String> params = getBaseParams();
        if (accountId != null) params.put("accountid", accountId);

        VendorSurrogateIdDO.EnvelopeDO envelope = read("VendorSurrogateID", params, VendorSurrogateIdDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        // A reply that passed checkForError but has no lists element is still treated as a failure
        // and raises a FAIL ApiError.
        VendorSurrogateIdDO out = envelope.lists;
        if (out != null) {
            return out;
        } else {
            throw new ApiError("FAIL", "Unable to retrieve surrogate IDs");
        }
    }

    /**
     * Unlike the other calls, this passes the session id oid to Connection.requestStream and
     * unmarshals AmtdMessageDO directly, with no envelope wrapper.
     */
    @Override
    public AmtdMessageDO logout(String oid) throws ApiError {

        try {

            Class<AmtdMessageDO> clazz = AmtdMessageDO.class;

            Map<String, String> params = getBaseParams();
            // try-with-resources closes the UTF-8 reader and its underlying stream on every path,
            // including when unmarshalling or checkForError throws.
            try (Reader reader = new InputStreamReader(Connection.requestStream(Api
                    .CONSUMER(), Method.POST, oid, "LogOut", params), "utf-8")) {

                AmtdMessageDO envelope = XmlMarshaller.unmarshal(clazz, reader);
                return checkForError(envelope);
            }

        } catch (HttpStatusException e) {
            // HTTP failures become an ApiError whose code is "HTTP" followed by the status number,
            // for example HTTP404. Other I/O errors use the code EXCEPTION, and the cause is kept
            // in both cases.
            throw new ApiError("HTTP" + e.responseCode, e.getMessage(), e);
        } catch (IOException e) {
            throw new ApiError("EXCEPTION", e.getMessage(), e);
        }
    }

    /**
     * http_method POST<br>
     * service_address Consumer<br>
     * parameters:<br>
     * <ul>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * </ul>
     *
     * @param accountId The TDA account ID.
     * @param watchListId The watchlist to retrieve.
     * @return Array of user's WatchList data.
     * @throws ApiError
     */
    @Override
    public WatchListsDO getWatchLists(String accountId, Long watchListId) throws ApiError {

        // Both filters are optional. A null accountId or watchListId is omitted, so the service
        // receives no account or list restriction.
        Map<String, String> params = getBaseParams();

        if (accountId != null) params.put("accountid", accountId);
        if (watchListId != null) params.put("listid", watchListId.toString());

        WatchListsDO.EnvelopeDO envelope = read("GetWatchlists", params, WatchListsDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        // A missing lists element raises a FAIL ApiError even when the reply result did not say
        // FAIL.
        WatchListsDO out = envelope.lists;
        if (out != null) {
            return out;
        } else {
            throw new ApiError("FAIL", "Unable to retrieve watchlists");
        }
    }

    /**
     * http_method POST<br>
     * service_address Consumer<br>
     * parameters:<br>
     * <ul>
     * <li><strong>watchlistname</strong> - string, A label for a new watchlist.</li>
     * <li><strong>symbollist</strong> - string,
     *          A comma separated list of ticker symbols in the watchlist.</li>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * </ul>
     *
     * @param accountId The account to associate the new watchlist with.
     * @param name The name of the new watchlist.
     * @param symbolList A list of the symbols to include.
     * @return Object containing information about the newly created list.
     * @throws ApiError
     */
    @Override
    public WatchListsDO.CreatedDO createWatchList(String accountId, final String name, List<String> symbolList) throws ApiError {
        // An empty or null symbol list is rejected locally with IllegalArgumentException, not
        // ApiError, before any request is made.
        if (symbolList == null || symbolList.isEmpty()) {
            throw new IllegalArgumentException("symbols cannot be empty");
        } else {

            Map<String, String> params = getBaseParams();
            ArrayList<WatchListDO.SymbolDO> symbols = new ArrayList<>(symbolList.size());

            if (accountId != null) params.put("accountid", accountId);

            for (String symbol : symbolList) {
                WatchListDO.SymbolDO sDO = new WatchListDO.SymbolDO();
                sDO.security = new SecurityDO();
                // Each ticker is wrapped in a fresh SymbolDO with a SecurityDO and uppercased, so
                // symbolToTicker can always read security.symbol here.
                sDO.security.symbol = symbol.toUpperCase();
                symbols.add(sDO);
            }

            params.put("watchlistname", name);
            // create=true sends only symbollist. The position lists are added only for edits.
            symbolsToParams(symbols, params, true);

            WatchListsDO.CreatedEnvelopeDO envelope = read("CreateWatchlist", params, WatchListsDO.CreatedEnvelopeDO.class);
            envelope = checkForError(envelope);

            return envelope.list;
        }
    }

    /**
     * http_method POST<br>
     * service_address Consumer<br>
     * parameters:<br>
     * <ul>
     * <li><strong>watchlistname</strong> - string, The name of the watchlist you want to edit.</li>
     * <li><strong>listid</strong> - The listid of the list you want to edit.</li>
     * <li><strong>symbollist</strong> - string, This parameter should include only the tickers
     *          you want in your new watchlist.</li>
     * <li><strong>pricelist</strong> - string, The prices are dependent on the ordering of the
     *          tickers in the symbollist parameter.</li>
     * <li><strong>quantitylist</strong> - string, The quantities are dependent on the ordering
     *          of the tickers in the symbollist parameter.</li>
     * <li><strong>yearlist</strong> - string, The years are dependent on the ordering of the
     *          tickers in the symbollist parameter.</li>
     * <li><strong>monthlist</strong> - string, The months are dependent on the ordering of the
     *          tickers in the symbollist parameter.</li>
     * <li><strong>daylist</strong> - string, The days are dependent on the ordering of the
     *          tickers in the symbollist parameter.</li>
     * <li><strong>commissionlist</strong> - string, The commissions are dependent on the ordering
     *          of the tickers in the symbollist parameter.</li>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * </ul>
     *
     * @param accountId The account to associate the updated watchlist with.
     * @param watchList A client-side representation of the watchlist to update.
     * @return Object containing information about the updated list.
     * @throws ApiError
     */
    @Override
    public WatchListsDO.EditedDO updateWatchList(String accountId, WatchListDO watchList) throws ApiError {

        Map<String, String> params = getBaseParams();

        // Editing needs the list id and name, and symbolsToParams with create=false adds all seven
        // parallel lists, one slot per symbol in symbolList order.
        params.put("listid", String.valueOf(watchList.id));
        params.put("watchlistname", watchList.name);
        if (accountId != null) params.put("accountid", accountId);
        symbolsToParams(watchList.symbolList, params, false);

        WatchListsDO.EditedEnvelopeDO envelope = read("EditWatchlist", params, WatchListsDO.EditedEnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public WatchListsDO.DeletedDO deleteWatchList(String accountId, long watchListId) throws ApiError {

        Map<String, String> params = getBaseParams();

        // The primitive id is always sent, even zero, because a long cannot be null.
        params.put("listid", "" + watchListId);

        if (accountId != null) params.put("accountid", accountId);

        WatchListsDO.DeletedEnvelopeDO envelope = read("DeleteWatchlist", params, WatchListsDO.DeletedEnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.list;
    }

    @Override
    public AltBalancesAndPositionsDO getAltBalancesAndPositions(String accountId) throws ApiError {
        // Passes a null type, so the type key is omitted from the request.
        return getAltBalancesAndPositions(accountId, null);
    }

    @Override
    public AltBalancesAndPositionsDO getAltBalancesAndPositions(String accountId, String type) throws ApiError {

        Map<String, String> params = getBaseParams();

        if (accountId != null) params.put("accountid", accountId);
        if (type != null) params.put("type", type);

        // Always requests the alternate balance format, whichever overload is used.
        params.put("altbalanceformat", "true");

        // This model is itself the envelope, an AmtdMessageDO subtype, so the object that
        // checkForError checks is the one returned.
        AltBalancesAndPositionsDO envelope = read("BalancesAndPositions", params, AltBalancesAndPositionsDO.class);

        checkForError(envelope);

        return envelope;
    }

    @Override
    public OrderStatusListDO getOrderStatuses(String accountId, String orderId, int days) throws ApiError {
        Map<String, String> params = getBaseParams();

        if (accountId != null) params.put("accountid", accountId);
        // orderid is skipped when null or empty, while accountid is skipped only when null. An
        // empty accountId is still sent.
        if (!Strings.isNullOrEmpty(orderId)) params.put("orderid", orderId);
        // days is always sent, including zero or negative values, as plain decimal text.
        params.put("days", "" + days);

        OrderStatusListDO.EnvelopeDO envelope = read("OrderStatus", params, OrderStatusListDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.orderList;
    }

    /**
     * <ul>
     * <li><strong>source</strong> - string, Partner source ID (after authentication).</li>
     * <li><strong>accountid</strong> - string OPTIONAL, The account ID. If null or empty, all saved
     * orders are returned.</li>
     * </ul>
     *
     * @param accountId An account ID for which to query Saved Orders. Pass null to pull all account
     *            statuses.
     * @return The saved orders information.
     * @throws ApiError
     */
    @Override
    public SavedOrdersDO getSavedOrders(String accountId) throws ApiError {

        Map<String, String> params = getBaseParams();

        // A null accountId leaves out the key, which the javadoc above says returns saved orders
        // for all accounts.
        if (accountId != null) params.put("accountid", accountId);

        SavedOrdersDO.EnvelopeDO envelope = read("SavedOrders", params, SavedOrdersDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.orders;
    }

    @Override
    public HistoryDO getHistory(String accountId, Date startDate, Date endDate, int type) throws ApiError {
        Map<String, String> params = getBaseParams();

        if (accountId != null) params.put("accountid", accountId);
        // Dates go out as yyyyMMdd in New York time through the locked shared formatter. A null
        // bound is omitted.
        if (startDate != null) params.put("startdate", format(DF_REQUEST, startDate));
        if (endDate != null) params.put("enddate", format(DF_REQUEST, endDate));
        // The numeric history type is always sent as decimal text.
        params.put("type", "" + type);

        HistoryDO.EnvelopeDO envelope = read("History", params, HistoryDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.history;
    }

    @Override
    public CheckingInfoDO getCheckingInfo(String deviceSerial, String accountId) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("deviceserialnumber", deviceSerial);
        // A null accountId becomes the literal "all". IRA accounts are always requested.
        params.put("accountid", accountId == null ? "all" : accountId);
        params.put("include_ira", "true");

        CheckingInfoDO.EnvelopeDO envelope = read("RDCInfo", params, CheckingInfoDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.info;
    }

    @Override
    public CheckingTermsDO saveRDCTerms(String accountId, String versionId) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("accountid", accountId);
        // Both values are put even when null. Unlike most calls, there is no null check here.
        params.put("termsVersion", versionId);

        CheckingTermsDO.EnvelopeDO envelope = read("SaveRDCTNC", params, CheckingTermsDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.status;
    }

    @Override
    public CheckDepositDO sendCheck(String deviceSerial, String accountId, String amount, String directory, String fileFrontImage,
                                    String fileBackImage, String contributionCode) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("deviceserialnumber", deviceSerial);
        params.put("accountid", accountId);
        params.put("amount", amount);
        // Connection.createFileReference builds the values that stand for the front and back image
        // files in the multipart request.
        params.put("frontimage", Connection.createFileReference(directory, fileFrontImage));
        params.put("backimage", Connection.createFileReference(directory, fileBackImage));
        // Device make, model and OS release come from android.os.Build on every deposit.
        params.put("make", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("osversion", Build.VERSION.RELEASE);
        // The IRA contribution code is sent only when non-empty.
        if (!Strings.isNullOrEmpty(contributionCode)) params.put("IRAContributionCode", contributionCode);


        // Uses Method.MULTIPART so the image files can be uploaded, which is why this bypasses the
        // POST-only read helper.
        CheckDepositDO.EnvelopeDO envelope = ReaderUtil.readFromXml(Api.CONSUMER(), Method.MULTIPART, "DepositRemoteCheck",
                params, CheckDepositDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.status;
    }

    @Override
    public CheckStatusDO getCheckStatus(String deviceSerial, String accountId, String postProto) throws ApiError {

        Map<String, String> params = getBaseParams();
        params.put("deviceserialnumber", deviceSerial);
        params.put("accountid", accountId);
        // The postprotoken value is forwarded exactly as given, with no null check.
        params.put("postprotoken", postProto);

        CheckStatusDO.EnvelopeDO envelope = read("RDCStatus", params, CheckStatusDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.status;
    }

    @Override
    public CheckingHistoryDO getCheckingHistory(String deviceSerial, String accountId) throws ApiError {

        Map<String, String> params = getBaseParams();
        params.put("deviceserialnumber", deviceSerial);
        params.put("accountid", accountId);

        CheckingHistoryDO.EnvelopeDO envelope = read("RDCHistory", params, CheckingHistoryDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        CheckingHistoryDO history = envelope.history;
        // The requested accountId, null included, is written onto the returned history object.
        history.account = accountId;

        return history;
    }

    @Override
    public BankingStatusDO getBankingStatus(String accountId) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("accountid", accountId);
        // IRA data is always requested alongside the account status.
        params.put("include_ira", "true");

        BankingStatusDO.EnvelopeDO envelope = read("BankingStatus", params, BankingStatusDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.status;
    }

    @Override
    public BankingStatusDO createBankTransaction(Banking.BankTransaction transaction) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("accountid", transaction.getLocalAccount().getId());

        // Internal transfers take priority. The deposit flag is checked only for non-internal
        // transactions and chooses between deposit and withdrawal.
        if (transaction.isInternal()) {
            params.put("trantype", "internal");
        } else {
            if (transaction.isDeposit()) {
                params.put("trantype", "deposit");
            } else {
                params.put("trantype", "withdrawal");
            }
        }

        // The transfer method is always ACH.
        params.put("transfermethod", "ach");

        params.put("fundsource", transaction.getTransferAccount().getId());
        // Double.toString gives text such as "100.0" for 100, and the frequency is always sent as
        // an integer string.
        params.put("amount", Double.toString(transaction.getAmount()));
        params.put("frequency", Integer.toString(transaction.getFrequency()));

        // For a start on 5 March, the split gives startmonth 3, startday 5 and the year in New
        // York time.
        String[] dateComponents = format(DF_SPLITABLE, transaction.getStartDate()).split("-");
        params.put("startmonth", dateComponents[0]);
        params.put("startday", dateComponents[1]);
        params.put("startyear", dateComponents[2]);

        // End-date fields are sent only for recurring transactions that have an end date, so a
        // recurring transaction with no end date is sent open-ended.
        if (transaction.isRecurring() && transaction.getEndDate() != null){
            dateComponents = format(DF_SPLITABLE, transaction.getEndDate()).split("-");
            params.put("endmonth", dateComponents[0]);
            params.put("endday", dateComponents[1]);
            params.put("endyear", dateComponents[2]);
        }

        // The email address is sent only with the reminder flag.
        if (transaction.isEmailReminder()) {
            params.put("emailflag", "true");
            params.put("emailaddress", transaction.getEmailAddress());
        }

        if (transaction.getContributionCode() != null) {
            params.put("IRAContributionCode", transaction.getContributionCode());
        }

        // Logs the whole parameter map at debug level through TDALog.
        TDALog.d(TAG, "create bank transaction " + params);

        BankingStatusDO.EnvelopeDO envelope = read("CreateBankTransaction",
                params, BankingStatusDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.status;
    }

    @Override
    public BankingStatusDO activateBankTransaction(Banking.BankTransaction transaction, boolean activate) throws ApiError {
        // Maps the flag onto editBankTransaction's action codes: true gives 1 (activate) and false
        // gives 2 (deactivate).
        return editBankTransaction(transaction, activate ? 1 : 2);
    }

    /**
     * type 0 sends a full edit, 1 activates and 2 deactivates. Any other value throws a FAIL
     * ApiError before any request is built or sent.
     */
    private BankingStatusDO editBankTransaction(Banking.BankTransaction transaction, int type) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("accountid", transaction.getLocalAccount().getId());
        params.put("editid", transaction.getId());

        switch (type) {
            case 0:
                params.put("action", "edit");
                params.put("fundsource", transaction.getTransferAccount().getId());
                params.put("amount", Double.toString(transaction.getAmount()));
                // In an edit, frequency is sent only for internal transfers, while
                // createBankTransaction always sends it.
                if (transaction.isInternal()) params.put("frequency", Integer.toString(transaction.getFrequency()));

                // A fresh local formatter with the same pattern and zone as DF_SPLITABLE. Because
                // it is local, it needs no lock.
                SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

                String[] dateComponents = dateFormat.format(transaction.getStartDate()).split("-");
                params.put("startmonth", dateComponents[0]);
                params.put("startday", dateComponents[1]);
                params.put("startyear", dateComponents[2]);

                if (transaction.isRecurring() && transaction.getEndDate() != null){
                    dateComponents = dateFormat.format(transaction.getEndDate()).split("-");
                    params.put("endmonth", dateComponents[0]);
                    params.put("endday", dateComponents[1]);
                    params.put("endyear", dateComponents[2]);
                }

                if (transaction.isEmailReminder()) {
                    params.put("emailflag", "true");
                    params.put("emailaddress", transaction.getEmailAddress());
                }

                if (transaction.getContributionCode() != null) {
                    params.put("IRAContributionCode", transaction.getContributionCode());
                }

                break;

            case 1:
                params.put("action", "activate");
                break;

            case 2:
                params.put("action", "deactivate");
                break;

            default:
                throw new ApiError("FAIL", "Invalid edit action type");
        }

        TDALog.d(TAG, "edit bank transaction " + params);

        // Internal transactions are sent to EditInternalTransaction and all others to
        // EditBankTransaction, with the same parameter set for both.
        BankingStatusDO.EnvelopeDO envelope = read(transaction.isInternal() ? "EditInternalTransaction" : "EditBankTransaction",
                params, BankingStatusDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.status;
    }

    @Override
    public BankingStatusDO deleteBankTransaction(Banking.BankTransaction transaction) throws ApiError {
        Map<String, String> params = getBaseParams();
        params.put("accountid", transaction.getLocalAccount().getId());
        // Only this transaction's id is sent as deleteids, and trantype is added only for internal
        // transfers.
        params.put("deleteids", transaction.getId());
        if (transaction.isInternal()) params.put("trantype", "internal");

        TDALog.d(TAG, "delete bank transaction " + params);

        BankingStatusDO.EnvelopeDO envelope = read("DeleteBankTransaction",
                params, BankingStatusDO.EnvelopeDO.class);
        envelope = checkForError(envelope);
        return envelope.status;
    }

    /**
     * <ul>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * <li><strong>orderid</strong> - string, The order ID of the trade to cancel.</li>
     * </ul>
     *
     * @param accountId the associated account id
     * @param orderId the trade ID to cancel
     * @return An OrderCancelResultDO Object
     * @throws ApiError
     */
    @Override
    @SuppressWarnings("unchecked")
    public OrderCancelResultDO cancelTrade(String accountId, String orderId) throws ApiError {

        Map<String, String> params = getBaseParams();

        // orderid is put unconditionally, while accountid is sent only when non-null.
        params.put("orderid", orderId);
        if (accountId != null) params.put("accountid", accountId);

        OrderCancelResultDO.EnvelopeDO envelope = read("OrderCancel", params, OrderCancelResultDO.EnvelopeDO.class);
        envelope = checkForError(envelope);

        return envelope.cancelOrderMessages;
    }

    /**
     * <ul>
     * <li><strong>source</strong> - string, Partner Source ID.</li>
     * <li><strong>version</strong> - string, Version of the service being used.</li>
     * <li><strong>orderid</strong> - string, The order ID of the trade to delete.</li>
     * </ul>
     *
     * @param accountId
     * @param orderId
     * @return true if TD returns success code
     * @throws ApiError
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean deleteSavedTrade(String accountId, String orderId) throws ApiError {

        Map<String, String> params = getBaseParams();
        if (accountId != null) params.put("accountid", accountId);
        params.put("orderid", orderId);

        AmtdMessageDO envelope = read("DeleteSavedOrders", params, AmtdMessageDO.class);

        checkForError(envelope);

        // Returns only true. Any FAIL reply has already thrown from checkForError, so failure is
        // reported by exception and not by a false return.
        return true;
    }

    @Override
    public QuoteListDO getQuotes(List<String> symbolList, boolean delayed) throws ApiError {
        // A null or empty list returns an empty QuoteListDO without any network call.
        if (symbolList == null || symbolList.isEmpty()) {
            return new QuoteListDO();
        } else {
            // The delayed flag chooses between the QuoteDelayed and Quote service methods.
            String methodName = delayed ? "QuoteDelayed" : "Quote";

            QuoteListDO results = new QuoteListDO();

            // Requests are split into batches of MAX_QUOTE_SYMBOLS. For example, 650 symbols make
            // three requests with 300, 300 and 50 symbols.
            for (int i = 0; i < symbolList.size(); i += MAX_QUOTE_SYMBOLS) {
                List<String> symbolSubList = symbolList.subList(i, Math.min(i + MAX_QUOTE_SYMBOLS, symbolList.size()));

                Map<String,String> params = getBaseParams();
                params.put("symbol", Joiner.on(",").join(symbolSubList));

                QuoteListDO out = read(methodName, params, QuoteListDO.class);
                out = checkForError(out);

                // Batches are appended in request order. A failure in a later batch throws, and
                // the quotes already gathered are lost.
                results.quoteList.addAll(out.quoteList);
            }

            return results;
        }
    }

    @Override
    public List<PriceHistoryDO> getPriceHistory(Map<String, String> params, Date startDate, Date endDate, boolean extended, String... symbols) throws ApiError {

        Map<String, String> requestParams = getBaseParams();
        requestParams.put("requestidentifiertype", "SYMBOL");
        // Each symbol is mapped through sym2underlying, then joined with comma-space, unlike
        // getQuotes, which joins with a bare comma.
        requestParams.put("requestvalue", Joiner.on(", ").join(Lists.transform(Arrays.asList(symbols), sym2underlying)));

        // The caller's params are applied after the base and symbol keys, so they can replace
        // source, version, requestidentifiertype and requestvalue. The date and extended keys
        // below are applied later and replace any caller values for those keys.
        requestParams.putAll(params);

        if (startDate != null) requestParams.put("startdate", format(DF_REQUEST, startDate));

        if (endDate != null) requestParams.put("enddate", format(DF_REQUEST, endDate));

        if (extended) requestParams.put("extended", "true");

        // The reply is a stream handed straight to PriceHistoryParser. No XML envelope is read and
        // checkForError is not applied.
        return PriceHistoryParser.parse(ReaderUtil.requestStream(Api.CONSUMER(), Method.POST, "PriceHistory", requestParams));
    }

    @Override
    public OptionChainDO getOptionChain(String symbol, boolean simpleQuotes, boolean detailedFundamentals) throws ApiError {
        Map<String, String> requestParams = getBaseParams();
        requestParams.put("symbol", symbol);
        // Quotes are always requested. The two flags only control how BinaryOptionChainParser
        // decodes the stream from the CONSUMER_200 service.
        requestParams.put("quotes", "true");

        InputStream stream = ReaderUtil.requestStream(Api.CONSUMER_200(), Method.POST, "BinaryOptionChain", requestParams);

        return BinaryOptionChainParser.parse(stream, simpleQuotes, detailedFundamentals);
    }

    /**
     * Returns a new map on each call, so keys added by one request never carry into another.
     * getMessageKey keeps a single map across its chunks on purpose and overwrites the account key
     * each time.
     */
    private Map<String, String> getBaseParams() {
        Map<String, String> params = Connection.map();

        params.put("source", Base.getSourceId());
        params.put("version", ReaderUtil.VERSION);

        return params;
    }

    /**
     * Shared path for plain POST calls to Api.CONSUMER, reading XML into the given envelope class.
     */
    private <T> T read(String methodName, Map<String, String> params, Class<T> clazz) throws ApiError {
        return ReaderUtil.readFromXml(Api.CONSUMER(), Method.POST, methodName, params, clazz);
    }

    /**
     * Only a result of exactly "FAIL" is an error, so any other result, null included, returns the
     * object unchanged. Known error texts are checked in order and mapped to ApiError subclasses.
     * Invalid Session first logs out through the account manager, and the server-error text shows
     * a long toast before throwing. Any other FAIL text becomes a plain ApiError carrying the
     * result and error.
     */
    public static <T extends AmtdMessageDO> T checkForError(T obj) throws ApiError {
        if ("FAIL".equals(obj.result)) {
            if (INVALID_LOGIN.equals(obj.error)) {
                throw new ApiError.InvalidLogin(obj.result, obj.error);
            } else if (INVALID_SESSION.equals(obj.error)) {
                Base.getAccountManager().logout();

                throw new ApiError.InvalidSession(obj.result, obj.error);
            } else if (WATCHLIST_NOT_FOUND.equals(obj.error)) {
                throw new ApiError.WatchlistNotFound(obj.result, obj.error);
            } if (SERVER_ERROR.equals(obj.error)) {
                Base.toastLong(obj.error);
                throw new ApiError.ServerError(obj.result, obj.error);
            } else if (TRANSFER_FAILED_INCOMPLETE_FIELDS.equals(obj.error)) {
                throw new ApiError.TransferFailedError(obj.result, obj.error);
            } else if (TRANSFER_FAILED_LESS_THAN_28_DAYS.equals(obj.error)) {
                throw new ApiError.TransferFailedError(obj.result, obj.error);
            }

            throw new ApiError(obj.result, obj.error);
        }

        return obj;
    }

    /**
     * Splits a size string at the first uppercase 'X'. "100 X 200" gives [100, 200], "X200" gives
     * [0, 200] and "100X" gives [100, 0]. Strings with no 'X', a lowercase 'x', or one character
     * or fewer give [0, 0]. Non-numeric text around the X makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long[] splitBidAskSize(String rawSize) {
        // These will default to zero
        long[] out = { 0, 0 };

        if (rawSize != null && rawSize.length() > 1) {
            int split = rawSize.indexOf('X');

            if (split != -1) {
                // Only a size before the X sets the first value
                if (split > 0) out[0] = Long.parseLong(rawSize.substring(0, split).trim());

                // Only a size after the X sets the second value
                if (split < rawSize.length() - 1) out[1] = Long.parseLong(rawSize.substring(split + 1).trim());
            }
        }

        return out;
    }

    private static void symbolsToParams(List<WatchListDO.SymbolDO> symbols, Map<String, String> params, boolean create) {
        // useForNull keeps every slot, so prices of 10.5, null and 3.0 join as "10.5,,3.0" and
        // stay aligned with the symbol at the same index.
        Joiner j = Joiner.on(",").useForNull("");

        // Lists.transform gives lazy views, and the Functions run here only as the Joiner walks
        // each list.
        params.put("symbollist", j.join(Lists.transform(symbols, symbolToTicker)));

        if (!create) {
            params.put("pricelist", j.join(Lists.transform(symbols, symbolToPrice)));
            params.put("quantitylist", j.join(Lists.transform(symbols, symbolToQuantity)));
            params.put("yearlist", j.join(Lists.transform(symbols, symbolToOpenYear)));
            params.put("monthlist", j.join(Lists.transform(symbols, symbolToOpenMonth)));
            params.put("daylist", j.join(Lists.transform(symbols, symbolToOpenDay)));
            params.put("commissionlist", j.join(Lists.transform(symbols, symbolToCommission)));
        }
    }

    /**
     * Largest number of symbols sent in one quote request. getQuotes batches by this size.
     */
    public static final int MAX_QUOTE_SYMBOLS = 300;

    /**
     * Converts each symbol with convertSymbolForPriceHistory first, then strips its suffix with
     * removeSuffixFromSymbol, and getPriceHistory applies this to every requested symbol.
     */
    public static final Function<String, String> sym2underlying = new Function<String, String>() {
        public String apply(String symbol) { return Util.removeSuffixFromSymbol(SymbolUtils.convertSymbolForPriceHistory(symbol)); }
    };


    /**
     * @return Price a position has been opened at
     */
    private static final Function<WatchListDO.SymbolDO, Double> symbolToPrice = new Function<WatchListDO.SymbolDO, Double>() {
        @Override
        public Double apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            return symbol.averagePrice;
        }
    };

    /**
     * @return Quantity associated with position
     */
    private static final Function<WatchListDO.SymbolDO, Double> symbolToQuantity = new Function<WatchListDO.SymbolDO, Double>() {
        @Override
        public Double apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            return symbol.quantity;
        }
    };

    /**
     * @return The ticker symbol of the given object
     */
    public static final Function<WatchListDO.SymbolDO, String> symbolToTicker = new Function<WatchListDO.SymbolDO, String>() {
        @Override
        public String apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            // Needs security to be non-null. createWatchList always sets it, but an edited list
            // relies on the caller's SymbolDO objects.
            return symbol.security.symbol;
        }
    };

    /**
     * @return The year a position was opened in
     */
    private static final Function<WatchListDO.SymbolDO, Integer> symbolToOpenYear = new Function<WatchListDO.SymbolDO, Integer>() {
        @Override
        public Integer apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            // openDate is read as month-day-year split on '-', so index 2 is the year. For "7-14-"
            // followed by a year, month is 7 and day is 14.
            return dateToInt(symbol.openDate, 2);
        }
    };

    /**
     * @return The month a position was opened in
     */
    private static final Function<WatchListDO.SymbolDO, Integer> symbolToOpenMonth = new Function<WatchListDO.SymbolDO, Integer>() {
        @Override
        public Integer apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            return dateToInt(symbol.openDate, 0);
        }
    };

    /**
     * @return The day a position was opened on
     */
    private static final Function<WatchListDO.SymbolDO, Integer> symbolToOpenDay = new Function<WatchListDO.SymbolDO, Integer>() {
        @Override
        public Integer apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            return dateToInt(symbol.openDate, 1);
        }
    };

    /**
     * @return Commission associated with the given object
     */
    private static final Function<WatchListDO.SymbolDO, Double> symbolToCommission = new Function<WatchListDO.SymbolDO, Double>() {
        @Override
        public Double apply(com.bralador.mobile.api.model.WatchListDO.SymbolDO symbol) {
            return symbol.commission;
        }
    };

    /**
     * A null date gives null, which symbolsToParams writes as an empty slot. Otherwise the part at
     * the index is parsed, and a missing part or non-numeric text throws.
     */
    private static Integer dateToInt(String date, int index) {
        if (date == null)
            return null;
        return Integer
                .parseInt(date.split("-")[index]);
    }
}
