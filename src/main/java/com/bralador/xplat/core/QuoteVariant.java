/*
 * Carries one quote for one symbol: four required identity fields and a realTime flag, then nine
 * optional payload sections of different data types, each of which may be null. It is an Android
 * Parcelable: writeToParcel flattens two strings, two enum ordinals and the flag, then for each
 * optional section writes a presence byte followed by the nested parcelable only when the section
 * exists. CREATOR walks the same sequence in the same order to rebuild the object, so the writer
 * and reader must stay in step field by field.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class QuoteVariant implements Parcelable {
    /**
     * The first four fields are annotated non-null, but nothing checks this at runtime, so a null
     * passed in is stored as is.
     */
    final String symbol;
    final String symbolDescription;
    final AssetType assetType;
    final AssetSubType assetSubType;
    final boolean realTime;
    /**
     * The nine fields from here down are optional sections; each one is null when absent, and a
     * quote may carry several at once.
     */
    final Quote baseData;
    final EquityQuoteData equityData;
    final OptionQuoteData optionData;
    final FutureQuoteData futureData;
    final MutualFundQuoteData mutualFundData;
    final EquityOverviewQuoteData equityOverviewData;
    final FundOverviewQuoteData fundOverviewData;
    final EtfCorrelationsData etfCorrelationsData;
    final PortfolioPerformanceData portfolioPerformanceData;

    /**
     * Assigns each argument straight to its field, with no copying, defaulting or null checks; the
     * object is immutable only in that the fields are final.
     */
    public QuoteVariant(
            @Nonnull String symbol,
            @Nonnull String symbolDescription,
            @Nonnull AssetType assetType,
            @Nonnull AssetSubType assetSubType,
            boolean realTime,
            @CheckForNull Quote baseData,
            @CheckForNull EquityQuoteData equityData,
            @CheckForNull OptionQuoteData optionData,
            @CheckForNull FutureQuoteData futureData,
            @CheckForNull MutualFundQuoteData mutualFundData,
            @CheckForNull EquityOverviewQuoteData equityOverviewData,
            @CheckForNull FundOverviewQuoteData fundOverviewData,
            @CheckForNull EtfCorrelationsData etfCorrelationsData,
            @CheckForNull PortfolioPerformanceData portfolioPerformanceData) {
        this.symbol = symbol;
        this.symbolDescription = symbolDescription;
        this.assetType = assetType;
        this.assetSubType = assetSubType;
        this.realTime = realTime;
        this.baseData = baseData;
        this.equityData = equityData;
        this.optionData = optionData;
        this.futureData = futureData;
        this.mutualFundData = mutualFundData;
        this.equityOverviewData = equityOverviewData;
        this.fundOverviewData = fundOverviewData;
        this.etfCorrelationsData = etfCorrelationsData;
        this.portfolioPerformanceData = portfolioPerformanceData;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getSymbolDescription() {
        return symbolDescription;
    }

    @Nonnull
    public AssetType getAssetType() {
        return assetType;
    }

    @Nonnull
    public AssetSubType getAssetSubType() {
        return assetSubType;
    }

    public boolean getRealTime() {
        return realTime;
    }

    /**
     * Each optional getter returns the stored reference, which is null whenever that section was
     * not supplied or was absent in the parcel.
     */
    @CheckForNull
    public Quote getBaseData() {
        return baseData;
    }

    @CheckForNull
    public EquityQuoteData getEquityData() {
        return equityData;
    }

    @CheckForNull
    public OptionQuoteData getOptionData() {
        return optionData;
    }

    @CheckForNull
    public FutureQuoteData getFutureData() {
        return futureData;
    }

    @CheckForNull
    public MutualFundQuoteData getMutualFundData() {
        return mutualFundData;
    }

    @CheckForNull
    public EquityOverviewQuoteData getEquityOverviewData() {
        return equityOverviewData;
    }

    @CheckForNull
    public FundOverviewQuoteData getFundOverviewData() {
        return fundOverviewData;
    }

    @CheckForNull
    public EtfCorrelationsData getEtfCorrelationsData() {
        return etfCorrelationsData;
    }

    @CheckForNull
    public PortfolioPerformanceData getPortfolioPerformanceData() {
        return portfolioPerformanceData;
    }

    /**
     * Absent sections print as the text null; present ones use their own toString, so the output
     * can be long for quotes with many sections.
     */
    @Override
    public String toString() {
        return "QuoteVariant{" +
                "symbol=" + symbol + "," +
                "symbolDescription=" + symbolDescription + "," +
                "assetType=" + assetType + "," +
                "assetSubType=" + assetSubType + "," +
                "realTime=" + realTime + "," +
                "baseData=" + baseData + "," +
                "equityData=" + equityData + "," +
                "optionData=" + optionData + "," +
                "futureData=" + futureData + "," +
                "mutualFundData=" + mutualFundData + "," +
                "equityOverviewData=" + equityOverviewData + "," +
                "fundOverviewData=" + fundOverviewData + "," +
                "etfCorrelationsData=" + etfCorrelationsData + "," +
                "portfolioPerformanceData=" + portfolioPerformanceData +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(symbol);
        out.writeString(symbolDescription);
        // Enums are encoded by ordinal, which ties the wire form to the declaration order of the
        // constants. For example a constant declared third is written as 2, and the reader maps 2
        // back through values()[2]; reordering constants on only one side would silently pick a
        // different constant.
        out.writeInt(assetType.ordinal());
        out.writeInt(assetSubType.ordinal());
        out.writeInt(realTime ? 1 : 0);

        // Each optional section uses a presence byte of 1 or 0 followed by the nested object only
        // when present. For example, with baseData null and equityData set, the parcel holds byte
        // 0, then byte 1, then equityData's contents.
        out.writeByte((byte) (baseData != null ? 1 : 0));
        if (baseData != null) {
            // writeParcelable records the object's class name before its contents, which
            // readParcelable needs in order to find the right creator when reading.
            out.writeParcelable(baseData, flags);
        }
        out.writeByte((byte) (equityData != null ? 1 : 0));
        if (equityData != null) {
            out.writeParcelable(equityData, flags);
        }
        out.writeByte((byte) (optionData != null ? 1 : 0));
        if (optionData != null) {
            out.writeParcelable(optionData, flags);
        }
        out.writeByte((byte) (futureData != null ? 1 : 0));
        if (futureData != null) {
            out.writeParcelable(futureData, flags);
        }
        out.writeByte((byte) (mutualFundData != null ? 1 : 0));
        if (mutualFundData != null) {
            out.writeParcelable(mutualFundData, flags);
        }
        out.writeByte((byte) (equityOverviewData != null ? 1 : 0));
        if (equityOverviewData != null) {
            out.writeParcelable(equityOverviewData, flags);
        }
        out.writeByte((byte) (fundOverviewData != null ? 1 : 0));
        if (fundOverviewData != null) {
            out.writeParcelable(fundOverviewData, flags);
        }
        out.writeByte((byte) (etfCorrelationsData != null ? 1 : 0));
        if (etfCorrelationsData != null) {
            out.writeParcelable(etfCorrelationsData, flags);
        }
        out.writeByte((byte) (portfolioPerformanceData != null ? 1 : 0));
        if (portfolioPerformanceData != null) {
            out.writeParcelable(portfolioPerformanceData, flags);
        }
    }

    public static final Parcelable.Creator<QuoteVariant> CREATOR =
            new Parcelable.Creator<QuoteVariant>() {
                // Reads fields in exactly the order writeToParcel wrote them; a mismatch in order
                // would shift every later field.
                public QuoteVariant createFromParcel(Parcel in) {
                    String symbol = in.readString();
                    String symbolDescription = in.readString();
                    // An ordinal outside the range of the enum makes this array index throw
                    // ArrayIndexOutOfBoundsException instead of yielding a default value.
                    AssetType assetType = AssetType.values()[in.readInt()];
                    AssetSubType assetSubType = AssetSubType.values()[in.readInt()];
                    // Any nonzero value gives true.
                    boolean realTime = in.readByte() != 0;

                    Quote baseData = null;
                    // The boxed Byte is unboxed for the comparison; only a token of exactly 1
                    // reads a section, so any other value leaves the field null.
                    Byte nullToken = in.readByte();
                    if (nullToken == 1) {
                        // QuoteVariant's class loader is used to resolve the class name written by
                        // writeParcelable into its creator.
                        baseData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    EquityQuoteData equityData = null;
                    // The same token variable is reused for each section, read fresh every time,
                    // in the order the writer emitted the sections.
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        equityData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    OptionQuoteData optionData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        optionData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    FutureQuoteData futureData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        futureData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    MutualFundQuoteData mutualFundData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        mutualFundData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    EquityOverviewQuoteData equityOverviewData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        equityOverviewData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    FundOverviewQuoteData fundOverviewData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        fundOverviewData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    EtfCorrelationsData etfCorrelationsData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        etfCorrelationsData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }
                    PortfolioPerformanceData portfolioPerformanceData = null;
                    nullToken = in.readByte();
                    if (nullToken == 1) {
                        portfolioPerformanceData = in.readParcelable(QuoteVariant.class.getClassLoader());
                    }

                    // Builds the result through the public constructor, so a parcel-read quote
                    // holds the same invariants as one built directly.
                    return new QuoteVariant(
                            symbol,
                            symbolDescription,
                            assetType,
                            assetSubType,
                            realTime,
                            baseData,
                            equityData,
                            optionData,
                            futureData,
                            mutualFundData,
                            equityOverviewData,
                            fundOverviewData,
                            etfCorrelationsData,
                            portfolioPerformanceData);
                }

                // Returns an array of nulls of the requested size.
                public QuoteVariant[] newArray(int size) {
                    return new QuoteVariant[size];
                }
            };
}
