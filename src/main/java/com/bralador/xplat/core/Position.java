/*
 * Immutable record of one account position: identifiers, optional option and bond details, a long
 * or short type, and quantity, price, value and profit figures. It is Parcelable, and the Parcel
 * carries no field names. writeToParcel and CREATOR.createFromParcel must therefore keep exactly
 * the same field order and encoding, or every later value lands in the wrong field.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class Position
	implements Parcelable
{
	final String accountId;
	final AssetType assetType;
	final String cusip;
	final String symbol;
	final String symbolDescription;
	/**
	 * Nullable, unlike the String and enum fields, so the parcel format puts a presence byte
	 * before it and before bondInfo.
	 */
	final OptionInfo optionInfo;
	final BondInfo bondInfo;
	final PositionType positionType;
	final double quantity;
	final double settledQuantity;
	final double averagePrice;
	final double marketValue;
	final double maintenanceRequirement;
	final double dayPl;
	final double dayPlPercent;
	final double totalPl;
	final double totalPlPercent;
	final double previousSessionQuantity;
	final double currentDayCost;

	/**
	 * Stores every argument as given with no checks; assetType and positionType must really be
	 * non-null because writeToParcel calls ordinal() on both.
	 */
	public Position(@Nonnull String accountId, @Nonnull AssetType assetType, @Nonnull String cusip, @Nonnull String symbol, @Nonnull String symbolDescription, @CheckForNull OptionInfo optionInfo, @CheckForNull BondInfo bondInfo, @Nonnull PositionType positionType, double quantity, double settledQuantity, double averagePrice, double marketValue, double maintenanceRequirement, double dayPl, double dayPlPercent, double totalPl, double totalPlPercent, double previousSessionQuantity, double currentDayCost)
	{
		this.accountId = accountId;
		this.assetType = assetType;
		this.cusip = cusip;
		this.symbol = symbol;
		this.symbolDescription = symbolDescription;
		this.optionInfo = optionInfo;
		this.bondInfo = bondInfo;
		this.positionType = positionType;
		this.quantity = quantity;
		this.settledQuantity = settledQuantity;
		this.averagePrice = averagePrice;
		this.marketValue = marketValue;
		this.maintenanceRequirement = maintenanceRequirement;
		this.dayPl = dayPl;
		this.dayPlPercent = dayPlPercent;
		this.totalPl = totalPl;
		this.totalPlPercent = totalPlPercent;
		this.previousSessionQuantity = previousSessionQuantity;
		this.currentDayCost = currentDayCost;
	}

	@Nonnull
	public String getAccountId()
	{
		return this.accountId;
	}

	@Nonnull
	public AssetType getAssetType()
	{
		return this.assetType;
	}

	@Nonnull
	public String getCusip()
	{
		return this.cusip;
	}

	@Nonnull
	public String getSymbol()
	{
		return this.symbol;
	}

	@Nonnull
	public String getSymbolDescription()
	{
		return this.symbolDescription;
	}

	@CheckForNull
	public OptionInfo getOptionInfo()
	{
		return this.optionInfo;
	}

	@CheckForNull
	public BondInfo getBondInfo()
	{
		return this.bondInfo;
	}

	@Nonnull
	public PositionType getPositionType()
	{
		return this.positionType;
	}

	public double getQuantity()
	{
		return this.quantity;
	}

	public double getSettledQuantity()
	{
		return this.settledQuantity;
	}

	public double getAveragePrice()
	{
		return this.averagePrice;
	}

	public double getMarketValue()
	{
		return this.marketValue;
	}

	public double getMaintenanceRequirement()
	{
		return this.maintenanceRequirement;
	}

	public double getDayPl()
	{
		return this.dayPl;
	}

	public double getDayPlPercent()
	{
		return this.dayPlPercent;
	}

	public double getTotalPl()
	{
		return this.totalPl;
	}

	public double getTotalPlPercent()
	{
		return this.totalPlPercent;
	}

	public double getPreviousSessionQuantity()
	{
		return this.previousSessionQuantity;
	}

	public double getCurrentDayCost()
	{
		return this.currentDayCost;
	}

	/**
	 * Concatenates every field; a null optionInfo or bondInfo prints as "null".
	 */
	@Override
	public String toString()
	{
		return "Position{" +
			   "accountId=" + this.accountId +
			   ",assetType=" + this.assetType +
			   ",cusip=" + this.cusip +
			   ",symbol=" + this.symbol +
			   ",symbolDescription=" + this.symbolDescription +
			   ",optionInfo=" + this.optionInfo +
			   ",bondInfo=" + this.bondInfo +
			   ",positionType=" + this.positionType +
			   ",quantity=" + this.quantity +
			   ",settledQuantity=" + this.settledQuantity +
			   ",averagePrice=" + this.averagePrice +
			   ",marketValue=" + this.marketValue +
			   ",maintenanceRequirement=" + this.maintenanceRequirement +
			   ",dayPl=" + this.dayPl +
			   ",dayPlPercent=" + this.dayPlPercent +
			   ",totalPl=" + this.totalPl +
			   ",totalPlPercent=" + this.totalPlPercent +
                         ",previousSessionQuantity=" + this.previousSessionQuantity +
                         ",currentDayCost=" + this.currentDayCost +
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
		dest.writeString(this.accountId);
		// Enums travel as ordinal ints and are read back by indexing values(), so writer and
		// reader must see the same constant order in AssetType and PositionType.
		dest.writeInt(this.assetType.ordinal());
		dest.writeString(this.cusip);
		dest.writeString(this.symbol);
		dest.writeString(this.symbolDescription);
		// Presence byte: 0 for null, 1 for present, and the Parcelable follows only after a 1. For
		// example, a position with no option details writes a single 0 byte here, and the reader
		// leaves optionInfo null.
		dest.writeByte((byte) (null == this.optionInfo ? 0 : 1));
		if (null != this.optionInfo) {
			dest.writeParcelable(this.optionInfo, flags);
		}
		// Uses the same presence-byte scheme for bondInfo, and it must stay after the optionInfo
		// block to match the reader.
		dest.writeByte((byte) (null == this.bondInfo ? 0 : 1));
		if (null != this.bondInfo) {
			dest.writeParcelable(this.bondInfo, flags);
		}
		dest.writeInt(this.positionType.ordinal());
		// The eleven doubles go in declaration order, and createFromParcel reads them back in this
		// exact sequence. Inserting one here without the matching read shifts every later value.
		dest.writeDouble(this.quantity);
		dest.writeDouble(this.settledQuantity);
		dest.writeDouble(this.averagePrice);
		dest.writeDouble(this.marketValue);
		dest.writeDouble(this.maintenanceRequirement);
		dest.writeDouble(this.dayPl);
		dest.writeDouble(this.dayPlPercent);
        dest.writeDouble(this.totalPl);
        dest.writeDouble(this.totalPlPercent);
        dest.writeDouble(this.previousSessionQuantity);
        dest.writeDouble(this.currentDayCost);
	}

	public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>()
	{
		@Override
		public Position createFromParcel(Parcel in)
		{
			String accountId = in.readString();
			// values()[index] throws ArrayIndexOutOfBoundsException when the int is outside the
			// enum's range, so a mismatched parcel fails here.
			AssetType assetType = AssetType.values()[in.readInt()];
			String cusip = in.readString();
			String symbol = in.readString();
			String symbolDescription = in.readString();
			OptionInfo optionInfo = null;
			// Only a byte of exactly 1 triggers the read; any other value, including 0, leaves the
			// field null.
			if (in.readByte() == 1) {
				// Passing OptionInfo's class loader lets readParcelable find that class and its
				// CREATOR while unmarshalling.
				optionInfo = in.readParcelable(OptionInfo.class.getClassLoader());
			}
			BondInfo bondInfo = null;
			if (in.readByte() == 1) {
				bondInfo = in.readParcelable(BondInfo.class.getClassLoader());
			}
			PositionType positionType = PositionType.values()[in.readInt()];
			double quantity = in.readDouble();
			double settledQuantity = in.readDouble();
			double averagePrice = in.readDouble();
			double marketValue = in.readDouble();
			double maintenanceRequirement = in.readDouble();
			double dayPl = in.readDouble();
			double dayPlPercent = in.readDouble();
            double totalPl = in.readDouble();
            double totalPlPercent = in.readDouble();
            double previousSessionQuantity = in.readDouble();
            double currentDayCost = in.readDouble();
			return new Position(accountId, assetType, cusip, symbol, symbolDescription, optionInfo, bondInfo, positionType, quantity, settledQuantity, averagePrice, marketValue, maintenanceRequirement, dayPl, dayPlPercent, totalPl, totalPlPercent, previousSessionQuantity, currentDayCost);
		}

		@Override
		public Position[] newArray(int size)
		{
			return new Position[size];
		}
	};
}
