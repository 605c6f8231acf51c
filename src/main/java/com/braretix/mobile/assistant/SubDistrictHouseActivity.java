/*
 * Lists the houses of one sub-district in an expandable list, with a header built from intent
 * extras. onCreate picks the buy or rent layout from AssistantAppConstant.CURRENT_HOUSE_TYPE. It
 * then starts a detail task that rewrites the header's count and average price, and a house task
 * that fills the shared HouseLists and reveals the list. A footer row fetches further pages until
 * the loaded count matches the reported total. Tapping a house opens the matching buy or rent
 * detail screen, and onResume copies a stored state onto that house on return.
 */
package com.braretix.mobile.assistant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.adapter.HouseExpandableAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.SubDistrictDetailTask;
import com.braretix.mobile.assistant.task.SubdistrictHouseTask;
import com.braretix.mobile.assistant.widget.HouseLists;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.ToastUtil;

import java.util.LinkedList;

public class SubDistrictHouseActivity extends AssistantActivity {
	/**
	 * Set in onCreate from the house type; it picks which footer layout addFooter inflates.
	 */
	private boolean isBuy;
	private ImageView iv;

	private ExpandableListView lv;
	HouseExpandableAdapter mAdapter = null;
	/**
	 * Holds the four lists that serve as the adapter's groups. The same object is handed to
	 * SubdistrictHouseTask, which fills it, so the adapter only needs notifyDataSetChanged
	 * afterwards.
	 */
	HouseLists mData = null;

	private AsyncImageLoader mAsyncImageLoader;
	private ImageView ivResultTip;
	private View pbLoading;
	private View mFooter;
	String mCity;
	String mHouseCount;
	String mId;
	private BaseTask mHouseTask;
	String mLocation;
	/**
	 * The last house tapped; onResume updates its state when this screen comes back into view.
	 */
	private HouseBean mSelectedHouse;
	private BaseTask mSubdistrictDetailTask;
	String mTag;
	String mTitle;
	String mPicUrl = null;
	String mPrice;
	/**
	 * Footer modes for ensureFooter(int): idle and clickable, or loading and not clickable.
	 */
	private final int FOOTER_STATE_NONE = 0;
	private final int FOOTER_STATE_LOADING = 1;

	private void addFooter() {
		if (isBuy) {
			mFooter = getLayoutInflater().inflate(R.layout.house_buy_list_footer, null);
		} else {
			mFooter = getLayoutInflater().inflate(R.layout.house_rent_list_footer, null);
		}
		// The footer is made unclickable before the next page is requested, so repeated taps start
		// no second task while one is running.
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensureFooter(FOOTER_STATE_LOADING);
				refreshHouse();
			}
		});
		// findViews calls this before lv.setAdapter, because older ListView versions accept
		// footers only before an adapter is set.
		lv.addFooterView(mFooter);
	}

	private void ensureDetail(SubDistrictDetailBean bean) {
		String pattern = null;
		// Neither branch runs for any other house type. The buy branch shows the buy total and buy
		// price; the rent branch shows the rent total and the price from getRentTwoPrice.
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
			pattern = getString(R.string.buy_average_price2);
			((TextView) findViewById(R.id.tv_sub_district_list_house_count)).setText(String.format(
					getString(R.string.sub_district_house_count2), bean.getBuyTotal()));
			mPrice = bean.getBuyPrice();
		} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			pattern = getString(R.string.rent_average_price2);
			((TextView) findViewById(R.id.tv_sub_district_list_house_count)).setText(String.format(
					getString(R.string.sub_district_house_count2), bean.getRentTotal()));
			mPrice = bean.getRentTwoPrice();
		}
		// A price equal to the not-found string is shown as it is. Any other value is formatted
		// into the chosen average-price pattern; a price of 8000, for example, fills that
		// pattern's placeholder.
		mPrice = mPrice.equals(getString(R.string.no_found_house_str)) ? mPrice : String.format(pattern, mPrice);
		((TextView) findViewById(R.id.tv_sub_district_list_average_txt)).setText(mPrice);
	}

	private void ensureFooter(int state) {
		try {
			// The footer's children are looked up through the activity, so they are found only
			// while the footer is in the list. A failed lookup, or any other exception, is ignored
			// and leaves the footer as it is.
			View footerLoading = findViewById(R.id.cpv_footer_loading);
			TextView footerTxt = (TextView) findViewById(R.id.tv_footer_txt);
			switch (state) {
			case FOOTER_STATE_NONE:
				footerLoading.setVisibility(View.GONE);
				footerTxt.setVisibility(View.VISIBLE);
				mFooter.setClickable(true);
				break;
			case FOOTER_STATE_LOADING:
				mFooter.setClickable(false);
				footerLoading.setVisibility(View.VISIBLE);
				footerTxt.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	private void ensureFooter(int loadingVisible, int text) {
		mFooter.findViewById(R.id.cpv_footer_loading).setVisibility(loadingVisible);
		((TextView) mFooter.findViewById(R.id.tv_footer_txt)).setText(text);
	}

	private void expadeAll() {
		// Expands every group after new data arrives, so each loaded house is visible without
		// tapping its group.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			lv.expandGroup(i);
		}
	}

	/**
	 * The header starts with the title and price passed in the intent; ensureDetail may overwrite
	 * the price later.
	 */
	private void findViews() {
		((TextView) findViewById(R.id.tv_sub_district_list_header_txt)).setText(mTitle);
		((TextView) findViewById(R.id.tv_sub_district_list_average_txt)).setText(mPrice);

		ivResultTip = (ImageView) findViewById(R.id.iv_result_tip);
		pbLoading = findViewById(R.id.pb_loading);
		iv = (ImageView) findViewById(R.id.iv_sub_district_list_average_pic);
		// Shows the picture from the "pic_url" extra at once, with the default drawable, then
		// replaces it in the callback.
		iv.setImageBitmap(mAsyncImageLoader.loadBitmap(mPicUrl, iv.getWidth(), iv.getHeight(), new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String url) {
				iv.setImageBitmap(bitmap);
			}
		}, this, R.drawable.list_house_image_bg));
		findViewById(R.id.rl_sub_district_detail_average).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail();
			}
		});

		lv = (ExpandableListView) findViewById(R.id.lv_list);
		addFooter();
		lv.setAdapter(mAdapter);
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent i = new Intent();
				if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
					i.setClass(SubDistrictHouseActivity.this, DetailRentActivity.class);
				} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
					i.setClass(SubDistrictHouseActivity.this, DetailBuyActivity.class);
				}
				// The house is remembered so onResume can update it when the user comes back.
				// Returning false reports the click as not consumed.
				mSelectedHouse = (HouseBean) mAdapter.getChild(groupPosition, childPosition);
				i.putExtra("house", mSelectedHouse);
				startActivity(i);
				return false;
			}
		});
	}

	private void iniflatePb() {
		// The stub is replaced by its inflated image view, which then becomes ivResultTip.
		ivResultTip = (ImageView) ((ViewStub) findViewById(R.id.vs_result_tip)).inflate();
		ivResultTip.setVisibility(View.VISIBLE);
	}

	private void init() {
		mPicUrl = getIntent().getStringExtra("pic_url");
		mId = getIntent().getStringExtra("id");
		mPrice = getIntent().getStringExtra("price");
		mHouseCount = getIntent().getStringExtra("house_count");
		mTitle = getIntent().getStringExtra("title");
		mLocation = getIntent().getStringExtra("location");
		mCity = getIntent().getStringExtra("city");
		mTag = getIntent().getStringExtra("tag");
		// Four empty groups are created up front, so the adapter has its groups before any data is
		// loaded.
		mData = new HouseLists();
		mData.add(new LinkedList());
		mData.add(new LinkedList());
		mData.add(new LinkedList());
		mData.add(new LinkedList());
		// Built before the layout exists, because findViews sets it on the list.
		mAdapter = new HouseExpandableAdapter(this, mData, false);
		mAsyncImageLoader = new AsyncImageLoader();
	}

	private void openDetail() {
		Intent i = new Intent();
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			i = new Intent(SubDistrictHouseActivity.this, SubDistrictRentDetailActivity.class);
		} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
			i.setClass(this, SubDistrictBuyDetailActivity.class);
		}
		// Forwards the "tag" extra and the location, so the detail screen can load the same
		// sub-district and open its map.
		i.putExtra("tag", getIntent().getSerializableExtra("tag"));
		i.putExtra("location", mLocation);
		startActivity(i);
	}

	private void refreshDetail() {
		mSubdistrictDetailTask = new SubDistrictDetailTask(this);
		// Only success is handled. On error, or a null bean, the header keeps the values from the
		// intent.
		mSubdistrictDetailTask.setTaskLisenter(new TaskLisenter() {
			@Override
			public void onBack() {

			}

			@Override
			public void onError(String tip) {
			}

			@Override
			public void onPre() {
			}

			@Override
			public void onSuss(Object... data) {
				// An unknown community comes back as null and leaves the header as it is.
				if (data[1] != null) {
					ensureDetail((SubDistrictDetailBean) data[1]);
				}
			}
		});
		mSubdistrictDetailTask.execute(mTag);
	}

	private void refreshHouse() {
		mHouseTask = new SubdistrictHouseTask(this, mData);
		mHouseTask.setTaskLisenter(new TaskLisenter() {
			@Override
			public void onBack() {
			}

			@Override
			public void onError(String tip) {
				// A no-result error swaps the list for the empty tip. A lost connection swaps it
				// for the error tip and also shows a toast. Any other error tip changes nothing.
				if (BaseTask.ERROR_NO_RESULT.equals(tip)) {
					showNoResultTip();
				} else if (BaseTask.RESULT_NO_CONNECT.equals(tip)) {
					showErrorTip();
					ToastUtil.show(SubDistrictHouseActivity.this, R.string.net_error);
				}
			}

			@Override
			public void onPre() {
			}

			@Override
			public void onSuss(Object... data) {
				// Index 2 carries the total number of houses available. When the loaded count
				// equals it, the footer is removed, e.g. 25 loaded of 25; with 20 of 25 the footer
				// goes back to idle for the next tap.
				int count = (Integer) data[2];
				mAdapter.notifyDataSetChanged();
				showList();
				expadeAll();
				System.out.println(mData.getAllCount() + "," + count);
				if (mData.getAllCount() == count) {
					lv.removeFooterView(mFooter);
				} else {
					ensureFooter(FOOTER_STATE_NONE);
				}
			}
		});
		mHouseTask.execute(mId, mCity);
	}

	private void removeList() {
		((ViewGroup) findViewById(R.id.house_list_layout)).removeView(lv);
	}

	private void removePb() {
		((ViewGroup) findViewById(R.id.rl_list_state)).removeView(pbLoading);
	}

	@Override
	public void onBackPressed() {
		// Leaving clears the adapter's data and stops both tasks; tasks not yet created are
		// skipped.
		finish();
		mAdapter.clearData();
		if (mHouseTask != null) {
			mHouseTask.stop();
		}
		if (mSubdistrictDetailTask != null) {
			mSubdistrictDetailTask.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init can run before setContentView because it only reads extras and builds the adapter
		// and image loader that findViews needs.
		init();
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			setContentView(R.layout.sub_district_rent_list);
			isBuy = false;
		} else {
			setContentView(R.layout.sub_district_buy_list);
			isBuy = true;
		}
		// The views, footer and adapter must be in place before the tasks start, because the task
		// callbacks use lv and mFooter.
		findViews();
		refreshDetail();
		refreshHouse();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads "state" from the private "tmp" preferences, defaulting to 2, and applies it to the
		// last tapped house so its row is redrawn with that state.
		if (mAdapter != null && mSelectedHouse != null) {
			SharedPreferences sp = getSharedPreferences("tmp", MODE_PRIVATE);
			int selectedState = sp.getInt("state", 2);
			mSelectedHouse.setState(selectedState);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void showErrorTip() {
		// Both tip methods inflate the tip, then take the spinner and the list out of their
		// parents. showList instead makes the list visible and removes only the spinner.
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.error_tip);
		removePb();
		removeList();
	}

	protected void showList() {
		lv.setVisibility(View.VISIBLE);
		removePb();
	}

	protected void showNoResultTip() {
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.no_result_tip);
		removePb();
		removeList();
	}
}
