/*
 * Checks that PullLayout calls its UpdatingListener only after a downward pull long enough, and
 * not after a short one. A three-row ListView is the content, and the layout is measured and laid
 * out at 300 by 400 so touches reach it.
 */
package com.braretix.mobile.assistant.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullLayoutTest {

	private int updates;

	/**
	 * Presses at y = 10, moves halfway and then the full dy at 50 ms steps, and releases at the
	 * same place, all at x = 100.
	 */
	private void pull(PullLayout pl, float dy) {
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 10 + dy / 2, 0));
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	@Test
	public void onlyAPullPastTheHeaderUpdates() {
		PullLayout pl = new PullLayout(RuntimeEnvironment.getApplication(), null);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		pl.addView(list);
		// Without measure and layout the layout and its list have no size and the drag does
		// nothing.
		pl.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		pl.layout(0, 0, 300, 400);
		pl.setUpdatingListener(new PullLayout.UpdatingListener() {
			@Override
			public void onUpdating() {
				updates++;
			}
		});

		// A 40-pixel pull is released before it passes the header, so no update.
		pull(pl, 40);
		assertEquals(0, updates);
		// A pull the height of the layout passes it, and one release gives exactly one call.
		pull(pl, 400);
		assertEquals(1, updates);
	}
}
