/*
 * Parcelable model for one fund: its symbol, indicator list, description, gross expense ratio,
 * management fee, prospectus link and a nested MutualFundDetails. It can be passed between Android
 * components inside a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The platform reaches that constructor through CREATOR.
 */
package com.bralador.mobile3.mutualfunds.models

import android.os.Parcel
import android.os.Parcelable
import com.bralador.mobile.model.DataModel

@DataModel
data class FundInformation(
    val symbol: String?,
    val indicatorList: List<String>?,
    val fundDescription: String?,
    val grossExpenseRatio: Double,
    val managementFee: Double,
    val prospectusLink: String?,
    val fundDetails: MutualFundDetails
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FundInformation> = object : Parcelable.Creator<FundInformation> {
            override fun createFromParcel(source: Parcel): FundInformation = FundInformation(source)
            override fun newArray(size: Int): Array<FundInformation?> = arrayOfNulls(size)
        }
    }

    /**
     * Reordering a read here or a write in writeToParcel would misalign every later field. If the
     * nested details read back as null, an empty MutualFundDetails is used, so fundDetails stays
     * non-null.
     */
    constructor(source: Parcel): this(
        source.readString(),
        source.createStringArrayList(),
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readParcelable<MutualFundDetails>(MutualFundDetails::class.java.classLoader) ?: MutualFundDetails()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with (dest) {
            this.writeString(symbol)
            this.writeStringList(indicatorList)
            this.writeString(fundDescription)
            this.writeDouble(grossExpenseRatio)
            this.writeDouble(managementFee)
            this.writeString(prospectusLink)
            this.writeParcelable(fundDetails, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
