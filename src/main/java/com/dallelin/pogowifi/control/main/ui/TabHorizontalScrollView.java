/*
 * Horizontal scroll view that passes every scroll position to a listener and detects when
 * scrolling has stopped. onScrollChanged forwards each position. Lifting the finger schedules
 * CheckScrollXTask for 300 ms later. The task compares scrollX with lastX and posts itself again
 * until two checks in a row see the same x, then calls onScrollStop and clears isScrolling.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dallelin.pogowifi.util.Logger;

public class TabHorizontalScrollView extends HorizontalScrollView {
	private final static String TAG = TabHorizontalScrollView.class.getSimpleName();
	private int CHECK_DELAYED_TIME = 300;

	/**
	 * Starts true, and only the check task changes it.
	 */
	private boolean isScrolling = true;

	private CheckScrollXTask task;

	private OnScrollingListener listener;
	private int lastX;

	public interface OnScrollingListener {
		void onScrolling(int x, int y);

		void onScrollStop(int x, int y);
	}

	public TabHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		task = new CheckScrollXTask();
	}

	final class CheckScrollXTask implements Runnable {
		public void run() {
			Logger.e("CheckScrollXTask", "start check x from scrollview!!");
			int currentX = getScrollX();
			// Example: lastX 0 with x at 120 on the first check stores 120 and checks again; if
			// the next check also sees 120, the stop is reported. If the first check already
			// matches lastX, the stop is reported at once.
			if (lastX - currentX == 0) {
				if (null != listener) {
					listener.onScrollStop(getScrollX(), getScrollY());
				}
				isScrolling = false;
			} else {
				lastX = currentX;
				TabHorizontalScrollView.this.postDelayed(task, CHECK_DELAYED_TIME);
				isScrolling = true;
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (null != listener)
			listener.onScrolling(l, t);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Only the finger-up action starts a stop check. Every event still goes to the base class.
		case MotionEvent.ACTION_UP: // 手指松开
			startCheckScrollStatusTask();
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		listener = onScrollingListener;
	}

	public void startCheckScrollStatusTask() {
		Logger.d(TAG, "start to check scroll status.......");
		TabHorizontalScrollView.this.postDelayed(task, CHECK_DELAYED_TIME);
	}

	public boolean isScrolling() {
		return isScrolling;
	}
}
