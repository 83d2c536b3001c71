/*
 * Parcelable response that maps keys to lists of news items, with a completion status.
 */
package com.bralador.mobile.model.benzingalogos

import android.os.Parcelable
import com.bralador.mobile.model.DataModel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SmartTextResponseDO(val smarttextMap: Map<String, List<SmartTextDO>>, val status: Status) : Parcelable {

  @DataModel
  enum class Status {
    COMPLETE, INCOMPLETE
  }
}
