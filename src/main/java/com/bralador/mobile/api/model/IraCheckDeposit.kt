/*
 * A check deposit to an IRA, adding the contribution code to the inherited amount and device
 * fields.
 */
package com.bralador.mobile.api.model

import com.bralador.mobile.model.DataModel

@DataModel
internal class IraCheckDeposit(amount: String, make: String, model: String,
                               serialNumber: String, osVersion: String,
                               val iraContributionCode: String
) : CheckDeposit(amount, make, model, serialNumber, osVersion)
