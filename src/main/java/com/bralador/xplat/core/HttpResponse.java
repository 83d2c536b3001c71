/*
 * Bundles the outcome of an HTTP request, with the status code, an optional error string, optional
 * headers, an optional text body and an optional binary body, and lets it cross an Android Parcel.
 * writeToParcel emits the status code first. Each optional field then gets a presence byte,
 * followed by its value only when present. createFromParcel consumes the same sequence, so the two
 * methods have to be edited as a pair.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.CheckForNull;

public final class HttpResponse implements Parcelable {
    final int httpCode;
    final String error;
    final HashMap<String, String> headers;
    final String data;
    final byte[] binaryData;

    /**
     * Every argument except httpCode may be null; the header map and byte array are kept as the
     * same references the caller passed.
     */
    public HttpResponse(int httpCode, @CheckForNull String error, @CheckForNull HashMap<String, String> headers, @CheckForNull String data, @CheckForNull byte[] binaryData) {
        this.httpCode = httpCode;
        this.error = error;
        this.headers = headers;
        this.data = data;
        this.binaryData = binaryData;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * The error, if anything went wrong with the request, or null.
     */
    @CheckForNull
    public String getError() {
        return error;
    }

    /**
     * The HTTP response headers, or null.
     */
    @CheckForNull
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * The text data for this HTTP response, or null.
     */
    @CheckForNull
    public String getData() {
        return data;
    }

    /**
     * The binary data for this HTTP response, or null.
     */
    @CheckForNull
    public byte[] getBinaryData() {
        return binaryData;
    }

    @Override
    public String toString() {
        return "HttpResponse{"
                + "httpCode=" + httpCode + ","
                + "error=" + error + ","
                + "headers=" + headers + ","
                + "data=" + data + ","
                + "binaryData=" + binaryData
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // httpCode is a primitive that is always present, so it has no presence byte.
        out.writeInt(httpCode);
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
          out.writeString(error);
        }
        out.writeByte((byte) (headers == null ? 0 : 1));
        if (headers != null) {
          out.writeMap(headers);
        }
        out.writeByte((byte) (data == null ? 0 : 1));
        if (data != null) {
          out.writeString(data);
        }
        out.writeByte((byte) (binaryData == null ? 0 : 1));
        // For a 3-byte body the parcel gets byte 1, the int 3, then the array; the reader uses
        // that int to size its buffer before filling it.
        if (binaryData != null) {
          out.writeInt(binaryData.length);
          out.writeByteArray(binaryData);
        }
    }

    public static final Parcelable.Creator<HttpResponse> CREATOR = new Parcelable.Creator<HttpResponse>() {
        public HttpResponse createFromParcel(Parcel in) {
            int int1 = in.readInt();
            String string2 = null;
            if (in.readByte() == 1) {
              string2 = in.readString();
            }
            HashMap<String, String> hashMap3 = null;
            if (in.readByte() == 1) {
              hashMap3 = new HashMap<String, String>();
              // readMap fills the fresh HashMap in place, using the class loader of the Parcel
              // object for the entries.
              in.readMap(hashMap3, in.getClass().getClassLoader());
            }
            String string4 = null;
            if (in.readByte() == 1) {
              string4 = in.readString();
            }
            byte[] byteArray5 = null;
            if (in.readByte() == 1) {
              // readByteArray fills an existing array, so arrayLength5 must equal the length that
              // writeToParcel recorded with writeInt.
              int arrayLength5 = in.readInt();
              byteArray5 = new byte[arrayLength5];
              in.readByteArray(byteArray5);
            }

            return new HttpResponse(int1,
                    string2,
                    hashMap3,
                    string4,
                    byteArray5);
        }

        public HttpResponse[] newArray(int size) {
            return new HttpResponse[size];
        }
    };
}
