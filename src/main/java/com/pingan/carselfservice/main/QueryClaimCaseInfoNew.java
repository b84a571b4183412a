/*
 * Shows the claim details for one reported case. The report and policy ids come from the launching
 * intent, and a spinner dialog is shown while ClaimCaseDetailTask fetches a ClaimCaseDetailInfo
 * off the main thread. onPostExecute then fills four containers (car, cargo, person, payment) with
 * inflated row views. A section is rebuilt only when the response holds data for it; otherwise its
 * container keeps whatever the layout defines. The progress dialog is state shared across these
 * steps: initView creates and shows it, and each exit path of onPostExecute, as well as onDestroy,
 * dismisses it.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.netobj.BillDetailMap;
import com.pingan.carselfservice.netobj.CaibillMap;
import com.pingan.carselfservice.netobj.Carbase;
import com.pingan.carselfservice.netobj.CargoBase;
import com.pingan.carselfservice.netobj.CargoLossDetailMap;
import com.pingan.carselfservice.netobj.ClaimCaseDetailInfo;
import com.pingan.carselfservice.netobj.PaymentMap;
import com.pingan.carselfservice.netobj.PersonBaseMap;
import com.pingan.carselfservice.netto.HttpRet;
import com.pingan.carselfservice.netto.HttpService;
import com.pingan.carselfservice.netto.HttpServiceImpl;
import com.pingan.carselfservice.ui.Titlebar2;

import java.util.List;

/**
 * 车险报案查勘进度
 *
 */
public class QueryClaimCaseInfoNew extends Activity{

	/**
	 * Set to this activity in onCreate before initView runs, because initView builds the progress
	 * dialog from it.
	 */
	private Context mContext;
	
	private TextView text_reportname;
	/**
	 * Section containers. onPostExecute clears each one with removeAllViews only when its section
	 * has data, then appends separator and row views to it.
	 */
	private LinearLayout layout_car;
	private LinearLayout layout_cargo;
	private LinearLayout layout_person;
	private LinearLayout layout_pay;
	
	/**
	 * Created and shown in initView, then dismissed on every return from onPostExecute, or in
	 * onDestroy if it is still showing.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Read from the "reportId" and "policyId" intent extras, and null when an extra is absent.
	 */
	private String reportId;
	private String policyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_queryclaimcaseinfo_new);
		
		// These views are looked up before initView, which writes the heading into
		// text_reportname.
		text_reportname=(TextView)findViewById(R.id.text_reportname);
		layout_car=(LinearLayout)findViewById(R.id.layout_car);
		layout_cargo=(LinearLayout)findViewById(R.id.layout_cargo);
		layout_person=(LinearLayout)findViewById(R.id.layout_person);
		layout_pay=(LinearLayout)findViewById(R.id.layout_pay);
		
		mContext = this;
		// initData must run before initView, since initView puts reportId into the heading and
		// passes both ids to the task.
		initData();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity if it is closed
		// while the request is still running.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	public void initData(){
		reportId = getIntent().getStringExtra("reportId");
		policyId = getIntent().getStringExtra("policyId");
		
	}
	
	public void initView(){
		initTitleBar();
		
		// A missing reportId shows as the text "null" here, because string concatenation turns
		// null into that word.
		text_reportname.setText("报案号"+reportId+"的理赔详情：");
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.network_request_loading));
		mProgressDialog.show();
		
		// The arguments are passed as policyId then reportId, and doInBackground reads them by
		// position in that order.
		new ClaimCaseDetailTask().execute(policyId,reportId);
	}
	

	
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2) this.findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_queryclaimcaseinfo_titlebar_centerTxt);
	}
	
	/**
	 * Masks an account number for display by keeping the first four and last four characters, so
	 * "1234567890" (10 characters) becomes "1234******7890". Null and strings of 8 characters or
	 * fewer come back unchanged.
	 */
	private String shieldAccount(String ac){
		if(ac != null && ac.length()>8){
			return ac.substring(0, 4)+"******"+ac.substring(ac.length()-4, ac.length());
		}
		return ac;
	}
	
	/**
	 * Sends the detail request on a background thread and builds the result views on the main
	 * thread. The raw Object result is cast to an HttpRet, whose payload is cast to a
	 * ClaimCaseDetailInfo.
	 */
	class ClaimCaseDetailTask extends AsyncTask<Object, Object, Object>{
		
		protected Object doInBackground(Object... params) {
			// A new HttpServiceImpl is created for each request and bound to the outer activity.
			HttpService httpService = new HttpServiceImpl(QueryClaimCaseInfoNew.this);
			return httpService.getClaimCaseDetailInfoApp((String)params[0], (String)params[1]);
		}
	
	
		protected void onPostExecute(Object result) {
			// Each failed step (no result, a ret flag other than "0", or no payload) only
			// dismisses the dialog and leaves every section as the layout defines it.
			if(result == null){
				mProgressDialog.dismiss();
				return;
			}
			
			HttpRet httpret = (HttpRet) result;
			if(httpret == null){
				mProgressDialog.dismiss();
				return;
			}
			
			if(!httpret.getRet_flag().equals("0")){
				mProgressDialog.dismiss();
				return;
			}
			
			ClaimCaseDetailInfo claimCaseDetailInfo = (ClaimCaseDetailInfo) httpret.getRetObj();
			if(claimCaseDetailInfo == null){
				mProgressDialog.dismiss();
				return;
			}
			
			//* 车保赔付信息。
			if(claimCaseDetailInfo.getCarbases() != null 
					&& claimCaseDetailInfo.getCarbases().size()>0
					&& claimCaseDetailInfo.getCarbases().get(0).getCaibillMaps() != null
					&& claimCaseDetailInfo.getCarbases().get(0).getCaibillMaps().size()>0){
				// The whole car section is skipped unless the first car base has at least one
				// caibill entry. Each car base then reads the first entry of its own caibill list,
				// if it has one.
				layout_car.removeAllViews();
				// For each car base, a separator goes before every base except the first. Then
				// comes a header row from the first caibill entry, and one separator plus one row
				// for each non-null bill detail.
				for(int i=0;i<claimCaseDetailInfo.getCarbases().size();i++){
					
					//* 交通工具：车牌号（型号）
					if(i != 0){
						View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
						layout_car.addView(fline);
					}
					
					View fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
					LinearLayout caseinfou = (LinearLayout)fview.findViewById(R.id.caseinfou);
					layout_car.addView(caseinfou);
					TextView t1 = (TextView)caseinfou.findViewById(R.id.u2_t1);
					TextView t2 = (TextView)caseinfou.findViewById(R.id.u2_t2);
					List<CaibillMap> caibillMaps = claimCaseDetailInfo.getCarbases().get(i).getCaibillMaps();
					if(caibillMaps != null && caibillMaps.size()>0){
						t1.setText(caibillMaps.get(0).getFirstThird());
						t2.setText(caibillMaps.get(0).getCarMark());
					}
					
					//* 费用明细
					List<BillDetailMap> billDetailMaps = claimCaseDetailInfo.getCarbases().get(i).getBillDetailMaps();
					for(int j=0;j<billDetailMaps.size();j++){
						if(billDetailMaps.get(j) != null){
							View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
							layout_car.addView(fline);
							
							View fview2 = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
							LinearLayout caseinfou2 = (LinearLayout)fview2.findViewById(R.id.caseinfou);
							layout_car.addView(caseinfou2);
							TextView tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
							TextView tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
							String ftype = "";
							// The fee type "更换配件" is shortened to "更换 ", and any other type is
							// shown as is plus a space, followed by the fee name. For example,
							// type "更换配件" with name X gives "更换 X".
							if(billDetailMaps.get(j).getFeeType().equals("更换配件")){
								ftype = "更换 ";
							}else{
								ftype = billDetailMaps.get(j).getFeeType() + " ";
							}
							tt1.setText(ftype + billDetailMaps.get(j).getFeeName());
							tt2.setText(billDetailMaps.get(j).getFeeAmount()+"元");
						}
					}
					
				}
			}
			//* 货运赔付信息。
			if(claimCaseDetailInfo.getCargoBases() != null && claimCaseDetailInfo.getCargoBases().size()>0){
				layout_cargo.removeAllViews();
				for(int i=0;i<claimCaseDetailInfo.getCargoBases().size();i++){
					if(claimCaseDetailInfo.getCargoBases().get(i).getCargoLossDetailMaps() != null
							&& claimCaseDetailInfo.getCargoBases().get(i).getCargoLossDetailMaps().size()>0){
						//* 货物明细
						for(int j=0;j<claimCaseDetailInfo.getCargoBases().get(i).getCargoLossDetailMaps().size();j++){
							// A separator goes before every detail row except the very first row
							// of the first cargo base.
							if(j != 0 || i != 0){
								View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
								layout_cargo.addView(fline);
							}
							View fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
							LinearLayout caseinfou2 = (LinearLayout)fview.findViewById(R.id.caseinfou);
							layout_cargo.addView(caseinfou2);
							TextView tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
							TextView tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
							tt1.setText(claimCaseDetailInfo.getCargoBases().get(i).getCargoLossDetailMaps().get(j).getFeeName()+"");
							tt2.setText(claimCaseDetailInfo.getCargoBases().get(i).getCargoLossDetailMaps().get(j).getUnitDamageLast()+"元");
						}
					}
					//* 核损金额。
					View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
					layout_cargo.addView(fline);
					View fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
					LinearLayout caseinfou2 = (LinearLayout)fview.findViewById(R.id.caseinfou);
					layout_cargo.addView(caseinfou2);
					TextView tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
					TextView tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
					tt1.setText("核损金额："+claimCaseDetailInfo.getCargoBases().get(i).getCargoFeeAgreed()+"元");
					tt2.setText("减残值项：0元");
				}
			}
			//* 人伤赔付信息
			if(claimCaseDetailInfo.getPersonBaseMaps() != null
					&& claimCaseDetailInfo.getPersonBaseMaps().size()>0){
				layout_person.removeAllViews();
				// Each person adds three rows (name, status, total fee), with a separator between
				// the rows and before every person except the first.
				for(int i=0;i<claimCaseDetailInfo.getPersonBaseMaps().size();i++){
					if(i != 0){
						View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
						layout_person.addView(fline);
					}
					View fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u1, null);
					LinearLayout caseinfou = (LinearLayout)fview.findViewById(R.id.caseinfou);
					layout_person.addView(caseinfou);
					TextView t1 = (TextView)caseinfou.findViewById(R.id.u1_t1);
					t1.setText("姓名："+claimCaseDetailInfo.getPersonBaseMaps().get(i).getPersonName());
					
					View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
					layout_person.addView(fline);
					fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u1, null);
					LinearLayout caseinfou1 = (LinearLayout)fview.findViewById(R.id.caseinfou);
					layout_person.addView(caseinfou1);
					TextView t11 = (TextView)caseinfou1.findViewById(R.id.u1_t1);
					t11.setText("人伤状态："+claimCaseDetailInfo.getPersonBaseMaps().get(i).getAnsweredNew());
					
					fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
					layout_person.addView(fline);
					fview = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
					LinearLayout caseinfou2 = (LinearLayout)fview.findViewById(R.id.caseinfou);
					layout_person.addView(caseinfou2);
					TextView tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
					TextView tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
					tt1.setText("核损金额");
					tt2.setText(claimCaseDetailInfo.getPersonBaseMaps().get(i).getTotalFee()+"元");
				}
			}
			//* 付款信息。
			if(claimCaseDetailInfo.getPaymentMaps() != null
					&& claimCaseDetailInfo.getPaymentMaps().size()>0){
				layout_pay.removeAllViews();
				// Amounts are summed in integer hundredths so float error does not build up. "0.1"
				// and "0.2" round to 10 and 20, giving a total of 30 that is shown as 0.3元, and
				// "10.50" becomes 1050, shown as 10.5元.
				int totalPayments = 0;
				for(int i=0;i<claimCaseDetailInfo.getPaymentMaps().size(); i++){
					// Each payAmount string goes through Float.parseFloat, so it has to be numeric
					// text.
					float transitionalValue = Float.parseFloat(claimCaseDetailInfo.getPaymentMaps().get(i).getPayAmount());
					totalPayments += Math.round(transitionalValue*100);
					
				}
				
				View fview1 = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
				LinearLayout caseinfou2 = (LinearLayout)fview1.findViewById(R.id.caseinfou);
				layout_pay.addView(caseinfou2);
				TextView tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
				TextView tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
				tt1.setText("赔付金额");
				tt2.setText((double)totalPayments/(double)100+"元");
				
				View fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
				layout_pay.addView(fline);
				fview1 = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
				caseinfou2 = (LinearLayout)fview1.findViewById(R.id.caseinfou);
				layout_pay.addView(caseinfou2);
				tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
				tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
				tt1.setText("领款人");
				// The payee name and account come only from the first payment entry, while the
				// amount above covers all entries.
				tt2.setText(claimCaseDetailInfo.getPaymentMaps().get(0).getClientName());
				
				fline = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.line2, null);
				layout_pay.addView(fline);
				fview1 = LayoutInflater.from(QueryClaimCaseInfoNew.this).inflate(R.layout.main_queryclaimcaseinfo_u2, null);
				caseinfou2 = (LinearLayout)fview1.findViewById(R.id.caseinfou);
				layout_pay.addView(caseinfou2);
				tt1 = (TextView)caseinfou2.findViewById(R.id.u2_t1);
				tt2 = (TextView)caseinfou2.findViewById(R.id.u2_t2);
				tt1.setText("领款账号");
				tt2.setText(shieldAccount(claimCaseDetailInfo.getPaymentMaps().get(0).getClientBankAccount()));
			}
			// Dismissed only after all four sections have been built.
			mProgressDialog.dismiss();
			
		}
	
	}

}
