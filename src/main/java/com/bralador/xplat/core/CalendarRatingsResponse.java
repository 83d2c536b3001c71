/*
 * Pairs an optional CalendarRatings with an optional ErrorResponse, and is what
 * CalendarRatingsCallback passes to its observer. writeToParcel writes a presence byte for each
 * part, 0 for null and 1 for present, followed by the parcelable only when present. The ratings
 * come before the error. createFromParcel follows the same layout and order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

@SuppressWarnings("deprecation")
public final class CalendarRatingsResponse implements Parcelable {

    final CalendarRatings calendarRatings;

    final ErrorResponse error;

    /**
     * Both calendarRatings and error may be null so we have to check both
     * before doing anything else
     */
    public CalendarRatingsResponse(
        @CheckForNull CalendarRatings calendarRatings,
        @CheckForNull ErrorResponse error)
    {
        this.calendarRatings = calendarRatings;
        this.error = error;
    }

    @CheckForNull
    public CalendarRatings getCalendarRatings() {
        return calendarRatings;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "CalendarRatingsResponse{" +
            "calendarRatings=" + calendarRatings +
            "," + "error=" + error +
        "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When calendarRatings is null, only the 0 byte is written, so the next byte in the parcel
        // is the error flag.
        dest.writeByte((byte) (this.calendarRatings == null ? 0 : 1));
        if (this.calendarRatings != null) {
            dest.writeParcelable(this.calendarRatings, flags);
        }
        dest.writeByte((byte) (this.error == null ? 0 : 1));
        if (this.error != null) {
            dest.writeParcelable(this.error, flags);
        }
    }

    public static final Parcelable.Creator<CalendarRatingsResponse> CREATOR = new Creator<CalendarRatingsResponse>() {
        @Override
        public CalendarRatingsResponse[] newArray(int size) {
            return new CalendarRatingsResponse[size];
        }

        @Override
        public CalendarRatingsResponse createFromParcel(Parcel source) {
            CalendarRatings calendarRatings = null;
            // Any flag other than 1 leaves the field null without reading further, which keeps the
            // error flag read that follows aligned.
            if (source.readByte() == 1) {
                calendarRatings = source.readParcelable(CalendarRatings.class.getClassLoader());
            }
            ErrorResponse error = null;
            // This second flag is read only after the ratings parcelable, if present, has been
            // consumed, matching the order in writeToParcel.
            if (source.readByte() == 1) {
                error = source.readParcelable(ErrorResponse.class.getClassLoader());
            }
            return new CalendarRatingsResponse(calendarRatings, error);
        }
    };
}
