/*
 * Returns the result of one price-history query: the request it answers, the main list of bars, an
 * optional comparison list and an optional ErrorResponse. The object is parcelled so it can be
 * passed between components. Each optional field is written as a presence byte followed by its
 * value only when present. Because of this, a null comparison list and an empty one remain
 * different after a round trip through writeToParcel and CREATOR.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class PriceHistoryResponse implements Parcelable {

    /**
     * Nullable; it is written only when present, behind a marker byte.
     */
    final ErrorResponse error;

    final PriceHistoryRequest request;

    /**
     * Always written, unlike comparisonData; a null value here is not guarded against.
     */
    final ArrayList<Bar> data;

    /**
     * Nullable; null and an empty list are kept apart in the parcel.
     */
    final ArrayList<Bar> comparisonData;

    public PriceHistoryResponse(@CheckForNull ErrorResponse error, @Nonnull PriceHistoryRequest request, @Nonnull ArrayList<Bar> data, @CheckForNull ArrayList<Bar> comparisonData) {
        this.error = error;
        this.request = request;
        this.data = data;
        this.comparisonData = comparisonData;
    }

    public @CheckForNull
    ErrorResponse getError() {
        return this.error;
    }

    public @Nonnull
    PriceHistoryRequest getRequest() {
        return this.request;
    }

    public @Nonnull
    ArrayList<Bar> getData() {
        return this.data;
    }

    public @CheckForNull
    ArrayList<Bar> getComparisonData() {
        return this.comparisonData;
    }

    @Override
    public String toString() {
        return "PriceHistoryResponse{"
                + "error=" + error
                + ",request=" + request
                + ",data=" + data
                + ",comparisonData=" + comparisonData
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker byte 1 means an ErrorResponse follows, and 0 means nothing follows.
        dest.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            dest.writeParcelable(this.error, flags);
        }
        // The request's own writeToParcel runs inside this stream, so its fields sit between the
        // error and the bar list.
        dest.writeParcelable(this.request, flags);
        dest.writeList(this.data);
        // An empty comparison list writes the marker 1 and a zero-length list, while null writes
        // only the marker 0.
        dest.writeByte((byte) (this.comparisonData == null ? 0 : 1));
        if (this.comparisonData != null) {
            dest.writeList(this.comparisonData);
        }
    }

    public static final Parcelable.Creator<PriceHistoryResponse> CREATOR = new Parcelable.Creator<PriceHistoryResponse>() {
        @Override
        public PriceHistoryResponse createFromParcel(Parcel in) {
            byte errorNonNull = in.readByte();
            ErrorResponse error = null;
            if(errorNonNull == 1) {
                // The class loader lets readParcelable locate the nested class's CREATOR.
                error = in.readParcelable(PriceHistoryResponse.class.getClassLoader());
            }
            PriceHistoryRequest request = in.readParcelable(PriceHistoryResponse.class.getClassLoader());
            ArrayList<Bar> data = new ArrayList<Bar>();
            // readList fills the list that already exists, so data is allocated right before it is
            // read.
            in.readList(data, PriceHistoryResponse.class.getClassLoader());
            byte cdNonNull = in.readByte();
            ArrayList<Bar> comparisonData = null;
            // When the marker is 1 and the stored list is empty, the result is a non-null empty
            // list rather than null.
            if(cdNonNull == 1){
                comparisonData = new ArrayList<Bar>();
                in.readList(comparisonData, PriceHistoryResponse.class.getClassLoader());
            }
            return new PriceHistoryResponse(error, request, data, comparisonData);
        }

        @Override
        public PriceHistoryResponse[] newArray(int size) {
            return new PriceHistoryResponse[size];
        }
    };
}
