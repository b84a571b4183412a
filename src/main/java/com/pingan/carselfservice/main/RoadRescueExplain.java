/*
 * Shows one rescue type's name and remark under the rescue title bar. Both values are read from
 * the "bundle" extra of the launching intent, and the view is built only when
 * CSSApplication.AppISKill returns false.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.ui.Titlebar2;

/**
 *  道路救援说明类
 */
public class RoadRescueExplain extends Activity
{
	private Context mContext;
	public static Object ROADRESCUETYPEDATA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//防止系统被杀死时，再次启动界面会出现界面重叠现象
		if(!CSSApplication.AppISKill(this))
		{
			this.setContentView(R.layout.main_roadrescueexplain);
			mContext = this;
			initView();
		}
	}
	
	private void initView()
	{
		initTitleBar();
		// Precondition: the launching intent carries a Bundle under "bundle". Its keys match the
		// salvation_type and salvation_remark fields of the rescue-type entries.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		String salvation_type = bundle.getString("salvation_type");
		String salvation_remark = bundle.getString("salvation_remark");
		
		TextView text1 = (TextView) findViewById(R.id.text1);
		text1.setText(salvation_type);
		
		TextView text2 = (TextView) findViewById(R.id.text2);
		text2.setText(salvation_remark);
	}
	
	/**
	 * 标题栏文字设置
	 */
	private void initTitleBar()
	{
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_roadrescue_titlebar_contertext);
	}
}
