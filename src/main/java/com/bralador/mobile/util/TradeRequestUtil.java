/*
 * Supplies display text for option strategies: two lookup tables from strategy icon and
 * description enums to strings, and a method that picks the order action label for a single leg.
 * The tables are public mutable statics filled once when the class loads, and a key not put there
 * looks up as null.
 */
package com.bralador.mobile.util;

import com.bralador.xplat.core.LegType;
import com.bralador.xplat.core.Side;
import com.bralador.xplat.core.StrategyIcon;
import com.bralador.xplat.core.StrategyIconDescription;
import com.bralador.xplat.core.StrategyType;

import java.util.HashMap;

public class TradeRequestUtil {
	public static HashMap<StrategyIcon, String> icon_map = new HashMap<StrategyIcon, String>();
	public static HashMap<StrategyIconDescription, String> icon_description_map = new HashMap<StrategyIconDescription, String>();

	static {
		icon_map.put(StrategyIcon.COVERED_CALL_BEARISH_ICN, "long_put_icn");
		icon_map.put(StrategyIcon.COVERED_CALL_BULLISH_ICN, "short_put_icn");
		icon_map.put(StrategyIcon.PROTECTIVE_PUT_BULLISH_ICN, "long_call_icn");
		icon_map.put(StrategyIcon.PROTECTIVE_PUT_BEARISH_ICN, "short_call_icn");
		icon_map.put(StrategyIcon.VERTICAL_BULLISH_ICN, "vertical_bullish_icn");
		icon_map.put(StrategyIcon.VERTICAL_BEARISH_ICN, "vertical_bearish_icn");
		icon_map.put(StrategyIcon.CALENDAR_STRONG_MOVE_ICN, "calendar_strong_move_icn");
		icon_map.put(StrategyIcon.CALENDAR_RANGE_BOUND_ICN, "calendar_range_bound_icn");
		icon_map.put(StrategyIcon.DIAGONAL_CALL_BEARISH_ICN, "diagonal_bear_call_icn");
		icon_map.put(StrategyIcon.DIAGONAL_CALL_BULLISH_ICN, "diagonal_bull_call_icn");
		icon_map.put(StrategyIcon.DIAGONAL_PUT_BULLISH_ICN, "diagonal_bull_put_icn");
		icon_map.put(StrategyIcon.DIAGONAL_PUT_BEARISH_ICN, "diagonal_bear_put_icn");
		icon_map.put(StrategyIcon.STRADDLE_RANGE_BOUND_ICN, "straddle_range_bound_icn");
		icon_map.put(StrategyIcon.STRADDLE_STRONG_MOVE_ICN, "straddle_strong_move_icn");
		icon_map.put(StrategyIcon.STRANGLE_RANGE_BOUND_ICN, "strangle_range_bound_icn");
		icon_map.put(StrategyIcon.STRANGLE_STRONG_MOVE_ICN, "strangle_strong_move_icn");

		icon_description_map.put(StrategyIconDescription.BEARISH, "Bearish");
		icon_description_map.put(StrategyIconDescription.BULLISH, "Bullish");
		icon_description_map.put(StrategyIconDescription.BIG_MOVE, "Big Move");
		icon_description_map.put(StrategyIconDescription.NEUTRAL, "Neutral");
	}

	/**
	 * Stock legs are checked first and ignore the strategy: an opening long leg buys and a closing
	 * long leg sells, so a closing LONG leg gives "Sell". Option legs then branch on strategy.
	 * Protective put ignores side entirely, while covered call and every other strategy branch on
	 * both isOpeningLeg and side. In the default branch an opening LONG leg gives "Buy To Open"
	 * and an opening SHORT leg gives "Sell To Open".
	 */
	public static String getStrategyLegAction(StrategyType strategyType, boolean isOpeningLeg, LegType legType, Side side) {
		// Stock
		if (legType == LegType.STOCK) {
			if (isOpeningLeg) {
				return side == Side.LONG ? "Buy" : "Sell";
			} else {
				return side == Side.LONG ? "Sell" : "Buy";
			}
		}

		// Options
		if (strategyType == StrategyType.STRATEGY_COVERED_CALL) {
			if (isOpeningLeg) {
				return side == Side.LONG ? "Buy To Close" : "Sell To Open";
			} else {
				return side == Side.LONG ? "Sell To Open" : "Buy To Close";
			}
		} else if (strategyType == StrategyType.STRATEGY_PROTECTIVE_PUT) {
			return isOpeningLeg ? "Buy To Open" : "Sell To Close";
		} else {
			if (isOpeningLeg) {
				return side == Side.LONG ? "Buy To Open" : "Sell To Open";
			} else {
				return side == Side.LONG ? "Sell To Open" : "Buy To Open";
			}
		}
	}
}
