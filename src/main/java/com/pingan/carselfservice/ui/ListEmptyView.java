/*
 * Creates a centred "empty list" message, adds it over the activity's content at full size, and
 * registers it as the list's empty view, so the ListView shows either itself or the message
 * depending on whether its adapter has items. Each call adds another TextView to the activity.
 */
package com.pingan.carselfservice.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;

public class ListEmptyView {
	
	public static void setListEmptyTextView(Activity activity, ListView list){
		TextView tv = new TextView(activity);
		tv.setText(R.string.ui_listemptyview_text);
		tv.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, which is why the size is set with COMPLEX_UNIT_PX.
		float size = activity.getResources().getDimension(R.dimen.ui_listemptyview_textSize);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		activity.addContentView(tv, params);
		list.setEmptyView(tv);
	}
}
