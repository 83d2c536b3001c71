/*
 * Describes one strategy or leg in a strategy chain: its base and option quotes, a title, type,
 * side and leg type, a ratio, profit and loss figures, break-even values, and icons for the bid
 * and ask sides. childLegs makes this a tree. Writing a node writes each child through its own
 * writeToParcel, and reading rebuilds the children through this same CREATOR. No field has a
 * presence flag, so the write sequence and the read sequence must stay in lockstep field for
 * field.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class StrategyChainNode implements Parcelable {

    final Quote baseQuote;
    final OptionQuote optionQuote;
    final String title;
    final StrategyType strategyType;
    final Side side;
    final LegType legType;
    final long ratio;
    /**
     * Nested legs are held as further nodes. The list object passed to the constructor is the one
     * getChildLegs returns.
     */
    final ArrayList<StrategyChainNode> childLegs;
    final double maxProfit;
    final double maxLoss;
    /**
     * Holds zero or more values, parcelled as a list of boxed Doubles.
     */
    final ArrayList<Double> breakEven;
    final double tradeCost;
    final double rewardRiskRatio;
    final double probabilityOfSuccess;
    final StrategyIcon bidIcon;
    final StrategyIconDescription bidIconDescription;
    final StrategyIcon askIcon;
    final StrategyIconDescription askIconDescription;

    /**
     * All references are stored as given. Every enum argument must be non-null because
     * writeToParcel calls ordinal on each one.
     */
    public StrategyChainNode(
        @Nonnull Quote baseQuote,
        @Nonnull OptionQuote optionQuote,
        @Nonnull String title,
        @Nonnull StrategyType strategyType,
        @Nonnull Side side,
        @Nonnull LegType legType,
        long ratio,
        @Nonnull ArrayList<StrategyChainNode> childLegs,
        double maxProfit,
        double maxLoss,
        @Nonnull ArrayList<Double> breakEven,
        double tradeCost,
        double rewardRiskRatio,
        double probabilityOfSuccess,
        @Nonnull StrategyIcon bidIcon,
        @Nonnull StrategyIconDescription bidIconDescription,
        @Nonnull StrategyIcon askIcon,
        @Nonnull StrategyIconDescription askIconDescription
    ) {
        this.baseQuote = baseQuote;
        this.optionQuote = optionQuote;
        this.title = title;
        this.strategyType = strategyType;
        this.side = side;
        this.legType = legType;
        this.ratio = ratio;
        this.childLegs = childLegs;
        this.maxProfit = maxProfit;
        this.maxLoss = maxLoss;
        this.breakEven = breakEven;
        this.tradeCost = tradeCost;
        this.rewardRiskRatio = rewardRiskRatio;
        this.probabilityOfSuccess = probabilityOfSuccess;
        this.bidIcon = bidIcon;
        this.bidIconDescription = bidIconDescription;
        this.askIcon = askIcon;
        this.askIconDescription = askIconDescription;
    }

    @Nonnull
    public Quote getBaseQuote() {
        return baseQuote;
    }
    @Nonnull
    public OptionQuote getOptionQuote() {
        return optionQuote;
    }
    @Nonnull
    public String getTitle() {
        return title;
    }
    @Nonnull
    public StrategyType getStrategyType() {
        return strategyType;
    }
    @Nonnull
    public Side getSide() {
        return side;
    }
    @Nonnull
    public LegType getLegType() {
        return legType;
    }
    public long getRatio() {
        return ratio;
    }
    @Nonnull
    public ArrayList<StrategyChainNode> getChildLegs() {
        return childLegs;
    }
    public double getMaxProfit() {
        return maxProfit;
    }
    public double getMaxLoss() {
        return maxLoss;
    }
    @Nonnull
    public ArrayList<Double> getBreakEven() {
        return breakEven;
    }
    public double getTradeCost() {
        return tradeCost;
    }
    public double getRewardRiskRatio() {
        return rewardRiskRatio;
    }
    public double getProbabilityOfSuccess() {
        return probabilityOfSuccess;
    }
    @Nonnull
    public StrategyIcon getBidIcon() {
        return bidIcon;
    }
    @Nonnull
    public StrategyIconDescription getBidIconDescription() {
        return bidIconDescription;
    }
    @Nonnull
    public StrategyIcon getAskIcon() {
        return askIcon;
    }
    @Nonnull
    public StrategyIconDescription getAskIconDescription() {
        return askIconDescription;
    }

    @Override
    public String toString() {
        return "StrategyChainNode{"
            + "baseQuote=" + baseQuote
            + ",optionQuote=" + optionQuote
            + ",title=" + title
            + ",strategyType=" + strategyType
            + ",side=" + side
            + ",legType=" + legType
            + ",ratio=" + ratio
            + ",childLegs=" + childLegs
            + ",maxProfit=" + maxProfit
            + ",maxLoss=" + maxLoss
            + ",breakEven=" + breakEven
            + ",tradeCost=" + tradeCost
            + ",rewardRiskRatio=" + rewardRiskRatio
            + ",probabilityOfSuccess=" + probabilityOfSuccess
            + ",bidIcon=" + bidIcon
            + ",bidIconDescription=" + bidIconDescription
            + ",askIcon=" + askIcon
            + ",askIconDescription=" + askIconDescription
            + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable records the class name before the contents, so readParcelable can locate
        // the matching CREATOR through the supplied class loader.
        parcel.writeParcelable(baseQuote, flags);
        parcel.writeParcelable(optionQuote, flags);
        parcel.writeString(title);
        // Enums are stored by ordinal and decoded with values()[i]. Writer and reader must
        // therefore share the same declaration order, and an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        parcel.writeInt(strategyType.ordinal());
        parcel.writeInt(side.ordinal());
        parcel.writeInt(legType.ordinal());
        parcel.writeLong(ratio);
        // writeList writes the size and then each child as a Parcelable value, which recurses into
        // this method for every nested leg.
        parcel.writeList(childLegs);
        parcel.writeDouble(maxProfit);
        parcel.writeDouble(maxLoss);
        parcel.writeList(breakEven);
        parcel.writeDouble(tradeCost);
        parcel.writeDouble(rewardRiskRatio);
        parcel.writeDouble(probabilityOfSuccess);
        // As an example of ordinal encoding, StrategyIcon.NONE is written as 16 and
        // StrategyIconDescription.NONE as 4, their positions in the declarations.
        parcel.writeInt(bidIcon.ordinal());
        parcel.writeInt(bidIconDescription.ordinal());
        parcel.writeInt(askIcon.ordinal());
        parcel.writeInt(askIconDescription.ordinal());
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that none of the written fields carries a file descriptor.
        return 0;
    }

    public static final Creator<StrategyChainNode> CREATOR = new Creator<StrategyChainNode>() {
        @SuppressWarnings("unchecked")
        @Override
        public StrategyChainNode createFromParcel(Parcel parcel) {
            Quote tmpBaseQuote = parcel.readParcelable(Quote.class.getClassLoader());
            OptionQuote tmpOptionQuote = parcel.readParcelable(OptionQuote.class.getClassLoader());
            String tmpTitle = parcel.readString();
            // The reads must follow writeToParcel exactly. Swapping any two of them would shift
            // the interpretation of every later field.
            StrategyType tmpStrategyType = StrategyType.values()[parcel.readInt()];
            Side tmpSide = Side.values()[parcel.readInt()];
            LegType tmpLegType = LegType.values()[parcel.readInt()];
            long tmpRatio = parcel.readLong();
            ArrayList<StrategyChainNode> tmpChildLegs = new ArrayList<StrategyChainNode>();
            // The node's own class loader lets readList resolve StrategyChainNode.CREATOR for each
            // child, rebuilding the subtree depth first.
            parcel.readList(tmpChildLegs, StrategyChainNode.class.getClassLoader());
            double tmpMaxProfit = parcel.readDouble();
            double tmpMaxLoss = parcel.readDouble();
            ArrayList<Double> tmpBreakEven = new ArrayList<Double>();
            // Break-even values are boxed Doubles, which Parcel decodes by type tag without
            // needing an application class loader.
            parcel.readList(tmpBreakEven, parcel.getClass().getClassLoader());
            double tmpTradeCost = parcel.readDouble();
            double tmpRewardRiskRatio = parcel.readDouble();
            double tmpProbabilityOfSuccess = parcel.readDouble();
            StrategyIcon tmpBidIcon = StrategyIcon.values()[parcel.readInt()];
            StrategyIconDescription tmpBidIconDescription = StrategyIconDescription.values()[parcel.readInt()];
            StrategyIcon tmpAskIcon = StrategyIcon.values()[parcel.readInt()];
            StrategyIconDescription tmpAskIconDescription = StrategyIconDescription.values()[parcel.readInt()];
            // The arguments go back to the constructor in the same order as the parameters, so the
            // restored node equals the written one field for field.
            return new StrategyChainNode(
                tmpBaseQuote,
                tmpOptionQuote,
                tmpTitle,
                tmpStrategyType,
                tmpSide,
                tmpLegType,
                tmpRatio,
                tmpChildLegs,
                tmpMaxProfit,
                tmpMaxLoss,
                tmpBreakEven,
                tmpTradeCost,
                tmpRewardRiskRatio,
                tmpProbabilityOfSuccess,
                tmpBidIcon,
                tmpBidIconDescription,
                tmpAskIcon,
                tmpAskIconDescription
            );
        }

        @Override
        public StrategyChainNode[] newArray(int size) {
            return new StrategyChainNode[size];
        }
    };
}
