/*
 * Immutable description of one price alert: the watched field, comparison operator, exchange,
 * status, asset type and volume threshold, threshold and bracket values, symbol, two timestamps,
 * id, descriptive strings and flags. It is Parcelable. writeToParcel emits the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in that same order, with enums as ordinal
 * ints and Dates as millisecond longs. Every object field is declared Nonnull, so neither side
 * writes presence markers.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class PriceAlert
    implements Parcelable
{
    final String cdDomainId;
    final PriceAlertFieldType alertField;
    final PriceAlertOperatorType operatorType;
    final PriceAlertExchangeType exchange;
    final PriceAlertStatusType status;
    final AssetType assetType;
    final VolumeAlertThreshold volumeThreshold;
    final boolean bracketAlert;
    final double highBracketThreshold;
    final double lowBracketThreshold;
    final double threshold;
    final String symbol;
    /**
     * Holds the caller's Date instance itself, and the getter hands out that same mutable object.
     */
    final java.util.Date createdDateTime;
    final java.util.Date lastUpdatedDateTime;
    final long alertId;
    final String cusip;
    final String userDomain;
    final String alertDescription;
    final String longDescription;
    final double quantity;
    final boolean multileg;
    final String shortDescription;
    final boolean editable;
    
    /**
     * Assigns all 23 arguments unchanged with no validation. writeToParcel later dereferences the
     * enum and Date fields, so a null there fails when parcelling rather than here.
     */
    public PriceAlert(@Nonnull String cdDomainId, @Nonnull PriceAlertFieldType alertField, @Nonnull PriceAlertOperatorType operatorType, @Nonnull PriceAlertExchangeType exchange, @Nonnull PriceAlertStatusType status, @Nonnull AssetType assetType, @Nonnull VolumeAlertThreshold volumeThreshold, boolean bracketAlert, double highBracketThreshold, double lowBracketThreshold, double threshold, @Nonnull String symbol, @Nonnull java.util.Date createdDateTime, @Nonnull java.util.Date lastUpdatedDateTime, long alertId, @Nonnull String cusip, @Nonnull String userDomain, @Nonnull String alertDescription, @Nonnull String longDescription, double quantity, boolean multileg, @Nonnull String shortDescription, boolean editable)
    {
        this.cdDomainId = cdDomainId;
        this.alertField = alertField;
        this.operatorType = operatorType;
        this.exchange = exchange;
        this.status = status;
        this.assetType = assetType;
        this.volumeThreshold = volumeThreshold;
        this.bracketAlert = bracketAlert;
        this.highBracketThreshold = highBracketThreshold;
        this.lowBracketThreshold = lowBracketThreshold;
        this.threshold = threshold;
        this.symbol = symbol;
        this.createdDateTime = createdDateTime;
        this.lastUpdatedDateTime = lastUpdatedDateTime;
        this.alertId = alertId;
        this.cusip = cusip;
        this.userDomain = userDomain;
        this.alertDescription = alertDescription;
        this.longDescription = longDescription;
        this.quantity = quantity;
        this.multileg = multileg;
        this.shortDescription = shortDescription;
        this.editable = editable;
    }
    
    @Nonnull
    public String getCdDomainId()
    {
        return this.cdDomainId;
    }
    
    @Nonnull
    public PriceAlertFieldType getAlertField()
    {
        return this.alertField;
    }
    
    @Nonnull
    public PriceAlertOperatorType getOperatorType()
    {
        return this.operatorType;
    }
    
    @Nonnull
    public PriceAlertExchangeType getExchange()
    {
        return this.exchange;
    }
    
    @Nonnull
    public PriceAlertStatusType getStatus()
    {
        return this.status;
    }
    
    @Nonnull
    public AssetType getAssetType()
    {
        return this.assetType;
    }
    
    @Nonnull
    public VolumeAlertThreshold getVolumeThreshold()
    {
        return this.volumeThreshold;
    }
    
    public boolean getBracketAlert()
    {
        return this.bracketAlert;
    }
    
    public double getHighBracketThreshold()
    {
        return this.highBracketThreshold;
    }
    
    public double getLowBracketThreshold()
    {
        return this.lowBracketThreshold;
    }
    
    public double getThreshold()
    {
        return this.threshold;
    }
    
    @Nonnull
    public String getSymbol()
    {
        return this.symbol;
    }
    
    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this alert's value.
     */
    @Nonnull
    public java.util.Date getCreatedDateTime()
    {
        return this.createdDateTime;
    }
    
    @Nonnull
    public java.util.Date getLastUpdatedDateTime()
    {
        return this.lastUpdatedDateTime;
    }
    
    public long getAlertId()
    {
        return this.alertId;
    }
    
    @Nonnull
    public String getCusip()
    {
        return this.cusip;
    }
    
    @Nonnull
    public String getUserDomain()
    {
        return this.userDomain;
    }
    
    @Nonnull
    public String getAlertDescription()
    {
        return this.alertDescription;
    }
    
    @Nonnull
    public String getLongDescription()
    {
        return this.longDescription;
    }
    
    public double getQuantity()
    {
        return this.quantity;
    }
    
    public boolean getMultileg()
    {
        return this.multileg;
    }
    
    @Nonnull
    public String getShortDescription()
    {
        return this.shortDescription;
    }
    
    public boolean getEditable()
    {
        return this.editable;
    }

    /**
     * Dates print through Date.toString, which formats in the device's default time zone, so the
     * same alert can print differently on different devices.
     */
    @Override
    public String toString()
    {
        return "PriceAlert{" +
            "cdDomainId=" + this.cdDomainId +
            ",alertField=" + this.alertField +
            ",operatorType=" + this.operatorType +
            ",exchange=" + this.exchange +
            ",status=" + this.status +
            ",assetType=" + this.assetType +
            ",volumeThreshold=" + this.volumeThreshold +
            ",bracketAlert=" + this.bracketAlert +
            ",highBracketThreshold=" + this.highBracketThreshold +
            ",lowBracketThreshold=" + this.lowBracketThreshold +
            ",threshold=" + this.threshold +
            ",symbol=" + this.symbol +
            ",createdDateTime=" + this.createdDateTime +
            ",lastUpdatedDateTime=" + this.lastUpdatedDateTime +
            ",alertId=" + this.alertId +
            ",cusip=" + this.cusip +
            ",userDomain=" + this.userDomain +
            ",alertDescription=" + this.alertDescription +
            ",longDescription=" + this.longDescription +
            ",quantity=" + this.quantity +
            ",multileg=" + this.multileg +
            ",shortDescription=" + this.shortDescription +
            ",editable=" + this.editable +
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
        dest.writeString(this.cdDomainId);
        // The six enums are written as ordinals in this order, and the reader indexes each enum's
        // values() in the same order. Reordering constants in any of these enums, or swapping two
        // of these lines, changes which constant comes back.
        dest.writeInt(this.alertField.ordinal());
        dest.writeInt(this.operatorType.ordinal());
        dest.writeInt(this.exchange.ordinal());
        dest.writeInt(this.status.ordinal());
        dest.writeInt(this.assetType.ordinal());
        dest.writeInt(this.volumeThreshold.ordinal());
        dest.writeInt(this.bracketAlert ? 1 : 0);
        // Three doubles follow the bracket flag, and the reader expects them as high, low, then
        // threshold.
        dest.writeDouble(this.highBracketThreshold);
        dest.writeDouble(this.lowBracketThreshold);
        dest.writeDouble(this.threshold);
        dest.writeString(this.symbol);
        // Dates go as milliseconds since the epoch and come back through new Date(long) as new
        // objects holding the same instant. For example, a Date with getTime() 1000 writes 1000
        // and reads back as a Date whose getTime() is 1000.
        dest.writeLong(this.createdDateTime.getTime());
        dest.writeLong(this.lastUpdatedDateTime.getTime());
        dest.writeLong(this.alertId);
        dest.writeString(this.cusip);
        dest.writeString(this.userDomain);
        dest.writeString(this.alertDescription);
        dest.writeString(this.longDescription);
        dest.writeDouble(this.quantity);
        dest.writeInt(this.multileg ? 1 : 0);
        dest.writeString(this.shortDescription);
        dest.writeInt(this.editable ? 1 : 0);
    }
    
    /**
     * Parcel finds this creator by looking up a public static field named CREATOR, so the name and
     * modifiers must stay as they are.
     */
    public static final Parcelable.Creator<PriceAlert> CREATOR = new Parcelable.Creator<PriceAlert>()
    {
        @Override
        public PriceAlert createFromParcel(Parcel in)
        {
            String cdDomainId = in.readString();
            // An int outside any enum's range makes values()[...] throw
            // ArrayIndexOutOfBoundsException, which aborts the whole read.
            PriceAlertFieldType alertField = PriceAlertFieldType.values()[in.readInt()];
            PriceAlertOperatorType operatorType = PriceAlertOperatorType.values()[in.readInt()];
            PriceAlertExchangeType exchange = PriceAlertExchangeType.values()[in.readInt()];
            PriceAlertStatusType status = PriceAlertStatusType.values()[in.readInt()];
            AssetType assetType = AssetType.values()[in.readInt()];
            VolumeAlertThreshold volumeThreshold = VolumeAlertThreshold.values()[in.readInt()];
            boolean bracketAlert = 0 != in.readByte();
            double highBracketThreshold = in.readDouble();
            double lowBracketThreshold = in.readDouble();
            double threshold = in.readDouble();
            String symbol = in.readString();
            // Rebuilds only the millisecond instant; a Date holds no time zone, so nothing else
            // needs restoring.
            java.util.Date createdDateTime = new java.util.Date(in.readLong());
            java.util.Date lastUpdatedDateTime = new java.util.Date(in.readLong());
            long alertId = in.readLong();
            String cusip = in.readString();
            String userDomain = in.readString();
            String alertDescription = in.readString();
            String longDescription = in.readString();
            double quantity = in.readDouble();
            boolean multileg = 0 != in.readByte();
            String shortDescription = in.readString();
            boolean editable = 0 != in.readByte();
            // Arguments follow the constructor's parameter order, which matches the read order one
            // to one.
            return new PriceAlert(cdDomainId, alertField, operatorType, exchange, status, assetType, volumeThreshold, bracketAlert, highBracketThreshold, lowBracketThreshold, threshold, symbol, createdDateTime, lastUpdatedDateTime, alertId, cusip, userDomain, alertDescription, longDescription, quantity, multileg, shortDescription, editable);
        }
        
        @Override
        public PriceAlert[] newArray(int size)
        {
            return new PriceAlert[size];
        }
    };
}
