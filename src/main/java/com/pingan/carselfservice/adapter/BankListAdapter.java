/*
 * Adapts a JSON array of bank records to list rows. Each row shows a drawable chosen by the
 * record's lower-cased "bank_icon" name.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListAdapter extends BaseAdapter {

	private Context mContext;

	JSONArray mData;
	LayoutInflater mIinflate = null;
	private int mResourceID; // 列表项布局
	
	public BankListAdapter (Context ctx, JSONArray _data, int redId){
		mContext = ctx;
		mData = _data;
		mResourceID = redId;
		mIinflate = LayoutInflater.from(ctx);
	}
    @Override
    public int getCount() {
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
		Object item = null;
		try {
            // An out-of-range or failing lookup is printed, and null is returned instead of
            // throwing.
            item = mData.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		// The row layout's root must be a LinearLayout whose first child is an ImageView,
    		// because of the casts below.
    		convertView = mIinflate.inflate(mResourceID, null);
    	}
    	LinearLayout layout = (LinearLayout) convertView;
		ImageView image = (ImageView) layout.getChildAt(0);

		try {
			JSONObject obj = mData.getJSONObject(position);
			String imageName = obj.getString("bank_icon");
			imageName = imageName.toLowerCase();
			String PackageName = mContext.getPackageName();
			// For example, "Bank_X" becomes "bank_x" before lookup; getIdentifier returns 0 when
			// no drawable has that name.
			int imageId = mContext.getResources().getIdentifier(imageName, "drawable", PackageName);
			image.setImageResource(imageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return convertView;
    }
}
