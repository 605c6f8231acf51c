package com.braretix.mobile.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页：子View横向排列，每页占满宽度，拖动或快速滑动一次翻一页
 */
public class GuideView extends ViewGroup {

	public interface SlidingNextListener {
		void slidingNext(int position);
	}

	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private SlidingNextListener mListener;
	private int mCurrentPage;
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlidingNextListener(SlidingNextListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces every child to exactly this view's size, so each page fills the width.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages sit side by side, page i starting at i times the width, so scrollX alone
			// chooses the page shown.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// Puts the current page back in view after a size change.
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mLastX = mDownX;
		}
		// Only a horizontal drag past the touch slop is taken from the children, so taps still
		// reach them. Once a drag is intercepted, onTouchEvent never sees the DOWN, so mLastX must
		// be set here.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - x), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int width = getWidth();
			// Without a fling this rounds to the nearest page, so past half a width moves on.
			// Math.max avoids dividing by a zero width before layout.
			int page = (getScrollX() + width / 2) / Math.max(width, 1);
			// A fling faster than 600 px/s moves exactly one page from the current one, whatever
			// the drag distance. Positive velocity is a rightward swipe, which goes back.
			if (velocity > SNAP_VELOCITY) {
				page = mCurrentPage - 1;
			} else if (velocity < -SNAP_VELOCITY) {
				page = mCurrentPage + 1;
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamped to 0..childCount-1; with no children the page is 0.
		mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = mCurrentPage * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so a 1080 px page takes 1080 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// The listener is told on every snap, including a snap back to the same page.
		if (mListener != null) {
			mListener.slidingNext(mCurrentPage);
		}
	}
}
