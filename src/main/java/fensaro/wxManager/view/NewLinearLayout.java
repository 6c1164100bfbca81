package fensaro.wxManager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The chart container: a chart added to it replaces the one it held, so the newest load shows.
 */
public class NewLinearLayout extends LinearLayout {

	public NewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		removeAllViews();
		super.addView(child);
	}
}
