/*
 * Base for one chart layer that draws from a ChartEngine's data. Construction stores the context,
 * caches the engine's ChartSpace and installs the subclass's default settings.
 * performCalculations, checkLimits and mapValues are empty hooks for subclasses, and paintChart
 * does the drawing. The active flag lives in the settings object, so isActive and setActive work
 * through it.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartSpace;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public abstract class AChartLayer 
{
	public abstract void paintChart(Canvas c, boolean top);
	
	protected float xPosition;
	protected float yPosition;
	private Context context;
	
	protected ChartEngine cEngine;
	protected ChartSpace cSpace;
	
	protected ChartIndicatorSettings settings;
	
	protected float textSize;

	public AChartLayer(ChartEngine cSettings, Context context)
	{
		// dm is a field set from ChartLayerManager.dm; field initialisers run before the
		// constructor body, so dm is already set here and textSize is 10 density-scaled pixels.
		textSize = 10 * dm.density;
		this.context = context;
		// context must be stored first because setChartEngine passes it to the abstract
		// getDefaultSettings, which runs before any subclass fields are initialised.
		setChartEngine(cSettings);
	}

	public void setPosition(float x, float y)
	{
		xPosition = x;
		yPosition = y;
	}

	public void setChartEngine(ChartEngine cSettings)
	{
		this.cEngine = cSettings;
		this.cSpace = cSettings.getChartSpace();
		// Replacing the engine also replaces the current settings with fresh defaults.
		setDefaultSettings(context);
	}

	
	public boolean isActive()
	{
		// A layer with no settings counts as inactive.
		return settings != null? settings.isActive() : false;
	}
	
	public void setActive(boolean active)
	{
		if (settings != null)
			settings.setActive(active);
	}

	public void performCalculations()
	{
		
	}

	public void checkLimits()
	{
		
	}

	public void mapValues()
	{
		
	}
	
	public abstract ChartIndicatorSettings getDefaultSettings(Context context);
	
	public void setSettings(ChartIndicatorSettings settings)
	{
		this.settings = settings;
	}
	
    public ChartIndicatorSettings getSettings() 
    {
        return this.settings;
    }

    private void setDefaultSettings(Context context)
    {
    	this.settings = getDefaultSettings(context);
    }
    
	public String getDescriptor() {
		return "";
	}

	public void paintChart(Canvas c)
	{
		paintChart(c, true);
	}

	private DisplayMetrics dm = ChartLayerManager.dm;
	
	protected Context getContext()
	{
		return this.context;
	}
	
	/**
	 * Draws a rectangle containing the specified text to serve as description for a specific plot
	 * @param completeText The text to be drawn inside the rectangle
	 * @param paint The Paint instance to use to draw the rectangle
	 * @param canvas The canvas needed for drawing the rectangle
	 */
	protected void drawRectangle(String completeText, Paint paint, Canvas canvas)
	{
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);

        Rect rect = new Rect();
        paint.getTextBounds(completeText, 0, completeText.length(), rect);

        // Anchors the box's left edge at floor(xPosition) and its bottom edge at ceil(yPosition),
        // then moves the opposite edges by the absolute distances measured here.
        int xDistance = Math.abs(rect.left - (int) java.lang.Math.floor(xPosition));
        rect.left = (int) java.lang.Math.floor(xPosition);
        int yDistance = Math.abs(rect.bottom - (int) java.lang.Math.ceil(yPosition));
        rect.bottom = (int) java.lang.Math.ceil(yPosition);

        rect.right += xDistance;
        rect.top += yDistance;
        // Pads the box by 1 dp at the top and left, 4 dp at the right and 5 dp at the bottom.
        rect.top -= (1 * dm.density);
        rect.right += (4 * dm.density);
        rect.bottom += (5 * dm.density);
        rect.left -= (1 * dm.density);

        canvas.drawRect(rect, paint);
	}
}
