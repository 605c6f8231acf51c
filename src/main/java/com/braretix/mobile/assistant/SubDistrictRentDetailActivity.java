/*
 * Shows the rental details of one sub-district, loaded in the background for the "tag" string
 * passed in the launching intent. onCreate sets the layout, then init reads the tag and creates
 * the image loader, and refresh starts a SubDistrictDetailTask with that tag. The task listener
 * shows a progress dialog before the load. On success it stores the bean, fills the screen through
 * ensureUIContent and closes the dialog; on error it shows a toast and closes the screen.
 * onDestroy recycles the image loader and dismisses any dialog still showing.
 */
package com.braretix.mobile.assistant;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.SubDistrictDetailTask;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class SubDistrictRentDetailActivity extends AssistantActivity {

	/**
	 * Null until the task reports success; a null bean at that point makes ensureUIContent close
	 * the screen instead of filling it.
	 */
	private SubDistrictDetailBean mBean;

	private BaseTask mDataTask;

	private BaseTask mCommentTask;

	/**
	 * The only argument given to the detail task; it is read in init before refresh runs, so the
	 * order in onCreate matters.
	 */
	private String mTag;

	private ProgressDialog mProgressDialog;

	private AsyncImageLoader mAsyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_district_rent_detail);
		init();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAsyncImageLoader is created in init during onCreate, so it is non-null by the time the
		// activity is destroyed.
		mAsyncImageLoader.recycle();
		dismisProgressDialog();
	}

	private void ensureUIContent() {
		// A task that succeeds but yields no bean is handled like a failed load: toast, then
		// finish.
		if (mBean == null) {
			ToastUtil.show(this, R.string.loading_fail);
			finish();
		} else {

			// These writes fill every content view first; the loop below may then overwrite some
			// of them or hide their labels.
			setText(R.id.tv_sub_district_rent_detail_header_txt, mBean.getName());

			setText(R.id.tv_sub_district_rent_detail_one_content, HouseInfoUtil.parsePrice(this, mBean.getRentOnePrice()));
			setText(R.id.tv_sub_district_rent_detail_two_content, HouseInfoUtil.parsePrice(this, mBean.getRentTwoPrice()));
			setText(R.id.tv_sub_district_rent_detail_three_content, HouseInfoUtil.parsePrice(this, mBean.getRentThreePrice()));
			setText(R.id.tv_sub_district_rent_detail_house_count_content, HouseInfoUtil.parsePrice(this, mBean.getRentTotal()));
			setText(R.id.tv_sub_district_rent_detail_address_content, mBean.getAddress());
			setText(R.id.tv_sub_district_rent_detail_type_content, mBean.getPropertytype());
			setText(R.id.tv_sub_district_detail_geo_and_traffic, mBean.getTraffic());
			setText(R.id.tv_sub_district_detail_around_devices, mBean.getVicinity());

			// tip views hidden when their content is empty; -1 means nothing to hide
			int[] indexes = { R.id.tv_sub_district_rent_detail_header_txt, R.id.tv_sub_district_rent_detail_one_tip,
					R.id.tv_sub_district_rent_detail_two_tip, R.id.tv_sub_district_rent_detail_three_tip,
					R.id.tv_sub_district_rent_detail_house_count_tip, R.id.tv_sub_district_rent_detail_address_tip,
					R.id.tv_sub_district_rent_detail_type_tip, -1, -1 };

			// contents, indexes and items are parallel arrays: entry i of each refers to the same
			// field, so all three must keep the same order and length (nine).
			int[] contents = { R.id.tv_sub_district_rent_detail_header_txt, R.id.tv_sub_district_rent_detail_one_content,
					R.id.tv_sub_district_rent_detail_two_content, R.id.tv_sub_district_rent_detail_three_content,
					R.id.tv_sub_district_rent_detail_house_count_content, R.id.tv_sub_district_rent_detail_address_content,
					R.id.tv_sub_district_rent_detail_type_content, R.id.tv_sub_district_detail_geo_and_traffic,
					R.id.tv_sub_district_detail_around_devices };

			// Entry 4 formats the total through house_count_content rather than parsePrice, so
			// when it is present the loop replaces the text written for it above.
			String[] items = { mBean.getName(), HouseInfoUtil.parsePrice(this, mBean.getRentOnePrice()), HouseInfoUtil.parsePrice(this, mBean.getRentTwoPrice()),
					HouseInfoUtil.parsePrice(this, mBean.getRentThreePrice()), getString(R.string.house_count_content, mBean.getRentTotal()),
					mBean.getAddress(), mBean.getPropertytype(), mBean.getTraffic(), mBean.getVicinity() };

			for (int i = 0; i < contents.length; i++) {
				// Example: if parsePrice returns "-1" for the two-room price, the two-room tip
				// label is hidden and its content view keeps the text set above. For traffic and
				// vicinity the tip id is -1, so nothing is hidden.
				if (StringUtil.isBlank(items[i]) || "-1".equals(items[i])) {
					if (indexes[i] != -1) {
						findViewById(indexes[i]).setVisibility(View.GONE);
					}
				} else {
					setText(contents[i], items[i]);
				}
			}

			final ImageView iv = (ImageView) findViewById(R.id.iv_sub_district_rent_detail_pic);
			// loadBitmap's return value (which may be the placeholder resource) is shown at once;
			// the callback swaps in the downloaded bitmap later.
			iv.setImageBitmap(mAsyncImageLoader.loadBitmap(mBean.getPhoto(), iv.getWidth(), iv.getHeight(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// Drops the view's background once the real image is available, so only the
					// loaded bitmap stays visible.
					iv.setBackgroundDrawable(null);
					iv.setImageBitmap(bitmap);
				}
			}, this, R.drawable.list_house_image_bg));
		}
	}

	private void init() {
		mTag = getIntent().getStringExtra("tag");
		mAsyncImageLoader = new AsyncImageLoader();
	}

	private void refresh() {
		mDataTask = new SubDistrictDetailTask(this);
		mDataTask.setTaskLisenter(new TaskLisenter() {

			@Override
			public void onSuss(Object... args) {
				// The task passes the bean as its second argument; args[0] is not used here.
				mBean = (SubDistrictDetailBean) args[1];
				ensureUIContent();
				// Runs even when ensureUIContent has called finish, so the dialog is never left
				// open.
				dismisProgressDialog();
			}

			@Override
			public void onPre() {
				showProgressDialog();
			}

			// A failed load ends the screen as a missing bean does.
			@Override
			public void onError(String msg) {
				dismisProgressDialog();
				ToastUtil.show(SubDistrictRentDetailActivity.this, R.string.loading_fail);
				finish();
			}

			@Override
			public void onBack() {
			}
		});
		// Execution starts only after the listener is set, so onPre fires and shows the dialog.
		mDataTask.execute(mTag);
	}

	private void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
	}

	private void showProgressDialog() {
		// The dialog is created once, on first use, and later calls show the same instance again.
		// Because it is cancelable, the back key closes the dialog but does not stop the task.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading_tip));
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	/**
	 * Callable when no dialog was ever created, which onDestroy and the error path both rely on.
	 */
	private void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
