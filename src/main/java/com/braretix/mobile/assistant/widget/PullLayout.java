package com.braretix.mobile.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;

/**
 * 下拉刷新：内容在顶端时向下拉过头部的高度并松开，调用UpdatingListener.onUpdating()
 */
public class PullLayout extends FrameLayout {

	public interface UpdatingListener {
		void onUpdating();
	}

	private Scroller mScroller;
	private UpdatingListener mListener;
	private View mHeader;
	private TextView mHeaderText;
	private View mHeaderLoading;
	private boolean mUpdating;
	private int mTouchSlop;
	private float mDownY;

	public PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header follows the house type at construction time only.
		int header = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY ? R.layout.refresh_buy_header
				: R.layout.refresh_rent_header;
		// Inflated unattached, then added as a child so it scrolls together with the content.
		mHeader = LayoutInflater.from(context).inflate(header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.tv_list_header_txt);
		mHeaderLoading = mHeader.findViewById(R.id.cpv_refresh_loading);
		addView(mHeader);
	}

	public void setUpdatingListener(UpdatingListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void scrollFromUpdatingToClose() {
		mUpdating = false;
		mHeaderLoading.setVisibility(View.GONE);
		scrollSmoothTo(0);
	}

	private void scrollSmoothTo(int y) {
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Any visible child other than the header that can still scroll up keeps the pull away
			// from this layout.
			if (child != mHeader && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 头部放在顶端之上，下拉时才露出
		mHeader.layout(0, -mHeader.getMeasuredHeight(), r - l, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// A pull is taken only for a downward move past the slop, when not updating, and with the
		// content at its top.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !mUpdating && ev.getY() - mDownY > mTouchSlop
				&& !contentCanScrollUp();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = mHeader.getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mUpdating) {
				// 拉动距离减半，拉过头部高度后松开即刷新
				int pulled = Math.max(0, (int) (event.getY() - mDownY) / 2);
				// A negative scroll shows the header above the top. With a 60 px header the finger
				// travels 120 px before release refreshes; pushing up stays at 0.
				scrollTo(0, -pulled);
				mHeaderText.setText(pulled >= height ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While updating, release does nothing until scrollFromUpdatingToClose clears
			// mUpdating.
			if (mUpdating) {
				break;
			}
			// height > 0 keeps an unmeasured header from starting a refresh. -getScrollY() is how
			// much header shows.
			if (height > 0 && -getScrollY() >= height) {
				mUpdating = true;
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mHeaderLoading.setVisibility(View.VISIBLE);
				// Stays open at the header's height until scrollFromUpdatingToClose.
				scrollSmoothTo(-height);
				if (mListener != null) {
					mListener.onUpdating();
				}
			} else {
				scrollSmoothTo(0);
			}
			break;
		}
		return true;
	}
}
