/*
 * Shows a list of three companion apps and, on a tap, either starts the chosen app or offers to
 * fetch it. onCreate sets up the title bar and the list, and setListAdapter fills the three
 * APPInfo records and attaches the click listener. The listener maps a row position to one record
 * and passes it to jumpMoreApp. jumpMoreApp checks whether that package is installed, launching
 * its entry activity if so, and otherwise asks before downloadApp opens the record's link.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.MoreAppListAdapter;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.util.APPInfo;
import com.pingan.carselfservice.util.SpanAPK;

public class MoreApp extends Activity {

	private Context mContext;
	private ListView mList;

	/**
	 * These are built in setListAdapter and read by the click listener, so they stay null until
	 * that method has run.
	 */
	private APPInfo mAppInfoChexian;
	private APPInfo mAppInfoSuixing;
	private APPInfo mAppInfoShangcheng;

	public static Object DATALIST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_moreapp);

		mContext = this;

		initTitleBar();
		initListView();
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_moreapp_titlebar_centerTxt);
	}

	public void initListView() {
		mList = (ListView) findViewById(R.id.main_materialsupplementlist_list);

		setListAdapter();
	}

	public void setListAdapter() {
		// Each record holds the package to detect, the entry activity class to launch when it is
		// found, and the link to open when it is missing.
		mAppInfoChexian = new APPInfo();
		mAppInfoChexian.app_package = "com.pingan.carinsure";
		mAppInfoChexian.app_package_main = "com.pingan.carinsure.activity.LoadingActivity";
		mAppInfoChexian.app_link = "https://download.example/xinqudao/chanxian/carinsure_android.apk";

		mAppInfoSuixing = new APPInfo();
		mAppInfoSuixing.app_package = "com.yeetouch.pingan.abc";
		mAppInfoSuixing.app_package_main = "com.yeetouch.pingan.first.KaijiAct";
		mAppInfoSuixing.app_link = "https://www.carservice.example/car_owner_service/download_index/get_android_apk?popularize=1";

		mAppInfoShangcheng = new APPInfo();
		mAppInfoShangcheng.app_package = "com.pingan.insurance.uncar";
		mAppInfoShangcheng.app_package_main = "com.pingan.insurance.uncar.activity.LoadingActivity";
		mAppInfoShangcheng.app_link = "https://download.example/insurance/shop_android.apk";

		// 定义适配器
		MoreAppListAdapter maListAdapter = new MoreAppListAdapter(this);
		// The adapter gets only the activity, not these records, so the rows it shows must line up
		// with the positions handled in mListOnItemClickListener.
		mList.setAdapter(maListAdapter);
		mList.setOnItemClickListener(mListOnItemClickListener);
	}

	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// Position 0 uses mAppInfoChexian, 1 uses mAppInfoShangcheng and 2 uses
			// mAppInfoSuixing; any other position does nothing.
			if (index == 0) {
				moreAppChexian();
			}
			if (index == 1) {
				jumpMoreApp(mAppInfoShangcheng);
			}
			if (index == 2) {
				moreAppSuiXing();
			}
		}
	};

	public void moreAppChexian() {
		jumpMoreApp(mAppInfoChexian);
	}

	public void moreAppSuiXing() {
		jumpMoreApp(mAppInfoSuixing);
	}

	/*
	 * 已安装则启动第三方应用，否则提示下载
	 */
	public void jumpMoreApp(final APPInfo appInfo) {
		if (SpanAPK.detectionAPK(mContext, appInfo.app_package)) {// 检测第三方应用是否存在
			SpanAPK.spanActivity(mContext, appInfo.app_package, appInfo.app_package_main);
		} else {// 未安装第三方应用，请下载
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_moreapp_installAppDialog_message);
			// A null listener makes the negative button only close the dialog.
			dialog.setNegativeButton(R.string.tipsdialog_Negative, null);
			// appInfo is final so this listener can still read its link when the button is
			// pressed, after jumpMoreApp has returned.
			dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					downloadApp(appInfo.app_link);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 下载应用，设置应用下载路径
	 * 
	 * @param address
	 *            应用下载地址，对别 网页 方式跳转到 浏览器
	 */
	public void downloadApp(String address) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The address becomes the intent's data URI, so its scheme decides which apps can handle
		// it.
		Uri content_url = Uri.parse(address);
		intent.setData(content_url);
		// This pins the intent to the stock browser component. On a device without that component,
		// the pin is dropped so any app that can view the link opens it.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		// resolveActivity returns null when no installed activity matches the pinned component,
		// and clearing the component makes the intent implicit again.
		if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setComponent(null);
		}
		mContext.startActivity(intent);
	}
}
