/*
 * Lists the bank entries stored as a JSON array in the raw bank resource and returns the one the
 * user taps. onCreate builds the list only when AppISKill is false. A tap puts the entry's name
 * and code into the result intent with RESULT_OK and finishes; Back sets RESULT_CANCELED. The
 * static getBankNameByBankCode rereads the same resource to map a code back to its name.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.BankListAdapter;
import com.pingan.carselfservice.ui.Titlebar2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankList extends Activity{
	private Context mContext;
	private ListView mListView;
	
	private String TAG = this.getClass().getSimpleName();
	
	public BankList() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		boolean isKill = CSSApplication.AppISKill(this);
		if(!isKill)
		{
			
			setContentView(R.layout.main_banklist);
			mContext = this;
			
			initView();
		}

	}

	public void initView(){
		
		initTitleBar();
		
		mListView = (ListView) findViewById(R.id.main_banklist_listView);
		
		mListView.setOnItemClickListener(mListViewOnItemClickListener);
		
		setListAdapter();
	}
	
	public void initTitleBar()
	{
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_banklist_titlebar_centerTxt);
	}
	
	public void setListAdapter(){
		
		JSONArray data = getJSONArrayData(mContext);
		
		BankListAdapter adapter = new BankListAdapter(mContext,data,R.layout.main_banklist_list_item);
		mListView.setAdapter(adapter);
		
	}
	
	/**
	 * Reads the whole resource line by line, joining the lines without separators, which JSON
	 * parsing tolerates, then parses the text. On an IO or parse error it prints the trace and
	 * returns null. The reader is closed in finally in every case.
	 */
	private static JSONArray getJSONArrayData(Context ctx){
		
		JSONArray json = null;
		InputStream inputStream = ctx.getResources().openRawResource(R.raw.bank);
		BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();//创建一个ＩＯ用户存储字符的对象（可变的字符序列）存储对象
		String result = null;//保存一行数据
		try {
			while ((result = reader.readLine()) != null)// 读取数据
			{
				sb.append(result); //添加数据到builder对象中
			}
			json = new JSONArray(sb.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject json;
			try {
				// The adapter's items are expected to be JSONObjects. A missing key throws
				// JSONException, which is only logged, so the activity stays open with no result
				// set.
				json = (JSONObject) ((Adapter)parent.getAdapter()).getItem(position);
				
				Bundle extras = new Bundle();
				extras.putString(Bank.BANK_TYPE_NAME, json.getString(Bank.BANK_TYPE_NAME));
				extras.putString(Bank.BANK_TYPE_CODE, json.getString(Bank.BANK_TYPE_CODE));
				Intent dataIntent = new Intent();
				dataIntent.putExtras(extras);
				
				setResult(RESULT_OK,dataIntent);
				BankList.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	};
	
	/**
	 * Parses the resource afresh on every call and scans it in order. Entries lacking either key
	 * are skipped by the catch, and the first match wins. An unknown code returns "": with entries
	 * for codes A and B, looking up C scans both and falls through.
	 */
	public static String getBankNameByBankCode(Context ctx,String code){
		
		JSONArray dataArray = getJSONArrayData(ctx);
		for(int i = 0;i<dataArray.length();i++){
			try {
				JSONObject bankinfo = dataArray.getJSONObject(i);
				String bank_type_code = bankinfo.getString(Bank.BANK_TYPE_CODE);
				if(code.equals(bank_type_code)){
					return bankinfo.getString(Bank.BANK_TYPE_NAME);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Marks the result as cancelled before the default key handling closes the activity.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
