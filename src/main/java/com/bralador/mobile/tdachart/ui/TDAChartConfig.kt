/*
 * Holds chart drawing settings in one process-wide object. These are mutable sizes, gutters,
 * grid-step limits and fixed ARGB colors, plus a New York time zone and getters that turn color
 * resources into packed color ints. Every field is a plain var with no locking, so a value set by
 * one caller is what every later reader sees. The America/New_York zone follows daylight saving,
 * so its UTC offset moves between minus five and minus four hours. Each color getter passes a
 * resource id to the private getColor helper, so its result depends on the Context given,
 * including qualifiers such as night mode, and an earlier result does not follow later
 * configuration changes.
 */
package com.bralador.mobile.tdachart.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bralador.mobile.tdachart.R
import java.util.TimeZone

object TDAChartConfig {

    /**
     * Starts at 0 and is changed only by callers; this object never derives it from the other
     * fields, and the same holds for stepX below.
     */
    var dayFinancialChartStepX = 0f

    /**
     * Defaults to 1, so any value multiplied by it stays unchanged until a caller stores a real
     * density.
     */
    var density = 1f

    // Minimum and maximum step of the grid lines on the horizontal axis
    var minimumHAxisStep = 0.1f
    /**
     * Together with minimumHAxisStep this allows steps from 0.1 to 60, a factor of 600 between the
     * finest and the coarsest grid step.
     */
    var maximumHAxisStep = 60f

    var defaultLineStrokeWidth = 3

    // Space reserved on the bottom of the canvas
    var gutterBottom = 40f

    // Space reserved on the right side of the canvas
    var gutterRight = 50f

    var crossHairThickness = 4

    var axisFontSize = 11

    var labelFontSize = 14

    var crossHairDataBoxTextSize = 12

    var lineChartColor = Color.argb(255, 100, 161, 198)

    var neutralTickColor = Color.argb(255, 163, 163, 163)

    /**
     * Alpha 50 of 255 makes this green about 20 percent opaque (50 / 255 ≈ 0.196), so anything
     * drawn beneath it stays visible; the down color below uses the same alpha.
     */
    var oneDayUpTickColor = Color.argb(50, 28, 159, 0)

    var oneDayDownTickColor = Color.argb(50, 224, 23, 22)

    var crossHairColor = Color.argb(255, 231, 135, 0)

    var crossHairLabelColor = Color.argb(255, 231, 135, 0)

    /**
     * parseColor runs when the object is first initialized; a six-digit string such as this one
     * gets alpha 255, fully opaque, and a malformed string would throw IllegalArgumentException at
     * that moment.
     */
    var balanceCrossHairDataBoxColor = Color.parseColor("#EBEFEE")

    var balanceCrossHairDataBoxStrokeColor = Color.parseColor("#0055B7")

    var balanceCrossHairStrokeColor = Color.parseColor("#b9d7fa")

    /**
     * The int 0 is ARGB 0,0,0,0, the same value as Color.TRANSPARENT, so painting with it draws
     * nothing visible.
     */
    var transparent = 0

    var stepX = 0f

    // Eastern time zone (America/New_York)
    @JvmStatic
    val EST: TimeZone = TimeZone.getTimeZone("America/New_York")

    /**
     * ContextCompat.getColor resolves the id against this context's resources, and its theme on
     * newer API levels, and throws Resources.NotFoundException if no color exists for the id.
     */
    private fun getColor(context: Context, @ColorRes colorId: Int): Int {
        return ContextCompat.getColor(context, colorId)
    }

    @JvmStatic
    fun getChartColor(context: Context): Int {
        return getColor(context, R.color.chartBackgroundOpenMarket)
    }

    @JvmStatic
    fun getGridLinesColor(context: Context): Int {
        return getColor(context, R.color.chartGridLines)
    }

    @JvmStatic
    fun getChartBackground(context: Context): Int {
        return getColor(context, R.color.chartBackground)
    }

    @JvmStatic
    fun getUpTickColor(context: Context): Int {
        return getColor(context, R.color.chartPositiveArea)
    }

    @JvmStatic
    fun getDownTickColor(context: Context): Int {
        return getColor(context, R.color.chartNegativeArea)
    }

    @JvmStatic
    fun getOneDayUpTickBorderColor(context: Context): Int {
        return getColor(context, R.color.chartPositiveLine)
    }

    @JvmStatic
    fun getOneDayDownTickBorderColor(context: Context): Int {
        return getColor(context, R.color.chartNegativeLine)
    }

    @JvmStatic
    fun getAxisAreaColor(context: Context): Int {
        return getColor(context, R.color.chartHAxisBackground)
    }

    @JvmStatic
    fun getHAxisLabelTextColor(context: Context): Int {
        return getColor(context, R.color.chartText)
    }

    @JvmStatic
    fun getAxisLabelTextColor(context: Context): Int {
        return getColor(context, R.color.textSecondary)
    }

    /**
     * Resolves the closed-market background, the counterpart of the open-market color that
     * getChartColor returns.
     */
    @JvmStatic
    fun getExtendedColor(context: Context): Int {
        return getColor(context, R.color.chartBackgroundClosedMarket)
    }

    @JvmStatic
    fun getPreviousClose(context: Context): Int {
        return getColor(context, R.color.chartPreviousClose)
    }

    @JvmStatic
    fun getAxisLabelBoxColor(context: Context): Int {
        return getColor(context, R.color.chartAxisLabelBox)
    }

    @JvmStatic
    fun getMountainChartColor(context: Context): Int {
        return getColor(context, R.color.chartMountainColor)
    }

    @JvmStatic
    fun getCrossHairDataBoxColor(context: Context): Int {
        return getColor(context, R.color.chartCrossHairDataBox)
    }

    @JvmStatic
    fun getCrossHairDataBoxTextColor(context: Context): Int {
        return getColor(context, R.color.chartCrossHairDataBoxText)
    }

    @JvmStatic
    fun getComparisionLineColor(context: Context): Int {
        return getColor(context, R.color.chartComparisonLine)
    }

    /**
     * Unlike the chart-specific getters, this one reads the general blue_ocean color, so changing
     * that resource also changes this result.
     */
    @JvmStatic
    fun getBalanceHistoryChartColor(context: Context): Int {
        return getColor(context, R.color.blue_ocean)
    }

    @JvmStatic
    fun getDowChartColor(context: Context): Int {
        return getColor(context, R.color.dowChartComparisonColor)
    }

    @JvmStatic
    fun getSP500ChartColor(context: Context): Int {
        return getColor(context, R.color.sp500ChartComparisonColor)
    }

    @JvmStatic
    fun getNasdaqChartColor(context: Context): Int {
        return getColor(context, R.color.nasdaqChartComparisonColor)
    }

    @JvmStatic
    fun getCrossHairLabelTextColor(context: Context): Int {
        return getColor(context, R.color.chartCrossHairLabelText)
    }

    @JvmStatic
    fun getEMA1Color(context: Context): Int {
        return getColor(context, R.color.chartEMA1)
    }

    @JvmStatic
    fun getEMA2Color(context: Context): Int {
        return getColor(context, R.color.chartEMA2)
    }

    @JvmStatic
    fun getEMA3Color(context: Context): Int {
        return getColor(context, R.color.chartEMA3)
    }

    @JvmStatic
    fun getSMA1Color(context: Context): Int {
        return getColor(context, R.color.chartSMA1)
    }

    @JvmStatic
    fun getSMA2Color(context: Context): Int {
        return getColor(context, R.color.chartSMA2)
    }

    @JvmStatic
    fun getSMA3Color(context: Context): Int {
        return getColor(context, R.color.chartSMA3)
    }

    @JvmStatic
    fun getIndicatorLine(context: Context): Int {
        return getColor(context, R.color.chartIndicatorLine)
    }

    @JvmStatic
    fun getPriceChannelColor(context: Context): Int {
        return getColor(context, R.color.chartPriceChannel)
    }

    @JvmStatic
    fun getLinearRegressionColor(context: Context): Int {
        return getColor(context, R.color.chartLinearRegression)
    }

    @JvmStatic
    fun getMAEnvBandsColor(context: Context): Int {
        return getColor(context, R.color.chartMAEnvBands)
    }

    @JvmStatic
    fun getPsarColor(context: Context): Int {
        return getColor(context, R.color.chartPsar)
    }

    /**
     * This getter and getDownChartColor read the performance palette's highest-positive and
     * lowest-negative colors rather than the chart line or area colors.
     */
    @JvmStatic
    fun getUpchartColor(context: Context): Int {
        return getColor(context, R.color.performancePositiveHighest)
    }

    @JvmStatic
    fun getDownChartColor(context: Context): Int {
        return getColor(context, R.color.performanceNegativeLowest)
    }

    @JvmStatic
    fun getDefaultChartColor(context: Context): Int {
        return getColor(context, R.color.chartIndicatorDefault)
    }

    @JvmStatic
    fun getLineColor(context: Context): Int {
        return getColor(context, R.color.lineChart)
    }

    /**
     * Like the rest, this does no caching, so each call performs a fresh resource lookup.
     */
    @JvmStatic
    fun getGuideLineColor(context: Context): Int {
        return getColor(context, R.color.guideLine)
    }
}
