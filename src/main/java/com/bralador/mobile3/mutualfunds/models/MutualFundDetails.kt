/*
 * Parcelable record that identifies a mutual fund by class code, CUSIP, name and symbol, and nests
 * the fund's imposed fees and investment information. Each nested object is itself Parcelable and
 * writes and reads its own fields through writeParcelable and its CREATOR. The no-argument
 * constructor builds an empty instance, which FundInformation uses when its nested details read
 * back as null.
 */
package com.bralador.mobile3.mutualfunds.models

import android.os.Parcel
import android.os.Parcelable
import com.bralador.mobile.model.DataModel

@DataModel
data class MutualFundDetails(
    val classCode: String?,
    val cusip: String?,
    val fundName: String?,
    val mutualFundImposedFees: MutualFundImposedFees,
    val mutualFundInformation: MutualFundInformation,
    val symbol: String?
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MutualFundDetails> = object : Parcelable.Creator<MutualFundDetails> {
            override fun createFromParcel(source: Parcel): MutualFundDetails = MutualFundDetails(source)
            override fun newArray(size: Int): Array<MutualFundDetails?> = arrayOfNulls(size)
        }
    }

    /**
     * Builds the empty instance: null strings and default-constructed nested objects. Because
     * symbol is null, isFundFound() returns false.
     */
    constructor() : this(null, null, null, MutualFundImposedFees(), MutualFundInformation(), null)

    constructor(source: Parcel): this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<MutualFundImposedFees>(MutualFundImposedFees::class.java.classLoader) ?: MutualFundImposedFees(),
        source.readParcelable<MutualFundInformation>(MutualFundInformation::class.java.classLoader) ?: MutualFundInformation(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            this.writeString(classCode)
            this.writeString(cusip)
            this.writeString(fundName)
            this.writeParcelable(mutualFundImposedFees, 0)
            this.writeParcelable(mutualFundInformation, 0)
            this.writeString(symbol)
        }
    }

    /**
     * True only when symbol is non-null and non-empty. For example, both null and "" give false,
     * and "ABCDX" gives true.
     */
    fun isFundFound(): Boolean {
        return if (symbol != null) symbol.isNotEmpty() else false
    }

    override fun describeContents(): Int {
        return 0
    }
}
