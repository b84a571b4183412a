/*
 * Sends two claim-supplement requests, one for bank account details and one marking supplements
 * finished, and routes their answers. Each request posts its URL parameters, uncached, to the base
 * request URL under an action path ending in .gy, with this object as listener. actionResponse
 * forwards only successful answers to the HttpDataHandler given at construction, as a clone of the
 * response map. Failures show an alert dialog instead, and the handler is not called for them.
 */
package com.pingan.carselfservice.net;

import android.content.Context;
import android.os.Handler;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;
import com.pingan.paframe.util.http.HttpHelper;
import com.pingan.paframe.util.http.PABaseAction;
import com.pingan.paframe.util.http.Request;

import java.util.HashMap;

/**
 * 补件操作
 */

public class MaterialSupplementInfoNetHelper extends PABaseAction {

	private Context mContext;

	private String requestURL;
	
	/**
	 * Created on the thread that builds the helper and bound to that thread's Looper; showError
	 * posts the dialog there.
	 */
	private  Handler mHandler=new Handler();
	HttpDataHandler httpDataHandler;

	/**
	 * 构造函数
	 */
	public MaterialSupplementInfoNetHelper(HttpDataHandler handler) {
		super(handler);
		this.httpDataHandler = handler;
		this.requestURL = G.getRequestURL();
		// The handler must also be a Context, or this cast throws ClassCastException; it is used
		// to show error dialogs.
		this.mContext = (Context) handler;
	}

	public void setBankAccountInfo(String report_id, String bank_account,
			String bank_type_code, String region_code, String client_name) {
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("report_id", report_id);
		requestParam.put("bank_account", bank_account);
		requestParam.put("bank_type_code", bank_type_code);
		requestParam.put("region_code", region_code);
		requestParam.put("client_name", client_name);
		
			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.SETBANKACCOUNTINFO;
			// This id and MATERIALSUPPLEMENTEND below keep the two requests apart for the handler.
			request.urlId = NetWork.SETBANKACCOUNTINFO;
			request.url = requestURL + "/BaseDataAction/" + "setBankAccountInfo" + ".gy";
			request.data = HttpHelper.initRequestURLParam(requestParam);
			request.isCache = false;
			this.sendXMLRequest(request);
	}

	/**
	 * 补充出险记录图片完成接口(所有出险图片补充完成)
	 * @param report_id  报案ID
	 */
	public void materialSupplementEnd(String report_id) {
		// The flag is always sent as "1".
		String flag = "1";
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("report_id", report_id);
		requestParam.put("flag", flag);
		
			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.MATERIALSUPPLEMENTEND;
			request.urlId = NetWork.MATERIALSUPPLEMENTEND;
			request.url = requestURL + "/QueryAction/"
					+ "materialSupplementEnd"
					+ ".gy";
			request.data = HttpHelper.initRequestURLParam(requestParam);
			request.isCache = false;
			this.sendXMLRequest(request);
	}
	
	

	@Override
	protected void actionResponse(int state, Object data,
			int urlHashCode, int connectId) {
		switch (state) {
		case NetWork.NET_SUCCES:
			PAHashMap<String, Object> responseMap = (PAHashMap<String, Object>) data;
			// The handler receives a clone rather than the map passed to this callback.
			PAHashMap<String, Object> newData = (PAHashMap<String, Object>) responseMap
					.clone();
			httpDataHandler.response(state, newData,
					urlHashCode, connectId);
			break;
		case NetWork.NET_CONNECTFAILED:
			showError(R.string.NET_CONNECTFAILED);
			break;
		case NetWork.NET_CONNECTTIMEOUT:
			showError(R.string.NET_CONNECTTIMEOUT);
			break;
		// Any other stage shows the generic network error.
		default:
			showError(R.string.NET_OTHERERROR);
			break;
		}
	}
	
	
	public void showError(final int error){
		mHandler.post(new Runnable() {			
			@Override
			public void run() {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);												
			}
		});
	}
}
