/*
 * Serves canned responses for the edge API interface from fixture files, so callers get realistic
 * data without a server. Most calls read an XML or binary fixture through the inherited read,
 * readXml, fileExists and getInputStream helpers, keyed by the account captured at login or by the
 * requested symbol. XML envelopes are unwrapped with ConsumerApi.checkForError. Watchlists,
 * transaction history and checking data are loaded once and then held in fields, mostly static,
 * that later calls mutate or filter; reset(), run by login and logout, clears them all. login
 * should come before the other calls, since it sets the active account most of them pass to the
 * fixture reader.
 */
package com.bralador.mobile.test.api;

import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.EdgeApi;
import com.bralador.mobile.api.impl.ConsumerApi;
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
import com.bralador.mobile.api.util.BinaryOptionChainParser;
import com.bralador.mobile.api.util.PriceHistoryParser;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.util.SymbolUtils;
import com.bralador.mobile.util.Util;

import java.io.InputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MockEdgeApiImpl extends AbsMockApi implements EdgeApi {

	/**
	 * Account id from the last login fixture, passed as the "acct_" key by most reads and copied
	 * into history results; null before login and after reset.
	 */
	public static String activeAccount = null;
	
	private WatchListsDO mWatchlists;
	/**
	 * Query string built by the latest getCheckingInfo call; it is only written here and kept
	 * public static so other code can inspect what was requested.
	 */
	public static String getCheckingInfoRequest = null;

	private static final SimpleDateFormat DF_REQUEST = new SimpleDateFormat("yyyyMMdd", Locale.US);

	/**
	 * Cached checking fixtures, static and so shared by every instance until reset; sendCheck
	 * appends new deposits to checkingHistoryDO.
	 */
	public static CheckingInfoDO checkingInfoDO = null;
	public static CheckingHistoryDO checkingHistoryDO = null;
	/**
	 * Transaction history fixture whose dates are rewritten relative to load time; getHistory
	 * returns filtered copies, so the cached list itself is never narrowed.
	 */
	public static HistoryDO mHistories = null;

	public MockEdgeApiImpl() {
		super("edge");
	}

    @Override
    protected void reset() {
    	// Static fields are cleared too, so this affects every instance; each cached fixture is
    	// reread on its next access.
    	activeAccount = null;
    	getCheckingInfoRequest = null;
    	checkingInfoDO = null;
    	checkingHistoryDO = null;
    	mHistories = null;
    	mWatchlists = null;
    }



	@Override
	public LoginDO login(String userId, String accountId, String password) throws ApiError {
		// Clears the cached checking data, history, watchlists and the active account before a new
		// login takes effect.
		reset();

		Util.println("#### mock edge login for: " + userId);

		// The login fixture is chosen by user id in the file name; for example, user "demo" reads
		// Login_demo.xml, with no prefix or key given to read.
		LoginDO.EnvelopeDO envelopeDO = readXml(LoginDO.EnvelopeDO .class, read("Login_" + userId + ".xml", null, null));
		LoginDO loginDO = ConsumerApi.checkForError(envelopeDO).login;

		// Every later call that passes activeAccount to read depends on this assignment.
		activeAccount = loginDO.associatedAccountId;

		return loginDO;
	}

	@Override
	public TokenStringDO getTokenString(String url, String accountId, String password) throws ApiError {
		TokenStringDO.EnvelopeDO envelopeDO = readXml(TokenStringDO.EnvelopeDO.class, read("CreateTokenString.xml", "acct_", activeAccount));
		return ConsumerApi.checkForError(envelopeDO).wrapper;
	}

	@Override
	public StreamerInfoDO getStreamerInfo() throws ApiError {
		StreamerInfoDO.EnvelopeDO envelopeDO = readXml(StreamerInfoDO.EnvelopeDO .class, read("StreamerInfo.xml", "acct_", activeAccount));
		return ConsumerApi.checkForError(envelopeDO).info;
	}

	@Override
	public List<MessageKeyDO> getMessageKey(List<LoginSession.Account> account) throws ApiError {
		Reader reader = read("MessageKey.xml", "acct_", activeAccount);
		MessageKeyDO messageKeyDO = ConsumerApi.checkForError(readXml(MessageKeyDO.EnvelopeDO .class, reader)).key;
		// The single key from the fixture is wrapped in a one-element list; the account list
		// argument is not consulted.
		return Lists.newArrayList(messageKeyDO);
	}

	@Override
	public VendorSurrogateIdDO getSurrogateVendorId(String accountId) throws ApiError {
		Reader reader = read("SurrogateIDs.xml", "acct_", activeAccount);
		return ConsumerApi.checkForError(readXml(VendorSurrogateIdDO.EnvelopeDO .class, reader)).lists;
	}

	@Override
	public AmtdMessageDO logout(String url) throws ApiError {
		reset();

		AmtdMessageDO amdo = new AmtdMessageDO();
		amdo.result = "";

		return amdo;
	}

	@Override
	public WatchListsDO getWatchLists(String url, Long param) throws ApiError {
		// The fixture is loaded once; refreshWatchlist or reset clear the cache and force a
		// reread.
		if (mWatchlists == null) {
			Reader reader = read("WatchLists.xml", "acct_", activeAccount);
			mWatchlists = ConsumerApi.checkForError(readXml(WatchListsDO.EnvelopeDO .class, reader)).lists;
		}
		return mWatchlists;
	}

	@Override
	public WatchListsDO.CreatedDO createWatchList(String url, String name, List<String> symbols) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}

	@Override
	public WatchListsDO.EditedDO updateWatchList(String url, WatchListDO watchListDO) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}

	@Override
	public WatchListsDO.DeletedDO deleteWatchList(String url, long id) throws ApiError {
		// Edits the cached list in place, so the removal shows in later getWatchLists calls until
		// the cache is cleared. Every watchlist with a matching id is removed, and an unknown id
		// changes nothing. The cache must already have been loaded by getWatchLists.
		Iterator<WatchListDO> iterator = mWatchlists.watchlists.iterator();
		while (iterator.hasNext()) {
			WatchListDO watchlist = iterator.next();
			if (watchlist.id == id) {
				iterator.remove();
			}
		}
		return new WatchListsDO.DeletedDO();
	}

	public void refreshWatchlist() {
		mWatchlists = null;
	}


	@Override
	public AltBalancesAndPositionsDO getAltBalancesAndPositions(String accountId) throws ApiError {
		return getAltBalancesAndPositions(accountId, null);
	}
	
	@Override
	public AltBalancesAndPositionsDO getAltBalancesAndPositions(String accountId, String type) throws ApiError {
		// Reads by the accountId argument rather than activeAccount. Type "b" drops positions and
		// keeps balances, "p" drops balances and keeps positions, and null or any other type
		// returns both.
		AltBalancesAndPositionsDO altBalancesAndPositionsDO = ConsumerApi.checkForError(readXml(AltBalancesAndPositionsDO.class, read("AltBalancesAndPositions.xml", "acct_", accountId)));
		if ("b".equals(type)) {
			altBalancesAndPositionsDO.positions = null;
		} else if ("p".equals(type)) {
			altBalancesAndPositionsDO.balances = null;
		}
		return altBalancesAndPositionsDO;
	}



	@Override
	public OrderStatusListDO getOrderStatuses(String account, String status, int count) throws ApiError {
		Reader reader = null;
		// Only count selects the fixture: 0 reads OrderStatus.xml and any other value reads
		// OrderStatus_1.xml; account and status are unused.
		if (count == 0) {
			reader = read("OrderStatus.xml", "acct_", activeAccount);
		} else {
			reader = read("OrderStatus_1.xml", "acct_", activeAccount);
		}
		return ConsumerApi.checkForError(readXml(OrderStatusListDO.EnvelopeDO .class, reader)).orderList;
	}


	@Override
	public SavedOrdersDO getSavedOrders(String url) throws ApiError {
		Reader reader = read("SavedOrders.xml", "acct_", activeAccount);
		SavedOrdersDO.EnvelopeDO envelopeDO = readXml(SavedOrdersDO.EnvelopeDO .class, reader);
		return ConsumerApi.checkForError(envelopeDO).orders;
	}

	@Override
	public HistoryDO getHistory(String url, Date startDate, Date endDate, int searchTransactionType) throws ApiError {

		// A missing start defaults to seven days ago and a missing end to now. Reversed bounds are
		// swapped, so filtering always sees start before end.
		if (startDate == null)
			startDate = getDate(7);

		if (endDate == null)
			endDate = new Date();
		
		if (endDate.before(startDate)) {
			Date tmp = endDate;
			endDate = startDate;
			startDate = tmp;
		}

		// Dates are assigned only when the fixture is first loaded. Later calls reuse the same
		// objects while mHistories is non-null, until reset() clears it.
		if (mHistories == null) {
			Reader reader = read("History.xml", "acct_", activeAccount);
			mHistories = ConsumerApi.checkForError(readXml(HistoryDO.EnvelopeDO .class, reader)).history;
                        if (mHistories.transactionList.size() != 0) {
                            // The first transaction is stamped with the load time, so it falls
                            // inside a default range requested on the same day.
                            mHistories.transactionList.get(0).executedDate = new Date();

                            // spread the remaining transactions over the past year
                            int[] days = new int[]{1,7,29,59,89,179,364};
                            // Trace: i=1 uses k=0 for 1 day ago, i=2 gives 7 days, and so on until
                            // i=7 gives k=6 for 364 days. From i=8 the loop's k would reach 7, but
                            // clamping to the last index keeps every further transaction at 364
                            // days ago.
                            for (int k=0, i=1; i < mHistories.transactionList.size(); ++i, ++k) {
                                k = Math.min(k, days.length-1);
                                int daysAgo = days[k];
                                mHistories.transactionList.get(i).executedDate = getDate(daysAgo);
                            }
                        }
		}

		// A fresh list is built for the response, but the transaction objects are the cached ones,
		// so changing a returned transaction changes the cache.
		List<HistoryDO.TransactionDO> responseList = mHistories.transactionList;
		ArrayList<HistoryDO.TransactionDO> transactionList = new ArrayList<>();
		
		System.out.println("\n**** H: Start: " + startDate);
		for (HistoryDO.TransactionDO transactionDO : responseList) {
			if (isSameType(searchTransactionType, transactionDO) && isInDateRange(startDate, endDate, transactionDO)) {
				transactionList.add(transactionDO);
				System.out.println("**** H: + : id=" + transactionDO.transactionId + ", executedDate=" + transactionDO.executedDate);
			} else {
				System.out.println("**** H: NOT : id=" + transactionDO.transactionId + ", executedDate=" + transactionDO.executedDate);				
			}
		}
		System.out.println("**** H: End: " + endDate + "\n");

		// The response echoes the ordered bounds, formatted as eight-digit year-month-day strings,
		// together with the active account, the search type and request type "T".
		HistoryDO history = new HistoryDO();
		history.accountId = activeAccount;
		history.startDate = DF_REQUEST.format(startDate);
		history.endDate = DF_REQUEST.format(endDate);
		history.searchTransactionType = searchTransactionType;
		history.requestType = "T";
		history.transactionList = transactionList;
		return history;
	}

	/**
	 * Subtracts whole calendar days from the current time in the default time zone and keeps the
	 * time of day; getDate(7) is the same clock time one week ago.
	 */
	private Date getDate(int daysAgo) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysAgo);
		return cal.getTime();
	}

	/**
	 * Widens the range to whole days: start becomes midnight of its day and end becomes
	 * 23:59:59.999 of its day. The comparisons are strict, so a transaction exactly at the start
	 * midnight is excluded. With the default range, a transaction dated 7 days ago at load time
	 * passes once start drops to midnight, while one dated 29 days ago does not.
	 */
	private boolean isInDateRange(Date start, Date end, HistoryDO.TransactionDO transactionDO) {
		Date txnDate = transactionDO.executedDate;

		Calendar cal = Calendar.getInstance();

		// normalize end date
		cal.setTime(end);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		end = cal.getTime();		

		// normalize start date
		cal.setTime(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		start = cal.getTime();

		return start.before(txnDate) &&
				end.after(txnDate);
	}

	/**
	 * Maps search type codes to tests on type and subtype: 0 matches all, 1 trades (TR), 2 trade
	 * buys, 3 trade sells, 4 the AD/AR/CD/CR group, 6 DV outside subtypes MA and IS, 7 DV with
	 * those subtypes, and 8 RD or JN. Code 5 and any unknown code match nothing.
	 */
	private boolean isSameType(int searchTransactionType, HistoryDO.TransactionDO transactionDO) {

		switch (searchTransactionType) {
			case 0: return true;
    		case 1: return transactionDO.type.equals("TR");
    		case 2: return transactionDO.type.equals("TR") && transactionDO.buySellCode.equals("B");
    		case 3: return transactionDO.type.equals("TR") && transactionDO.buySellCode.equals("S");
    		case 4: return transactionDO.type.equals("AD") ||
    										  transactionDO.type.equals("AR") ||
    										  transactionDO.type.equals("CD") ||
    										  transactionDO.type.equals("CR");
    		case 5: return false;
    		case 6: return transactionDO.type.equals("DV") &&
    											 !(transactionDO.subType.equals("MA") || transactionDO.subType.equals("IS"));
    		case 7: return transactionDO.type.equals("DV") &&
    									  (transactionDO.subType.equals("MA") || transactionDO.subType.equals("IS"));
    		case 8: return transactionDO.type.equals("RD") || transactionDO.type.equals("JN");
    	}

    	return false;
	}

	@Override
	public CheckingInfoDO getCheckingInfo(String deviceId, String param) throws ApiError {
		// A null device id is rejected before any state changes, so the recorded request stays
		// that of the previous call.
		if (deviceId == null) {
			throw new ApiError("FAIL", "no serial id found");
		}

		// Recorded on every call, including ones that return the cached info.
		getCheckingInfoRequest = "deviceserialnumber=" + deviceId + "&accountid=" + param;

		if (checkingInfoDO == null) {
			Reader reader = read("CheckingStatus.xml", "acct_", activeAccount);
			CheckingInfoDO.EnvelopeDO envelopeDO = readXml(CheckingInfoDO.EnvelopeDO .class, reader);
			checkingInfoDO = ConsumerApi.checkForError(envelopeDO).info;
		}

		return checkingInfoDO;
	}

	@Override
	public CheckingTermsDO saveRDCTerms(String deviceId, String param) throws ApiError {
		// Always reports "Successful" without reading a fixture or using the arguments.
		CheckingTermsDO checkingTermsDO = new CheckingTermsDO();
		checkingTermsDO.status = "Successful";
		return checkingTermsDO;
	}



	@Override
	public CheckDepositDO sendCheck(String url, String deviceId, String amount, String porter, String environment, String filler1, String filler2) throws ApiError {
		CheckDepositDO cddo = new CheckDepositDO();

		cddo.token = "12345-6asdf";

		// The amount is matched as exact text: "1000.00" is rejected with RDC003, but "1000" is
		// not matched.
		if ("1000.00".equals(amount)) {
			CheckDepositDO.ErrorDO edo = new CheckDepositDO.ErrorDO();
			edo.errorCode = "RDC003";
			edo.errorMessage = "not enough funds";

			cddo.status = "Rejected";
			cddo.errors = Lists.newArrayList(edo);
			
		} else {
			cddo.status = "Accepted";
			// "499.00" is accepted here but tagged, so getCheckStatus later reports a
			// post-processing rejection; no deposit is recorded for it.
			if ("499.00".equals(amount)) {
				//post-rules error
				cddo.token = "post_reject";
			} else {
				// Called for its side effect of loading the cache, so checkingHistoryDO is
				// non-null before the append; the new deposit then appears in later
				// getCheckingHistory results. Double.valueOf throws NumberFormatException for
				// non-numeric amount text.
				getCheckingHistory(url, deviceId);
				CheckingHistoryDO.DepositDO ddo = new CheckingHistoryDO.DepositDO();
				ddo.amount = Double.valueOf(amount);
				ddo.depositDate = new Date();
				ddo.irn = "blahblahblah";
				ddo.status = "Accepted";
				checkingHistoryDO.deposits.add(ddo);
			}
		}

		return cddo;
	}

	@Override
	public CheckStatusDO getCheckStatus(String url, String deviceId, String token) throws ApiError {
		// Echoes the device id as the account and the token as the processor id; every status
		// comes back complete.
		CheckStatusDO checkStatusDO = new CheckStatusDO();
		checkStatusDO.account = deviceId;
		checkStatusDO.processorId = token;
		checkStatusDO.complete = true;

		//post-rules testing
		if ("post_reject".equals(token)) {
			checkStatusDO.errorMessage = "Rejected due to post-processing error";
		}

		return checkStatusDO;
	}

	@Override
	public CheckingHistoryDO getCheckingHistory(String url, String param) throws ApiError {
		if (checkingHistoryDO == null) {
			Reader reader = read("CheckingHistory.xml", "acct_", activeAccount);

			CheckingHistoryDO.EnvelopeDO envelopeDO = readXml(CheckingHistoryDO.EnvelopeDO .class, reader);
			checkingHistoryDO = ConsumerApi.checkForError(envelopeDO).history;
		}

		return checkingHistoryDO;
	}

	@Override
	public BankingStatusDO getBankingStatus(final String url) throws ApiError {
		// The url argument is used as the "acct_" fixture key.
		Reader reader = read("BankingStatus.xml", "acct_", url);
		BankingStatusDO.EnvelopeDO envelopeDO = readXml(BankingStatusDO.EnvelopeDO .class, reader);
		return ConsumerApi.checkForError(envelopeDO).status;
	}

	@Override
	public BankingStatusDO createBankTransaction(Banking.BankTransaction bankTransaction) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}

	@Override
	public BankingStatusDO activateBankTransaction(Banking.BankTransaction bankTransaction, boolean active) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}

	@Override
	public BankingStatusDO deleteBankTransaction(Banking.BankTransaction bankTransaction) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}


	@Override
	public OrderCancelResultDO cancelTrade(String accountId, String orderId) throws ApiError {
		throw new ApiError("FAIL", "not implemented");
	}

	@Override
	public boolean deleteSavedTrade(String accountId, String orderId) throws ApiError {
		// Returns false without changing any state.
		return false;
	}



	@Override
	public QuoteListDO getQuotes(List<String> symbols, boolean extended) throws ApiError {
		String quoteFile;
		// Logged-in sessions read the real-time fixture and others read the delayed one.
		if (Base.getAccountManager().isLoggedIn()) {
			quoteFile = "Quote.xml";
		} else {
			quoteFile = "QuoteDelayed.xml";
		}

		QuoteListDO quoteListDO = new QuoteListDO();
		for (String symbol : symbols) {
			try {
				Reader reader;
				// Option symbols fall back to the shared "defaultOption" fixture when no file
				// exists for them; other symbols have no fallback.
				if (SymbolUtils.isOption(symbol)) {
					if (fileExists(quoteFile, "symbol_", symbol)) {
						reader = read(quoteFile,"symbol_", symbol);
					} else {
						reader = read(quoteFile,"symbol_", "defaultOption");
					}
				} else {
					reader = read(quoteFile, "symbol_", symbol);
				}

				QuoteListDO listDO = ConsumerApi.checkForError(readXml(QuoteListDO.class, reader));
				if (!listDO.quoteList.isEmpty()) {
					// The first quote's symbol is overwritten with the requested one, so the
					// shared fallback fixture reports the symbol that was asked for.
					listDO.quoteList.get(0).symbol = symbol;
				}
				quoteListDO.quoteList.addAll(listDO.quoteList);
			} catch (Exception ex) {
				// A failure for one symbol is swallowed and that symbol is omitted while the rest
				// are still returned; an empty list means no symbol loaded.
				Util.devNull(ex);
			}
		}
		return quoteListDO;
	}

	@Override
	public List<PriceHistoryDO> getPriceHistory(Map<String, String> params, Date from, Date to, boolean frequenttype, String... symbol) throws ApiError {
		String intervaltype = params.get("intervaltype");
		String intervalduration = params.get("intervalduration");

		InputStream inStream = null;

		try {
			// Only symbol[0] is used, with the file name built from it and the interval. For
			// example, symbol X with MINUTE and duration "5" reads X_PriceHistory_5d_5m.bin. An
			// unmatched interval type or minute duration leaves inStream null, and that null is
			// handed to the parser.
			if (intervaltype.equalsIgnoreCase("MINUTE")) {
				if (intervalduration.equalsIgnoreCase("1")) {
					inStream = getInputStream(symbol[0] + "_PriceHistory_5d_1m.bin", "symbol_", symbol[0]);
				} else if (intervalduration.equalsIgnoreCase("5")) {
					inStream = getInputStream(symbol[0] + "_PriceHistory_5d_5m.bin", "symbol_", symbol[0]);
				} else if (intervalduration.equalsIgnoreCase("10")) {
					inStream = getInputStream(symbol[0] + "_PriceHistory_5d_10m.bin", "symbol_", symbol[0]);
				} else if (intervalduration.equalsIgnoreCase("15")) {
					inStream = getInputStream(symbol[0] + "_PriceHistory_5d_15m.bin", "symbol_", symbol[0]);
				} else if (intervalduration.equalsIgnoreCase("30")) {
					inStream = getInputStream(symbol[0] + "_PriceHistory_5d_30m.bin", "symbol_", symbol[0]);
				}
			} else if (intervaltype.equalsIgnoreCase("DAILY")) { inStream = getInputStream(symbol[0] + "_PriceHistory_5y_1d.bin", "symbol_", symbol[0]);
			} else if (intervaltype.equalsIgnoreCase("WEEKLY")) { inStream = getInputStream(symbol[0] + "_PriceHistory_5y_1w.bin", "symbol_", symbol[0]);
			} else if (intervaltype.equalsIgnoreCase("MONTHLY")) { inStream = getInputStream(symbol[0] + "_PriceHistory_5y_1M.bin", "symbol_", symbol[0]);}


		} catch (Exception ex) { ex.printStackTrace(); }

		return PriceHistoryParser.parse(inStream);
	}

	@Override
	public OptionChainDO getOptionChain(String symbol, boolean frequency, boolean quotes) throws ApiError {
		InputStream inStream = null;
		try {
			// Every symbol reads the same binary file name, with the symbol given as the key. A
			// failure is printed and leaves the stream null for the parser.
			inStream = getInputStream("BinaryOptionChain.bin", "symbol_", symbol);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return BinaryOptionChainParser.parse(inStream, true, true);
	}
}
