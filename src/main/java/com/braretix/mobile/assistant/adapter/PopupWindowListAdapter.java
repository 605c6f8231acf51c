/*
 * Backs a list in a search-condition popup with a fixed array of option strings, one text row per
 * option; getView reuses rows and only rewrites their text, so the array passed in must not be
 * null.
 */
package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;

/**
 * 搜索条件弹出框的列表，每行显示一个选项
 */
public class PopupWindowListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mItems;

    public PopupWindowListAdapter(Context context, String[] items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public int getCount() {
        return mItems.length;
    }

    public Object getItem(int position) {
        return mItems[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false lets the row take its layout params from the list without
            // adding it to the list here; the list attaches it itself.
            convertView = mInflater.inflate(R.layout.dialog_popup_window_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_popup_window_item)).setText(mItems[position]);
        return convertView;
    }
}
