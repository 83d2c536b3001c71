/*
 * Holds the height and width of the plotting area, which subclasses use to place grid lines and
 * labels. LineObject records one line segment with its label text and the point where that label
 * is anchored, so layout code can build the lines before drawing code uses them.
 */
package com.bralador.mobile.tdachart.axis;

import android.graphics.PointF;

public class Axis {

	protected float graphHeight = 0;
	protected float graphWidth = 0;

	
	public float getGraphHeight() {
		return graphHeight;
	}
	public void setGraphHeight(float graphHeight) {
		this.graphHeight = graphHeight;
	}
	public float getGraphWidth() {
		return graphWidth;
	}
	public void setGraphWidth(float graphWidth) {
		this.graphWidth = graphWidth;
	}
	
	
	/**
	 * Each instance is built by a layout method and read by the drawing loop; the label location
	 * is set apart from the line's end points.
	 */
	public static class LineObject {
		private PointF startPoint;
		private PointF endPoint;
		private String labelText = "";
		private PointF labelLocation;
		
		public LineObject(PointF startPoint, PointF endPoint, String labelText, PointF labelLocation){
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.labelText = labelText;
			this.labelLocation = labelLocation;
		}

		public PointF getStartPoint() {
			return startPoint;
		}

		public PointF getEndPoint() {
			return endPoint;
		}

		public String getLabelText() {
			return labelText;
		}

		public PointF getLabelLocation() {
			return labelLocation;
		}
		
	}
	
}
