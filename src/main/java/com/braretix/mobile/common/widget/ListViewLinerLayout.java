/*
 * LinearLayout that builds one child view per adapter item, in adapter order, and gives each child
 * the stored click listener. Setting the adapter fills the layout at once, so the listener must be
 * set first to reach the children.
 */
package com.braretix.mobile.common.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ListViewLinerLayout extends LinearLayout {

	private View view;
	private Intent action;
	private BaseAdapter adapter;
	private OnClickListener onClickListener;

	public ListViewLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewLinerLayout(Context context) {
		super(context);
	}

	/**
	 * Appends children without removing earlier ones, so a second call adds the items again; views
	 * are built with no convertView or parent.
	 */
	public void fillLinearLayout() {
		int viewCount = adapter.getCount();

		for (int i = 0; i < viewCount; i++) {
			view = adapter.getView(i, null, null);

			addView(view, i);

			view.setOnClickListener(onClickListener);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}

	public Intent getAction() {
		return action;
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setAction(Intent action) {
		this.action = action;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		fillLinearLayout();
	}

}
