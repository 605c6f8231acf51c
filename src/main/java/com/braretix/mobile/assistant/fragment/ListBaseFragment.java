/*
 * Switches a list, a result-tip image and a progress bar so that only one is visible at a time.
 * The views are looked up in onStart, so the show methods work only after onStart has run.
 */
package com.braretix.mobile.assistant.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.braretix.mobile.assistant.R;

/**
 * 列表基类。<br>
 * 1.有 ListView lv <br>
 * 2.有 ImageView 显示查找不到结果的提示
 * 3.有 ProgressBar 显示加载中图片
 */
public class ListBaseFragment extends BaseFragment {

	private ImageView ivResultTip;
	private ListView lv;
	private ProgressBar pbLoading;

	/**
	 * The list becomes INVISIBLE and keeps its layout space, while the tip and the progress bar
	 * become GONE.
	 */
	private void hideAll() {
		ivResultTip.setVisibility(View.GONE);
		lv.setVisibility(View.INVISIBLE);
		pbLoading.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		View topView = getView();
		lv = (ListView) topView.findViewById(R.id.elv_list);
		ivResultTip = (ImageView) topView.findViewById(R.id.iv_result_tip);
		pbLoading = (ProgressBar) topView.findViewById(R.id.pb_loading);
	}

	/**
	 * 出现错误时显示提示信息
	 */
	protected void showErrorTip() {
		hideAll();
		ivResultTip.setVisibility(View.VISIBLE);
		ivResultTip.setImageResource(R.drawable.error_tip);
	}

	/**
	 * 显示列表信息
	 */
	protected void showList() {
		hideAll();
		lv.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示结果数量为0的提示
	 */
	protected void showNoResultTip() {
		hideAll();
		ivResultTip.setVisibility(View.VISIBLE);
		ivResultTip.setImageResource(R.drawable.no_result_tip);
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressBar() {
		hideAll();
		pbLoading.setVisibility(View.VISIBLE);
	}
}
