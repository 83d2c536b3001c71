/*
 * Holds an order ticket while it is being built or edited: order-level settings (account, order
 * type, time in force, instructions, routing, prices, expiry dates, net quotes, estimate) plus an
 * ordered list of TradeLeg entries, each with a ticker, asset type, action and quantity. Each
 * constructor fills the ticket from a different source: a ticker and action with defaults from
 * CoreSettings, a held position with an add, reduce or close choice, a loaded order status, a
 * strategy chain node, or a complete set of values. The position and order-status constructors
 * also select the order's account on the account manager and post an AccountChangeEvent. Both the
 * request and its legs travel through Android parcels, so each writeToParcel and its reading
 * constructor must keep the same field order. A ticker counts as an option when it has an
 * underscore after its first character.
 */
package com.bralador.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.R;
import com.bralador.mobile.event.EstimatedTotalEvent;
import com.bralador.mobile.events.AccountChangeEvent;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.TradeRequestUtil;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.LegType;
import com.bralador.xplat.core.OrderAction;
import com.bralador.xplat.core.StrategyChainNode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Mutable ticket whose fields are exposed through plain getters and setters. The price-like fields
 * start at -1 and keep that value until a constructor or setter stores another one.
 */
public class TradeRequest implements Parcelable {
    public static final String TAG = TradeRequest.class.getSimpleName();

    /**
     * Asset type codes stored in TradeLeg.assetType. Legs default to the equity code.
     */
    public static final String EQUITY_ASSET_TYPE = "E";
    public static final String OPTION_ASSET_TYPE = "O";
    /**
     * Shared by both lookup maps below as the value for their NONE keys.
     */
    public static final String NONE = "None";

    /**
     * Action labels stored in TradeLeg.actionType. Most checks compare them ignoring case.
     */
    public static final String Buy = "Buy";
    public static final String Sell = "Sell";
    public static final String BuyToCover = "Buy To Cover";
    public static final String SellShort = "Sell Short";
    public static final String BuyToOpen = "Buy To Open";
    public static final String SellToClose = "Sell To Close";
    public static final String BuyToClose = "Buy To Close";
    public static final String SellToOpen = "Sell To Open";

    /**
     * Order type labels held in orderType. The trailing-stop checks and shouldEstimatedTotalStream
     * compare against them ignoring case.
     */
    public static final String StopLimit = "Stop Limit";
    public static final String StopMarket = "Stop Market";
    public static final String Limit = "Limit";
    public static final String Market = "Market";
    public static final String TrailingStopDollar = "Trailing Stop $";
    public static final String TrailingStopPercent = "Trailing Stop %";

    public static final String GTC = "GTC";
    public static final String GTCExt = "GTC+EXT";

    public static final String NetCredit = "Net Credit";
    public static final String NetDebit = "Net Debit";

    public static final String SMART = "Smart";

    /**
     * Two-way lookup between core OrderAction values and the labels above. A BiMap rejects two
     * keys with the same value, so every label put here must be distinct.
     */
    public static BiMap<OrderAction, String> actionTypeMap = HashBiMap.create();
    static {
        actionTypeMap.put(OrderAction.SELL, Sell);
        actionTypeMap.put(OrderAction.BUY, Buy);
        actionTypeMap.put(OrderAction.BUY_TO_COVER, BuyToCover);
        actionTypeMap.put(OrderAction.SELL_SHORT, SellShort);
        actionTypeMap.put(OrderAction.BUY_TO_OPEN, BuyToOpen);
        actionTypeMap.put(OrderAction.BUY_TO_CLOSE, BuyToClose);
        actionTypeMap.put(OrderAction.SELL_TO_CLOSE, SellToClose);
        actionTypeMap.put(OrderAction.SELL_TO_OPEN, SellToOpen);
        actionTypeMap.put(OrderAction.NONE, NONE);
    }

    /**
     * Two-way lookup between core AssetType values and the asset codes. As in actionTypeMap, each
     * value must be unique.
     */
    public static BiMap<AssetType, String> assetTypeMap = HashBiMap.create();
    static {
        assetTypeMap.put(AssetType.EQUITY, EQUITY_ASSET_TYPE);
        assetTypeMap.put(AssetType.OPTION, OPTION_ASSET_TYPE);
        assetTypeMap.put(AssetType.NONE, NONE);
    }

    /**
     * One leg of the order. Only quantity, action, action options, asset type, ticker, the enable
     * flag and the option description travel through a parcel. Symbol and quote are not written,
     * so they come back null after unparceling.
     */
    public static class TradeLeg implements Parcelable {
        public static final Parcelable.Creator<TradeLeg> CREATOR = new Parcelable.Creator<TradeLeg>() {
            @Override
            public TradeLeg createFromParcel(Parcel in) {
                return new TradeLeg(in);
            }

            @Override
            public TradeLeg[] newArray(int size) {
                return new TradeLeg[size];
            }
        };

        /**
         * US-locale formatter with no fraction digits, used for quantity text. It keeps grouping
         * separators, so 1500 formats as "1,500".
         */
        private static final NumberFormat INTEGER = NumberFormat.getInstance(Locale.US);

        static {
            INTEGER.setMinimumFractionDigits(0);
            INTEGER.setMaximumFractionDigits(0);
        }

        private int quantity;
        /**
         * A leg starts as an equity Buy until a constructor or setter changes it.
         */
        private String actionType = Buy;
        private ArrayList<String> actionTypeOptions;
        private String assetType = EQUITY_ASSET_TYPE;
        private String ticker;
        private boolean enableActionType;
        /**
         * Overwritten by every setTicker call with a description derived from the ticker.
         */
        private String optionDescription = "";

        private Symbol symbol;
        private Quote quote;

        public TradeLeg() {}

        /**
         * Fills a leg from a ticker. When the given action is null or empty, the action from
         * CoreSettings is used if it has one. The asset type must be set before the quantity,
         * because getDefaultQuantity reads it. The ticker must not be null.
         */
        public TradeLeg(String ticker, String actionType) {
            this.setTicker(ticker);
            this.setActionType(actionType);

            if (Strings.isNullOrEmpty(getActionType()) && CoreSettings.getTradeAction() != null) {
                this.setActionType(CoreSettings.getTradeAction());
            }

            this.setAssetType(getAssetType(ticker));
            this.setQuantity(getDefaultQuantity());
        }

        /**
         * Stores every value as given and does not apply any CoreSettings default. Symbol is
         * cleared explicitly, and setTicker recomputes the option description.
         */
        public TradeLeg(String ticker,
                        String assetType,
                        String actionType,
                        int quantity,
                        ArrayList<String> actionTypeOptions,
                        boolean enableActionType) {
            this.setTicker(ticker);
            this.setAssetType(assetType);
            this.setActionType(actionType);
            this.setQuantity(quantity);
            this.setActionTypeOptions(actionTypeOptions);
            this.setSymbol(null);
            this.setEnableActionType(enableActionType);
        }

        /**
         * Formats the quantity through INTEGER, so 25000 becomes "25,000".
         */
        public String getQuantityStr() {
            return INTEGER.format(getQuantity());
        }

        /**
         * Needs a non-null symbol. Returns "contract" or "share", plus "s " when the quantity is
         * above 1 and " " otherwise. Quantities of 0 and 1 both give the singular form, for
         * example "share ".
         */
        public String getContractLabel() {
            return (getSymbol().isOption() ? "contract" : "share") + (getQuantity() > 1 ? "s " : " ");
        }

        /**
         * Runs the two-argument constructor first, then replaces its default quantity with the one
         * given.
         */
        public TradeLeg(String ticker, String actionType, int quantity) {
            this(ticker, actionType);
            this.setQuantity(quantity);
        }

        /**
         * Passes a null action, so the CoreSettings action applies when one is configured.
         */
        public TradeLeg(String ticker, int quantity) {
            this(ticker, null);
            this.setQuantity(quantity);
        }

        /**
         * An underscore at index 1 or later marks an option. "AB_C" has its underscore at 2 and
         * gives the option code. "_X" has it at 0 and gives equity, as does a ticker with no
         * underscore at all.
         */
        private String getAssetType(String ticker) {
            if (ticker.indexOf("_") >= 1) {
                return OPTION_ASSET_TYPE;
            }
            else {
                return EQUITY_ASSET_TYPE;
            }
        }

        /**
         * For options the configured share quantity is divided by 100, with a floor of 1. A
         * setting of 250 gives 2 contracts, and a setting of 50 gives 0, which is raised to 1.
         * Equities use the setting unchanged.
         */
        private int getDefaultQuantity() {
            if (this.getAssetType().equalsIgnoreCase(OPTION_ASSET_TYPE)) {
                return Math.max(1, CoreSettings.getTradeQuantity() / 100);
            } else {
                return CoreSettings.getTradeQuantity();
            }
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Any change on one side
         * must be made on the other.
         */
        protected TradeLeg(Parcel in) {
            this.setQuantity(in.readInt());
            this.setActionType(in.readString());

            // A presence byte of 1 means a list follows; otherwise the options are restored as
            // null.
            if (in.readByte() == 1) {
                this.setActionTypeOptions(new ArrayList<String>());
                in.readList(this.getActionTypeOptions(), String.class.getClassLoader());
            } else {
                this.setActionTypeOptions(null);
            }

            this.setAssetType(in.readString());
            // setTicker recomputes the description, so the parceled description must be read after
            // it (as the next reads do) or it would be replaced.
            this.setTicker(in.readString());

            this.setEnableActionType(in.readByte() != 0);
            this.setOptionDescription(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.getQuantity());
            dest.writeString(this.getActionType());

            // Writes a presence byte before the list so that a null list is restored as null
            // rather than empty.
            if (this.getActionTypeOptions() == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeList(this.getActionTypeOptions());
            }

            dest.writeString(this.getAssetType());
            dest.writeString(this.getTicker());

            dest.writeByte((byte) (this.isEnableActionType() ? 1 : 0));
            dest.writeString(this.getOptionDescription());
        }

        /**
         * True for the four buy labels and false for every sell label. Needs a non-null action
         * type.
         */
        public boolean isBuyAction() {
            return this.getActionType().equalsIgnoreCase(Buy) ||
                    this.getActionType().equals(BuyToCover) ||
                    this.getActionType().equalsIgnoreCase(BuyToOpen) ||
                    this.getActionType().equalsIgnoreCase(BuyToClose);
        }

        /**
         * Decided from the stored asset code, not the ticker, so it follows whatever a constructor
         * or setter assigned.
         */
        public boolean isOption() {
            return this.getAssetType().equalsIgnoreCase(OPTION_ASSET_TYPE);
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public ArrayList<String> getActionTypeOptions() {
            return actionTypeOptions;
        }

        public void setActionTypeOptions(ArrayList<String> actionTypeOptions) {
            this.actionTypeOptions = actionTypeOptions;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public void setSymbol(Symbol symbol) {
            this.symbol = symbol;
        }

        public void setQuote(Quote quote) {
            this.quote = quote;
        }

        public Quote getQuote() {
            return quote;
        }

        public String getAssetType() {
            return assetType;
        }

        /**
         * Returns "Equity" or "Option" by exact code match, and "" for any other code, such as
         * NONE.
         */
        public String getAssetTypeName() {
            if (this.getAssetType().equals(EQUITY_ASSET_TYPE)) {
                return "Equity";
            } else if (this.getAssetType().equals(OPTION_ASSET_TYPE)) {
                return "Option";
            }
            return "";
        }

        public void setAssetType(String assetType) {
            this.assetType = assetType;
        }

        public String getTicker() {
            return ticker;
        }

        /**
         * Each call rebuilds optionDescription from the new ticker. A caller that sets its own
         * description, as the strategy constructor does, must do so after setting the ticker.
         */
        public void setTicker(String ticker) {
            this.ticker = ticker;
            this.setOptionDescription(Symbol.getOptionDescriptionFromTicker(this.ticker, null, Format.DF_DATE_MED, false));
        }

        public boolean isEnableActionType() {
            return enableActionType;
        }

        public void setEnableActionType(boolean enableActionType) {
            this.enableActionType = enableActionType;
        }

        public String getOptionDescription() {
            return optionDescription;
        }

        public void setOptionDescription(String optionDescription) {
            this.optionDescription = optionDescription;
        }
    }

    /**
     * Flags read by the trade screen to decide which inputs to show. The parcel carries each one
     * as a single byte.
     */
    private boolean showFractionalPositionDisclaimer;
    private boolean showGTDDate = false;
    private boolean showLimitPrice;
    private boolean showActivationPrice;
    private boolean showStopParam;

    private String accountId;
    /**
     * Zero means the request has no order id yet. isEditTradeRequest treats only a positive
     * serverOrderId as an existing order.
     */
    private int clientOrderId = 0;
    private long serverOrderId = 0;
    private long orderNumber = 0;

    /**
     * Defaults to Limit. The ticker, leg-list and position constructors replace it with the
     * CoreSettings order type when one is set.
     */
    private String orderType = Limit;
    private ArrayList<String> orderTypeOptions;

    private String tifType = "";
    private ArrayList<String> tifTypeOptions;

    private String instructionType = "";
    private ArrayList<String> instructionTypeOptions;
    private boolean showInstructions;
    private boolean enableInstructions;

    /**
     * Routing defaults to SMART. The order-status constructor replaces it with the loaded order's
     * routing mode.
     */
    private String routingType = SMART;
    private ArrayList<String> routingTypeOptions;
    private boolean showRouting;
    private boolean enableRouting;

    /**
     * The ordered legs, with the first one at index 0. Most leg helpers assume this list is
     * non-null, and only the parcel constructor can leave it null.
     */
    private ArrayList<TradeLeg> legs;

    /**
     * Starts at a fixed date far in the past (Calendar months count from 0, so month 1 is
     * February). The order-status constructor and setGTDDate replace it. maxGTD starts at the
     * creation time.
     */
    private Date gtdDate = (new GregorianCalendar(0, 1, 1)).getTime();
    private Date maxGTD = new Date();

    /**
     * Net quotes stay 0 until the full-value constructor or the parcel sets them.
     */
    private double netAsk = 0;
    private double netBid = 0;
    private double netMid = 0;
    private boolean showNetMidPrice;

    /**
     * Limit, stop and trailing prices start at -1. The order-status constructor sets only the
     * field that matches the loaded order type, so the rest keep -1.
     */
    private double price = -1;
    private double activationPrice = -1;
    private double tStopDollar = -1;
    private int tStopPercent = -1;

    private double stopParamIncrementValue;
    private double priceIncrementValue;

    /**
     * Set only through its setter. It still travels through the parcel.
     */
    private String apiOrderString;
    private String errorMessage;
    /**
     * Set to true whenever the ticket is built from an existing order's status.
     */
    private boolean lockPrice;

    private String strategy = "";
    private String strategyIcon = "";

    private boolean forceResetTradeFields;

    /**
     * Null unless a strategy request or the parcel supplies it. getUnderlyingSymbol falls back to
     * the first leg's ticker when it is null.
     */
    private String underlyingSymbol = null;

    /**
     * The setter turns null into "". The parcel does not carry this field, so an unparceled
     * request has an empty CUSIP.
     */
    private String cusip = "";

    /**
     * Stored directly by the constructors. Only the estimatedTotal() method posts it as an event.
     */
    public double estimatedTotal;
    public boolean isRealtimeSnapQuote = false;

    /**
     * Always leaves a non-null leg list. A null or empty symbol returns right after the order type
     * is set, leaving the list empty. Otherwise exactly one leg is built: for an option the
     * configured quantity is divided by 100 with integer division, so 250 gives 2 and 50 gives 0.
     * For an equity the setting is used as is.
     */
    public TradeRequest(String symbol, String action) {
        legs = new ArrayList<>();
        if (CoreSettings.getTradeOrderType() != null) {
            this.setOrderType(CoreSettings.getTradeOrderType());
        }

        if (Strings.isNullOrEmpty(symbol)) {
            return;
        }

        TradeLeg tradeLeg = new TradeLeg();
        tradeLeg.setTicker(symbol);

        if (symbol.indexOf("_") >= 1) {
            tradeLeg.setAssetType(OPTION_ASSET_TYPE);
            tradeLeg.setQuantity(CoreSettings.getTradeQuantity() / 100);
        } else {
            tradeLeg.setAssetType(EQUITY_ASSET_TYPE);
            tradeLeg.setQuantity(CoreSettings.getTradeQuantity());
        }

        // An action of "buy", in any case, maps to Buy. Any other non-empty action maps to Sell.
        // With no action given, the CoreSettings action is used if set; otherwise the leg keeps
        // its default Buy.
        if (!Strings.isNullOrEmpty(action)) {
            if (action.equalsIgnoreCase("buy")) {
                tradeLeg.setActionType(Buy);
            } else {
                tradeLeg.setActionType(Sell);
            }
        }
        else if (CoreSettings.getTradeAction() != null) {
            tradeLeg.setActionType(CoreSettings.getTradeAction());
        }

        // Option legs need open or close labels. Buy and Buy To Cover become Buy To Open, and Sell
        // and Sell Short become Sell To Close. For example, an option ticker with an empty action
        // and no configured action goes from Buy to Buy To Open. Any other label is kept.
        if (symbol.indexOf("_") >= 1) {
            if (tradeLeg.getActionType().equalsIgnoreCase(Buy) ||
                tradeLeg.getActionType().equalsIgnoreCase(BuyToCover)) {
                tradeLeg.setActionType(BuyToOpen);
            }
            if (tradeLeg.getActionType().equalsIgnoreCase(Sell) ||
                tradeLeg.getActionType().equalsIgnoreCase(SellShort)) {
                tradeLeg.setActionType(SellToClose);
            }
        }

        legs.add(tradeLeg);
    }

    /**
     * Keeps the given list itself, so later changes to that list show up in the request. Only the
     * order type is defaulted from CoreSettings.
     */
    public TradeRequest(ArrayList<TradeLeg> legs) {
        this.setLegs(legs);
        if (CoreSettings.getTradeOrderType() != null) {
            this.setOrderType(CoreSettings.getTradeOrderType());
        }
    }

    public void setCusip(String cusip){
        this.cusip = cusip != null ? cusip : "";
    }

    public String getCusip(){
        return this.cusip;
    }

    public String getUnderlyingSymbol() {
        // Only a strategy's request sets it; otherwise the first leg's ticker, an option's up to its '_'.
        if (underlyingSymbol == null && getOrderLeg1() != null && getOrderLeg1().getTicker() != null) {
            String ticker = getOrderLeg1().getTicker();
            // An underscore at index 1 or later is cut off with everything after it, so "ABC_1"
            // gives "ABC". With no legs and nothing set, the method returns null.
            return ticker.indexOf('_') > 0 ? ticker.substring(0, ticker.indexOf('_')) : ticker;
        }
        return underlyingSymbol;
    }

    /**
     * A ticket as the core's trade API answers it (XplatTradeConverter): the order's fields, the
     * options and visibility of each, the legs and the estimate.
     */
    public TradeRequest(String accountId, int clientOrderId, long serverOrderId, long orderNumber,
                        String orderType, ArrayList<String> orderTypeOptions, String tifType, ArrayList<String> tifTypeOptions,
                        String instructionType, ArrayList<String> instructionTypeOptions, boolean showInstructions, boolean enableInstructions,
                        String routingType, ArrayList<String> routingTypeOptions, boolean showRouting, boolean enableRouting,
                        double price, double activationPrice, double tStopDollar, int tStopPercent,
                        double netBid, double netAsk, double netMid, Date gtdDate, Date maxGTD,
                        boolean showGTDDate, boolean showLimitPrice, boolean showActivationPrice, boolean showStopParam,
                        ArrayList<TradeLeg> legs, double estimatedTotal, String errorMessage, boolean lockPrice,
                        String strategy, String strategyIcon, boolean showNetMidPrice,
                        double priceIncrementValue, double stopParamIncrementValue,
                        boolean isRealtimeSnapQuoteRequested, boolean realtimeSnapquote) {
        this.setAccountId(accountId);
        this.setClientOrderId(clientOrderId);
        this.setServerOrderId(serverOrderId);
        this.setOrderNumber(orderNumber);
        this.setOrderType(orderType);
        this.setOrderTypeOptions(orderTypeOptions);
        this.setTifType(tifType);
        this.setTifTypeOptions(tifTypeOptions);
        this.setInstructionType(instructionType);
        this.setInstructionTypeOptions(instructionTypeOptions);
        this.setShowInstructions(showInstructions);
        this.setEnableInstructions(enableInstructions);
        this.setRoutingType(routingType);
        this.setRoutingTypeOptions(routingTypeOptions);
        this.setShowRouting(showRouting);
        this.setEnableRouting(enableRouting);
        this.setPrice(price);
        this.setActivationPrice(activationPrice);
        this.setTStopDollar(tStopDollar);
        this.setTStopPercent(tStopPercent);
        this.setNetBid(netBid);
        this.setNetAsk(netAsk);
        this.setNetMid(netMid);
        this.setGtdDate(gtdDate);
        this.setMaxGTD(maxGTD);
        this.setShowGTDDate(showGTDDate);
        this.setShowLimitPrice(showLimitPrice);
        this.setShowActivationPrice(showActivationPrice);
        this.setShowStopParam(showStopParam);
        this.setLegs(legs);
        // Assigned to the field directly, so building the ticket posts no EstimatedTotalEvent.
        this.estimatedTotal = estimatedTotal;
        this.setErrorMessage(errorMessage);
        this.setLockPrice(lockPrice);
        this.setStrategy(strategy);
        this.setStrategyIcon(strategyIcon);
        this.setShowNetMidPrice(showNetMidPrice);
        this.setPriceIncrementValue(priceIncrementValue);
        this.setStopParamIncrementValue(stopParamIncrementValue);
        // The snap quote counts as real-time only when it was requested and the answer also marks
        // it real-time.
        this.isRealtimeSnapQuote = isRealtimeSnapQuoteRequested && realtimeSnapquote;
    }

    /**
     * Passes an empty action, so the leg's action comes from CoreSettings when configured, and Buy
     * otherwise.
     */
    public TradeRequest(String symbol) {
        this(symbol, "");
    }

    /**
     * Unlike the other simple constructors, this one uses the given order type and does not
     * consult CoreSettings.
     */
    public TradeRequest(String orderType, ArrayList<TradeLeg> legs) {
        this.setOrderType(orderType);
        this.setLegs(legs);
    }

    /**
     * Selects the position's account before anything else. The account is looked up by id through
     * getAccount, made the selected account, and announced with an AccountChangeEvent. Then one
     * leg is built from the position and the chosen action.
     */
    public TradeRequest(ApismPositions.ApismPosition position, PositionAction action) {
        this.setAccountId(position.getAccount().getId());
        Base.getAccountManager().setSelectedAccount(this.getAccount());
        Base.postEvent(new AccountChangeEvent(this.getAccount(), null));

        TradeLeg tradeLeg = new TradeLeg();
        tradeLeg.setTicker(position.getSymbol());

        // Option positions start from the configured quantity divided by 100, with a floor of 1.
        // The switch below may override that quantity.
        if (position.getSymbol().indexOf("_") >= 1) {
            tradeLeg.setAssetType(OPTION_ASSET_TYPE);
            tradeLeg.setQuantity(Math.max(1, CoreSettings.getTradeQuantity() / 100));

            switch (action) {
                case Add:
                    // A positive holding adds with Buy To Open. A zero or negative holding adds
                    // with Sell To Open.
                    setActionTypeForPosition(position, tradeLeg, BuyToOpen, SellToOpen);
                    break;
                case Reduce:
                    setActionTypeForPosition(position, tradeLeg, SellToClose, BuyToClose);
                    // Reducing picks the closing side from the holding's sign and clears the
                    // quantity to 0.
                    tradeLeg.setQuantity(0);
                    break;
                case Close:
                    setActionTypeForPosition(position, tradeLeg, SellToClose, BuyToClose);
                    // Closing uses the whole holding as a positive count, so a short of -3
                    // contracts gives 3.
                    tradeLeg.setQuantity((int) Math.abs(position.getQuantity()));
                    break;
            }
        } else {
            tradeLeg.setAssetType(EQUITY_ASSET_TYPE);
            // Equities use the configured quantity with a floor of 1. Here only a negative holding
            // counts as short, so a zero holding takes the long-side actions.
            tradeLeg.setQuantity(Math.max(1, CoreSettings.getTradeQuantity()));

            switch (action) {
                case Add:
                    if (position.getQuantity() < 0) {
                        tradeLeg.setActionType(SellShort);
                    } else {
                        tradeLeg.setActionType(Buy);
                    }
                    break;
                case Reduce:
                    if (position.getQuantity() < 0) {
                        tradeLeg.setActionType(BuyToCover);
                    } else {
                        tradeLeg.setActionType(Sell);
                    }
                    tradeLeg.setQuantity(0);
                    break;
                case Close:
                    if (position.getQuantity() < 0) {
                        tradeLeg.setActionType(BuyToCover);
                    } else {
                        tradeLeg.setActionType(Sell);
                    }
                    // A fractional holding differs from its int cast. For example, 10.5 is not
                    // equal to 10, so the disclaimer is shown, and the leg quantity is truncated
                    // to 10. Whole holdings such as -20 clear the flag and give a quantity of 20.
                    setShowFractionalPositionDisclaimer(false);
                    if(position.getQuantity() != (int) position.getQuantity()){
                        setShowFractionalPositionDisclaimer(true);
                    }
                    tradeLeg.setQuantity((int) Math.abs(position.getQuantity()));
                    break;
            }
        }

        // The order type is applied after the leg is built. The leg list is always replaced with a
        // fresh list that holds only this leg.
        if (CoreSettings.getTradeOrderType() != null) {
            this.setOrderType(CoreSettings.getTradeOrderType());
        }
        this.setLegs(new ArrayList<TradeLeg>());
        this.getLegs().add(tradeLeg);
    }

    /**
     * Picks the long-side action for a positive quantity and the short-side action for zero or
     * negative.
     */
    private void setActionTypeForPosition(ApismPositions.ApismPosition position, TradeLeg tradeLeg, String longPositionActionType, String shortPositionActionType) {
        if (position.getQuantity() > 0) {
            tradeLeg.setActionType(longPositionActionType);
        } else {
            tradeLeg.setActionType(shortPositionActionType);
        }
    }

    /**
     * Builds one leg per child node of the strategy root, in child order. TradeRequestUtil
     * supplies each action from the strategy type, whether this is an entry, the leg type and the
     * side. The order type is not taken from CoreSettings, so it stays Limit.
     */
    public TradeRequest(StrategyChainNode rootNode, boolean isEntry, String underlyingSymbol) {
        this.setLegs(new ArrayList<TradeLeg>());
        this.underlyingSymbol = underlyingSymbol;

        for(StrategyChainNode node: rootNode.getChildLegs()) {
            String tradeAction = TradeRequestUtil.getStrategyLegAction(rootNode.getStrategyType(),
                    isEntry, node.getLegType(), node.getSide());
            TradeLeg leg;

            if (node.getLegType() == LegType.STOCK) {
                // Stock legs use the base quote's symbol. The two-argument leg constructor derives
                // the asset type and default quantity from that ticker.
                leg = new TradeLeg(node.getBaseQuote().getSymbol(), tradeAction);
            } else {
                leg = new TradeLeg(node.getOptionQuote().getBase().getSymbol(), tradeAction);
                // Set after construction so the option quote's own description replaces the one
                // setTicker derived from the ticker.
                leg.setOptionDescription(node.getOptionQuote().getOptionDescription());
            }

            this.getLegs().add(leg);
        }
    }


    /**
     * Mirrors writeToParcel field by field. Reordering, adding or removing a read without the
     * matching write corrupts every field after it. The CUSIP, leg symbols and leg quotes are not
     * carried, so they come back empty or null.
     */
    protected TradeRequest(Parcel in) {
        this.setShowGTDDate(in.readByte() != 0);
        this.setShowLimitPrice(in.readByte() != 0);
        this.setShowActivationPrice(in.readByte() != 0);
        this.setShowStopParam(in.readByte() != 0);

        this.setAccountId(in.readString());
        this.setClientOrderId(in.readInt());
        this.setServerOrderId(in.readLong());
        this.setOrderNumber(in.readLong());

        this.setOrderType(in.readString());
        // Each options list is preceded by a presence byte, where 1 means a list follows and
        // anything else means null.
        if (in.readByte() == 1) {
            this.setOrderTypeOptions(new ArrayList<String>());
            in.readList(this.getOrderTypeOptions(), String.class.getClassLoader());
        } else {
            this.setOrderTypeOptions(null);
        }

        this.setTifType(in.readString());
        if (in.readByte() == 1) {
            this.setTifTypeOptions(new ArrayList<String>());
            in.readList(this.getTifTypeOptions(), String.class.getClassLoader());
        } else {
            this.setTifTypeOptions(null);
        }

        this.setInstructionType(in.readString());
        if (in.readByte() == 1) {
            this.setInstructionTypeOptions(new ArrayList<String>());
            in.readList(this.getInstructionTypeOptions(), String.class.getClassLoader());
        } else {
            this.setInstructionTypeOptions(null);
        }
        this.setShowInstructions(in.readByte() != 0);
        this.setEnableInstructions(in.readByte() != 0);

        this.setRoutingType(in.readString());
        if (in.readByte() == 1) {
            this.setRoutingTypeOptions(new ArrayList<String>());
            in.readList(this.getRoutingTypeOptions(), String.class.getClassLoader());
        } else {
            this.setRoutingTypeOptions(null);
        }
        this.setShowRouting(in.readByte() != 0);
        this.setEnableRouting(in.readByte() != 0);

        // Legs are rebuilt through their own parcel constructor. A zero presence byte restores a
        // null leg list.
        if (in.readByte() == 1) {
            this.setLegs(new ArrayList<TradeLeg>());
            in.readList(this.getLegs(), TradeLeg.class.getClassLoader());
        } else {
            this.setLegs(null);
        }

        // The writer stores -1 for a missing date, so -1 is read back as null.
        long gtdMillis = in.readLong();
        this.setGtdDate(gtdMillis != -1 ? new Date(gtdMillis) : null);

        long maxGtdMillis = in.readLong();
        this.setMaxGTD(maxGtdMillis != -1 ? new Date(maxGtdMillis) : null);

        this.setNetAsk(in.readDouble());
        this.setNetBid(in.readDouble());
        this.setNetMid(in.readDouble());

        this.setPrice(in.readDouble());
        this.setActivationPrice(in.readDouble());
        this.setTStopDollar(in.readDouble());
        this.setTStopPercent(in.readInt());

        this.setApiOrderString(in.readString());
        this.setErrorMessage(in.readString());

        this.estimatedTotal = in.readDouble();
        this.setLockPrice(in.readByte() != 0);

        this.setStrategy(in.readString());
        this.setStrategyIcon(in.readString());
        this.setShowNetMidPrice(in.readByte() != 0);

        this.setPriceIncrementValue(in.readDouble());
        this.setStopParamIncrementValue(in.readDouble());
        this.setForceResetTradeFields(in.readByte() != 0);
        this.setShowFractionalPositionDisclaimer(in.readByte() != 0);
        this.underlyingSymbol = in.readString();
        // Any non-zero byte restores true.
        this.isRealtimeSnapQuote = in.readByte() == 0 ? false : true;
    }

    /**
     * Loads an existing order so it can be edited or reversed. The order number and server id are
     * parsed from strings, and a non-numeric value throws NumberFormatException. The account is
     * selected and announced only when the order carries a non-empty account id. Passing
     * assignNewTradeId zeroes both ids at the end, so isEditTradeRequest reports false and the
     * ticket acts as a new order.
     */
    public TradeRequest(OrderStatus status, boolean assignNewTradeId, boolean closeOrder) {
        // An order with exactly one related order is treated as a two-leg order, and that related
        // order supplies the second leg.
        boolean isTwoLegOrder = status.getRelatedOrders().size() == 1;
        OrderStatus.Order od = status.getOrder();

        this.setAccountId(od.getAccountId());

        if (!Strings.isNullOrEmpty(this.getAccountId())) {
            Base.getAccountManager().setSelectedAccount(this.getAccount());
            Base.postEvent(new AccountChangeEvent(this.getAccount(), null));
        }

        this.setOrderNumber(Long.parseLong(status.getOrderNumber()));
        this.setServerOrderId(Long.parseLong(od.getId()));

        this.setTifType(od.getExpirationType().getDisplayValueString());
        // A missing expiration date becomes the current time.
        this.setGtdDate(od.getExpirationDate() == null ? new Date() : od.getExpirationDate());
        this.setOrderType(od.getOrderType().getDisplayValueString());

        // The stop price goes to the field that matches the order type. For a trailing percent it
        // is truncated to an int, so 2.5 becomes 2. Limit, net credit and net debit orders take
        // the limit price instead.
        if (od.getOrderType() == Trade.TradeOrderType.TrailingStopDollar) {
            this.setTStopDollar(od.getStopPrice());
        }
        if (od.getOrderType() == Trade.TradeOrderType.TrailingStopPercent) {
            this.setTStopPercent((int) od.getStopPrice());
        }
        if (od.getOrderType() == Trade.TradeOrderType.StopLimit ||
                od.getOrderType() == Trade.TradeOrderType.StopMarket) {
            this.setActivationPrice(od.getStopPrice());
        }
        if (od.getOrderType() == Trade.TradeOrderType.Limit ||
                od.getOrderType() == Trade.TradeOrderType.NetCredit ||
                od.getOrderType() == Trade.TradeOrderType.NetDebit) {

            this.price = od.getLimitPrice();
        }
        // Every ticket loaded from an order status has its price locked.
        this.setLockPrice(true);

        this.setRoutingType(od.getRequestedDestination().getRoutingMode().getDisplayValueString());
        this.setInstructionType(od.getSpecialInstructions().getDisplayValueString());

        this.setLegs(new ArrayList<TradeLeg>());
        this.getLegs().add(createTradeLeg(status, closeOrder));

        if (isTwoLegOrder) {
            this.getLegs().add(createTradeLeg(status.getRelatedOrders().get(0), closeOrder));
            // Runs only after both legs exist, because it may swap them.
            validateLegs();
        }

        if (assignNewTradeId) {
            this.setServerOrderId(0);
            this.setOrderNumber(0);
        }
    }

    /**
     * Needs at least two legs. When the last leg is an equity, the first two are swapped, so
     * [option, equity] becomes [equity, option]. With exactly two legs the equity leg ends up
     * first.
     */
    private void validateLegs() {
        if (getLegs().get(getTradeLegsSize() - 1).assetType.equalsIgnoreCase(EQUITY_ASSET_TYPE)) {
            Collections.swap(getLegs(), 0, 1);
        }
    }

    /**
     * Quantity is the remaining quantity when above 0, otherwise the order's full quantity,
     * truncated to int in both cases. An asset type other than equity or option leaves the leg at
     * its defaults of equity and Buy.
     */
    private TradeLeg createTradeLeg(OrderStatus status, boolean isClosingOrder) {
        OrderStatus.Order order = status.getOrder();

        TradeLeg tradeLeg = new TradeLeg();
        tradeLeg.setTicker(order.getSymbol());

        if (status.getRemainingQuantity() > 0)
            tradeLeg.setQuantity((int) status.getRemainingQuantity());
        else
            tradeLeg.setQuantity((int) order.getQuantity());

        if (order.getAssetType().equalsIgnoreCase(EQUITY_ASSET_TYPE)) {
            // The equity action comes from the order's display string. The closing flips below
            // match only when that string equals one of the constants, ignoring case, and any
            // other string passes through unchanged.
            tradeLeg.setActionType(order.getAction().getDisplayValueString());
            tradeLeg.setAssetType(EQUITY_ASSET_TYPE);

            // Closing reverses the direction: Buy becomes Sell, Buy To Cover becomes Sell Short,
            // and the reverse of each also applies. The else-if chain makes sure only one swap
            // happens.
            if (isClosingOrder) {
                if (tradeLeg.getActionType().equalsIgnoreCase(Buy)) {
                    tradeLeg.setActionType(Sell);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(BuyToCover)) {
                    tradeLeg.setActionType(SellShort);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(Sell)) {
                    tradeLeg.setActionType(Buy);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(SellShort)) {
                    tradeLeg.setActionType(BuyToCover);
                }
            }
        }

        if (order.getAssetType().equalsIgnoreCase(OPTION_ASSET_TYPE)) {
            tradeLeg.setAssetType(OPTION_ASSET_TYPE);
            if (order.getAction() == Trade.ActionType.Buy) {
                // An open-or-close flag of "O", in any case, gives the opening label. Any other
                // flag gives the closing label.
                if (order.getOpenOrClose().equalsIgnoreCase("O")) {
                    tradeLeg.setActionType(Trade.ActionType.BuyToOpen.getDisplayValueString());
                } else {
                    tradeLeg.setActionType(Trade.ActionType.BuyToClose.getDisplayValueString());
                }
            }
            if (order.getAction() == Trade.ActionType.Sell) {
                if (order.getOpenOrClose().equalsIgnoreCase("O")) {
                    tradeLeg.setActionType(Trade.ActionType.SellToOpen.getDisplayValueString());
                } else {
                    tradeLeg.setActionType(Trade.ActionType.SellToClose.getDisplayValueString());
                }
            }

            // Reverses buy and sell while keeping open or close, so Buy To Open becomes Sell To
            // Open and Sell To Close becomes Buy To Close.
            if (isClosingOrder) {
                if (tradeLeg.getActionType().equalsIgnoreCase(BuyToOpen)) {
                    tradeLeg.setActionType(SellToOpen);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(BuyToClose)) {
                    tradeLeg.setActionType(SellToClose);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(SellToOpen)) {
                    tradeLeg.setActionType(BuyToOpen);
                } else if (tradeLeg.getActionType().equalsIgnoreCase(SellToClose)) {
                    tradeLeg.setActionType(BuyToClose);
                }
            }
        }

        return tradeLeg;
    }

    /**
     * Unlike setGtdDate, a null date is replaced with the current time rather than stored as null.
     */
    public void setGTDDate(Date date) {
        if (date == null) {
            Date currentDate;
            Calendar cal = Calendar.getInstance();
            currentDate = cal.getTime();
            this.setGtdDate(currentDate);
        } else
            this.setGtdDate(date);
    }

    /**
     * True as soon as any leg is Buy To Close or Sell To Close, ignoring case. Equity Sell and Buy
     * To Cover legs do not count. Needs a non-null leg list.
     */
    public boolean isCloseOrder() {
        for (TradeLeg leg : this.getLegs()) {
            if (leg.getActionType().equalsIgnoreCase(BuyToClose) ||
                    leg.getActionType().equalsIgnoreCase(SellToClose)) {
                return true;
            }
        }

        return false;
    }

    public boolean isOrderLeg1SymbolSet() {
        return (this.getOrderLeg1() != null && this.getOrderLeg1().getSymbol() != null);
    }

    public boolean isOrderLeg2SymbolSet() {
        return (this.getOrderLeg2() != null && this.getOrderLeg2().getSymbol() != null);
    }

    /**
     * Every call posts an EstimatedTotalEvent with the stored total before returning it, so
     * reading the total also notifies listeners.
     */
    public double estimatedTotal() {
        Base.postEvent(new EstimatedTotalEvent(this.estimatedTotal));
        return this.estimatedTotal;
    }

    /**
     * Needs a non-null leg list. Returns null only when the list is empty.
     */
    public TradeLeg getOrderLeg1() {
        if (getLegs().size() > 0) {
            return getLegs().get(0);
        }
        return null;
    }

    /**
     * Replaces the first leg when one exists. Otherwise it inserts the new leg into the empty
     * list, so the list size never shrinks.
     */
    public void setOrderLeg1(TradeLeg tl) {
        if (getLegs().size() > 0) {
            getLegs().remove(0);
        }
        getLegs().add(0, tl);
    }

    public TradeLeg getOrderLeg2() {
        if (getLegs() != null && getLegs().size() > 1) {
            return getLegs().get(1);
        }
        return null;
    }

    /**
     * An empty leg list gives false. Otherwise every leg must hold a quote.
     */
    public boolean isAllQuoteSetOnLegs() {
        if (this.getLegs().size() == 0) {
            return false;
        }

        for (TradeLeg leg : this.getLegs()) {
            if (leg.getQuote() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stricter than isAllQuoteSetOnLegs: each leg needs a symbol, and that symbol needs a quote.
     * Option legs also need a quote on the symbol created from their underlying. An empty list
     * gives false.
     */
    public boolean isAllSymbolsSetOnLegs() {
        if (this.getLegs().size() == 0) {
            return false;
        }

        for (TradeLeg leg : this.getLegs()) {
            if (leg.getSymbol() == null
                    || leg.getSymbol().getQuote() == null
                    || (leg.isOption() && Symbol.createSymbol(leg.getSymbol().getQuote().getUnderlyingSymbol()).getQuote() == null)) {
                return false;
            }
        }

        return true;
    }

    public boolean isSingleLeg() {
        return this.getLegs() != null && this.getLegs().size() == 1;
    }

    public boolean isMultiLeg() {
        return this.getLegs() != null && this.getLegs().size() > 1;
    }

    /**
     * Because && binds tighter than ||, this returns true for any request with more than one leg.
     * Otherwise the answer depends on whether the first leg's ticker contains an underscore at any
     * position.
     */
    public boolean isOption() {
        return this.getLegs() != null && this.getLegs().size() > 1 ||
                this.getLegs().get(0).getTicker().contains("_");
    }

    /**
     * Returns the first leg whose asset code is exactly the option code, or null when there is
     * none.
     */
    public TradeLeg getOptionLeg() {
        for(TradeLeg leg : this.getLegs()) {
            if(TradeRequest.OPTION_ASSET_TYPE.equals(leg.getAssetType()))
                return leg;
        }
        return null;
    }


    /**
     * Returns false when there are no legs or the first leg's quote is not an equity. Otherwise it
     * returns true as soon as any leg whose symbol is set has a quote that is not real-time. Each
     * such symbol must hold a quote.
     */
    public boolean isSnapQuoteDelayed() {
        boolean result = false;

        if (getLegs() == null || getLegs().isEmpty() || !hasEquityLeg()) {
            return result;
        }

        boolean hasDelayedQuotes = false;

        for (TradeLeg leg : getLegs()) {
            Symbol symbol = leg.getSymbol();
            if (symbol != null && !symbol.getQuote().isRealtime()) {
                hasDelayedQuotes = true;

                break;
            }
        }

        if (hasEquityLeg() && hasDelayedQuotes) {
            result = true;
        }

        return result;
    }

    /**
     * Checks only the first leg. It returns false when that leg has no symbol or the symbol has no
     * quote.
     */
    private boolean hasEquityLeg() {
        Quote quote;
        Symbol firstLegSymbol = getLegs().get(0).getSymbol();

        if (firstLegSymbol != null && (quote = firstLegSymbol.getQuote()) != null) {
            return quote.isEquity();
        }

        return false;
    }

    /**
     * Returns the tickers in leg order, one per leg, including any null ticker.
     */
    public ArrayList<String> getRealtimeSnapquoteTicker() {
        ArrayList<String> tickerList = Lists.newArrayList();
        for (TradeLeg leg : getLegs()) {
            tickerList.add(leg.getTicker());
        }
        return tickerList;
    }

    /**
     * Returns the smallest leg quantity. With legs of 100 and 1 it gives 1, and an empty list
     * gives 0 instead of Integer.MAX_VALUE.
     */
    public double getOrderQuantity() {
        int minCount = Integer.MAX_VALUE;

        for (TradeLeg leg : this.getLegs()) {
            minCount = Math.min(leg.getQuantity(), minCount);
        }

        return minCount == Integer.MAX_VALUE ? 0 : minCount;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Drops the sign, so -2.35 becomes 2.35.
     */
    public double getAbsolutePrice() {
        return Math.abs(this.getPrice());
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isForceResetTradeFields() {
        return forceResetTradeFields;
    }

    public void setForceResetTradeFields(boolean forceResetTradeFields) {
        this.forceResetTradeFields = forceResetTradeFields;
    }

    /**
     * The write order here defines the parcel layout that the parcel constructor reads back. Each
     * null-able list gets a presence byte, and each null date is written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isShowGTDDate() ? 1 : 0));
        dest.writeByte((byte) (this.isShowLimitPrice() ? 1 : 0));
        dest.writeByte((byte) (this.isShowActivationPrice() ? 1 : 0));
        dest.writeByte((byte) (this.isShowStopParam() ? 1 : 0));

        dest.writeString(this.getAccountId());
        dest.writeInt(this.getClientOrderId());
        dest.writeLong(this.getServerOrderId());
        dest.writeLong(this.getOrderNumber());
        dest.writeString(this.getOrderType());
        if (this.getOrderTypeOptions() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getOrderTypeOptions());
        }
        dest.writeString(this.getTifType());
        if (this.getTifTypeOptions() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getTifTypeOptions());
        }
        dest.writeString(this.getInstructionType());
        if (this.getInstructionTypeOptions() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getInstructionTypeOptions());
        }

        dest.writeByte((byte) (this.isShowInstructions() ? 1 : 0));
        dest.writeByte((byte) (this.isEnableInstructions() ? 1 : 0));

        dest.writeString(this.getRoutingType());
        if (this.getRoutingTypeOptions() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getRoutingTypeOptions());
        }
        dest.writeByte((byte) (this.isShowRouting() ? 1 : 0));
        dest.writeByte((byte) (this.isEnableRouting() ? 1 : 0));

        if (this.getLegs() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getLegs());
        }

        dest.writeLong(this.getGtdDate() != null ? this.getGtdDate().getTime() : -1);
        dest.writeLong(this.getMaxGTD() != null ? this.getMaxGTD().getTime() : -1);

        dest.writeDouble(this.getNetAsk());
        dest.writeDouble(this.getNetBid());
        dest.writeDouble(this.getNetMid());

        dest.writeDouble(this.getPrice());
        dest.writeDouble(this.getActivationPrice());
        dest.writeDouble(this.getTStopDollar());
        dest.writeInt(this.getTStopPercent());

        dest.writeString(this.getApiOrderString());
        dest.writeString(this.getErrorMessage());

        dest.writeDouble(this.estimatedTotal);
        dest.writeByte((byte) (this.isLockPrice() ? 1 : 0));

        dest.writeString(this.getStrategy());
        dest.writeString(this.getStrategyIcon());
        dest.writeByte((byte) (this.isShowNetMidPrice() ? 1 : 0));

        dest.writeDouble(this.getPriceIncrementValue());
        dest.writeDouble(this.getStopParamIncrementValue());
        dest.writeByte((byte) (this.isForceResetTradeFields() ? 1 : 0));
        dest.writeByte((byte) (this.isShowFractionalPositionDisclaimer() ? 1 : 0));
        dest.writeString(this.underlyingSymbol);
        dest.writeByte((byte) (this.isRealtimeSnapQuote ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a request through the parcel constructor.
     */
    public static final Parcelable.Creator<TradeRequest> CREATOR = new Parcelable.Creator<TradeRequest>() {
        @Override
        public TradeRequest createFromParcel(Parcel in) {
            return new TradeRequest(in);
        }

        @Override
        public TradeRequest[] newArray(int size) {
            return new TradeRequest[size];
        }
    };

    public boolean isShowGTDDate() {
        return showGTDDate;
    }

    public void setShowGTDDate(boolean showGTDDate) {
        this.showGTDDate = showGTDDate;
    }

    public boolean isShowLimitPrice() {
        return showLimitPrice;
    }

    public void setShowLimitPrice(boolean showLimitPrice) {
        this.showLimitPrice = showLimitPrice;
    }

    public boolean isShowActivationPrice() {
        return showActivationPrice;
    }

    public void setShowActivationPrice(boolean showActivationPrice) {
        this.showActivationPrice = showActivationPrice;
    }

    public boolean isShowStopParam() {
        return showStopParam;
    }

    public void setShowStopParam(boolean showStopParam) {
        this.showStopParam = showStopParam;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getClientOrderId() {
        return clientOrderId;
    }

    public void setClientOrderId(int clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public long getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(long serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public long getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(long orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public ArrayList<String> getOrderTypeOptions() {
        return orderTypeOptions;
    }

    public void setOrderTypeOptions(ArrayList<String> orderTypeOptions) {
        this.orderTypeOptions = orderTypeOptions;
    }

    public String getTifType() {
        return tifType;
    }

    public void setTifType(String tifType) {
        this.tifType = tifType;
    }

    public ArrayList<String> getTifTypeOptions() {
        return tifTypeOptions;
    }

    public void setTifTypeOptions(ArrayList<String> tifTypeOptions) {
        this.tifTypeOptions = tifTypeOptions;
    }

    public String getInstructionType() {
        return instructionType;
    }

    public void setInstructionType(String instructionType) {
        this.instructionType = instructionType;
    }

    public ArrayList<String> getInstructionTypeOptions() {
        return instructionTypeOptions;
    }

    public void setInstructionTypeOptions(ArrayList<String> instructionTypeOptions) {
        this.instructionTypeOptions = instructionTypeOptions;
    }

    public boolean isShowInstructions() {
        return showInstructions;
    }

    public void setShowInstructions(boolean showInstructions) {
        this.showInstructions = showInstructions;
    }

    public boolean isEnableInstructions() {
        return enableInstructions;
    }

    public void setEnableInstructions(boolean enableInstructions) {
        this.enableInstructions = enableInstructions;
    }

    public String getRoutingType() {
        return routingType;
    }

    public void setRoutingType(String routingType) {
        this.routingType = routingType;
    }

    public ArrayList<String> getRoutingTypeOptions() {
        return routingTypeOptions;
    }

    public void setRoutingTypeOptions(ArrayList<String> routingTypeOptions) {
        this.routingTypeOptions = routingTypeOptions;
    }

    public boolean isShowRouting() {
        return showRouting;
    }

    public void setShowRouting(boolean showRouting) {
        this.showRouting = showRouting;
    }

    public boolean isEnableRouting() {
        return enableRouting;
    }

    public void setEnableRouting(boolean enableRouting) {
        this.enableRouting = enableRouting;
    }

    /**
     * Returns the live list, so adding or removing legs through it changes this request.
     */
    public ArrayList<TradeLeg> getLegs() {
        return legs;
    }

    /**
     * Stores the given list without copying it.
     */
    public void setLegs(ArrayList<TradeLeg> legs) {
        this.legs = legs;
    }

    public Date getGtdDate() {
        return gtdDate;
    }

    /**
     * Stores the value as given, including null. setGTDDate substitutes the current time for null
     * instead.
     */
    public void setGtdDate(Date gtdDate) {
        this.gtdDate = gtdDate;
    }

    public Date getMaxGTD() {
        return maxGTD;
    }

    public void setMaxGTD(Date maxGTD) {
        this.maxGTD = maxGTD;
    }

    public double getNetAsk() {
        return netAsk;
    }

    public void setNetAsk(double netAsk) {
        this.netAsk = netAsk;
    }

    public double getNetBid() {
        return netBid;
    }

    public void setNetBid(double netBid) {
        this.netBid = netBid;
    }

    public double getNetMid() {
        return netMid;
    }

    public void setNetMid(double netMid) {
        this.netMid = netMid;
    }

    public boolean isShowNetMidPrice() {
        return showNetMidPrice;
    }

    public void setShowNetMidPrice(boolean showNetMidPrice) {
        this.showNetMidPrice = showNetMidPrice;
    }

    public double getActivationPrice() {
        return activationPrice;
    }

    public void setActivationPrice(double activationPrice) {
        this.activationPrice = activationPrice;
    }

    public double getTStopDollar() {
        return tStopDollar;
    }

    public void setTStopDollar(double tStopDollar) {
        this.tStopDollar = tStopDollar;
    }

    public int getTStopPercent() {
        return tStopPercent;
    }

    public void setTStopPercent(int tStopPercent) {
        this.tStopPercent = tStopPercent;
    }

    public String getApiOrderString() {
        return apiOrderString;
    }

    public void setApiOrderString(String apiOrderString) {
        this.apiOrderString = apiOrderString;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isLockPrice() {
        return lockPrice;
    }

    public void setLockPrice(boolean lockPrice) {
        this.lockPrice = lockPrice;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getStrategyIcon() {
        return strategyIcon;
    }

    public void setStrategyIcon(String strategyIcon) {
        this.strategyIcon = strategyIcon;
    }

    public double getStopParamIncrementValue() {
        return stopParamIncrementValue;
    }

    public void setStopParamIncrementValue(double stopParamIncrementValue) {
        this.stopParamIncrementValue = stopParamIncrementValue;
    }

    public double getPriceIncrementValue() {
        return priceIncrementValue;
    }

    public void setPriceIncrementValue(double priceIncrementValue) {
        this.priceIncrementValue = priceIncrementValue;
    }

    /**
     * True when there are at least two legs, the first is not an option and the leg at editLeg is
     * an option. editLeg must be a valid index.
     */
    public boolean isCoveredCallOptionRemoved(final int editLeg) {
        return legs.size() > 1 && !legs.get(0).isOption() && legs.get(editLeg).isOption();
    }

    /**
     * Only positions 0 and 1 are mapped. Any other position returns null, even when more legs
     * exist.
     */
    public TradeLeg getLegAtPosition(int position) {
        if (position == 0) {
            return getOrderLeg1();
        } else if (position == 1) {
            return getOrderLeg2();
        }
        return null;
    }

    public boolean isShowFractionalPositionDisclaimer(){
        return showFractionalPositionDisclaimer;
    }

    public void setShowFractionalPositionDisclaimer(boolean showFractionalPositionDisclaimer){
        this.showFractionalPositionDisclaimer = showFractionalPositionDisclaimer;
    }


    /**
     * True with at most one leg. With more, it depends on whether the first leg's symbol is an
     * option, and that symbol must be set.
     */
    public boolean canRemoveLeg2() {
        return getTradeLegsSize() <= 1 || getLegs().get(0).getSymbol().isOption();
    }

    public int getTradeLegsSize() {
        return getLegs() != null ? getLegs().size() : 0;
    }

    /**
     * With at least one leg the result depends on whether the first leg's symbol, which must be
     * set, is an option: trade_quantity_contract if so, otherwise trade_quantity_shares. With no
     * legs it returns trade_quantity_shares.
     */
    public int labelForQuantityField1() {
        int label;

        if (getTradeLegsSize() > 0) {
            label = getLegs().get(0).getSymbol().isOption() ? R.string.trade_quantity_contract : R.string.trade_quantity_shares;
        } else {
            if (getTradeLegsSize() > 1) {
                label = getLegs().get(0).getSymbol().isOption() && getLegs().get(1).getSymbol().isOption() ?
                        R.string.trade_quantity_contract : R.string.trade_quantity_shares;
            } else {
                label = R.string.trade_quantity_shares;
            }
        }

        return label;
    }

    /**
     * Looked up from the account manager by id on every call rather than cached.
     */
    public LoginSession.Account getAccount() {
        return Base.getAccountManager().getAccountById(this.getAccountId());
    }

    /**
     * Based on the ticker rather than the asset code, using the same
     * underscore-at-index-1-or-later rule. The first leg must exist.
     */
    public boolean isOrderLeg1Option() {
        return (getOrderLeg1().getTicker() != null && getOrderLeg1().getTicker().indexOf("_") >= 1);
    }

    /**
     * The leg itself stays in the list; only its symbol is cleared. The leg must exist.
     */
    public void removeOrderLeg1Symbol() {
        getOrderLeg1().setSymbol(null);
    }

    public void removeOrderLeg2Symbol() {
        getOrderLeg2().setSymbol(null);
    }

    /**
     * Case-insensitive match against the trailing-stop order type labels. A null order type
     * throws.
     */
    public boolean isTStopPercent() {
        return this.getOrderType().equalsIgnoreCase(TrailingStopPercent);
    }

    public boolean isTStopDollar() {
        return this.getOrderType().equalsIgnoreCase(TrailingStopDollar);
    }

    /**
     * Returns the position of the current action in the leg's option list, or -1 when it is not
     * listed. The leg and its option list must both be non-null. The index getters below follow
     * the same rule for their own lists.
     */
    public int getActionType2Index() {
        return this.getOrderLeg2().getActionTypeOptions().indexOf(this.getOrderLeg2().getActionType());
    }

    public int getActionType1Index() {
        return this.getOrderLeg1().getActionTypeOptions().indexOf(this.getOrderLeg1().getActionType());
    }

    public int getTifTypeIndex() {
        return this.getTifTypeOptions().indexOf(this.getTifType());
    }

    public int getOrderTypeIndex() {
        return this.getOrderTypeOptions().indexOf(this.getOrderType());
    }

    public int getRoutingTypeIndex() {
        return this.getRoutingTypeOptions().indexOf(this.getRoutingType());
    }

    public int getInstructionsIndex() {
        return this.getInstructionTypeOptions().indexOf(this.getInstructionType());
    }

    public ArrayList<String> getLeg1ActionTypes() {
        return this.getOrderLeg1().getActionTypeOptions();
    }

    /**
     * An option ticker returns the leg quantity unchanged. Any other ticker returns the quantity
     * divided by 100 with integer division, so 250 gives 2 and 99 gives 0. No first leg gives 0.
     */
    public int getQuantityOfTradeLeg() {
        if (getOrderLeg1() != null) {
            return getOrderLeg1().getTicker().indexOf("_") > 0 ?
                    getOrderLeg1().getQuantity() : getOrderLeg1().getQuantity() / 100;
        } else {
            return 0;
        }
    }

    /**
     * True for Market and both trailing-stop types, ignoring case. False for every other order
     * type.
     */
    public boolean shouldEstimatedTotalStream() {
        return this.getOrderType().equalsIgnoreCase(Market) ||
                this.getOrderType().equalsIgnoreCase(TrailingStopDollar) ||
                this.getOrderType().equalsIgnoreCase(TrailingStopPercent);
    }

    /**
     * Only a positive server id counts as an existing order. A new ticket, or one loaded with
     * assignNewTradeId, keeps 0.
     */
    public boolean isEditTradeRequest() {
        return this.serverOrderId > 0;
    }

    /**
     * Choices for the position constructor: each pairs an int display value with the API string
     * "add", "reduce" or "close".
     */
    public enum PositionAction implements TypeEnum {
        Add(R.string.position_action_add, "add"),
        Reduce(R.string.position_action_reduce, "reduce"),
        Close(R.string.position_action_close, "close");

        private int displayValue;
        private String apiValue;

        private PositionAction(int displayValue, String apiValue) {
            this.displayValue = displayValue;
            this.apiValue = apiValue;
        }

        @Override
        public int getDisplayValue() {
            return displayValue;
        }

        @Override
        public String getApiValue() {
            return apiValue;
        }
    }

    /**
     * Builds analytics attributes from the strategy, the first leg's action and asset name, the
     * second leg's when present, the order type and the given user action. The first leg must
     * exist, and null values are stored as null.
     */
    public HashMap<String, String> getClickStreamAttributes(String userAction) {
        HashMap<String, String> params = new HashMap<>();

        params.put("strategyType", strategy);

        params.put("leg1Action", getOrderLeg1().getActionType());
        params.put("leg1AssetType", getOrderLeg1().getAssetTypeName());

        if (getOrderLeg2() != null) {
            params.put("leg2Action", getOrderLeg2().getActionType());
            params.put("leg2AssetType", getOrderLeg2().getAssetTypeName());
        }

        params.put("type", orderType);
        params.put("userAction", userAction);

        return params;
    }
}
