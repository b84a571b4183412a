/*
 * Shows a help screen with a question list and a consult button. setFQLListAdapter fills the list
 * with five identical rows, and tapping any row opens IntimateOnlineDetail. The button places a
 * phone call to the number passed in the launching Intent or, when that is missing, a number from
 * string resources.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.HeadListViewAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.LableItem;
import com.pingan.carselfservice.ui.Titlebar2;

import java.util.ArrayList;
import java.util.List;

/*
 * 贴心在线
 */
public class IntimateOnline extends Activity {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private HeadListView mFQAList;
	private Button mConsultBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when AppISKill returns false.
		if (!CSSApplication.AppISKill(IntimateOnline.this)) {
			setContentView(R.layout.main_intimateonline);
			mContext = this;
			initView();
		}
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_intimateonline_titlebar_centerTxt);
	}

	public void initView() {
		initTitleBar();
		mFQAList = (HeadListView) findViewById(R.id.main_intimateonline_FQAList);
		mFQAList.setOnItemClickListener(mFQAListOnItemClickListener);
		mConsultBtn = (Button) findViewById(R.id.main_intimateonline_consultBtn);
		mConsultBtn.setOnClickListener(mConsultBtnOnClickListener);
		setFQLListAdapter();
	}

	public void setFQLListAdapter() {
		List<Object> items = new ArrayList<Object>();
		// Builds five rows with the same question text, each with its left label hidden and its
		// image shown.
		for (int i = 0; i < 5; i++) {
			LableItem item = new LableItem(mContext, "", "1、贴心在线是什么？");
			item.getLeftTextView().setVisibility(View.GONE);
			item.showImage();
			items.add(item);
		}
		HeadListViewAdapter mFQAListAdapter = new HeadListViewAdapter(mContext,
				items, mFQAList.isHeadExist());
		mFQAList.setAdapter(mFQAListAdapter);
		// Sizes the list from its child rows, so it has to follow setAdapter.
		G.setListViewHeightBasedOnChildren(mFQAList);
	}

	View.OnClickListener mConsultBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String injure_survey_user_tel = getIntent().getStringExtra(
					"injure_survey_user_tel");
			// A null or empty extra falls back to the phone_95511 string resource; an extra of
			// "123" dials "tel:123".
			if (injure_survey_user_tel == null
					|| injure_survey_user_tel.equals("")) {
				injure_survey_user_tel = getString(R.string.phone_95511);
			}
			// ACTION_CALL places the call at once rather than opening the dialer, and Android
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + injure_survey_user_tel));
			startActivity(intent);
		}
	};

	AdapterView.OnItemClickListener mFQAListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position is ignored, so every row opens the same detail screen.
			Intent intent = new Intent(mContext, IntimateOnlineDetail.class);
			startActivity(intent);
		}
	};

}
