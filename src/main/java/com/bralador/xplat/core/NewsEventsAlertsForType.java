/*
 * Pairs an AlertType and a sortOrder with a list of NewsEventsAlert objects, and is the element
 * type of the list in NewsEventsAlertsForSymbol. It parcels the type ordinal, the sort order and
 * the alert list, and createFromParcel reads them back in that same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class NewsEventsAlertsForType implements Parcelable {
  final AlertType alertType;

  /**
   * Stored and parceled as given. Nothing in this class sorts by it.
   */
  final int sortOrder;

  final ArrayList<NewsEventsAlert> newsEventsAlerts;

  public NewsEventsAlertsForType(
      @Nonnull AlertType alertType, int sortOrder, @Nonnull ArrayList<NewsEventsAlert> newsEventsAlerts) {
    this.alertType = alertType;

    this.sortOrder = sortOrder;

    this.newsEventsAlerts = newsEventsAlerts;
  }

  @Nonnull
  public AlertType getAlertType() {
    return alertType;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  @Nonnull
  public ArrayList<NewsEventsAlert> getNewsEventsAlerts() {
    return newsEventsAlerts;
  }

  @Override
  public String toString() {
    return "NewsEventsAlertsForType{alertType=" + alertType + ",sortOrder=" + sortOrder + ",newsEventsAlerts=" + newsEventsAlerts + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // AlertType goes out as its ordinal, so the reader must see the same constant order in
    // AlertType.
    out.writeInt(alertType.ordinal());

    out.writeInt(sortOrder);

    out.writeList(newsEventsAlerts);
  }

  public static final Parcelable.Creator<NewsEventsAlertsForType> CREATOR
      = new Parcelable.Creator<NewsEventsAlertsForType>() {
    @Override
    public NewsEventsAlertsForType createFromParcel(Parcel in) {
      AlertType alertType = AlertType.values()[in.readInt()];
      int sortOrder = in.readInt();
      ArrayList<NewsEventsAlert> newsEventsAlerts = new ArrayList<>();
      // Each NewsEventsAlert is rebuilt through its own CREATOR, found via this class's loader.
      in.readList(newsEventsAlerts, NewsEventsAlertsForType.class.getClassLoader());
      return new NewsEventsAlertsForType(alertType, sortOrder, newsEventsAlerts);
    }

    @Override
    public NewsEventsAlertsForType[] newArray(int size) {
      return new NewsEventsAlertsForType[size];
    }
  };
}
