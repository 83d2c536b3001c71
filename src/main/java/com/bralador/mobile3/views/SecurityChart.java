package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.common.collect.Maps;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.PriceHistoryDO;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Shows a price chart for a security, with a middle line and separate paths for earlier days and today.
 * The chart is customized for both funds and equities. */
public class SecurityChart extends ViewAnimator {

    public static final String TAG = SecurityChart.class.getSimpleName();

    private static class ChartParams {
        public String symbol;
        public boolean isFund;

        public ChartParams(String symbol, boolean isFund){
            this.symbol = symbol;
            this.isFund = isFund;
        }

        public ChartParams(Quote quote){
            symbol = quote.getTicker();
            // Only quote type 70 is charted as a fund.
            isFund = (quote.getQuoteType() == Quote.TYPE_FUND);
        }
    }

    private static class ChartData {
        public String symbol;
        public boolean isFund;
        public float maxHigh;
        public float minLow;
        public String stringMaxHigh;
        public String stringMinLow;
        public String error;
        public List<PriceHistoryDO.BarDO> bars;
        public Path[] paths;
    }

    private TextView mEmpty;
    private View mLoading;
    private View mContent;
    private View mDetails;

    private boolean mDetailsVisible;
    private TextView mValues;
    private TextView mType;
    private Graph mGraph;

    private ChartParams mChartParams;

    private BackgroundTask mTask;

    public SecurityChart(Context context) {
        this(context, null);
    }

    public SecurityChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_security_chart, this, true);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SecurityChart);
        // Index 0 of the SecurityChart styleable. Details are shown unless the attribute sets it
        // false.
        mDetailsVisible = attributes.getBoolean(0, true);
        attributes.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mEmpty = findViewById(R.id.empty_view);
        mLoading = findViewById(R.id.loading_view);
        mContent = findViewById(R.id.security_chart_content);
        mDetails = findViewById(R.id.security_chart_details);
        mValues = findViewById(R.id.security_chart_values);
        mType = findViewById(R.id.security_chart_type);
        mGraph = findViewById(R.id.security_chart_graph);

        // Check details stuff
        setDetailsVisible(mDetailsVisible);

        // Shows the loading child until the first result arrives.
        setViewVisible(mLoading);
    }

    private void setViewVisible(View child){
        int index = indexOfChild(child);
        // Skips views that are not direct children (index -1). It also skips the switch when that
        // child is already shown, so the animation is not replayed.
        if(index != -1 && getDisplayedChild() != index){
            setAnimateFirstView(true);
            setDisplayedChild(index);
        }
    }

    public void setDetailsVisible(boolean detailsVisible){
        mDetailsVisible = detailsVisible;
        if(mDetails != null){
            mDetails.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
            requestLayout();
        }
    }

    public void setSymbol(Quote quote){
        // Reloads only when the ticker changes. A null quote or the same ticker keeps the current
        // chart and its fund flag.
        if(quote != null && (mChartParams == null || !quote.getTicker().equals(mChartParams.symbol))){
            mChartParams = new ChartParams(quote);
            refreshChart();
        }
    }

    public void setSymbol(String symbol, boolean isFund){
        if(symbol != null && (mChartParams == null || !symbol.equals(mChartParams.symbol))){
            mChartParams = new ChartParams(symbol, isFund);
            refreshChart();
        }
    }

    public void refreshChart(){
        // Cancel the task if it is pending
        if(mTask != null){
            // A task that is already running is not interrupted. Its isCancelled checks return
            // early, and onPostExecute drops its result.
            mTask.cancel(false);
        }

        mTask = new BackgroundTask();
        mTask.execute(mChartParams);
    }

    private void updateChart(ChartData data){
        if(mGraph == null){
            return;
        }

        // We *did* request this chart data, right?
        if(data != null && mChartParams != null){
            // they could have requested two gets of data, like just after performing a quote search.  Just ignore if that's the case
            if(!data.symbol.equals(mChartParams.symbol)){
                return;
            }

            if(data.error != null){
                mEmpty.setText(getContext().getString(R.string.research_no_data));
                setViewVisible(mEmpty);
            } else {
                // Set the values
                if(mDetailsVisible){
                    // Shows the high on the first line and the low on the second.
                    mValues.setText(data.stringMaxHigh + "\n" + data.stringMinLow);
                }
                mType.setText(mChartParams.isFund ? R.string.security_chart_type_fund : R.string.security_chart_type_normal);
                mGraph.setChartData(data);
                setViewVisible(mContent);
            }

        } else {
            // A null result, as returned by a cancelled task, falls back to the loading view.
            setViewVisible(mLoading);
        }
    }

    private class BackgroundTask extends AsyncTask<ChartParams,Void,ChartData> {

        @SuppressWarnings("unchecked")
        @Override
        protected ChartData doInBackground(ChartParams... params) {
            ChartData data = new ChartData();
            data.symbol = params[0].symbol;
            data.isFund = params[0].isFund;

            try {
                Map<String, String> query = Maps.newHashMap();
                Date start;
                Date end;
                if (data.isFund) {
                    // Funds get 52 × 5 = 260 weeks of weekly bars. Other securities get the last
                    // 24 hours of one-minute bars.
                    start = new Date(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 52 * 5);
                    end = new Date();
                    query.put("intervalduration", "1");
                    query.put("intervaltype", "WEEKLY");
                } else {
                    start = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
                    end = new Date();
                    query.put("intervalduration", "1");
                    query.put("intervaltype", "MINUTE");
                }

                PriceHistoryDO historyDO = ApiFactory.getInstance().getEdgeApi().getPriceHistory(query, start, end, false, data.symbol).get(0);
                if (isCancelled()) {
                    return null;
                }

                // These start values let the first qualifying bar replace both the high and the
                // low.
                data.maxHigh = 0;
                data.minLow = Float.MAX_VALUE;

                // This is tricky.  For funds, we'll use all of the data.  For securities, we only use one day of the data
                Calendar calendar = Util.getCalendar();
                int dayOfCurrentMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // Walks from newest to oldest, so for non-funds the loop can stop at the first bar
                // from another day. Only the day of the month is compared.
                for (int i = historyDO.bars.size() - 1; i >= 0; i--) {
                    PriceHistoryDO.BarDO bar = historyDO.bars.get(i);

                    // If we care about a day at a time, make sure we keep moving within today.  We check by requiring that the day of the month is the same
                    // as the current day of the month.
                    if (!data.isFund) {
                        calendar.setTimeInMillis(bar.timestamp);
                        if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfCurrentMonth) {
                            break;
                        }
                    }

                    // Check the high and low.  Bars with a zero low are skipped for the minimum
                    if (bar.high > data.maxHigh) {
                        data.maxHigh = bar.high;
                    }
                    if (bar.low < data.minLow && bar.low > 0) {
                        data.minLow = bar.low;
                    }

                    if (isCancelled()) {
                        return null;
                    }
                }

                // With no positive low found, the range bottom becomes 0.
                if (data.minLow == Float.MAX_VALUE) {
                    // No usable low was found
                    data.minLow = 0.0f;
                }

                data.stringMaxHigh = Utils.formatNumber(data.maxHigh);
                data.stringMinLow = Utils.formatNumber(data.minLow);
                // Keeps all bars, including earlier days. Graph separates them with isToday, but
                // the high and low come only from the scanned bars.
                data.bars = historyDO.bars;

            } catch (ApiError e) {
                // Only error is filled in; updateChart shows the no-data message when it is set.
                data.error = e.result;
            }

            return data;
        }

        @Override
        protected void onPostExecute(ChartData resultData) {
            if(!isCancelled()){
                updateChart(resultData);
            }
        }
    }

    public static class Graph extends View {

        /**
         * Index 0 draws bars from earlier days, and index 1 draws today's bars or every fund bar.
         */
        private Paint[] mBarLine = new Paint[2];
        private Paint mAvgLine;

        private ChartData mChartData;

        public Graph(Context context) {
            this(context, null);
        }

        public Graph(Context context, AttributeSet attrs) {
            super(context, attrs);

            Resources res = context.getResources();
            float strokeWidth = res.getDimension(R.dimen.security_chart_stroke_width);
            int barLineColor = res.getColor(R.color.chartButtonBorder);
            int avgLineColor = res.getColor(R.color.chartMountainColor);

            // Avg line paint
            mAvgLine = new Paint();
            mAvgLine.setColor(barLineColor);
            mAvgLine.setStyle(Paint.Style.STROKE);
            mAvgLine.setStrokeJoin(Paint.Join.ROUND);
            mAvgLine.setStrokeWidth(strokeWidth);

            // bar line paint for earlier days
            mBarLine[0] = new Paint(mAvgLine);
            mBarLine[0].setFlags(mBarLine[0].getFlags() | Paint.ANTI_ALIAS_FLAG);
            mBarLine[0].setColor(barLineColor);

            // bar line paint for today
            mBarLine[1] = new Paint(mAvgLine);
            mBarLine[1].setFlags(mBarLine[0].getFlags() | Paint.ANTI_ALIAS_FLAG);
            mBarLine[1].setColor(avgLineColor);
        }

        public void setChartData(ChartData data){
            mChartData = data;
            // If the view has no size yet, updatePaths returns early and onSizeChanged builds the
            // paths later.
            updatePaths();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updatePaths();
        }

        private void updatePaths(){
            // If null, don't do anything
            if(mChartData == null){
                return;
            }

            // Get the size minus padding
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float height = getHeight() - getPaddingTop() - getPaddingBottom();

            // Nothing to draw without a usable size
            if(width <= 0 || height <= 0){
                return;
            }

            // Try to reuse an old path array
            Path[] paths;
            if(mChartData.paths != null){
                // Reuses the previous Path objects instead of allocating new ones on every resize
                // or data change.
                paths = mChartData.paths;
                mChartData.paths = null;
                paths[0].reset();
                paths[1].reset();
                paths[2].reset();
            } else {
                paths = new Path[]{
                    new Path(),     // bars before today
                    new Path(),     // today's bars (all bars for funds)
                    new Path()};    // avg line
            }

            // The average line always runs through the middle
            Path avgPath = paths[2];
            // This is the vertical middle of the view, not a price average.
            float avgLine = height / 2f;
            avgPath.moveTo(0, avgLine);
            avgPath.lineTo(width, avgLine);

            // Price range covered by the chart
            float yres = mChartData.maxHigh - mChartData.minLow;

            // Get the number of bars.  For a regular chart, limit it to 390 bars, one per minute of the regular day
            int length = mChartData.bars.size();
            int startIndex = 0;
            // Non-funds always use 390 slots, so a partial day fills only part of the width. For
            // example, a width of 780 px gives 2 px per minute.
            int displayLength = (mChartData.isFund ? length : 390);
            float elementWidth = width / displayLength;
            // y = (maxHigh - price) × yScale puts maxHigh at the top. For example, with high 110,
            // low 100 and height 200, yScale is 20 and a price of 105 maps to y = 100. Values are
            // clamped to 0..height because prices can fall outside the scanned range.
            float yScale = (yres > 0 ? height / yres : 0);

            // Only display the last displayLength number of points if I have that many
            if(length > displayLength){
                // Keeps only the newest displayLength bars.
                startIndex = length - displayLength;
            }

            // This is shared path logic.  I don't care what path type is.  I just link them as seemless elements
            int activePathIndex = 0;

            // Start with the open
            if(length > 0){
                PriceHistoryDO.BarDO bar = mChartData.bars.get(startIndex);

                // today?
                activePathIndex = (DateUtils.isToday(bar.timestamp) || mChartData.isFund ? 1 : 0);

                // draw up the bars
                float yStart = Math.min(height, Math.max(0,(mChartData.maxHigh - bar.open) * yScale));
                paths[activePathIndex].moveTo(0, yStart);

                // The first bar's close is then drawn at x = 0, the same x as its open.
                startIndex++;
            }

            // draw every bar of the open
            float x = 0;
            for(int i = startIndex; i < length; i++, x+=elementWidth){
                PriceHistoryDO.BarDO bar = mChartData.bars.get(i);

                // For the last element, if no close value was given, skip that element
                if(i != length - 1 || bar.close != 0.0){
                    float y1 = Math.min(height, Math.max(0,(mChartData.maxHigh - bar.close) * yScale));

                    // Bars from today (or any fund bar) go to the today path, others to the earlier-days path
                    int barPathIndex = ((DateUtils.isToday(bar.timestamp) || mChartData.isFund) ? 1 : 0);

                    // switch paths
                    if(barPathIndex != activePathIndex){
                        activePathIndex = barPathIndex;
                        paths[activePathIndex].moveTo(x, y1);
                    }

                    // Line-To
                    paths[activePathIndex].lineTo(x, y1);
                }
            }

            // Activate these
            mChartData.paths = paths;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // The paths are built in coordinates inside the padding, so the canvas is shifted to
            // match.
            canvas.translate(getPaddingLeft(), getPaddingTop());

            if(mChartData != null && mChartData.paths != null){
                // The middle line is drawn first so the price lines appear over it.
                canvas.drawPath(mChartData.paths[2], mAvgLine);
                canvas.drawPath(mChartData.paths[0], mBarLine[0]);
                canvas.drawPath(mChartData.paths[1], mBarLine[1]);
            }

            canvas.restore();
        }
    }
}
