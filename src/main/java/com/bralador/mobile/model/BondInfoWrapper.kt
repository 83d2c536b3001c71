package com.bralador.mobile.model

import com.bralador.xplat.core.BondInfo
import java.util.Date

/**
 * Wrapper for a BondInfo object from Apism.
 */
open class BondInfoWrapper(val bondInfo: BondInfo?) {
    /**
     * Null when bondInfo is null; open so subclasses can override.
     */
    open val couponRate: Double?
        get() = bondInfo?.couponRate

    open val maturityDate: Date?
        get() = bondInfo?.maturityDate
}
