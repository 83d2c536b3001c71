/*
 * Pairs an optional ErrorResponse with an optional PriceAlertResponse and carries both across a
 * Parcel. Each one is written as a presence byte followed, when present, by the Parcelable, and
 * read back in the same order. Nothing here stops both from being set or both from being null, so
 * callers must check each getter.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class PriceAlertBuilderResponse
    implements Parcelable
{
    final com.bralador.xplat.core.ErrorResponse error;
    final com.bralador.xplat.core.PriceAlertResponse priceAlertResponse;
    
    public PriceAlertBuilderResponse(@CheckForNull com.bralador.xplat.core.ErrorResponse error, @CheckForNull com.bralador.xplat.core.PriceAlertResponse priceAlertResponse)
    {
        this.error = error;
        this.priceAlertResponse = priceAlertResponse;
    }
    
    @CheckForNull
    public com.bralador.xplat.core.ErrorResponse getError()
    {
        return this.error;
    }
    
    @CheckForNull
    public com.bralador.xplat.core.PriceAlertResponse getPriceAlertResponse()
    {
        return this.priceAlertResponse;
    }
    
    @Override
    public String toString()
    {
        return "PriceAlertBuilderResponse{" +
            "error=" + this.error +
            ",priceAlertResponse=" + this.priceAlertResponse +
            "}";
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A 0 byte marks null and a 1 byte marks a following Parcelable. For example, a null error
        // with a present response writes 0, then 1 followed by the response.
        dest.writeByte((byte)(null == this.error ? 0 : 1));
        if (null != this.error) {
            dest.writeParcelable(this.error, flags);
        }
        // Must follow the error block, because the reader consumes the error marker first.
        dest.writeByte((byte)(null == this.priceAlertResponse ? 0 : 1));
        if (null != this.priceAlertResponse) {
            dest.writeParcelable(this.priceAlertResponse, flags);
        }
    }
    
    public static final Parcelable.Creator<PriceAlertBuilderResponse> CREATOR = new Parcelable.Creator<PriceAlertBuilderResponse>()
    {
        @Override
        public PriceAlertBuilderResponse createFromParcel(Parcel in)
        {
            com.bralador.xplat.core.ErrorResponse error = null;
            // Any byte other than 1 is treated as absent, leaving the local null.
            if (in.readByte() == 1) {
                // Passes ErrorResponse's class loader so readParcelable can locate the class and
                // its CREATOR.
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            com.bralador.xplat.core.PriceAlertResponse priceAlertResponse = null;
            if (in.readByte() == 1) {
                priceAlertResponse = in.readParcelable(PriceAlertResponse.class.getClassLoader());
            }
            return new PriceAlertBuilderResponse(error, priceAlertResponse);
        }
        
        @Override
        public PriceAlertBuilderResponse[] newArray(int size)
        {
            return new PriceAlertBuilderResponse[size];
        }
    };
}
