/*
 * Lists the claim cases that need material supplements, read from the static DATALIST set before
 * launch, and opens MaterialSupplementInfo for a tapped case. Cases are the case_info entries
 * under map/packet/case_info_list, and a prepared empty view shows when there are none. A tap
 * needs a mounted SD card and passes the chosen row through MaterialSupplementInfo.DATALIST, not
 * through the intent.
 */
package com.pingan.carselfservice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.MaterialSupplementListAdapter;
import com.pingan.carselfservice.global.ExternalStorageState;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料补录列表
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class MaterialSupplementList extends Activity implements HttpDataHandler {

	private Context mContext = null;
	private ListView mList = null;
	public static Object DATALIST = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill returns true, the layout and list are not set up.
		if (!CSSApplication.AppISKill(this)) {
			mContext = this;
			setContentView(R.layout.main_materialsupplementlist);
			initView();
		}
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_materialsupplementlist_titlebar_centerTxt);
	}

	public void initView() {
		initTitleBar();

		mList = (ListView) findViewById(R.id.main_materialsupplementlist_list);

		// The empty view's text is set before it is attached, so an empty list shows the no-data
		// message.
		View empView = findViewById(R.id.listView_emptyview);
		((TextView) empView.findViewById(R.id.listview_emptyView_contnetTxt))
				.setText(R.string.main_materialsupplementlist_list_listView_empText);

		mList.setEmptyView(empView);// 为List容器添加Emptyview,显示无数据

		setListAdapter();
	}

	public void setListAdapter() {
		List<PAHashMap<String, Object>> data = null;
		// When DATALIST is null or the path is missing, an empty list is used, so the adapter
		// never gets null.
		if (DATALIST != null) {
			data = ((PAHashMap<String, Object>) DATALIST).getListByKey(
					"map/packet/case_info_list", "case_info");
		}

		if (data == null) {
			data = new ArrayList<PAHashMap<String, Object>>();
		}

		MaterialSupplementListAdapter materialSupplementListAdapter = new MaterialSupplementListAdapter(
				mContext, data, R.layout.main_materialsupplementlist_adapter_item);

		mList.setAdapter(materialSupplementListAdapter);

		mList.setOnItemClickListener(mListOnItemClickListener);
	}

	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long id) {

			if (ExternalStorageState.IsSdcardMounted()) {// SD卡已挂载

				// Uses the adapter position arg2. The row must be stored in
				// MaterialSupplementInfo.DATALIST before startActivity, because that screen reads
				// it in onCreate.
				PAHashMap<String, Object> data = ((PAHashMap<String, Object>) arg0.getAdapter().getItem(arg2));

				MaterialSupplementInfo.DATALIST = data;

				Intent intent = new Intent(mContext, MaterialSupplementInfo.class);
				startActivity(intent);
			} else {
				TipsDialog
						.showDialog(mContext,
								TipsDialog.TIPSDIALOG_ALERT_SDCARDNOTAVAILABLE);
			}
		}
	};

	Handler	mResponseHandler	= new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};


	@Override
	public void response(int state, Object paHashMap, int urlHashCode,
						 int connectId) {

		mResponseHandler.obtainMessage();

	}
}
