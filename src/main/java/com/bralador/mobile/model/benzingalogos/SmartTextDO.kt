/*
 * Parcelable news item whose updated timestamp can be shown in the app's news date-time format.
 */
package com.bralador.mobile.model.benzingalogos

import android.os.Parcelable
import com.bralador.mobile.util.Format
import kotlinx.android.parcel.Parcelize
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Parcelize
data class SmartTextDO(val id: Int = 0,
    val author: String = "",
  val created: String = "",
  val updated: String = "",
  val title: String = "",
  val url: String = ""
) : Parcelable {

  /**
   * Parses updated as a UTC timestamp and reformats it with Format.DF_DATETIME_AMPM_ET_NEWS; any
   * parse failure returns the raw string unchanged.
   */
  fun getFormattedDate(): String {
    return try {
      val date = DATE_FORMATTER.parse(updated)
      Format.DF_DATETIME_AMPM_ET_NEWS.format(date)
    } catch (exception: Exception) {
      updated
    }
  }

  private companion object {
    /**
     * The trailing 'Z' is matched as literal text, so the zone must be set to UTC explicitly.
     */
    val DATE_FORMATTER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("UTC")
    }
  }
}
