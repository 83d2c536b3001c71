package com.bralador.mobile3.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class.
 */
public class Format {
    /**
     * Shared formatters for numbers, prices, currency and ET dates. All instances are static and
     * shared by every caller. SimpleDateFormat and NumberFormat keep state while formatting, so
     * using them from several threads at once needs outside coordination.
     */
    public static final String NO_NUMBER = "--";

    /**
     * America/New_York follows daylight saving, so the "ET" label fits both winter and summer
     * times.
     */
    public static final TimeZone EST = TimeZone.getTimeZone("America/New_York");

    public static final SimpleDateFormat DF_DATE = new SimpleDateFormat("M/d/yyyy");
    public static final SimpleDateFormat DF_DATE_LONG = new SimpleDateFormat("MMMM d yyyy");
    public static final SimpleDateFormat DF_DATE_MED = new SimpleDateFormat("MMM d yyyy");
    public static final SimpleDateFormat DF_DATETIME_AMPM = new SimpleDateFormat("M/d/yyyy, h:mm a 'ET'");
    public static final SimpleDateFormat DF_DATETIME = new SimpleDateFormat("M/d/yyyy, H:mm:ss 'ET'");
    public static final SimpleDateFormat DF_TIME = new SimpleDateFormat("h:mm:ss 'ET'");
    public static final SimpleDateFormat DF_TIME_AMPM = new SimpleDateFormat("h:mm a 'ET'");

    public static final SimpleDateFormat DF_DATE_IN = new SimpleDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat DF_DATETIME_IN = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * AM/PM prints as a single letter, e.g. 3:05 in the afternoon becomes "3:05 p ET".
     */
    private static final String[] AMPM_SYMBOLS = new String[] {
        "a", "p"
    };

    /**
     * The app locale is read once, when the class loads. Later locale changes do not reach these
     * formatters.
     */
    private static final NumberFormat INTEGER = NumberFormat.getInstance(Utils.getAppLocale()),
                                      QTY_0_3 = NumberFormat.getInstance(Utils.getAppLocale()),
                                      DECIMAL = NumberFormat.getInstance(Utils.getAppLocale()),
                                      PRICE_2_2 = NumberFormat.getInstance(Utils.getAppLocale()),
                                      PRICE_2_4 = NumberFormat.getInstance(Utils.getAppLocale()),
                                      PRICE_3_3 = NumberFormat.getInstance(Utils.getAppLocale()),
                                      CURRENCY_2_2 = NumberFormat.getCurrencyInstance(Utils.getAppLocale()),
                                      CURRENCY_2_4 = NumberFormat.getCurrencyInstance(Utils.getAppLocale());

    static {
        // init sdf to conform with EST timezone and cleaner am/pm symbols
        initDateFormat(DF_DATE);
        // Every date format must pass through initDateFormat. A format left out would use the
        // device time zone and the default AM/PM text.
        initDateFormat(DF_DATE_LONG);
        initDateFormat(DF_DATE_MED);
        initDateFormat(DF_DATETIME_AMPM);
        initDateFormat(DF_DATETIME);
        initDateFormat(DF_TIME);
        initDateFormat(DF_TIME_AMPM);
        initDateFormat(DF_DATE_IN);
        initDateFormat(DF_DATETIME_IN);

        INTEGER.setMinimumFractionDigits(0);
        INTEGER.setMaximumFractionDigits(0);
        QTY_0_3.setMinimumFractionDigits(0);
        QTY_0_3.setMaximumFractionDigits(3);
        DECIMAL.setMinimumFractionDigits(1);
        DECIMAL.setMaximumFractionDigits(1);
        PRICE_2_2.setMinimumFractionDigits(2);
        PRICE_2_2.setMaximumFractionDigits(2);
        PRICE_2_4.setMinimumFractionDigits(2);
        PRICE_2_4.setMaximumFractionDigits(4);
        PRICE_3_3.setMinimumFractionDigits(3);
        PRICE_3_3.setMaximumFractionDigits(3);

        // Currency always shows at least two decimals: 0.5 prints as "$0.50" and 0.1234 as
        // "$0.1234" with CURRENCY_2_4.
        CURRENCY_2_2.setMinimumFractionDigits(2);
        CURRENCY_2_2.setMaximumFractionDigits(2);
        CURRENCY_2_4.setMinimumFractionDigits(2);
        CURRENCY_2_4.setMaximumFractionDigits(4);
    }

    private static void initDateFormat(SimpleDateFormat format) {
        format.setTimeZone(EST);
        // getDateFormatSymbols returns a copy, so the changed symbols must be set back on the
        // format.
        DateFormatSymbols symbols = format.getDateFormatSymbols();
        symbols.setAmPmStrings(AMPM_SYMBOLS);
        format.setDateFormatSymbols(symbols);
    }

    /**
     * Parse the input string to double.
     *
     * @param in
     */
    public static final double parseDouble(String in) {
        // Null or empty input gives 0, and commas are stripped ("1,234.5" gives 1234.5). A lone
        // "." gives 0, and unparseable text also gives 0 without an error.
        double d = 0;
        if (!TextUtils.isEmpty(in)) {
            String s = in.replaceAll(",", "");
            if (s.equals(".")) {
                s = "0";
            }
            try {
                d = Double.parseDouble(s);
            } catch (NumberFormatException e) {
            }
        }
        return d;
    }

    /**
     * Parse the input string to float.
     *
     * @param in
     */
    public static final float parseFloat(String in) {
        // Same rules as parseDouble, except that unparseable text throws NumberFormatException.
        float f;
        if (TextUtils.isEmpty(in)) {
            f = 0;
        } else {
            String s = in.replaceAll(",", "");
            if (s.equals(".")) {
                s = "0";
            }
            f = Float.parseFloat(s);
        }
        return f;
    }

    /**
     * Parse the input string to int.
     *
     * @param in
     */
    public static final int parseInt(String in) {
        // "1,000" gives 1000. Decimal text such as "1.5" throws NumberFormatException.
        return TextUtils.isEmpty(in) ? 0 : Integer.parseInt(in.replaceAll(",", ""));
    }


    /**
     * Returns 0 if the input number is NaN.
     *
     * @param d input value
     */
    public static final double nonNaN(double d) {
        return Double.isNaN(d) ? 0 : d;
    }

    /**
     * Format the currency value to a string, based on the value's absolute
     * value.
     * <p>
     * If the value's absolute value is greater than or equal to {@code 1},
     * format the value using {@link #CURRENCY_2_2}; otherwise, format the
     * value using {@link #CURRENCY_2_4}.
     * </p>
     *
     * @param c currency value to format
     */
    public static final String formatCurrency(double c) {
        return formatCurrency(c, c);
    }

    /**
     * Format currency value based on another value, which provides the basis
     * for which type of NumberFormat instance to use to format currency
     * {@code c}.
     * <p>
     * If the value {@code basedOn} has an absolute value greater than or equal
     * to {@code 1}, {@link #CURRENCY_2_2} is used; otherwise,
     * {@link #CURRENCY_2_4} is used.
     * </p>
     *
     * @param c Currency value to be formatted.
     * @param basedOn Basis value used in determining currency format.
     */
    public static final String formatCurrency(double c, double basedOn) {
        NumberFormat currencyFormatter = CURRENCY_2_2;
        // The boundary is exact: 1.00 gets two decimals, 0.999 up to four.
        if (Math.abs(basedOn) < 1) {
            currencyFormatter = CURRENCY_2_4;
        }
        return currencyFormatter.format(c);
    }

    /**
     * Return a formatted currency percentage string.
     */
    public static String formatCurrencyPercentage(double change) {
        String changePct = Format.formatPercentage(Math.abs(change));
        // Negatives are shown as the absolute value in parentheses, e.g. -2.5 gives "(2.50%)".
        if (change < 0) {
            changePct = "(" + changePct + ")";
        }
        return changePct;
    }

    /**
     * Return formatted volume.
     */
    public static String volumeFormat(double volume) {
        String ret;
        // In a US locale: 0 gives "--", 54321 gives "54,321.0", 250000 gives "250.0K" and 3400000
        // gives "3.4M". Any negative value is below 100000 and prints in full.
        if (volume == 0) {
            ret = NO_NUMBER;
        } else if (volume < 100000) {
            ret = DECIMAL.format(volume);
        } else if (volume < 1000000) {
            ret = DECIMAL.format(volume / 1000) + K;
        } else if (volume < 1000000000){
            ret = DECIMAL.format(volume / 1000000) + M;
        } else {
            ret = DECIMAL.format(volume / 1000000000) + B;
        }
        return ret;
    }

    /**
     * These are compile-time constants, so declaring them after volumeFormat has no effect on its
     * output.
     */
    private static final String K = "K", M = "M", B = "B";

    /**
     * Return formatted large number.
     */
    public static final String formatShortNumber(long l) {
        return volumeFormat(l);
    }

    /**
     * Method formatQuantity.
     *
     * @param qty double
     * @return String
     */
    public static final String formatQuantity(double qty) {
        return QTY_0_3.format(qty);
    }

    /**
     * Method formatChange.
     *
     * @param chg double
     * @return String
     */
    public static final String formatChange(double chg, double last, boolean prependPlus) {
        NumberFormat formatter = PRICE_2_2;
        // Only a negative last switches to up to four decimals. Unlike formatNumber(double,
        // double), a small positive last does not.
        if (last < 0) {
            formatter = PRICE_2_4;
        }
        String v = formatter.format(chg);
        if (prependPlus && chg > 0) {
            v = "+" + v;
        }
        return v;
    }

    /**
     * Method formatChangePct.
     *
     * @param chg double
     * @return String
     */
    public static final String formatChangePct(double chg, boolean prependPlus) {
        String v = PRICE_2_2.format(chg);
        if (prependPlus && chg > 0) {
            v = "+" + v;
        }
        return v + "%";
    }

    /**
     * Method formatPrice.
     */
    public static final String formatPrice(double d) {
        return PRICE_2_4.format(d);
    }

    /**
     * Method formatNumber.
     */
    public static final String formatNumber(double d) {
        return PRICE_2_2.format(d);
    }

    /**
     * Method formatNumber3.
     */
    public static final String formatNumber3(double d) {
        return PRICE_3_3.format(d);
    }

    /**
     * Method formatNumber.
     */
    public static final String formatNumber(double d, double last) {
        NumberFormat formatter = PRICE_2_2;
        // A reference value below 1 in magnitude allows up to four decimals, e.g. 0.0525 stays
        // "0.0525".
        if (Math.abs(last) < 1) {
            formatter = PRICE_2_4;
        }
        return formatter.format(d);
    }

    /**
     * Method formatNumber.
     *
     * @param l long
     * @return String
     */
    public static final String formatNumber(long l) {
        return INTEGER.format(l);
    }

    /**
     * Method formatInt.
     *
     * @param d double
     * @return String
     */
    public static final String formatInt(double d) {
        return INTEGER.format(d);
    }

    /**
     * Method formatPercentage.
     *
     * @param d double
     * @return String
     */
    public static String formatPercentage(double d) {
        return formatPercentage(d, false);
    }

    /**
     * Method formatPercentage.
     *
     * @param d double
     * @return String
     */
    public static String formatPercentage(double d, boolean asInt) {
        // With asInt the value is rounded to a whole number, e.g. 12.6 gives "13%".
        return (asInt ? INTEGER.format(d) : formatNumber(d)) + '%';
    }

    /**
     * Method formatStandardDate.
     *
     * @return String
     */
    public static final String formatStandardDate(Date d) {
        // A null date returns null. formatLongDate and formatTimeStamp have no such check.
        return d != null ? DF_DATE.format(d) : null;
    }

    /**
     * Method formatStandardDate.
     *
     * @return String
     */
    public static final String formatStandardDate(long time) {
        Date d = new Date();
        d.setTime(time);
        return formatStandardDate(d);
    }

    /**
     * Method formatLongDate.
     *
     * @return String
     */
    public static final String formatLongDate(Date d) {
        return DF_DATE_LONG.format(d);
    }

    /**
     * Method formatShortDate.
     *
     * @return String
     */
    public static final String formatShortDate(Date d) {
        return d != null ? DF_DATE_MED.format(d) : null;
    }

    /**
     * Method formatLongDate.
     *
     * @return String
     */
    public static final String formatLongDate(long time) {
        Date d = new Date();
        d.setTime(time);
        return formatLongDate(d);
    }

    /**
     * Method formatTimeStamp.
     *
     * @return String
     */
    public static final String formatTimeStamp(Date d) {
        return DF_DATETIME_AMPM.format(d);
    }

    /**
     * Method formatTimeStamp.
     *
     * @return String
     */
    public static final String formatTimeStamp(long time) {
        Date d = new Date();
        d.setTime(time);
        return formatTimeStamp(d);
    }

    /**
     * Both calendars are shared and overwritten by every formatToday call.
     */
    private static final Calendar TODAY = Calendar.getInstance(EST),
                                  TARGET = Calendar.getInstance(EST);

    /**
     * Method formatToday.
     *
     * @return String
     */
    public static final String formatToday(Date date, DateFormat dateFormat, Context context, int todayMsgId) {
        // Today is compared in New York time, not the device zone.
        TODAY.setTimeInMillis(System.currentTimeMillis());
        TARGET.setTime(date);

        StringBuilder sb = new StringBuilder(dateFormat.format(date));
        // compare day month and year fields
        if (TODAY.get(Calendar.DAY_OF_MONTH) == TARGET.get(Calendar.DAY_OF_MONTH) &&
            TODAY.get(Calendar.MONTH) == TARGET.get(Calendar.MONTH) &&
            TODAY.get(Calendar.YEAR) == TARGET.get(Calendar.YEAR)) {
            // find first comma or space
            int index = sb.indexOf(",");
            if (index == -1) {
                index = sb.indexOf(" ");
            }
            if (index == -1) {
                index = sb.length();
            }
            sb.replace(0, index, context.getString(todayMsgId));
        }
        return sb.toString();
    }
}
