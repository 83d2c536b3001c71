/*
 * Rejects any edit to a trade field that would leave its text malformed for the field type or
 * above that type's maximum. The type given at construction picks both the allowed decimal places
 * and the ceiling. The filter applies them to the whole proposed text, not just to the inserted
 * piece.
 */
package com.bralador.mobile3.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class TradePriceInputFilter implements InputFilter {

    // Make sure they can't enter a number larger than 9 digit num.
    public static final double MAX_PRICE = 9999999.99;
    public static final double MAX_QUANTITY = 9999999;
    public static final double MAX_INVESTMENT_AMOUNT = 999999999;

    private static final Pattern FOUR_DECIMALS = Pattern.compile("[0-9]{0,}(,[0-9]{0,})*((\\.)[0-9]{0,4})?");
    /**
     * Only the delta pattern allows a leading minus sign.
     */
    private static final Pattern DELTA_FOUR_DECIMALS = Pattern.compile("^-?[0-9]{0,}(,[0-9]{0,})*((\\.)[0-9]{0,4})?");
    private static final Pattern TWO_DECIMALS = Pattern.compile("[0-9]{0,}(,[0-9]{0,})*((\\.)[0-9]{0,2})?");
    /**
     * Has no decimal point, so any text with a dot fails for the types that use it.
     */
    private static final Pattern ZERO_DECIMALS = Pattern.compile("[0-9]{0,}(,[0-9]{0,})*?");
    private static final double CUTOFF = 1d;

    public static final int EQUITY = 0;
    public static final int OPTION = 1;
    public static final int TSTOP_DOLLAR = 2;
    public static final int TSTOP_PERCENT = 3;
    public static final int EQUITY_QUANTITY = 4;
    public static final int FUND_QUANTITY = 5;
    public static final int INVESTMENT_AMOUNT = 6;
    public static final int DELTA = 7;

    private int type = 0;

    public TradePriceInputFilter(int filterType) {
        type = filterType;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the whole field as it would read with source replacing dest from dstart to dend.
        StringBuilder sb = new StringBuilder(dest);
        sb.replace(dstart, dend, source.subSequence(start, end).toString());
        String proposedString = sb.toString();

        double amount = Utils.parseDouble(proposedString);
        // A value equal to the maximum passes; only larger values are rejected.
        boolean sourcePassed = getPattern(amount).matcher(proposedString).matches() && !(amount > getMaxAmount());

        // Returning null keeps the edit as typed; an empty string drops the inserted text, so the
        // field stays as it was.
        return sourcePassed ? null : "";
    }

    private double getMaxAmount() {
        switch (type) {
            case EQUITY_QUANTITY:
            case FUND_QUANTITY:
                return MAX_QUANTITY;
            case INVESTMENT_AMOUNT:
                return MAX_INVESTMENT_AMOUNT;
            default:
                return MAX_PRICE;
        }
    }

    private Pattern getPattern(double amount) {
        switch (type) {
            case EQUITY_QUANTITY:
            case TSTOP_PERCENT:
            case INVESTMENT_AMOUNT:
                return ZERO_DECIMALS;
            case OPTION:
            case TSTOP_DOLLAR:
            case FUND_QUANTITY:
                return TWO_DECIMALS;
            case EQUITY:
                // Below 1 four decimals are allowed, otherwise two: 0.1234 passes, while 1.234
                // fails the two-decimal pattern.
                return amount < CUTOFF ? FOUR_DECIMALS : TWO_DECIMALS;
            case DELTA:
                return DELTA_FOUR_DECIMALS;
            default:
                return amount < CUTOFF ? FOUR_DECIMALS : TWO_DECIMALS;
        }
    }
}
