/*
 * Parcelable holder for a fund's imposed charges: four percentage values stored as doubles and a
 * redemption fee period stored as a string. The fields are written and read in one fixed order, so
 * the Parcel constructor must mirror writeToParcel exactly.
 */
package com.bralador.mobile3.mutualfunds.models

import android.os.Parcel
import android.os.Parcelable
import com.bralador.mobile.model.DataModel

@DataModel
data class MutualFundImposedFees(
    val csdcChargePercentage: Double,
    val purchaseFeePercentage: Double,
    val redemptionFeePercent: Double,
    val redemptionFeePeriod: String?,
    val salesPercentage: Double
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MutualFundImposedFees> = object : Parcelable.Creator<MutualFundImposedFees> {
            override fun createFromParcel(source: Parcel): MutualFundImposedFees = MutualFundImposedFees(source)
            override fun newArray(size: Int): Array<MutualFundImposedFees?> = arrayOfNulls(size)
        }
    }

    /**
     * All-zero fees with no period. MutualFundDetails uses this when the nested fees read back as
     * null.
     */
    constructor() : this(0.0, 0.0, 0.0, null, 0.0)

    /**
     * The order is CSDC, purchase, redemption percent, period, sales. Because the string sits
     * between doubles, swapping any two reads here would corrupt the values that follow.
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readDouble()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            this.writeDouble(csdcChargePercentage)
            this.writeDouble(purchaseFeePercentage)
            this.writeDouble(redemptionFeePercent)
            this.writeString(redemptionFeePeriod)
            this.writeDouble(salesPercentage)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
