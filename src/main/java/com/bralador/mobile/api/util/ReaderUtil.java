/*
 * Turns Api requests into Readers, streams and objects decoded from JSON with Gson or from XML
 * with XmlMarshaller, and translates transport failures into ApiError. requestStream calls
 * Connection and maps HttpStatusException to an "HTTP/<code>" error code. requestReader wraps that
 * stream as UTF-8 text, and the readFrom methods parse the text. On test builds the JSON is
 * buffered in full and logged before parsing, and a static initializer fills VERSION from the
 * installed package's version name.
 */
package com.bralador.mobile.api.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.binding.XmlMarshaller;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class ReaderUtil {
  private static final String TAG = "ReaderUtil";
  /**
   * Keeps "1.0.0" if the package lookup fails; otherwise it is replaced when the class loads.
   */
  public static String VERSION = "1.0.0";
  private static final Gson gson = new Gson();

  static {
    Context ctx = Base.getContext();

    try {
      VERSION = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
      if (Util.TEST_BUILD) {
        // Test builds drop the last dotted segment, so "a.b.c.d" becomes "a.b.c".
        VERSION = VERSION.substring(0, VERSION.lastIndexOf("."));
      }
    } catch (PackageManager.NameNotFoundException nnfe) {
      Log.e(TAG, "unable to get version name", nnfe);
    }
  }

  /**
   * Returns the input unchanged if decoding throws UnsupportedEncodingException.
   */
  public static String urlDecode(String encodedString) {
    try {
      encodedString = URLDecoder.decode(encodedString, "utf-8");
    }
    catch (UnsupportedEncodingException e) {
      Util.devNull(e);
    }
    
    return encodedString;
  }

  public static Reader requestReader(Api api, Method method, String sessionId, Map<String,String> params) throws ApiError {
    try {
      return new BufferedReader(new InputStreamReader(requestStream(api, method, sessionId, params), "utf-8"));
    }
    catch (final Exception e) {
      throw new ApiError("EXCEPTION", e.getMessage(), e);
    }
  }

  public static InputStream requestStream(Api api, Method method, String sessionId, Map<String,String> params) throws ApiError{
    // A null map is replaced by an empty insertion-ordered map, so Connection never receives null
    // parameters.
    if (params == null) {
      params = Connection.map();
    }

    try {
      return Connection.requestStream(api, method, sessionId, params);
    }
    catch (final HttpStatusException hse) {
      throw new ApiError("HTTP/" + hse.responseCode, hse.getMessage(), hse);
    }
    catch (final IOException ioe) {
      throw new ApiError("EXCEPTION", ioe.getMessage(), ioe);
    }
  }

  public static <T> T readFromJson(final Api api, Method method, String sessionId, Map<String,String> params, Class<T> type) throws ApiError {
    try {
      final Reader reader = requestReader(api, method, sessionId, params);
      return readFromJson(reader, type);
    }
    catch (final Exception e) {
      throw new ApiError("FAIL", e.getMessage(), e);
    }
  }

  /**
   * InputStreamReader without a charset decodes with the platform default, whereas requestReader
   * forces UTF-8.
   */
  public static <T> T readFromJson(InputStream inputStream, Class<T> type) throws IOException {
    return readFromJson(new InputStreamReader(inputStream), type);
  }

  public static <T> T readFromXml(final Api api, Method method, String sessionId, Map<String,String> params, Class<T> type) throws ApiError {
    try {
      final Reader reader = requestReader(api, method, sessionId, params);
      return XmlMarshaller.unmarshal(type, reader);
    }
    catch (final Exception e) {
      e.printStackTrace();
      TDALog.w("MONITOR", "readFromXml: " + e.getMessage());
      throw new ApiError("FAIL", e.getMessage(), e);
    }
  }

  /**
   * Closes the reader in every case. On test builds the reader is first drained into a String for
   * logging, and parsing continues from a StringReader over that text.
   */
  public static <T> T readFromJson(Reader reader, Class<T> type) throws IOException {
    try {
      if (Util.TEST_BUILD) {
        String json = convertReaderToString(reader);
        TDALog.v("Connection", String.format("Unmarshalling: %s => %s", type, json));
        reader = new StringReader(json);
      }
      return gson.fromJson(reader, type);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException ioe) {
          Util.devNull(ioe);
        }
      }
    }
  }

  /**
   * Reads line by line and ends every line, including the last, with '\n', so "a\r\nb" becomes
   * "a\nb\n". A read error is swallowed and the text read so far is returned; the reader is
   * closed.
   */
  public static String convertReaderToString(Reader reader) {
    BufferedReader in = new BufferedReader(reader);
    StringBuilder sb = new StringBuilder();

    try {
      String line = null;
      while ((line = in.readLine()) != null) {
        sb.append(line).append('\n');
      }
    }
    catch (IOException ioe) {
      Util.devNull(ioe);
    }
    finally {
      if(reader != null) {
        try {
          reader.close();
        }
        catch (IOException ioe) {
          Util.devNull(ioe);
        }
      }
    }

    return sb.toString();
  }
}
