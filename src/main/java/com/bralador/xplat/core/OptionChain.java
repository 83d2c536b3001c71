/*
 * Holds a snapshot of an option chain: the underlying symbol, its EquityQuote, a list of
 * OptionSeriesMonths and the date the data was cached. writeToParcel nests the quote as a
 * Parcelable and the series as a list. createFromParcel reads the same four values back in order
 * to rebuild the object.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;

public final class OptionChain implements Parcelable {
  final String underlyingSymbol;

  final EquityQuote underlyingQuote;

  final ArrayList<OptionSeriesMonths> optionSeriesMonth;

  /**
   * The date this option chain data was cached.
   */
  final Date cachedDate;

  /**
   * Arguments are stored as given, with no checks and no copies of the quote, list or date.
   */
  public OptionChain(
      @Nonnull String underlyingSymbol,
      @Nonnull EquityQuote underlyingQuote,
      @Nonnull ArrayList<OptionSeriesMonths> optionSeriesMonth,
      @Nonnull Date cachedDate) {
    this.underlyingSymbol = underlyingSymbol;

    this.underlyingQuote = underlyingQuote;

    this.optionSeriesMonth = optionSeriesMonth;

    this.cachedDate = cachedDate;
  }

  @Nonnull
  public String getUnderlyingSymbol() {
    return underlyingSymbol;
  }

  @Nonnull
  public EquityQuote getUnderlyingQuote() {
    return underlyingQuote;
  }

  @Nonnull
  public ArrayList<OptionSeriesMonths> getOptionSeriesMonth() {
    return optionSeriesMonth;
  }

  @Nonnull
  public Date getCachedDate() {
    return cachedDate;
  }

  @Override
  public String toString() {
    return "OptionChain{underlyingSymbol=" + underlyingSymbol + ",underlyingQuote=" + underlyingQuote + ",optionSeriesMonth=" + optionSeriesMonth + ",cachedDate=" + cachedDate + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(underlyingSymbol);

    // writeParcelable records the quote's class name ahead of its data. readParcelable uses that
    // name with the supplied class loader to find the matching CREATOR.
    out.writeParcelable(underlyingQuote, flags);

    out.writeList(optionSeriesMonth);

    // The cache date travels as epoch milliseconds and comes back as a new Date.
    out.writeLong(cachedDate.getTime());
  }

  public static final Parcelable.Creator<OptionChain> CREATOR
      = new Parcelable.Creator<OptionChain>() {
    @Override
    public OptionChain createFromParcel(Parcel in) {
      String underlyingSymbol = in.readString();
      // The cast matches what writeToParcel stored in this position, and the quote must be read
      // before the list because it was written first.
      EquityQuote underlyingQuote = (EquityQuote) in.readParcelable(OptionChain.class.getClassLoader());
      ArrayList<OptionSeriesMonths> optionSeriesMonth = new ArrayList<>();
      in.readList(optionSeriesMonth, OptionChain.class.getClassLoader());
      Date cachedDate = new Date(in.readLong());
      return new OptionChain(underlyingSymbol, underlyingQuote, optionSeriesMonth, cachedDate);
    }

    @Override
    public OptionChain[] newArray(int size) {
      return new OptionChain[size];
    }
  };
}
