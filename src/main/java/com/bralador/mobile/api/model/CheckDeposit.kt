/*
 * Check deposit amount plus the depositing device's make, model, serial number and OS version;
 * open so an IRA variant can extend it.
 */
package com.bralador.mobile.api.model

import com.bralador.mobile.model.DataModel

@DataModel
internal open class CheckDeposit(amount: String, make: String, model: String,
                                 serialNumber: String, osVersion: String) {
    val amount: String = amount
    val make: String = make
    val model: String = model
    val serialNumber: String = serialNumber
    val osVersion: String = osVersion
}
