/*
 * Shows the user's current rescue orders in a pull-to-refresh list and lets them apply for road
 * rescue. The first rows come from the static ORDERDATA response. Pulling down, or returning from
 * RoadRescue with a result, calls querySalvationOrderInfo. Its NetWork reply reaches response(),
 * is posted to mHandler, and replaces the adapter's rows. Either apply-rescue button requests
 * rescue types, and a reply with code "00" is stored in RoadRescue.ROADRESCUEDATA before that
 * screen starts. When the list has no rows, the description panel is shown as its empty view.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.CurrentorderListAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.PullDownListView;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

/*当前保单*/
public class Currentorder extends Activity implements HttpDataHandler,
		PullDownListView.OnRefreshListioner {
	private Context mContext;
	private TextView mDecsContentTxt;
	private LinearLayout mDecsContentLayout;
	private Button mApplyRescueBtn;
	private ListView mListView;
	private PullDownListView mPullDownView;
	/**
	 * Static response read once by setListAdapter during startup; it is cast to PAHashMap, and
	 * null yields an empty list.
	 */
	public static Object ORDERDATA = null;
	private LinearLayout mHelpLayout;
	/**
	 * Created in setListAdapter and kept; later refreshes only swap its data, so it must exist
	 * before a query reply arrives.
	 */
	private CurrentorderListAdapter mCurrentAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content and views are set up only when AppISKill returns false; otherwise the view
		// fields stay null and no listeners are attached.
		if (!CSSApplication.AppISKill(Currentorder.this)) {
			setContentView(R.layout.main_currentorder);
			mContext = this;
			initView();
		}
	}

	private void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_currentorder_titlebar_contertext);
		titlebar.setRightText(R.string.main_currentorder_titlebar_righttext);
		// The title bar's right button reuses the in-page apply listener, so both request rescue
		// types.
		titlebar.showRight(applyRescueOnClickListener);
		titlebar.showLeft(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts Main as a new activity without finishing this one.
				Intent intent = new Intent(Currentorder.this, Main.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {

		initTitleBar();
		mHelpLayout = (LinearLayout) findViewById(R.id.main_currentorder_helpLayout);
		mDecsContentTxt = (TextView) findViewById(R.id.main_currentorder_decsContentTxt);
		mDecsContentLayout = (LinearLayout) findViewById(R.id.main_currentorder_decsContentLayout);
		mApplyRescueBtn = (Button) findViewById(R.id.main_currentorder_decsContent_applyRescue);
		mApplyRescueBtn.setOnClickListener(applyRescueOnClickListener);
		mPullDownView = (PullDownListView) findViewById(R.id.main_currentorder_pullDownListView);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;
		// The description layout doubles as the empty view, so it appears by itself whenever the
		// adapter has zero rows.
		mListView.setEmptyView(mDecsContentLayout);
		// Must run last, since it uses mListView, mHelpLayout and mDecsContentTxt assigned above.
		setListAdapter();
	}

	public void setListAdapter() {
		List<PAHashMap<String, Object>> dataList = null;

		// Rows live under map/packet/salvation_order_list, one per salvation_order_info entry; a
		// missing list becomes an empty one so the adapter never receives null.
		if (ORDERDATA != null)
			dataList = ((PAHashMap) ORDERDATA).getListByKey(
					"map/packet/salvation_order_list", "salvation_order_info");
		if (dataList == null)
			dataList = new ArrayList<PAHashMap<String, Object>>();
		// The help toggle is wired only when there are rows; with none, the panel stays up as the
		// empty view.
		if (dataList.size() > 0) {
			mHelpLayout.setOnClickListener(mHelpLayoutOnClickListener);
			mDecsContentTxt.setOnClickListener(mHelpLayoutOnClickListener);
		}
		mCurrentAdapter = new CurrentorderListAdapter(mContext, dataList,
				R.layout.main_currentorder_list);
		mListView.setAdapter(mCurrentAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries an Intent triggers a refresh, whatever the request or result
		// code; the header is set to its updating state before the query is sent.
		if (data != null) {
			mPullDownView.scrollToUpdate(true);
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener applyRescueOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
				// The reply comes back through response() with id RECEIVEROADSALVATIONTYPE.
				NetWork netWork = new NetWork(Currentorder.this);
				netWork.receiveRoadSalvationType();

		}
	};

	View.OnClickListener mHelpLayoutOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// The list can also change this layout's visibility as its empty view, so the toggle
			// reads the current visibility.
			if (mDecsContentLayout.getVisibility() == View.VISIBLE) {
				mDecsContentLayout.setVisibility(View.GONE);
			} else {
				mDecsContentLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onRefresh() {
		querySalvationOrderInfo();
	}

	public void querySalvationOrderInfo() {
		List<CarMarkInfo> carMarkList = UserInfo.instance().getCarMarkList();
		// entries of the form carMark:policyIds, separated by "|"
		String salvation_user_info_list = "";
		// Example: cars "A" with policyIds "p1" and "B" with "p2" build "A:p1|B:p2|", and the step
		// below drops the final bar to send "A:p1|B:p2"; with no cars an empty string is sent.
		for (CarMarkInfo object : carMarkList) {
			String carMark = object.carMark + ":" + object.policyIds + "|";
			salvation_user_info_list += carMark;
		}
		if (salvation_user_info_list.length() > 0) {
			salvation_user_info_list = salvation_user_info_list.substring(0,
					salvation_user_info_list.length() - 1);
		}
		NetWork mNetWork = new NetWork(this);
		// The progress dialog is turned off for this request; mHandler resets the pull-down header
		// once the reply arrives.
		mNetWork.setVisibilityProgressDialog(false);
		mNetWork.querySalvationOrderInfo(salvation_user_info_list,
				UserInfo.instance().certificateNo);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void response(int state, Object ReveiverObject,
			int urlHashCode, int connectID) {
		// Rescue-type replies are handled here directly and the state argument is not checked; a
		// code other than "00" does nothing.
		if (connectID == NetWork.RECEIVEROADSALVATIONTYPE) {
			if (((PAHashMap) ReveiverObject).getStringBykey("/packet/code")
					.equals("00")) {
				RoadRescue.ROADRESCUEDATA = ReveiverObject;
				Intent intent = new Intent();
				intent.setClass(mContext, RoadRescue.class);
				startActivityForResult(intent, 0);
			} 

		} else {
			// Every other id is posted to mHandler with the state in arg1 and the response in obj,
			// so the list is updated on the handler's thread.
			Message msg = mHandler.obtainMessage();
			msg.what = connectID;
			msg.arg1 = state;
			msg.obj = ReveiverObject;
			msg.sendToTarget();
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only QUERYSALVATIONORDERINFO is handled; other ids go straight to the base handler.
			switch (msg.what) {
			case NetWork.QUERYSALVATIONORDERINFO:
				// Called before the outcome is checked so the refresh header resets on both
				// success and failure.
				mPullDownView.onRefreshComplete();
				// A state of 0 is treated as success; any other value is turned into error
				// text.
				if (msg.arg1 == NetWork.NET_SUCCES) {
					recevierQuerySalvationOrderInfo(msg.obj);
				} else {
					String errorText = NetWork.getErrorText(mContext, msg.arg1);
					G.showToast(mContext, errorText, true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void recevierQuerySalvationOrderInfo(Object object) {

		PAHashMap<String, Object> mHashmap = (PAHashMap<String, Object>) object;
		// A server code of "00" replaces the adapter's rows; any other code shows /packet/error as
		// a toast and keeps the current rows.
		if (mHashmap.getStringBykey("/packet/code").equals("00")) {
			List<PAHashMap<String, Object>> dataList = mHashmap
					.getListByKey("map/packet/salvation_order_list",
							"salvation_order_info");
			if (dataList == null) {
				dataList = new ArrayList<PAHashMap<String, Object>>();
			} else {
				if (dataList.size() > 0) {
					mHelpLayout
							.setOnClickListener(mHelpLayoutOnClickListener);
					mDecsContentTxt
							.setOnClickListener(mHelpLayoutOnClickListener);
				}
			}
			// Reuses the adapter built in setListAdapter; notifyDataSetChanged redraws the list
			// and shows or hides the empty view.
			mCurrentAdapter.setData(dataList);
			mCurrentAdapter.notifyDataSetChanged();
		} else {
			String error = mHashmap.getStringBykey("/packet/error");
			G.showToast(mContext, error, true);
		}
	}
}
