/*
 * Carries a news headline with its source, dateline and an identifier, and every field may be
 * null. writeToParcel puts a presence byte before each field. createFromParcel reads the byte and
 * value pairs back in the same order, so nulls survive the round trip without shifting later
 * fields.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;

public final class NewsHeadlineItem implements Parcelable {
  final String source;

  final Date dateline;

  final String headline;

  final String uniqueIdentifier;

  public NewsHeadlineItem(
      @CheckForNull String source,
      @CheckForNull Date dateline,
      @CheckForNull String headline,
      @CheckForNull String uniqueIdentifier) {
    this.source = source;

    this.dateline = dateline;

    this.headline = headline;

    this.uniqueIdentifier = uniqueIdentifier;
  }

  @CheckForNull
  public String getSource() {
    return source;
  }

  @CheckForNull
  public Date getDateline() {
    return dateline;
  }

  @CheckForNull
  public String getHeadline() {
    return headline;
  }

  @CheckForNull
  public String getUniqueIdentifier() {
    return uniqueIdentifier;
  }

  @Override
  public String toString() {
    return "NewsHeadlineItem{source=" + source + ",dateline=" + dateline + ",headline=" + headline + ",uniqueIdentifier=" + uniqueIdentifier + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The field order is source, dateline, headline, uniqueIdentifier, and the argument order of
    // the constructor call in createFromParcel depends on it.
    out.writeByte((byte) (source != null ? 1 : 0));
    if (source != null) {
      out.writeString(source);
    }

    out.writeByte((byte) (dateline != null ? 1 : 0));
    if (dateline != null) {
      // The dateline is stored as its getTime millisecond value and rebuilt as a new Date.
      out.writeLong(dateline.getTime());
    }

    out.writeByte((byte) (headline != null ? 1 : 0));
    if (headline != null) {
      out.writeString(headline);
    }

    out.writeByte((byte) (uniqueIdentifier != null ? 1 : 0));
    if (uniqueIdentifier != null) {
      out.writeString(uniqueIdentifier);
    }
  }

  public static final Parcelable.Creator<NewsHeadlineItem> CREATOR
      = new Parcelable.Creator<NewsHeadlineItem>() {
    @Override
    public NewsHeadlineItem createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the four presence checks consume the parcel in
      // the order it was written. For example, a null source reads byte 0 and skips its string, so
      // the next readByte is the dateline's flag.
      return new NewsHeadlineItem(in.readByte() == 1 ? in.readString() : null, in.readByte() == 1 ? new Date(in.readLong()) : null, in.readByte() == 1 ? in.readString() : null, in.readByte() == 1 ? in.readString() : null);
    }

    @Override
    public NewsHeadlineItem[] newArray(int size) {
      return new NewsHeadlineItem[size];
    }
  };
}
