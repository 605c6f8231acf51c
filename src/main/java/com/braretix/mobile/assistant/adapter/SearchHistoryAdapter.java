/*
 * Shows saved searches, one row per SearchHistoryBean, reusing rows through a ViewHolder kept in
 * the row's tag. Each optional search field (area, district, price, room type, house type, city)
 * is shown only when it is not blank, while the keyword always shows, falling back to a fixed
 * label. The search time is turned into text through two TimeUtil calls.
 */
package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.domain.SearchHistoryBean;
import com.braretix.mobile.assistant.util.TimeUtil;
import com.braretix.mobile.common.util.StringUtil;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SearchHistoryBean> mData;
    private Context mContext;

    public SearchHistoryAdapter(Context context, List<SearchHistoryBean> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mData = data;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // Uses the bean's own id rather than the position, so the id stays with the saved search
        // when rows shift.
        return mData.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when none is passed in for reuse; its eight text views are
        // stored in a holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_history_item, null);

            holder = new ViewHolder();
            holder.tvCity = (TextView) convertView.findViewById(R.id.tv_search_history_item_city);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tv_search_history_item_area);
            holder.tvKeyWord = (TextView) convertView.findViewById(R.id.tv_search_history_item_keyword);
            holder.tvDistrict = (TextView) convertView.findViewById(R.id.tv_search_history_item_district);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_search_history_item_price);
            holder.tvRoomtype = (TextView) convertView.findViewById(R.id.tv_search_history_item_roomtype);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_search_history_item_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_search_history_item_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchHistoryBean bean = mData.get(position);

        // Each optional field below follows one rule: hidden when StringUtil.isBlank holds,
        // otherwise made visible and filled. Both branches set visibility because a reused row may
        // keep a view hidden from an earlier search.
        if (StringUtil.isBlank(bean.getSearchArea())) {
            holder.tvArea.setVisibility(View.GONE);
        } else {
            holder.tvArea.setVisibility(View.VISIBLE);
            holder.tvArea.setText(bean.getSearchArea());
        }
        if (StringUtil.isBlank(bean.getSearchDistrict())) {
            holder.tvDistrict.setVisibility(View.GONE);
        } else {
            holder.tvDistrict.setVisibility(View.VISIBLE);
            holder.tvDistrict.setText(bean.getSearchDistrict());
        }
        if (StringUtil.isBlank(bean.getSearchPrice())) {
            holder.tvPrice.setVisibility(View.GONE);
        } else {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(bean.getSearchPrice());
        }
        if (StringUtil.isBlank(bean.getSearchRoomtype())) {
            holder.tvRoomtype.setVisibility(View.GONE);
        } else {
            holder.tvRoomtype.setVisibility(View.VISIBLE);
            holder.tvRoomtype.setText(bean.getSearchRoomtype());
        }
        if (StringUtil.isBlank(bean.getSearchHouseType())) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(bean.getSearchHouseType());
        }
        if (StringUtil.isBlank(bean.getSearchCity())) {
            holder.tvCity.setVisibility(View.GONE);
        } else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(bean.getSearchCity());
        }
        // The keyword view is never hidden; a blank keyword shows the fixed label instead.
        if (StringUtil.isBlank(bean.getSearchKeyword())) {
            holder.tvKeyWord.setText("[全部]");
        } else {
            holder.tvKeyWord.setText(bean.getSearchKeyword());
        }
        System.out.println(bean.getSearchTime() + "");

        // The stored search time goes through TimeUtil.MillsBeforeNow, and that result is
        // formatted by TimeUtil.TimeBeforeNow with this adapter's context.
        holder.tvTime.setText(TimeUtil.TimeBeforeNow(mContext, TimeUtil.MillsBeforeNow(bean.getSearchTime())));

        return convertView;
    }

    /**
     * Views of one row, looked up once per inflated row.
     */
    static class ViewHolder {
        TextView tvCity;
        TextView tvArea;
        TextView tvKeyWord;
        TextView tvDistrict;
        TextView tvPrice;
        TextView tvRoomtype;
        TextView tvType;
        TextView tvTime;
    }

}
