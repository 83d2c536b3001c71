/*
 * Builds a two-line styled label for one trade leg: the symbol or option description with an
 * optional NS marker on the first line, and the signed, pluralised quantity on the second, each
 * styled by the leg's state.
 */
package com.bralador.mobile3.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.TradeRequest;
import com.bralador.mobile3.R;

public class OptionLegSymbolUtil {

    public static Spannable createTradeLegSymbol(TradeRequest.TradeLeg leg, Context context, boolean isLink, boolean isHistory) {
        Spannable symbol;

        // Check for errors
        if (leg == null) {
            return new SpannableString("");
        }

        String symbolString, quantityString;

        // Parse the string
        if (leg.isOption()) {
            symbolString = leg.getOptionDescription();
        } else {
            symbolString = leg.getTicker();
        }

        String nonStandard = "";

        Symbol tempSymbol = Symbol.createSymbol(leg.getTicker());
        // For non-standard options the text must be at least two characters long or substring
        // throws; the NS marker then follows the shortened text.
        if (tempSymbol.isNonStandardOption()) {
            // drop the last two characters of the description
            symbolString = symbolString.substring(0, symbolString.length()-2);
            nonStandard = "NS";
        }

        String symbolDirection = leg.isBuyAction() ? "+":"-";

        if (leg.isOption()) {
            quantityString = symbolDirection + String.format(context.getResources().getQuantityString(R.plurals.orders_contracts, leg.getQuantity()), leg.getQuantity());
        } else {
            quantityString = symbolDirection + String.format(context.getResources().getQuantityString(R.plurals.shares, leg.getQuantity()), leg.getQuantity());
        }

        int symbolTextAppearance;

        // History styling wins over link styling when both flags are set.
        if (isHistory) {
            symbolTextAppearance = R.style.CaptionText_Secondary;
        } else if (isLink) {
            symbolTextAppearance = R.style.CaptionText_Link;
        } else {
            symbolTextAppearance = R.style.CaptionBoldText_Primary;
        }

        int quantityTextAppearance;

        if (leg.isBuyAction()) {
            quantityTextAppearance = R.style.CaptionText_Positive;
        } else {
            quantityTextAppearance = R.style.CaptionText_Negative;
        }

        // %1%3 joins symbol and marker on line one and %2 puts the quantity on line two; the
        // marker gets the negative style, and for standard legs it is empty.
        symbol = Utils.simpleFormatWithTextApperances(context,
                "%1%3\n%2",
                new String[]{symbolString, quantityString, nonStandard},
                new int[]{symbolTextAppearance, quantityTextAppearance, R.style.CaptionText_Negative});

        return symbol;
    }

}
