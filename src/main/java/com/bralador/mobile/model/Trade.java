/*
 * Wraps a TradeRequest and exposes its fields as typed values. Order type, duration, special
 * instruction, routing and leg actions are stored as display labels, and fromLabel maps each one
 * back to an enum constant by comparing it with that constant's localized string, using a default
 * when nothing matches. Each enum pairs a string resource id with an API value through TypeEnum.
 * Equity and Option add the accessors specific to one leg or two. The static helpers convert enums
 * to ordinals and back, text to Symbols, and API strings to constants.
 */
package com.bralador.mobile.model;

import com.google.common.base.Strings;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.R;

import java.util.Date;

public abstract class Trade {
	public enum TradeType {
		None,
		Equity,
		Option,
		EquityOption,
		OptionOption,
	}
	
	/**
	 * Encodes a constant as its ordinal, or -1 for null, and enumFromInt reverses this. The ints
	 * therefore depend on declaration order, so reordering or inserting constants changes what
	 * stored values decode to.
	 */
	private static int enumToInt(Enum<?> e) {
		return (e != null) ? e.ordinal() : -1;
	}
	
	/**
	 * Only -1 gives null. Any other value indexes the constants array directly, so a value below
	 * -1, or one at or above the number of constants, throws ArrayIndexOutOfBoundsException.
	 */
	private static <T extends Enum<T>> T enumFromInt(Class<T> clazz, int i) {
		T e = null;
		if (i != -1) {
			e = clazz.getEnumConstants()[i];
		}
		return e;
	}
	
	/**
	 * Null or empty text gives null rather than a Symbol, so getEquitySymbol and Option's leg
	 * accessors can return null.
	 */
	private static Symbol symbolFromString(String sym) {
		Symbol symbol = null;
		if (!Strings.isNullOrEmpty(sym)) {
			symbol = Symbol.createSymbol(sym);
		}
		return symbol;
	}
	
	/**
	 * Searches linearly for the first constant whose API value equals api, and clazz must be an
	 * enum implementing TypeEnum. Because the match is exact and the first hit wins, an empty api
	 * on ActionType returns Exchange ahead of ExerciseOption. A null api matches nothing and gives
	 * null.
	 */
	private static TypeEnum getTradeEnum(Class<?> clazz, String api) {
		Class<TypeEnum> enumClazz = (Class<TypeEnum>) clazz;
		TypeEnum[] values = enumClazz.getEnumConstants();
		for (TypeEnum value : values) {
			if (value.getApiValue().equals(api)) {
				return value;
			}
		}
		return null; // no match
	}
	
	// action type
	public enum ActionType implements TypeEnum {
		/**
		 * The third argument marks the sell side. It is true for Sell, SellShort, SellToOpen and
		 * SellToClose, and false for the buys and for the two entries below.
		 */
		Sell(R.string.trade_action_type_sell, "sell", true),
		Buy(R.string.trade_action_type_buy, "buy", false),
		SellShort(R.string.trade_action_type_sell_short, "sellshort", true),
		BuyToCover(R.string.trade_action_type_buy_to_cover, "buytocover", false),
		BuyToOpen(R.string.trade_action_type_buy_to_open, "buytoopen", false),
		BuyToClose(R.string.trade_action_type_buy_to_close, "buytoclose", false),
		SellToOpen(R.string.trade_action_type_sell_to_open, "selltoopen", true),
		SellToClose(R.string.trade_action_type_sell_to_close, "selltoclose", true),
		
		// entries without a display or API value
		Exchange(0, "", false),
		ExerciseOption(0, "", false);
		
		private int displayValue;
		private String apiValue;
		private boolean sell;
		
		private ActionType(int displayValue, String api, boolean sell) {
			this.displayValue = displayValue;
			this.apiValue = api;
			this.sell = sell;
		}
		
		public int getDisplayValue() { return displayValue; }
		
		public String getDisplayValueString() {
			// Resolved through Base.getContext() on every call; a null lookup result becomes empty
			// text.
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
		
		public boolean isSell() { return sell; }
		
		public String getApiValue() { return apiValue; }
	}
	
	// expiration
	public enum ExpirationType implements TypeEnum {
		Day(R.string.trade_exp_type_day, "day"),
		Moc(R.string.trade_exp_type_moc, "moc"),
		DayExt(R.string.trade_exp_type_day_ext, "day_ext"),
		GTC(R.string.trade_exp_type_gtc, "gtc"),
		GTCExt(R.string.trade_exp_type_gtc_ext, "gtc_ext"),
		ExtAM(R.string.trade_exp_type_ext_am, "am"),
		ExtPM(R.string.trade_exp_type_ext_pm, "pm");
		
		private int displayValue;
		private String apiValue;
		
		private ExpirationType(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		public String getApiValue() { return apiValue; }
		
		public String getDisplayValueString() {
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
	}
	
	// OptionTypes
	public enum OptionType implements TypeEnum {
		Call(R.string.trade_option_type_call, "C"),
		Put(R.string.trade_option_type_put, "P");
		
		private int displayValue;
		private String apiValue;
		
		private OptionType(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		public String getDisplayValueString() { return Base.getContext().getResources().getString(displayValue); }
		public String getApiValue() { return apiValue; }
	}
	
	// TradeOrderType
	public enum TradeOrderType implements TypeEnum {
		Limit(R.string.trade_order_type_limit, "limit"),
		Market(R.string.trade_order_type_market, "market"),
		StopLimit(R.string.trade_order_type_stop_limit, "stop_limit"),
		StopMarket(R.string.trade_order_type_stop_market, "stop_market"),
		TrailingStopDollar(R.string.trade_order_type_trailing_stop_s, "tstopdollar"),
		TrailingStopPercent(R.string.trade_order_type_trailing_stop_p, "tstoppercent"),
		NetDebit(R.string.trade_order_type_net_debit, "net_debit"),
		NetCredit(R.string.trade_order_type_net_credit, "net_credit"),
		/**
		 * ExerciseOption has a label but an empty API value, so getTradeEnum with "" on this enum
		 * returns ExerciseOption, the first such constant. Unknown has neither value and is
		 * getOrderType's fallback.
		 */
		ExerciseOption(R.string.trade_order_type_exercise, ""),

		Unknown(0, "");
		
		private int displayValue;
		private String apiValue;
		
		private TradeOrderType(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		public String getDisplayValueString() { 
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
		public String getApiValue() { return apiValue; }
	}

	// RoutingType
	public enum RoutingType implements TypeEnum {
		/**
		 * Auto is what getRouting returns when the stored label matches no constant.
		 */
		Auto(R.string.trade_routing_smart, "auto"),
		INET(R.string.trade_routing_nsdq, "inet"),
		ARCA(R.string.trade_routing_arca, "ecn_arca"),
		OTCBB(R.string.trade_routing_otcbb, "otcbb"),
		CBOE(R.string.trade_routing_cboe, "cboe"),
		PHLX(R.string.trade_routing_phlx, "phlx"),
		AMEX(R.string.trade_routing_amex, "amex"),
		ISE(R.string.trade_routing_ise, "ise"),
		BOX(R.string.trade_routing_box, "box"),
		NYSE(R.string.trade_routing_nyse, "nyse"),
		NASDAQ(R.string.trade_routing_nasdaq, "nasdaq"),
		BATS(R.string.trade_routing_bats, "bats");
		
		private int displayValue;
		private String apiValue;
		
		private RoutingType(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		public String getDisplayValueString() {
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
		public String getApiValue() { return apiValue; }
	}
	
	/**
	 * Special Instruction
	 */
	public enum SpecialInstructionType implements TypeEnum {
		/**
		 * None is getSpecialInstruction's fallback, so an unmatched or missing instruction reads
		 * as none.
		 */
		None (R.string.trade_sp_inst_none, "none"),
		FOK (R.string.trade_sp_inst_fok, "fok"),
		AON (R.string.trade_sp_inst_aon, "aon"),
		DNR (R.string.trade_sp_inst_dnr, "dnr"),
		AONDNR (R.string.trade_sp_inst_aon_dnr, "aon_dnr");
		
		private int displayValue;
		private String apiValue;
		
		private SpecialInstructionType(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		
		public String getDisplayValueString() { 
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
		public String getApiValue() { return apiValue; }
	}
	
	/**
	 * Position Action
	 */
	public enum PositionAction implements TypeEnum {
		Add (R.string.position_action_add, "add"),
		Reduce (R.string.position_action_reduce, "reduce"),
		Close (R.string.position_action_close, "close");
		
		private int displayValue;
		private String apiValue;
		
		private PositionAction(int displayValue, String api) {
			this.displayValue = displayValue;
			this.apiValue = api;
		}
		
		public int getDisplayValue() { return displayValue; }
		public String getDisplayValueString() { 
			String value = Base.getContext().getResources().getString(displayValue);
			return ((value != null) ? value : "");
		}
		public String getApiValue() { return apiValue; }
	}

	/**
	 * The ticket's order that this trade reads. Its order type, duration, special instruction,
	 * routing and leg actions are the display strings of the enums above (as
	 * TradeRequest(OrderStatus) writes them), so each is read back by its label.
	 */
	protected final TradeRequest request;

	/**
	 * Every getter reads request at call time and caches nothing, so later changes to the request
	 * show through.
	 */
	protected Trade(TradeRequest request) {
		this.request = request;
	}

	/**
	 * The constant of clazz whose display string equals label, ignoring case; otherwise when none
	 * does.
	 */
	private static <T extends Enum<T>> T fromLabel(Class<T> clazz, String label, T otherwise) {
		for (T value : clazz.getEnumConstants()) {
			// The cast holds because every caller passes a TypeEnum enum. Constants with display
			// id 0 are skipped before any resource lookup. A null label never matches, since
			// equalsIgnoreCase(null) is false, so it yields otherwise.
			int displayValue = ((TypeEnum) value).getDisplayValue();
			if (displayValue != 0 && Base.getContext().getString(displayValue).equalsIgnoreCase(label)) {
				return value;
			}
		}
		return otherwise;
	}

	public LoginSession.Account getAccount() { return request.getAccount(); }

	public int getQuantity() { return request.getOrderLeg1().getQuantity(); }

	/**
	 * Null when the leg's label matches no ActionType, unlike the other readers, which fall back
	 * to a default.
	 */
	public ActionType getAction1() { return fromLabel(ActionType.class, request.getOrderLeg1().getActionType(), null); }

	/**
	 * A stored label equal, ignoring case, to the text of trade_order_type_limit gives Limit; an
	 * empty or unknown label gives Unknown.
	 */
	public TradeOrderType getOrderType() { return fromLabel(TradeOrderType.class, request.getOrderType(), TradeOrderType.Unknown); }

	public double getPrice() { return request.getPrice(); }

	public double getActivationPrice() { return request.getActivationPrice(); }

	/**
	 * A duration with no constant here (GTD) reads as GTC when the ticket asks for its date, else
	 * as Day.
	 */
	public ExpirationType getExpireMethod() {
		return fromLabel(ExpirationType.class, request.getTifType(), request.isShowGTDDate() ? ExpirationType.GTC : ExpirationType.Day);
	}

	public Date getExpirationDate() { return request.getGtdDate(); }

	public SpecialInstructionType getSpecialInstruction() {
		return fromLabel(SpecialInstructionType.class, request.getInstructionType(), SpecialInstructionType.None);
	}

	public RoutingType getRouting() { return fromLabel(RoutingType.class, request.getRoutingType(), RoutingType.Auto); }

	/** The underlying (for an equity order, the order's own symbol). */
	public Symbol getEquitySymbol() { return symbolFromString(request.getUnderlyingSymbol()); }

	public double estimatedTotal() { return request.estimatedTotal(); }

	/**
	 * An order of shares.
	 */
	public static class Equity extends Trade {
		public Equity(TradeRequest request) {
			super(request);
		}

		/**
		 * Returns a string resource id, not text; the caller resolves it.
		 */
		public int labelForQuanityField1() { return R.string.trade_quantity_shares; }

		/**
		 * Reads leg 1's ticker directly, not the underlying that getEquitySymbol uses.
		 */
		public String getEquitySymbolString() { return request.getOrderLeg1().getTicker(); }

		public double getTrailingStopDollar() { return request.getTStopDollar(); }

		public int getTrailingStopPercent() { return request.getTStopPercent(); }
	}

	/**
	 * An option order: one option leg, or two legs of which the first may be the shares (covered
	 * call).
	 */
	public static class Option extends Trade {
		public Option(TradeRequest request) {
			super(request);
		}

		/** Null when leg 1 is the shares. */
		public Symbol getLeg1OptionSymbol() {
			// Only an option leg 1 is parsed; a shares leg or an empty ticker gives null.
			return request.getOrderLeg1().isOption() ? symbolFromString(request.getOrderLeg1().getTicker()) : null;
		}

		/** Null for a single-leg order. */
		public Symbol getLeg2OptionSymbol() {
			return request.getOrderLeg2() != null ? symbolFromString(request.getOrderLeg2().getTicker()) : null;
		}

		/**
		 * Needs a second leg. For a single-leg order, getOrderLeg2() is null, as
		 * getLeg2OptionSymbol shows, and this call throws NullPointerException; getQuantity2 has
		 * the same precondition.
		 */
		public ActionType getAction2() { return fromLabel(ActionType.class, request.getOrderLeg2().getActionType(), null); }

		public int getQuantity2() { return request.getOrderLeg2().getQuantity(); }
	}
}
