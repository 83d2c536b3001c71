/*
 * Gathers the news-event alerts of one symbol on one watchlist into a list of
 * NewsEventsAlertsForType groups, each of which holds its own NewsEventsAlert list. The object
 * parcels the two symbol strings, the watchlist id and the nested list. createFromParcel reads
 * them back in the same order, so the whole three-level tree crosses a Parcel as one value.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class NewsEventsAlertsForSymbol implements Parcelable {
  final String symbol;

  final String displayableSymbol;

  final long watchlistId;

  final ArrayList<NewsEventsAlertsForType> newsEventsAlerts;

  /**
   * Arguments are kept as given, and the list is stored by reference, not copied.
   */
  public NewsEventsAlertsForSymbol(
      @Nonnull String symbol,
      @Nonnull String displayableSymbol,
      long watchlistId,
      @Nonnull ArrayList<NewsEventsAlertsForType> newsEventsAlerts) {
    this.symbol = symbol;

    this.displayableSymbol = displayableSymbol;

    this.watchlistId = watchlistId;

    this.newsEventsAlerts = newsEventsAlerts;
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
  public ArrayList<NewsEventsAlertsForType> getNewsEventsAlerts() {
    return newsEventsAlerts;
  }

  @Override
  public String toString() {
    return "NewsEventsAlertsForSymbol{symbol=" + symbol + ",displayableSymbol=" + displayableSymbol + ",watchlistId=" + watchlistId + ",newsEventsAlerts=" + newsEventsAlerts + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(symbol);

    out.writeString(displayableSymbol);

    out.writeLong(watchlistId);

    // writeList parcels each NewsEventsAlertsForType element through its own writeToParcel, which
    // in turn nests that group's alerts.
    out.writeList(newsEventsAlerts);
  }

  public static final Parcelable.Creator<NewsEventsAlertsForSymbol> CREATOR
      = new Parcelable.Creator<NewsEventsAlertsForSymbol>() {
    @Override
    public NewsEventsAlertsForSymbol createFromParcel(Parcel in) {
      String symbol = in.readString();
      String displayableSymbol = in.readString();
      long watchlistId = in.readLong();
      ArrayList<NewsEventsAlertsForType> newsEventsAlerts = new ArrayList<>();
      // The class loader given here is used to find each element's CREATOR when the nested groups
      // are rebuilt.
      in.readList(newsEventsAlerts, NewsEventsAlertsForSymbol.class.getClassLoader());
      return new NewsEventsAlertsForSymbol(symbol, displayableSymbol, watchlistId, newsEventsAlerts);
    }

    @Override
    public NewsEventsAlertsForSymbol[] newArray(int size) {
      return new NewsEventsAlertsForSymbol[size];
    }
  };
}
