/*
 * Shows the details of one for-sale listing, which arrives as a serialized HouseBean under the
 * "house" extra. onCreate inflates the layout, then findViews marks the listing as read, saves it
 * to history, wires the footer and header buttons, and finally calls ensureContent to fill the
 * text fields and the thumbnail. Every click handler reads mHouse when it is clicked, so they all
 * act on the same listing. The shared AsyncImageLoader is created in findViews and recycled in
 * onDestroy.
 */
package com.braretix.mobile.assistant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.mobile.assistant.calculator.CalculatorActivity;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.info.HistoryInfo;
import com.braretix.mobile.assistant.util.DialUtil;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.assistant.util.ReadUtil;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class DetailBuyActivity extends AssistantActivity {

	/**
	 * Set once in findViews from the intent extra; the text fields, the thumbnail and all button
	 * handlers read it.
	 */
	private HouseBean mHouse;
	/**
	 * Must exist before ensureContent runs, because ensureIndexPic calls it; onDestroy recycles
	 * it.
	 */
	private AsyncImageLoader mAsyncImageLoader;
	
	/**
	 * Fills the text first, then the thumbnail. It runs only when a listing was deserialized.
	 */
	private void ensureContent() {
		if (mHouse != null) {
			ensureTextContent();
			ensureIndexPic();
			ensureGallery();
		}
	}
	
	private void ensureGallery() {
	}
	
	/**
	 * Whatever loadBitmap returns is set on the view at once. When the callback fires, it swaps in
	 * the loaded bitmap and clears the list_house_image_bg background that was passed in.
	 */
	private void ensureIndexPic() {
		final ImageView iv = (ImageView)findViewById(R.id.iv_buy_detail_index_pic);
		String url = mHouse.getThumbImage();
		// These are read during onCreate, so they are the view's sizes at that moment, before any
		// later layout pass.
		int width = iv.getWidth();
		int height = iv.getHeight();
		iv.setImageBitmap(mAsyncImageLoader.loadBitmap(url, width, height, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				iv.setImageBitmap(bitmap);
				iv.setBackgroundDrawable(null);
			}
		}, DetailBuyActivity.this, R.drawable.list_house_image_bg));
	}
	
	/**
	 * Walks three parallel arrays by index: the TextView to fill, the text for it, and an optional
	 * "tip" label to hide when there is nothing to show. It returns false and fills nothing if ids
	 * and values differ in length.
	 */
	private boolean ensureTextContent() {
		boolean result = true;
		// A -1 entry means that row has no label to hide. A blank value there simply leaves its
		// TextView untouched.
		int[] tips = new int[] {
				-1, -1, -1, -1, -1, -1, -1,
				R.id.tv_buy_detail_floor_tip,
				R.id.tv_buy_detail_direction_tip, 
				R.id.tv_buy_detail_scale_tip, 
				R.id.tv_buy_detail_fitment_tip,
				-1, -1,
				R.id.tv_buy_detail_buildtype_tip, 
				R.id.tv_buy_detail_property_tip, 
				R.id.tv_buy_detail_estate_tip, 
				R.id.tv_buy_detail_age_tip, 
				-1,
				-1,
		};
		int[] ids = new int[] {
				R.id.tv_buy_detail_title, 
				R.id.tv_buy_detail_price, 
				R.id.tv_buy_detail_type, 
				R.id.tv_buy_detail_area, 
				R.id.tv_buy_detail_phone, 
				R.id.tv_buy_detail_name, 
				R.id.tv_buy_detail_time,
				R.id.tv_buy_detail_floor, 
				R.id.tv_buy_detail_direction, 
				R.id.tv_buy_detail_scale, 
				R.id.tv_buy_detail_fitment, 
				R.id.tv_buy_detail_address, 
				R.id.tv_buy_detail_description, 
				R.id.tv_buy_detail_buildtype, 
				R.id.tv_buy_detail_property, 
				R.id.tv_buy_detail_estate, 
				R.id.tv_buy_detail_age, 
				R.id.tv_buy_detail_arround_devices,
				R.id.tv_buy_detail_geo_and_traffic
		};
		// Index 3 (area) and index 9 (scale) both show the parsed area. Indices 14 to 16 are
		// always empty, so their property, estate and age labels are always hidden.
		String[] values = new String[] {
				mHouse.getTitle(),
				HouseInfoUtil.parsePrice(this, mHouse.getTotalPrice()),
				HouseInfoUtil.parseHouseType(this, mHouse.getHouseTypeString()),
				HouseInfoUtil.parseArea(this, mHouse.getArea()),
				mHouse.getPhone(),
				mHouse.getContacts(),
				HouseInfoUtil.parsePublish(this, mHouse.getPublish()),
				mHouse.getFloor(),
				HouseInfoUtil.parseDirection(this, mHouse.getDirection()),
				HouseInfoUtil.parseArea(this, mHouse.getArea()),
				mHouse.getFitment(),
				mHouse.getDistrict() + mHouse.getSubdistrict(),
				mHouse.getDescription(),
				mHouse.getBuildingType(),
				"",
				"", 
				"",
				mHouse.getAround(),
				mHouse.getTraffic()
		};
		// Only ids and values are compared; tips must be kept the same length (19) by hand, or
		// tips[i] can run past its end.
		if (ids.length == values.length) {
			for (int i = 0; i < ids.length; i++) {
				// A value counts as missing when it is blank or the literal string "-1". Example:
				// a floor of "-1" at index 7 leaves the floor text unset and hides
				// tv_buy_detail_floor_tip.
				if (!StringUtil.isBlank(values[i]) && !"-1".equals(values[i])) {
					setText(ids[i], values[i]);
				} else if(tips[i] != -1){
					findViewById(tips[i]).setVisibility(View.GONE);
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	private void findViews() {
		// Every later step dereferences mHouse, so the caller must always put a HouseBean under
		// "house".
		mHouse = (HouseBean) getIntent().getExtras().getSerializable("house");
		ReadUtil.getInstance(this).setRead(Integer.valueOf(mHouse.getId()));
		HistoryInfo history = new HistoryInfo(this);
		// Opening the detail saves the listing with 0, 0. A successful save sets RESULT_OK so the
		// calling screen can tell something changed.
		if(history.saveHouse(mHouse, 0, 0)) {
			this.setResult(RESULT_OK);
		}
		mAsyncImageLoader = new AsyncImageLoader();

		// 添加到收藏
		findViewById(R.id.ll_house_detail_footer_favorite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryInfo history = new HistoryInfo(DetailBuyActivity.this);
				// The favorite button saves with 1 where opening the detail saves with 0. A failed
				// save shows the already-saved toast and leaves the result alone.
				if(history.saveHouse(mHouse, 1, 0)) {
					ReadUtil.getInstance(DetailBuyActivity.this).setFav(Integer.valueOf(mHouse.getId()));
					ToastUtil.show(DetailBuyActivity.this, R.string.detail_favorsuccess_str);
					DetailBuyActivity.this.setResult(RESULT_OK);
				}else{
					ToastUtil.show(DetailBuyActivity.this, "已经收藏过了");
				}
			}
		});
		
		// 跳转至楼盘首页
		findViewById(R.id.btn_buy_detail_header_subdistrict).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailBuyActivity.this, SubDistrictBuyDetailActivity.class);
				intent.putExtra("tag", mHouse.getHouseSubdistrictTag());
				intent.putExtra("location", mHouse.getLocation());
				startActivity(intent);
			}
		});
		
		// 分享
		findViewById(R.id.ll_house_detail_footer_share).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(DetailBuyActivity.this, "准备进入分享界面", Toast.LENGTH_SHORT).show();
				
				StringBuffer shareContent = new StringBuffer();
				// Missing parts fall back in order. A null house type uses the floor, then an
				// empty string; a null total price uses the subdistrict, then empty; otherwise the
				// price gets the 万 unit. Example: title T, type 3室, price 120 gives "#口袋房产# #买房# T
				// 3室 120万 详情请看: " plus the link.
				shareContent.append("#口袋房产#")
							.append(" ")
							.append("#")
							.append("买房")
							.append("# ")
							.append(mHouse.getTitle())
							.append(" ")
							.append(mHouse.getHouseTypeString() == null 
								? (mHouse.getFloor() == null ? "" : mHouse.getFloor()) 
								: mHouse.getHouseTypeString())
							.append(" ")
							.append(mHouse.getTotalPrice() == null 
								? (mHouse.getSubdistrict() == null ? "" : mHouse.getSubdistrict()) 
								: mHouse.getTotalPrice() + "万")
							.append(" 详情请看: " + mHouse.getLink());
									
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享房源");
				intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
				
				// Wraps the send intent in a system chooser so the user picks the sharing app.
				defaultStartActivity(Intent.createChooser(intent, "分享房源"));	
				
			}
		});
		
		// 计算器
		findViewById(R.id.btn_buy_detail_calculator).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailBuyActivity.this, CalculatorActivity.class);
				startActivity(intent);
			}
		});
		
		// 拨号
		findViewById(R.id.ll_house_detail_footer_dial).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialUtil.showDial(DetailBuyActivity.this, mHouse,R.id.ll_main);
			}
		});
		
		// 查看同楼盘其他房源按钮
		View otherHouses = findViewById(R.id.btn_buy_detail_other_houses);
		// The button works only for a real community id. A blank id or "0" hides it instead.
		if(!StringUtil.isBlank(mHouse.getSubdistrictId()) && !"0".equals(mHouse.getSubdistrictId())){
			otherHouses.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailBuyActivity.this, SubDistrictHouseActivity.class);
					intent.putExtra("other_houses", "other_houses");
					intent.putExtra("id", mHouse.getSubdistrictId());
					intent.putExtra("title", mHouse.getSubdistrict());
					intent.putExtra("pic_url",mHouse.getThumbImage());
					intent.putExtra("tag", mHouse.getHouseSubdistrictTag());
					// A listing without a location sends none, so the community's map geocodes its name.
					intent.putExtra("location", mHouse.getLocation());
					intent.putExtra("city", mHouse.getCity());
					startActivity(intent);
				}
			});
		}else{
			otherHouses.setVisibility(View.GONE);
		}
		
		// 点击楼盘地址跳转至地图
		findViewById(R.id.rl_buy_address).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailBuyActivity.this, SubDistrictLocateMapActivity.class);
				intent.putExtra("location", mHouse.getLocation());
				intent.putExtra("city", mHouse.getCity());
				intent.putExtra("subdistrict", mHouse.getSubdistrict());
				startActivity(intent);
			}
		});
		
		// Runs last, after mAsyncImageLoader is assigned, since the thumbnail load needs it.
		ensureContent();
	}

	/**
	 * Assumes every id passed in is a TextView in house_buy_detail.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, because all its findViewById calls resolve
		// against it.
		setContentView(R.layout.house_buy_detail);
		findViews();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the loader's bitmaps before the activity is torn down.
		mAsyncImageLoader.recycle();
		super.onDestroy();
	}

}
