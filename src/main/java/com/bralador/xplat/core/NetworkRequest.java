/*
 * Holds the parts of one HTTP request and lets them be flattened into an Android Parcel and
 * rebuilt from one. The constructor stores each argument as given, and the getters return those
 * same references. writeToParcel and CREATOR.createFromParcel must agree field for field on order
 * and encoding. Each nullable field is preceded by a presence byte, so null survives the round
 * trip alongside the required method and url.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * NetworkRequest contains all the information needed to make an HTTP request. Only url and
 * method are required fields.
 */
public final class NetworkRequest implements Parcelable {
  /**
   * The HTTP method for the request, e.g., GET, POST, etc.
   */
  final Method method;

  /**
   * The URL for the request, excluding query parameters.
   */
  final String url;

  /**
   * HTTP request headers, e.g., Authorization.
   */
  final HashMap<String, String> requestHeaders;

  /**
   * URL query parameters.
   */
  final HashMap<String, String> queryParams;

  /**
   * The HTTP request body.
   */
  final String body;

  /**
   * Optional local file path associated with the request.
   */
  final String filePath;

  /**
   * The read timeout, in milliseconds.
   */
  final int readTimeoutMillis;

  /**
   * The time, in milliseconds, to delay sending the network request.
   */
  final long delayInMillis;

  /**
   * Nothing is checked or copied here. The two maps are kept by reference, so later changes the
   * caller makes to them show through getRequestHeaders and getQueryParams.
   */
  public NetworkRequest(
      @Nonnull Method method,
      @Nonnull String url,
      @CheckForNull HashMap<String, String> requestHeaders,
      @CheckForNull HashMap<String, String> queryParams,
      @CheckForNull String body,
      @CheckForNull String filePath,
      int readTimeoutMillis,
      long delayInMillis) {
    this.method = method;

    this.url = url;

    this.requestHeaders = requestHeaders;

    this.queryParams = queryParams;

    this.body = body;

    this.filePath = filePath;

    this.readTimeoutMillis = readTimeoutMillis;

    this.delayInMillis = delayInMillis;
  }

  @Nonnull
  public Method getMethod() {
    return method;
  }

  @Nonnull
  public String getUrl() {
    return url;
  }

  @CheckForNull
  public HashMap<String, String> getRequestHeaders() {
    return requestHeaders;
  }

  @CheckForNull
  public HashMap<String, String> getQueryParams() {
    return queryParams;
  }

  @CheckForNull
  public String getBody() {
    return body;
  }

  @CheckForNull
  public String getFilePath() {
    return filePath;
  }

  public int getReadTimeoutMillis() {
    return readTimeoutMillis;
  }

  public long getDelayInMillis() {
    return delayInMillis;
  }

  @Override
  public String toString() {
    return "NetworkRequest{method=" + method + ",url=" + url + ",requestHeaders=" + requestHeaders + ",queryParams=" + queryParams + ",body=" + body + ",filePath=" + filePath + ",readTimeoutMillis=" + readTimeoutMillis + ",delayInMillis=" + delayInMillis + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The method travels as its ordinal, so reordering or inserting Method constants changes what
    // a parcel decodes to. For example, a stored 1 reads back as whichever constant is second in
    // Method at read time.
    out.writeInt(method.ordinal());

    out.writeString(url);

    // A presence byte of 1 or 0 comes before each nullable field, and the payload follows only
    // after a 1. This lets createFromParcel tell a null map apart from an empty one.
    out.writeByte((byte) (requestHeaders != null ? 1 : 0));
    if (requestHeaders != null) {
      out.writeMap(requestHeaders);
    }

    out.writeByte((byte) (queryParams != null ? 1 : 0));
    if (queryParams != null) {
      out.writeMap(queryParams);
    }

    out.writeByte((byte) (body != null ? 1 : 0));
    if (body != null) {
      out.writeString(body);
    }

    out.writeByte((byte) (filePath != null ? 1 : 0));
    if (filePath != null) {
      out.writeString(filePath);
    }

    // The two primitives come last, and createFromParcel must read them in this same order.
    out.writeInt(readTimeoutMillis);

    out.writeLong(delayInMillis);
  }

  public static final Parcelable.Creator<NetworkRequest> CREATOR
      = new Parcelable.Creator<NetworkRequest>() {
    @Override
    public NetworkRequest createFromParcel(Parcel in) {
      // Reads mirror writeToParcel step for step. A stored ordinal past the end of Method.values()
      // throws ArrayIndexOutOfBoundsException.
      Method method = Method.values()[in.readInt()];
      String url = in.readString();
      HashMap<String, String> requestHeaders;
      // The map is created only when the presence byte is 1, and readMap then fills that new map
      // in place with the parceled entries.
      if (in.readByte() == 1) {
        requestHeaders = new HashMap<>();
        in.readMap(requestHeaders, in.getClass().getClassLoader());
      } else {
        requestHeaders = null;
      }
      HashMap<String, String> queryParams;
      if (in.readByte() == 1) {
        queryParams = new HashMap<>();
        in.readMap(queryParams, in.getClass().getClassLoader());
      } else {
        queryParams = null;
      }
      // Any presence byte other than 1 yields null, and no string is consumed in that case.
      String body = in.readByte() == 1 ? in.readString() : null;
      String filePath = in.readByte() == 1 ? in.readString() : null;
      int readTimeoutMillis = in.readInt();
      long delayInMillis = in.readLong();
      return new NetworkRequest(method, url, requestHeaders, queryParams, body, filePath, readTimeoutMillis, delayInMillis);
    }

    @Override
    public NetworkRequest[] newArray(int size) {
      return new NetworkRequest[size];
    }
  };
}
