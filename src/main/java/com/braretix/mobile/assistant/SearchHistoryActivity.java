/*
 * Lists saved searches and lets the user pick one or clear them all. onCreate chooses the rent or
 * buy layout from the shared house type. init creates the list and adapter, findViews binds them
 * to the views and buttons, and refresh loads all history off the main thread into that same list.
 * Picking a row stores its id as a string under "_id" in the "search_history_bean" preferences and
 * closes the activity. The loading indicator is removed, and then either the list or a no-result
 * image is shown.
 */
package com.braretix.mobile.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.braretix.mobile.assistant.adapter.SearchHistoryAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.SearchHistoryBean;
import com.braretix.mobile.assistant.info.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends AssistantActivity {

	private AlertDialog mAlertDialog;
	/**
	 * The adapter holds this list, so it is changed in place and never replaced.
	 */
	private List<SearchHistoryBean> mData;
	private ListView lvList;
	private SearchHistoryAdapter mAdapter;

	private void findViews() {
		lvList = (ListView) findViewById(R.id.lv_list);
		lvList.setAdapter(mAdapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchHistoryBean bean = mData.get(position);
				// commit runs before finish, so the id is already written when the activity
				// closes.
				getSharedPreferences("search_history_bean",Context.MODE_PRIVATE).edit().putString("_id", bean.getId() + "").commit();
				finish();
			}
		});
		findViewById(R.id.btn_search_history_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built once and reused on later taps.
				if (mAlertDialog == null) {
					mAlertDialog = new AlertDialog.Builder(SearchHistoryActivity.this)
							.setMessage(getString(R.string.clear_tip))
							.setPositiveButton(R.string.ok_btn_str, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new SearchHistoryInfo(SearchHistoryActivity.this).clearSearchHistory();
									// removeAll with itself empties the list in place, keeping the
									// adapter's reference valid.
									mData.removeAll(mData);
									mAdapter.notifyDataSetChanged();
									showNoResult();
								}
							}).setNegativeButton(R.string.cancel_btn_str, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
				}
				mAlertDialog.show();
			}
		});
	}
	
	private void init() {
		mData = new ArrayList<SearchHistoryBean>();
		mAdapter = new SearchHistoryAdapter(SearchHistoryActivity.this, mData);
	}

	private void refresh() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// getAll runs on a background thread; onPostExecute then refills mData on the main
				// thread.
				SearchHistoryInfo info = new SearchHistoryInfo(SearchHistoryActivity.this);
				return info.getAll();
			}
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				mData.removeAll(mData);
				mData.addAll((List<SearchHistoryBean>) result);
				// An empty result shows the no-result image and removes the list. Otherwise the
				// list is shown and the adapter notified.
				if (mData.size() == 0) {
					showNoResult();
				} else {
					showList();
					mAdapter.notifyDataSetChanged();
				}
			};
		}.execute();
	}
	
	
	/**
	 * 显示内容
	 */
	protected void showList() {
		lvList.setVisibility(View.VISIBLE);
		removePb();
	}

	/**
	 * 显示无结果
	 */
	protected void showNoResult() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.vs_result_tip);
		ImageView noResultView = null;

		// After its first inflate the stub is no longer in the view tree. When findViewById finds
		// nothing, the image step is skipped.
		if (viewStub != null) {
			noResultView = (ImageView) viewStub.inflate();
		}
		if (noResultView != null) {
			noResultView.setVisibility(View.VISIBLE);
			noResultView.setImageResource(R.drawable.no_result_tip);
		}
		removeList();
		removePb();
	}

	/**
	 * 移除显示列表
	 */
	private void removeList() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.house_list_layout);
		// removeView has no effect when lvList is no longer a child, so repeat calls change
		// nothing.
		vg.removeView(lvList);
	}
	private void removePb() {
		View pb = findViewById(R.id.pb_loading);
		ViewGroup vg = (ViewGroup) findViewById(R.id.rl_list_state);
		vg.removeView(pb);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout follows the house type that HomeActivity stores in the shared constant.
		if(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			setContentView(R.layout.search_history_rent);
		}else {
			setContentView(R.layout.search_history_buy);
		}
		// init must come before findViews, which sets the adapter, and refresh fills mData only
		// after both.
		init();
		findViews();
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
