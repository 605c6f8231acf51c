package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a JSON object holding a "total" count and an "entry" array of comments.
 */
public class SubDistrictCommentAdapter extends BaseAdapter {

    private Context mContext;
    private JSONObject mJsonObject;

    public SubDistrictCommentAdapter(Context context, JSONObject jsonObject) {
        mContext = context;
        mJsonObject = jsonObject;
    }

    /**
     * A missing "total" or "entry" gives zero rows; a "total" past the length of "entry" gives the
     * rows "entry" holds.
     */
    public int getCount() {
        int total = 0;
        try {
            total = Math.min(mJsonObject.getInt("total"), mJsonObject.getJSONArray("entry").length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Returns null when "entry" is missing or position is past its end.
     */
    public Object getItem(int position) {
        JSONObject object = null;
        try {
            object = mJsonObject.getJSONArray("entry").getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are looked up on every bind, since no holder is kept.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.comment_item, null);
        }

        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_comment_item_date);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_comment_item_content);

        JSONObject obj = (JSONObject) getItem(position);
        // Keeps the first 10 characters of "publish", for example "2012-05-01 10:00" becomes
        // "2012-05-01". A shorter value is shown whole, and a missing field shows empty.
        String publish = obj.optString("publish");
        tvDate.setText(publish.substring(0, Math.min(10, publish.length())));
        tvContent.setText(obj.optString("content"));

        return convertView;
    }

}
