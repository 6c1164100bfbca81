/*
 * Builds the two objects an AChartEngine line chart needs from arrays fixed at construction.
 * getLineDataset turns values into points at x = 0, 1, 2 and so on. getLineRenderer sets the
 * colour, the axis ranges and the labels for those same x positions.
 */
package fensaro.wxManager.base;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The model of a line chart: one series titled titles[0] with the point (i, values[i]) labelled
 * xLabels[i], drawn in colors[0] over x from 0 to xMax.
 */
public class ModuleChart {

	private String[] titles;
	private String[] xLabels;
	private double[] values;
	private double xMax;
	private int[] colors;

	public ModuleChart(Context context, String[] titles, String[] xLabels,
			double[] values, double xMax, int[] colors) {
		this.titles = titles;
		this.xLabels = xLabels;
		this.values = values;
		this.xMax = xMax;
		this.colors = colors;
	}

	public XYMultipleSeriesDataset getLineDataset() {
		// Only titles[0] is read, so titles must hold at least one entry.
		XYSeries series = new XYSeries(titles[0]);
		for (int i = 0; i < values.length; i++) {
			// The index is the x value, e.g. seven values give points at x 0 to 6, and an xMax of
			// 6 puts the last one at the right edge.
			series.add(i, values[i]);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		return dataset;
	}

	public XYMultipleSeriesRenderer getLineRenderer(double yMax) {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		// Only colors[0] is read, so a single series colour is expected.
		seriesRenderer.setColor(colors[0]);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.addSeriesRenderer(seriesRenderer);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xMax);
		// The y axis always starts at 0, so yMax alone sets the scale.
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
		for (int i = 0; i < xLabels.length; i++) {
			// The labels share the points' x positions, so xLabels[i] sits under values[i].
			renderer.addXTextLabel(i, xLabels[i]);
		}
		return renderer;
	}
}
