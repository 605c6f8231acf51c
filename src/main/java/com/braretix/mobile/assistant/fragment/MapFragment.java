/*
 * Shows residential sub-districts near the user's location on a map, and lets the user tap a
 * marker to open a popup and then a detail screen. The fragment borrows its MapView and container
 * from the hosting ContainerActivity. Once the container's show animation ends, it sets up the
 * map, wires the buttons and starts location updates. Each location change moves the location
 * marker, recenters the map and runs a SubdistrictListTask for the map center; a non-empty result
 * replaces the single SubDistrictItemizedOverlay. The inner overlay draws the markers, hit-tests
 * taps and stores the tapped item in the shared mSubDistrictListBean field, which the popup and
 * the detail launches read afterward.
 */
package com.braretix.mobile.assistant.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.mobile.assistant.ContainerActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.SubDistrictBuyDetailActivity;
import com.braretix.mobile.assistant.SubDistrictHouseActivity;
import com.braretix.mobile.assistant.SubDistrictRentDetailActivity;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.LocateOverlay;
import com.braretix.mobile.assistant.domain.SubDistrictListBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.assistant.task.BaseTask;
import com.braretix.mobile.assistant.task.SubdistrictListTask;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.assistant.util.LocationUtil;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.ToastUtil;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * 地图找房界面，显示为地图与搜索到的小区Item.
 * 
 */
public class MapFragment extends LocationFragment {

	private final String TAG = "MapFragment";

	/** 地图 **/
	private MapView mMapView;

	/** 控制器 **/
	private MapController mController;

	/**
	 * Root view returned by onCreateView; it belongs to the activity and is reused, which is why
	 * onDestroyView detaches it from its parent.
	 */
	private View mContainer;

	/** 图层 **/
	private SubDistrictItemizedOverlay mOverlays;

	/** 自己位置的标识 **/
	private LocateOverlay mLocateOverlay;

	/**
	 * Written by isIn while it scans items: the first item whose hit box contains the tap, or the
	 * last item checked when none does; addTapOverlay, setContent and the launch methods all read
	 * it.
	 */
	private SubDistrictListBean mSubDistrictListBean;

	/**
	 * Only one popup is kept; each tap dismisses it and builds a new one.
	 */
	private PopupWindow mPopupWindow;

	private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	/**
	 * Loading indicator, assigned in findViews and toggled by the task callbacks in refreshData.
	 */
	private View llState;

	/**
	 * Current sub-district query; it is stopped before a replacement starts and again in onStop
	 * and onDestroyView.
	 */
	private BaseTask mTask;

	/**
	 * @param mapView 地图View
	 * @param container 动画的Container
	 */
	public MapFragment(MapView mapView, View container) {
		super();
		// onCreateView overwrites both fields with the activity's map and container, so these
		// values matter only until the view is created.
		mMapView = mapView;
		mContainer = container;

	}

	/**
	 * Used by newInstance; the framework also needs a public no-argument constructor to recreate
	 * the fragment.
	 */
	public MapFragment() {
		super();
	}

	/**
	 * 添加小区marker.
	 */
	private void addMarkers(List<SubDistrictListBean> subDistrictListBeans) {
		// Only a non-empty result replaces the markers; an empty list leaves the previous markers
		// on the map and shows a toast.
		if (subDistrictListBeans.size() > 0) {
			clearPreviousViews();
			List<Overlay> overlays = mMapView.getOverlays();

			// The default drawable serves ItemizedOverlay's own marker handling; the markers
			// themselves are drawn from the scaled bitmap in drawFlag.
			mOverlays = new SubDistrictItemizedOverlay(getResources()
					.getDrawable(R.drawable.overlay_marker_default),
					getActivity(), subDistrictListBeans);
			overlays.add(mOverlays);
			// Forces a redraw so the new overlay appears without waiting for a map gesture.
			mMapView.invalidate();
		} else {
			// 没有相关信息
			ToastUtil.show(getActivity(), "无相关房源信息");
		}
	}

	/**
	 * 地图移动到用户位置
	 */
	private void animToMyLocation(boolean isAnim) {
		// The location button passes true for a smooth pan; location updates pass false so the map
		// jumps before the query reads its center.
		GeoPoint point = LocationUtil.getPoint(getActivity());
		if (isAnim) {
			mController.animateTo(point);
		} else {
			mController.setCenter(point);
		}
	}

	/**
	 * 清除上一次的结果ItemizedOverlay
	 */
	private void clearPreviousViews() {
		if (mMapView != null && mMapView.getOverlays() != null
				&& mMapView.getOverlays().size() > 0) {
			// Removes only the result overlay, so the location marker and the tap highlight in the
			// same overlay list are untouched here.
			mMapView.getOverlays().remove(mOverlays);
		}
		// Also clears the tap highlight and popup of the old overlay and drops the reference, so a
		// second call does nothing more.
		if (mOverlays != null) {
			mOverlays.removeTapOverlay();
			mOverlays.closePopWindow(null);
			mOverlays = null;
		}
	}

	private void findViews() {
		View layout = getView();

		// The controller must exist before animToMyLocation or setZoom is used, and findViews runs
		// only after the show animation ends.
		mController = mMapView.getController();
		// 启用地图
		mMapView.setEnabled(true);
		// 设置可点击
		mMapView.setClickable(true);

		// 关闭交通拥挤显示
		mMapView.setTraffic(false);
		// 关闭卫星图
		mMapView.setSatellite(false);
		// 关闭街景图
		mMapView.setStreetView(false);

		// 使用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		mController.setZoom(16);

		try {

			// Clicks
			layout.findViewById(R.id.btn_house_map_location)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							animToMyLocation(true);
						}
					});
			layout.findViewById(R.id.btn_house_map_refresh)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Queries around the current map center, which may differ from the
							// user's location after panning.
							refreshData();
						}
					});
			llState = layout.findViewById(R.id.map_loading_layout);
		} catch (Exception e) {

		}
	}

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	/**
	 * 定位标识物
	 */
	private void pointMyLocate() {
		// Removing the previous marker first keeps a single location marker on the map.
		GeoPoint point = LocationUtil.getPoint(getActivity());
		mMapView.getOverlays().remove(mLocateOverlay);
		mLocateOverlay = new LocateOverlay(point, getActivity(),
				R.drawable.icon_my_location, 30, 30);
		mMapView.getOverlays().add(mLocateOverlay);
	}

	private void refreshData() {
		try {
			// The previous task is stopped before a new one takes its place in mTask.
			if (mTask != null) {
				mTask.stop();
			}
			mTask = new SubdistrictListTask(getActivity());
			mTask.setTaskLisenter(new TaskLisenter() {

				@Override
				public void onSuss(Object... params) {
					@SuppressWarnings("unchecked")
					List<SubDistrictListBean> subDistrictListBeans = (List<SubDistrictListBean>) params[1];
					if (subDistrictListBeans != null) {
						llState.setVisibility(View.GONE);
						addMarkers(subDistrictListBeans);
					}
				}

				@Override
				public void onPre() {
					// The tip text is reset to the loading string each time a query starts.
					llState.setVisibility(View.VISIBLE);
					TextView tvState = (TextView) getView().findViewById(
							R.id.tv_map_state_tip);
					tvState.setText(R.string.loading_str);
				}

				@Override
				public void onError(String errorMessage) {
					// Any error message is replaced by the generic no-network toast.
					llState.setVisibility(View.GONE);
					ToastUtil.show(getActivity(), R.string.app_no_network_str);
				}

				@Override
				public void onBack() {

				}
			});
			// Converts microdegrees to degrees, for example a latitudeE6 of 39915000 gives 39.915;
			// the task gets "lat:lon" such as "39.915:116.404".
			float lat = mMapView.getMapCenter().getLatitudeE6() / 1E6f;
			float lon = mMapView.getMapCenter().getLongitudeE6() / 1E6f;
			mTask.execute(lat + ":" + lon);
		} catch (Exception e) {

		}
	}

	public MapView getMapView() {
		return mMapView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Logs an analytics event each time the fragment's activity is created.
		MobclickAgent.onEvent(getActivity(), "house_channel", "地图找房");
		Animation showAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.container_show);
		// Map setup and location updates wait for the container to finish appearing; when
		// mContainer is null the animation never starts, so neither happens.
		showAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViews();
				startLocationService();
			}
		});
		if (mContainer != null) {
			mContainer.startAnimation(showAnim);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Casting assumes the host is ContainerActivity; any other host throws ClassCastException.
		ContainerActivity activity = (ContainerActivity) getActivity();
		mContainer = activity.mMapViewContainer;
		mMapView = activity.mMapView;
		// Returns the activity's shared container instead of inflating a layout, so the same
		// MapView serves every instance of this fragment.
		return mContainer;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTask != null) {
			mTask.stop();
		}
		stopLocationService();
		if (mContainer != null) {
			// Android refuses to add a view that still has a parent, so the shared container is
			// detached before the next onCreateView returns it again.
			ViewGroup parent = (ViewGroup) mContainer.getParent();
			if (parent != null) {
				parent.removeView(mContainer);
			}
		}

		if (mOverlays != null) {
			mOverlays.closePopWindow(null);
		}
		clearPreviousViews();
		// The location marker sits in the shared overlay list and would otherwise stay on the
		// reused map.
		mMapView.getOverlays().remove(mLocateOverlay);
		unregistReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered only in onResume, so location changes are handled only while
		// the fragment is resumed.
		unregistReceiver();
	}

	@Override
	protected void onReceiveChange(Intent intent) {
		// Each location change moves the location marker, recenters without animation and then
		// queries around the new center.
		pointMyLocate();
		animToMyLocation(false);
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		registReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregistReceiver();
		if (mTask != null) {
			mTask.stop();
		}
	}

	/**
	 * 小区自定义图层
	 */
	class SubDistrictItemizedOverlay extends ItemizedOverlay {

		/**
		 * Log tag for the overlay's tap and touch messages.
		 */
		private static final String TAG = "HouseItemizedOverlay";

		/**
		 * The same list the task returned, not a copy; addOverlay appends to it.
		 */
		private final List<SubDistrictListBean> items;

		private Context context;

		public void addOverlay(SubDistrictListBean overlay) {
			items.add(overlay);
			// populate must follow any change to items so ItemizedOverlay rebuilds its items
			// through size and createItem.
			populate();
		}

		/** 点击产生的图层 **/
		private LocateOverlay mOverlay;

		/**
		 * Reused by drawFlag for each marker's screen position.
		 */
		private Point point;

		/**
		 * Marker image scaled to 30 by 37 pixels, drawn for every item.
		 */
		private Bitmap mBitmap;

		/**
		 * Set by setContent and passed on by openSubdistrictHouseActivity, so the popup must be
		 * filled before the house list opens.
		 */
		private String mPriceText;

		/**
		 * 添加Tap效果
		 */
		private void addTapOverlay() {
			// Keeps a single highlight, placed at the item that isIn just matched.
			removeTapOverlay();
			mOverlay = new LocateOverlay(mSubDistrictListBean.getPoint(),
					context);
			mMapView.getOverlays().add(mOverlay);
		}

		public SubDistrictItemizedOverlay(Drawable defaultMarker,
				Context context, List<SubDistrictListBean> overlays) {
			super(defaultMarker);
			this.items = overlays;
			this.context = context;
			// ItemizedOverlay requires populate before it is drawn or tapped.
			populate();

			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay_marker_default);
			mBitmap = Bitmap.createScaledBitmap(bm, 30, 37, true);
			// createScaledBitmap can return the source bitmap itself, so the source is recycled
			// only when a new bitmap was made.
			if (mBitmap != bm) {
				bm.recycle();
			}
		}

		private void drawFlag(Projection projection, Canvas canvas,
				SubDistrictListBean marker) {
			// 将经纬度转换为屏幕坐标
			try {
				// The bitmap's bottom edge sits on the point, with its left edge 20 px to the
				// left; for a point at (100,200) it is drawn at (80,163). An exception skips only
				// that marker.
				point = projection.toPixels(marker.getPoint(), null);
				canvas.drawBitmap(mBitmap, point.x - 20, point.y
						- mBitmap.getHeight(), null);
			} catch (Exception e) {
			}
		}

		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			Projection projection = mapView.getProjection();
			// Iterates from the last item to the first, so earlier items are painted last and lie
			// on top.
			for (int j = items.size() - 1; j >= 0; j--) {
				drawFlag(projection, canvas, items.get(j));
			}
		}

		private void openDetail() {
			Intent intent = new Intent();
			// The target screen depends on the global house type; both targets get the item's tag
			// and location.
			if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
				intent.setClass(getActivity(),
						SubDistrictRentDetailActivity.class);
			} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
				intent.setClass(getActivity(),
						SubDistrictBuyDetailActivity.class);
			}
			intent.putExtra("tag", mSubDistrictListBean.getTag());
			intent.putExtra("location", mSubDistrictListBean.getLocation());
			startActivity(intent);
		}

		private void openSubdistrictHouseActivity() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SubDistrictHouseActivity.class);
			intent.putExtra("pic_url", mSubDistrictListBean.getPhoto());
			intent.putExtra("id", mSubDistrictListBean.getId());
			intent.putExtra("price", mPriceText);
			intent.putExtra("house_count", mSubDistrictListBean.getTotal());
			intent.putExtra("title", mSubDistrictListBean.getName());
			intent.putExtra("tag", mSubDistrictListBean.getTag());
			intent.putExtra("location", mSubDistrictListBean.getLocation());
			intent.putExtra("city", mSubDistrictListBean.getCity());
			getActivity().startActivity(intent);
		}

		private void setContent(View popUp) {
			TextView titleText = (TextView) popUp
					.findViewById(R.id.tv_house_map_pop_sub_district);
			TextView districtText = (TextView) popUp
					.findViewById(R.id.tv_house_map_pop_sub_district);
			districtText.setText(mSubDistrictListBean.getName());

			TextView totalText = (TextView) popUp
					.findViewById(R.id.tv_house_map_sub_district_count);
			// A null total and "0" both count as no houses; the popup click listener uses the same
			// test to choose between the two screens.
			if (mSubDistrictListBean.getTotal() == null
					|| "0".equals(mSubDistrictListBean.getTotal())) {
				totalText.setText("暂无房源");
			} else {
				totalText.setText(getString(
						R.string.sub_district_house_count,
						mSubDistrictListBean.getTotal()));
			}
			
			final ImageView iv = (ImageView) popUp
					.findViewById(R.id.iv_house_map_pop_pic);

			// Whatever loadBitmap returns is shown at once, and the callback replaces it when the
			// image has loaded.
			iv.setImageBitmap(mAsyncImageLoader
					.loadBitmap(mSubDistrictListBean.getPhoto(), iv.getWidth(),
							iv.getHeight(), new ImageCallback() {

								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {
									iv.setImageBitmap(imageBitmap);
								}
							}, getActivity(), R.drawable.list_house_image_bg));

			TextView price = (TextView) popUp
					.findViewById(R.id.tv_house_map_pop_price);
			// Prices are drawn in red only in buy mode.
			if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
				price.setTextColor(getResources().getColor(R.color.red));
			}
			mPriceText = HouseInfoUtil.parsePrice(getActivity(),
					mSubDistrictListBean.getPrice());
			price.setText(mPriceText);
		}

		/**
		 * 关闭弹出层
		 */
		public void closePopWindow(View popUp) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			// Clearing the image drops the popup view's reference to the loaded bitmap.
			if (popUp != null) {
				ImageView image = (ImageView) popUp
						.findViewById(R.id.iv_house_map_pop_pic);
				image.setImageBitmap(null);
			}
		}

		public boolean isIn(Point screenPoint, MapView mapView) {
			boolean isInBound = false;
			for (int i = 0; i < items.size(); i++) {
				mSubDistrictListBean = items.get(i);
				Point point = new Point();
				mapView.getProjection().toPixels(
						mSubDistrictListBean.getPoint(), point);
				// The hit box runs from 20 px left to 40 px right of the marker point and up to 50
				// px above it; a marker at (100,200) and a tap at (130,170) give diffX -30 and
				// diffY 30, a hit.
				int diffX = point.x - screenPoint.x;
				int diffY = point.y - screenPoint.y;
				if (diffX <= 20 && diffX >= -40 && diffY <= 50 && diffY >= 0) {
					isInBound = true;
					break;
				}
			}
			return isInBound;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Log.d(TAG, "execute onTap");
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			Point screenPoint = new Point();
			Log.d(TAG, "x:" + screenPoint.x);
			Log.d(TAG, "y:" + screenPoint.y);
			// The tap's map coordinate is turned into screen pixels so isIn can compare it with
			// each marker's pixels.
			mapView.getProjection().toPixels(p, screenPoint);
			// The context is the activity passed from addMarkers, so the cast holds for this
			// fragment's overlays.
			View popUp = ((Activity) this.context).getLayoutInflater()
					.inflate(R.layout.map_popup, null);
			mPopupWindow = new PopupWindow(popUp,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			if (this.items != null) {
				if (!isIn(screenPoint, mapView)) {
					if (mPopupWindow != null) {
						closePopWindow(popUp);
					}
				} else {
					// 关闭旧的Popupwindow.
					if (mPopupWindow != null) {
						closePopWindow(popUp);
					}
					addTapOverlay();
					setContent(popUp);

					// 开启popupwindow
					if (AppUtil.getScreenResolution(getActivity()).y <= 480) {
						mPopupWindow.showAtLocation(mapView, Gravity.LEFT
								| Gravity.TOP, 0, 65);
					} else {
						mPopupWindow.showAtLocation(mapView, Gravity.LEFT
								| Gravity.TOP, 0, 98);
					}
					popUp.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mSubDistrictListBean.getTotal() == null
									|| "0".equals(mSubDistrictListBean
											.getTotal())) {
								openDetail();
							} else {
								openSubdistrictHouseActivity();
							}
						}
					});
				}
			}
			// Returns ItemizedOverlay's own tap result whether or not a marker was hit.
			return super.onTap(p, mapView);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			// Any touch on the map closes the open popup before the event is passed on.
			if (mPopupWindow != null) {
				closePopWindow(null);
			}
			Log.d(TAG, "execute onTouch");
			return super.onTouchEvent(e, mapView);
		}

		/**
		 * 移除mTapOverlay
		 */
		public void removeTapOverlay() {
			// Removes the highlight from the map and frees its bitmap.
			if (mOverlay != null) {
				mMapView.getOverlays().remove(mOverlay);
				mOverlay.recycleBitmap();
			}
		}

		/**
		 * Read by ItemizedOverlay together with createItem while populating.
		 */
		public int size() {
			return items.size();
		}
	}
}
