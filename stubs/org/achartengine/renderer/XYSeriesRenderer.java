/*
 * Stand-in for AChartEngine's series renderer: the colour of one series.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {

	private int mColor;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
