/*
 * Adapts a HouseLists of up to four per-day house lists to an expandable list. Each non-empty day
 * becomes a group, headed "today", "three days", "week" or "other". getGroupCount packs the
 * indexes of the non-empty days into mGroupIndexToDay, and the other group and child methods read
 * mHouses through that array, so they depend on getGroupCount having run since the data last
 * changed. Child rows show price, address, area, facilities, contact, type, publish time, a
 * FinalBitmap-loaded thumbnail and a dial button. When enabled, a child row also shows a read,
 * favorite or unread icon from ReadUtil.
 */
package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.util.DialUtil;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.assistant.util.ReadUtil;
import com.braretix.mobile.assistant.widget.HouseLists;

import java.util.List;

import net.tsz.afinal.bitmap.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 房源列表适配器
 */
public class HouseExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed by day: 0 today, 1 three days, 2 week, 3 other, matching the headers in
	 * getGroupView.
	 */
	private HouseLists mHouses;

	private Context mContext;

	private LayoutInflater mInflater;

	private AsyncImageLoader mAsyncImageLoader;

	/**
	 * Maps a visible group position to a day index in mHouses; -1 marks an unused slot. Its length
	 * of four limits mHouses to at most four non-empty days.
	 */
	private int[] mGroupIndexToDay = { -1, -1, -1, -1 };
	/**
	 * True by default; the second constructor can turn it off, which hides the flag icon on every
	 * child row.
	 */
	private boolean mShowFlag = true;
	private ReadUtil mReadUtil;
	/**
	 * Shared by all rows. The config's loading bitmap is the placeholder shown while each
	 * thumbnail downloads.
	 */
	FinalBitmap finalBitmap;
	BitmapDisplayConfig config;
	
	public HouseExpandableAdapter(Context context, HouseLists houses) {
		mContext = context;
		mHouses = houses;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mReadUtil = ReadUtil.getInstance(context);
		//图片加载
		initFinalBitmap();
	}

	public HouseExpandableAdapter(Context context, HouseLists houses, boolean needToShowReadFlag) {
		mContext = context;
		mHouses = houses;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAsyncImageLoader = new AsyncImageLoader();
		mReadUtil = ReadUtil.getInstance(context);
		mShowFlag = needToShowReadFlag;
		//图片加载
		initFinalBitmap();
	}

	private void initFinalBitmap() {
		finalBitmap = FinalBitmap.create(mContext);//初始化
		
		config = new BitmapDisplayConfig(); 
		config.setAnimationType(1);  
		// Decoded once per adapter and reused as the placeholder for every row.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_house_image_bg); // 加载图片
		// 默认显示图片
		config.setLoadingBitmap(bmp);
	}
	
	/**
	 * Clears the HouseLists object passed in, which the caller also holds, then redraws the list
	 * as empty.
	 */
	public void clearData(){
		mHouses.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getLists(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group. hasStableIds still returns true because the group id,
		// the day index, keeps them apart.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final View rowView;

		// Any house type other than HOUSE_BUY counts as rent. This picks both the row layout and
		// whether the rent price or the total price is shown.
		boolean isRent = AssistantAppConstant.CURRENT_HOUSE_TYPE != AssistantAppConstant.HOUSE_BUY;

		ChildViewHolder holder;
		if (convertView == null) {
			rowView = mInflater.inflate(isRent ? R.layout.house_rent_list_child_item : R.layout.house_buy_list_child_item, null);
			holder = new ChildViewHolder();
			holder.ivDial = (ImageView) rowView.findViewById(R.id.iv_house_list_item_dial);
			holder.ivFlag = (ImageView) rowView.findViewById(R.id.iv_house_list_item_flag);
			holder.ivPic = (ImageView) rowView.findViewById(R.id.iv_house_list_item_pic);
			holder.tvAddress = (TextView) rowView.findViewById(R.id.tv_house_list_item_address);
			holder.tvArea = (TextView) rowView.findViewById(R.id.tv_house_list_item_area);
			holder.tvDate = (TextView) rowView.findViewById(R.id.tv_house_list_item_time);
			holder.tvPrice = (TextView) rowView.findViewById(R.id.tv_house_list_item_price);
			holder.tvDescription = (TextView) rowView.findViewById(R.id.tv_house_list_item_description);			
			holder.tvType = (TextView) rowView.findViewById(R.id.tv_house_list_item_type);
			holder.tvName = (TextView) rowView.findViewById(R.id.tv_house_list_item_name);
			
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ChildViewHolder) rowView.getTag();
		}

		final HouseBean house = (HouseBean) getChild(groupPosition, childPosition);

		//价格
		holder.tvPrice.setText(HouseInfoUtil.parsePrice(mContext, isRent ? house.getPrice() : house.getTotalPrice()));
		//地址
		holder.tvAddress.setText(house.getSubdistrict());
		//面积
		if("0".equals(house.getArea())){
			// An area of exactly "0" hides the field. The other branch sets it visible again
			// because a recycled row may have been hidden before.
			holder.tvArea.setVisibility(View.GONE);
		}else{
			holder.tvArea.setVisibility(View.VISIBLE);
			holder.tvArea.setText(HouseInfoUtil.parseArea(mContext, house.getArea()));
		}
		//配套设施
		holder.tvDescription.setText(house.getFacilities());
		//联系人
		holder.tvName.setText(house.getContacts());
		//类型
		holder.tvType.setText(house.getHouseTypeString());
		//更新时间
		holder.tvDate.setText(HouseInfoUtil.parsePublish(mContext, house.getPublish()));
		//缩小图片加载
		String uri =  house.getThumbImage();
		int defaultWidth = holder.ivPic.getWidth();
		int defaultHeight = holder.ivPic.getHeight();
		//加载图片
		finalBitmap.display(holder.ivPic, uri, config );
		// Set again on every bind so the click dials the house now in this row, not the one the
		// recycled view showed earlier.
		holder.ivDial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialUtil.showDial(mContext, house, R.id.house_list_layout);
			}
		});
		// The flag state is looked up by the house's id. A state other than the three handled ones
		// leaves the icon as the recycled row had it.
		if (mShowFlag)
			switch (mReadUtil.getState(Integer.valueOf(house.getId()))) {
			case ReadUtil.FLAG_READ:
				holder.ivFlag.setVisibility(View.INVISIBLE);
				break;
			case ReadUtil.FLAG_FAVORITE:
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setImageResource(R.drawable.icon_favorited);
				break;
			case ReadUtil.FLAG_UNREAD:
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setImageResource(R.drawable.icon_unread);
				break;
			}
		else
			holder.ivFlag.setVisibility(View.GONE);
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int day = mGroupIndexToDay[groupPosition];
		// A slot still at -1 reports no children, so a group position with no mapping is never
		// read from mHouses.
		return day == -1 ? 0 : getLists(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		int day = mGroupIndexToDay[groupPosition];
		// Returns Integer 0 for an unmapped slot, and the day's list otherwise.
		return day == -1 ? 0 : getLists(groupPosition);
	}

	@Override
	public int getGroupCount() {
		int groupCount = 0;
		// Example: day sizes [3, 0, 5, 0] write 0 and 2 into slots 0 and 1 and return 2, so group
		// 1 reads day 2 and is headed "week". Slots at or beyond the count are not rewritten.
		for (int i = 0; i < mHouses.size(); i++) {
			if (mHouses.get(i).size() != 0)
				mGroupIndexToDay[groupCount++] = i;
		}
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The day bucket, so an expanded group follows its day when the packed positions shift.
		return mGroupIndexToDay[groupPosition];
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (null == rowView) {
			rowView = mInflater.inflate(R.layout.list_section, null);
		}
		TextView rowTextView = (TextView) rowView.findViewById(R.id.tv_section);

		int rid = 0;
		// Reads the day through the same mapping that getGroupCount filled, so the header matches
		// the children shown under it.
		switch (mGroupIndexToDay[groupPosition]) {
		case 0:
			rid = R.string.today;
			break;
		case 1:
			rid = R.string.three_day;
			break;
		case 2:
			rid = R.string.week;
			break;
		case 3:
			rid = R.string.other;
			break;
		}
		rowTextView.setText(rid);
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Releases only the AsyncImageLoader. Thumbnails here go through FinalBitmap, which this
	 * method does not touch.
	 */
	public void stopAndRecycle() {
		mAsyncImageLoader.recycle();
	}

	/**
	 * Translates a visible group position to its day list. It expects a mapped slot, since -1 is
	 * not a valid index into mHouses.
	 */
	private List<HouseBean> getLists(int groupPosition) {
		int day = mGroupIndexToDay[groupPosition];
		return mHouses.get(day);
	}

	/**
	 * One holder per inflated child row, stored in the row's tag so getChildView can skip the
	 * findViewById calls on reuse.
	 */
	static class ChildViewHolder {
		ImageView ivPic;
		TextView tvPrice;
		TextView tvAddress;
		TextView tvDescription;
		TextView tvArea;
		TextView tvDate;
		ImageView ivDial;
		ImageView ivFlag;
		ImageView ivAgent;
		TextView tvType;
		TextView tvName;
	}
}
