/*
 * Immutable response that pairs an optional error with optional research overview data, carried
 * across Android components as a Parcelable. Both fields may be null, so the writer emits a
 * presence byte before each nested Parcelable. The CREATOR reads the same byte to decide whether
 * to read the object back, in the order error then researchOverview.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**Object containing the Research Overview.*/
@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class ResearchOverviewResponse implements Parcelable {

    final ErrorResponse error;
    final ResearchOverviewData researchOverview;

    @SuppressWarnings({"unchecked", "ALL"})
    public ResearchOverviewResponse(
            @CheckForNull
            ErrorResponse error,
            @CheckForNull
            ResearchOverviewData researchOverview
    ) {
        this.error = error;
        this.researchOverview = researchOverview;
    }

    
    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    
    @CheckForNull
    public ResearchOverviewData getResearchOverview() {
        return researchOverview;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("ResearchOverviewResponse{")
            .append("error=").append(error)
            .append(",researchOverview=").append(researchOverview)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nested objects go through writeParcelable, which relies on ErrorResponse and
        // ResearchOverviewData being Parcelable themselves; a null error writes only the 0 flag.
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }

        out.writeByte((byte) (researchOverview != null ? 1 : 0));
        if (researchOverview != null) {
            out.writeParcelable(researchOverview, flags);
        }
    }

    public static final Creator<ResearchOverviewResponse> CREATOR = new Creator<ResearchOverviewResponse>() {
        @Override
        public ResearchOverviewResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                // The class loader of the expected type is passed so readParcelable can find that
                // type's CREATOR when unmarshalling.
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            // Must come after the error read, because the writer put researchOverview second.
            ResearchOverviewData researchOverview = null;
            if (in.readByte() == 1) {
                researchOverview = in.readParcelable(ResearchOverviewData.class.getClassLoader());
            }

            return new ResearchOverviewResponse(
                error,
                researchOverview
            );
        }

        @Override
        public ResearchOverviewResponse[] newArray(int size) {
            return new ResearchOverviewResponse[size];
        }
    };
}
