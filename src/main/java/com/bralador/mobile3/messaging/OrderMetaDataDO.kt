/*
 * Holds an order key and account last four as nullable, mutable fields that Gson maps to the JSON
 * names OrderKey and acctLast4.
 */
package com.bralador.mobile3.messaging

import com.google.gson.annotations.SerializedName
import com.bralador.mobile.model.DataModel

@DataModel
open class OrderMetaDataDO(@SerializedName("OrderKey") var orderId: String?,
                      @SerializedName("acctLast4") var acctLast4: String?) {
}
