package com.braretix.mobile.assistant.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {

	/**
	 * Stays -1 until the listener is first called.
	 */
	private int settled = -1;

	/** Drags from fromX to toX in ms milliseconds, then lets the page scroll finish. */
	private void drag(GuideView guide, float fromX, float toX, long ms) {
		// All events share down time 0, and their event times set the drag speed.
		guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			// Four equal steps give the velocity tracker a steady speed of (toX - fromX) / ms.
			guide.dispatchTouchEvent(MotionEvent.obtain(0, ms * i / 4, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
		}
		guide.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, toX, 100, 0));
		// Two seconds let any page scroll run out before computeScroll applies its end position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		guide.computeScroll();
	}

	@Test
	public void settlesOnThePageOfTheDragOrFling() {
		GuideView guide = new GuideView(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 3; i++) {
			guide.addView(new View(RuntimeEnvironment.getApplication()));
		}
		// The layout is 300 wide, so each page is 300 px and page n sits at scrollX 300 * n.
		guide.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		guide.layout(0, 0, 300, 400);
		guide.setSlidingNextListener(new GuideView.SlidingNextListener() {
			@Override
			public void slidingNext(int position) {
				settled = position;
			}
		});

		// a quick short fling to the left turns the page
		drag(guide, 250, 150, 30);
		assertEquals(1, settled);
		assertEquals(300, guide.getScrollX());
		// a slow drag of less than half a page falls back
		drag(guide, 100, 200, 2000);
		assertEquals(1, settled);
		assertEquals(300, guide.getScrollX());
		// a slow drag past half a page goes back to the first
		drag(guide, 50, 250, 2000);
		assertEquals(0, settled);
		// no page before the first
		drag(guide, 50, 250, 30);
		assertEquals(0, settled);
		assertEquals(0, guide.getScrollX());
	}
}
