/*
 * Shows the detail page for a help question: it sets the title bar text and fills the title and
 * content views from fixed strings.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.ui.Titlebar2;

/*
 * 贴心在线详细
 */
public class IntimateOnlineDetail extends Activity {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are set only when AppISKill returns false.
		if (!CSSApplication.AppISKill(IntimateOnlineDetail.this)) {
			setContentView(R.layout.main_intimateonlinedetail);
			mContext = this;
			initView();
		}
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_intimateonlinedetail_titlebar_centerTxt);
	}

	public void initView() {
		initTitleBar();
		String titleText = "一、贴心在线是什么";
		// The three items are separated by newlines, so the text view shows each on its own line.
		String contentText = ".连线医疗砖家进行咨询\n.发起约谈调节\n.陪同调解预约";
		TextView titleTxt = (TextView) findViewById(R.id.main_intimateonlinedetail_titleTxt);
		titleTxt.setText(titleText);
		TextView contentTxt = (TextView) findViewById(R.id.main_intimateonlinedetail_contentTxt);
		contentTxt.setText(contentText);
	}
}
