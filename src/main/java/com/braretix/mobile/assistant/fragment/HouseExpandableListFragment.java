/*
 * Shows second-hand or rental house listings in a pull-to-refresh expandable list, picking buy or
 * rent from a global constant when the view is created and doing the rest of the setup only after
 * the slide-in animation ends. One HouseLists of four group lists is shared by the adapter and
 * every HouseListTask: the task fills it, then the fragment notifies the adapter and expands all
 * groups. The locate route first shows a locally saved list, or else starts the location service
 * and loads once a location broadcast arrives. Pulling the list reloads with clearData, and
 * tapping the footer loads again without it.
 */
package com.braretix.mobile.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.ContainerActivity;
import com.braretix.mobile.assistant.DetailBuyActivity;
import com.braretix.mobile.assistant.DetailRentActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.adapter.HouseExpandableAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.HouseListTask;
import com.braretix.mobile.assistant.util.LocationUtil;
import com.braretix.mobile.assistant.util.ObjectLocalUtil;
import com.braretix.mobile.assistant.widget.HouseLists;
import com.braretix.mobile.assistant.widget.PullLayout;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 二手房、租房
 */
public class HouseExpandableListFragment extends LocationFragment {
	private ExpandableListView elvHouses;

	private HouseExpandableAdapter mAdapter;
	private HouseLists mData;

	/**
	 * Footer states for ensureFooter: NONE shows the tip text and makes the footer clickable,
	 * LOADING shows the spinner and blocks clicks so a second load cannot start from the footer.
	 */
	private final int FOOTER_STATE_NONE = 0;
	private final int FOOTER_STATE_LOADING = 1;
	private View mFooter;
	/**
	 * Stays true until the first task result, success or error; only that first result may replace
	 * the list with an error or no-result tip.
	 */
	private boolean mFirstRefresh = true;
	private HouseListTask mTask;

	/** 跳转类型 */
	private String mTo = null;
	/** 多于参数 */
	private Map<String, String> mParams;
	/** 加载中图片 */
	private View pbLoading;
	/**
	 * Loading layout, hidden when any task result or error arrives.
	 */
	private View llState;
	/** 结果提示信息 */
	private ImageView ivResultTip;

	/**
	 * true 二手房</br> false 租房</br>
	 */
	private boolean isBuy;

	private PullLayout pl;
	private View mMainView;

	/**
	 * With no route, mTo stays null and onAnimationEnd starts no load.
	 */
	public HouseExpandableListFragment() {
	}

	public HouseExpandableListFragment(String to) {
		this.mTo = to;
	}

	/**
	 * The map becomes the task's query parameters; init replaces a null map with an empty one.
	 */
	public HouseExpandableListFragment(String to, Map<String, String> map) {
		this.mParams = map;
		this.mTo = to;
	}

	private void addFooter() {
		if (isBuy) {
			mFooter = getActivity().getLayoutInflater().inflate(R.layout.house_buy_list_footer, null);
		} else {
			mFooter = getActivity().getLayoutInflater().inflate(R.layout.house_rent_list_footer, null);
		}
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switch to loading first so the footer is unclickable while the task runs.
				ensureFooter(FOOTER_STATE_LOADING);
				refreshData();
			}
		});
		elvHouses.addFooterView(mFooter);
	}

	/**
	 * clearPage is a static call, so it resets state shared by every HouseListTask, not only this
	 * fragment's.
	 */
	private void clearData() {
		HouseListTask.clearPage();
	}

	/**
	 * 设置FOOTER的状态
	 * 
	 * @param state
	 */
	private void ensureFooter(int state) {
		// Looks the footer views up in the whole fragment view; any exception, such as a null view
		// after the view is destroyed, skips the update silently.
		try {
			View footer = getView();
			View pb = footer.findViewById(R.id.cpv_footer_loading);
			TextView tvFooterTips = (TextView) footer.findViewById(R.id.tv_footer_txt);
			switch (state) {
			case FOOTER_STATE_NONE:
				pb.setVisibility(View.GONE);
				tvFooterTips.setVisibility(View.VISIBLE);
				mFooter.setClickable(true);
				break;
			case FOOTER_STATE_LOADING:
				mFooter.setClickable(false);
				pb.setVisibility(View.VISIBLE);
				tvFooterTips.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
		}
	}

	private void expandeAllList() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			elvHouses.expandGroup(i);
		}
	}

	private void findViews() {
		View topView = getView();
		elvHouses = (ExpandableListView) topView.findViewById(R.id.elv_list);
		pbLoading = topView.findViewById(R.id.pb_loading);
		llState = topView.findViewById(R.id.map_loading_layout);

		// The footer is added before setAdapter because ListView on older platform versions only
		// accepts footers added before the adapter is set.
		addFooter();
		elvHouses.setAdapter(mAdapter);
		// Re-expands any group the user collapses, so the groups always stay open, matching
		// expandeAllList.
		elvHouses.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				elvHouses.expandGroup(groupPosition);
			}
		});

		elvHouses.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The detail screen follows isBuy, and the tapped HouseBean goes in the "house"
				// extra; returning false leaves default click handling in place.
				Intent intent = new Intent();
				if (isBuy) {
					intent.setClass(getActivity(), DetailBuyActivity.class);
				} else {
					intent.setClass(getActivity(), DetailRentActivity.class);
				}

				intent.putExtra("house", (HouseBean) mAdapter.getChild(groupPosition, childPosition));
				getActivity().startActivity(intent);
				return false;
			}
		});

		pl = (PullLayout) topView.findViewById(R.id.pl_list);
		pl.setUpdatingListener(new PullLayout.UpdatingListener() {
			@Override
			public void onUpdating() {
				refreshData(true);
			}
		});
		
		// The separate cpv_loading spinner is hidden because loading is shown through llState and
		// pbLoading.
		View cpv = topView.findViewById(R.id.cpv_loading);
		cpv.setVisibility(View.GONE);
	}

	private void iniflatePb() {
		// ViewStub.inflate works only once; this is reached only on the first refresh's error
		// path, since mFirstRefresh turns false right after.
		ivResultTip = (ImageView) ((ViewStub) getView().findViewById(R.id.vs_result_tip)).inflate();
		ivResultTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据 1.数据分类 2.初始化 adapter（必须放在refreshData前面,因为执行完第一次refreshData 需要NotifyDataSetChanged）
	 */
	private void init() {
		// Four empty groups; the adapter and each task hold this same object, so task writes show
		// up after notifyDataSetChanged.
		mData = new HouseLists();
		mData.add(new ArrayList<HouseBean>());
		mData.add(new ArrayList<HouseBean>());
		mData.add(new ArrayList<HouseBean>());
		mData.add(new ArrayList<HouseBean>());

		mAdapter = new HouseExpandableAdapter(getActivity(), mData);

		// Guarantees a map so the location code can put "location" without a null check.
		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
	}

	private void refreshData() {
		refreshData(false);
	}

	/**
	 * 获取数据
	 * 
	 * @param clear
	 *            是否清除
	 */
	private void refreshData(final boolean clear) {
		try {
			// A new task on each call; mTask keeps only the latest, the one onDestroyView stops.
			mTask = new HouseListTask(getActivity(), mData);
			mTask.setTaskLisenter(new TaskLisenter() {

				@Override
				public void onBack() {
					// Only a pull or location reload, where clear is true, resets the static page
					// state.
					if (clear) {
						clearData();
					}
				}

				@Override
				public void onError(String error) {
					// Every error hides the loading layout and closes the pull header; only the
					// no-connect and no-result errors also reset the footer and, on the first
					// refresh, swap the list for a tip.
					llState.setVisibility(View.GONE);
					pl.scrollFromUpdatingToClose();
					if (BaseTask.RESULT_NO_CONNECT.equals(error)) {
						if (mFirstRefresh) {
							showErrorTip();
						}
						ensureFooter(FOOTER_STATE_NONE);
					} else if (BaseTask.ERROR_NO_RESULT.equals(error)) {
						if (mFirstRefresh) {
							showNoResultTip();
						}
						ensureFooter(FOOTER_STATE_NONE);
					}
					mFirstRefresh = false;
				}

				@Override
				public void onPre() {
					// The view may already be gone when the task starts, so a failed lookup is
					// ignored.
					try {
						((TextView) getView().findViewById(R.id.tv_map_state_tip)).setText(R.string.loading_str);
					} catch (Exception e) {
					}
				}

				@Override
				public void onSuss(Object... result) {

					// Only the locate route caches its results, and onAnimationEnd reads the cache
					// back on the next open.
					if (ContainerActivity.TO_LOCATE.equals(mTo)) {
						ObjectLocalUtil.saveHouseList(mData);
					}
					showResultList();
					ensureFooter(FOOTER_STATE_NONE);
					pl.scrollFromUpdatingToClose();
					mFirstRefresh = false;
				}
			});

			mTask.execute(mParams);
		} catch (Exception e) {
		}

	}

	private void removeList() {
		// The list is removed for good, so a later showList cannot bring it back.
		pl.removeView(elvHouses);
	}

	/**
	 * 移除进度条
	 */
	private void removePb() {
		((ViewGroup) getView().findViewById(R.id.rl_list_state)).removeView(pbLoading);
	}

	/**
	 * 显示结果列表
	 */
	private void showResultList() {
		// Notify before expanding so expandeAllList sees the current group count.
		llState.setVisibility(View.GONE);
		showList();
		mAdapter.notifyDataSetChanged();
		expandeAllList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All setup waits for the container_show animation to end, so building the list does not
		// run during the slide-in.
		Animation rightToLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.container_show);
		rightToLeftAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// init must come first because findViews gives elvHouses the adapter that init
				// creates.
				init();
				findViews();
				if (ContainerActivity.TO_LOCATE.equals(mTo)) {// 附近找房
					MobclickAgent.onEvent(getActivity(), "house_channel", "附近找房");
					// Fills mData from the local cache; an empty cache starts the location
					// service, and onReceiveChange later loads the data.
					ObjectLocalUtil.getHouseList(mData);
					if (mData.getAllCount() == 0) {
						startLocationService();
					} else {
						String lat = LocationUtil.getDefaultLat(getActivity());
						String lon = LocationUtil.getDefaultLon(getActivity());
						// Keeps the saved position for later loads, e.g. lat "31.2" and lon
						// "121.5" give "31.2:121.5".
						mParams.put("location", lat + ":" + lon);
						showResultList();
					}
				} else if (ContainerActivity.TO_SEARCH_LIST.equals(mTo)) {// 定制找房
					MobclickAgent.onEvent(getActivity(), "house_channel", "定制搜索");
					refreshData(true);
				}
				getView().invalidate();
			}
		});
		mMainView.startAnimation(rightToLeftAnim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read once here; the layout, the footer layout and the detail activity all follow this
		// flag.
		isBuy = (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY);
		if (isBuy) {
			MobclickAgent.onEvent(getActivity(), "house_type", "二手房");
			mMainView = inflater.inflate(R.layout.house_buy_list, container, false);
		} else {
			MobclickAgent.onEvent(getActivity(), "house_type", "租房");
			mMainView = inflater.inflate(R.layout.house_rent_list, container, false);
		}

		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the location service, the latest task and the receiver together when the view is
		// gone.
		stopLocationService();

		if (mTask != null) {
			mTask.stop();
		}
		unregistReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver lives only between onResume and onPause; onStop and onDestroyView repeat
		// the call, which then does nothing.
		unregistReceiver();

	}

	@Override
	protected void onReceiveChange(Intent intent) {

		// Uses the saved default position rather than the intent's contents, then reloads from the
		// first page.
		String lat = LocationUtil.getDefaultLat(getActivity());
		String lon = LocationUtil.getDefaultLon(getActivity());

		mParams.put("location", lat + ":" + lon);
		refreshData(true);
		// Unregistering after the first update means only one location-driven load happens until
		// onResume registers again.
		unregistReceiver();

	}

	@Override
	public void onResume() {
		super.onResume();
		registReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();

		// mAdapter stays null until the animation ends; later starts redraw rows already loaded.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		unregistReceiver();
	}

	/**
	 * 出现错误时显示提示信息
	 */
	protected void showErrorTip() {
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.error_tip);
		removePb();
		removeList();
	}

	/**
	 * 显示列表信息
	 */
	protected void showList() {
		elvHouses.setVisibility(View.VISIBLE);
		removePb();
	}

	/**
	 * 显示结果数量为0的提示
	 */
	protected void showNoResultTip() {
		iniflatePb();
		ivResultTip.setImageResource(R.drawable.no_result_tip);
		removePb();
		removeList();
	}

}
