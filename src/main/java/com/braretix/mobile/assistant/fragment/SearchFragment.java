/*
 * Runs a house search form for buying or renting: onCreateView inflates a buy or rent layout,
 * onActivityCreated builds the list adapters and plays an entry animation, and only when that
 * animation ends does findViews wire the rows that open a popup list per filter. Each pick writes
 * a display label to a TextView, a request value into mParams and both into mSearchHistoryBean.
 * getParams adds the typed keyword, saves the bean as search history and returns the map. onStart
 * reapplies a stored history entry, and showOrHideSearchBar scrolls the history row in or out.
 */
package com.braretix.mobile.assistant.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.SearchHistoryActivity;
import com.braretix.mobile.assistant.adapter.PopupWindowListAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.SearchHistoryBean;
import com.braretix.mobile.assistant.info.SearchHistoryInfo;
import com.braretix.mobile.assistant.util.ArrayUtils;
import com.braretix.mobile.assistant.widget.ScrollLinearLayout;
import com.braretix.mobile.common.util.DimenUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends BaseFragment {

	/**
	 * Maps a city value back to its key and yields that city's district label and value arrays.
	 */
	private ArrayUtils mArrayUtils;
	private TextView tvDistrict;
	private TextView tvArea;
	private TextView tvPrice;
	private TextView tvRoomtype;
	private TextView tvType;
	private TextView tvCity;
	/**
	 * Stays null until the district row is clicked, then is rebuilt each time from the current
	 * city; the other adapters are built once in init.
	 */
	private PopupWindowListAdapter mDistrictAdapter;
	private PopupWindowListAdapter mAreaAdapter;
	private PopupWindowListAdapter mPriceAdapter;
	private PopupWindowListAdapter mTypeAdapter;
	private PopupWindowListAdapter mCityAdapter;
	private PopupWindowListAdapter mRoomtypeAdapter;
	private ScrollLinearLayout llMain;
	private ImageView ivSearchHistoryTip;
	/**
	 * Whether the history row is scrolled into view; it starts false to match the offset applied
	 * in onActivityCreated.
	 */
	private boolean isShowHistoryBar = false;
	/**
	 * Request parameters keyed by names such as "city", "district", "price", "housetype", "area",
	 * "buytype" or "isagent" and "keyword"; the values come from the *_value arrays, not from the
	 * labels shown.
	 */
	private Map<String, String> mParams;

	/** 搜索历史记录 Bean */
	private SearchHistoryBean mSearchHistoryBean;
	private View mMainView;

	/**
	 * Must run after init, since the listeners read mParams and the adapters it creates; each row
	 * passes a label array and a value array that have to line up index by index.
	 */
	private void findViews() {

		tvDistrict = (TextView) getView().findViewById(R.id.tv_search_district_content);
		
		tvArea = (TextView) getView().findViewById(R.id.tv_search_area_content);

		tvPrice = (TextView) getView().findViewById(R.id.tv_search_price_content);

		tvRoomtype = (TextView) getView().findViewById(R.id.tv_search_roomtype_content);

		tvType = (TextView) getView().findViewById(R.id.tv_search_type_content);

		tvCity = (TextView) getView().findViewById(R.id.tv_search_city_content);

		ivSearchHistoryTip = (ImageView) getView().findViewById(R.id.iv_search_tip);

		getView().findViewById(R.id.rl_search_district).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// mParams holds the city value, for example the default "bj", so it is first
				// turned back into its city_key entry before the district arrays can be looked up.
				String cityValue = mParams.get("city");
				if (StringUtil.isBlank(cityValue)) {
					ToastUtil.show(getActivity(), R.string.please_select_city);
				} else {
					String cityKey = mArrayUtils.getKeyByValue(getActivity(), cityValue, R.array.city_value,
							R.array.city_key);
					// A fresh adapter is needed because the district list changes with the chosen
					// city.
					mDistrictAdapter = new PopupWindowListAdapter(getActivity(),
							mArrayUtils.getDistrictKeyArrayByCityKey(cityKey));
					popupWindow(getResources().getString(R.string.search_country_prompt), mDistrictAdapter,
							mArrayUtils.getDistrictKeyArrayByCityKey(cityKey),
							mArrayUtils.getDistrictValueArrayByCityKey(cityKey), "district");
				}
			}

		});

		getView().findViewById(R.id.rl_search_price).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Buy and rent use different price arrays; with any other house type no popup
				// opens.
				if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
					popupWindow(getResources().getString(R.string.search_buy_price_prompt), mPriceAdapter,
							getResources().getStringArray(R.array.price_used_home_key),
							getResources().getStringArray(R.array.price_used_home_value), "price");
				} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
					popupWindow(getResources().getString(R.string.search_rent_price_prompt), mPriceAdapter,
							getResources().getStringArray(R.array.price_rent_home_key),
							getResources().getStringArray(R.array.price_rent_home_value), "price");
				}
			}

		});

		getView().findViewById(R.id.rl_search_roomtype).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The room type row is stored under the "housetype" parameter, which is a
				// different key from the type row's "buytype"/"isagent".
				popupWindow(getResources().getString(R.string.search_roomtype_prompt), mRoomtypeAdapter,
						getResources().getStringArray(R.array.roomtype_key),
						getResources().getStringArray(R.array.roomtype_value), "housetype");
			}

		});

		getView().findViewById(R.id.rl_search_area).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popupWindow(getResources().getString(R.string.search_area_prompt), mAreaAdapter, getResources()
						.getStringArray(R.array.area_key), getResources().getStringArray(R.array.area_value), "area");
			}

		});

		getView().findViewById(R.id.rl_search_type).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same buy/rent branching as the price row, choosing the type arrays.
				if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
					popupWindow(getResources().getString(R.string.search_type_prompt), mTypeAdapter, getResources()
							.getStringArray(R.array.buy_type_key), getResources().getStringArray(R.array.buy_type_value),
							"type");
				} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
					popupWindow(getResources().getString(R.string.search_type_prompt), mTypeAdapter, getResources()
							.getStringArray(R.array.rent_type_key), getResources().getStringArray(R.array.rent_type_value),
							"type");
				}
			}

		});

		getView().findViewById(R.id.rl_search_city).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popupWindow(getResources().getString(R.string.search_city_prompt), mCityAdapter, getResources()
						.getStringArray(R.array.city_key), getResources().getStringArray(R.array.city_value), "city");
			}

		});

		getView().findViewById(R.id.rl_search_history).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this fragment starts again, onStart checks the stored history id and
				// restores that search.
				Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	private void init() {

		// The district row needs a city, so Beijing ("bj", label 北京) is preset in both the map and
		// the bean.
		mParams = new HashMap<String, String>();

		// 默认北京
		mParams.put("city", "bj");

		mArrayUtils = new ArrayUtils(getActivity());

		mSearchHistoryBean = new SearchHistoryBean();
		mSearchHistoryBean.setSearchCity("北京");
		mSearchHistoryBean.setSearchCityValue("bj");

		int priceArrayId = 0;
		int typeArrayId = 0;
		// The price and type adapters must use the same key arrays that the click handlers pass to
		// popupWindow for the current house type.
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
			priceArrayId = R.array.price_used_home_key;
			typeArrayId = R.array.buy_type_key;
		} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			priceArrayId = R.array.price_rent_home_key;
			typeArrayId = R.array.rent_type_key;
		}

		// 初始化所有 adapter
		mAreaAdapter = new PopupWindowListAdapter(getActivity(), getResources().getStringArray(R.array.area_key));
		mRoomtypeAdapter = new PopupWindowListAdapter(getActivity(), getResources().getStringArray(R.array.roomtype_key));
		mPriceAdapter = new PopupWindowListAdapter(getActivity(), getResources().getStringArray(priceArrayId));
		mTypeAdapter = new PopupWindowListAdapter(getActivity(), getResources().getStringArray(typeArrayId));
		mCityAdapter = new PopupWindowListAdapter(getActivity(), getResources().getStringArray(R.array.city_key));
	}

	/**
	 * 根据搜索历史记录设置界面和 http 参数
	 * 
	 * @param bean
	 */
	private void initHttpParams(SearchHistoryBean bean) {
		// A null bean changes nothing; otherwise the bean replaces mSearchHistoryBean and the form
		// and parameters are rebuilt from it.
		if (bean != null) {
			mSearchHistoryBean = bean;
			// Clearing first keeps filters from the previous search from surviving when the bean
			// leaves them blank.
			mParams.clear();
			/*
			 * 搜索历史记录
			 */
			// 城市
			if (!StringUtil.isBlank(bean.getSearchCity())) {
				tvCity.setText(bean.getSearchCity());
				setParams("city", bean.getSearchCityValue());
			} else {
				tvCity.setText("北京");
				setParams("city", "bj");
				mSearchHistoryBean.setSearchCity("北京");
				mSearchHistoryBean.setSearchCityValue("bj");
			}

			// 地段
			if (!StringUtil.isBlank(bean.getSearchArea())) {
				tvArea.setText(bean.getSearchArea());
				setParams("area", bean.getSearchAreaValue());
			} else {
				tvArea.setText(R.string.search_area_str);
			}

			// 区域
			if (!StringUtil.isBlank(bean.getSearchDistrict())) {
				tvDistrict.setText(bean.getSearchDistrict());
				setParams("district", bean.getSearchDistrictValue());
			} else {
				tvDistrict.setText(R.string.unlimited);
			}

			// 类型
			if (!StringUtil.isBlank(bean.getSearchHouseType())) {
				tvType.setText(bean.getSearchHouseType());
				// Any house type other than buy sends the value as "isagent".
				setParams(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY ? "buytype" : "isagent", bean.getSearchHouseTypeValue());
			} else {
				tvType.setText(R.string.unlimited);
			}

			// 关键字
			if (!StringUtil.isBlank(bean.getSearchKeyword())) {
				// A blank saved keyword still clears the input so text typed earlier is not kept.
				EditText et = (EditText) getView().findViewById(R.id.et_search_input);
				et.setText(bean.getSearchKeyword());
				setParams("keyword", bean.getSearchKeyword());
			} else {
				EditText et = (EditText) getView().findViewById(R.id.et_search_input);
				et.setText("");
			}

			// 价格
			if (!StringUtil.isBlank(bean.getSearchPrice())) {
				tvPrice.setText(bean.getSearchPrice());
				setParams("price", bean.getSearchPriceValue());
			} else {
				tvPrice.setText(R.string.unlimited);
			}

			// 户型
			if (!StringUtil.isBlank(bean.getSearchRoomtype())) {
				tvRoomtype.setText(bean.getSearchRoomtype());
				setParams("housetype", bean.getSearchRoomtypeValue());
			} else {
				tvRoomtype.setText(R.string.unlimited);
			}
		}
	}

	/**
	 * keyArray labels and valueArray values are read at the same clicked position, so both arrays
	 * must match the adapter's item order.
	 */
	private void popupWindow(String title, BaseAdapter adapter, final String[] keyArray, final String[] valueArray,
			final String condition) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_popup_window, null);
		final PopupWindow pw = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pw.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by touching outside
		// it or pressing back.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popup_window);
		// llMain is only assigned in onActivityCreated, so popups can open only after that has
		// run.
		pw.showAtLocation(llMain, Gravity.CENTER, 20, 20);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		ListView list = (ListView) view.findViewById(R.id.popup_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a city resets the district to 不限 with value "0", because a district
				// chosen for the old city would not belong to the new one.
				if ("city".equals(condition)) {
					tvCity.setText(keyArray[position]);
					tvDistrict.setText("不限");
					setParams("city", valueArray[position]);
					setParams("district", "0");
					mSearchHistoryBean.setSearchCity(keyArray[position]);
					mSearchHistoryBean.setSearchCityValue(valueArray[position]);
					mSearchHistoryBean.setSearchDistrict("不限");
					mSearchHistoryBean.setSearchDistrictValue("0");
				} else if ("district".equals(condition)) {
					tvDistrict.setText(keyArray[position]);
					setParams("district", valueArray[position]);
					mSearchHistoryBean.setSearchDistrict(keyArray[position]);
					mSearchHistoryBean.setSearchDistrictValue(valueArray[position]);
				} else if ("housetype".equals(condition)) {
					tvRoomtype.setText(keyArray[position]);
					setParams("housetype", valueArray[position]);
					mSearchHistoryBean.setSearchRoomtype(keyArray[position]);
					mSearchHistoryBean.setSearchRoomtypeValue(valueArray[position]);
				} else if ("price".equals(condition)) {
					tvPrice.setText(keyArray[position]);
					setParams("price", valueArray[position]);
					mSearchHistoryBean.setSearchPrice(keyArray[position]);
					mSearchHistoryBean.setSearchPriceValue(valueArray[position]);
				} else if ("area".equals(condition)) {
					tvArea.setText(keyArray[position]);
					setParams("area", valueArray[position]);
					mSearchHistoryBean.setSearchArea(keyArray[position]);
					mSearchHistoryBean.setSearchAreaValue(valueArray[position]);
				} else if ("type".equals(condition)) {
					// The label is saved to the bean before the parameter key is chosen; the bean
					// stores the same fields for buy and rent.
					mSearchHistoryBean.setSearchHouseType(keyArray[position]);
					mSearchHistoryBean.setSearchHouseTypeValue(valueArray[position]);
					tvType.setText(keyArray[position]);
					if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
						setParams("buytype", valueArray[position]);
					} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
						setParams("isagent", valueArray[position]);
					}
				}
				// The popup closes after every item click, even when no condition matches.
				pw.dismiss();
			}
		});
	}

	/**
	 * 传入搜索的条件
	 */
	private void setParams(String key, String value) {
		// Overwrites any earlier value for the key, so each filter holds only its latest pick.
		mParams.put(key, value);
	}

	/**
	 * Every call also saves the current bean as a history entry, so calling it twice records the
	 * search twice.
	 */
	public Map<String, String> getParams() {
		SearchHistoryInfo info = new SearchHistoryInfo(getActivity());
		EditText et = (EditText) getView().findViewById(R.id.et_search_input);
		String keyword = et.getText().toString();
		if (mSearchHistoryBean != null) {
			mSearchHistoryBean.setSearchKeyword(keyword);
		}
		// The keyword is always present, even empty: an empty input gives "keyword" -> "".
		mParams.put("keyword", keyword);
		info.saveSearchHistory(mSearchHistoryBean);
		return mParams;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The main layout starts shifted by 45dp (converted to pixels), the position from which
		// showOrHideSearchBar later scrolls.
		llMain = (ScrollLinearLayout) getView().findViewById(R.id.ll_search_main2);
		int dp45 = DimenUtil.dip2px(getActivity(), 45.0F);
		llMain.scroll(0, dp45, 0);
		init();

		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.container_show);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Until this runs the filter rows have no listeners and the TextView fields are
				// null.
				findViews();
			}
		});
		mMainView.startAnimation(anim);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rent inflates search_rent; every other house type gets search_buy.
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
			mMainView = inflater.inflate(R.layout.search_rent, container, false);
		} else {
			mMainView = inflater.inflate(R.layout.search_buy, container, false);
		}
		return mMainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A stored history id selects the search to restore when the fragment becomes visible; a
		// blank id leaves the form as it is. onStart can run before the animation has called
		// findViews, leaving the TextView fields null; the saved history is then not applied.
		SharedPreferences preferences = getActivity().getSharedPreferences("search_history_bean", Context.MODE_PRIVATE);
		String id = preferences.getString("_id", "");
		if (!StringUtil.isBlank(id) && tvCity != null) {
			SearchHistoryInfo info = new SearchHistoryInfo(getActivity());
			SearchHistoryBean bean = info.getHistoryById(id);
			// An exception while restoring is ignored, which can leave the form only partly
			// updated.
			try {
				initHttpParams(bean);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Scrolls the history row into view when the drag amount exceeds 50 and hides it below -50;
	 * for example 60 while hidden scrolls by the row's height, and values from -50 to 50 or a
	 * repeat in the same direction do nothing because of isShowHistoryBar.
	 */
	public void showOrHideSearchBar(int contentDampingHeight) {
		try {
			// The row height is measured on each call and is 0 if the row has not been laid out
			// yet.
			int height = getView().findViewById(R.id.rl_search_history).getHeight();
			if (contentDampingHeight > 50 && !isShowHistoryBar) {
				llMain.scroll(height, -height);
				isShowHistoryBar = true;
				ivSearchHistoryTip.setImageResource(R.drawable.search_pull_up_tip);
			} else if (contentDampingHeight < -50 && isShowHistoryBar) {
				llMain.scroll(0, height);
				isShowHistoryBar = false;
				ivSearchHistoryTip.setImageResource(R.drawable.search_pull_down_tip);
			}
		} catch (Exception e) {
			// A failure here, such as the view not existing yet, is only logged, and the bar state
			// stays as it was.
			e.printStackTrace();
		}
	}
}
