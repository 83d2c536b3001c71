/*
 * Holds one news-event alert for a symbol on a watchlist: its identifiers, creation and update
 * times, status, alert and threshold kinds, the news sources it covers and its display texts. The
 * constructor stores the values as given and the getters return them unchanged. writeToParcel and
 * CREATOR.createFromParcel flatten and rebuild the alert field by field in one fixed order, so the
 * two must change together. NewsEventsAlertsForType holds lists of these objects, which in turn
 * sit inside NewsEventsAlertsForSymbol.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;

public final class NewsEventsAlert implements Parcelable {
  final String cdDomainId;

  final String userDomain;

  final long alertId;

  final Date createdDateTime;

  final Date lastUpdatedDateTime;

  final PriceAlertStatusType status;

  final String symbol;

  final String displayableSymbol;

  final long watchlistId;

  final AssetType assetType;

  final AlertType alertType;

  final ThresholdType threshold;

  /**
   * Parceled with Parcel.writeList, so each NewsEventSource travels as a generic list element and
   * is rebuilt with this class's class loader.
   */
  final ArrayList<NewsEventSource> sources;

  final String alertDescription;

  final String shortDescription;

  final String longDescription;

  final boolean editable;

  final boolean atEvent;

  final int thresholdOrder;

  /**
   * No argument is validated or copied. The two Date objects and the sources list are kept by
   * reference, so mutating them after construction changes this alert.
   */
  public NewsEventsAlert(
      @Nonnull String cdDomainId,
      @Nonnull String userDomain,
      long alertId,
      @Nonnull Date createdDateTime,
      @Nonnull Date lastUpdatedDateTime,
      @Nonnull PriceAlertStatusType status,
      @Nonnull String symbol,
      @Nonnull String displayableSymbol,
      long watchlistId,
      @Nonnull AssetType assetType,
      @Nonnull AlertType alertType,
      @Nonnull ThresholdType threshold,
      @Nonnull ArrayList<NewsEventSource> sources,
      @Nonnull String alertDescription,
      @Nonnull String shortDescription,
      @Nonnull String longDescription,
      boolean editable,
      boolean atEvent,
      int thresholdOrder) {
    this.cdDomainId = cdDomainId;

    this.userDomain = userDomain;

    this.alertId = alertId;

    this.createdDateTime = createdDateTime;

    this.lastUpdatedDateTime = lastUpdatedDateTime;

    this.status = status;

    this.symbol = symbol;

    this.displayableSymbol = displayableSymbol;

    this.watchlistId = watchlistId;

    this.assetType = assetType;

    this.alertType = alertType;

    this.threshold = threshold;

    this.sources = sources;

    this.alertDescription = alertDescription;

    this.shortDescription = shortDescription;

    this.longDescription = longDescription;

    this.editable = editable;

    this.atEvent = atEvent;

    this.thresholdOrder = thresholdOrder;
  }

  @Nonnull
  public String getCdDomainId() {
    return cdDomainId;
  }

  @Nonnull
  public String getUserDomain() {
    return userDomain;
  }

  public long getAlertId() {
    return alertId;
  }

  @Nonnull
  public Date getCreatedDateTime() {
    return createdDateTime;
  }

  @Nonnull
  public Date getLastUpdatedDateTime() {
    return lastUpdatedDateTime;
  }

  @Nonnull
  public PriceAlertStatusType getStatus() {
    return status;
  }

  @Nonnull
  public String getSymbol() {
    return symbol;
  }

  @Nonnull
  public String getDisplayableSymbol() {
    return displayableSymbol;
  }

  public long getWatchlistId() {
    return watchlistId;
  }

  @Nonnull
  public AssetType getAssetType() {
    return assetType;
  }

  @Nonnull
  public AlertType getAlertType() {
    return alertType;
  }

  @Nonnull
  public ThresholdType getThreshold() {
    return threshold;
  }

  @Nonnull
  public ArrayList<NewsEventSource> getSources() {
    return sources;
  }

  @Nonnull
  public String getAlertDescription() {
    return alertDescription;
  }

  @Nonnull
  public String getShortDescription() {
    return shortDescription;
  }

  @Nonnull
  public String getLongDescription() {
    return longDescription;
  }

  public boolean getEditable() {
    return editable;
  }

  public boolean getAtEvent() {
    return atEvent;
  }

  public int getThresholdOrder() {
    return thresholdOrder;
  }

  @Override
  public String toString() {
    return "NewsEventsAlert{cdDomainId=" + cdDomainId + ",userDomain=" + userDomain + ",alertId=" + alertId + ",createdDateTime=" + createdDateTime + ",lastUpdatedDateTime=" + lastUpdatedDateTime + ",status=" + status + ",symbol=" + symbol + ",displayableSymbol=" + displayableSymbol + ",watchlistId=" + watchlistId + ",assetType=" + assetType + ",alertType=" + alertType + ",threshold=" + threshold + ",sources=" + sources + ",alertDescription=" + alertDescription + ",shortDescription=" + shortDescription + ",longDescription=" + longDescription + ",editable=" + editable + ",atEvent=" + atEvent + ",thresholdOrder=" + thresholdOrder + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(cdDomainId);

    out.writeString(userDomain);

    out.writeLong(alertId);

    // Dates are stored as their getTime millisecond value and rebuilt with new Date(long). The
    // reader therefore gets a fresh Date equal to the original, not the same object.
    out.writeLong(createdDateTime.getTime());

    out.writeLong(lastUpdatedDateTime.getTime());

    // The four enum fields are written as ordinals. This ties a parcel to the constant order of
    // PriceAlertStatusType, AssetType, AlertType and ThresholdType at the time it is read.
    out.writeInt(status.ordinal());

    out.writeString(symbol);

    out.writeString(displayableSymbol);

    out.writeLong(watchlistId);

    out.writeInt(assetType.ordinal());

    out.writeInt(alertType.ordinal());

    out.writeInt(threshold.ordinal());

    // writeList records each element with its type, which readList later needs to restore the
    // NewsEventSource values.
    out.writeList(sources);

    out.writeString(alertDescription);

    out.writeString(shortDescription);

    out.writeString(longDescription);

    // The two flags are encoded as the ints 1 and 0, followed by thresholdOrder as the final
    // value.
    out.writeInt(editable ? 1 : 0);

    out.writeInt(atEvent ? 1 : 0);

    out.writeInt(thresholdOrder);
  }

  public static final Parcelable.Creator<NewsEventsAlert> CREATOR
      = new Parcelable.Creator<NewsEventsAlert>() {
    @Override
    public NewsEventsAlert createFromParcel(Parcel in) {
      // Values are read in exactly the order writeToParcel wrote them. Adding or moving a field on
      // one side without the other shifts every later read.
      String cdDomainId = in.readString();
      String userDomain = in.readString();
      long alertId = in.readLong();
      Date createdDateTime = new Date(in.readLong());
      Date lastUpdatedDateTime = new Date(in.readLong());
      // values()[ordinal] throws ArrayIndexOutOfBoundsException when the stored ordinal is beyond
      // the current enum's last constant. The same holds for the three enum reads below.
      PriceAlertStatusType status = PriceAlertStatusType.values()[in.readInt()];
      String symbol = in.readString();
      String displayableSymbol = in.readString();
      long watchlistId = in.readLong();
      AssetType assetType = AssetType.values()[in.readInt()];
      AlertType alertType = AlertType.values()[in.readInt()];
      ThresholdType threshold = ThresholdType.values()[in.readInt()];
      // readList appends into this fresh list, so the result holds just the parceled sources.
      ArrayList<NewsEventSource> sources = new ArrayList<>();
      in.readList(sources, NewsEventsAlert.class.getClassLoader());
      String alertDescription = in.readString();
      String shortDescription = in.readString();
      String longDescription = in.readString();
      boolean editable = in.readByte() != 0;
      boolean atEvent = in.readByte() != 0;
      int thresholdOrder = in.readInt();
      return new NewsEventsAlert(cdDomainId, userDomain, alertId, createdDateTime, lastUpdatedDateTime, status, symbol, displayableSymbol, watchlistId, assetType, alertType, threshold, sources, alertDescription, shortDescription, longDescription, editable, atEvent, thresholdOrder);
    }

    @Override
    public NewsEventsAlert[] newArray(int size) {
      return new NewsEventsAlert[size];
    }
  };
}
