/*
 * Shows the details of one rental listing, passed as a serialized HouseBean under the "house"
 * extra. onCreate sets the layout, then init reads the listing, marks it read, saves it to history
 * and wires the buttons. onCreate then calls ensureContent, which fills the text, hides the agent
 * badge when needed and loads the thumbnail. It follows the same flow as the for-sale detail, but
 * uses monthly price, facilities and an agent flag, and it has no calculator button.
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

import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.info.HistoryInfo;
import com.braretix.mobile.assistant.util.DialUtil;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.assistant.util.ReadUtil;
import com.braretix.mobile.common.file.ImageCallback;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class DetailRentActivity extends AssistantActivity {

	/**
	 * Assigned in init and read by the content methods and every click handler.
	 */
	private HouseBean mHouse;
	/**
	 * Created in init, which must run before ensureContent because ensureIndexPic uses it.
	 * Recycled in onDestroy.
	 */
	private AsyncImageLoader mAsyncImageLoader;

	/**
	 * An isAgent of 0 hides the agent icon. Any other value leaves it visible.
	 */
	private void ensureAgent() {
		if (mHouse.getIsAgent() == 0) {
			findViewById(R.id.iv_rent_detail_is_agent).setVisibility(View.GONE);
		}
	}

	private void ensureContent() {
		if (mHouse != null) {
			ensureTextContent();
			ensureAgent();
			ensureIndexPic();
		}
	}

	private void ensureIndexPic() {
		// loadBitmap's return value is shown at once. The callback later replaces it and clears
		// the list_house_image_bg background.
		final ImageView iv = (ImageView) findViewById(R.id.iv_rent_detail_index_pic);
		String url = mHouse.getThumbImage();
		int width = iv.getWidth();
		int height = iv.getHeight();
		iv.setImageBitmap(mAsyncImageLoader.loadBitmap(url, width, height, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				iv.setImageBitmap(bitmap);
				iv.setBackgroundDrawable(null);
			}
		}, DetailRentActivity.this, R.drawable.list_house_image_bg));
	}

	/**
	 * Pairs each index of ids, values and tips. A blank or "-1" value leaves the TextView unset
	 * and hides the matching tip view, if one is given.
	 */
	private boolean ensureTextContent() {
		boolean result = true;
		// Unlike the other rows, the last entry is the description TextView itself. So a missing
		// description hides the description view rather than a label.
		int[] tips = new int[] { 
				-1, -1, -1, -1, -1, -1, -1, 
				R.id.tv_rent_detail_floor_tip,
				R.id.tv_rent_detail_direction_tip,
				R.id.tv_rent_detail_scale_tip, 
				R.id.tv_rent_detail_fitment_tip, 
				R.id.tv_rent_detail_facilities_tip, 
				-1,
				R.id.tv_rent_detail_description, 
			};
		int[] ids = new int[] { 
				R.id.tv_rent_detail_title, 
				R.id.tv_rent_detail_price,
				R.id.tv_rent_detail_type, 
				R.id.tv_rent_detail_area, 
				R.id.tv_rent_detail_phone,
				R.id.tv_rent_detail_name, 
				R.id.tv_rent_detail_time, 
				R.id.tv_rent_detail_floor,
				R.id.tv_rent_detail_direction,
				R.id.tv_rent_detail_scale, 
				R.id.tv_rent_detail_fitment, 
				R.id.tv_rent_detail_facilities, 
				R.id.tv_rent_detail_address,
				R.id.tv_rent_detail_description,
			};
		// Indices 3 and 9 both show the parsed area. The price here is the rent from getPrice, not
		// a total price.
		String[] values = new String[] { 
				mHouse.getTitle(), 
				HouseInfoUtil.parsePrice(this, mHouse.getPrice()),
				HouseInfoUtil.parseHouseType(this, mHouse.getHouseTypeString()), 
				HouseInfoUtil.parseArea(this, mHouse.getArea()), 
				mHouse.getPhone(),
				mHouse.getContacts(),
				HouseInfoUtil.parsePublish(this, mHouse.getPublish()), 
				mHouse.getFloor(),
				HouseInfoUtil.parseDirection(this, mHouse.getDirection()),
				HouseInfoUtil.parseArea(this, mHouse.getArea()), 
				mHouse.getFitment(), 
				mHouse.getFacilities(), 
				mHouse.getDistrict() + mHouse.getSubdistrict(),
				mHouse.getDescription(),
			};
		// The three arrays must stay aligned at 14 entries. Only ids and values are checked
		// against each other.
		if (ids.length == values.length) {
			for (int i = 0; i < ids.length; i++) {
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

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
	
	private void init() {
		// Everything after this dereferences mHouse, so the starting intent must carry "house".
		mHouse = (HouseBean) getIntent().getExtras().getSerializable("house");
		ReadUtil.getInstance(this).setRead(Integer.valueOf(mHouse.getId()));
		HistoryInfo history = new HistoryInfo(this);
		// Saving with 0, 0 records the view in history. Success sets RESULT_OK for the caller.
		if(history.saveHouse(mHouse, 0, 0)) {
			this.setResult(RESULT_OK);
		}
		mAsyncImageLoader = new AsyncImageLoader();
		
		// 添加到收藏
		findViewById(R.id.ll_house_detail_footer_favorite).setOnClickListener(new OnClickListener() {
							
				@Override
				public void onClick(View v) {
					HistoryInfo history = new HistoryInfo(DetailRentActivity.this);
					// Favorites use 1 as the second argument. On success the id is also marked as
					// a favorite and RESULT_OK is set; otherwise the already-saved toast appears.
					if(history.saveHouse(mHouse, 1, 0)) {
						ReadUtil.getInstance(DetailRentActivity.this).setFav(Integer.valueOf(mHouse.getId()));
						ToastUtil.show(DetailRentActivity.this, R.string.detail_favorsuccess_str);
						DetailRentActivity.this.setResult(RESULT_OK);
					}else{
						ToastUtil.show(DetailRentActivity.this, "已经收藏过了");
					}
				}
			});
			
			// 跳转至楼盘首页
			findViewById(R.id.btn_rent_detail_header_subdistrict).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the subdistrict tag is passed to the community page here.
					Intent intent = new Intent(DetailRentActivity.this, SubDistrictRentDetailActivity.class);
					intent.putExtra("tag", mHouse.getHouseSubdistrictTag());
					startActivity(intent);
				}
			});
			
			// 分享
			findViewById(R.id.ll_house_detail_footer_share).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(DetailRentActivity.this, "准备进入分享界面", Toast.LENGTH_SHORT).show();
					
					StringBuffer shareContent = new StringBuffer();
					// Uses the same fallbacks as the sale share text. The rent gets the 元/月 unit:
					// a price of 2500 appears as "2500元/月", and a null price falls back to the
					// subdistrict or to nothing.
					shareContent.append("#口袋房产#")
								.append(" ")
								.append("#")
								.append("租房")
								.append("# ")
								.append(mHouse.getTitle())
								.append(" ")
								.append(mHouse.getHouseTypeString() == null 
									? (mHouse.getFloor() == null ? "" : mHouse.getFloor()) 
									: mHouse.getHouseTypeString())
								.append(" ")
								.append(mHouse.getPrice() == null 
									? (mHouse.getSubdistrict() == null ? "" : mHouse.getSubdistrict()) 
									: mHouse.getPrice() + "元/月")
								.append(" 详情请看: " + mHouse.getLink());
										
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享房源");
					intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
					
					defaultStartActivity(Intent.createChooser(intent, "分享房源"));	
					
				}
			});
			
			// 拨号
			findViewById(R.id.ll_house_detail_footer_dial).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialUtil.showDial(DetailRentActivity.this, mHouse,R.id.ll_main);
				}
			});
			
			// 查看同楼盘其他房源按钮
			View otherHouses = findViewById(R.id.btn_rent_detail_other_houses);
			// Needs a non-blank community id other than "0"; otherwise the button is hidden and
			// gets no listener.
			if(!StringUtil.isBlank(mHouse.getSubdistrictId()) && !"0".equals(mHouse.getSubdistrictId())){
				otherHouses.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DetailRentActivity.this, SubDistrictHouseActivity.class);
						intent.putExtra("other_houses", "other_houses");
						intent.putExtra("id", mHouse.getSubdistrictId());
						intent.putExtra("title", mHouse.getSubdistrict());
						intent.putExtra("pic_url" , mHouse.getThumbImage());
						intent.putExtra("tag", mHouse.getHouseSubdistrictTag());
						intent.putExtra("location",mHouse.getLocation());
						intent.putExtra("city",mHouse.getCity());
						startActivity(intent);						
					}
				});
			}else{
				otherHouses.setVisibility(View.GONE);
			}
			
			// 点击楼盘地址跳转至地图
			findViewById(R.id.rl_rent_address).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailRentActivity.this, SubDistrictLocateMapActivity.class);
					// A listing without a location object sends none, and the map geocodes its name.
					intent.putExtra("location", mHouse.getLocation());
					intent.putExtra("city", mHouse.getCity());
					intent.putExtra("subdistrict", mHouse.getSubdistrict());
					startActivity(intent);
				}
			});

		
	}

	/**
	 * Order matters: the layout must exist before init looks up views, and init must assign mHouse
	 * and the loader before ensureContent uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_rent_detail);
		init();
		ensureContent();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the loader's images before the superclass tears the activity down.
		mAsyncImageLoader.recycle();
		super.onDestroy();
	}

}
