package com.braretix.mobile.assistant.widget;

import android.content.Context;

/**
 * 首页买房/租房面板的容器，切换时平滑滚动到下一个面板
 */
public class ScrollLayout extends ScrollLinearLayout {

	public ScrollLayout(Context context) {
		// Takes no AttributeSet, so it can only be created in code.
		super(context, null);
	}

	/**
	 * 从纵向位置startY滚动dy，用时duration毫秒
	 */
	public void startTo(int startY, int dy, int duration) {
		scroll(startY, dy, duration);
	}
}
