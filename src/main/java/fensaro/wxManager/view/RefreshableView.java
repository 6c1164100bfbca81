/*
 * Takes over a touch drag from its scrolling child only when the drag goes downward past the touch
 * slop and that child is already at its top. On release, the drag must exceed 60 dp to call the
 * listener. mRefreshing then blocks further calls until finishRefresh is called.
 */
package fensaro.wxManager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around scrolling content: a drag down past the threshold, begun with the content
 * at its top, calls onRefresh once and the view stays refreshing until finishRefresh.
 */
public class RefreshableView extends FrameLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private final int mTouchSlop;
	private final float mThreshold;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: 60 at density 1, 180 at density 3.
		mThreshold = 60 * getResources().getDisplayMetrics().density;
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	public void finishRefresh() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A DOWN always passes through intercept even when the child takes it, so the start of the
		// drag is recorded here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// canScrollVertically(-1) false means the content, expected as child 0, cannot scroll
		// further up.
		return ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
				&& !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The distance is measured from the DOWN recorded in intercept. While mRefreshing is set,
		// a second pull does nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - mDownY > mThreshold
				&& !mRefreshing && mListener != null) {
			mRefreshing = true;
			mListener.onRefresh(this);
		}
		// Returning true keeps the rest of the gesture, up to its UP, coming to this method.
		return true;
	}
}
