/*
 * Shows the content of one service promise, chosen by the detail_id and promise_title extras that
 * ServicePromise sends. initData reads the extras, titles the bar with promise_title and starts
 * PromiseTask. The task fetches the item in the background, then shows one row per content
 * segment.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.netobj.PledgeObj;
import com.pingan.carselfservice.netto.HttpRet;
import com.pingan.carselfservice.netto.HttpService;
import com.pingan.carselfservice.netto.HttpServiceImpl;
import com.pingan.carselfservice.ui.Titlebar2;

public class ServicePromiseInfo extends Activity {

	private String detail_id;
	private String promise_title;
	
	private LinearLayout loading;
	private LinearLayout prolist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_servicepromiseinfo);
		loading=(LinearLayout) findViewById(R.id.loading);
		prolist = (LinearLayout) findViewById(R.id.prolist);
		initData();
		
		
	}
	
	public void initTitleBar(){
		
		Titlebar2 titlebar=(Titlebar2)findViewById(R.id.titleBar);
        titlebar.showLeft();
        titlebar.setCenterText(promise_title);
        
	}
	
	public void initData(){
		
		Intent i = getIntent();
	    detail_id = i.getStringExtra("detail_id");
	    promise_title = i.getStringExtra("promise_title");
		// Must follow reading the extras, since initTitleBar uses promise_title.
		initTitleBar();
		prolist.removeAllViews();
		new PromiseTask().execute();
	}
	
	class PromiseTask extends
	AsyncTask<Object,Object,HttpRet>{

	@Override
	protected HttpRet doInBackground(Object... params) {
		
		HttpService httpService = new HttpServiceImpl(ServicePromiseInfo.this);
		// Runs off the main thread, so views are touched only in onPostExecute.
		return httpService.getPledgeObj(detail_id);
	}

	@Override
	protected void onPostExecute(HttpRet httpret) {
		
		loading.setVisibility(View.GONE);
		prolist.setVisibility(View.VISIBLE);
		prolist.removeAllViews();
		if(!httpret.getRet_flag().equals("0"))
		{
			Toast.makeText(ServicePromiseInfo.this,
					"服务器异常，获取数据失败",
					Toast.LENGTH_SHORT).show();
		} else {
			PledgeObj pledgeobj = (PledgeObj) httpret.getRetObj();
			// A missing item or missing content is treated the same as a server failure.
			if(pledgeobj==null || pledgeobj.getPromise_content()==null) {
				
				Toast.makeText(ServicePromiseInfo.this,
						"服务器异常，获取数据失败",
						Toast.LENGTH_SHORT).show();
			} else  {
				
				// Content segments are separated by "#&#": "A#&#B" yields two rows, while split
				// drops trailing empty segments, so "A#&#" yields one.
				String[] contentArr = pledgeobj.getPromise_content().split("#&#");
				for(int i = 0; i < contentArr.length; i++) {
					
					String contxt = contentArr[i];
					LayoutInflater inflate=LayoutInflater.from(ServicePromiseInfo.this);
					View prov = inflate.inflate(R.layout.main_servicepromiseinfo_u, null);
					LinearLayout prou = (LinearLayout) prov.findViewById(R.id.prou);
					prolist.addView(prou);
					TextView txt2 = (TextView) prou.findViewById(R.id.txt2);
					txt2.setText(contxt);
				}
                
			}
		}
		
	}
	}

}
