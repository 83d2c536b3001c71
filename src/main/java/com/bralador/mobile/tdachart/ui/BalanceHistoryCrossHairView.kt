/*
 * Draws a touch-driven crosshair over a balance history chart: a ringed marker on the nearest data
 * point and a box showing that point's date/time and formatted close value. Touch events only
 * record an x position and invalidate. draw then maps that x to a data index, asks the linked
 * chart view for the point's pixel position, and lays out and paints the box beside it.
 * setChartView must be called before the first draw, because draw dereferences the chart view with
 * !!. clear() skips exactly one following draw pass.
 */
package com.bralador.mobile.tdachart.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.google.common.collect.Lists
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem
import com.bralador.mobile.util.Format

class BalanceHistoryCrossHairView : View {
    private var balanceHistoryChartView: BalanceHistoryChartView? = null
    /**
     * Integer.MIN_VALUE marks "no touch yet"; calculateCrosshairPosition then places the crosshair
     * at the view's horizontal centre.
     */
    private var touchX = Integer.MIN_VALUE.toFloat()
    /**
     * Right gutter in pixels; getIndexForCrossHairX clamps x so it never reaches into this strip.
     */
    private var gutterRight: Float = 0.toFloat()
    private var mDataboxPaint: Paint? = null
    private var mDataboxTextPaint: TextPaint? = null
    private var mDataboxStrokePaint: Paint? = null

    private var mCirclePaint: Paint? = null
    /**
     * One-shot flag: set by clear(), consumed and reset by the next draw.
     */
    private var clearFlag: Boolean = false

    private var mCircleFillPaint: Paint? = null
    private var mCircleStrokePaint: Paint? = null

    constructor(context: Context) : super(context){
        // Each constructor writes the screen density into the shared TDAChartConfig before the
        // density-scaled sizes below are computed from it.
        TDAChartConfig.density = resources.displayMetrics.density
        gutterRight = TDAChartConfig.gutterRight * TDAChartConfig.density
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        TDAChartConfig.density = resources.displayMetrics.density
        gutterRight = TDAChartConfig.gutterRight * TDAChartConfig.density
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        TDAChartConfig.density = resources.displayMetrics.density
        gutterRight = TDAChartConfig.gutterRight * TDAChartConfig.density
        initPaints()
    }

    private fun initPaints() {
        if(mDataboxPaint == null){
            mDataboxPaint = Paint()
            mDataboxPaint!!.color = TDAChartConfig.getCrossHairDataBoxColor(context)
            mDataboxPaint!!.style = Paint.Style.FILL
        }
        if(mCircleStrokePaint == null){
            mCircleStrokePaint = Paint()
            mCircleStrokePaint!!.color = Color.WHITE
            mCircleStrokePaint!!.strokeWidth = 3F
            mCircleStrokePaint!!.style = Paint.Style.STROKE
        }
        if(mCircleFillPaint == null){
            mCircleFillPaint = Paint()
            mCircleFillPaint!!.strokeWidth = 7F
            mCircleFillPaint!!.color = TDAChartConfig.balanceCrossHairStrokeColor
            mCircleFillPaint!!.style = Paint.Style.STROKE
        }
        if(mCirclePaint == null){
            mCirclePaint = Paint()
            mCirclePaint!!.color = TDAChartConfig.balanceCrossHairDataBoxStrokeColor
            mCirclePaint!!.style = Paint.Style.FILL_AND_STROKE
        }
        if(mDataboxTextPaint == null){
            mDataboxTextPaint = TextPaint()
            mDataboxTextPaint!!.textSize = TDAChartConfig.labelFontSize * TDAChartConfig.density
        }
    }

    fun setChartView(chartView: BalanceHistoryChartView){
        this.balanceHistoryChartView = chartView
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if(clearFlag) {
            clearFlag = false
            return
        }
        val crossHairX = calculateCrosshairPosition(touchX, width, canvas.getWidth(),0, TDAChartConfig.density)
        val closest = getIndexForCrossHairX(crossHairX, width, gutterRight, 0, TDAChartConfig.stepX)
        // A negative or MAX_VALUE index, or a chart with no series, draws nothing; the next check
        // keeps the index inside the data list.
        if (closest >= 0 && closest != Integer.MAX_VALUE  && !balanceHistoryChartView!!.mainChart!!.seriesArray.isEmpty()) {
            if (closest < balanceHistoryChartView!!.data.size) {
                val item = balanceHistoryChartView!!.data.get(closest)
                val x = balanceHistoryChartView!!.mainChart!!.getXPosition(closest)
                val y = balanceHistoryChartView!!.mainChart!!.getYPosition(item.close)
                // drawCrosshairDatabox calls save several times but restores only once, so
                // restoreToCount here unwinds every canvas state it left behind.
                val saveCount = canvas.save()
                drawCrosshairDatabox(canvas, x, y, item)
                canvas.restoreToCount(saveCount)
            }
        }
    }

    private fun drawCrosshairDatabox(canvas: Canvas, crossHairX: Float, crossHairY: Float, item: PriceHistoryItem) {
        val padding = 5 * TDAChartConfig.density
        val databoxInfo = getDataBoxInfo(item, mDataboxTextPaint)
        // The layout width is the widest trimmed line rounded up, so neither line wraps; the
        // explicit newline in the date line forms the line break.
        val layout = StaticLayout(databoxInfo.fullText, mDataboxTextPaint, Math.ceil(databoxInfo.maxWidth.toDouble()).toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        val layoutBounds = DrawingUtil.rectF(0.0f, 0.0f, layout.width.toFloat(), layout.height.toFloat())

        val databoxBounds = getDataBoxBounds(layoutBounds, canvas.getWidth(), canvas.getHeight(), crossHairX, crossHairY, padding)

        canvas.save()
        canvas.drawRect(databoxBounds, mDataboxPaint!!)
        //Draw cricle - Outer
        canvas.save()
        // Layers are drawn in order: a filled dot, a thin white ring at the same radius, then a
        // thicker coloured ring at radius 15.
        canvas.drawCircle(crossHairX, crossHairY, 10f, mCirclePaint!!)
        canvas.save()
        //Draw cricle - BorderLine (sm)
        canvas.drawCircle(crossHairX, crossHairY, 10f, mCircleStrokePaint!!)
        canvas.save()
        //Draw cricle - BorderLine (lg)
        canvas.drawCircle(crossHairX, crossHairY, 15f, mCircleFillPaint!!)

        // Moves the origin to the box's inner padded corner so the layout draws from (0,0) inside
        // the box.
        canvas.translate(databoxBounds.left + padding, databoxBounds.top + padding)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * Falls back to viewSize / 2 (integer division) when there is no touch or the touch is outside
     * 0..canvasSize; offset is subtracted only when positive, and draw passes 0.
     */
    private fun calculateCrosshairPosition(touch: Float, viewSize: Int, canvasSize: Int, offset: Int, density: Float): Float {
        var xPosition = touch
        if ((touch == Integer.MIN_VALUE.toFloat())
                || (touch < 0) || (touch > canvasSize)) {
            xPosition = (viewSize / 2).toFloat()
        } else if (offset > 0) {
            xPosition -= offset * density
        }
        return xPosition
    }

    /**
     * Builds the data box text and measures the widest line, ignoring leading and trailing whitespace.
     **/
    private fun getDataBoxInfo(item: PriceHistoryItem, paint: TextPaint?): CrossHairView.DataBoxInfo {
        val dataBoxInfo = CrossHairView.DataBoxInfo()
        dataBoxInfo.lines = getDataBoxText(item)
        dataBoxInfo.fullText = ""
        dataBoxInfo.maxWidth = 0f
        for (s in dataBoxInfo.lines!!) {
            val maxWidth = dataBoxInfo.maxWidth
            var i = 0
            var j = s.length - 1
            var leading = false
            // Two phases: i moves past characters <= ' ' until it reaches a visible one, then j
            // moves back past trailing ones; for example "  $12.00\n" leaves i=2 and j on the last
            // '0', so only "$12.00" is measured.
            while (i <= j) {
                val v = s.get((if (leading) j else i)) <= ' '
                if (!leading) {
                    if (!v) {
                        leading = true
                    } else {
                        i++
                    }
                } else {
                    if (!v) {
                        break
                    }
                    j--
                }
            }
            dataBoxInfo.maxWidth = Math.max(maxWidth, paint!!.measureText(s.subSequence(i, j + 1).toString()))
            // The full text keeps each line untrimmed, so the date line's "\n" still separates it
            // from the value.
            dataBoxInfo.fullText += s
        }
        return dataBoxInfo
    }

    private fun getDataBoxText(item: PriceHistoryItem): List<String> {
        val lines = Lists.newArrayListWithCapacity<String>(2)
        lines.add(Format.DF_DAY_DATE_TIME.format(item.dateTime) + "\n")
        lines.add(Format.formatCurrency(item.close))
        return lines
    }

    /**
     * The box sits below and to the right of the point, and flips to the left or above once it
     * passes the canvas's horizontal or vertical midpoint; for example, with canvasWidth 1000,
     * x=600 and padding 5, l=605 exceeds 500, so l becomes 600 - w - 5.
     */
    private fun getDataBoxBounds(layoutBounds: RectF, canvasWidth: Int, canvasHeight: Int, crossHairX: Float, crossHairY: Float, padding: Float): RectF {
        val w = layoutBounds.width() + 2 * padding
        // Height adds one padding plus a fixed 10, while width adds padding on both sides.
        val h = layoutBounds.height() + padding + 10
        var l = crossHairX + padding
        var t = crossHairY + padding
        l = if (l > (canvasWidth / 2).toFloat()) crossHairX - w - padding else l
        t = if (t > (canvasHeight / 2).toFloat()) crossHairY - h - padding else t

        return DrawingUtil.rectF(l, t, w, h)
    }

    /**
     * Clamps x to width - gutterRight, adds scrollX, divides by stepX, rounds and subtracts 1; for
     * example, x=55 with stepX=10 gives round(5.5)=6, so index 5.
     */
    private fun getIndexForCrossHairX(xPosition: Float, width: Int, gutterRight: Float, scrollX: Int, stepX: Float): Int {
        val adjustedX = width - gutterRight
        val scrollAdjustedTouchX = if (xPosition > adjustedX) adjustedX else xPosition
        return Math.round((scrollAdjustedTouchX + scrollX) / stepX) - 1
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Touches on or outside the view's edges are not consumed and leave touchX
                // unchanged; all other actions go to the default handler.
                if (ev.x <= 0
                    || ev.x >= width
                    || ev.y <= 0
                    || ev.y >= height)
                    return false
                touchX = ev.x
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    fun clear() {
        // The invalidate pass sees the flag and draws only the view background, which removes the
        // crosshair until the next touch.
        clearFlag = true
        invalidate()
    }
}
