/*
 * Pairs a Result value with the HttpResponse from a network call, both declared non-null, and
 * carries them through an Android Parcel. writeToParcel writes the result's ordinal first and then
 * the response as a Parcelable. CREATOR reads them back in that same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class NetworkCallResponse implements Parcelable {
    final Result result;

    final HttpResponse httpResponse;

    public NetworkCallResponse(
            @Nonnull Result result,
            @Nonnull HttpResponse httpResponse) {
        this.result = result;
        this.httpResponse = httpResponse;
    }

    @Nonnull
    public Result getResult() {
        return result;
    }

    @Nonnull
    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    @Override
    public String toString() {
        return "NetworkCallResponse{"
            + "result=" + result + ","
            + "httpResponse=" + httpResponse
        + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NetworkCallResponse> CREATOR =
        new Parcelable.Creator<NetworkCallResponse>() {
            @Override
            public NetworkCallResponse createFromParcel(Parcel in) {
                // The int is the enum ordinal, used as an index into values(). Example: a result
                // written as 2 comes back as values()[2]. The order of Result constants must
                // therefore match on both sides, and an out-of-range int throws an index
                // exception.
                Result result = Result.values()[in.readInt()];
                // Unlike the money-market response, there is no presence byte, because the field
                // is declared non-null.
                HttpResponse httpResponse = in.readParcelable(HttpResponse.class.getClassLoader());
                return new NetworkCallResponse(result, httpResponse);
            }

            @Override
            public NetworkCallResponse[] newArray(int size) {
                return new NetworkCallResponse[size];
            }
        };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal must come first to match createFromParcel, which reads the int before the
        // Parcelable.
        dest.writeInt(result.ordinal());
        dest.writeParcelable(httpResponse, flags);
    }
}
