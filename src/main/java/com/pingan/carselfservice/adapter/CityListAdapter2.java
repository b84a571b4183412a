/*
 * Shows a flat list that mixes province header rows and city rows. The "item_type" value of each
 * map picks the layout and the text key. updateData swaps in a new list and redraws.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;

import java.util.HashMap;
import java.util.List;

public class CityListAdapter2 extends BaseAdapter {

    private Context mContext;

    List<HashMap<String, Object>> mData;

    public CityListAdapter2(Context ctx, List<HashMap<String, Object>> _data) {
        mContext = ctx;
        mData = _data;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void updateData(List<HashMap<String, Object>> _data) {
        mData = _data;
        notifyDataSetChanged();
    }

    /**
     * Never reuses the recycled view; every call inflates a fresh row.
     */
    public View getView(int position, View nullView, ViewGroup parent) {

        View convertView;
        HashMap<String, Object> map = mData.get(position);
        String text;
        // Every map needs an "item_type" entry. Any value other than "item_type_city" is drawn as
        // a province header.
        if (map.get("item_type").toString().equals("item_type_city")) {
            text = map.get("city_name").toString();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_citylist_adapter_city,
                    null);
        } else {
            text = map.get("province_name").toString();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.main_citylist_adapter_province, null);
            // Only province header rows are marked disabled; city rows keep the default.
            convertView.setEnabled(false);
        }
        // Both row layouts must contain a TextView with id text1.
        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        text1.setText(text);
        return convertView;
    }
}
