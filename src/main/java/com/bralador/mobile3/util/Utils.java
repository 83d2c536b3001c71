/*
 * Static helpers for this app's formatting and device tasks: they parse user-entered numbers,
 * format prices, changes, percentages, volumes and Eastern-time dates in US style, build styled
 * spannable text from %n templates, and load raw resources and bitmaps from resources, files or
 * the network. They also report device, store and build details and pick environment config
 * resources. The number formatters and date formats are shared static objects set up once by the
 * static blocks, so every call uses the same preconfigured instances. formatToday also reuses one
 * mutable pair of Calendar fields, which each call overwrites.
 */
package com.bralador.mobile3.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.bralador.mobile.util.MessageBus;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.cobrowse.FloatingScreenShareActionButton;
import com.bralador.mobile3.cobrowse.LorbeLioSession;
import com.bralador.xplat.core.BiometricType;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.XplatCoreLib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorbelio.io.screenshare.androidsdk.RcrsvSession;

/**
 * Formatting operations with requirements specific to this app.
 */
@Deprecated
public final class Utils {

    /**
     * Placeholder text that the formatters return for NaN or missing values instead of a number.
     */
    public static final String NO_NUMBER = "--";

    /**
     * Group 1 captures only the digits, so "%12" is token 12, and a "%" with no digit after it
     * stays as plain text.
     */
    public static final String SPAN_FORMATTER_STR = "%([0-9]+)";
    /**
     * Each format uses US month names and gets the New York zone in the static block below, so
     * output is in Eastern time whatever the device zone is; the quoted ET is literal text, not a
     * computed zone name.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final SimpleDateFormat dateFormatLong = new SimpleDateFormat("MMMM dd yyyy", Locale.US);
    public static final SimpleDateFormat dateFormatShort = new SimpleDateFormat("MMM dd yyyy", Locale.US);
    public static final SimpleDateFormat dateFormatTimeStamp = new SimpleDateFormat("MM/dd/yyyy, hh:mm aa 'ET'", Locale.US);
    public static final SimpleDateFormat dateFormatTimeStamp2 = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss 'ET'", Locale.US);
    /**
     * After the static block swaps in "a"/"p" markers, the time part renders like "2:15p ET"
     * rather than "2:15PM ET".
     */
    public static final SimpleDateFormat dateFormatNews = new SimpleDateFormat("MM/dd/yy h:mma 'ET'", Locale.US);
    public static final SimpleDateFormat dashboardNewsDateFormat = new SimpleDateFormat("h:mma 'ET' M/dd/yyyy ", Locale.US);
    public static final Pattern SPAN_FORMATTER = Pattern.compile(SPAN_FORMATTER_STR);

    /**
     * Static initialization runs in textual order, so the date format fields above already exist
     * when this block sets their zone.
     */
    static
    {
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateFormatLong.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateFormatShort.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateFormatTimeStamp.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateFormatTimeStamp2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateFormatNews.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dashboardNewsDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        // The symbols come from the news format with only the am/pm strings replaced and are
        // installed on both news formats. Every other format keeps the standard AM/PM markers.
        DateFormatSymbols dateFormatSymbols = dateFormatNews.getDateFormatSymbols();
        dateFormatSymbols.setAmPmStrings(new String[] { "a", "p" });
        dateFormatNews.setDateFormatSymbols(dateFormatSymbols);
        dashboardNewsDateFormat.setDateFormatSymbols(dateFormatSymbols);
    }

    /**
     * These run after the first static block and before the second. getInstance gives a grouped US
     * number format, so 1234.6 becomes "1,235" under INTEGER once the block below caps its
     * fraction digits.
     */
    private static final NumberFormat INTEGER = NumberFormat.getInstance(getAppLocale());
    private static final NumberFormat QTY_0_3 = NumberFormat.getInstance(getAppLocale());
    private static final NumberFormat PRICE_2_2 = NumberFormat.getInstance(getAppLocale());
    private static final NumberFormat PRICE_2_4 = NumberFormat.getInstance(getAppLocale());
    private static final NumberFormat PRICE_3_3 = NumberFormat.getInstance(getAppLocale());

    private static final NumberFormat CURRENCY_2_2 = NumberFormat.getCurrencyInstance(getAppLocale());
    private static final NumberFormat CURRENCY_2_4 = NumberFormat.getCurrencyInstance(getAppLocale());

    public static final String TAG = Utils.class.getSimpleName();

    /**
     * The minimum pads and the maximum rounds. PRICE_2_4 turns 1.5 into "1.50" and 1.23456 into
     * "1.2346", and CURRENCY_2_2 turns 12.3 into "$12.30".
     */
    static
    {
        INTEGER.setMinimumFractionDigits(0);
        INTEGER.setMaximumFractionDigits(0);
        QTY_0_3.setMinimumFractionDigits(0);
        QTY_0_3.setMaximumFractionDigits(3);
        PRICE_2_2.setMinimumFractionDigits(2);
        PRICE_2_2.setMaximumFractionDigits(2);
        PRICE_2_4.setMinimumFractionDigits(2);
        PRICE_2_4.setMaximumFractionDigits(4);
        PRICE_3_3.setMinimumFractionDigits(3);
        PRICE_3_3.setMaximumFractionDigits(3);
        CURRENCY_2_2.setMinimumFractionDigits(2);
        CURRENCY_2_2.setMaximumFractionDigits(2);
        CURRENCY_2_4.setMinimumFractionDigits(2);
        CURRENCY_2_4.setMaximumFractionDigits(4);
    }

    /**
     * Both calendars are shared by every formatToday call, which resets them each time before
     * comparing.
     */
    private static final Calendar TODAY = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
    private static final Calendar TARGET = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
    /**
     * Formats the date with the given format, and if it falls on the current New York calendar
     * day, replaces the leading date part with the string resource todayResourceId.
     */
    public static final String formatToday(Date date, DateFormat dateFormat, Context context, int todayResourceId)
    {
        TODAY.setTimeInMillis(System.currentTimeMillis());
        TARGET.setTime(date);

        StringBuilder result = new StringBuilder(dateFormat.format(date));

        // Day, month and year must all match; a same-day-of-month date in another month or year
        // keeps its formatted date.
        if ((TODAY.get(Calendar.DATE) == TARGET.get(Calendar.DATE))
            && (TODAY.get(Calendar.MONTH) == TARGET.get(Calendar.MONTH))
            && (TODAY.get(Calendar.YEAR) == TARGET.get(Calendar.YEAR)))
        {
            // The replaced prefix ends at the first comma, else at the first space, else it spans
            // the whole string. With the timestamp pattern, "MM/dd/yyyy, hh:mm aa ET" keeps ",
            // hh:mm aa ET" after the label.
            int firstPart = result.indexOf(",");
            if (firstPart == -1)
            {
                firstPart = result.indexOf(" ");
            }

            int lastPart = firstPart == -1 ? result.length() : firstPart;

            result.replace(0, lastPart, context.getString(todayResourceId));
        }

        return result.toString();
    }

    /**
     * Grouping commas are stripped first, so "1,234.50" gives 1234.5. Empty, null or unparseable
     * text gives 0 rather than an exception.
     */
    public static final double parseDouble(String amount)
    {
        if (TextUtils.isEmpty(amount))
        {
            return 0;
        }

        amount = amount.replaceAll(",", "");

        if(amount.equals(".")) //in cases where . is present and user clears the box i.e amount=. it will throw a NumberFormat exception, code below fixes that problem
        {
            amount = "0";
        }

        try
        {
            return Double.parseDouble(amount);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Unlike parseDouble, input other than empty or "." that is not a number throws
     * NumberFormatException to the caller.
     */
    public static final float parseFloat(String amount)
    {
        if (TextUtils.isEmpty(amount))
        {
            return 0;
        }

        amount = amount.replaceAll(",", "");

        if(amount.equals(".")) //in cases where . is present and user clears the box i.e amount=. it will throw a NumberFormat exception, code below fixes that problem
        {
            amount = "0";
        }

        return Float.parseFloat(amount);
    }

    /**
     * Only commas are removed, so text with a decimal point such as "12.5" throws
     * NumberFormatException.
     */
    public static final int parseInt(String amount)
    {
        if (TextUtils.isEmpty(amount))
        {
            return 0;
        }

        amount = amount.replaceAll(",", "");

        return Integer.parseInt(amount);
    }

    /**
     * Same rules as parseInt, with the range of a long.
     */
    public static final long parseLong(String amount)
    {
        if (TextUtils.isEmpty(amount))
        {
            return 0;
        }

        amount = amount.replaceAll(",", "");

        return Long.parseLong(amount);
    }

    public static final double nonNaN(double num)
    {
        return Double.isNaN(num) ? 0 : num;
    }

    /**
     * Null passes through unchanged instead of throwing.
     */
    public static final String trim(String sourceString)
    {
        return sourceString == null ? sourceString : sourceString.trim();
    }

    /**
     * The value serves as its own significance, so amounts under 1 in magnitude show up to four
     * decimals: 0.1234 gives "$0.1234", while 12.3456 gives "$12.35".
     */
    public static final String formatCurrency(double currency)
    {
        return formatCurrency(currency, currency);
    }

    public static final String formatCurrency(double currency, double matchSig)
    {
        if (Double.isNaN(currency)) {
            return NO_NUMBER;
        }

        NumberFormat format = CURRENCY_2_2;
        // matchSig lets a caller format one amount at the precision chosen for a related amount.
        if (Math.abs(matchSig) < 1)
        {
            format = CURRENCY_2_4;
        }

        return format.format(currency);
    }

    /**
     * The sign moves into accounting-style brackets: -2.5 gives "(2.50%)" and 2.5 gives "2.50%".
     * NaN still yields "--%" via formatNumber.
     */
    public static String formatCurrencyPercentage(double percent) {
        String currencyPercent = formatPercentage(Math.abs(percent));

        if (percent < 0) {
            currencyPercent = "(" + currencyPercent + ")";
        }

        return currencyPercent;
    }

    /**
     * Thresholds are strict, so exactly 1000 prints "1000". Thousands use integer division without
     * a decimal, so 1500 gives "1K", while 1,500,000 gives "1.5M".
     */
    public static final String formatShortNumber(long value) {
        if (value > 1000000000) {
            return String.format("%.1fB", value/1000000000d);
        } else if (value > 1000000) {
            return String.format("%.1fM", value/1000000d);
        } else if (value > 1000) {
            return String.format("%dK", value/1000);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Whole quantities show no decimals: 10 gives "10", 2.5 gives "2.5" and 0.12345 gives "0.123".
     */
    public static final String formatQuantity(double quantity)
    {
        return QTY_0_3.format(quantity);
    }

    public static final String formatChange(double number, double matchSig, boolean showPlusSign)
    {
        if (Double.isNaN(number))
        {
            return NO_NUMBER;
        }

        NumberFormat format = PRICE_2_2;
        // Only a negative matchSig switches to four decimals. The sign of matchSig is the selector
        // here, unlike formatCurrency, which compares magnitudes.
        if (matchSig < 0)
        {
            format = PRICE_2_4;
        }

        String changeNumber = format.format(number);

        // Zero and negative values never get a plus; a negative value keeps the minus sign from
        // the formatter.
        if (showPlusSign && number > 0) {
            changeNumber = "+" + changeNumber;
        }

        return changeNumber;
    }

    /**
     * Always two decimals plus a percent sign: 1.234 with showPlusSign gives "+1.23%".
     */
    public static final String formatChangePct(double number, boolean showPlusSign)
    {
        if (Double.isNaN(number))
        {
            return NO_NUMBER;
        }

        NumberFormat format = PRICE_2_2;

        String result = format.format(number);

        if (showPlusSign && number > 0) {
            result = "+" + result;
        }

        return result + "%";
    }

    public static final String formatPrice(double number)
    {
        NumberFormat format = PRICE_2_4;

        return format.format(number);
    }

    public static final String formatNumber(double number)
    {
        // -999 is treated as the missing-value marker alongside NaN and shows as "--".
        if (Double.isNaN(number) || -999 == number)
        {
            return NO_NUMBER;
        }
        else
        {
            return PRICE_2_2.format(number);
        }
    }

    public static final String formatNumber3(double number)
    {
        return PRICE_3_3.format(number);
    }

    /**
     * Four decimals apply only when the magnitude of matchSig lies strictly between 0.00001 and
     * 0.9999, so a zero or tiny significance keeps two decimals.
     */
    public static final String formatNumber(double number, double matchSig)
    {
        NumberFormat format = PRICE_2_2;

        if (Math.abs(matchSig) < 0.9999f && Math.abs(matchSig) > 0.00001f)
        {
            format = PRICE_2_4;
        }

        return format.format(number);
    }

    public static final String formatNumber(long number)
    {
        return INTEGER.format(number);
    }

    /**
     * Rounds to a whole number with grouping: 1234.6 gives "1,235".
     */
    public static final String formatInt(double number)
    {
        return INTEGER.format(number);
    }

    public static String formatPercentage(double percentage)
    {
        return formatPercentage(percentage, false);
    }

    /**
     * whole rounds to an integer (12.6 gives "13%"); otherwise two decimals are used (12.6 gives
     * "12.60%").
     */
    public static String formatPercentage(double percentage, boolean whole)
    {
        if (whole)
        {
            return formatInt(percentage) + "%";
        }
        else
        {
            return formatNumber(percentage) + "%";
        }
    }

    /**
     * A null date gives null here and in formatShortDate, whereas the timestamp and news
     * formatters below return an empty string.
     */
    public static final String formatStandardDate(Date date)
    {
        if (date != null)
        {
            return dateFormat.format(date);
        }

        return null;
    }

    /**
     * The millis are epoch milliseconds rendered in New York time.
     */
    public static final String formatStandardDate(long millis)
    {
        Date d = new Date();
        d.setTime(millis);
        return dateFormat.format(d);
    }

    public static final String formatLongDate(Date date)
    {
        return dateFormatLong.format(date);
    }

    public static final String formatShortDate(Date date)
    {
        if (date != null)
        {
            return dateFormatShort.format(date);
        }

        return null;
    }

    /**
     * Null yields an empty string so the result can be placed straight into a text field.
     */
    public static final String formatTimeStamp(Date date)
    {
        if (date != null)
        {
            return dateFormatTimeStamp.format(date);
        }

        return "";
    }

    public static final String formatNewsDate(Date date)
    {
        if (date != null)
        {
            return dateFormatNews.format(date);
        }

        return "";
    }

    public static final String formatDashboardNewsDate(Date date)
    {
        if (date != null)
        {
            return dashboardNewsDateFormat.format(date);
        }

        return "";
    }

    /**
     * The locale is fixed to US rather than the device locale, and the static NumberFormat fields
     * are built with it during class initialization.
     */
    public static Locale getAppLocale()
    {
        return Locale.US;
    }

    /**
     * Reads the whole raw resource as text with the platform default charset. Any failure is
     * logged and gives null, and the finally block closes the stream even after the successful
     * return.
     */
    public static final String getRawAsString(Context context, int id)
    {
        InputStream inputstream = null;
        try
        {
            inputstream = context.getResources().openRawResource(id);

            Reader in = new InputStreamReader(inputstream);

            return CharStreams.toString(in);
        }
        catch (Exception e)
        {
            Log.e("getRawAsString", e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (inputstream != null)
                {
                    inputstream.close();
                }
            }
            catch (IOException e)
            {
                Log.e("getRawAsString", e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * Zero shows the placeholder. Below 100,000 the full grouped number shows (99,999 gives
     * "99,999"); above that it is scaled with one decimal: 250,000 gives "250.0K" and 1,234,567
     * gives "1.2M".
     */
    public static String volumeFormat(long volume)
    {
        if (volume == 0)
        {
            return "--";
        }
        else if (volume < 100000)
        {
            DecimalFormat format = new DecimalFormat("#,###");
            return format.format(volume);
        }
        else if (volume < 1000000)
        {
            return String.format("%.1fK", volume / 1000.0d);
        }
        else if (volume < 1000000000)
        {
            return String.format("%.1fM", volume / 1000000.0d);
        }
        else
        {
            return String.format("%.1fB", volume / 1000000000.0d);
        }
    }

    /**
     * Applies the text appearance style to a fresh anti-aliased, subpixel TextPaint, so callers
     * can measure or draw text with that style's size, color and typeface without a TextView.
     */
    public static TextPaint resolveTextAppearance(Context context, int resId)
    {
        TextAppearanceSpan span = new TextAppearanceSpan(context, resId);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        span.updateDrawState(paint);

        return paint;
    }

    public static void showInputMethod(final View view)
    {
        // Hidden or null views are skipped, because a synthetic tap on them would not bring up the
        // keyboard.
        if (view == null || view.getVisibility() != View.VISIBLE)
        {
            return;
        }

        // After a 100 ms delay on the MessageBus handler, a down and an up touch at the view's
        // origin are dispatched, so the view reacts as if the user had tapped it.
        MessageBus.getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                long time = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    /**
     * token is the window token of the view that owns the input.
     */
    public static void hideInputMethod(Activity activity, IBinder token)
    {
        // Check to see if the input method field is active and dismiss if so
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // isActive() with no arguments reports whether any view is currently served by the input
        // method, so no hide request is sent when none is.
        if (mgr != null && mgr.isActive())
        {
            mgr.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Formats a message by replacing tokens with the styled texts provided
     *
     * @param messageFormat String message containing placeholders of type %\d where positive integers are valid tokens. The token value must be at least 1.
     * @param texts Array containing text elements used to replace placeholders. Token n is replaced by element n - 1.
     * @param textStyles Text appearance style resource ids, indexed like the text array.
     * @return a spannable string with format replacements applied.
     */
    public static final SpannableString simpleFormatWithTextApperances(Context context, String messageFormat, String[] texts, int[] textStyles)
    {
        // Builds one TextAppearanceSpan per style id, in the same order as the texts, then
        // delegates all placement to simpleFormatWithCharacterStyles.
        TextAppearanceSpan[] styles = new TextAppearanceSpan[textStyles.length];
        for(int i = 0; i < textStyles.length; i++)
            styles[i] = new TextAppearanceSpan(context, textStyles[i]);

        return simpleFormatWithCharacterStyles(messageFormat, texts, styles);
    }
    /**
     * Formats a message by replacing tokens with the styled texts provided
     *
     * @param messageFormat String message containing placeholders of type %\d where positive integers are valid tokens. The token value must be at least 1.
     * @param texts Array containing text elements used to replace placeholders. Token n is replaced by element n - 1.
     * @param textStyles CharacterStyle array containing styles that will be applied to the text elements, indexed like the text array.
     * @return a spannable string with format replacements applied.
     */
    public static final SpannableString simpleFormatWithCharacterStyles(String messageFormat, String[] texts, CharacterStyle[] textStyles)
    {
        // The builder capacity is only an estimate of 16 characters per inserted text; it grows if
        // needed.
        StringBuilder builder = new StringBuilder(messageFormat.length() + (texts.length * 16));

        Matcher matcher = SPAN_FORMATTER.matcher(messageFormat);

        int tokenCount = 0;
        // The first pass only counts tokens so the position arrays can be sized; reset rewinds the
        // matcher for the second pass.
        while(matcher.find()) { tokenCount++; }
        matcher.reset();

        int[] indicies = new int[tokenCount]; //contains the index of the text in the text array that matches the token repersented by the entry
        int[] spanStart = new int[tokenCount]; //start position for each token
        int[] spanEnd = new int[tokenCount]; //end position for each token

        int end = matcher.regionStart();
        // The second pass copies literal text between tokens and records where each inserted text
        // lands. For "Pay %1 by %2" with texts "$5" and "Friday", the result is "Pay $5 by Friday"
        // with spans [4,6) and [10,16).
        for(int i = 0; matcher.find(); i++)
        {
            int start = matcher.start();

            if(start != end)
                builder.append(messageFormat.substring(end, start));

            // The token number is one-based, so "%1" picks texts[0]; a token beyond the array
            // length throws ArrayIndexOutOfBoundsException.
            indicies[i] = Utils.parseInt(matcher.group(1))-1;
            spanStart[i] = builder.length();
            spanEnd[i] = spanStart[i] + texts[indicies[i]].length();

            builder.append(texts[indicies[i]]);

            end = matcher.end();
        }

        // Any literal tail after the last token, or the whole message when it has no tokens, is
        // copied unchanged.
        if(end != matcher.regionEnd())
            builder.append(messageFormat.substring(end));

        SpannableString formattedText = new SpannableString(builder.toString());
        // Each span uses the style at the same index as its text. INCLUSIVE_EXCLUSIVE means later
        // insertions at a span's start are styled and insertions at its end are not.
        for(int i = 0; i < tokenCount; i++)
            formattedText.setSpan(textStyles[indicies[i]], spanStart[i], spanEnd[i], Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return formattedText;
    }

    /**
     * Undecodable bytes give null. Otherwise the image is scaled to the minimum size of a drawable
     * resource, which ignores the original aspect ratio.
     */
    public static Bitmap createThumbnail(byte[] imageBytes, Context context)
    {
        Bitmap returnImg = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (returnImg != null)
        {
            Drawable bounds = context.getResources().getDrawable(R.drawable.ic_check_deposit_front, null);

            // scale the captured image to the size of the bounds drawable
            int targetHeight = bounds.getMinimumHeight();
            int targetWidth = bounds.getMinimumWidth();

            Bitmap newImg = Bitmap.createScaledBitmap(returnImg, targetWidth, targetHeight, false);
            // createScaledBitmap can return the same bitmap when the size already matches, so the
            // original is recycled only when a new one was made.
            if (newImg != returnImg) returnImg.recycle();

            returnImg = newImg;
        }

        return returnImg;
    }

    /**
     * Returns null after logging when the file does not exist. Read errors propagate as
     * IOException, while the stream is closed in the finally block either way.
     */
    public static Bitmap createThumbnail(String path, int thumbWidth) throws IOException
    {
        File f = new File(path);
        if(!f.exists())
        {
            TDALog.e(TAG, "Can't find image file.");
            return null;
        }

        FileInputStream in = null;
        try
        {
            // The whole file is read into one array sized from the file length, looping because a
            // single read may return fewer bytes than requested.
            byte[] data = new byte[(int) f.length()];
            in = new FileInputStream(f);

            int j = 0;
            while (j < data.length)
            {
                j += in.read(data, j, data.length - j);
            }

            Bitmap returnImg = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (returnImg != null && thumbWidth > 0)
            {
                // The height keeps the aspect ratio: a 1600x1200 image with thumbWidth 400 gives
                // ratio 0.25 and a 400x300 thumbnail. A thumbWidth of zero or less returns the
                // decoded image unscaled.
                float imageRatio = thumbWidth / (float)returnImg.getWidth();
                int height = (int)(returnImg.getHeight() * imageRatio);

                // scale the captured image to target width (maintaining proportions)
                Bitmap scaledImage = Bitmap.createScaledBitmap(returnImg, thumbWidth, height, false);
                if (scaledImage != returnImg) returnImg.recycle();

                returnImg = scaledImage;
            }

            return returnImg;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    Util.devNull(e);
                }
            }
        }
    }

    /**
     * Only http and https URLs are fetched, matched case-insensitively; anything else, a bad URL,
     * a network error or undecodable data gives null.
     */
    public static final Bitmap readBitmapFromNetwork(String imageUrl)
    {
        if (!imageUrl.toLowerCase().startsWith("http://") && !imageUrl.toLowerCase().startsWith("https://"))
        {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        try
        {
            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            // One-second connect and read timeouts keep a slow image host from blocking the caller
            // for long.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestProperty("Accept", "image/*");

            // The instrumentation callbacks bracket the connection so the request is recorded:
            // before sending, after sending, or as a network error.
            InstrumentationCallbacks.requestAboutToBeSent(conn);
            try
            {
                conn.connect();
                InstrumentationCallbacks.requestSent(conn);
            }
            catch (IOException e)
            {
                // The error is reported to the instrumentation and then rethrown, so the outer
                // IOException handler still logs it and null is returned.
                InstrumentationCallbacks.networkError(conn, e);
                throw e;
            }

            inputStream = InstrumentationCallbacks.getInputStream(conn);
            bis = new BufferedInputStream(inputStream);

            bitmap = BitmapFactory.decodeStream(bis);
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "Bad URL", e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Could not get remote image", e);
        }
        finally
        {
            // Both the raw stream and its buffer wrapper are closed; an error on close is only
            // logged as a warning.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (bis != null)
                {
                    bis.close();
                }
            }
            catch (IOException e)
            {
                TDALog.w(TAG, "Error closing stream.");
            }
        }

        return bitmap;
    }

    /**
     * Despite the parameter name, scheme is compared with the URI host. The last path segment is
     * returned only when the intent has data and the host matches exactly; otherwise the result is
     * null.
     */
    public static String getDataParam(Intent intent, String scheme)
    {
        if (intent != null)
        {
            Uri data = intent.getData();
            if (data != null)
            {
                if (scheme.equals(data.getHost()))
                {
                    return data.getLastPathSegment();
                }
            }
        }

        return null;
    }

    public static boolean isAmazon()
    {
        // Exact, case-sensitive comparison with the device manufacturer string.
        return Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Scans the installed packages for any of the three store package names. Any exception during
     * the lookup counts as no store being available.
     */
    public static boolean isMarketAvailable(Context context)
    {
        try
        {
            List<PackageInfo> packs = context.getApplicationContext().getPackageManager()
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            for (PackageInfo p : packs)
            {
                if (p.packageName.equals("com.google.market") || p.packageName.equals("com.google.vending")
                    || p.packageName.equals("com.android.vending"))
                {
                    return true;
                }
            }

        }
        catch (Exception e)
        {
            Util.devNull(e);
        }

        return false;
    }

    /**
     * The prefix is chosen in order: a manufacturer-specific store page on matching devices, a web
     * store page when no store app is installed, else the store app deep-link scheme. The package
     * name is appended unencoded.
     */
    public static String getUpgradeURL(Context context, String packageName)
    {
        StringBuilder market = new StringBuilder();

        if (isAmazon())
        {
            market.append("http://www.amazon.com/gp/mas/dl/android?p=");
        }
        else if (!isMarketAvailable(context))
        {
            market.append("https://play.google.com/store/apps/details?id=");
        }
        else
        {
            market.append("market://details?id=");
        }

        market.append(packageName);

        return market.toString();
    }

    public static String getAppVersion(Context context)
    {
        return Util.getAppVersion(context);
    }

    /**
     * Only the first character of the version string is returned, so "7.4.1" gives "7". A null or
     * empty version gives "".
     */
    public static String getAppMajorVersion(Context context)
    {
        if (!Strings.isNullOrEmpty(getAppVersion(context)))
        {
            return getAppVersion(context).substring(0, 1);
        }

        return "";
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getBrand()
    {
        return Build.BRAND;
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getApiLevel()
    {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Returns the operator name of the currently registered network as reported by
     * TelephonyManager.
     */
    public static String getCarrier(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * The Xtify tag for one of the XtifyConstants tag names: the name followed by this device's
     * value, e.g. "TDAM_AndroidBrand:google". Device and build type are phone or tablet by the
     * screen size; unknown names get no value.
     */
    public static String getXtifyValue(String tag, Context context)
    {
        // The masked size class is compared with LARGE, so both large and xlarge screens count as
        // tablets.
        boolean tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        String value;
        switch (tag)
        {
            case XtifyConstants.DEVICE_TYPE: value = tablet ? XtifyConstants.ANDROID_TABLET : XtifyConstants.ANDROID_PHONE; break;
            case XtifyConstants.DEVICE_MODEL: value = getDeviceModel(); break;
            case XtifyConstants.MANUFACTURER: value = getManufacturer(); break;
            case XtifyConstants.BRAND: value = getBrand(); break;
            case XtifyConstants.CARRIER: value = getCarrier(context); break;
            case XtifyConstants.APP_VERSION: value = getAppVersion(context); break;
            case XtifyConstants.BUILD_TYPE: value = tablet ? XtifyConstants.TABLET_BUILD : XtifyConstants.PHONE_BUILD; break;
            case XtifyConstants.OS_VERSION: value = getOSVersion(); break;
            case XtifyConstants.APP_MAJOR_VERSION: value = getAppMajorVersion(context); break;
            case XtifyConstants.API_LEVEL: value = getApiLevel(); break;
            case XtifyConstants.LOGGED_IN: value = XtifySettings.hasLoggedIn() ? "Yes" : "No"; break;
            default: value = ""; break;
        }
        // The value is appended with no separator, so any separator must be part of the tag
        // constant itself.
        return tag + value;
    }

    /**
     * Maps an environment name to its raw config resource. "apis" and any unrecognized name both
     * fall through to the production config.
     */
    public static int getXplatConfigFile(String env)
    {
        switch (env)
        {
            case "apis-pte":
                return R.raw.xplat_config_pte;
            case "apis-ste01":
                return R.raw.xplat_config_ste01;
            case "apis-ste02":
                return R.raw.xplat_config_ste02;
            case "apis-ste03":
                return R.raw.xplat_config_ste03;
            case "apis-ste04":
                return R.raw.xplat_config_ste04;
            case "apis-ste05":
                return R.raw.xplat_config_ste05;
            case "apis-ste06":
                return R.raw.xplat_config_ste06;
            case "apis-ste07":
                return R.raw.xplat_config_ste07;
            case "apis-ste08":
                return R.raw.xplat_config_ste08;
            case "apis-tx":
                return R.raw.xplat_config_tx;
            case "apis-ed":
                return R.raw.xplat_config_ed;
            case "apisb":
                return R.raw.xplat_config_beta;
            case "apis-dev":
                return R.raw.xplat_config_dev;
            case "apis-fake":
                return R.raw.xplat_config_fake;
            case "apis":
            default:
                return R.raw.xplat_config_prod;
        }
    }

    /**
     * Returns -1 when the environment has no alert config override, so callers can tell that no
     * override exists.
     */
    public static int getXplatConfigFileAlertOverride(String env)
    {
        switch (env)
        {
            case "alerts-ste01":
                return R.raw.xplat_config_alerts_ste01;
            case "alerts-ste02":
                return R.raw.xplat_config_alerts_ste02;
            case "alerts-ste03":
                return R.raw.xplat_config_alerts_ste03;
            case "alerts-ste04":
                return R.raw.xplat_config_alerts_ste04;
            case "alerts-ste06":
                return R.raw.xplat_config_alerts_ste06;
            case "alerts-ste07":
                return R.raw.xplat_config_alerts_ste07;
        }

        return -1;
    }

    /**
     * Only one environment has an override; every other name gives -1.
     */
    public static int getXplatConfigFilePaperfreeOverride(String env)
    {
        switch (env)
        {
            case "paperfree-ste01":
                return R.raw.xplat_config_paperfree_ste01;
        }

        return -1;
    }

    /**
     * Returns the enum constant names in list order, one per element.
     */
    public static String[] getIdentityTypeValues(List<IdentityType> types)
    {
        String[] typeStrings = new String[types.size()];
        for (int i = 0; i < types.size(); i++)
        {
            typeStrings[i] = types.get(i).name();
        }

        return typeStrings;
    }

    /**
     * Each slot gets the localized description for its type. A type outside the four handled here
     * leaves null at its index.
     */
    public static String[] getIdentityTypeDescription(Context context, List<IdentityType> types, BiometricType biometricType)
    {
        String[] typeStrings = new String[types.size()];
        for (int i = 0; i < types.size(); i++)
        {
            if (types.get(i) == IdentityType.BIOMETRIC)
            {
                typeStrings[i] = context.getString(R.string.biometrics_type_desc);
            }
            else if (types.get(i) == IdentityType.PASSWORD)
            {
                typeStrings[i] = context.getString(R.string.password_type_desc);
            }
            else if (types.get(i) == IdentityType.LOGIN)
            {
                typeStrings[i] = context.getString(R.string.login_type_desc);
            }
            else if (types.get(i) == IdentityType.PIN)
            {
                typeStrings[i] = context.getString(R.string.pin_type_desc);
            }
        }

        return typeStrings;
    }

    /**
     * PASSWORD and any other type share the default text, and a null type throws
     * NullPointerException at the switch.
     */
    public static String getIdentityTypeDisplayValue(IdentityType type)
    {
        switch (type)
        {
            case LOGIN:
                return "User ID and password";
            case BIOMETRIC:
                return "Biometric (fingerprint or face unlock)";
            case PIN:
                return "PIN";
            case PASSWORD:
            default:
                return "Password only";
        }
    }

    /**
     * The span array is captured before the loop, so replacement spans set during the loop are not
     * revisited. Each replacement covers the same range and URL as the span it replaces.
     */
    public static void removeUnderlines(Spannable p_Text)
    {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
        for (URLSpan span : spans)
        {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    /**
     * Builds a one-entry map under "authentication" from the stored unlock validation method.
     * LOGIN and any type not matched above both map to "userpwd".
     */
    public static HashMap<String, String> getLoginAttributesForLocalytics()
    {
        HashMap<String, String> attributes = new HashMap<>();
        IdentityType type = XplatCoreLib.getXplatCore().getSettingsApi().getAuthSettings().getUnlockValidationMethod();

        if (type == IdentityType.BIOMETRIC)
        {
            attributes.put("authentication", "bio");
        }
        else if (type == IdentityType.PASSWORD)
        {
            attributes.put("authentication", "pwd");
        }
        else if (type == IdentityType.PIN)
        {
            attributes.put("authentication", "pin");
        }
        else
        {
            attributes.put("authentication", "userpwd");
        }

        return attributes;
    }

    /**
     * Acts only while a screen-share session has started and the floating button does not report
     * the screen hidden; otherwise the call does nothing.
     */
    public static void toggleScreenShare(boolean hide) {
        if (LorbeLioSession.Companion.screenShareSessionStarted()) {
            if (!FloatingScreenShareActionButton.Companion.getScreenHidden()) {
                if (hide) {
                    RcrsvSession.getSessionObject().hideScreen();
                } else {
                    RcrsvSession.getSessionObject().showScreen();
                }
            }
        }
    }
}
