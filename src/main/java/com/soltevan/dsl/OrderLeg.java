/*
 * Holds one leg of an order: its symbol, asset type, bid and ask quotes and action type, plus the
 * option fields (expiration, strike, side, multiplier) and flags for whether the action-type
 * control is shown and enabled. Every constructor sets the asset type before it calls setQuantity,
 * which depends on the asset type. isBuy and isSell sort the action type into buy or sell by
 * comparing it, ignoring case, against the action constants. toString formats the fields that
 * matter for an equity or an option leg.
 */
package com.soltevan.dsl;

import java.util.ArrayList;
import java.util.Date;

public class OrderLeg {
	/**
	 * Action types are matched ignoring case by isBuy and isSell, so a leg whose action type
	 * matches none of these eight is neither a buy nor a sell.
	 */
	public static final String ACTION_TYPE_BUY = "Buy";
	public static final String ACTION_TYPE_BUY_TO_OPEN = "Buy To Open";
	public static final String ACTION_TYPE_BUY_TO_COVER = "Buy To Cover";
	public static final String ACTION_TYPE_BUY_TO_CLOSE = "Buy To Close";

	public static final String ACTION_TYPE_SELL = "Sell";
	public static final String ACTION_TYPE_SELL_SHORT = "Sell Short";
	public static final String ACTION_TYPE_SELL_TO_OPEN = "Sell To Open";
	public static final String ACTION_TYPE_SELL_TO_CLOSE = "Sell To Close";

	/**
	 * Asset type codes, matched ignoring case; setQuantity and toString treat any other code as
	 * neither equity nor option.
	 */
	public static final String ASSET_TYPE_EQUITY = "E";
	public static final String ASSET_TYPE_OPTION = "O";

	/**
	 * Fallbacks used by setQuantity when it is given a non-positive quantity: 100 for equity, 1
	 * for option.
	 */
	private static final int DEFAULT_EQUITY_QUANTITY = 100;
	private static final int DEFAULT_OPTION_QUANTITY = 1;

	private String mSymbol;
	private String mAssetType;
	private double mBid;
	private double mAsk;
	private String mActionType;
	private Date mExpirationDate;
	private double mStrike;
	private boolean mShowActionType;
	private boolean mEnableActionType;
	private String mSide;
	private double multiplier;
	private int mQuantity;
	private ArrayList<String> mActionTypeOptions;

	public OrderLeg(String symbol, String assetType, double bid, double ask, String actionType, boolean showActionType,
			boolean enableActionType, int quantity, Date expirationDate, double strike, String side,
			ArrayList<String> actionTypeOptions, double multiplier) {
		mSymbol = symbol;
		mAssetType = assetType;
		mBid = bid;
		mAsk = ask;
		mActionType = actionType;
		mShowActionType = showActionType;
		mEnableActionType = enableActionType;
		mExpirationDate = expirationDate;
		mStrike = strike;
		mSide = side;
		mActionTypeOptions = actionTypeOptions;
		setMultiplier(multiplier);
		setQuantity(quantity);
	}

	/**
	 * Leaves side and action-type options null and both action-type flags false.
	 */
	public OrderLeg(String symbol, String assetType, double bid, double ask, String actionType, int quantity,
			Date expirationDate, double strike, double multiplier) {
		mSymbol = symbol;
		mAssetType = assetType;
		mBid = bid;
		mAsk = ask;
		mActionType = actionType;
		mExpirationDate = expirationDate;
		mStrike = strike;
		setMultiplier(multiplier);
		setQuantity(quantity);
	}

	/**
	 * Leaves expiration null and strike and multiplier at 0, so an option leg built here needs
	 * those set through their setters.
	 */
	public OrderLeg(String symbol, String assetType, double bid, double ask, String actionType, int quantity) {
		mSymbol = symbol;
		mAssetType = assetType;
		mBid = bid;
		mAsk = ask;
		mActionType = actionType;
		setQuantity(quantity);
	}

	public String getSymbol() {
		return mSymbol;
	}

	public void setSymbol(String symbol) {
		mSymbol = symbol;
	}

	public String getAssetType() {
		return mAssetType;
	}

	public void setAssetType(String assetType) {
		mAssetType = assetType;
	}

	public double getBid() {
		return mBid;
	}

	public void setBid(double bid) {
		mBid = bid;
	}

	public double getAsk() {
		return mAsk;
	}

	public void setAsk(double ask) {
		mAsk = ask;
	}

	public int getQuantity() {
		return mQuantity;
	}

	/**
	 * Only an equity or option asset type accepts a quantity; for any other or null type the
	 * stored value is left as it was, which is 0 on a new leg. For example, an equity leg given 0
	 * stores 100 and an option leg given -3 stores 1.
	 */
	public void setQuantity(int quantity) {
		if (mAssetType != null && mAssetType.equalsIgnoreCase(ASSET_TYPE_EQUITY)) {
			if (quantity > 0) { // non-positive quantities fall back to the asset's default
				mQuantity = quantity;
			} else {
				mQuantity = DEFAULT_EQUITY_QUANTITY;
			}
		} else if (mAssetType != null && mAssetType.equalsIgnoreCase(ASSET_TYPE_OPTION)) {
			if (quantity > 0) {
				mQuantity = quantity;
			} else {
				mQuantity = DEFAULT_OPTION_QUANTITY;
			}
		}
	}

	public String getActionType() {
		return mActionType;
	}

	public void setActionType(String actionType) {
		mActionType = actionType;
	}

	public ArrayList<String> getActionTypeOptions() {
		return mActionTypeOptions;
	}

	public void setActionTypeOptions(ArrayList<String> actionTypeOptions) {
		mActionTypeOptions = actionTypeOptions;
	}

	public Date getExpiration() {
		return mExpirationDate;
	}

	public void setExpiration(Date expirationDate) {
		mExpirationDate = expirationDate;
	}

	public double getStrike() {
		return mStrike;
	}

	public void setStrike(double strike) {
		mStrike = strike;
	}

	public String getSide() {
		return mSide;
	}

	public void setSide(String side) {
		mSide = side;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public boolean showActionType() {
		return mShowActionType;
	}

	public void setShowActionType(boolean showActionType) {
		mShowActionType = showActionType;
	}

	public boolean enableActionType() {
		return mEnableActionType;
	}

	public void setEnableActionType(boolean enableActionType) {
		mEnableActionType = enableActionType;
	}

	@Override
	public String toString() {
		// The asset type must be non-null here; an unknown type gives an empty string, and option
		// legs add expiration, strike and side.
		if (getAssetType().equalsIgnoreCase(ASSET_TYPE_EQUITY)) {
			return "Symbol: " + mSymbol + "\n" + "Asset Type: " + mAssetType + "\n" + "Bid: " + mBid + "\n" + "Ask: "
					+ mAsk + "\n" + "Action Type: " + mActionType + "\n" + "Quantity: " + mQuantity;
		} else if (getAssetType().equalsIgnoreCase(ASSET_TYPE_OPTION)) {
			return "Symbol: " + mSymbol + "\n" + "Asset Type: " + mAssetType + "\n" + "Bid: " + mBid + "\n" + "Ask: "
					+ mAsk + "\n" + "Action Type: " + mActionType + "\n" + "Quantity: " + mQuantity + "\n"
					+ "Expiration: " + mExpirationDate + "\n" + "Strike: " + mStrike + "\n" + "Side: " + mSide;
		}
		return "";
	}

	public boolean isBuy() {
		// Requires a non-null action type; "buy to open" counts as a buy because case is ignored.
		return getActionType().equalsIgnoreCase(ACTION_TYPE_BUY) || getActionType().equalsIgnoreCase(ACTION_TYPE_BUY_TO_COVER)
		|| getActionType().equalsIgnoreCase(ACTION_TYPE_BUY_TO_OPEN) || getActionType().equalsIgnoreCase(ACTION_TYPE_BUY_TO_CLOSE);
	}

	public boolean isSell() {
		return getActionType().equalsIgnoreCase(ACTION_TYPE_SELL) || getActionType().equalsIgnoreCase(ACTION_TYPE_SELL_SHORT)
		|| getActionType().equalsIgnoreCase(ACTION_TYPE_SELL_TO_OPEN) || getActionType().equalsIgnoreCase(ACTION_TYPE_SELL_TO_CLOSE);
	}
}
