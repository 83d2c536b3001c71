/*
 * Turns numbers and dates into display strings using US formatting and New York time, and parses
 * number text that may contain commas back into primitives. The static block sets up the shared
 * SimpleDateFormat and NumberFormat fields once, when the class loads. Most date formats get the
 * New York zone, single-letter "a"/"p" AM/PM markers and custom short weekday names, while a few
 * get only the zone. Each number format gets fixed minimum and maximum fraction digits. Formatting
 * methods usually return NO_NUMBER or NO_PERCENT for null or NaN input, and some choose between
 * two precisions based on a magnitude or sign.
 */
package com.bralador.mobile.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Format {

    /**
     * Placeholder returned in place of a number when the input is null or NaN.
     */
    public static final String NO_NUMBER = "--";
    public static final String NO_PERCENT = "--%";

    /**
     * Unit suffixes appended by volumeFormat after scaling by a thousand, a million or a billion.
     */
    private static final String M = "M";
    private static final String K = "K";
    private static final String B = "B";

    /**
     * A region zone ID, so formatted times follow New York daylight saving rather than a fixed
     * offset.
     */
    public static final TimeZone EST = TimeZone.getTimeZone("America/New_York");
    public static final SimpleDateFormat DF_OPTION_SHORT = new SimpleDateFormat("MMM d", Locale.US);
    public static final SimpleDateFormat DF_DATE = new SimpleDateFormat("M/d/yyyy", Locale.US);
    public static final SimpleDateFormat DF_DATE_SHORT = new SimpleDateFormat("M/d/yy", Locale.US);
    public static final SimpleDateFormat DF_DATE_LONG = new SimpleDateFormat("MMMM d yyyy", Locale.US);
    public static final SimpleDateFormat DF_DATE_MED = new SimpleDateFormat("MMM d yyyy", Locale.US);
    /**
     * With the "a"/"p" symbols set by initDateFormat this renders like "3:05:09p ET", while the
     * "aa" variant below puts a space before the marker.
     */
    public static final SimpleDateFormat DF_DATETIME_AMPM = new SimpleDateFormat("M/d/yyyy h:mm:ssa 'ET'", Locale.US);
    public static final SimpleDateFormat DF_DATETIME_AMPM_ET = new SimpleDateFormat("M/d/yyyy h:mm:ss aa 'ET'", Locale.US);
    public static final SimpleDateFormat DF_DATETIME_AMPM_ET_NEWS = new SimpleDateFormat("h:mma 'ET' M/d/yyyy", Locale.US);
    public static final SimpleDateFormat DF_DATE_MINUTE_AMPM = new SimpleDateFormat("M/d/yyyy h:mma 'ET'", Locale.US);
    /**
     * Only setTimeZone is applied to this one, so it keeps the default "AM"/"PM" strings instead
     * of "a"/"p".
     */
    public static final SimpleDateFormat DF_DATE_MINUTE_AMPM_ET = new SimpleDateFormat("M/d/yy h:mm aa 'ET'", Locale.US);
    public static final SimpleDateFormat DF_DATETIME = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss 'ET'", Locale.US);
    public static final SimpleDateFormat DF_TIME = new SimpleDateFormat("H:mm:ss 'ET'", Locale.US);
    public static final SimpleDateFormat DF_TIME_AMPM = new SimpleDateFormat("h:mma 'ET'", Locale.US);
    public static final SimpleDateFormat DF_TIME_SEC_AMPM = new SimpleDateFormat("h:mm:ssa 'ET'", Locale.US);

    /**
     * "E" draws on WEEKDAYS_ABBREVIATION once initialized, so the day renders as e.g. "Tues" or
     * "Thurs" rather than the default three letters.
     */
    public static final SimpleDateFormat DF_DAY_DATE_TIME = new SimpleDateFormat("E, M/d/yyyy", Locale.US);
    public static final SimpleDateFormat DF_DAY_DATE = new SimpleDateFormat("E, MMM d", Locale.US);
    public static final SimpleDateFormat DF_QUOTE_IN = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DF_DATE_IN = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final SimpleDateFormat DF_DATETIME_IN = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    /**
     * Gets only the New York zone below; when parsing, the "z" zone text in the input decides the
     * instant.
     */
    public static final SimpleDateFormat DF_DATETIME_INaz = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a z", Locale.US);
    public static final SimpleDateFormat DF_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
    /**
     * Six digits with no separators: two-digit month, day and year.
     */
    public static final SimpleDateFormat DF_OPTION_IN = new SimpleDateFormat("MMddyy", Locale.US);

    /**
     * "Z" prints and parses a numeric offset such as -0500.
     */
    public static final SimpleDateFormat DF_JODA_TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    
    public static final SimpleDateFormat DF_PENDING_CHECKS = new SimpleDateFormat("MM/dd/yyyy hh:mma 'ET'", Locale.US);
    
    /**
     * Replaces the AM/PM strings in initDateFormat, so "h:mma" gives "3:05p" instead of "3:05PM".
     */
    private static final String[] AMPM_SYMBOLS = new String[] { "a", "p" };

    /**
     * Index 0 is blank because DateFormatSymbols short weekdays are indexed by Calendar.SUNDAY (1)
     * through Calendar.SATURDAY (7).
     */
    private static final String[] WEEKDAYS_ABBREVIATION = new String[]{ "", "Sun", "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat" };

    /**
     * US locale gives comma grouping and a dot decimal separator; the fraction digit limits come
     * from the static block, and NumberFormat rounds half-even by default.
     */
    private static final NumberFormat INTEGER = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat QTY_0_3 = NumberFormat.getInstance(Locale.US);
    public static final NumberFormat STRIKE = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat DECIMAL = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PRICE_2_2 = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PRICE_2_4 = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PRICE_3_3 = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PERCENT_0_1 = NumberFormat.getInstance(Locale.US);
    /**
     * Currency instances add the "$" prefix; the static block gives them 2 to 4 fraction digits.
     */
    private static final NumberFormat CURRENCY_2_2 = NumberFormat.getCurrencyInstance(Locale.US);
    private static final NumberFormat CURRENCY_2_4 = NumberFormat.getCurrencyInstance(Locale.US);

    static {
        // Runs after the fields declared above it, so EST and AMPM_SYMBOLS are already set when
        // initDateFormat reads them; moving those declarations below this block would leave them
        // null here.
        Format.initDateFormat(Format.DF_DATE);
        Format.initDateFormat(Format.DF_DATE_SHORT);
        Format.initDateFormat(Format.DF_DATE_LONG);
        Format.initDateFormat(Format.DF_DATE_MED);
        Format.initDateFormat(Format.DF_DATETIME_AMPM);
        Format.initDateFormat(Format.DF_DATETIME_AMPM_ET_NEWS);
        Format.initDateFormat(Format.DF_DATETIME_AMPM_ET);
        Format.initDateFormat(Format.DF_DATE_MINUTE_AMPM);
        Format.initDateFormat(Format.DF_DATETIME);
        Format.initDateFormat(Format.DF_TIME);
        Format.initDateFormat(Format.DF_TIME_AMPM);
        Format.initDateFormat(Format.DF_TIME_SEC_AMPM);
        Format.initDateFormat(Format.DF_PENDING_CHECKS);

        Format.initDateFormat(Format.DF_QUOTE_IN);
        Format.initDateFormat(Format.DF_DATE_IN);
        Format.initDateFormat(Format.DF_DATETIME_IN);
        Format.initDateFormat(Format.DF_DAY_DATE);
        Format.initDateFormat(Format.DF_DAY_DATE_TIME);

        // These formats get only the zone, so they keep the default AM/PM strings and weekday
        // names.
        Format.DF_DATETIME_INaz.setTimeZone(Format.EST);
        Format.DF_OPTION_SHORT.setTimeZone(Format.EST);
        Format.DF_DAY_DATE.setTimeZone(Format.EST);
        Format.DF_OPTION_IN.setTimeZone(Format.EST);
        Format.DF_JODA_TIMESTAMP.setTimeZone(Format.EST);
        Format.DF_DATE_MINUTE_AMPM_ET.setTimeZone(Format.EST);
        Format.DF_PENDING_CHECKS.setTimeZone(Format.EST);
        Format.initDateFormat(Format.DF_TIMESTAMP);

        // Arguments are minimum and maximum fraction digits; for example, PRICE_2_4 turns 1234.5
        // into "1,234.50" and 1.23456 into "1.2346".
        Format.initNumberFormat(INTEGER, 0, 0);
        Format.initNumberFormat(QTY_0_3, 0, 3);
        Format.initNumberFormat(STRIKE, 0, 2);
        Format.initNumberFormat(DECIMAL, 1, 1);
        Format.initNumberFormat(PRICE_2_2, 2, 2);
        Format.initNumberFormat(PRICE_2_4, 2, 4);
        Format.initNumberFormat(PRICE_3_3, 3, 3);
        Format.initNumberFormat(PERCENT_0_1, 0, 1); // Just a single precision
        Format.initNumberFormat(CURRENCY_2_2, 2, 2);
        Format.initNumberFormat(CURRENCY_2_4, 2, 4);
    }
    
    /**
     * getDateFormatSymbols hands back a copy, so the edited symbols take effect only through the
     * setDateFormatSymbols call at the end.
     */
    private static void initDateFormat(SimpleDateFormat df) {
        df.setTimeZone(EST);
        DateFormatSymbols formatSymbols = df.getDateFormatSymbols();
        formatSymbols.setAmPmStrings(AMPM_SYMBOLS);
        formatSymbols.setShortWeekdays(WEEKDAYS_ABBREVIATION);
        df.setDateFormatSymbols(formatSymbols);
    }

    private static void initNumberFormat(NumberFormat nf, int min, int max) {
        nf.setMinimumFractionDigits(min);
        nf.setMaximumFractionDigits(max);
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0D);
    }

    public static float parseFloat(String s) {
        return parseFloat(s, 0F);
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    /**
     * Commas are stripped first, so "1,234.5" gives 1234.5, and a lone "." gives 0. Null, empty or
     * unparseable text returns def.
     */
    public static double parseDouble(String s, double def) {
        if (!TextUtils.isEmpty(s)) {
            try {
                s = s.replaceAll(",", "");
                return Double.parseDouble(s.equals(".") ? "0" : s);
            } catch (NumberFormatException nfe) {
            }
        }
        return def;
    }

    public static float parseFloat(String s, float def) {
        if (!TextUtils.isEmpty(s)) {
            try {
                s = s.replaceAll(",", "");
                return Float.parseFloat(s.equals(".") ? "0" : s);
            } catch (NumberFormatException nfe) {
            }
        }
        return def;
    }

    /**
     * No special case for "." here, and any text with a decimal point, such as "1.0", fails
     * Integer.parseInt and returns def.
     */
    public static int parseInt(String s, int def) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.parseInt(s.replaceAll(",", ""));
            } catch (NumberFormatException nfe) {
            }
        }
        return def;
    }

    /**
     * Unlike the other parsers this has no catch, so unparseable text throws
     * NumberFormatException; only null or empty text returns 0.
     */
    public static long parseLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0l;
        } else {
            return Long.parseLong(s.replaceAll(",", ""));
        }
    }

    public static double nonNaN(double someDouble) {
        return (Double.isNaN(someDouble)) ? 0.0 : someDouble;
    }

    /**
     * The amount itself picks the precision: 0.1234 gives "$0.1234" and 12.3456 gives "$12.35".
     */
    public static String formatCurrency(Double num) {
        return formatCurrency(num, num);
    }

    public static String formatCurrency(Double num, boolean shouldPlus) {
        String result = formatCurrency(num, num);
        // The "+" is added only for strictly positive values, so zero and negatives are left as
        // formatted.
        if (shouldPlus && num != null && num > 0) {
            result = "+" + result;
        }

        return result;
    }

    public static String formatCurrency(Double num, Integer switchNum) {
        // A null switch becomes 0, which selects the four-digit format.
        if (switchNum == null) {
            switchNum = 0;
        }
        return formatCurrency(num, switchNum.doubleValue());
    }

    public static String formatCurrency(Double num, Double switchNum) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        // The comparison is also true for -0.0, and Math.abs turns it into +0.0.
        if (num == 0) // avoid showing negative zero
        {
            num = Math.abs(num);
        }

        // Switch magnitudes below 1 allow up to four fraction digits; everything else is fixed at
        // two.
        return Math.abs(switchNum) < 1.0 ? CURRENCY_2_4.format(num) : CURRENCY_2_2.format(num);
    }

    /**
     * Formats the absolute value as a two-decimal percentage and wraps negatives in parentheses,
     * so -1.5 gives "(1.50%)".
     */
    public static String formatCurrencyPercentage(Double num) {
        if (Double.isNaN(num)) {
            return NO_NUMBER;
        }

        String pct = Format.formatPercentage(Math.abs(num));

        return (num < 0) ? ("(" + pct + ")") : pct;
    }

    /**
     * Format as volume to nearest level.
     */
    public static String volumeFormat(Long num) {
        if (num == null) {
            return NO_NUMBER;
        } else {
            return volumeFormat(num.doubleValue());
        }
    }

    /**
     * Format as volume to nearest level.
     */
    public static String volumeFormat(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        // INTEGER is used below 1000, so 999 gives "999". Above that, DECIMAL always shows one
        // fraction digit, so 1000 gives "1.0K", 1500 gives "1.5K" and 2345678 gives "2.3M".
        if (num < 1000) {
            return INTEGER.format(num);
        } else if (num < 1000000) {
            return DECIMAL.format(num / 1000.0) + K;
        } else if (num < 1000000000) {
            return DECIMAL.format(num / 1000000.0) + M;
        } else {
            return DECIMAL.format(num / 1000000000.0) + B;
        }
    }

    public static String formatShortNumber(Long num) {
        return volumeFormat(num.doubleValue());
    }

    /**
     * Up to three fraction digits with none forced, so 2.0 gives "2" and 1000 gives "1,000".
     */
    public static String formatQuantity(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }

        return QTY_0_3.format(num);
    }

    public static String formatQuantitySigned(Double num) {
        String result = formatQuantity(num);
        return addPlus(result, num);
    }

    /**
     * Leaves the string unchanged when it or num is null, num is NaN or num is not strictly
     * positive.
     */
    public static String addPlus(String result, Double num) {
        final boolean hasData = result != null && num != null && !Double.isNaN(num);
        return (hasData && num > 0) ? ("+" + result) : result;
    }

    /**
     * The precision rule here depends on sign, not magnitude: a negative switchNum gives up to
     * four fraction digits, and zero or a positive switchNum gives exactly two. Unlike
     * formatNumber, it does not use |switchNum| < 1.
     */
    public static String formatChange(Double change, Double switchNum, boolean shouldPlus) {
        if (change == null || Double.isNaN(change)) {
            return NO_NUMBER;
        }

        String result = switchNum < 0.0 ? PRICE_2_4.format(change) : PRICE_2_2.format(change);
        if (shouldPlus && change > 0) {
            result = "+" + result;
        }

        return result;
    }

    /**
     * Always two decimals; with shouldPlus, 1.234 gives "+1.23%".
     */
    public static String formatChangePct(Double change, boolean shouldPlus) {
        if (change == null || Double.isNaN(change)) {
            return NO_PERCENT;
        }

        String result = PRICE_2_2.format(change);
        if (shouldPlus && change > 0) {
            result = "+" + result;
        }
        return result + "%";
    }

    public static String formatChangePctWithMinus(Double change){
    	if (change == null || Double.isNaN(change)) {
            return NO_PERCENT;
        }

    	return PRICE_2_2.format(change) + "%";
    }
    
    /**
     * Always allows up to four fraction digits, whatever the magnitude.
     */
    public static String formatPrice(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return PRICE_2_4.format(num);
    }

    public static String formatNumber(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return PRICE_2_2.format(num);
    }

    public static String formatNumber3(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return PRICE_3_3.format(num);
    }

    /**
     * At most one fraction digit and none forced; 2.0 gives "2" and 2.25 rounds half-even to
     * "2.2".
     */
    public static String formatNumber1(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return PERCENT_0_1.format(num);
    }

    public static String formatNumberSelf(Double num) {
        return formatNumber(num, num);
    }

    // force to switch based off of separate value
    public static String formatNumber(Double num, Double switchNum) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }

        // A null or NaN switch counts as 0, which falls on the four-digit side; formatNumber(5.0,
        // 0.5) gives "5.00" and formatNumber(5.12345, 2.0) gives "5.12".
        if (switchNum == null || Double.isNaN(switchNum)) {
            switchNum = 0.0;
        }

        return Math.abs(switchNum) < 1.0 ? PRICE_2_4.format(num) : PRICE_2_2.format(num);
    }

    public static String formatNumberBasedOnNum(Double num) {
        return formatNumber(num, num);
    }

    public static String formatNumber(Long intNum) {
        if (intNum == null || Double.isNaN(intNum)) {
            return NO_NUMBER;
        }
        return INTEGER.format(intNum);
    }

    public static String formatInt(Double num) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return INTEGER.format(num);
    }

    public static String formatInt(Long num) {
        if (num == null) {
            return NO_NUMBER;
        }
        return INTEGER.format(num);
    }

    public static String formatInt(Integer num) {
        if (num == null) {
            return NO_NUMBER;
        }
        return INTEGER.format(num);
    }

    public static String formatPercentage(Double num) {
        return formatPercentage(num, false);
    }

    /**
     * With roundFirst, 12.5 rounds half-even to "12%"; without it, the result is "12.50%".
     */
    public static String formatPercentage(Double num, boolean roundFirst) {
        if (num == null || Double.isNaN(num)) {
            return NO_NUMBER;
        }
        if (roundFirst) {
            return INTEGER.format(num) + "%";
        }
        return formatNumber(num) + "%";
    }

    /**
     * Returns null rather than NO_NUMBER for a null date.
     */
    public static String formatStandardDate(Date date) {
        if (date != null) {
            return DF_DATE.format(date);
        }
        return null;
    }

    public static String formatStandardShortDate(Date date) {
        if (date != null) {
            return DF_DATE_SHORT.format(date);
        }
        return null;
    }

    /**
     * time is epoch milliseconds.
     */
    public static String formatStandardDate(long time) {
        Date date = new Date();
        date.setTime(time);
        return formatStandardDate(date);
    }

    public static String formatShortDate(Date date) {
        if (date != null) {
            return DF_DATE_MED.format(date);
        }
        return null;
    }

    public static String formatLongDate(Date date) {
        return DF_DATE_LONG.format(date);
    }

    public static String formatLongDate(long time) {
        Date date = new Date();
        date.setTime(time);
        return formatLongDate(date);
    }

    public static String formatTimeStampMinute(Date date) {
        return DF_DATE_MINUTE_AMPM.format(date);
    }

    public static String formatTimeStamp(Date date) {
        return DF_DATETIME_AMPM.format(date);
    }

    public static String formatTimeStamp(long time) {
        Date date = new Date();
        date.setTime(time);
        return formatTimeStamp(date);
    }

    /**
     * Splits into hours, minutes and seconds with two-digit padding, so 3725 gives "01:02:05".
     * Hours are not wrapped at 24, so 90000 gives "25:00:00".
     */
    public static String formatSecondsSinceMidnight(int seconds) {
        StringBuilder result = new StringBuilder();
        int hours = seconds / 3600;
        seconds = (seconds % 3600);
        int minutes = seconds / 60;
        seconds = (seconds % 60);
        if (hours < 10) {
            result.append('0');
        }
        result.append(hours);
        result.append(':');
        if (minutes < 10) {
            result.append('0');
        }
        result.append(minutes);
        result.append(':');
        if (seconds < 10) {
            result.append('0');
        }
        result.append(seconds);
        return result.toString();
    }

    /**
     * Compares day, month and year of now and of date in New York time, using the shared
     * TODAY/TARGET calendars. On a match, the text before the first comma is replaced by the
     * string resource. If there is no comma, the text before the first space is replaced, and if
     * there is neither, the whole string is. With DF_DAY_DATE this swaps the leading weekday, as
     * in "Thurs".
     */
    public static String formatToday(Date date, DateFormat formatter, Context context, int strResId) {
        TODAY.setTimeInMillis(System.currentTimeMillis());
        TARGET.setTime(date);

        StringBuilder result = new StringBuilder(formatter.format(date));

        if (TODAY.get(Calendar.DAY_OF_MONTH) == TARGET.get(Calendar.DAY_OF_MONTH)
                && TODAY.get(Calendar.MONTH) == TARGET.get(Calendar.MONTH)
                && TODAY.get(Calendar.YEAR) == TARGET.get(Calendar.YEAR)) {
            int end = result.indexOf(",");
            if (end == -1) {
                end = result.indexOf(" ");
            }
            if (end == -1) {
                end = result.length();
            }
            result.replace(0, end, context.getString(strResId));
        }

        return result.toString();
    }
    /**
     * Declared after the static block, which does not use them; they are reused and overwritten on
     * every formatToday call.
     */
    private static final Calendar TODAY = Calendar.getInstance(EST), TARGET = Calendar.getInstance(EST);

    /**
     * Primitive counterpart of formatPercentage(Double) for the NaN case; the primitive overloads
     * below box into formatNumber(Double), giving two decimals.
     */
    public static String formatPercentageNaN(double num) {
        if (Double.isNaN(num)) {
            return NO_NUMBER;
        }
        return Format.formatPercentage(num);
    }

    public static String formatPercentage(double num) {
        return Format.formatPercentage(num, false);
    }

    public static String formatPercentage(double num, boolean roundFirst) {
        if (roundFirst) {
            return INTEGER.format(num) + "%";
        }
        return Format.formatNumber(num) + "%";
    }

    /**
     * Uses up to one fraction digit, so 3.0 gives "3%" and 3.45 gives "3.5%".
     */
    public static String formatPercentage1(double num) {
        return Format.formatNumber1(num) + "%";
    }


    /**
     * Formats set up by initDateFormat already emit "a"/"p", so the replacement only changes
     * output from formats that keep the default "AM"/"PM", such as DF_DATE_MINUTE_AMPM_ET.
     */
    public static String formatTimeStampWithAMPM (Date d, SimpleDateFormat format) {
        return format.format(d).replace("AM", "am").replace("PM", "pm");
    }

}
