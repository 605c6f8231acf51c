/*
 * Shows a list of house listings, one row per HouseBean, choosing a buy-style or rent-style row
 * layout from the global AssistantAppConstant.CURRENT_HOUSE_TYPE each time a row is built. getView
 * reuses rows through a ChildViewHolder kept in the row's tag, fills text from HouseInfoUtil
 * helpers, wires a dial button to DialUtil, and asks an AsyncImageLoader for the thumbnail. The
 * loader's callback finds the image view by its URL tag, so a late image only lands on a row still
 * showing that URL.
 */
package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.file.AsyncImageLoader;
import com.braretix.mobile.assistant.util.DialUtil;
import com.braretix.mobile.assistant.util.HouseInfoUtil;
import com.braretix.mobile.common.file.ImageCallback;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so clearData empties the caller's own list, and changes made elsewhere
     * show only after notifyDataSetChanged.
     */
    private List<HouseBean> mHouses;
    private LayoutInflater mInflater;
    /**
     * One loader for the adapter's lifetime; clearData and recycleBitmap both call recycle on it.
     */
    private AsyncImageLoader mAsyncImageLoader;

    public HouseListAdapter(Context context, List<HouseBean> houses) {
        mContext = context;
        mHouses = houses;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAsyncImageLoader = new AsyncImageLoader();
    }

    /**
     * The list is emptied and notified before the loader is recycled, so the list view stops
     * asking for rows before the loader is recycled.
     */
    public void clearData() {
        mHouses.clear();
        notifyDataSetChanged();
        mAsyncImageLoader.recycle();
    }

    public int getCount() {
        return mHouses.size();
    }

    public Object getItem(int position) {
        return mHouses.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not follow a house when the list changes.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        // house type 0 means buying, anything else renting
        boolean isBuy = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY;
        ChildViewHolder holder = null;
        // A new row is inflated only when there is none to reuse; its looked-up views go into a
        // holder stored as the tag, so reused rows skip the findViewById calls.
        if (convertView == null) {
            if (isBuy) {
                convertView = mInflater.inflate(R.layout.house_buy_list_child_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.house_rent_list_child_item, null);
            }

            holder = new ChildViewHolder();

            holder.ivDial = (ImageView) convertView.findViewById(R.id.iv_house_list_item_dial);
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.iv_house_list_item_flag);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_house_list_item_pic);

            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_house_list_item_address);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tv_house_list_item_area);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_house_list_item_time);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_house_list_item_price);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_house_list_item_description);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_house_list_item_type);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_house_list_item_name);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final HouseBean house = (HouseBean) getItem(position);

        // price
        holder.tvPrice.setText(HouseInfoUtil.parsePrice(mContext, isBuy ? house.getTotalPrice() : house.getPrice()));

        // A new listener is set on every bind so that a reused row dials the house it now shows,
        // not the one it was first built for.
        holder.ivDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialUtil.showDial(mContext, house, R.id.iv_house_list_item_dial);
            }
        });

        // Comunity name
        holder.tvAddress.setText(house.getSubdistrict());

        // area
        if (("0").equals(house.getArea())) {
            // Visibility is set on both branches because a reused row may still have the area
            // hidden from an earlier house whose area was "0".
            holder.tvArea.setVisibility(View.GONE);
        } else {
            holder.tvArea.setVisibility(View.VISIBLE);
            holder.tvArea.setText(HouseInfoUtil.parseArea(mContext, house.getArea()));
        }

        // type
        holder.tvDescription.setText(house.getFacilities());
        holder.tvName.setText(house.getContacts());
        holder.tvType.setText(house.getHouseTypeString());

        // update time
        holder.tvDate.setText(HouseInfoUtil.parsePublish(mContext, house.getPublish()));
        // image
        String imgUrl = house.getThumbImage();
        // A freshly inflated row has not been laid out yet, so these read 0 on its first bind.
        int width = holder.ivPic.getWidth();
        int height = holder.ivPic.getHeight();
        // The URL tag ties the view to this image; if the row is reused for another URL before
        // loading ends, the tag no longer matches.
        holder.ivPic.setTag(imgUrl);

        Bitmap cachedImage = mAsyncImageLoader.loadBitmap(imgUrl, width, height, new ImageCallback() {

            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // Find view
                ImageView imageView = (ImageView) parent.findViewWithTag(imageUrl);
                // Null when no view in the list still carries this URL, in which case the loaded
                // bitmap is not shown anywhere.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, mContext, R.drawable.list_house_image_bg);
        holder.ivPic.setImageBitmap(cachedImage);

        // The flag is hidden for every row.
        holder.ivFlag.setVisibility(View.GONE);

        return convertView;
    }

    @Deprecated
    public void recycleBitmap() {
        mAsyncImageLoader.recycle();
    }

    /**
     * Holds a row's views; tvSection is never looked up in getView.
     */
    static class ChildViewHolder {
        TextView tvSection;
        TextView tvAddress;
        TextView tvArea;
        TextView tvDate;
        TextView tvPrice;
        TextView tvDescription;
        TextView tvType;
        TextView tvName;

        ImageView ivFlag;
        ImageView ivDial;
        ImageView ivPic;
    }

}
