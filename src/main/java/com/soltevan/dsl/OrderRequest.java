/*
 * Holds the state of a one- or two-leg trade order being entered or edited: account and order ids,
 * the order type, time-in-force, instruction and routing choices with their option lists and UI
 * show/enable flags, prices, a good-till date and the legs. Callers reach the selectable fields by
 * string key through getFieldValue, setFieldValue, getPossibleValuesForField and
 * setPossibleValuesForField. Each of these routes a key to leg 1, leg 2 or an order-level field,
 * and allows it only for certain leg counts or strategy types. Edit mode comes from a positive
 * server order id, is cached by isEditOrder and then narrows some option lists to the current
 * selections. The good-till date is stored as a Date and read back as day, month and two-digit
 * year.
 */
package com.soltevan.dsl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OrderRequest {

	/**
	 * Action labels. Legs receive and return them through setActionType and getActionType when the
	 * "actionType" keys are used.
	 */
	public static final String Buy = "Buy";
	public static final String Sell = "Sell";
	public static final String BuyToOpen = "Buy To Open";
	public static final String SellToOpen = "Sell To Open";
	public static final String BuyToClose = "Buy To Close";
	public static final String SellToClose = "Sell To Close";
	public static final String BuyToCover = "Buy To Cover";
	public static final String SellShort = "Sell Short";
	/**
	 * Order type labels, kept in mOrderType and offered through mOrderTypeOptions.
	 */
	public static final String Limit = "Limit";
	public static final String Market = "Market";
	public static final String StopLimit = "Stop Limit";
	public static final String StopMarket = "Stop Market";
	public static final String TrailingStopDollar = "Trailing Stop $";
	public static final String TrailingStopPercent = "Trailing Stop %";
	public static final String MOC = "MOC";
	public static final String NetDebit = "Net Debit";
	public static final String NetCredit = "Net Credit";
	/**
	 * Time-in-force labels, used for both mTifType and mEditTifType.
	 */
	public static final String Day = "Day";
	public static final String DayExt = "Day+EXT";
	public static final String GTC = "GTC";
	public static final String GTCExt = "GTC+Ext";
	public static final String FillOrKill = "FOK";
	/**
	 * Instruction labels. AllOrNoneDoNotReduce is the value the constructors put in place of an
	 * "AON+DNR" spelling.
	 */
	public static final String None = "None";
	public static final String AllOrNone = "AON";
	public static final String DoNotReduce = "DNR";
	public static final String AllOrNoneDoNotReduce = "AON_DNR";
	/**
	 * Routing destination labels. The keyed accessors only use routing for the "option" strategy
	 * type.
	 */
	public static final String Smart = "Smart";
	public static final String CBOE = "CBOE";
	public static final String NYSE = "NYSE";
	public static final String AMEX = "AMEX";
	public static final String NASDAQ = "NASDAQ";
	public static final String ISE = "ISE";
	public static final String PHLX = "PHLX";
	public static final String BATS = "BATS";
	public static final String BOX = "BOX";

	public static final String ExtAM = "Ext AM";
	public static final String ExtPM = "Ext Pm";

	/**
	 * Stays 0 unless the first two constructors supply it, and no setter exists, so it cannot
	 * change after construction.
	 */
	private long mOrderNumber = 0L;
	private String mAccountId;
	/**
	 * The third constructor can replace this list with the one passed in, which may hold more or
	 * fewer legs than the MAX_ORDER_LEGS cap that setOrderLeg enforces.
	 */
	private ArrayList<OrderLeg> mLegs = new ArrayList<OrderLeg>();

	/**
	 * Starts false. Only setIsValid changes it, so it reflects whatever outside validation last
	 * recorded, together with errorMessage.
	 */
	private boolean isValid = false;
	private String errorMessage;
	private String mOrderType;
	/**
	 * Kept apart from mTifType: both start from the same constructor argument, but the
	 * "editTifType" and "tifType" keys then read and write them separately.
	 */
	private String mEditTifType;
	private String mTifType;
	private String mInstructionType;
	private String mRoutingType;
	private String mOrderStrategyType;

	/**
	 * These option lists stay null until a constructor or setter supplies them. For example, the
	 * first constructor sets none of them.
	 */
	private ArrayList<String> mEditTifTypeOptions;
	private ArrayList<String> mOrderTypeOptions;
	private ArrayList<String> mTifTypeOptions;
	private ArrayList<String> mInstructionTypeOptions;
	private ArrayList<String> mRoutingTypeOptions;

	private double mPrice;
	private double mNetBid;
	private double mNetAsk;
	private Date mGTDDate;
	/**
	 * Activation price and trailing-stop amounts are only stored here. No method in this class
	 * checks them against the order type.
	 */
	private double mActivationPrice;
	private double mTstopDollar;
	private int mTstopPercent;

	/**
	 * Step sizes are kept for callers and never applied to mPrice inside this class.
	 */
	private double mPriceIncrementValue;
	private double mStopParamIncrementValue;
	private boolean mLockPrice;
	/**
	 * Stored only; setGTDDate does not compare the date it keeps against this limit.
	 */
	private Date mMaxGTD;

	// ui
	private boolean mShowGTDDate;
	private boolean mShowLimitPrice;
	private boolean mShowActivationPrice;
	private boolean mShowStopParam;
	private boolean mShowOrderType;
	private boolean mEnableOrderType;
	private boolean mShowTifType;
	private boolean mEnableTifType;
	private boolean mShowInstructionType;
	private boolean mEnableInstructionType;
	private boolean mShowRoutingType;
	private boolean mEnableRoutingType;

	/**
	 * mServerOrderId above 0 is what isEditOrder treats as editing an existing order. The default
	 * 0 means a new order.
	 */
	private int mClientOrderId = 0;
	private long mServerOrderId = 0;
	/**
	 * Cached result of the last isEditOrder call. setPossibleValuesForField reads this field
	 * directly, so isEditOrder must run first for edit mode to take effect.
	 */
	private boolean mIsEditOrder = false;
	private String mAccountType;

	/**
	 * Caps setOrderLeg and decides which keys the field accessors accept. "actionTypeOrderLeg2"
	 * needs exactly this many legs, while "instructionType" needs fewer.
	 */
	public static final int MAX_ORDER_LEGS = 2;// Max number of legs allowed.
	public static final int MIN_ORDER_LEGS = 1;
	/**
	 * Time zone for the default good-till date in setGTDDate, where it supplies the current time.
	 */
	public static final TimeZone EST = TimeZone.getTimeZone("America/New_York");
	
	/**
	 * Builds an order without UI state: every show/enable flag stays false and every option list
	 * stays null. tifType seeds both the current and the edit time-in-force, and the instruction
	 * is normalised last so that an "AON+DNR" argument is stored as AON_DNR.
	 */
	public OrderRequest(String accountId, int clientOrderId, long serverOrderId, long orderNumber,
			String orderStrategyType, String orderType, String tifType, String instructionType, String routingType,
			double price, double activationPrice, double tstopDollar, int tstopPercent, double netBid, double netAsk,
			Date GtdDate, ArrayList<OrderLeg> legs, String accountType) {
		super();
		this.mAccountId = accountId;
		this.mClientOrderId = clientOrderId;
		this.mServerOrderId = serverOrderId;
		this.mOrderNumber = orderNumber;
		this.mOrderStrategyType = orderStrategyType;
		this.mOrderType = orderType;
		this.mTifType = tifType;
		this.mEditTifType = tifType;
		this.mInstructionType = instructionType;
		this.mRoutingType = routingType;
		this.mPrice = price;
		this.mActivationPrice = activationPrice;
		this.mTstopDollar = tstopDollar;
		this.mTstopPercent = tstopPercent;
		this.mNetBid = netBid;
		this.mNetAsk = netAsk;
		this.mGTDDate = GtdDate;
		this.mLegs = legs;
		setAccountType(accountType);
		convertSpInstructionAonDnr();
	}

	/**
	 * Full form that also carries each field's option list and show/enable flags. The
	 * edit-time-in-force options are not among the arguments and stay null.
	 */
	public OrderRequest(String accountId, int clientOrderId, long serverOrderId, long orderNumber,
			String orderStrategyType, String orderType, ArrayList<String> orderTypeOptions, boolean showOrderType,
			boolean enableOrderType, String tifType, ArrayList<String> tifTypeOptions, boolean showTifType,
			boolean enableTifType, String instructionType, ArrayList<String> instructionTypeOptions,
			boolean showInstructionType, boolean enableInstructionType, String routingType,
			ArrayList<String> routingTypeOptions, boolean showRoutingType, boolean enableRoutingType, double price,
			double activationPrice, double tstopDollar, int tstopPercent, double netBid, double netAsk, Date GtdDate,
			boolean showGTDDate, boolean showLimitPrice, boolean showActivationPrice, boolean showStopParam,
			ArrayList<OrderLeg> legs, String accountType) {
		// Account type is set by this constructor, like the first one.
		super();
		setAccountType(accountType);
		this.mAccountId = accountId;
		this.mClientOrderId = clientOrderId;
		this.mServerOrderId = serverOrderId;
		this.mOrderNumber = orderNumber;
		this.mOrderStrategyType = orderStrategyType;
		this.mOrderType = orderType;
		this.mOrderTypeOptions = orderTypeOptions;
		this.mShowOrderType = showOrderType;
		this.mEnableOrderType = enableOrderType;

		this.mTifType = tifType;
		this.mEditTifType = tifType;
		this.mTifTypeOptions = tifTypeOptions;
		this.mShowTifType = showTifType;
		this.mEnableTifType = enableTifType;

		this.mInstructionType = instructionType;
		this.mInstructionTypeOptions = instructionTypeOptions;
		this.mShowInstructionType = showInstructionType;
		this.mEnableInstructionType = enableInstructionType;

		this.mRoutingType = routingType;
		this.mRoutingTypeOptions = routingTypeOptions;
		this.mShowRoutingType = showRoutingType;
		this.mEnableRoutingType = enableRoutingType;

		this.mPrice = price;
		this.mActivationPrice = activationPrice;
		this.mTstopDollar = tstopDollar;
		this.mTstopPercent = tstopPercent;
		this.mNetBid = netBid;
		this.mNetAsk = netAsk;
		this.mGTDDate = GtdDate;
		this.mShowGTDDate = showGTDDate;

		this.mShowLimitPrice = showLimitPrice;
		this.mShowActivationPrice = showActivationPrice;
		this.mShowStopParam = showStopParam;
		this.mLegs = legs;

		convertSpInstructionAonDnr();
	}

	/**
	 * Minimal form for option lookup. Account, ids and strategy type stay unset, so isEditOrder
	 * returns false and the "routingType" key cannot be used until setOrderStrategyType is called.
	 */
	public OrderRequest(ArrayList<OrderLeg> legs, String orderType, String tifType, String instructionType,
			ArrayList<String> orderTypeOptions, ArrayList<String> tifTypeOptions,
			ArrayList<String> instructionTypeOptions) {
		super();
		this.mOrderType = orderType;
		this.mTifType = tifType;
		this.mEditTifType = tifType;
		this.mInstructionType = instructionType;
		this.mOrderTypeOptions = orderTypeOptions;
		this.mTifTypeOptions = tifTypeOptions;
		this.mInstructionTypeOptions = instructionTypeOptions;
		this.mLegs = legs;

		convertSpInstructionAonDnr();
	}

	/**
	 * Converts the "AON+DNR" instruction spelling to the AON_DNR instruction type.
	 */
	private void convertSpInstructionAonDnr() {

		if (this.mInstructionType != null) {
			// The match ignores case, so "aon+dnr" is converted too. Any other value, including
			// null, is left as given.
			if (this.mInstructionType.equalsIgnoreCase("AON+DNR")) {
				this.mInstructionType = AllOrNoneDoNotReduce;
			}
		}

	}

	public String getAccountId() {
		return mAccountId;
	}

	public void setAccountId(String id) {
		this.mAccountId = id;
	}

	public long getOrderNumber() {
		return mOrderNumber;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		this.mPrice = price;
	}

	public double getActivationPrice() {
		return mActivationPrice;
	}

	public void setActivationPrice(double activationPrice) {
		this.mActivationPrice = activationPrice;
	}

	public double getTstopDollar() {
		return mTstopDollar;
	}

	public void setTstopDollar(double value) {
		this.mTstopDollar = value;
	}

	public int getTstopPercent() {
		return mTstopPercent;
	}

	public void setTstopPercent(int value) {
		this.mTstopPercent = value;
	}

	public double getPriceIncrementValue() {
		return mPriceIncrementValue;
	}

	public void setPriceIncrementValue(double mPriceIncrementValue) {
		this.mPriceIncrementValue = mPriceIncrementValue;
	}

	public double getStopParamIncrementValue() {
		return mStopParamIncrementValue;
	}

	public void setStopParamIncrementValue(double mStopParamIncrementValue) {
		this.mStopParamIncrementValue = mStopParamIncrementValue;
	}

	public double getNetBid() {
		return mNetBid;
	}

	public void setNetBid(double price) {
		this.mNetBid = price;
	}

	public double getNetAsk() {
		return mNetAsk;
	}

	public void setNetAsk(double price) {
		this.mNetAsk = price;
	}

	public String getOrderType() {
		return mOrderType;
	}

	public void setOrderType(String type) {
		this.mOrderType = type;
	}

	public String getTifType() {
		return mTifType;
	}

	public void setTifType(String type) {
		this.mTifType = type;
	}

	public String getInstructionType() {
		return mInstructionType;
	}

	public void setInstructionType(String type) {
		this.mInstructionType = type;
	}

	public String getRoutingType() {
		return mRoutingType;
	}

	public void setRoutingType(String type) {
		this.mRoutingType = type;
	}

	public ArrayList<String> getOrderTypeOptions() {
		return mOrderTypeOptions;
	}

	public void setOrderTypeOptions(ArrayList<String> list) {
		this.mOrderTypeOptions = list;
	}

	public ArrayList<String> getTifTypeOptions() {
		return mTifTypeOptions;
	}

	public void setTifTypeOptions(ArrayList<String> list) {
		this.mTifTypeOptions = list;
	}

	public ArrayList<String> getInstructionTypeOptions() {
		return mInstructionTypeOptions;
	}

	public void setInstructionTypeOptions(ArrayList<String> list) {
		this.mInstructionTypeOptions = list;
	}

	public ArrayList<String> getRoutingTypeOptions() {
		return mRoutingTypeOptions;
	}

	public void setRoutingTypeOptions(ArrayList<String> list) {
		this.mRoutingTypeOptions = list;
	}

	public ArrayList<OrderLeg> getOrderLegs() {
		return mLegs;
	}

	public OrderLeg getOrderLeg(int id) {
		// Bounds-checked: a negative index or one at or past the leg count returns null instead of
		// throwing.
		if (id >= 0 && id < mLegs.size()) {
			return mLegs.get(id);
		}
		return null;
	}

	public OrderLeg getOrderLeg1() {
		// Guards only against a null list. An empty list still reaches get(0), which throws
		// IndexOutOfBoundsException.
		if (mLegs != null) {
			return mLegs.get(0);
		}
		return null;
	}

	public OrderLeg getOrderLeg2() {
		// Returns null for a null list or a single leg, so callers can use a null result to detect
		// a one-leg order.
		if (mLegs != null && mLegs.size() > 1) {
			return mLegs.get(1);
		}
		return null;
	}

	public void setOrderLeg(OrderLeg leg) {
		// Appends at most MAX_ORDER_LEGS legs. A third leg is printed as a message and dropped,
		// leaving the list unchanged.
		if (mLegs.size() < MAX_ORDER_LEGS) {
			mLegs.add(leg);
		} else {
			System.out.println("Max legs reached");
		}
	}

	/**
	 * Maps a UI field key, compared ignoring case, to its current value. It returns null for an
	 * unknown key or a key not allowed in the current state. For example, "instructionType" on a
	 * two-leg order fails the size < 2 test and yields null, and "routingType" only answers when
	 * the strategy type equals "option" ignoring case.
	 */
	public String getFieldValue(String key) {

		if (key.equalsIgnoreCase("actionType")) {
			// The <= test passes for any list of up to two legs. getOrderLeg1 still needs at least
			// one leg to be present.
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return this.getOrderLeg1().getActionType();
			}
		} else if (key.equalsIgnoreCase("actionTypeOrderLeg2")) {
			if (getOrderLegs().size() == (MAX_ORDER_LEGS)) {
				return this.getOrderLeg2().getActionType();
			}
		} else if (key.equalsIgnoreCase("orderType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getOrderType();
			}
		} else if (key.equalsIgnoreCase("editTifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getEditTifType();
			}
		} else if (key.equalsIgnoreCase("tifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getTifType();
			}
		} else if (key.equalsIgnoreCase("instructionType")) {
			if (getOrderLegs().size() < (MAX_ORDER_LEGS)) {
				return getInstructionType();
			}
		}

		else if (key.equalsIgnoreCase("routingType")) {
			// A null strategy type makes this call throw NullPointerException rather than return
			// null.
			if (getOrderStrategyType().equalsIgnoreCase("option")) {
				return getRoutingType();
			}
		}

		return null;

	}

	/**
	 * Write counterpart of getFieldValue with the same key gates. A key that fails its gate, or
	 * that is unknown, is ignored without any error.
	 */
	public void setFieldValue(String key, String value) {

		if (key.equalsIgnoreCase("actionType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				getOrderLeg1().setActionType(value);
			}
		} else if (key.equalsIgnoreCase("actionTypeOrderLeg2")) {
			if (getOrderLegs().size() == (MAX_ORDER_LEGS)) {
				getOrderLeg2().setActionType(value);
			}
		} else if (key.equalsIgnoreCase("orderType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setOrderType(value);
			}
		} else if (key.equalsIgnoreCase("editTifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setEditTifType(value);
			}
		} else if (key.equalsIgnoreCase("tifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setTifType(value);
			}
		} else if (key.equalsIgnoreCase("instructionType")) {
			if (getOrderLegs().size() < (MAX_ORDER_LEGS)) {
				setInstructionType(value);
			}
		}

		else if (key.equalsIgnoreCase("routingType")) {
			if (getOrderStrategyType().equalsIgnoreCase("option")) {
				setRoutingType(value);
			}
		}
	}

	/**
	 * Sets one field's option list by key. The edit-mode narrowing runs first, so for
	 * "instructionType" or "routingType" the supplied list replaces the single-choice list that
	 * the narrowing just installed.
	 */
	public void setPossibleValuesForField(String key, ArrayList<String> values) {
		if (mIsEditOrder) {
			setEditOrderDisabledFieldSelectedValues();
		}

		if (key.equalsIgnoreCase("actionType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				getOrderLeg1().setActionTypeOptions(values);
			}
		} else if (key.equalsIgnoreCase("actionTypeOrderLeg2")) {
			if (getOrderLegs().size() == (MAX_ORDER_LEGS)) {
				getOrderLeg2().setActionTypeOptions(values);
			}
		} else if (key.equalsIgnoreCase("orderType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setOrderTypeOptions(values);
			}
		} else if (key.equalsIgnoreCase("editTifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setEditTifTypeOptions(values);
			}
		} else if (key.equalsIgnoreCase("tifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				setTifTypeOptions(values);
			}
		} else if (key.equalsIgnoreCase("instructionType")) {
			if (getOrderLegs().size() < (MAX_ORDER_LEGS)) {
				setInstructionTypeOptions(values);
			}
		}

		else if (key.equalsIgnoreCase("routingType")) {
			if (getOrderStrategyType().equalsIgnoreCase("option")) {
				setRoutingTypeOptions(values);
			}
		}

	}

	/**
	 * Read counterpart of setPossibleValuesForField with the same key gates. It returns the stored
	 * list itself, so changes a caller makes to it also change this order.
	 */
	public ArrayList<String> getPossibleValuesForField(String key) {
		if (key.equalsIgnoreCase("actionType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getOrderLeg1().getActionTypeOptions();
			}
		} else if (key.equalsIgnoreCase("actionTypeOrderLeg2")) {
			if (getOrderLegs().size() == (MAX_ORDER_LEGS)) {
				return getOrderLeg2().getActionTypeOptions();
			}
		} else if (key.equalsIgnoreCase("orderType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getOrderTypeOptions();
			}
		} else if (key.equalsIgnoreCase("editTifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getEditTifTypeOptions();
			}
		} else if (key.equalsIgnoreCase("tifType")) {
			if (getOrderLegs().size() <= (MAX_ORDER_LEGS)) {
				return getTifTypeOptions();
			}
		} else if (key.equalsIgnoreCase("instructionType")) {
			if (getOrderLegs().size() < (MAX_ORDER_LEGS)) {
				return getInstructionTypeOptions();
			}
		}

		else if (key.equalsIgnoreCase("routingType")) {
			if (getOrderStrategyType().equalsIgnoreCase("option")) {
				return getRoutingTypeOptions();
			}
		}

		return null;
	}

	public String getOrderStrategyType() {
		return mOrderStrategyType;
	}

	public void setOrderStrategyType(String orderStrategyType) {
		this.mOrderStrategyType = orderStrategyType;
	}

	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean value) {
		this.isValid = value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String value) {
		this.errorMessage = value;
	}

	public Date getGTDDate() {
		return mGTDDate;
	}

	public void setGTDDate(Date date) {
		// With no date, the default is the current New York time plus four months. Calendar.add
		// clamps the day, so the 31st moved into a 30-day month lands on the 30th.
		if (date == null) {		
			Calendar cal = Calendar.getInstance(EST);
			cal.add(Calendar.MONTH, 4);
			this.mGTDDate = cal.getTime(); // 4 months in the future

		} else {
			this.mGTDDate = date;
		}
	}
	
	public Date getMaxGTD() {
		return mMaxGTD;
	}

	public void setMaxGTD(Date date) {
		this.mMaxGTD = date;		
	}
	
	
	public boolean showGTDDate() {
		return mShowGTDDate;
	}

	public void setShowGTDDate(boolean show) {
		this.mShowGTDDate = show;
	}

	public boolean showLimitPrice() {
		return mShowLimitPrice;
	}

	public void setShowLimitPrice(boolean show) {
		this.mShowLimitPrice = show;
	}

	public boolean showStopParam() {
		return mShowStopParam;
	}

	public void setShowStopParam(boolean show) {
		this.mShowStopParam = show;
	}

	public boolean showActivationPrice() {
		return mShowActivationPrice;
	}

	public void setShowActivationPrice(boolean show) {
		this.mShowActivationPrice = show;
	}

	public boolean showOrderType() {
		return mShowOrderType;
	}

	public void setShowOrderType(boolean show) {
		this.mShowOrderType = show;
	}

	public boolean enableOrderType() {
		return mEnableOrderType;
	}

	public void setEnableOrderType(boolean enable) {
		this.mEnableOrderType = enable;
	}

	public boolean showTifType() {
		return mShowTifType;
	}

	public void setShowTifType(boolean show) {
		this.mShowTifType = show;
	}

	public boolean enableTifType() {
		return mEnableTifType;
	}

	public void setEnableTifType(boolean enable) {
		this.mEnableTifType = enable;
	}

	public boolean showInstructionType() {
		return mShowInstructionType;
	}

	public void setShowInstructionType(boolean show) {
		this.mShowInstructionType = show;
	}

	public boolean enableInstructionType() {
		return mEnableInstructionType;
	}

	public void setEnableInstructionType(boolean enable) {
		this.mEnableInstructionType = enable;
	}

	public boolean showRoutingType() {
		return mShowRoutingType;
	}

	public void setShowRoutingType(boolean show) {
		this.mShowRoutingType = show;
	}

	public boolean enableRoutingType() {
		return mEnableRoutingType;
	}

	public void setEnableRoutingType(boolean enable) {
		this.mEnableRoutingType = enable;
	}

	/**
	 * The result depends only on mServerOrderId and is written into mIsEditOrder on every call. A
	 * server id of 0 or below clears edit mode.
	 */
	public boolean isEditOrder() {
		if (mServerOrderId > 0) {
			mIsEditOrder = true;
		} else {
			mIsEditOrder = false;
		}
		return mIsEditOrder;
	}

	/**
	 * Each leg receives its own list object, so every leg's options hold only that leg's current
	 * action.
	 */
	private void setEditOrderDisabledFieldSelectedValues() {
		if (mIsEditOrder) {

			ArrayList<String> actionTypeList = null;
			ArrayList<String> instructionTypeList = null;
			ArrayList<String> routingTypeList = null;

			// Only the currently selected values are offered as options.
			for (OrderLeg orderLeg : getOrderLegs()) {
				actionTypeList = new ArrayList<String>();
				actionTypeList.add(orderLeg.getActionType());
				orderLeg.setActionTypeOptions(actionTypeList);
			}

			instructionTypeList = new ArrayList<String>();
			// Options become a one-element list holding the current value, which may be null if
			// the instruction was never set.
			instructionTypeList.add(getInstructionType());
			setInstructionTypeOptions(instructionTypeList);

			routingTypeList = new ArrayList<String>();
			routingTypeList.add(getRoutingType());
			setRoutingTypeOptions(routingTypeList);

		}
	}

	public boolean isLockPrice() {
		return mLockPrice;
	}

	public void setLockPrice(boolean mLockPrice) {
		this.mLockPrice = mLockPrice;
	}

	public int getClientOrderId() {
		return mClientOrderId;
	}

	public void setClientOrderId(int mClientOrderId) {
		this.mClientOrderId = mClientOrderId;
	}

	public long getServerOrderId() {
		return mServerOrderId;
	}

	public void setServerOrderId(long mServerOrderId) {
		this.mServerOrderId = mServerOrderId;
	}

	/**
	 * Returns the last leg with asset type "E", else null.
	 */
	public OrderLeg getEquityLeg() {
		// The loop keeps overwriting orderLeg, so with two equity legs the second one is returned.
		// A leg with a null asset type makes equalsIgnoreCase throw.
		OrderLeg orderLeg = null;
		if (this.mLegs != null) {
			for (int i = 0; i < mLegs.size(); i++) {
				if (mLegs.get(i).getAssetType().equalsIgnoreCase("E")) {
					orderLeg = mLegs.get(i);
				}
			}
		}
		return orderLeg;
	}

	/**
	 * Reads one Calendar field of the good-till date in the JVM's default time zone, not EST. It
	 * returns -1 when no date is set, which the getGTDDay, getGTDMonth and getGTDYear wrappers
	 * pass on.
	 */
	private int gtdField(int field) {

		int value = -1;
		Calendar gtd;
		if (this.mGTDDate != null) {
			gtd = Calendar.getInstance();
			gtd.setTime(this.mGTDDate);
			value = gtd.get(field);
		}
		return value;
	}

	/**
	 * Returns integer representation date of day, if date is valid; else -1;
	 */
	public int getGTDDay() {
		int day = -1;
		day = gtdField(Calendar.DAY_OF_MONTH);
		return day;
	}

	/**
	 * Returns integer representation date of month, if date is valid; else -1;
	 */
	public int getGTDMonth() {
		int month = -1;
		month = gtdField(Calendar.MONTH);
		// The -1 check keeps "no date" as -1 instead of turning it into 0. For example, MONTH 11
		// comes back as 12.
		if (month != -1) {
			// Month attribute in calender starts from zero.
			month = month + 1;
		}
		return month;
	}

	/**
	 * Returns integer representation date of year, if date is valid; else -1;
	 */
	public int getGTDYear() {
		int year = -1;
		year = gtdField(Calendar.YEAR);
		// Keeps the last two digits, so a year ending in 07 gives 7. With no date, -1 % 100 is
		// still -1, so the "no date" result survives.
		year = year % 100;
		return year;
	}

	public String getEditTifType() {
		return mEditTifType;
	}

	public void setEditTifType(String mEditTifType) {
		this.mEditTifType = mEditTifType;
	}

	public ArrayList<String> getEditTifTypeOptions() {
		return mEditTifTypeOptions;
	}

	public void setEditTifTypeOptions(ArrayList<String> mEditTifTypeOptions) {
		this.mEditTifTypeOptions = mEditTifTypeOptions;
	}

	@Override
	public String toString() {
		return null;
	}
	
	/**
	 * Prints one block per leg to standard output using each leg's toString.
	 */
	public void printMultiLegString() {
		for (OrderLeg orderLeg : mLegs) {
			System.out.println("Order Leg FSM SIDE: \n" + orderLeg.toString() + "\n");
		}
	}
	
	public String getAccountType() {
		return mAccountType;
	}

	public void setAccountType(String mAccountType) {
		this.mAccountType = mAccountType;
	}

}
