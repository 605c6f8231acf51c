/*
 * Shows one sub-district's sale details and its comments. onCreate starts two tasks with the same
 * "tag" extra. One loads a SubDistrictDetailBean, and ensureUIContent maps it onto the layout
 * while a progress dialog is showing. The other loads comment JSON into a list, or hides the
 * comment section. A failed or empty detail load closes the screen with a toast, and tapping the
 * address row opens the map screen once the bean has arrived.
 */
package com.braretix.mobile.assistant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.adapter.SubDistrictCommentAdapter;
import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.HouseCommentTask;
import com.braretix.mobile.assistant.task.SubDistrictDetailTask;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;
import com.braretix.mobile.common.widget.ListViewLinerLayout;

import org.json.JSONObject;

public class SubDistrictBuyDetailActivity extends AssistantActivity {

	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Set only by the detail task's success callback and null until then, which is why the address
	 * click handler checks it.
	 */
	private SubDistrictDetailBean mBean;
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "tag" extra and passed as the key to both tasks.
	 */
	private String mTag;
	/**
	 * Forwarded unchanged to the map screen, which reads it as "lat:lng".
	 */
	private String mLocation;
	private SubDistrictCommentAdapter mAdapter;
	private BaseTask mCommentTask;
	private BaseTask mDataTask;

	private void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void ensureUIContent() {
		if (mBean == null) {
			ToastUtil.show(this, R.string.loading_fail);
			finish();
		} else {
			// The three arrays are read by the same index: layoutIds holds the row to hide when
			// the text is missing (-1 means nothing to hide), textIds the view to fill, and texts
			// the value. Entries 6 and 11 are always empty, so the age and direction rows are
			// always hidden.
			int[] layoutIds = new int[] { -1, R.id.tv_sub_district_buy_detail_average_tip, R.id.tv_sub_district_buy_detail_total_tip,
					R.id.tv_sub_district_buy_detail_address_tip, R.id.rl_buy_address, R.id.tv_buy_detail_alias_tip, R.id.tv_buy_detail_age_tip,
					R.id.tv_buy_detail_estate_tip, R.id.tv_buy_detail_developer_tip, -1, -1, R.id.tv_buy_detail_direction_tip };
			int[] textIds = new int[] { R.id.tv_sub_district_buy_detail_header_txt, R.id.tv_sub_district_buy_detail_average_content,
					R.id.tv_sub_district_buy_detail_total_content, R.id.tv_sub_district_buy_detail_address_content, R.id.tv_buy_detail_address,
					R.id.tv_buy_detail_alias, R.id.tv_buy_detail_age, R.id.tv_buy_detail_estate, R.id.tv_buy_detail_developer,
					R.id.tv_sub_district_detail_around_devices, R.id.tv_sub_district_detail_geo_and_traffic, R.id.tv_buy_detail_direction };
			String[] texts = new String[] { mBean.getName(), HouseInfoUtil.parsePrice(this, mBean.getBuyPrice()),
					getString(R.string.house_count_content, mBean.getBuyTotal()), mBean.getAddress(), mBean.getAddress(),
					mBean.getAlias(), "", mBean.getCompany(), mBean.getDeveloper(), mBean.getVicinity(), mBean.getTraffic(), "" };
			boolean hasDetailContent = false;
			for (int i = 0; i < texts.length; i++) {
				// A value of "-1" counts as missing, like a blank one. The three header tips keep
				// their row and show a fixed placeholder text; any other row is hidden, e.g. a
				// blank alias hides tv_buy_detail_alias_tip.
				if (StringUtil.isBlank(texts[i]) || "-1".equals(texts[i])) {
					if (layoutIds[i] != -1) {
						if (layoutIds[i] == R.id.tv_sub_district_buy_detail_average_tip || layoutIds[i] == R.id.tv_sub_district_buy_detail_total_tip
								|| layoutIds[i] == R.id.tv_sub_district_buy_detail_address_tip) {
							setText(textIds[i], "不详");
						} else {
							findViewById(layoutIds[i]).setVisibility(View.GONE);
						}
					}
				} else {
					setText(textIds[i], texts[i]);
					// Any shown value outside the three header rows marks the detail block as
					// having content. This includes the name at index 0 and the vicinity and
					// traffic texts, whose layout entry is -1.
					if (layoutIds[i] != R.id.tv_sub_district_buy_detail_average_tip && layoutIds[i] != R.id.tv_sub_district_buy_detail_total_tip
							&& layoutIds[i] != R.id.tv_sub_district_buy_detail_address_tip) {
						hasDetailContent = true;
					}
				}
			}
			// The whole detail block is hidden only when no value counted as detail content.
			if (!hasDetailContent) {
				findViewById(R.id.ll_detail).setVisibility(View.GONE);
			}
			final ImageView iv = (ImageView) findViewById(R.id.iv_sub_district_buy_detail_pic);
			// loadBitmap's return value is shown at once, with R.drawable.list_house_image_bg
			// passed as the default, and the callback later swaps in the loaded bitmap. The
			// requested size is the view's width and height at this moment.
			iv.setImageBitmap(mAsyncImageLoader.loadBitmap(mBean.getPhoto(), iv.getWidth(), iv.getHeight(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String url) {
					iv.setImageBitmap(bitmap);
				}
			}, this, R.drawable.list_house_image_bg));
		}
	}

	private void init() {
		mTag = getIntent().getStringExtra("tag");
		mAsyncImageLoader = new AsyncImageLoader();
		mLocation = getIntent().getStringExtra("location");
		// City and name come from the detail bean, so the map opens only after that bean has
		// arrived.
		findViewById(R.id.rl_buy_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBean != null) {
					Intent i = new Intent(SubDistrictBuyDetailActivity.this, SubDistrictLocateMapActivity.class);
					i.putExtra("location", mLocation);
					i.putExtra("city", mBean.getCity());
					i.putExtra("subdistrict", mBean.getName());
					startActivity(i);
				}
			}
		});
	}

	private void refresh() {
		mDataTask = new SubDistrictDetailTask(this);
		mDataTask.setTaskLisenter(new TaskLisenter() {
			@Override
			public void onBack() {

			}

			@Override
			public void onError(String tip) {
				// Any load error closes the screen, so the dialog is dismissed first.
				dismisProgressDialog();
				ToastUtil.show(SubDistrictBuyDetailActivity.this, R.string.loading_fail);
				finish();
			}

			@Override
			public void onPre() {
				showProgressDialog();
			}

			@Override
			public void onSuss(Object... data) {
				// The bean is expected at index 1 of the result. ensureUIContent runs before the
				// dialog is dismissed, and it finishes the activity itself when the bean is null.
				mBean = (SubDistrictDetailBean) data[1];
				ensureUIContent();
				dismisProgressDialog();
			}

		});
		mDataTask.execute(mTag);
	}

	private void refreshComment() {
		mCommentTask = new HouseCommentTask(this);
		mCommentTask.setTaskLisenter(new TaskLisenter() {
			@Override
			public void onBack() {

			}

			@Override
			public void onError(String tip) {
				showError();
			}

			@Override
			public void onPre() {

			}

			@Override
			public void onSuss(Object... data) {
				try {
					// The comment result at index 1 is parsed as JSON. A total of 0, or any parse
					// or cast failure, hides the comment section rather than showing an empty
					// list.
					JSONObject json = new JSONObject(data[1].toString());
					if (json.getInt("total") == 0) {
						showError();
					} else {
						mAdapter = new SubDistrictCommentAdapter(SubDistrictBuyDetailActivity.this, json);
						ListViewLinerLayout lv = (ListViewLinerLayout) findViewById(R.id.lv_sub_district_detail_comment);
						lv.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					showError();
				}
			}
		});
		mCommentTask.execute(mTag);
	}

	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	private void showError() {
		findViewById(R.id.ll_sub_district_detail_comment).setVisibility(View.GONE);
	}

	private void showProgressDialog() {
		// The dialog is created once and reused on later calls. Cancelling it with the back key
		// only hides it; no cancel listener is set, so the task keeps running.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading_tip));
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init attaches the click listener to
		// rl_buy_address.
		setContentView(R.layout.sub_district_buy_detail);
		init();
		// Both tasks run at the same time, so the comments may arrive before or after the details.
		refresh();
		refreshComment();
	}

	/**
	 * Both tasks are stopped when the activity is destroyed. Tasks not yet created are skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAsyncImageLoader.recycle();
		// Dismissing the dialog here keeps it from outliving the activity's window.
		dismisProgressDialog();
		if (mCommentTask != null) {
			mCommentTask.stop();
		}
		if (mDataTask != null) {
			mDataTask.stop();
		}
	}
}
