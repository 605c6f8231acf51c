/*
 * Backs a menu list with FunctionMenuItem objects, showing each item's text in a menu_list_item
 * row. Rows are reused: a new row stores its TextView in a holder tag, and a recycled row takes
 * the holder back from that tag.
 */
package com.braretix.mobile.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.domain.FunctionMenuItem;

import java.util.List;

public class FunctionMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FunctionMenuItem> viewItems;

    public FunctionMenuAdapter(Context context, List<FunctionMenuItem> list) {
    	// The caller's list is stored as given, so the caller's later changes show once the list
    	// view refreshes.
    	this.viewItems = list;
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() 
    {
        return viewItems.size();
    }

    public Object getItem(int position) 
    {
        return viewItems.get(position);
    }

    public long getItemId(int position) 
    {
        // The row id comes from the item itself. A null entry throws here, whereas getView allows
        // one.
        return  viewItems.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewItemHolder holder;

        if (null == convertView) {
            // Inflated without a parent; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.menu_list_item, null);
            holder = new ViewItemHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.item_title);
           
            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder)convertView.getTag();
        }

        FunctionMenuItem vi =  viewItems.get(position);

        // A null item leaves a recycled row showing the text of the item it held before.
        if (vi != null) {
            holder.textView.setText(vi.getText());
        }

        return convertView;
    }

    private class ViewItemHolder {
        TextView textView;
    }
}
