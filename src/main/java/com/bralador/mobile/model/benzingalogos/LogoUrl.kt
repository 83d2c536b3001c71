/*
 * Parcelable pair of optional logo URLs for light and dark display modes.
 */
package com.bralador.mobile.model.benzingalogos

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LogoUrl(val lightModeUrl: String?, val darkModeModeUrl: String?) : Parcelable
