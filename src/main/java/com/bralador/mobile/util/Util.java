/*
 * Static helpers for option-symbol parsing, Eastern-time date checks, null-tolerant comparisons,
 * resource and network loading, bitmap scaling and inline icons in text. The date helpers share
 * the EST zone through getCalendar, so isToday and removeTime(Date) agree on where a day starts.
 * The symbol helpers all read the character just before the first '_' to classify an option, with
 * '7' and '8' as the mini markers. Everything is stateless apart from the public static flags,
 * which callers set before use.
 */
package com.bralador.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.io.CharStreams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class Util {

  /**
   * Zone used by getCalendar, so every calendar it returns, and every day boundary in isToday and
   * removeTime(Date), is New York time.
   */
  public static TimeZone EST = TimeZone.getTimeZone("America/New_York");

  public static boolean TEST_BUILD;

  public static boolean TEST_ENV;

  public static final String miniAppender = "7";

  public static String PROTOCOL = "tdamobile";

  public static final void println(String buffer) {
    // Output is printed only while TEST_BUILD is true; otherwise the call does nothing.
    if (TEST_BUILD) System.out.println(buffer);
  }

  // symbol will either be TDA_Symbol or TDA_SymbolX
  // TDA_Symbol may also be TDA_Symbol35.5C
  public static final String removeSuffixFromSymbol(String symbol) {
    // Without '_' the symbol is returned unchanged; with one, the part before the first '_' must
    // be non-empty or charAt(-1) throws. Example: "ABC7_X" gives "ABC7", then the trailing digit
    // is dropped to give "ABC".
    if (symbol.contains("_")) {
      String[] parts = symbol.split("_");
      symbol = parts[0];
      int lastIdx = symbol.length() - 1;
      if (Character.isDigit(symbol.charAt(lastIdx))) symbol = symbol.substring(0, lastIdx);
    }
    return symbol;
  }

  public static final boolean isNonStandardOption(String targetSymbol) {
    if (targetSymbol == null || targetSymbol.isEmpty()) return false;
    String[] parts = targetSymbol.split("_");
    String noSymbol = parts[0];
    // Because parts[0] is a prefix of targetSymbol, this is the last character before the first
    // '_', or the last character overall when there is none. Example: "ABC8_X" reads '8' and
    // returns true.
    char c = targetSymbol.charAt(noSymbol.length()-1);
    return Character.isDigit(c);
  }

  public static final char miniStd = '7';
  public static final char miniNonStd = '8';

  /** Returns {standard, mini-option} flags based on the character before the first '_',
   *  or null if the symbol has no such character.
   */
  public static final boolean[] characterizeOption(String targetSymbol, boolean[] ret) {
    int idx = targetSymbol.indexOf('_');
    if (idx <= 0) return null;
    // Reusing a caller-supplied array avoids an allocation; its contents are always overwritten.
    if (ret == null) ret = new boolean[2];
    ret[0] = true;  // standard
    ret[1] = false; // mini-option
    char c = targetSymbol.charAt(idx-1);
    if (c == miniStd) {
      ret[0] = true;  // standard
      ret[1] = true; // mini-option
    } else if (c == miniNonStd) {
      ret[0] = false;
      ret[1] = true; // mini-option
    } else if (Character.isDigit(c)) {
      ret[0] = false;
      ret[1] = false;
    }
    return ret;
  }

  /** Assumes the symbol is an option; checks whether the character before the '_' is '7'.
   */
  public static final boolean isMiniOption(String targetSymbol) {
    String padded;
    // With no '_' the last character of the whole symbol is tested.
    if (targetSymbol.contains("_")) {
      String[] tokens = targetSymbol.split("_");
      padded = tokens[0];
    } else {
      padded = targetSymbol;
    }
    String lastCharacter = String.valueOf(padded.charAt(padded.length()-1));
    return lastCharacter.equals(miniAppender);
  }

  public static Calendar getCalendar() {
    return Calendar.getInstance(EST);
  }

  public static boolean isToday(long targetTimeMillis) {
    Calendar targetC = getCalendar();
    Calendar nowC = getCalendar();
    targetC.setTimeInMillis(targetTimeMillis);
    nowC.setTimeInMillis(System.currentTimeMillis());
    // Both instants are cut to midnight in EST, so the result is true only when they fall on the
    // same Eastern calendar day.
    Date targetD = removeTime(targetC.getTime());
    Date nowD = removeTime(nowC.getTime());
    return targetD.equals(nowD);
  }

  public static boolean isSameDate(Calendar cal1, Calendar cal2) {
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
        && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
        && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
  }

  public static boolean isSameDate(Date one, Date two) {
    // These calendars use the device default zone, not EST, so near midnight this can disagree
    // with isToday.
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(one);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(two);
    return isSameDate(cal1, cal2);
  }

  public static void removeTime(Calendar cal) {
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }

  public static Date removeTime(Date targetD) {
    Calendar cal = getCalendar();
    cal.setTime(targetD);
    removeTime(cal);
    return cal.getTime();
  }

  public static void gotoUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(url));
    context.startActivity(intent);
  }

  /**
   * Mutates from, which ends at or after to. The count is at least 1 even if from already follows
   * to. Example: from Jan 1, to Jan 4, day steps of 1: Jan 2 (1), Jan 3 (2), Jan 4 (3), returns 3.
   */
  public static int getDateFieldCount(int field, int interval, Calendar from, Calendar to) {
    // A negative interval is treated as positive so the loop moves forward and can end.
    interval = Math.abs(interval);
    int count = 1;
    from.add(field, interval);
    while (from.before(to)) {
      from.add(field, interval);
      count += 1;
    }
    return count;
  }

  public static int compareDouble(Double src, Double target) {
    // Nulls sort last: non-null src against null target gives -1, and a null src gives 1, even
    // when both are null.
    if (src == null || target == null) {
      if (src != null) {
        return -1;
      } else {
        return 1;  // !src
      }
    }

    return Double.compare(src, target);
  }

  public static int compareString(String src, String target) {
    if (src == null || target == null) {
      if (src != null) {
        return -1;
      } else {
        return 1;  // !src
      }
    }

    // Case is ignored, so "abc" and "ABC" compare as equal.
    return src.compareToIgnoreCase(target);
  }

  public static int compareDate(Date src, Date target) {
    if (src == null || target == null) {
      if (src != null) {
        return -1;
      } else {
        return 1;  // !src
      }
    }

    return src.compareTo(target);
  }

  public static boolean isEmptyList(List<?> list) {
    return (list == null || list.isEmpty());
  }

  public static void toss(String msg) {
    try {
      throw new Exception(msg);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getRawAsString(Context ctx, int resId) {
    // get the input stream of the resource
    InputStream in = null;
    // Any failure, including a missing resource or bad encoding, is logged and ends in the null
    // return below; the stream is closed in every case.
    try {
      in = ctx.getResources().openRawResource(resId);
      // create an input stream reader from the input stream
      InputStreamReader inputStreamReader = new InputStreamReader(in, "utf-8");
      // return a string containing the string representation of the template
      return CharStreams.toString(inputStreamReader);
    } catch (Exception e) {
      Log.e("getRawAsString", e.getMessage(), e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e("getRawAsString", e.getMessage(), e);
        }
      }
    }
    return null;
  }

  public static String getAttrFromHtml(String html, String attr) {
    String attrKey = attr + "=\"";
    int start = html.indexOf(attrKey);
    if (start != -1) {
      // A closing quote must follow the value, or end is -1 and substring throws. Example: html
      // `<a href="x">` with attr "href" returns "x".
      int end = html.indexOf('"', start + attrKey.length());
      return html.substring(start + attrKey.length(),  end);
    }
    return null;
  }

  public static final Bitmap readBitmapFromNetwork(String address) {
    // sanity check
    if (!address.toLowerCase().startsWith("http://") && !address.toLowerCase().startsWith("https://")) {
      return null;
    }

    Bitmap b = null;
    InputStream in = null;
    BufferedInputStream buf = null;
    try {
      URL url = new URL(address);
      URLConnection urlConnection = url.openConnection();
      // Connect and read are each limited to one second, so a slow host gives null rather than
      // blocking long.
      urlConnection.setConnectTimeout(1000);
      urlConnection.setReadTimeout(1000);
      urlConnection.setRequestProperty("Accept", "image/*");
      InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
      try {
        urlConnection.connect();
        InstrumentationCallbacks.requestSent(urlConnection);
      } catch (IOException e) {
        InstrumentationCallbacks.networkError(urlConnection, e);
        // Rethrown after the instrumentation is told of the error, so the outer handler logs it
        // and null is returned.
        throw e;
      }
      in = InstrumentationCallbacks.getInputStream(urlConnection);
      buf = new BufferedInputStream(in);
      // Null if the response body is not a decodable image.
      b = BitmapFactory.decodeStream(buf);

    } catch (MalformedURLException mue) {
      Log.e("Util.readBitmap", "Bad URL", mue);
    } catch (IOException ioe) {
      Log.e("Util.readBitmap", "Could not get remote image", ioe);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (buf != null) {
          buf.close();
        }
      } catch (IOException e) {
        TDALog.w("Util.readBitmap", "Error closing stream.");
      }
    }
    return b;
  }

  public static Bitmap createThumbnail(String filePath, int width) throws IOException {
    File photo = new File(filePath);
    if (!photo.exists()) {
      return null;
    }

    FileInputStream fis = null;
    Bitmap bitmap = null;
    try {
      // The whole file is read into memory, sized from the file length.
      byte[] blob = new byte[(int) photo.length()];
      fis = new FileInputStream(photo);
      int total = 0;
      while (total < blob.length) {
        total += fis.read(blob, total, blob.length - total);
      }
      bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
      if (bitmap != null && width > 0) {
        int originalW = bitmap.getWidth();
        // Height keeps the aspect ratio: 800x600 scaled to width 200 gives scale 0.25 and 200x150.
        float scale = width / (float) originalW;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, (int) (bitmap.getHeight() * scale), false);
        // The original is recycled only when a distinct bitmap came back, so the returned bitmap
        // is never a recycled one.
        if (scaled != bitmap) bitmap.recycle();
        bitmap = scaled;
      }
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ioe) {
        }
      }
    }
    return bitmap;
  }

  public static CharSequence getStringWithIcon(Context ctx, int id, float scaleDPI) {
    String text = ctx.getString(id);
    final String tag = "[@drawable/";
    int start = text.indexOf(tag);
    int drawableId = 0;
    if (start != -1) {
      int end = text.indexOf(']', start);
      String drawableName = text.substring(text.indexOf('/', start) + 1,  end);
      // The tag is replaced by one space at index start, which the image span later covers.
      // Example: "Tap [@drawable/ic_star] now" becomes "Tap   now" with ic_star over the middle
      // space.
      text = text.substring(0, start) + " " + text.substring(end + 1);
      drawableId = ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());
    }
    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    // With no tag, or an unknown drawable name, drawableId stays 0 and plain text is returned.
    Drawable d = drawableId != 0 ? ctx.getResources().getDrawable(drawableId) : null;
    if (d != null) {
      // Intrinsic size is multiplied by scaleDPI to fit the text density.
      d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scaleDPI), (int) (d.getIntrinsicHeight() * scaleDPI));
      ssb.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    return ssb;
  }

  public static String getAppVersion(Context ctx) {
    String version = "";
    try {
      PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException nnfe) {
      // A missing package leaves the empty-string default.
      devNull(nnfe);
    }
    return version;
  }

  public static int getRandomNumber() {
    // Yields 0 to 9998; values up to 1000 are lifted by 1000, so results lie in 1000 to 9998.
    // Example: 500 becomes 1500.
    int rand = (int) (Math.random() * 9999.0);
    if (rand <= 1000) {
      rand += 1000;
    }
    return rand;
  }

  public static final void devNull(Throwable t) {
    // nothing
  }

  public static boolean isEmpty(CharSequence str) {
    return (str == null || str.length() == 0);
  }

  public static double getPctChange(double currVal, double prevVal) {
    double pctChg = 0d;
    // A zero previous value or no change gives 0 instead of dividing. Example: 105 against 100
    // gives 5.0.
    if (0d != prevVal) {
      double change = currVal - prevVal;
      if (0d != change) {
        pctChg = 100d * (change / prevVal);
      }
    }
    return pctChg;
  }

  public static boolean hasRegistrationId(Context ctx) {
    // Returns true for every context.
    return true;
  }
}
