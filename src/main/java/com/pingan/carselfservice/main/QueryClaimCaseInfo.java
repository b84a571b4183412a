/*
 * Displays one claim case from the static QUERYCLAIMCASEINFODATA, which another screen must set to
 * a PAHashMap before starting this Activity. initView finds five text fields and two
 * HeadListViews, then dataBind fills them: text straight from map keys, a claim list with a label
 * row on top, and a payment list. When the static is null, dataBind does nothing and the views
 * keep their layout defaults.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.QueryClaimCaseInfoClaimInfoListAdapter;
import com.pingan.carselfservice.adapter.QueryClaimCaseInfoPaymenIinfoListAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.List;

public class QueryClaimCaseInfo extends Activity {
	private TextView mReportIdTxt;
	private TextView mCarMarkTxt;
	private TextView mReportTimeTxt;
	private TextView mCaseStatusTxt;
	private TextView mCaseTypeTxt;
	private HeadListView mClaiminfoList;
	private HeadListView mPaymentinfoList;
	
	private Context mContext;
	/**
	 * Shared by all instances and kept after this screen closes; dataBind casts it to
	 * PAHashMap<String, Object>.
	 */
	public static Object QUERYCLAIMCASEINFODATA=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!CSSApplication.AppISKill(this)){
			mContext=this;
			setContentView(R.layout.main_queryclaimcaseinfo);
			initView();
		}			
	}
	
	
	public void initTitleBar(){
		Titlebar2 titlebar2=(Titlebar2) findViewById(R.id.titleBar);
		titlebar2.showLeft();
		titlebar2.setCenterText(R.string.main_queryclaimcaseinfo_titlebar_centerTxt);
	}

	public void initView(){
		initTitleBar();
		mReportIdTxt=(TextView) findViewById(R.id.main_queryclaimcaseinfo_reportIdTxt);
		mCarMarkTxt=(TextView) findViewById(R.id.main_queryclaimcaseinfo_carMarkTxt);
		mReportTimeTxt=(TextView) findViewById(R.id.main_queryclaimcaseinfo_reportTimeTxt);
		mCaseStatusTxt=(TextView) findViewById(R.id.main_queryclaimcaseinfo_caseStatusTxt);
		mCaseTypeTxt=(TextView) findViewById(R.id.main_queryclaimcaseinfo_caseTypeTxt);
		mClaiminfoList=(HeadListView) findViewById(R.id.main_queryclaimcaseinfo_claiminfoList);
		mPaymentinfoList=(HeadListView) findViewById(R.id.main_queryclaimcaseinfo_paymentinfoList);	
		dataBind();
	}
	
	public void dataBind(){
		if(QUERYCLAIMCASEINFODATA!=null){
			PAHashMap<String, Object> map = (PAHashMap<String, Object>) QUERYCLAIMCASEINFODATA;
			// Each of these keys is read with toString() directly, so all five are expected in the
			// map.
			mReportIdTxt.setText(map.get("report_id").toString());
			mCarMarkTxt.setText(map.get("car_mark").toString());
			mReportTimeTxt.setText(map.get("report_time").toString());
			mCaseStatusTxt.setText(map.get("case_status").toString());
			mCaseTypeTxt.setText(map.get("case_type").toString());
			// A missing claim list becomes an empty one so the label row below can still be added.
			List<PAHashMap<String, Object>> claiminfoListData = (List<PAHashMap<String, Object>>) map.getListByKey("packet/case_info_list/case_info/claim_information_list", "claim_info");
			if(claiminfoListData==null){
				claiminfoListData=new ArrayList<PAHashMap<String,Object>>();
			}
			PAHashMap<String, Object> titleMap = new PAHashMap<String, Object>();
			titleMap.put("policy_id", getString(R.string.main_queryclaimcaseinfo_claiminfo_policyId));
			titleMap.put("claim_amount", getString(R.string.main_queryclaimcaseinfo_claiminfo_policyAmount));
			// Index 0 puts the localized policy id and amount labels first, so the claim list
			// always has a label row; two claims from the server give the adapter three rows.
			claiminfoListData.add(0, titleMap);
			QueryClaimCaseInfoClaimInfoListAdapter queryClaimCaseInfoClaimInfoListAdapter = new QueryClaimCaseInfoClaimInfoListAdapter(mContext, claiminfoListData, mClaiminfoList.isHeadExist(), R.layout.main_queryclaimcaseinfo_claiminfolist_adapter_item);
			mClaiminfoList.setAdapter(queryClaimCaseInfoClaimInfoListAdapter);
			// Called after setAdapter so G.setListViewHeightBasedOnChildren works on the rows just
			// bound.
			G.setListViewHeightBasedOnChildren(mClaiminfoList);
			List<PAHashMap<String, Object>> paymentInfoListData = (List<PAHashMap<String, Object>>) map.getListByKey("packet/case_info_list/case_info/payment_info_list", "payment_info");
			if(paymentInfoListData==null){
				paymentInfoListData=new ArrayList<PAHashMap<String,Object>>();
			}
			// Unlike the claim list, the payment list gets no label row here; an empty list still
			// gets an adapter.
			QueryClaimCaseInfoPaymenIinfoListAdapter queryClaimCaseInfoPaymenIinfoListAdapter= new QueryClaimCaseInfoPaymenIinfoListAdapter(mContext, paymentInfoListData, mPaymentinfoList.isHeadExist(), R.layout.main_queryclaimcaseinfo_paymentinfolist_adapter_item);
			mPaymentinfoList.setAdapter(queryClaimCaseInfoPaymenIinfoListAdapter);
			G.setListViewHeightBasedOnChildren(mPaymentinfoList);
		}
	}
}
