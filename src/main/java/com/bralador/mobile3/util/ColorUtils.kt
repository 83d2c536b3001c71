/*
 * Maps a price change value to Android colour resources, either as a seven-band background palette
 * keyed on the percent or as a three-way text colour chosen by sign alone. getChangeIndicatorColor
 * turns the band's resource into a colour int and reads null as 0, which lands in the neutral
 * band.
 */
package com.bralador.mobile3.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bralador.mobile3.R

object ColorUtils {

    @ColorInt
    fun getChangeIndicatorColor(context: Context, changePercent: Double?): Int =
            ContextCompat.getColor(context, getColorFromChangePercent(changePercent ?: 0.0))

    @ColorRes
    fun getTextChangeColor(value: Double?):  Int = if (value == null || value.isNaN()) {
        R.color.performanceNeutral
    }else if (value > 0) {
        R.color.performancePositiveHighest
    }else if (value < 0){
        R.color.performanceNegativeLowest
    }else {
        R.color.performanceNeutral
    }
    @ColorRes
    fun getColorFromChangePercent(changePercent: Double): Int =
        when {
            // Bands are tested from low to high with strict bounds, so 2.5 fails every test up to
            // < 3 and gets performancePositiveHigher, while exactly 3 reaches the else branch.
            changePercent < -3 -> {
                R.color.performanceNegativeLowestBackground
            }
            changePercent < -1 -> {
                R.color.performanceNegativeLower
            }
            changePercent < -.05 -> {
                R.color.performanceNegativeLow
            }
            changePercent < .05 -> {
                R.color.performanceNeutralBackground
            }
            changePercent < 1 -> {
                R.color.performancePositiveHigh
            }
            changePercent < 3 -> {
                R.color.performancePositiveHigher
            }
            else -> {
                R.color.performancePositiveHighestBackground
            }
        }
}
