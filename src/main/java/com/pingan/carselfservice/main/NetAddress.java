/*
 * Shows a grid of service-point categories and opens the list screen for them, either from a tap
 * or from a server reply. setGridAdapter builds one map per cell holding a drawable and a tag, and
 * a tap reads that tag and starts NetAddressList with it. Server replies enter through response,
 * which forwards them by connection ID to mResponseHandler. Its handleMessage calls one of the
 * receive methods, and each checks the reply code before starting NetAddressList with the parsed
 * items and a tag, or showing an error dialog.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.NetAddressGridAdapter;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetAddressNetHelper;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of service-point categories. A tap opens NetAddressList with the item's tag. HTTP results
 * arrive through response and open NetAddressList with the parsed list.
 */
public class NetAddress extends Activity implements HttpDataHandler {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * NETTAG is the extra key that carries a tag value to NetAddressList. The grid offers only
	 * ClaimsOutlets and Partner, and NETTAG_QUICKCLAIMSCENTER is sent only from the reply path.
	 */
	public static final String NETTAG = "netaddressTag";
	public static final String NETTAG_CLAIMSOUTLETS = "ClaimsOutlets";
	public static final String NETTAG_PARTNER = "Partner";
	public static final String NETTAG_QUICKCLAIMSCENTER = "QuickClaimsCenter";

	private Context mContext;

	private GridView mGrid;
	private NetAddressNetHelper mNetAddressNetHelper; // 接口请求关联类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill reports true, onCreate returns before the layout is set,
		// so no view, listener or mContext is prepared.
		if (CSSApplication.AppISKill(this)) {
			return;
		}
		setContentView(R.layout.main_netaddress);

		mContext = this;

		initView();
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_netaddress_titlebar_centerTxt);
	}

	public void initView() {

		initTitleBar();

		mGrid = (GridView) findViewById(R.id.main_netaddress_grid);
		mGrid.setOnItemClickListener(mGridOnItemClickListener);
		setGridAdapter();
	}

	AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast relies on every adapter item being a map from setGridAdapter with a "tag"
			// entry; a missing entry would throw on toString.
			String tag = ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get("tag").toString();
			Intent intent = new Intent(mContext, NetAddressList.class);
			intent.putExtra(NETTAG, tag);
			startActivity(intent);
		}
	};

	public void setGridAdapter() {
		// Cells appear in insertion order, ClaimsOutlets first and Partner second, and each cell's
		// tag alone decides what a tap opens.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("resId", R.drawable.main_netaddress_store_selector);
		map2.put("tag", NETTAG_CLAIMSOUTLETS);
		data.add(map2);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("resId", R.drawable.main_netaddress_partenr_selector);
		map1.put("tag", NETTAG_PARTNER);
		data.add(map1);

		NetAddressGridAdapter netAddressGridAdapter = new NetAddressGridAdapter(mContext, data);
		mGrid.setAdapter(netAddressGridAdapter);
	}

	@Override
	protected void onPause() {
		// The null check lets onPause run even when no request helper has been created.
		if (mNetAddressNetHelper != null) {
			mNetAddressNetHelper.unRegisterListeners();
		}
		super.onPause();
	}

	/**
	 * The Handler binds to the looper of the thread that builds the activity, so replies are
	 * handled on that thread, where activities are started and dialogs are shown.
	 */
	Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.GETPARTNERLL:
				receiveGetPartnerLl(msg.obj);
				break;
			case NetWork.QUERYCLAIMSOUTLETS:
				receiveQueryClaimsOutletsOrQuickClaimsCenter(msg.obj, NETTAG_CLAIMSOUTLETS);
				break;
			case NetWork.QUERYQUICKCLAIMSCENTER:
				receiveQueryClaimsOutletsOrQuickClaimsCenter(msg.obj, NETTAG_QUICKCLAIMSCENTER);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void response(int stafe, Object data, int urlHashCode, int connectID) {
		// The message is obtained before the ID is checked; for an unrecognised connectID it is
		// never sent and the reply is dropped.
		Message msg = mResponseHandler.obtainMessage();
		if (connectID == NetWork.GETPARTNERLL) { // 合作伙伴
			msg.what = NetWork.GETPARTNERLL;
			msg.obj = data;
			msg.sendToTarget();
		} else if (connectID == NetWork.QUERYCLAIMSOUTLETS) { // 查询出险网点
			msg.what = NetWork.QUERYCLAIMSOUTLETS;
			msg.obj = data;
			msg.sendToTarget();
		} else if (connectID == NetWork.QUERYQUICKCLAIMSCENTER) { // 快赔中心
			msg.what = NetWork.QUERYQUICKCLAIMSCENTER;
			msg.obj = data;
			msg.sendToTarget();
		}
	}

	public void receiveGetPartnerLl(Object data) { // 获取PARTNER列表
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) data;
		// Code "00" means success. The items under packet/partner_info_list, one per partner_info
		// element, go to NetAddressList as the "data" extra with the Partner tag. The cast assumes
		// the returned list is an ArrayList of Parcelable items.
		if (maps.getStringBykey("/packet/code").equals("00")) {
			List<PAHashMap<String, Object>> partnerData = maps.getListByKey("packet/partner_info_list", "partner_info");
			Intent intent = new Intent(mContext, NetAddressList.class);
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) partnerData);
			intent.putExtra(NETTAG, NETTAG_PARTNER);
			startActivity(intent);
		} else {
			String tips = maps.getStringBykey("/packet/error");
			// The server's error text is shown when present; a null or empty one falls back to the
			// network_service_error string.
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}

	/**
	 * Serves two reply types: netTag tells NetAddressList whether the service_info items are
	 * claims outlets or quick-claims centres, and otherwise the steps match receiveGetPartnerLl.
	 */
	public void receiveQueryClaimsOutletsOrQuickClaimsCenter(Object data, String netTag) { // 获取查询出险网点或快赔中心信息
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) data;
		if (maps.getStringBykey("/packet/code").equals("00")) {
			List<PAHashMap<String, Object>> claimsOutletsData = maps.getListByKey("packet/service_info_list", "service_info");
			Intent intent = new Intent(mContext, NetAddressList.class);
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) claimsOutletsData);
			intent.putExtra(NETTAG, netTag);
			startActivity(intent);
		} else {
			String tips = maps.getStringBykey("/packet/error");
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}

}
