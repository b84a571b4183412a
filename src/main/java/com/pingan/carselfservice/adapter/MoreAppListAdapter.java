/*
 * Lists a fixed set of three related apps, each with a name, a description and a logo. The list is
 * built once in the constructor by getMoreAppDescs. getView inflates a fresh row for each call and
 * shows the normal logo if SpanAPK.detectionAPK reports the app's package for this context,
 * otherwise the alternate logo.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.util.SpanAPK;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用列表的Adapter
 */
public class MoreAppListAdapter extends BaseAdapter {
	LayoutInflater mIinflate = null ;

	private Context mContext;

	private List<MoreAppDesc> moreAppDescs;
	
	public MoreAppListAdapter( Context context ){
		this.mContext = context;
		mIinflate = LayoutInflater.from( context ) ;
		// Built once here; later calls to getMoreAppDescs return new lists that the adapter does
		// not use.
		this.moreAppDescs = this.getMoreAppDescs();
	}
	
	/**
	 * Builds a new list on each call; the order of the adds here is the display order.
	 */
	public List<MoreAppDesc> getMoreAppDescs() {
		List<MoreAppDesc> moreAppDescs = new ArrayList<MoreAppDesc>();
		MoreAppDesc mapp = new MoreAppDesc();
		mapp.setAppName("平安车险");
		mapp.setAppDesc("平安车险是中国平安推出的一款手机客户端软件，为私家车主用户提供在线报价、投保以及服务网点查询等功能。");
		mapp.setAppLogo(R.drawable.pa_app1);
		mapp.setAppLogoUn(R.drawable.pa_app1_un);
		mapp.setAppPackage("com.pingan.carinsure");
		moreAppDescs.add(mapp);
		MoreAppDesc mapp1 = new MoreAppDesc() ;
		mapp1.setAppName("平安保险商城");
		mapp1.setAppDesc("汇集平安众多保险产品,包括意外险、旅游保险等等，同时提供很多有趣的出行助手功能。");
		mapp1.setAppLogo(R.drawable.pa_app3);
		mapp1.setAppLogoUn(R.drawable.pa_app3_un);
		mapp1.setAppPackage("com.pingan.insurance.uncar");
		moreAppDescs.add(mapp1);
		MoreAppDesc mapp2 = new MoreAppDesc();
		mapp2.setAppName("平安随行");
		mapp2.setAppDesc("平安随行是中国平安针对广大有车一族推出的免费客户端软件，为您提供违章查询、洗车指数、油耗计算等实用工具，是您日常行车的好帮手。");
		mapp2.setAppLogo(R.drawable.pa_app2);
		mapp2.setAppLogoUn(R.drawable.pa_app2_un);
		mapp2.setAppPackage("com.yeetouch.pingan.abc");
		moreAppDescs.add(mapp2);
		
		return moreAppDescs;
	}
	
	public int getCount() {
		return this.moreAppDescs.size() ;
	}
	public Object getItem(int position) {
		return this.moreAppDescs.get(position) ;
	}
	public long getItemId(int arg0) {
		// Returns 0 for every row, so rows are told apart only by position.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup arg2) {
		MoreAppDesc moreAppDesc = this.moreAppDescs.get(position);
		// convertView is ignored, so every call inflates a new row and repeats the view lookups.
		View view = mIinflate.inflate(R.layout.main_moreapplist_adapter_item, null);
		TextView text1 = (TextView) view.findViewById(R.id.moreapp_text1);
		TextView text2 = (TextView) view.findViewById(R.id.moreapp_text2);
		ImageView image1 = (ImageView) view.findViewById(R.id.moreapp_image1);
		// detectionAPK is asked again on every bind, so the logo follows changes in what it
		// reports when the list is redrawn.
		if(SpanAPK.detectionAPK(mContext, this.moreAppDescs.get(position).getAppPackage())){
			image1.setImageDrawable(mContext.getResources().getDrawable(moreAppDesc.getAppLogo()));
		}else{
			image1.setImageDrawable(mContext.getResources().getDrawable(moreAppDesc.getAppLogoUn()));
		}
		
		text1.setText(moreAppDesc.getAppName());
		text2.setText(moreAppDesc.getAppDesc());
		
		return view;
	}
	
	/**
	 * Plain holder for one entry. appLogo and appLogoUn are drawable ids for the two logo states,
	 * and appPackage is the package name passed to detectionAPK.
	 */
	class MoreAppDesc {
		private int appLogo ;
		private int appLogoUn;
		private String appPackage ;
		private String appName ;
		private String appDesc ;
		
		public int getAppLogoUn() {
			return appLogoUn;
		}
		public void setAppLogoUn(int appLogoUn) {
			this.appLogoUn = appLogoUn;
		}
		public String getAppPackage() {
			return appPackage;
		}
		public void setAppPackage(String appPackage) {
			this.appPackage = appPackage;
		}
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getAppDesc() {
			return appDesc;
		}
		public void setAppDesc(String appDesc) {
			this.appDesc = appDesc;
		}
		public int getAppLogo() {
			return appLogo;
		}
		public void setAppLogo(int appLogo) {
			this.appLogo = appLogo;
		}
	}

}
