/*
 * Wraps NetWork calls for the claims-outlet and repair-partner lists and runs the repair-shop
 * reservation dialogs. Both list queries send the device's coordinates only when location
 * succeeded and the located city equals the requested city; otherwise they send empty strings. The
 * reservation is a chain of dialogs: reservateRepairShopService asks for an 11-digit phone number,
 * errorMobile offers a retry, and confimReportMobile sends the request once the user confirms.
 * Answers go to the HttpDataHandler passed in, which must also be an Activity.
 */
package com.pingan.carselfservice.net;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.main.CityManager;
import com.pingan.carselfservice.main.UserInfo;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.HashMap;

/**
 * 享宾通处理网点的数据
 */
public class NetAddressNetHelper {
	
	private  Activity mActivity;
	private  NetWork mNetWork;
	private  ProgressDialog mProgressDialog;
	private  UserInfo mUserInfo;
	
	public  NetAddressNetHelper(HttpDataHandler handler){
		// The handler is cast to Activity, so passing a non-Activity handler throws
		// ClassCastException; the dialogs are built on it.
		this.mActivity=(Activity)handler;
		mNetWork=new NetWork(handler);
		mProgressDialog=new ProgressDialog(mActivity);
		mUserInfo=UserInfo.instance();
	}
			
	/**
	 * 查询理赔网点
	 */
	public void queryClaimsOutlets(String area_code,String keyword,String cityName) {		
		if(BaiduLocation.LOCAITON_SUCCESS&&BaiduLocation.instance().LOCAITON_CITY.equals(cityName)){//判断城市名称都相等，才使用位置信息
			String longitude =BaiduLocation.instance().LOCAITON_LONITUDE;
			String latitude =BaiduLocation.instance().LOCAITON_LATITUDE;
			// Browsing a city other than the located one therefore sends no coordinates.
			mNetWork.queryClaimsOutlets(longitude, latitude, area_code,keyword);
		}else{
			mNetWork.queryClaimsOutlets("", "", area_code, keyword);
		}
	}
	/**
	 * 描        述：.合作伙伴列表(维修合作伙伴)
	 */
	public void getPartnerLl(String area_code,String keyword,String cityName) {		
		// getPolicyId returns an empty string, so partner queries carry an empty policy id.
		String policyId=getPolicyId();
		if(BaiduLocation.LOCAITON_SUCCESS&&BaiduLocation.instance().LOCAITON_CITY.equals(cityName)){//判断城市名称都相等，才使用位置信息
			String longitude =BaiduLocation.instance().LOCAITON_LONITUDE;
			String latitude =BaiduLocation.instance().LOCAITON_LATITUDE;
			mNetWork.getPartnerLl(longitude, latitude, policyId, area_code, keyword);
		}else{
			mNetWork.getPartnerLl("", "", policyId, area_code, keyword);
		}		
	}
	
	/**
	 * 预约维修厂服务接口
	 * @param partner_id 合作伙伴编码
	 * @param contact_telephone　合作伙伴联系电话
	 * 
	 */
	public  void reservateRepairShopService(final String partner_id,final String contact_telephone) {	
			// The input is prefilled with the saved report mobile.
			String mobile=mUserInfo.reportMobile;	
		final EditText edit=new EditText(mActivity);
	         edit.setSingleLine(true);
	         edit.setInputType(InputType.TYPE_CLASS_PHONE);
	         edit.setHint(R.string.main_callreportcase_dialog_edit_hint);
	         edit.setText(mobile);
	         // The filter caps input at 11 characters; shorter input is caught when the positive
	         // button is pressed.
	         edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	     Builder alert=new Builder(mActivity);
	     alert.setTitle(R.string.tipsdialog_title);
	     alert.setNegativeButton(R.string.tipsdialog_Negative, null);
	     alert.setMessage(R.string.main_callreportcase_dialog_noVerifyMmessage);
 	     alert.setView(edit);
	     
		// This second setMessage replaces the first one when no mobile is saved.
		if(mobile.equals("")){//如果是新用户
		     alert.setMessage(R.string.main_callreportcase_dialog_verifyMessage);		 	       
		}		   		
		 alert.setPositiveButton(R.string.tipsdialog_positive,new OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {						
				 String report_mobile=edit.getText().toString().trim();
				 // The trimmed input must be exactly 11 characters; a 10-digit entry leads to
				 // errorMobile.
				 if(report_mobile.trim().length()!=11){
					 errorMobile(partner_id,contact_telephone);
				 }else{
					 confimReportMobile(partner_id,contact_telephone,report_mobile);	
				 }				
			}
		});
		alert.show();		    
	}
	/**
	 * 描    述：用户输入错误号码
	 * @param partner_id
	 * @param contact_telephone
	 */
	public void errorMobile(final String partner_id,final String contact_telephone){
		 Builder alert=new Builder(mActivity);
	     alert.setTitle(R.string.tipsdialog_title);
	     alert.setNegativeButton(R.string.tipsdialog_Negative, null);
	     alert.setMessage(R.string.main_callreportcase_dialog_errorReportMobile_Mmessage);
         alert.setPositiveButton(R.string.main_callreportcase_dialog_errorReportMobile_Positive,new OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {						
				 // A retry reopens the input dialog from the start, prefilled with the saved
				 // mobile again rather than with the rejected entry.
				 reservateRepairShopService(partner_id,contact_telephone);				   
			}
		});
		alert.show();		
	}
	/**
	 * 描    述：填写报案号码正确的情况下，给予用户确认
	 * @param partner_id
	 * @param contact_telephone
	 * @param report_mobile
	 */
	public void confimReportMobile(final String partner_id,final String contact_telephone,final String report_mobile){
		 // The typed number is shown for confirmation and sent with the reservation, only when the
		 // positive button is pressed.
		 String message=String.format(mActivity.getString(R.string.main_netaddresslist_dialog_confirmMmessage), report_mobile);
		 Builder alert=new Builder(mActivity);
	     alert.setTitle(R.string.tipsdialog_title);
	     alert.setNegativeButton(R.string.tipsdialog_Negative, null);
	     alert.setMessage(message);
        alert.setPositiveButton(R.string.tipsdialog_positive,new OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {						
				 // Only the partner id and the confirmed mobile are sent; contact_telephone is
				 // passed along the dialog chain but not included in this call.
				 mNetWork.reservateRepairShopService(partner_id,report_mobile);
			}
		});
		 alert.show();		
	}
	
	
	
	
	/**
	 * 获取城市编号
	 * 
	 * @return
	 */
	public  String getCityCode(String cityName) {		
		CityManager cityManager =CityManager.instance().init(mActivity);
		HashMap<String, Object> result =cityManager.queryCityInfo(cityName);
		// Returns the city's phone_code entry as text.
		String cityCodeString =result.get("phone_code").toString();
		return cityCodeString;
	}	
	/**
	 * 取得PolicyId
	 */
	public  String getPolicyId(){
		return "";
	}
	public void unRegisterListeners() {}
}
