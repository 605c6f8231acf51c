package com.braretix.mobile.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 搜索界面的主布局，滚动以显示或隐藏顶部的搜索历史栏
 */
public class ScrollLinearLayout extends LinearLayout {

	private Scroller mScroller;

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 从纵向位置startY滚动dy，用时duration毫秒
	 */
	public void scroll(int startY, int dy, int duration) {
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	public void scroll(int startY, int dy) {
		// Uses Scroller's default duration.
		mScroller.startScroll(0, startY, 0, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Keeps redrawing until the scroll ends. scroll() always starts x at 0 with no x
			// movement, so only y changes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
