/*
 * Hosts a ChartView inside a ChartHScrollView inflated from a layout and connects the two. Scroll
 * offsets flow from the scroll view into the chart. Pinch events flow into the chart's zoom, and
 * each finished pinch produces a new scroll position that keeps the view centered. Loading bars
 * resets the zoom and scrolls to the chart's own scroll position. Double taps are detected by
 * timing consecutive ACTION_DOWN events.
 */
package com.drabenex.stockcharts.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartSettings;

import java.util.List;

public class ChartContainer extends LinearLayout implements View.OnClickListener, View.OnTouchListener, ChartHScrollView.OnZoomListener {

	private long lastTapTime;
	private OnClickListener clickL;
	private ChartView cf;
	private ChartSettings settings;
    private ViewGroup chartHolder;
    private ChartHScrollView horizontalScroll;
    private boolean zoomWorking = false;

    public ChartContainer(Context context, AttributeSet atts){
		super(context, atts);
		TypedArray a = context.obtainStyledAttributes(atts, R.styleable.ChartConf);
		
		// The styled attributes are recycled only after ChartView has been built from them.
		inflate(context, a);
		a.recycle();
        
	}
	
	private void inflate(Context context, TypedArray a) {
        inflate(context, R.layout.graphcontainer, this);
    	LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.setMargins(5, 0, 0, 5);

		cf = new ChartView(context, a);
		// The settings field is not filled here, so getSettings returns null until setSettings is
		// called.
		cf.setSettings(ChartSettings.loadSettings(context));
		cf.setOnClickListener(this);
		// Se oculta y se vuelve a mostrar la vista del grafico
		cf.setVisibility(View.GONE);
        cf.setVisibility(View.VISIBLE);

		chartHolder = (ViewGroup) this.findViewById(R.id.quoteDetail_chartHolder);
        chartHolder.addView(cf, 0, fl);
        horizontalScroll = (ChartHScrollView) this.findViewById(R.id.quoteDetail_horizontalScroll);
        // This must run before any scroll, because onScrollChanged in the scroll view calls back
        // into this container.
        horizontalScroll.setGraphContainer(this);
        horizontalScroll.setOnZoomListener(this);

	}

    public void setRootTouchHandler(ViewGroup v) {
        horizontalScroll.setRootTouchHandler(v);
    }
    
	public void loadChart(List<ChartBar> bars, String symbol){
		cf.setVisibility(View.VISIBLE);
		// Null bars clear the chart without resetting zoom or scroll.
		if (bars == null) {
			cf.setBars(null, false, false, symbol);
		} else {
			cf.setBars(bars, true, true, symbol);
			// Re-adding the chart after the zoom reset updates the scroll width before
			// smoothScrollTo moves to the chart's position.
			cf.resetChartZoom(0);
            refreshHorizontalScroll();
			horizontalScroll.smoothScrollTo(cf.getScroll(), 0);
		}
	}

	public void loadComparisonChart(List<ChartBar> bars, String compareSymbol) {
		cf.setCompareBars(bars, compareSymbol);
		cf.refreshSettings();
	}

	public void removeComparisonChart() {
		cf.removeComparisonData();
		cf.refreshSettings();
	}
	public void setSettings(ChartSettings cs) {
		cf.setSettings(cs);
		settings = cs;
	}
	
	public ChartSettings getSettings() {
		return settings;
	}

	public boolean onTouch(View v, MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			long tiempo = System.currentTimeMillis();
			// Si el tiempo entre tap anterior y el actual es menor a 250 ms, asumo double click
			if (tiempo - lastTapTime < 250) {
				// Setting -1 makes the next tap measure a huge interval, so a third quick tap does
				// not count as a second double tap.
				lastTapTime = -1;
				if(clickL != null) {
					clickL.onClick(ChartContainer.this);
				}
			} else {
				lastTapTime = tiempo;
			}
		} 
		return super.onTouchEvent(e);
	}

    @Override
    public void onZoomChanging(float zoomDiff) {
        cf.zoomChanging(zoomDiff);
    }

    @Override
    public void onZoomFinished(float zoom) {
        cf.onZoom(zoom);
        // verifico si zoomo o dezoomo
        if (!zoomWorking) {
            // zoomWorking blocks further repositioning until the delayed scroll below has run.
            boolean zoomIn = zoom >= 1;
            // calculo donde tengo que posicionarme
            zoomWorking = true;
            int newScroll;

            if (zoomIn) {
                // Keeps the center fixed. With scroll 100, width 400 and zoom 2, the old center
                // 300 becomes 600, and 600 - 200 gives 100*2 + 400*1/2 = 400.
                newScroll = (int) (((cf.getScroll() * zoom)) + ((cf.getRealChartWidth() * (zoom - 1)) / 2f));
            } else {
                // With scroll 400, width 400 and zoom 0.5: (400 + 400*(1-2)/2)*0.5 = 100. The
                // result is capped at the scaled scroll range minus half the view width and
                // floored at 0.
                newScroll = (int) Math.max(Math.min(((cf.getScroll()
                        + ((cf.getRealChartWidth() *
                        (1 - (1f / zoom )))/2f))
                        * zoom),
                        (horizontalScroll.getScrollRange() * zoom)
                                - (horizontalScroll.getWidth()/2)),
                        0);
            }
            final int scroll = newScroll;
            // Posted 50 ms later so that the scroll happens after the re-layout requested by
            // refreshHorizontalScroll.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScroll.scrollTo(scroll, 0);
                    zoomWorking = false;
                }
            }, 50);
            refreshHorizontalScroll();
        }
    }

    protected void refreshHorizontalScroll() {
        // Removing and re-adding the chart requests a new layout, so the scroll view picks up the
        // chart's new width.
        chartHolder.removeView(cf);
        chartHolder.addView(cf, 0);
    }

    protected void setScrollOffsets(int l) {
        cf.setScrollOffsets(l);
    }

    public void updateChart(ChartBar cb) {
		// The info display is refreshed only when the chart reports that the bar changed it.
		if (cf.updateChart(cb)) cf.updateInfo();
	}

	public void onClick(View v) {
		performClick();
	}

	public float getZoom() {
		return cf.getZoom();
	}

	public boolean hasZoom() {
		// A zoom above 1 means the chart is zoomed in.
		return cf.getZoom() > 1;
	}
}
