/*
 * Reacts to phone-state and SMS-received broadcasts. When the phone goes idle, it checks the
 * "call" preferences for a pending navigation call. If that call lasted at least 15 seconds, it
 * calls requestNaviInfo, then clears the flag and timestamp. It also calls requestNaviInfo when
 * the "naviSp" preferences hold both a latitude and a longtitude. For SMS it rebuilds the messages
 * from the PDUs and, if ParseSmsContent recognises the last body, extracts a CEX number into
 * cexNumber.
 */
package cw.cex.logical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import cw.cex.integrate.CEXContext;
import cw.cex.ui.util.ParseSmsContent;

public class TelPhoneReceiver extends BroadcastReceiver {

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";  
	
	/**
	 * Value stored under "is_navi_call" that marks the call as a navigation call; 0, the default
	 * and reset value, means none.
	 */
	public static int IS_NAVI_CALL=1;
    
	/** 短信中解析出的CEX号码 */
	String cexNumber;

	/**
	 * Body of the message handled most recently; with several PDUs, only the last one's body
	 * remains.
	 */
	private String smsContent;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		SharedPreferences callpre=context.getSharedPreferences("call",Context.MODE_PRIVATE);
	
		if(intent.getAction().equals("android.intent.action.PHONE_STATE")) {
	 
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    
			switch (tm.getCallState()) {       
			// 手机处于空闲状态       
			case TelephonyManager.CALL_STATE_IDLE:  
				Log.i("devlog", "电话状态：通话结束");
				// 手机挂断状态
				long nowTime=System.currentTimeMillis();
				if(callpre.getInt("is_navi_call", 0)==TelPhoneReceiver.IS_NAVI_CALL){
					Log.i("devlog", "拨打一键导航电话结束");
					// A missing callTime defaults to 0, which makes time the full epoch
					// milliseconds and puts it over the threshold; callTime 100000 with now 118000
					// gives 18000, which requests navigation info.
					long time=nowTime-callpre.getLong("callTime", 0);
					Log.i("devlog", "通话时间："+time);
					if(time>=15000){
						requestNaviInfo(CEXContext.getGlobalConfig().getSavedContext());
					}
					// The flag and timestamp are cleared whether or not the call was long enough,
					// so the next idle event does not count this call again.
					SharedPreferences.Editor edit=callpre.edit();
			    	edit.putInt("is_navi_call", 0);
			    	edit.putLong("callTime", 0L);
			    	edit.commit();
				}
								
				SharedPreferences sharedPr=context.getSharedPreferences("naviSp", Context.MODE_PRIVATE);
				String navigationLatitude=sharedPr.getString("latitude", "");
				String navigationLongitude=sharedPr.getString("longtitude", "");
				
				Log.i("devlog", "telphone latitude:"+navigationLatitude+"longtitude:"+navigationLongitude);
	    		
				// This check runs apart from the call flag, so both conditions can call
				// requestNaviInfo on the same idle event.
				if(!navigationLatitude.equals("")&&!navigationLongitude.equals("")){
					requestNaviInfo(CEXContext.getGlobalConfig().getSavedContext());
				}							
				
				break;
			// 手机响铃状态    
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i("devlog", "电话状态：来电");
				break;   
			// 手机摘机状态       
			case TelephonyManager.CALL_STATE_OFFHOOK: 
				Log.i("devlog", "电话状态:正在通话中");
				if(callpre.getInt("is_navi_call", 0)==TelPhoneReceiver.IS_NAVI_CALL){
					Log.i("devlog", "拨打一键导航电话中");
				}
				break;		
			}       
			 
		}else if(intent.getAction().equals(ACTION))
		{
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				Object[] objArray = (Object[]) bundle.get("pdus");
				SmsMessage[] msgArray = new SmsMessage[objArray.length];
				for (int i = 0; i < objArray.length; i++) {
					msgArray[i] = SmsMessage.createFromPdu((byte[]) objArray[i]);
				}
				for (SmsMessage smsMessage : msgArray) {
					smsContent = smsMessage.getDisplayMessageBody();
				}
				
				if (ParseSmsContent.isCEXSmsContent(smsContent))
				{
					cexNumber = ParseSmsContent.getSMSCexNumber(smsContent);
					
					cexNumber.equals(CEXContext.getCurrentCexNumber());
				}
			}
		}
	}
	
	private void requestNaviInfo(final Context context){		
		// new Handler() binds to the looper of the calling thread, so the runnable runs on that
		// thread 500 ms later, after onReceive has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { 		
			@Override 
			public void run() {              
			} 
		}, 500);

	}
}
