/*
 * Parcelable holder for a fund's purchase rules. It covers the cut-off time, minimum and
 * subsequent amounts for regular and IRA accounts, the open-for-investment status, the settlement
 * date and a transaction-fee flag. The class is open, and openForInvestment is its only mutable
 * property. The SerializedName annotations map the two IRA and regular minimums to the JSON keys
 * named there when Gson is used. The Parcel layout mirrors writeToParcel field for field.
 */
package com.bralador.mobile3.mutualfunds.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bralador.mobile.model.DataModel

@DataModel
open class MutualFundInformation(
    val cutOffTime: String?,
    @SerializedName("initialMininumAmount") val initialMinimumAmount: Double,
    @SerializedName("iraInitialMininumAmount") val iraInitialMinimumAmount: Double,
    val iraSubsequentAmount: Double,
    var openForInvestment: String?,
    val settlementDate: String?,
    val subsequentAmount: Double,
    val transactionFee: Boolean
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MutualFundInformation> = object : Parcelable.Creator<MutualFundInformation> {
            override fun createFromParcel(source: Parcel): MutualFundInformation = MutualFundInformation(source)
            override fun newArray(size: Int): Array<MutualFundInformation?> = arrayOfNulls(size)
        }
    }

    /**
     * Empty default with null strings, zero amounts and no transaction fee. MutualFundDetails uses
     * it when this object reads back as null.
     */
    constructor(): this(null, 0.0, 0.0, 0.0, null, null, 0.0, false)

    constructor(source: Parcel) : this(
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readDouble(),
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            this.writeString(cutOffTime)
            this.writeDouble(initialMinimumAmount)
            this.writeDouble(iraInitialMinimumAmount)
            this.writeDouble(iraSubsequentAmount)
            this.writeString(openForInvestment)
            this.writeString(settlementDate)
            this.writeDouble(subsequentAmount)
            this.writeInt((if (transactionFee) 1 else 0))
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
