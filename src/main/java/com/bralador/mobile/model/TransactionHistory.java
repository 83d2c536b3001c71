/*
 * Turns a HistoryDO of account transactions into typed, display-ready items. getItems presents
 * data.transactionList through txToItem, which picks an Item subclass from the row's symbol, type
 * code and asset type. Each subclass adds accessors and builds localized descriptions from the
 * same TransactionDO fields. Most of those descriptions call getContext().getString, so the caller
 * must set a Context on an item before asking for its text. TransactionType supplies localized
 * category labels, and doubleFromString parses the comma-grouped value text.
 */
package com.bralador.mobile.model;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.bralador.mobile.api.R;
import com.bralador.mobile.api.model.HistoryDO;
import com.bralador.mobile.api.model.HistoryDO.TransactionDO;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.Util;

import java.util.Date;
import java.util.List;

public class TransactionHistory {

	/**
	 * Ids follow declaration order until DEPOSIT and WITHDRAWAL, which both carry 4. From there on
	 * ids and ordinals differ, for example CHECKING has id 5 and ordinal 6.
	 */
	public enum TransactionType {
		ALL(0, R.string.history_all),
		TRADE(1, R.string.history_trades),
		BUY(2, R.string.history_buys),
		SELL(3, R.string.history_sells),
		DEPOSIT(4, R.string.history_deposits),
		WITHDRAWAL(4, R.string.history_withdrawals),
		CHECKING(5, R.string.history_checking),
		DIVIDEND(6, R.string.history_dividends),
		INTEREST(7, R.string.history_interest),
		OTHER(8, R.string.history_other),
		;
		private int typeId;
		private int resourceId;
		
		private TransactionType(int typeId, int resourceId) {
			this.typeId = typeId;
			this.resourceId = resourceId;
		}

		public int getTypeId() {
			return typeId;
		}

		/**
		 * Labels come out in declaration order, so index i matches values()[i] and the ordinal,
		 * not getTypeId. The ten constants give ten entries, and WITHDRAWAL sits at index 5
		 * although its id is 4.
		 */
		public static String[] getTransactionTypeLabels(Context context) {
			TransactionType[] values = TransactionType.values();
			String[] labels = new String[values.length];
			for (int i = 0; i < values.length; ++i) {
				labels[i] = context.getString(values[i].resourceId);
			}
			return labels;
		}
	}
	/**
	 * The wrapped response; every getter reads its fields live.
	 */
	private final HistoryDO data;
	
	public TransactionHistory(HistoryDO data) {
		this.data = data;
	}
	
	public String getStart() {
		return data.startDate;
	}
	
	public String getEnd() {
		return data.endDate;
	}
	
	/**
	 * Guava's Lists.transform returns a lazy view that runs txToItem on each get. Every access
	 * therefore builds a fresh Item, and a context set on one item is lost if that position is
	 * fetched again.
	 */
	public List<Item> getItems() {
		return Lists.transform(data.transactionList,
				TransactionHistory.txToItem);
	}

	/**
	 * Strips thousands separators before parsing, so "1,234.50" gives 1234.5. Null gives 0.0, and
	 * so does text Double rejects, such as "": its NumberFormatException is passed to
	 * Util.devNull.
	 */
	private static double doubleFromString(String src) {
		if (null != src) {
			try {
				return Double.parseDouble(src.replace(",", ""));
			} catch (NumberFormatException e) {
				Util.devNull(e);
			}
		}
		return 0.0;
	}

	public enum AssetType {
		STOCK, RIGHTS, UNITS, FUNDS, OPTION, BONDS
	};

	public static final Function<HistoryDO.TransactionDO, Item> txToItem = new Function<HistoryDO.TransactionDO, Item>() {

		// Compares codes with the constant first, so a null field simply fails its test. S or W
		// selects the stock classes, O the option ones and F or B the fund and bond ones, each
		// under type TR or RD; DV gives dividends and CD or CR gives cash.
		@Override
		public Item apply(TransactionDO data) {
			// organize things from most-specific to least-specific. So the money
			// market trades come before the stock equity trades, etc.

			if ("MMDA".equals(data.symbol)) {
				// The MMDA test runs before any type check, so an MMDA row becomes a
				// MoneyMarketItem whatever its type or asset codes.
				return new MoneyMarketItem(data);
			} else if ("TR".equals(data.type)
					&& ("S".equals(data.assetType) || "W".equals(data.assetType))) {
				return new StockTradeItem(data);
			} else if ("RD".equals(data.type)
					&& ("S".equals(data.assetType) || "W".equals(data.assetType))) {
				return new StockReceiveDeliverItem(data);
			} else if ("TR".equals(data.type) && "O".equals(data.assetType)) {
				return new OptionTradeItem(data);
			} else if ("RD".equals(data.type) && "O".equals(data.assetType)) {
				return new OptionReceiveDeliverItem(data);
			} else if ("TR".equals(data.type)
					&& ("F".equals(data.assetType) || "B".equals(data.assetType))) {
				return new FundBondTradeItem(data);
			} else if ("RD".equals(data.type)
					&& ("F".equals(data.assetType) || "B".equals(data.assetType))) {
				return new FundBondReceiveDeliverItem(data);
			} else if ("DV".equals(data.type)) {
				return new DividendItem(data);
			} else if ("CD".equals(data.type) || "CR".equals(data.type)) {
				return new CashItem(data);
			}
			// For example, type TR with asset O takes the option-trade branch. Type TR with an
			// asset code outside S, W, O, F and B, or a null type, matches nothing and lands here.
			return new UnknownItem(data);
		}
	};

	/**
	 * Holds the TransactionDO it wraps and a Context that starts null. Subclass text that calls
	 * getContext().getString throws NullPointerException until setContext has been called on that
	 * same instance.
	 */
	public static abstract class Item {
		private Context context;
		final HistoryDO.TransactionDO data;

		Item(HistoryDO.TransactionDO data) {
			this.data = data;
		}
		
		public Context getContext() {
			return this.context;
		}
		
		public void setContext(Context context) {
			this.context = context;
		}

		public String getId() {
			return data.transactionId;
		}

		public Date getDate() {
			return data.executedDate;
		}

		/**
		 * Parsed from the value text on each call, with doubleFromString's comma and 0.0 rules.
		 */
		public double getValue() {
			return doubleFromString(data.value);
		}

		public String getDescription() {
			return data.description;
		}

		public double getQuantity() {
			return data.quantity;
		}

		public String getDetailedDescription() {
			return new String("");
		}

	}

	public static class UnknownItem extends Item {

		UnknownItem(TransactionDO data) {
			super(data);
		}

		@Override
		public String toString() {
			return "Unknown Item: " + getId();
		}
		
		@Override
		public String getDescription() {
			// A description of exactly "Bought" or "Sold", in any case, is rebuilt from the
			// localized action label, the quantity formatted as an int, the symbol, "@" and the
			// formatted price. Other text passes through unchanged, and a null description becomes
			// empty. Only these two rebuilt paths need the context.
			if (null != data.description) {
				if (data.description.equalsIgnoreCase("Bought")) {
					StringBuilder sb = new StringBuilder();
					sb.append(getContext().getString(R.string.trade_action_type_buy))
						.append(" ")
						.append(Format.formatInt(data.quantity))
						.append(" ")
						.append(data.symbol)
						.append(" @ ")
						.append(Format.formatCurrency(data.price));
					return sb.toString();
				} else if (data.description.equalsIgnoreCase("Sold")) {
					StringBuilder sb = new StringBuilder();
					sb.append(getContext().getString(R.string.trade_action_type_sell))
						.append(" ")
						.append(Format.formatInt(data.quantity))
						.append(" ")
						.append(data.symbol)
						.append(" @ ")
						.append(Format.formatCurrency(data.price));
					return sb.toString();
				}
				return data.description;
			}
			return "";
		}
		
		@Override
		public String getDetailedDescription() {
			// Appends the raw value text, not getValue's parsed number, so separators appear as
			// the response sent them.
			StringBuilder sb = new StringBuilder();
			sb.append(getDescription())
				.append(" ")
				.append(data.value);
			return sb.toString();
		}
	}

	public static class CashItem extends Item {
		CashItem(TransactionDO data) {
			super(data);
		}

		/**
		 * CD and CR rows show the response's description unchanged; the detail adds the raw value
		 * text.
		 */
		@Override
		public String getDescription() {
			return data.description;
		}

		@Override
		public String getDetailedDescription() {
			StringBuilder sb = new StringBuilder();
			sb.append(getDescription())
				.append(" ")
				.append(data.value);
			return sb.toString();
		}
	}

	public static class MoneyMarketItem extends Item {

		MoneyMarketItem(TransactionDO data) {
			super(data);
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}
		
		/**
		 * Description and detail both resolve to this one localized money-market label, so the
		 * row's own description is never shown. The overrides below route the Item methods here.
		 */
		public String getDesciption() {
			return getContext().getString(R.string.history_money_market);
		}
		
		public String getDetailedDesciption() {
			return getDesciption();
		}

		@Override
		public String getDescription() {
			return getDesciption();
		}

		@Override
		public String getDetailedDescription() {
			return getDetailedDesciption();
		}

		/**
		 * Equals the code that txToItem tests, so it matches the symbol of every item built there.
		 */
		public String getSymbol() {
			return "MMDA";
		}
	}

	public static class DividendItem extends Item {
		DividendItem(TransactionDO data) {
			super(data);
		}

		public String getSymbol() {
			return data.symbol;
		}

		public String getCusip() {
			return data.cusip;
		}

		/**
		 * Only subType RE counts as a reinvestment; any other value, or null, gives false.
		 */
		public boolean isReinvestment() {
			return "RE".equals(data.subType);
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}
		
		@Override
		public String getDescription() {
			// A null symbol becomes empty text but the separating space stays, so a description
			// "Dividend" with no symbol gives " Dividend".
			StringBuilder sb = new StringBuilder();
			sb.append(data.symbol == null ? "" : data.symbol)
				.append(" ")
				.append(data.description);
			return sb.toString();
		}
		
		@Override
		public String getDetailedDescription() {
			// With symbol ABC, cusip C1 and description Dividend, this gives "ABC / C1 ABC
			// Dividend", because getDescription starts with the symbol too. With symbol and cusip
			// both null, only " Dividend" remains.
			StringBuilder sb = new StringBuilder();
			sb.append(data.symbol == null ? "" : data.symbol)
				.append(data.symbol == null ? "" : " / ")
				.append(data.cusip == null ? "" : data.cusip + " ")
				.append(getDescription());
			return sb.toString();
		}
	}

	public static class FundBondTradeItem extends Item {
		FundBondTradeItem(TransactionDO data) {
			super(data);
		}

		@Override
		public String getId() {
			return (null != data.transactionId && !data.transactionId.isEmpty()) ? data.transactionId
					: data.orderNumber;
		}

		public String getOrderNumber() {
			return data.orderNumber;
		}

		public String getSymbol() {
			return data.symbol;
		}

		public String getCusip() {
			return data.cusip;
		}

		public boolean isBuy() {
			return "B".equals(data.buySellCode);
		}

		public boolean isSell() {
			return "S".equals(data.buySellCode);
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}

		public double getPrice() {
			return data.price;
		}

		public Date getOrderDate() {
			return data.orderDateTime;
		}

		public double getCommission() {
			return data.commission;
		}
		
		@Override
		public String getDescription() {
			return getContext().getString(R.string.history_fund_bond_trade);
		}
		
		@Override
		public String getDetailedDescription() {
			StringBuilder sb = new StringBuilder();
			// Any code other than B gets the sell label. The quantity is appended as a raw double,
			// so 10 reads "10.0".
			sb.append(isBuy() ? getContext().getString(R.string.trade_action_type_buy) : getContext().getString(R.string.trade_action_type_sell))
				.append(" ")
				.append(data.quantity)
				.append(" ")
				.append(data.symbol == null ? "" : data.symbol)
				.append(data.symbol == null ? "" : " / ")
				.append(data.cusip)
				.append(" @ ")
				.append(Format.formatCurrency(data.price));
			return sb.toString();
		}
		
	}

	public static class FundBondReceiveDeliverItem extends Item {
		FundBondReceiveDeliverItem(TransactionDO data) {
			super(data);
		}

		public String getSymbol() {
			return data.symbol;
		}

		public String getCusip() {
			return data.cusip;
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}
		
		/**
		 * Only a fixed localized label. With no detail override, getDetailedDescription stays
		 * empty.
		 */
		@Override
		public String getDescription() {
			return getContext().getString(R.string.history_fund_bond_receive_deliver);
		}
	}

	public static class StockTradeItem extends Item {
		public StockTradeItem(TransactionDO data) {
			super(data);
		}

		@Override
		public String getId() {
			return (null != data.transactionId && !data.transactionId.isEmpty()) ? data.transactionId
					: data.orderNumber;
		}

		public String getOrderNumber() {
			return data.orderNumber;
		}

		public boolean isAssignment() {
			return "OA".equals(data.subType);
		}

		public boolean isExercise() {
			return "OE".equals(data.subType);
		}

		public boolean isBuy() {
			return "B".equals(data.buySellCode);
		}

		/**
		 * Needs both the B code and subType CS. The descriptions test this before isBuy, so the
		 * more specific label wins.
		 */
		public boolean isBuyToCover() {
			return isBuy() && "CS".equals(data.subType);
		}

		public boolean isSell() {
			return "S".equals(data.buySellCode);
		}

		/**
		 * Needs the S code plus subType SS, and is tested before isSell in the descriptions.
		 */
		public boolean isSellShort() {
			return isSell() && "SS".equals(data.subType);
		}

		public String getSymbol() {
			return data.symbol;
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}

		public double getPrice() {
			return data.price;
		}

		public Date getOrderDate() {
			return data.orderDateTime;
		}

		public double getCommission() {
			return data.commission;
		}

		public double getFees() {
			return data.fees;
		}

		@Override
		public String getDescription() {
			// Label precedence is buy to cover, sell short, buy, sell, else empty text. The label
			// is followed by the formatted quantity, the symbol, "@" and the formatted price.
			StringBuilder sb = new StringBuilder();
			sb.append(isBuyToCover() ? getContext().getString(R.string.trade_action_type_buy_to_cover)
						: isSellShort() ? getContext().getString(R.string.trade_action_type_sell_short)
							: isBuy() ? getContext().getString(R.string.trade_action_type_buy)
								: isSell() ? getContext().getString(R.string.trade_action_type_sell) : "")
				.append(" ")
				.append(Format.formatQuantity(data.quantity))
				.append(" ")
				.append(data.symbol)
				.append(" @ ")
				.append(Format.formatCurrency(data.price));
			return sb.toString();
		}
		
		@Override
		public String getDetailedDescription() {
			// Uses the same label order, but the quantity is the raw double. Symbol and price are
			// format arguments to history_stock_description, so that string's placeholders must
			// take a string and then a number.
			StringBuilder sb = new StringBuilder();
			sb.append(isBuyToCover() ? getContext().getString(R.string.trade_action_type_buy_to_cover)
						: isSellShort() ? getContext().getString(R.string.trade_action_type_sell_short)
							: isBuy() ? getContext().getString(R.string.trade_action_type_buy)
								: isSell() ? getContext().getString(R.string.trade_action_type_sell) : "")
				.append(" ")
				.append(data.quantity)
				.append(" ")
				.append(getContext().getString(R.string.history_stock_description,
									data.symbol, data.price));
				return sb.toString();
		}

	}

	public static class StockReceiveDeliverItem extends Item {
		/**
		 * Shows the response's description text in both the short and the detailed form.
		 */
		public StockReceiveDeliverItem(TransactionDO data) {
			super(data);
		}

		public String getSymbol() {
			return data.symbol;
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}
		
		@Override
		public String getDescription() {
			return data.description;
		}
		
		@Override
		public String getDetailedDescription() {
			return getDescription();
		}
	}

	public static class OptionTradeItem extends Item {
		public OptionTradeItem(TransactionDO data) {
			super(data);
		}

		@Override
		public String getId() {
			return (null != data.transactionId && !data.transactionId.isEmpty()) ? data.transactionId
					: data.orderNumber;
		}

		public String getOrderNumber() {
			return data.orderNumber;
		}

		public String getUnderlyingSymbol() {
			return data.optionUnderlyingSymbol;
		}

		public String getSymbol() {
			return data.symbol;
		}

		public String getSymbolDescription() {
			return data.symbolDescription;
		}

		public Date getOrderDate() {
			return data.orderDateTime;
		}

		public double getStrikePrice() {
			return data.optionStrike;
		}

		public boolean isBuy() {
			return "B".equals(data.buySellCode);
		}

		public boolean isSell() {
			return "S".equals(data.buySellCode);
		}

		public boolean isOpen() {
			return "O".equals(data.openClose);
		}

		public boolean isClose() {
			return "C".equals(data.openClose);
		}

		public boolean isPut() {
			return "P".equals(data.optionType);
		}

		public boolean isCall() {
			return "C".equals(data.optionType);
		}

		public String getExpiration() {
			return data.optionExpirationDate;
		}

		public double getPrice() {
			return data.price;
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}

		public double getCommission() {
			return data.commission;
		}

		public double getFees() {
			return data.fees;
		}

		@Override
		public String getDescription() {
			// Only isBuy and isOpen are tested, so a buySellCode other than B reads as sell, and
			// an openClose other than O, including null, reads as to close.
			String action = isBuy() ? getContext().getString(R.string.trade_action_type_buy) : getContext().getString(R.string.trade_action_type_sell);
			String oc = isOpen() ? getContext().getString(R.string.trade_action_to_open) : getContext().getString(R.string.trade_action_to_close);
			StringBuilder sb = new StringBuilder();
			// The display ticker is built from the option symbol with the strike passed in. The
			// price is appended unformatted, unlike in the stock description.
			final String ticker = Symbol.createSymbol(data.symbol).getDisplayTicker(data.optionStrike);
			sb.append(action)
				.append(" ")
				.append(oc)
				.append(" ")
				.append(Format.formatQuantity(data.quantity))
				.append(" ")
				.append(ticker)
				.append(" @ ")
				.append(data.price);
			return sb.toString();
		}
		
		@Override
		public String getDetailedDescription() {
			// Same wording as getDescription, but with the raw quantity, the no-argument display
			// ticker and a trailing space.
			String action = isBuy() ? getContext().getString(R.string.trade_action_type_buy) : getContext().getString(R.string.trade_action_type_sell);
			String oc = isOpen() ? getContext().getString(R.string.trade_action_to_open) : getContext().getString(R.string.trade_action_to_close);
			StringBuilder sb = new StringBuilder();
			sb.append(action)
				.append(" ")
				.append(oc)
				.append(" ")
				.append(data.quantity)
				.append(" ")
				.append(Symbol.createSymbol(data.symbol).getDisplayTicker())
				.append(" @ ")
				.append(data.price)
				.append(" ");
			return sb.toString();
		}
		
	}

	public static class OptionReceiveDeliverItem extends Item {
		public OptionReceiveDeliverItem(TransactionDO data) {
			super(data);
		}

		public String getSymbol() {
			return data.symbol;
		}

		@Override
		public double getQuantity() {
			return data.quantity;
		}
		
		@Override
		public String getDescription() {
			// A fixed localized label; the detail puts the quantity and symbol in front of it.
			return getContext().getString(R.string.history_option_receive_deliver);
		}
		
		@Override
		public String getDetailedDescription() {
			StringBuilder sb = new StringBuilder();
			sb.append(data.quantity)
			.append(" ")
			.append(data.symbol)
			.append(" ")
			.append(getDescription());
			return sb.toString();
		}
	}
}
