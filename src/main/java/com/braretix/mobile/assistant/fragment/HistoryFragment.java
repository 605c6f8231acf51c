/*
 * A list fragment that loads one saved house list (history, favourites or contacted) through a
 * HistoryTask keyed by mCurrentShow. It shows the list, an error tip or a no-result tip.
 * onCreateView picks a buy or rent layout from a static house type. onActivityCreated then binds
 * the views and starts loading. clear() asks for confirmation, then runs a clearing task whose
 * success reloads the list. onStop calls stop on every task created.
 */
package com.braretix.mobile.assistant.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.braretix.mobile.assistant.DetailBuyActivity;
import com.braretix.mobile.assistant.DetailRentActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.adapter.HouseListAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.info.HistoryInfo;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.HistoryTask;

import java.util.List;

public class HistoryFragment extends BaseFragment {
	/**
	 * These keys are passed to HistoryTask.execute to choose which list is loaded.
	 */
	public static final String SHOW_FAV = "fav";
	public static final String SHOW_HISTORY = "history";
	public static final String SHOW_CONTACTED = "contacted";
	private ImageView ivResultTip;
	private ListView lv;
	/**
	 * Set in onCreateView, and decides both the layout and which detail activity a click opens.
	 */
	private boolean isBuy;
	private View pbLoading;
	private BaseTask mDataTask;
	private AlertDialog mDialog;
	private BaseAdapter mAdaper;
	private BaseTask mHistoryClearTask;
	private BaseTask mFavClearTask;
	/**
	 * Remains null when the no-argument constructor is used, and is then passed to the task as
	 * null.
	 */
	private String mCurrentShow;
	/**
	 * Read by the dialog's confirm listener: true clears history, false clears favourites.
	 */
	private boolean mClearHistory;

	public HistoryFragment() {

	}

	public HistoryFragment(String historyState) {
		mCurrentShow = historyState;
	}

	private void HideList() {
		lv.setVisibility(View.GONE);
	}

	private void HidePb() {
		pbLoading.setVisibility(View.GONE);
	}

	/**
	 * 清空收藏
	 */
	private void clearFav() {
		mFavClearTask = new HistoryTask(getActivity());
		mFavClearTask.setTaskLisenter(new TaskLisenter() {

			@Override
			public void onPre() {

			}

			@Override
			public void onBack() {
				// The clearing work goes in onBack. onSuss then reloads so the list shows the
				// emptied state.
				new HistoryInfo(getActivity()).clearFav();
			}

			@Override
			public void onSuss(Object... object) {
				// A new HistoryTask replaces mDataTask, so onStop stops only the latest load.
				refreshData();
			}

			@Override
			public void onError(String msg) {
				showNoResultTip();
			}

		});
		mFavClearTask.execute();
	}

	/**
	 * 清空历史
	 */
	private void clearHistory() {
		mHistoryClearTask = new HistoryTask(getActivity());
		mHistoryClearTask.setTaskLisenter(new TaskLisenter() {

			@Override
			public void onPre() {

			}

			@Override
			public void onBack() {
				// Mirrors clearFav but clears history through HistoryInfo.
				new HistoryInfo(getActivity()).clearHistory();
			}

			@Override
			public void onSuss(Object... object) {
				refreshData();
			}

			@Override
			public void onError(String msg) {
				showNoResultTip();
			}

		});
		mHistoryClearTask.execute();
	}

	/**
	 * 设置控件参数
	 */
	private void findViews() {
		View v = getView();
		lv = (ListView) v.findViewById(R.id.lv_list);
		// Each row's adapter item is cast to HouseBean and sent as the "house" extra to the buy or
		// rent detail screen.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent();
				if (isBuy) {
					data.setClass(getActivity(), DetailBuyActivity.class);
				} else {
					data.setClass(getActivity(), DetailRentActivity.class);
				}
				data.putExtra("house", (HouseBean) parent.getAdapter().getItem(
						position));
				getActivity().startActivity(data);
			}
		});
		ivResultTip = (ImageView) v.findViewById(R.id.iv_result_tip);
		pbLoading = v.findViewById(R.id.pb_loading);
	}

	private void hideTip() {
		if (ivResultTip != null)
			ivResultTip.setVisibility(View.GONE);
	}

	/**
	 * 初始化提示控件
	 */
	private void iniflatePb() {
		// Only the first call finds the stub. inflate() replaces the stub in the layout, so later
		// calls get null and reuse the ImageView already stored. In that case this method does not
		// set its visibility.
		ViewStub vs = (ViewStub) getView().findViewById(R.id.vs_result_tip);
		if (vs != null) {
			ivResultTip = (ImageView) vs.inflate();
			ivResultTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		mDataTask = new HistoryTask(getActivity());
		mDataTask.setTaskLisenter(new TaskLisenter() {

			@Override
			public void onPre() {

			}

			@Override
			public void onBack() {
			}

			@Override
			public void onSuss(Object... object) {

				// The task's success result is expected to carry the house list at index 1.
				lv.setAdapter(new HouseListAdapter(getActivity(),
						(List<HouseBean>) object[1]));
				showList();
			}

			@Override
			public void onError(String msg) {
				// Only these two messages change the views. Any other error leaves the current
				// state as it is.
				if (BaseTask.RESULT_NO_CONNECT.equals(msg)) {
					showErrorTip();
				} else if (BaseTask.ERROR_NO_RESULT.equals(msg)) {
					showNoResultTip();
				}
			}
		});
		// mCurrentShow tells the task which saved list to load.
		mDataTask.execute(mCurrentShow);
	}

	/**
	 * 弹出提示框
	 */
	private void showDialog(final boolean claerHistory) {
		// The dialog is built once; its confirm listener clears what the latest call chose.
		mClearHistory = claerHistory;
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(getActivity()).create();
			mDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mClearHistory) {
						clearHistory();
					} else {
						clearFav();
					}
				}
			});
			mDialog.setButton2("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only closes the dialog. The cached instance is kept for the next clear
					// request.
					mDialog.dismiss();
				}
			});
		}
		mDialog.setMessage("确定清空？");
		mDialog.show();
	}

	/**
	 * 清空数据
	 * 
	 * @param clearHistory true 清空历史，false 清空收藏
	 */
	public void clear(boolean clearHistory) {
		// Clearing happens only after the user confirms in the dialog.
		showDialog(clearHistory);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews must run before refreshData, because the task callbacks use lv and pbLoading.
		findViews();
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the shared static house type each time the view is created.
		isBuy = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY;
		return isBuy ? inflater.inflate(R.layout.history_buy, container, false)
				: inflater.inflate(R.layout.history_rent, container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mDataTask != null)
			mDataTask.stop();
		if (mHistoryClearTask != null)
			mHistoryClearTask.stop();
		if (mFavClearTask != null)
			mFavClearTask.stop();

	}

	/**
	 * The stub is inflated first so that ivResultTip is non-null before its image is set.
	 */
	protected void showErrorTip() {
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.error_tip);

		HidePb();
		HideList();
	}

	/**
	 * Shows the list and hides the spinner and any tip.
	 */
	protected void showList() {
		lv.setVisibility(View.VISIBLE);
		HidePb();
		hideTip();
	}

	protected void showNoResultTip() {
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.no_result_tip);

		HidePb();
		HideList();
	}
}
