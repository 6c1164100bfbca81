/*
 * Stand-in for AChartEngine's chart view: draws each series as a line in its renderer's colour,
 * scaled to the renderer's axis ranges, with its title above and the x labels under it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	/**
	 * This stub draws only a baseline, the x text labels, each series title and straight segments
	 * between points, whereas AChartEngine's line chart also draws axes, y labels and a legend.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		float margin = 2 * paint.getTextSize();
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(margin, getHeight() - margin, getWidth() - margin, getHeight() - margin, paint);
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), x(label.getKey(), margin), getHeight() - margin / 3, paint);
		}
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			paint.setColor(mRenderer.getSeriesRendererAt(s).getColor());
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(series.getTitle(), margin, margin * 2 / 3, paint);
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(x(series.getX(i - 1), margin), y(series.getY(i - 1), margin),
						x(series.getX(i), margin), y(series.getY(i), margin), paint);
			}
		}
	}

	private float x(double value, float margin) {
		double min = mRenderer.getXAxisMin();
		return (float) (margin + (value - min) / (mRenderer.getXAxisMax() - min) * (getWidth() - 2 * margin));
	}

	private float y(double value, float margin) {
		double min = mRenderer.getYAxisMin();
		return (float) (getHeight() - margin - (value - min) / (mRenderer.getYAxisMax() - min) * (getHeight() - 2 * margin));
	}
}
