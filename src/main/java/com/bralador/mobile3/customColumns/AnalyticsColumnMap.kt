/*
 * Translates a user's chosen table column names into a pipe-delimited string of numeric codes, and
 * builds dashboard module tags from display preferences. getColumnMappings looks up each name in
 * columnMappingsForAnalytics and returns DEFAULT when the joined result equals the stock layout
 * for positions or watchlist. Each getDashBoard...Tag method reads one boolean setting and appends
 * MIN_MODULE to its module code when that setting is off. All members live in the companion
 * object, so callers use them without an instance.
 */
package com.bralador.mobile3.customColumns

import com.bralador.mobile.Base
import com.bralador.mobile3.R

class AnalyticsColumnMap {
    companion object {
        /**
         * Must match getColumnMappings output character for character, including order and the
         * trailing pipe; these codes are day_gain through asset_type in map order.
         */
        val positionDefaultColumns: String = "1|2|3|4|5|6|7|8|9|10|11|12|13|"
        /**
         * Codes for last, change, change_pct, volume, bid, ask, ba_size, pe_ratio, dividend_yield
         * and dividend_date, in that order.
         */
        val watchlistDefaultColumns: String = "10|11|12|14|17|18|19|39|34|35|"
        const val DEFAULT: String = "default"

        const val POSITION_MODULE: String = "pos"
        const val POSITION_NEWS_MODULE: String = "pnews"
        const val BALANCE_MODULE: String = "bal"
        const val MAREKET_NEWS_MODULE: String = "mnews"
        const val DAILY_MARKET_MODULE: String="dmu"

        const val DASHBOARD_MODULES_TAG: String = "android:phone:general:dash:modules:"


        const val MIN_MODULE: String = "_min"

        /**
         * Each of the 60 names has its own code from 0 to 59, kept as a string because it is only
         * ever appended as text to the joined output.
         */
        val columnMappingsForAnalytics : HashMap<String,String> = hashMapOf<String, String>(
            "symbol" to "0",
            "day_gain" to "1",
            "day_gain_pct" to "2",
            "mark" to "3",
            "mark_chg" to "4",
            "mark_chg_pct" to "5",
            "market_value" to "6",
            "total_gain" to "7",
            "total_gain_pct" to "8",
            "purch" to "9",
            "last" to "10",
            "change" to "11",
            "change_pct" to "12",
            "asset_type" to "13",
            "volume" to "14",
            "last_size" to "15",
            "trade_time" to "16",
            "bid" to "17",
            "ask" to "18",
            "ba_size" to "19",
            "open" to "20",
            "close" to "21",
            "high" to "22",
            "low" to "23",
            "year_high" to "24",
            "year_low" to "25",
            "account_nickname" to "26",
            "desc" to "27",
            "exchange" to "28",
            "marginable" to "29",
            "quantity" to "30",
            "total_cost" to "31",
            "maint_req" to "32",
            "dividend_amount" to "33",
            "dividend_yield" to "34",
            "dividend_date" to "35",
            "dividend_frequency" to "36",
            "dividend_per_share" to "37",
            "dividend_next_pay_date" to "38",
            "pe_ratio" to "39",
            "days_to_expiration" to "40",
            "expiration" to "41",
            "time_value" to "42",
            "strike" to "43",
            "underlying" to "44",
            "underlying_price" to "45",
            "implied_vol" to "46",
            "open_interest" to "47",
            "delta" to "48",
            "gamma" to "49",
            "theta" to "50",
            "vega" to "51",
            "rho" to "52",
            "pos_delta" to "53",
            "pos_gamma" to "54",
            "pos_theta" to "55",
            "pos_vega" to "56",
            "pos_rho" to "57",
            "coupon_rate" to "58",
            "maturity_date" to "59"
        )

        /**
         * Example: ["last", "change"] with type "watchlist" yields "10|11|". A name missing from
         * the map still adds a segment, because appending a null String to a StringBuilder writes
         * the text null.
         */
        fun getColumnMappings(columnNames: List<String>, type: String): String{
            val sb : StringBuilder = StringBuilder()
            for (column: String in columnNames){
                sb.append(columnMappingsForAnalytics.get(column)).append("|")
            }
            // Only the exact type strings "positions" and "watchlist" can return DEFAULT. Any
            // other type always gets the code string, even when it matches one of the defaults.
            if(type.equals("positions") && positionDefaultColumns.equals(sb.toString())){
                return DEFAULT
            }else if(type.equals("watchlist") && watchlistDefaultColumns.equals(sb.toString())){
                return DEFAULT
            }
            return  sb.toString()
        }

        /**
         * Returns pos when the setting is true, which is also its default here, and pos_min
         * otherwise; the four methods below follow the same pattern, each with its own setting and
         * module code.
         */
        fun getDashBoardPositionTag():String{
            return if(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_positions,true,false)){
                POSITION_MODULE
            }else{
                "${POSITION_MODULE}${MIN_MODULE}"
            }
        }

        fun getDashBoardBalanceTag():String{
            return if(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_balances,true,false)){
                BALANCE_MODULE
            }else{
                "${BALANCE_MODULE}${MIN_MODULE}"
            }
        }

        fun getDashBoardPositionNewsTag():String{
            return if(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_positions_news,true,false)){
                POSITION_NEWS_MODULE
            }else{
                "${POSITION_NEWS_MODULE}${MIN_MODULE}"
            }
        }

        fun getDashBoardMarketNewsTag():String{
            return if(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_market_news,true,false)){
                MAREKET_NEWS_MODULE
            }else{
                "${MAREKET_NEWS_MODULE}${MIN_MODULE}"
            }
        }

        fun getDashBoardDailyMarketTag():String{
            return if(Base.getSettingsManager().getBooleanSetting(R.string.pref_dashboard_daily_market_update,true,false)){
                DAILY_MARKET_MODULE
            }else{
                "${DAILY_MARKET_MODULE}${MIN_MODULE}"
            }
        }
    }
}
