/*
 * Carries 17 boolean flags for a trade ticket. Show and enable flags cover order type, Tif type,
 * instruction type, routing type, and leg 1 and leg 2 action type. Show-only flags cover the GTD
 * date, limit price, stop parameter, activation price and net mid price. An instance is built once
 * through the constructor and only read through its getters; TradeOrderResponse carries one and
 * parcels it with writeParcelable. Fields, constructor parameters, toString, writeToParcel and
 * createFromParcel all follow the same field order, so adding or moving a flag means changing all
 * five together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No rule ties a show flag to its enable flag, so a control can be enabled while hidden or shown
 * while disabled.
 */
public final class TradeTicketVisibilityFields implements Parcelable {
    final boolean showOrderType;
    final boolean showTifType;
    final boolean showInstructionType;
    final boolean showRoutingType;
    final boolean showGTDDate;
    final boolean showLimitPrice;
    final boolean showStopParam;
    final boolean showActivationPrice;
    final boolean enableOrderType;
    final boolean enableTifType;
    final boolean enableInstructionType;
    final boolean enableRoutingType;
    /**
     * For the legs, the enable flag comes before the show flag. In the first group, all show flags
     * come before all enable flags.
     */
    final boolean enableLeg1ActionType;
    final boolean showLeg1ActionType;
    final boolean enableLeg2ActionType;
    final boolean showLeg2ActionType;
    final boolean showNetMidPrice;

    /**
     * Takes seventeen positional booleans of the same type, so the compiler cannot catch two
     * swapped arguments. Callers must follow the parameter order exactly, including enable before
     * show for each leg.
     */
    public TradeTicketVisibilityFields(boolean showOrderType, boolean showTifType,
                                       boolean showInstructionType, boolean showRoutingType,
                                       boolean showGTDDate, boolean showLimitPrice,
                                       boolean showStopParam, boolean showActivationPrice,
                                       boolean enableOrderType, boolean enableTifType,
                                       boolean enableInstructionType, boolean enableRoutingType,
                                       boolean enableLeg1ActionType, boolean showLeg1ActionType,
                                       boolean enableLeg2ActionType, boolean showLeg2ActionType,
                                       boolean showNetMidPrice) {
        this.showOrderType = showOrderType;
        this.showTifType = showTifType;
        this.showInstructionType = showInstructionType;
        this.showRoutingType = showRoutingType;
        this.showGTDDate = showGTDDate;
        this.showLimitPrice = showLimitPrice;
        this.showStopParam = showStopParam;
        this.showActivationPrice = showActivationPrice;
        this.enableOrderType = enableOrderType;
        this.enableTifType = enableTifType;
        this.enableInstructionType = enableInstructionType;
        this.enableRoutingType = enableRoutingType;
        this.enableLeg1ActionType = enableLeg1ActionType;
        this.showLeg1ActionType = showLeg1ActionType;
        this.enableLeg2ActionType = enableLeg2ActionType;
        this.showLeg2ActionType = showLeg2ActionType;
        this.showNetMidPrice = showNetMidPrice;
    }

    /**
     * Each getter returns the flag fixed at construction. There is no derived state, so repeated
     * calls give the same answer.
     */
    public boolean getShowOrderType() {
        return this.showOrderType;
    }

    public boolean getShowTifType() {
        return this.showTifType;
    }

    public boolean getShowInstructionType() {
        return this.showInstructionType;
    }

    public boolean getShowRoutingType() {
        return this.showRoutingType;
    }

    public boolean getShowGTDDate() {
        return this.showGTDDate;
    }

    public boolean getShowLimitPrice() {
        return this.showLimitPrice;
    }

    public boolean getShowStopParam() {
        return this.showStopParam;
    }

    public boolean getShowActivationPrice() {
        return this.showActivationPrice;
    }

    public boolean getEnableOrderType() {
        return this.enableOrderType;
    }

    public boolean getEnableTifType() {
        return this.enableTifType;
    }

    public boolean getEnableInstructionType() {
        return this.enableInstructionType;
    }

    public boolean getEnableRoutingType() {
        return this.enableRoutingType;
    }

    public boolean getEnableLeg1ActionType() {
        return this.enableLeg1ActionType;
    }

    public boolean getShowLeg1ActionType() {
        return this.showLeg1ActionType;
    }

    public boolean getEnableLeg2ActionType() {
        return this.enableLeg2ActionType;
    }

    public boolean getShowLeg2ActionType() {
        return this.showLeg2ActionType;
    }

    public boolean getShowNetMidPrice() {
        return this.showNetMidPrice;
    }

    @Override
    public String toString() {
        // Prints every flag as name=value in declaration order, separated by commas, for example
        // TradeTicketVisibilityFields{showOrderType=true,showTifType=false,...}.
        return "TradeTicketVisibilityFields{" +
                "showOrderType=" + showOrderType + "," +
                "showTifType=" + showTifType + "," +
                "showInstructionType=" + showInstructionType + "," +
                "showRoutingType=" + showRoutingType + "," +
                "showGTDDate=" + showGTDDate + "," +
                "showLimitPrice=" + showLimitPrice + "," +
                "showStopParam=" + showStopParam + "," +
                "showActivationPrice=" + showActivationPrice + "," +
                "enableOrderType=" + enableOrderType + "," +
                "enableTifType=" + enableTifType + "," +
                "enableInstructionType=" + enableInstructionType + "," +
                "enableRoutingType=" + enableRoutingType + "," +
                "enableLeg1ActionType=" + enableLeg1ActionType + "," +
                "showLeg1ActionType=" + showLeg1ActionType + "," +
                "enableLeg2ActionType=" + enableLeg2ActionType + "," +
                "showLeg2ActionType=" + showLeg2ActionType + "," +
                "showNetMidPrice=" + showNetMidPrice +
                "}";
    }

    @Override
    public int describeContents() {
        // Returning 0 tells the Parcelable framework the content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each flag is written as a 32-bit int, 1 for true and 0 for false, in field declaration
        // order, one write per flag.
        out.writeInt((showOrderType) ? 1 : 0);
        out.writeInt((showTifType) ? 1 : 0);
        out.writeInt((showInstructionType) ? 1 : 0);
        out.writeInt((showRoutingType) ? 1 : 0);
        out.writeInt((showGTDDate) ? 1 : 0);
        out.writeInt((showLimitPrice) ? 1 : 0);
        out.writeInt((showStopParam) ? 1 : 0);
        out.writeInt((showActivationPrice) ? 1 : 0);
        out.writeInt((enableOrderType) ? 1 : 0);
        out.writeInt((enableTifType) ? 1 : 0);
        out.writeInt((enableInstructionType) ? 1 : 0);
        out.writeInt((enableRoutingType) ? 1 : 0);
        // Leg flags go out enable first, then show, matching the constructor and field order.
        out.writeInt((enableLeg1ActionType) ? 1 : 0);
        out.writeInt((showLeg1ActionType) ? 1 : 0);
        out.writeInt((enableLeg2ActionType) ? 1 : 0);
        out.writeInt((showLeg2ActionType) ? 1 : 0);
        out.writeInt((showNetMidPrice) ? 1 : 0);
    }

    public static final Parcelable.Creator<TradeTicketVisibilityFields> CREATOR = new Parcelable.Creator<TradeTicketVisibilityFields>() {
        public TradeTicketVisibilityFields createFromParcel(Parcel in) {
            // Flags are taken in the order writeToParcel emits them, and any nonzero value read
            // counts as true.
            boolean showOrderType = in.readByte() != 0;
            boolean showTifType = in.readByte() != 0;
            boolean showInstructionType = in.readByte() != 0;
            boolean showRoutingType = in.readByte() != 0;
            boolean showGTDDate = in.readByte() != 0;
            boolean showLimitPrice = in.readByte() != 0;
            boolean showStopParam = in.readByte() != 0;
            boolean showActivationPrice = in.readByte() != 0;
            boolean enableOrderType = in.readByte() != 0;
            boolean enableTifType = in.readByte() != 0;
            boolean enableInstructionType = in.readByte() != 0;
            boolean enableRoutingType = in.readByte() != 0;
            boolean enableLeg1ActionType = in.readByte() != 0;
            boolean showLeg1ActionType = in.readByte() != 0;
            boolean enableLeg2ActionType = in.readByte() != 0;
            boolean showLeg2ActionType = in.readByte() != 0;
            boolean showNetMidPrice = in.readByte() != 0;
            // The argument list must match the constructor's parameter order. Every argument is a
            // boolean, so a misplaced one still compiles and silently moves a flag.
            return new TradeTicketVisibilityFields(showOrderType, showTifType, showInstructionType,
                    showRoutingType, showGTDDate, showLimitPrice, showStopParam,
                    showActivationPrice, enableOrderType, enableTifType, enableInstructionType,
                    enableRoutingType, enableLeg1ActionType, showLeg1ActionType,
                    enableLeg2ActionType, showLeg2ActionType, showNetMidPrice);
        }

        public TradeTicketVisibilityFields[] newArray(int size) {
            // Returns an array of the requested size with every slot null, used by the framework
            // when reading arrays of this type.
            return new TradeTicketVisibilityFields[size];
        }
    };
}
