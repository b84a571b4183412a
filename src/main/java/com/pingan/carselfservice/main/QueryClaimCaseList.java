/*
 * Lists the user's reported claim cases and opens the detail screen for a tapped case. The list
 * data is read from the static QUERYCLAIMCASELISTDATA when the adapter is set up. setListAdapter
 * pulls the case_info entries out of it and hands them to QueryClaimCaseListAdapter, and when
 * nothing is found the list shows its empty view. Tapping an item passes that item's reportId and
 * policyId to QueryClaimCaseInfoNew as intent extras.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.QueryClaimCaseListAdapter;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 车险报案查勘进度：报案列表界面
 * 
 * 
 */
public class QueryClaimCaseList extends Activity implements HttpDataHandler {

	private Context mContext;
	private ListView mList;

	/** 查勘进度列表数据 */
	public static Object QUERYCLAIMCASELISTDATA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when CSSApplication.AppISKill returns false; otherwise the activity gets
		// no content view and no list.
		if (!CSSApplication.AppISKill(this)) {
			this.mContext = this;
			this.setContentView(R.layout.main_queryclaimcaselist);
			this.initView();
		}
	}

	/**
	 * <p>
	 * 初始化顶部Title栏
	 */
	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) this.findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_queryclaimcaselist_titlebar_centerTxt);
	}

	public void initView() {
		this.initTitleBar();
		this.mList = (ListView) this
				.findViewById(R.id.main_queryclaimcaselist_list);

		View empView = this.findViewById(R.id.listView_emptyview);

		TextView cont = (TextView) empView
				.findViewById(R.id.listview_emptyView_contnetTxt);
		cont.setText(R.string.main_queryclaimcaselist_list_listView_empText);

		// The ListView shows this empty-text view whenever the adapter has no items.
		this.mList.setEmptyView(empView);

		this.setListAdapter();
	}

	/**
	 * <p>
	 * 设置查勘进度列表数据适配器
	 * 
	 */
	public void setListAdapter() {
		List<PAHashMap<String, Object>> data = null;
		if (QueryClaimCaseList.QUERYCLAIMCASELISTDATA != null) {
			PAHashMap<String, Object> map = (PAHashMap<String, Object>) QueryClaimCaseList.QUERYCLAIMCASELISTDATA;
			// The path "map/packet/case_info_list" with the item key "case_info" selects the case
			// entries, and a null result falls back to the empty list below.
			data = map.getListByKey("map/packet/case_info_list", "case_info");
		}
		if (data == null) {
			data = new ArrayList<PAHashMap<String, Object>>();
		}
		QueryClaimCaseListAdapter queryClaimCaseListAdapter = new QueryClaimCaseListAdapter(
				this.mContext, data,
				R.layout.main_queryclaimcaselist_adapter_item);
		this.mList.setAdapter(queryClaimCaseListAdapter);
		this.mList.setOnItemClickListener(this.mListOnItemClickListener);
	}

	/**
	 * Built from the adapter's item map at the tapped position, so the keys read here must exist
	 * in the list data.
	 */
	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter t_a = parent.getAdapter();
			@SuppressWarnings("unchecked")
			PAHashMap<String, Object> map = (PAHashMap<String, Object>) t_a
					.getItem(position);
			Intent intent = new Intent(QueryClaimCaseList.this.mContext,
					QueryClaimCaseInfoNew.class);
			// These extra keys must match the names QueryClaimCaseInfoNew reads in initData.
			intent.putExtra("reportId", map.get("reportId").toString());	
			intent.putExtra("policyId", map.get("policyId").toString());
			QueryClaimCaseList.this.startActivity(intent);
		}
	};

	/* 使用Handler向Activity发送消息 */
	Handler mResponseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void response(int state, Object result, int urlHashCode, int connectId) {
		this.mResponseHandler.obtainMessage();
	}
}
