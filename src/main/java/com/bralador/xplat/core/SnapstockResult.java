/*
 * Carries the outcome of a query across Android process or component boundaries through Parcel. It
 * holds an optional error, the query and symbol, an asset type, company location fields and UPC
 * data, all set once in the constructor. createFromParcel must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class SnapstockResult
        implements Parcelable
{

    public static final Parcelable.Creator<SnapstockResult> CREATOR = new Parcelable.Creator<SnapstockResult>()
    {
        @Override
        public SnapstockResult createFromParcel(Parcel parcel)
        {
            ErrorResponse readError;
            int assetTypeInt;
            AssetType readAssetType;
            // A marker byte of 1 means an error Parcelable follows; any other value means no error
            // was written.
            if (parcel.readByte() == 1)
            {
                readError = (ErrorResponse) parcel.readParcelable(ErrorResponse.class.getClassLoader());
            } else
            {
                readError = null;
            }
            String readQuery = parcel.readString();
            String readSymbol = parcel.readString();
            assetTypeInt = parcel.readInt();
            // The asset type travels as its enum ordinal, so reordering AssetType constants
            // changes how parcels written earlier in the same process are read back.
            readAssetType = AssetType.values()[assetTypeInt];
            // The remaining five strings are read in constructor argument order, which matches the
            // write order: company name, city, state, upc, upcName.
            return new SnapstockResult(readError, readQuery, readSymbol, readAssetType, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public SnapstockResult[] newArray(int size)
        {
            return new SnapstockResult[size];
        }
    };
    final ErrorResponse error;
    final String query;
    final String symbol;
    final AssetType assetType;
    final String companyName;
    final String city;
    final String state;
    final String upc;
    final String upcName;

    public SnapstockResult(ErrorResponse error, String query, String symbol, AssetType assetType, String companyName, String city, String state, String upc, String upcName)
    {
        this.error = error;
        this.query = query;
        this.symbol = symbol;
        this.assetType = assetType;
        this.companyName = companyName;
        this.city = city;
        this.state = state;
        this.upc = upc;
        this.upcName = upcName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public AssetType getAssetType()
    {
        return assetType;
    }

    public String getCity()
    {
        return city;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public ErrorResponse getError()
    {
        return error;
    }

    public String getQuery()
    {
        return query;
    }

    public String getState()
    {
        return state;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public String getUpc()
    {
        return upc;
    }

    public String getUpcName()
    {
        return upcName;
    }

    @Override
    public String toString()
    {
        return "SnapstockResult{error=" + error + ",query=" + query + ",symbol=" + symbol + ",assetType=" + assetType + ",companyName=" + companyName + ",city=" + city + ",state=" + state + ",upc=" + upc + ",upcName=" + upcName + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The marker byte comes first so the reader knows whether to expect the error object. A
        // null error writes only this byte.
        parcel.writeByte((byte) (error != null ? 1 : 0));
        if (error != null)
        {
            parcel.writeParcelable(error, i);
        }
        parcel.writeString(query);
        parcel.writeString(symbol);
        // assetType must be non-null here, since ordinal() is called on it directly.
        parcel.writeInt(assetType.ordinal());
        parcel.writeString(companyName);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(upc);
        parcel.writeString(upcName);
    }
}
