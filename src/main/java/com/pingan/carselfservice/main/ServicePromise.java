/*
 * Lists the service promise titles fetched from the server and opens a detail screen for the one
 * tapped. onCreate sets the title bar and starts PromiseTask, which fetches the list in the
 * background. Back on the main thread, it hides the loading view, reorders the list with
 * sortPledgeList and inflates one row per item. Each row passes its detail_id and promise_title to
 * ServicePromiseInfo.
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

import java.util.List;

public class ServicePromise extends Activity {

	private static final String TAG = "ServicePromise";
	
	private LinearLayout loading;
	private LinearLayout prolist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_servicepromise);
		loading=(LinearLayout) findViewById(R.id.loading);
		prolist = (LinearLayout) findViewById(R.id.prolist);
		initTitleBar();
		initData();
		
		
	}
	
	public void initTitleBar(){
		
		Titlebar2 titlebar=(Titlebar2)findViewById(R.id.titleBar);
        titlebar.showLeft();
        titlebar.setCenterText(R.string.serviceinfomation_serviceinfo);
        
	}
	
	public void initData(){
		
		new PromiseTask().execute();
		
	}
	
	/**
	 * 根据约定顺序重新组织list
	 */
	private List<PledgeObj> sortPledgeList(List<PledgeObj> pledgeObjs) {
		
		String[] pleArr = {"增值服务承诺", "咨询服务承诺", "理赔服务承诺", "承保服务承诺", "销售服务承诺"};
		
		for(int i = 0; i < pleArr.length; i++) {
			
			for (int j = 0; j < pledgeObjs.size(); j++) {
				
				PledgeObj pledgeObj = pledgeObjs.get(j);
				
				if(!pledgeObj.getPromise_title().equals(pleArr[i])) {
					continue;
				} else {
					pledgeObjs.remove(j);
					pledgeObjs.add(0, pledgeObj);
					// Breaking right after the remove and insert keeps j from walking the shifted
					// list.
					break;
				}
			}
		}
		
		return pledgeObjs;
	} 
	
	class PromiseTask extends
	AsyncTask<Object,Object,HttpRet>{

	@Override
	protected HttpRet doInBackground(Object... params) {
		
		HttpService httpService = new HttpServiceImpl(ServicePromise.this);
		return httpService.getPledgeObjs();
	}

	@Override
	protected void onPostExecute(HttpRet httpret) {
		
		loading.setVisibility(View.GONE);
		prolist.setVisibility(View.VISIBLE);
		prolist.removeAllViews();
		// Any flag other than "0" counts as a failure, so only a toast is shown and the list stays
		// empty.
		if(!httpret.getRet_flag().equals("0"))
		{
			Toast.makeText(ServicePromise.this,
					"服务器异常，获取数据失败",
					Toast.LENGTH_SHORT).show();
		} else  {
			final List<PledgeObj> pledgeObjs = (List<PledgeObj>) httpret.getRetObj();
			if(pledgeObjs==null || pledgeObjs.size()==0) {
				
				Toast.makeText(ServicePromise.this,
						"服务器异常，获取数据失败",
						Toast.LENGTH_SHORT).show();
			} else  {
				
				// 重新组织承诺列表
				sortPledgeList(pledgeObjs);
				
				for (int i=0;i<pledgeObjs.size();i++){
					// Captured as final in each iteration, so each row's listener opens its own
					// item.
					final PledgeObj pledgeObj = pledgeObjs.get(i);
			
					LayoutInflater inflate=LayoutInflater.from(ServicePromise.this);
					View prov = inflate.inflate(R.layout.main_servicepromise_u, null);
					LinearLayout prou = (LinearLayout) prov.findViewById(R.id.prou);
					prolist.addView(prou);
					TextView promise_title=(TextView) prou.findViewById(R.id.promise_title);
					LinearLayout prou_line=(LinearLayout) prou.findViewById(R.id.prou_line);
					LinearLayout linlayout1=(LinearLayout) prou.findViewById(R.id.linlayout1);
					
					// The last row hides its divider line.
					if (i==pledgeObjs.size()-1){
						prou_line.setVisibility(View.GONE);
					}
					
					promise_title.setText(pledgeObj.getPromise_title());
					linlayout1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
			                Intent intent = new Intent(ServicePromise.this, ServicePromiseInfo.class);
			                // These extra keys are the ones ServicePromiseInfo.initData reads.
			                intent.putExtra("detail_id", pledgeObj.getDetail_id());
			                intent.putExtra("promise_title", pledgeObj.getPromise_title());
			                startActivity(intent);  
							
						}
					});
				}
			}
		}
		
	}
	}
}
