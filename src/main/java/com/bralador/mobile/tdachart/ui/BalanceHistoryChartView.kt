/*
 * Draws an account balance history as a line chart and, when a comparison symbol is stored in
 * settings, redraws it as percentages with a comparison indicator layered on top. drawChart turns
 * BalanceHistoryItem values into PriceHistoryItem bars and stores them in data. It then calls
 * setSymbol, which picks the axis type, rebuilds the main series through setMainChartData and
 * addMainChartData, and requests comparison bars from the provider. Comparison bars come either
 * from that call's return value or through onChartDataEvent, which is delivered only between
 * onResume and onPause. An empty comparison list posts ComparisonChartErrorEvent and restores the
 * plain balance chart.
 */
package com.bralador.mobile.tdachart.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.google.common.base.Strings
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.tdachart.R
import com.bralador.mobile.tdachart.event.ChartDataEvent
import com.bralador.mobile.tdachart.event.ComparisonChartErrorEvent
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryIntervalType
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProvider
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProviderInterface
import com.bralador.mobile.tdachart.series.LineSeries
import com.bralador.mobile.tdachart.settings.AxisType
import com.bralador.mobile.tdachart.settings.ChartSettings
import com.bralador.mobile.tdachart.studies.ComparisonChartIndicator
import com.bralador.mobile.tdachart.studies.PercentHistoryList
import com.bralador.xplat.core.BalanceHistoryItem
import kotlinx.android.synthetic.main.balance_chart_view.view.*

class BalanceHistoryChartView : RelativeLayout {
    companion object {
        /**
         * Used by onResume: if the view was paused longer than this, counted from the onPause
         * timestamp, the provider's cache is cleared.
         */
        private const val CACHE_TIME = 60 * 60 * 1_000 // One hour
    }

    private var currentComparedSymbol: String? = null
    // Zero means onPause has never run, so the first onResume never clears the cache.
    private var pauseTime: Long = 0
    // Kept from drawChart so drawComparisonChart can request comparison bars for the same period.
    private var period: Int = 0
    // Balance bars built by drawChart; setSymbol and removeComparisonChart both redraw from it, so
    // drawChart must run first.
    lateinit var data: List<PriceHistoryItem>
    private var mComparisonMode: Boolean = false
    // Percentage form of mMainChartData, drawn in its place while comparison mode is on.
    lateinit var mMainChartPctData: PercentHistoryList
    lateinit var mMainChartData: List<PriceHistoryItem>
    private var mComparedChartData: List<PriceHistoryItem>? = null
    lateinit var php: PriceHistoryProviderInterface
    var mainChart: ChartView? = null
    private var mainChartView: MainChartView? = null
    var settings: ChartSettings? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Inflation must come first because chart_container and chart_crosshair come from the inflated
    // layout.
    init {
        View.inflate(getContext(), R.layout.balance_chart_view, this)
        mainChart = ChartView(getContext(), null)
        mainChart?.setPriceHistoryIntervalType(PriceHistoryIntervalType.Day)
        mainChart?.isNegativeAllowed = false //negative chart values are not allowed for Balance Chart
        setPriceHistoryProviderInterface(PriceHistoryProvider())
        chart_container.addView(mainChart)
        chart_crosshair.setChartView(this)
        mainChartView = MainChartView(getContext(), null)
    }

    fun onResume() {
        if (pauseTime.toLong() != 0L) {
            if (System.currentTimeMillis() - pauseTime > CACHE_TIME) {
                php.clearCache()
            }
        }
        // Event delivery stops in onPause, so ChartDataEvent is handled only while the view is
        // resumed.
        Base.subscribe(this)
    }

    fun onPause() {
        pauseTime = System.currentTimeMillis()
        Base.unsubscribe(this)
    }

    private fun setPriceHistoryProviderInterface(php: PriceHistoryProviderInterface) {
        this.php = php
    }

    fun setSymbol(symbol: String, chartPeriod: Int) {
        var type: AxisType? = settings?.axisType

        currentComparedSymbol = symbol
        // A null or empty symbol turns comparison off, and the axis keeps the settings' axis type,
        // which may be null.
        mComparisonMode = !Strings.isNullOrEmpty(currentComparedSymbol)

        // Removes the previous indicator and drops its bars, so changing symbols never leaves the
        // old comparison on the chart.
        if (mainChartView?.comparison != null) {
            mainChartView?.removeChartIndicator(mainChartView?.comparison)
            mainChartView?.comparison = null
        }
        mComparedChartData = null
        if (mComparisonMode) {
            type = AxisType.PERCENTAGE
        }
        mainChart?.setAxisType(type)

        // The main series is rebuilt before the indicator exists, so later comparison series are
        // inserted after it.
        setMainChartData(data)

        if (mComparisonMode) {
            mainChartView?.comparison = ComparisonChartIndicator(currentComparedSymbol, true, context)
            // A null result leaves the new indicator without data until a matching ChartDataEvent
            // supplies bars.
            val comparisonPriceData = php.getPriceHistoryBars(currentComparedSymbol, chartPeriod,
                    "Daily", true, false)
            if (comparisonPriceData != null) {
                setComparisonChartData(comparisonPriceData)
            }
        }
    }

    private fun setComparisonChartData(priceHistoryItems: List<PriceHistoryItem>) {
        // An empty list reports the error, then falls back to the absolute balance chart.
        if (priceHistoryItems.isNullOrEmpty()) {
            Base.postEvent(ComparisonChartErrorEvent())
            removeComparisonChart()
        } else {
            mComparedChartData = priceHistoryItems
            updateComparisonIndicator()
        }
    }

    private fun updateComparisonIndicator() {
        if (mainChartView?.comparison != null) {
            if (mMainChartData != null && mComparedChartData != null) {
                // 0.0 / 0.0 evaluates to NaN and is passed through unchanged.
                val series = mainChartView!!.comparison.addIndicator(mComparedChartData, mMainChartData, 0.0 / 0.0)
                if (null != series && !series.isEmpty()) {
                    // Index 1 keeps the balance line at index 0 ahead of the comparison series.
                    mainChart?.seriesArray?.addAll(1, series)
                    mainChart?.invalidate()
                }
            }
        }
    }

    @Subscribe
    fun onChartDataEvent(e: ChartDataEvent) {
        // Symbols match ignoring case; events for any other symbol, or before drawChart has set
        // one, are ignored.
        if (e.symbol.equals(currentComparedSymbol, true)) {
            setComparisonChartData(e.priceHistoryItems)
        }
    }

    // Each balance entry becomes one bar with only dateTime, date (epoch milliseconds) and close
    // set, in input order. For example, three entries give three bars.
    private fun createBaseData(balanceData: List<BalanceHistoryItem>): List<PriceHistoryItem> {
        val baseData = ArrayList<PriceHistoryItem>()
        for (i in balanceData.indices) {
            val phi = PriceHistoryItem()
            phi.dateTime = balanceData[i].getTimestamp()
            phi.date = phi.dateTime.time
            phi.close = balanceData[i].getValue()
            baseData.add(phi)
        }
        return baseData
    }

    // The stored index symbol defaults to "", which setSymbol treats as no comparison. The
    // container is made visible again after showProgress hid it.
    fun drawChart(balanceData: List<BalanceHistoryItem>, chartPeriod: Int) {
        var selectedIndexSymbol: String
        val settingsManager = Base.getSettingsManager()
        selectedIndexSymbol = settingsManager.getStringSetting(R.string.pref_chart_selected_index_symbol,
                "", false)

        val chartLayout = chart_container
        chartLayout.setVisibility(View.VISIBLE)
        TDAChartConfig.stepX = 0f
        this.period = chartPeriod
        data = createBaseData(balanceData)
        setSymbol(selectedIndexSymbol, chartPeriod)
    }

    fun drawComparisonChart(selectedIndexSymbol: String) {
        // Does nothing for an unchanged symbol or before drawChart has set data.
        if (selectedIndexSymbol != currentComparedSymbol && this::data.isInitialized) {
            setSymbol(selectedIndexSymbol, period)
        }
    }

    fun removeComparisonChart() {
        // Empty: no comparison symbol.
        currentComparedSymbol = ""
        // When no indicator exists, only the symbol is cleared, so later events for the old symbol
        // are ignored.
        if (null != mainChartView?.comparison) {
            mainChartView?.removeChartIndicator(mainChartView?.comparison)
            mainChartView?.comparison = null
            mainChart?.setAxisType(AxisType.ABSOLUTE)
            mComparisonMode = false
            setMainChartData(data)
            mainChart?.invalidate()
        }
    }

    private fun setMainChartData(priceHistoryItems: List<PriceHistoryItem>) {
        this.mMainChartData = priceHistoryItems
        this.mMainChartPctData = PercentHistoryList(priceHistoryItems)
        // An empty list leaves the existing series and bar count as they were.
        if (mMainChartData.isNotEmpty()) {
            mainChart!!.seriesArray = ArrayList()
            if (mComparisonMode) {
                // Negative values are allowed only while comparing; the plain balance chart keeps
                // the restriction set in init.
                mainChart!!.isNegativeAllowed = true
                addMainChartData(mMainChartPctData)
                chart_container.setStepAndBarCount(0f, mMainChartPctData.size)
            } else {
                mainChart!!.isNegativeAllowed = false
                addMainChartData(mMainChartData)
                chart_container.setStepAndBarCount(0f, mMainChartData.size)
                mainChart?.invalidate()
            }
        }
    }

    private fun addMainChartData(chartData: List<PriceHistoryItem>?) {
        // Clears the series again, so the balance line always ends up alone at index 0 before any
        // comparison series is added.
        mainChart?.seriesArray = ArrayList()

        if (chartData != null) {
            val chartSeries = LineSeries(chartData)
            chartSeries.defaultColor = TDAChartConfig.getBalanceHistoryChartColor(getContext())
            chartSeries.setPriceLabelDrawn(true)
            chartSeries.setLineStrokeWidth(6)
            mainChart!!.seriesArray.add(0, chartSeries)
        }
        // Each redraw clears the crosshair and hides the progress indicator that showProgress
        // displayed.
        chart_crosshair.clear()
        mainChart!!.setChartPeriod(period)
        val progress = chart_progress
        progress.setVisibility(View.GONE)
    }

    // Hides the chart until drawChart shows the container again; the spinner is hidden once
    // addMainChartData runs.
    fun showProgress() {
        val progress = chart_progress
        progress.setVisibility(View.VISIBLE)
        val chartLayout = chart_container
        chartLayout.setVisibility(View.GONE)
        chart_crosshair.clear()
    }

    fun clearCrossHair() {
        chart_crosshair.clear()
    }

}
