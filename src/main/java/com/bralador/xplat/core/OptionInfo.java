/*
 * Names an option's underlying symbol and its PutCallIndicator, and parcels the two as a string
 * followed by the indicator's ordinal.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class OptionInfo implements Parcelable {
  final String underlyingSymbol;

  final PutCallIndicator putCall;

  public OptionInfo(@Nonnull String underlyingSymbol, @Nonnull PutCallIndicator putCall) {
    this.underlyingSymbol = underlyingSymbol;

    this.putCall = putCall;
  }

  @Nonnull
  public String getUnderlyingSymbol() {
    return underlyingSymbol;
  }

  @Nonnull
  public PutCallIndicator getPutCall() {
    return putCall;
  }

  @Override
  public String toString() {
    return "OptionInfo{underlyingSymbol=" + underlyingSymbol + ",putCall=" + putCall + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(underlyingSymbol);

    // The ordinal ties the parcel to PutCallIndicator's constant order at the time it is read
    // back.
    out.writeInt(putCall.ordinal());
  }

  public static final Parcelable.Creator<OptionInfo> CREATOR = new Parcelable.Creator<OptionInfo>() {
    @Override
    public OptionInfo createFromParcel(Parcel in) {
      // Arguments are evaluated left to right, so the string is read before the ordinal, matching
      // writeToParcel.
      return new OptionInfo(in.readString(), PutCallIndicator.values()[in.readInt()]);
    }

    @Override
    public OptionInfo[] newArray(int size) {
      return new OptionInfo[size];
    }
  };
}
