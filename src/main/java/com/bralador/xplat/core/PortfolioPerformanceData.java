/*
 * Holds a portfolio's holdings and sectors lists and carries them across a Parcel as two lists,
 * written and read in that order. The constructor stores the given lists and the getters return
 * those same list objects, so changes made through either show in this object.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class PortfolioPerformanceData
	implements Parcelable
{
	final ArrayList<Holding> holdings;
	final ArrayList<Sector> sectors;

	public PortfolioPerformanceData(@Nonnull ArrayList<Holding> holdings, @Nonnull ArrayList<Sector> sectors)
	{
		this.holdings = holdings;
		this.sectors = sectors;
	}

	@Nonnull
	public ArrayList<Holding> getHoldings()
	{
		return this.holdings;
	}

	@Nonnull
	public ArrayList<Sector> getSectors()
	{
		return this.sectors;
	}

	@Override
	public String toString()
	{
		return "PortfolioPerformanceData{" +
			   "holdings=" + this.holdings +
			   ",sectors=" + this.sectors +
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
		// Holdings must go first, because createFromParcel treats the first list it reads as
		// holdings and the second as sectors.
		dest.writeList(this.holdings);
		dest.writeList(this.sectors);
	}

	public static final Parcelable.Creator<PortfolioPerformanceData> CREATOR =
			new Parcelable.Creator<PortfolioPerformanceData>()
			{
				@Override
				public PortfolioPerformanceData createFromParcel(Parcel in)
				{
					ArrayList<Holding> holdings = new ArrayList<Holding>();
					// List elements are loaded with the class loader that loaded their element class.
					in.readList(holdings, Holding.class.getClassLoader());
					ArrayList<Sector> sectors = new ArrayList<Sector>();
					// Each read fills a freshly created list, so the rebuilt object always holds
					// two non-null lists, empty when nothing was written into them.
					in.readList(sectors, Sector.class.getClassLoader());
					return new PortfolioPerformanceData(holdings, sectors);
				}

				@Override
				public PortfolioPerformanceData[] newArray(int size)
				{
					return new PortfolioPerformanceData[size];
				}
			};
}
