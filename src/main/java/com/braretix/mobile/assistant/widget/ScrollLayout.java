package com.braretix.mobile.assistant.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 首页买房/租房面板的容器，切换时平滑滚动到下一个面板
 */
public class ScrollLayout extends LinearLayout {

	private Scroller mScroller;

	public ScrollLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	/**
	 * 从纵向位置startY滚动dy，用时duration毫秒
	 */
	public void startTo(int startY, int dy, int duration) {
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
