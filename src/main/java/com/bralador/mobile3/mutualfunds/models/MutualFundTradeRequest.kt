/*
 * Models a mutual fund order as a Parcelable data class. It holds order-level settings whose
 * defaults form a single DAY market order with FIFO tax lots, a list of legs that each carry an
 * instruction, an optional instrument, a quantity and its unit, and a set of @Transient fields.
 * Parceling flattens the request field by field and writes each leg through writeParcelable. Each
 * leg stores its optional instrument and dividend choice behind a 1/0 presence int. Enums travel
 * as their names and are rebuilt with valueOf, and reader and writer must consume values in
 * exactly the same order.
 */
package com.bralador.mobile3.mutualfunds.models

import android.os.Parcel
import android.os.Parcelable
import com.bralador.mobile.model.DataModel
import com.bralador.xplat.core.AssetSubType
import com.bralador.xplat.core.TaxLotMethod
import kotlin.jvm.Transient

@DataModel
data class MutualFundTradeRequest(
        val duration: Duration = Duration.DAY,
        val orderLegCollection: List<OrderLegCollection>,
        val complexOrderStrategyType: ComplexOrderStrategyType = ComplexOrderStrategyType.NONE,
        val orderStrategyType: OrderStrategyType = OrderStrategyType.SINGLE,
        val orderType: OrderType = OrderType.MARKET,
        val session: Session = Session.NORMAL,
        val taxLotMethod: TaxLotMethod = TaxLotMethod.FIFO,

        // start fields that are not sent to the server
        @Transient val assetSubType: AssetSubType = AssetSubType.NONE,

        @Transient val marketValue: Double = 0.0,

        @Transient val accountName: String = "",

        @Transient val positionQuantity: Double = 0.0,

        @Transient val navLastPrice: Double = 0.0,

        @Transient val showShortTermRedemptionFee: Boolean = false,

        @Transient val showBreakpointMessage: Boolean = false,

        @Transient val showBackendLoadMessage: Boolean = false,
    @Transient val hasUserPreviouslySelectedReview: Boolean = false,

    @Transient val hasUserPreviouslySelectedSell: Boolean = false,

        @Transient val hasUserInputAmount: Boolean = false,

        @Transient val commissions: String = "",

        @Transient val estimatedTotal: String = "",

        // Mutual Fund symbol
        @Transient val symbol: String = "",

        // Set on a sell that reduces the position by an amount; client-only, not written to the Parcel
        @Transient val isTaxLotSell: Boolean = false
) : Parcelable {

    /**
     * Legs are open, so a subclass can override instruction and its value is what writeToParcel
     * stores, but CREATOR always rebuilds a plain OrderLegCollection. quantity is the only mutable
     * property, and copy() of the request shares these leg objects, so setting quantity through
     * either copy shows in both.
     */
    @DataModel
    open class OrderLegCollection(
            open val instruction: Instruction = Instruction.BUY,
            val instrument: Instrument?,
            val orderLegType: OptionLegType = OptionLegType.MUTUAL_FUND,
            var quantity: Double,
            val quantityType: QuantityType = QuantityType.DOLLARS,
            val divcapGains: DivcapGains?
    ) : Parcelable {
        /**
         * Writes in this order: instruction, a flag plus instrument, leg type, quantity, quantity
         * type, then a flag plus divcapGains. Example: a leg with no instrument and REINVEST
         * writes 0 in the instrument slot, then 1 followed by the name REINVEST.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.instruction.name)
            
            
            // A null instrument writes only 0. A non-null one writes 1 and then its assetType and
            // symbol inline, with no class name, so the reader must call Instrument.CREATOR
            // directly.
            this.instrument?.let {
                dest.writeInt(1)
                this.instrument.writeToParcel(dest, 0)
            } ?: dest.writeInt(0)
            dest.writeString(this.orderLegType.name)
            dest.writeDouble(this.quantity)
            dest.writeString(this.quantityType.name)
            
            
            // Same 1/0 presence scheme as the instrument; the enum name follows only when the flag
            // is 1.
            this.divcapGains?.let {
                dest.writeInt(1)
                dest.writeString(divcapGains.name)
            } ?: dest.writeInt(0)
        }

        companion object {
            @Suppress("unused")
            @JvmField val CREATOR: Parcelable.Creator<OrderLegCollection> = object : Parcelable.Creator<OrderLegCollection> {
                // Any nonzero flag counts as present. valueOf throws IllegalArgumentException when
                // a stored name matches no constant, so renaming a constant breaks parcels written
                // before the rename; reordering constants does not, since ordinals are never
                // stored.
                override fun createFromParcel(source: Parcel): OrderLegCollection = OrderLegCollection(
                        Instruction.valueOf(source.readString()),
                        if (source.readInt() != 0) Instrument.CREATOR.createFromParcel(source) else null,
                        OptionLegType.valueOf(source.readString()),
                        source.readDouble(),
                        QuantityType.valueOf(source.readString()),
                        if (source.readInt() != 0) DivcapGains.valueOf(source.readString()) else null
                )

                override fun newArray(size: Int): Array<OrderLegCollection?> = arrayOfNulls(size)
            }
        }

        /**
         * 0 declares that no file descriptors are among the written contents.
         */
        override fun describeContents(): Int = 0
    }

    enum class Duration {
        DAY,
        GOOD_TILL_CANCEL,
        FILL_OR_KILL
    }

    enum class Instruction {
        BUY,
        SELL,
        BUY_TO_COVER,
        SELL_SHORT,
        BUY_TO_OPEN,
        BUY_TO_CLOSE,
        SELL_TO_OPEN,
        SELL_TO_CLOSE,
        EXCHANGE
    }


/**
 * symbol may be null; Parcel.writeString accepts null and readString returns it, so a null symbol
 * survives the round trip.
 */
@DataModel
class Instrument(
        val assetType: AssetType = AssetType.MUTUAL_FUND,
        val symbol: String?
) : Parcelable {
    /**
     * Writes two strings with no presence flag of its own; OrderLegCollection writes it only after
     * a 1 flag, so both sides must stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.assetType.name)
        dest.writeString(this.symbol)
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<Instrument> = object : Parcelable.Creator<Instrument> {
            override fun createFromParcel(source: Parcel): Instrument = Instrument(
                    AssetType.valueOf(source.readString()),
                    source.readString()
            )

            override fun newArray(size: Int): Array<Instrument?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
}

    enum class AssetType {
        EQUITY,
        OPTION,
        INDEX,
        MUTUAL_FUND,
        CASH_EQUIVALENT,
        FIXED_INCOME,
        CURRENCY,
        COLLECTIVE_INVESTMENT
    }

    /**
     * Shares its constant names with AssetType but is a separate type, so values convert between
     * the two only by name.
     */
    enum class OptionLegType {
        EQUITY,
        OPTION,
        INDEX,
        MUTUAL_FUND,
        CASH_EQUIVALENT,
        FIXED_INCOME,
        CURRENCY,
        COLLECTIVE_INVESTMENT
    }

    enum class QuantityType {
        ALL_SHARES,
        DOLLARS,
        SHARES
    }

    enum class DivcapGains {
        REINVEST,
        PAYOUT
    }

    enum class ComplexOrderStrategyType {
        NONE,
        COVERED,
        VERTICAL,
        BACK_RATIO,
        CALENDAR,
        DIAGONAL,
        STRADDLE,
        STRANGLE,
        COLLAR_SYNTHETIC,
        BUTTERFLY,
        CONDOR,
        IRON_CONDOR,
        VERTICAL_ROLL,
        COLLAR_WITH_STOCK,
        DOUBLE_DIAGONAL,
        UNBALANCED_BUTTERFLY,
        UNBALANCED_CONDOR,
        UNBALANCED_IRON_CONDOR,
        UNBALANCED_VERTICAL_ROLL,
        CUSTOM
    }

    enum class OrderStrategyType {
        SINGLE,
        OCO,
        TRIGGER,
        TWO_DAY_SWAP
    }

    enum class OrderType {
        MARKET,
        LIMIT,
        STOP,
        STOP_LIMIT,
        TRAILING_STOP,
        MARKET_ON_CLOSE,
        EXERCISE,
        TRAILING_STOP_LIMIT,
        NET_DEBIT,
        NET_CREDIT,
        NET_ZERO,
        UNKNOWN
    }

    enum class Session {
        NORMAL,
        AM,
        PM,
        SEAMLESS
    }

    /**
     * Example: a request with two legs writes 2, then two writeParcelable records. The reader
     * repeats readParcelable twice. Booleans go out as 1 or 0 in the order short-term fee,
     * breakpoint, backend load, review, sell, input amount.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(this.duration.name)
    dest.writeInt(this.orderLegCollection.size)
    for (orderLegCollection in orderLegCollection) {
        // Unlike the direct call used for Instrument, writeParcelable records the class name
        // first, so readParcelable can find the CREATOR through a class loader.
        dest.writeParcelable(orderLegCollection, flags)
    }
    dest.writeString(this.complexOrderStrategyType.name)
    dest.writeString(this.orderStrategyType.name)
    dest.writeString(this.orderType.name)
    dest.writeString(this.session.name)
    dest.writeString(this.taxLotMethod.name)
    
    
    // The @Transient fields are still parceled here in constructor order, and a restored request
    // always gets isTaxLotSell false from its default.
    dest.writeString(this.assetSubType.name)
    dest.writeDouble(this.marketValue)
    dest.writeString(this.accountName)
    dest.writeDouble(this.positionQuantity)
    dest.writeDouble(this.navLastPrice)
    dest.writeInt(if (this.showShortTermRedemptionFee) 0x01 else 0x00)
    dest.writeInt(if (this.showBreakpointMessage) 0x01 else 0x00)
    dest.writeInt(if (this.showBackendLoadMessage) 0x01 else 0x00)
        dest.writeInt(if (this.hasUserPreviouslySelectedReview) 0x01 else 0x00)
        dest.writeInt(if (this.hasUserPreviouslySelectedSell) 0x01 else 0x00)

    dest.writeInt(if (this.hasUserInputAmount) 0x01 else 0x00)
    
    
    // The three strings go last and match the last three positional arguments in createFromParcel.
    dest.writeString(this.commissions)
    dest.writeString(this.estimatedTotal)
    dest.writeString(this.symbol)
}

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<MutualFundTradeRequest> = object : Parcelable.Creator<MutualFundTradeRequest> {
            // Builds the request positionally, so each argument's slot must line up with both the
            // constructor and writeToParcel. Any nonzero int reads as true, and isTaxLotSell takes
            // its default because no argument reaches it.
            override fun createFromParcel(source: Parcel): MutualFundTradeRequest = MutualFundTradeRequest(
                    Duration.valueOf(source.readString()),
                    ArrayList<OrderLegCollection>().apply {
                        // The leg count written first decides how many readParcelable calls
                        // follow; a count of zero yields an empty list.
                        repeat(source.readInt()) {
                            // The class loader of MutualFundTradeRequest also loads its nested
                            // OrderLegCollection, which readParcelable needs to resolve the stored
                            // class name.
                            add(source.readParcelable(MutualFundTradeRequest::class.java.classLoader))
                        }
                    },
                    ComplexOrderStrategyType.valueOf(source.readString()),
                    OrderStrategyType.valueOf(source.readString()),
                    OrderType.valueOf(source.readString()),
                    Session.valueOf(source.readString()),
                    TaxLotMethod.valueOf(source.readString()),
                    AssetSubType.valueOf(source.readString()),
                    source.readDouble(),
                    source.readString(),
                    source.readDouble(),
                    source.readDouble(),
                    0 != source.readInt(),
                    0 != source.readInt(),
                    0 != source.readInt(),
                    0 != source.readInt(),
                    0 != source.readInt(),
                    0 != source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<MutualFundTradeRequest?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
}
