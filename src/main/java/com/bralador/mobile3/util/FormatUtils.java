package com.bralador.mobile3.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text formatting for the screens: numbers, money and dates through Format, styled templates, and
 * showing or hiding the soft keyboard.
 */
public final class FormatUtils {

    /** Date and time of a news item; formatRelativeDate puts "today" in place of the day. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, h:mm a");

    private static final SimpleDateFormat DAY_HEADER = new SimpleDateFormat("EEEE, MMMM d, yyyy");

    private FormatUtils() {
    }

    public static String format(double value) {
        return Format.formatNumber(value);
    }

    public static String format(long value) {
        return Format.formatNumber(value);
    }

    /** Money with as many decimals as the value it is based on, e.g. formatMoney(12.5, 1.0). */
    public static String formatMoney(double value, double basedOn) {
        return Format.formatCurrency(value, basedOn);
    }

    public static String formatDate(long time) {
        return Format.DF_DATE.format(new Date(time));
    }

    public static String formatDate(Date date) {
        return date == null ? Format.NO_NUMBER : Format.DF_DATE.format(date);
    }

    /** A day heading such as "Monday, March 4, 2024". */
    public static String formatDayHeader(Date date) {
        return DAY_HEADER.format(date);
    }

    /** The date in the given format, with the day part replaced by the today text when it is today. */
    public static String formatRelativeDate(Date date, DateFormat dateFormat, Context context, int todayMsgId) {
        return Format.formatToday(date, dateFormat, context, todayMsgId);
    }

    /** Text without HTML markup and entities, trimmed; null gives "". */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Fills a template whose placeholders are %1, %2, ... with the values, each value styled with
     * the text appearance of the same index (when there is one). Empty or null values leave their
     * placeholder empty.
     */
    public static CharSequence formatWithStyles(Context context, String format, String[] values, int[] styles) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length() && Character.isDigit(format.charAt(i + 1))) {
                int end = i + 1;
                while (end < format.length() && Character.isDigit(format.charAt(end))) {
                    end++;
                }
                int index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                String value = (values != null && index >= 0 && index < values.length) ? values[index] : null;
                if (value != null) {
                    int start = sb.length();
                    sb.append(value);
                    if (styles != null && index >= 0 && index < styles.length && styles[index] != 0) {
                        sb.setSpan(new TextAppearanceSpan(context, styles[index]), start, sb.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                i = end;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb;
    }

    /** The same as formatWithStyles. */
    public static CharSequence formatStyled(Context context, String format, String[] values, int[] styles) {
        return formatWithStyles(context, format, values, styles);
    }

    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
