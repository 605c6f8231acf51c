package com.braretix.mobile.assistant;

import android.content.Intent;

import com.braretix.mobile.common.widget.LejuFragmentActivity;

/**
 * Base activity that applies the slide transitions to every start and finish.
 */
public abstract class AssistantActivity extends LejuFragmentActivity {

	@Override
	public void startActivity(Intent intent) {
		// New screens slide in from the right while the current one exits to the left.
		startActivity(intent, R.anim.slide_right_in_anim, R.anim.slide_left_out_anim);
	}

	public void startActivity(Intent intent, int enter, int exit) {
		super.startActivity(intent);
		overridePendingTransition(enter, exit);
	}

	@Override
	public void finish() {
		finish(R.anim.slide_left_in_anim, R.anim.slide_right_out_anim);
	}

	public void finish(int enter, int exit) {
		// The transition is set right after super.finish(), so the reverse slide applies to this close.
		super.finish();
		overridePendingTransition(enter, exit);
	}

	/**
	 * Starts an activity without the custom slide transition.
	 */
	public void defaultStartActivity(Intent intent) {
		super.startActivity(intent);
	}

}
