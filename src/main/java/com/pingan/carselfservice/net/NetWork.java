/*
 * Builds and sends the app's claim, rescue and lookup requests, and turns their replies into calls
 * on the HttpDataHandler that created it. Most public methods show the shared progress dialog, put
 * string parameters in a map, and fill a Request whose connectionId and urlId are both the
 * matching id constant before calling sendXMLRequest. uploadPic instead posts a file from a worker
 * thread and hands its result back through postResponse. When G.ISSIMPLECOMPENSATE is set, eight
 * methods skip the network and deliver a parsed raw XML resource after a delay. Replies that reach
 * actionResponse are filtered by dialog state, byte-flag and id, then either cloned for the
 * handler or shown as an error dialog.
 */
package com.pingan.carselfservice.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;
import com.pingan.paframe.util.http.HttpHelper;
import com.pingan.paframe.util.http.PABaseAction;
import com.pingan.paframe.util.http.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Each instance is bound to one handler, which must also be a Context because both constructors
 * cast it. Every request sent through one instance shares the same progress dialog, the
 * isShowProgressDialog switch and the SENDBYTEREQUEST flag, so requests that overlap on one
 * instance also share that state.
 */
public class NetWork extends PABaseAction {
	private static final String TAG = "NetWork";
	/**
	 * Read once from G in the constructor, so a base URL that G changes later is not seen by an
	 * instance that already exists.
	 */
	private String requestURL;
	private Context mContext;
	private ProgressDialog mProgressDialog;// 进度条
	/**
	 * The same object as mContext, kept under its handler type so replies can be passed to
	 * response().
	 */
	HttpDataHandler httpDataHandler;
	/**
	 * Set by sendOtherRequestByte and read and cleared at the top of actionResponse, so it applies
	 * only to the first reply that reaches actionResponse after it is set.
	 */
	private boolean SENDBYTEREQUEST = false;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
	 * a Looper thread. showError, uploadPic replies and the simulated replies all run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Delay in milliseconds before a simulated reply is delivered through mHandler.postDelayed.
	 */
	private final int mSimpleSleepTime = 500;
	/**
	 * When true, actionResponse drops any reply that arrives while the dialog is not showing. When
	 * false, verifyUserSetting and querySalvationOrderInfo skip showing the dialog and
	 * actionResponse neither checks nor dismisses it.
	 */
	private boolean isShowProgressDialog = true;	

	/**
	 * 路径
	 */
	public static final String BASEDATAACTION = "/BaseDataAction/";
	/**
	 * Each path segment goes between requestURL and an endpoint name, for example requestURL +
	 * "/InjuredAction/" + "getInjuredCaseLl.gy".
	 */
	public static final String INJUREDACTION = "/InjuredAction/";
	public static final String QUERYACTION = "/QueryAction/";
	public static final String REPORTACTION = "/ReportAction/";
	public static final String RESCUEACTION = "/RescueAction/";
	
	public final static int ANDROIDVERSION = 23;

	/**
	 * 网络请求通讯ID
	 */
	public final static int GETCASELL = 1;
	/**
	 * Each id is used as both connectionId and urlId of its request and comes back as coonectId in
	 * actionResponse and in the handler's response(). The values must stay distinct so the handler
	 * can tell replies apart.
	 */
	public final static int UPLOADPIC = 2;
	public final static int SETPARTNERINFO = 3;
	public final static int SETBANKACCOUNTINFO = 4;
	public final static int GETCASEDAMAGEBILLCONTENT = 5;
	/**
	 * confirmClaimResults picks this id when confirm_result is "1" and the next one when it is
	 * "2", so one endpoint yields two ids.
	 */
	public final static int CONFIRMCLAIMRESULTS_CONFIRM = 6; // 认可理算结果、修车续保
	public final static int CONFIRMCLAIMRESULTS_CANCEL = 7; // 取消理算结果、合作方
															// 理算结果
	public final static int SETEVALUATIONINFO = 8;
	public final static int GETBANKLL = 9;
	public final static int GETCITYLL = 10;
	public final static int GETPARTNERLL = 11;
	public final static int GETREPORTSTATUS = 12;
	public final static int GETINJUREDCASELL = 13;
	public final static int INITINJUREDCLAIM = 14;
	public final static int VERIFYUSERSETTING = 15; // 认证用户
	public final static int GETPOLICYIDBYDZNO = 16;
	public final static int RESERVATEREPAIRSHOPSERVICE = 17; // 预约送修服务
	public final static int QUERYCLAIMSOUTLETS = 18;
	public final static int QUERYQUICKCLAIMSCENTER = 19;

	public final static int QUERYCLAIMCASEINFO = 20; // 查询案件详细信息
	public final static int REPORTBYONEKEY = 21;
	public final static int MATERIALSUPPLEMENT = 22; // 资料补齐

	public final static int MATERIALSUPPLEMENTEND = 24; // 资料补齐结束

	public final static int RECEIVEROADSALVATIONTYPE = 27; // 查询道路救援列表 包含道路类型信息
	public final static int QUERYSALVATIONORDERINFO = 30; // 查询救援单详细信息
	public final static int CREATESALVATIONORDERINFO = 28; // 获取救援单编号
	public final static int ROADSUCCORSATISFACTIONINFO = 29; // 上传道路救援评估信息
	public final static int RECEIVEFEEDBACKINFO = 31; // 服务状况反馈信息

	/**
	 * 自定义请求状态
	 */
	public final static int NET_SUCCES = 0;
	/**
	 * These states are compared in actionResponse and getErrorID. uploadPic reports any exception
	 * as NET_CONNECTFAILED.
	 */
	public final static int NET_CONNECTFAILED = 11;// 网络连接失败
	public final static int NET_CONNECTTIMEOUT = 12;// 网络连接超时
	public static final int NET_PARSEDATA = 20; // 分析数据

	/**
	 * 构造函数
	 * 
	 * @param hdh
	 */
	public NetWork(HttpDataHandler hdh) {
		// The handler must be a Context, since the cast below throws ClassCastException otherwise.
		// The dialog message comes from the network_request_loading string resource.
		super(hdh);

		httpDataHandler = hdh;
		requestURL = G.getRequestURL();
		// The dialog and string lookups below need this Context, and so does showError later.
		mContext = (Context) hdh;
		mProgressDialog = new ProgressDialog(mContext);
		String loading = mContext.getResources().getString(R.string.network_request_loading);
		mProgressDialog.setMessage(loading);
		// Only an outside touch is blocked. A Dialog is still cancellable with the back key unless
		// setPorgressbarCancelable(false) is called, and if it is dismissed that way,
		// actionResponse later drops the reply.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 构造函数
	 * 
	 * @param hdh
	 * @param loadingmsg
	 *            去服务端获取数据的界面，进度条提醒内容，从外部传入
	 */
	public NetWork(HttpDataHandler hdh, String loadingmsg) {
		// Same setup as the other constructor, except that the dialog shows loadingmsg in place of
		// the resource string.
		super(hdh);

		httpDataHandler = hdh;
		requestURL = G.getRequestURL();
		mContext = (Context) hdh;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(loadingmsg);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	// 设置部分请求是否显示进度条
	public void setVisibilityProgressDialog(boolean isShow) {
		// Affects every later request on this instance until it is set again, because
		// actionResponse reads the field when each reply arrives.
		isShowProgressDialog = isShow;
	}	

	public void getCaseLl(String policy_ids) {
		// The dialog is shown before either branch, because both the simulated and the network
		// reply paths dismiss it.
		mProgressDialog.show();

		// Simulated mode answers from the network_getcasell raw resource after mSimpleSleepTime ms
		// and never builds a Request.
		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_getcasell, GETCASELL, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/getCaseLl.gy 说明： 用户报案匹配 传入参数： 1.policy_ids
			 * 保单号 返回参数： report_id 报案号 report_method 报案方式（实时计算,1:实时计算，2：电子现场）
			 * 当报案方式为：实时计算（1）时，分别接收以下返回参数 message 消息 partner_info 合作方信息 {合作方ID}
			 * {合作方名称} {通讯地址} {服务电话} {纬度} {经度} 当报案方式为：电子现场（2）时，分别接收以下返回参数 为展示需要，以下信息会默认为
			 * null message 消息
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("policy_ids", policy_ids);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.GETCASELL;
			request.urlId = NetWork.GETCASELL;
			request.url = requestURL + BASEDATAACTION + "getCaseLl.gy";
			// The parameter map is encoded by HttpHelper into the request body.
			request.data = HttpHelper.initRequestURLParam(param);
			// Caching is turned off for this request. The same setting is used by every request
			// built in this class.
			request.isCache = false;

			this.sendXMLRequest(request);
		}

	}

	/**
	 * 定损照片上传
	 * 
	 * @param report_id
	 *            报案号
	 * @param damage_id
	 *            damage_code:2000,2010,2020,2030,2040,2050,2060,2070,2080
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param remark
	 *            备注
	 * @param memo
	 *            1:车辆照片 2：|||||| A：|||||| C：|||||| 非必传，没有可不传
	 * @param filePath
	 *            filePath 图片路径
	 */
	public void uploadPic(final String report_id, final String damage_id, final String longitude,
			final String latitude, final String remark, final String memo, final String filePath) {
		// The upload runs on a worker thread and its reply is posted back to the Handler's thread.
		// This method does not show the dialog itself.
		new Thread(new Runnable() {
			// Runs off the Looper thread, so the blocking HttpFileUpTool.post call does not hold
			// up the thread that called uploadPic.
			public void run() {
				// Kept as "" so the failure path below still has a non-null value to report.
				String responseData = "";
				try {
					String mUploadUrl = requestURL + BASEDATAACTION + "upload.gym";
					File file = new File(filePath);
					Map<String, File> files = new HashMap<String, File>();
					// The file map is keyed by the file's own name, so only the last path segment
					// of filePath goes into the key.
					files.put(file.getName(), file);
					Map<String, String> params = new HashMap<String, String>();
					params.put("report_id", report_id);
					params.put("damage_id", damage_id);
					params.put("longitude", longitude);
					params.put("latitude", latitude);
					params.put("remark", remark);
					params.put("memo", memo);
					responseData = HttpFileUpTool.post(mUploadUrl, params, files);

					Log.d(TAG, "report_id:" + report_id + "damage_id:" + damage_id + "longitude:" + longitude
							+ "latitude:" + latitude + "remark:" + remark + "memo:" + memo + "responseData:"
							+ responseData);
					// The upload URL's hashCode stands in for the URL hash that the request path
					// supplies, and UPLOADPIC tells the handler which request this is.
					postResponse(NET_SUCCES, responseData, mUploadUrl.hashCode(), UPLOADPIC);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from building the parameters, is reported as a
					// failed connection with hash -1. actionResponse then shows the
					// NET_CONNECTFAILED message as long as its dialog check lets the reply
					// through.
					postResponse(NET_CONNECTFAILED, responseData, -1, UPLOADPIC);
				}
			}
		}).start();
	}

	/**
	 * Moves a result from the worker thread onto mHandler's thread, so actionResponse, the dialog
	 * and the handler are only touched there.
	 */
	private void postResponse(final int state, final Object data, final int URLhashCode, final int coonectId) {
		mHandler.post(new Runnable() {
			public void run() {
				actionResponse(state, data, URLhashCode, coonectId);
			}
		});
	}

	public void setPartnerInfo(String report_id, String partner_id, String partner_name) {
		mProgressDialog.show();
		// In simulated mode this, like the other seven simulated methods, uses a shared success
		// resource and skips the parameters entirely.
		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_simplesuccessdata, SETPARTNERINFO, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/setPartnerInfo.gy 说明： 设置合作方信息 传入参数： 1.report_id 报案号
			 * 2.partner_id 合作方编号 3.partner_name 合作方名称 返回参数： 1.message
			 * 消息<>记录更新成功<>记录更新失败(返回消息)
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);
			param.put("partner_id", partner_id);
			param.put("partner_name", partner_name);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.SETPARTNERINFO;
			request.urlId = NetWork.SETPARTNERINFO;
			request.url = requestURL + BASEDATAACTION + "setPartnerInfo.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void setBankAccountInfo(String report_id, String bank_account, String bank_type_code, String region_code,
			String client_name) {
		mProgressDialog.show();

		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_simplesuccessdata, SETBANKACCOUNTINFO, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/setBankAccountInfo.gy 说明： 设置银行卡信息 传入参数：
			 * 1.report_id 报案号 2.bank_account 银行账号 3.bank_type_code 银行类型编码
			 * 4.region_code 地区编码 5.client_name 客户名称 返回参数： 1.message
			 * 消息<>记录更新成功<>记录更新失败(返回消息)
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);
			param.put("bank_account", bank_account);
			param.put("bank_type_code", bank_type_code);
			param.put("region_code", region_code);
			param.put("client_name", client_name);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.SETBANKACCOUNTINFO;
			request.urlId = NetWork.SETBANKACCOUNTINFO;
			request.url = requestURL + BASEDATAACTION + "setBankAccountInfo.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void getCaseDamageBillContent(String report_id) {
		mProgressDialog.show();
		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_getcasedamagebillcontent, GETCASEDAMAGEBILLCONTENT, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/getCaseDamageBillContent.gy 说明： 获取报案定损信息 传入参数：
			 * 1.report_id 报案号 返回参数： distributions_id 分车编号 car_no 车牌号码 model_code
			 * 车型编码 model_name 车型名称 vin_code Vin码 distributions_state 分车结算状态(0
			 * 未结算1结算中2 结算完成) deal_way_code 处理方式编码 deal_way_name 处理方式名称 calc_way_code
			 * 计算方式编码 calc_way_name 计算方式名称 view_collision 车险部位 subrogations
			 * 是否代位求偿(0是1否) private_car_repair_factory 私有车修复厂专修(0是1否) action_state
			 * 报案定损状态(1，已报案（待定损）2，已定损（待核损））
			 */

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.GETCASEDAMAGEBILLCONTENT;
			request.urlId = NetWork.GETCASEDAMAGEBILLCONTENT;
			request.url = requestURL + BASEDATAACTION + "getCaseDamageBillContent.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void confirmClaimResults(String report_id, String data_source, String confirm_result) {
		mProgressDialog.show();
		// Stays -1 when confirm_result is neither "1" nor "2", and that -1 is then sent as both
		// ids. A null confirm_result throws NullPointerException at the equals call.
		int connentId = -1;
		if (confirm_result.equals("1")) {
			connentId = NetWork.CONFIRMCLAIMRESULTS_CONFIRM;
		} else if (confirm_result.equals("2")) {
			connentId = NetWork.CONFIRMCLAIMRESULTS_CANCEL;
		}

		if (G.ISSIMPLECOMPENSATE) {
			// The simulated reply carries the same id chosen above, so -1 also reaches the handler
			// for any other value.
			simpleActionResponse(R.raw.network_simplesuccessdata, connentId, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/confirmClaimResults.gy 说明： 确认理算结果 传入参数：
			 * 1.report_id 报案号 2.data_source 数据来源（1保险算，2合作方算） 2.confirm_result
			 * 确认结果（1同意，2不同意） 返回参数： 1.message
			 * 消息<>记录更新成功<>记录更新失败(返回消息)2.action_state 报案定损状态(1，已报案（待定损）2，已定损（待核损））
			 */

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);
			// Passed through as given. The id choice above depends only on confirm_result, not on
			// data_source.
			param.put("data_source", data_source); // 1:保险算 2:合作方算
			param.put("confirm_result", confirm_result);

			Request request = new Request();
			request.listener = this;
			request.connectionId = connentId;
			request.urlId = connentId;
			request.url = requestURL + BASEDATAACTION + "confirmClaimResults.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void setEvaluationInfo(String report_id, String evaluation_evel, String evaluation_mark) {
		mProgressDialog.show();
		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_simplesuccessdata, SETEVALUATIONINFO, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/setEvaluationInfo.gy 说明： 定损评价提交接口 传入参数：
			 * 1.report_id 报案号 2.evaluation_evel 评价（1满意，2不满意） 3.evaluation_mark
			 * 评价内容 返回参数： 1.message 消息<>记录更新成功<>记录更新失败(返回消息)
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);
			param.put("evaluation_evel", evaluation_evel);
			param.put("evaluation_mark", evaluation_mark);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.SETEVALUATIONINFO;
			request.urlId = NetWork.SETEVALUATIONINFO;
			request.url = requestURL + BASEDATAACTION + "setEvaluationInfo.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void getBankLl() {
		mProgressDialog.show();
		HashMap<String, String> param = new HashMap<String, String>();
		// The useCache parameter is only sent to the server. The local request still sets isCache
		// to false, and this method has no simulated branch.
		param.put("useCache", "1");

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.GETBANKLL;
		request.urlId = NetWork.GETBANKLL;
		request.url = requestURL + BASEDATAACTION + "getBankLl.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void getCityLl() {
		mProgressDialog.show();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("useCache", "1");

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.GETCITYLL;
		request.urlId = NetWork.GETCITYLL;
		request.url = requestURL + BASEDATAACTION + "getCityLl.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void getPartnerLl(String report_id, String longitude, String latitude) {
		// Convenience form for report-based lookups: policy, area and keyword are sent empty, and
		// query_type is "1".
		String policy_id = "";
		String area_code = "";
		String keyword = "";
		String query_type = "1";
		this.getPartnerLl(report_id, longitude, latitude, policy_id, area_code, keyword, query_type);
	}

	public void getPartnerLl(String longitude, String latitude, String policy_id, String area_code, String keyword) {
		String report_id = "";
		// Convenience form for lookups without a report: report_id is sent empty, and query_type
		// is "2".
		String query_type = "2";
		this.getPartnerLl(report_id, longitude, latitude, policy_id, area_code, keyword, query_type);
	}

	public void getPartnerLl(String report_id, String longitude, String latitude, String policy_id, String area_code,
			String keyword, String query_type) {
		// Both convenience overloads end here, so the simulated branch covers them as well.
		mProgressDialog.show();

		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_getpartnerll, GETPARTNERLL, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/getPartnerLl.gy 说明： 获取合作方信息列表 传入参数： 1. report_id
			 * 报案号 2. longitude 经度 3. latitude 纬度 4. policy_id 保单号 5. area_code
			 * 地区编码 6. keyword 关键字 7. query_type 获取合作方类型（1 实时合作方，2道路救援合作方 3道路救援合作方和实时合作方）
			 * 返回参数： partner_ll 合作方集合 partner 合作方 {partner_id} 合作方编号 {name} 名称
			 * {telephone} 联系电话 {addr} 地址 {contact_name} 联系人 {contact_telephone} 联系人手机号
			 * {area_code} 地区编码 {vision_distance} 视距 {longitude} 经度 {latitude} 纬度
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
			param.put("policy_id", policy_id);
			param.put("area_code", area_code);
			param.put("keyword", keyword);
			param.put("query_type", query_type);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.GETPARTNERLL;
			request.urlId = NetWork.GETPARTNERLL;
			request.url = requestURL + BASEDATAACTION + "getPartnerLl.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void getReportStatus(String report_id) {
		mProgressDialog.show();

		if (G.ISSIMPLECOMPENSATE) {
			simpleActionResponse(R.raw.network_simplesuccessdata, GETREPORTSTATUS, mSimpleSleepTime);
		} else {
			/*
			 * URL：/BaseDataAction/getReportStatus.gy 说明： 获取报案状态 传入参数： 1. report_id
			 * 报案号 返回参数： action_state 报案定损状态(1，已报案（待定损）2，已定损（待核损））
			 */
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("report_id", report_id);

			Request request = new Request();
			request.listener = this;
			request.connectionId = NetWork.GETREPORTSTATUS;
			request.urlId = NetWork.GETREPORTSTATUS;
			request.url = requestURL + BASEDATAACTION + "getReportStatus.gy";
			request.data = HttpHelper.initRequestURLParam(param);
			request.isCache = false;

			this.sendXMLRequest(request);
		}
	}

	public void getInjuredCaseLl(String policy_ids) {
		// getInjuredCaseLl and every method after it always use the network, whatever the value of
		// G.ISSIMPLECOMPENSATE.
		mProgressDialog.show();

		/*
		 * URL：/InjuredAction/getInjuredCaseLl.gy 说明： 用户报案匹配 传入参数： 1.policy_ids
		 * 保单号 返回参数： report_id 报案号 partner_info 合作方信息 {合作方ID} {合作方名称} {通讯地址} {服务电话}
		 * {纬度} {经度} {预估定损基数}
		 */

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("policy_ids", policy_ids);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.GETINJUREDCASELL;
		request.urlId = NetWork.GETINJUREDCASELL;
		request.url = requestURL + INJUREDACTION + "getInjuredCaseLl.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void initInjuredClaim(String report_id, String reservation_initiate_name, String reservation_telephone,
			String reservation_area_code, String reservation_time) {
		mProgressDialog.show();

		/*
		 * URL：/InjuredAction/initInjuredClaim.gy 说明： 查勘员上门进行定损 传入参数： 1.report_id
		 * 报案编号 2.reservation_initiate_name 预约发起人姓名 3.reservation_telephone
		 * 预约发起人联系电话 4.reservation_area_code 预约地区编码 5.reservation_time
		 * 预约时间(格式yyyy-MM-dd HH:mm:ss) 返回参数： message 返回消息() pclaim_user_name
		 * 定损员姓名 pclaim_user_phone 定损员电话
		 */

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("report_id", report_id);
		param.put("reservation_initiate_name", reservation_initiate_name);
		param.put("reservation_telephone", reservation_telephone);
		param.put("reservation_area_code", reservation_area_code);
		param.put("reservation_time", reservation_time);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.INITINJUREDCLAIM;
		request.urlId = NetWork.INITINJUREDCLAIM;
		request.url = requestURL + INJUREDACTION + "initInjuredClaim.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 描述：登陆
	 * 
	 * @param policy_id
	 *            保单号
	 * @param car_mark
	 *            车牌号
	 * @param certificate_no
	 *            被保险人证件号码
	 * @param eid
	 *            用户输进来的验证码
	 */
	public void verifyUserSetting(String policy_id, String car_mark, String certificate_no, String eid) {
		// Only this method and querySalvationOrderInfo consult isShowProgressDialog before showing
		// the dialog.
		if(isShowProgressDialog){
			mProgressDialog.show();	
		}
		
		Log.d(TAG, "verifyUserSetting");
		Log.d(TAG, "policy_id:" + policy_id);
		Log.d(TAG, "car_mark:" + car_mark);
		// eid is sent in the request but is not written to the log.
		Log.d(TAG, "certificate_no:" + certificate_no);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("policy_id", policy_id);
		param.put("car_mark", car_mark);
		param.put("certificate_no", certificate_no);
		param.put("eid", eid);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.VERIFYUSERSETTING;
		request.urlId = NetWork.VERIFYUSERSETTING;
		request.url = requestURL + QUERYACTION + "verifyUserSetting.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 描述：获取dz_no和policy_id的对应关系
	 * 
	 * @param scan_dz_no
	 *            扫描的电子现场防损二维码
	 */
	public void getPolicyIdByDzNo(String scan_dz_no) {
		mProgressDialog.show();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("scan_dz_no", scan_dz_no);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.GETPOLICYIDBYDZNO;
		request.urlId = NetWork.GETPOLICYIDBYDZNO;
		request.url = requestURL + QUERYACTION + "getPolicyIdByDzNo.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 描述：查询附近网点
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param area_code
	 *            地区码
	 * @param keyword
	 *            关键词（根据关键词匹配附近网点）
	 */
	public void queryClaimsOutlets(String longitude, String latitude, String area_code, String keyword) {
		mProgressDialog.show();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("area_code", area_code);
		param.put("keyword", keyword);
		// Shares its endpoint with queryQuickClaimsCenter. query_type "1" and a separate
		// connection id tell the two requests apart, and only this method sends keyword.
		param.put("query_type", "1");

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.QUERYCLAIMSOUTLETS;
		request.urlId = NetWork.QUERYCLAIMSOUTLETS;
		request.url = requestURL + QUERYACTION + "queryClaimsOutletsOrQuickClaimsCenter.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * URL：/QueryAction/queryClaimsOutletsOrQuickClaimsCenter.gy 说明： 自助服务查询附近快赔中心 传入参数： 1.longitude
	 * 经度 2.latitude 纬度 3.area_code 地区编码 返回参数： GADDR 公估点地址 GNAME 公估点名称 GSJ
	 * 公估点联系电话 TOSEE 距离 GSID 公估点ID GLONGITUDE 公估点经度 GLATITUDE 公估点纬度
	 * 
	 * @param longitude
	 * 
	 * @param latitude
	 * @param area_code
	 */
	public void queryQuickClaimsCenter(String longitude, String latitude, String area_code) {
		mProgressDialog.show();

		/*
		 * URL：/QueryAction/queryClaimsOutletsOrQuickClaimsCenter.gy 说明： 自助服务查询附近快赔中心 传入参数：
		 * 1.longitude 经度 2.latitude 纬度 3.area_code 地区编码 返回参数： GADDR
		 * 公估点地址 GNAME 公估点名称 GSJ 公估点联系电话 TOSEE 距离 GSID 公估点ID GLONGITUDE
		 * 公估点经度 GLATITUDE 公估点纬度
		 */
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("area_code", area_code);
		// query_type "3" selects the quick-claims variant of the shared endpoint.
		param.put("query_type", "3");

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.QUERYQUICKCLAIMSCENTER;
		request.urlId = NetWork.QUERYQUICKCLAIMSCENTER;
		request.url = requestURL + QUERYACTION + "queryClaimsOutletsOrQuickClaimsCenter.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * URL：/QueryAction/reservateRepairShopService.gy 说明： 自助服务预约送修服务 传入参数： 1.partner_id
	 * 合作方编号 2.contact_telephone 联系人电话 返回参数： 1. message
	 * 消息<>记录更新成功<>记录更新失败(返回消息)
	 * 
	 * @param partner_id
	 * @param contact_telephone
	 */
	public void reservateRepairShopService(String partner_id, String contact_telephone) {
		mProgressDialog.show();

		/*
		 * URL：/QueryAction/reservateRepairShopService.gy 说明： 自助服务预约送修服务 传入参数：
		 * 1.partner_id 合作方编号 2.contact_telephone 联系人电话 返回参数： 1. message
		 * 消息<>记录更新成功<>记录更新失败(返回消息)
		 */
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("partner_id", partner_id);
		param.put("contact_telephone", contact_telephone);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.RESERVATEREPAIRSHOPSERVICE;
		request.urlId = NetWork.RESERVATEREPAIRSHOPSERVICE;
		request.url = requestURL + QUERYACTION + "reservateRepairShopService.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 描述：查询已出险车辆的详细信息
	 * 
	 * @param policy_ids
	 *            已出险车辆的保单号码
	 */
	public void queryClaimCaseInfo(String policy_ids) {
		mProgressDialog.show();

		Log.d("queryClaimCaseInfo", "policyId:" + policy_ids);
		// Splits on commas, which drops trailing empty pieces. "A1,B2," becomes ["A1","B2"], while
		// "" becomes [""] and is later sent as ''. A null policy_ids throws NullPointerException
		// here.
		String[] sArr = policy_ids.split(",");
		String policy_ids_new = "";
		// Wraps each id in single quotes and joins them with commas, for example "A1,B2" turns
		// into 'A1','B2'.
		for (int i = 0; i < sArr.length; i++) {
			if (i == 0) {
				policy_ids_new += "'" + sArr[i] + "'";
			} else {
				policy_ids_new += ",'" + sArr[i] + "'";
			}
		}

		HashMap<String, String> param = new HashMap<String, String>();
		// The joined, quoted list is sent under the key policyId, not the policy_ids name used by
		// the caller.
		param.put("policyId", policy_ids_new);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.QUERYCLAIMCASEINFO;
		request.urlId = NetWork.QUERYCLAIMCASEINFO;
		request.url = requestURL + QUERYACTION + "queryClaimCaseInfoApp.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void reportByOneKey(String certificate_no, String policy_id, String car_mark, String report_mobile,
			String longitude, String latitude) {
		mProgressDialog.show();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("certificate_no", certificate_no);
		param.put("policy_id", policy_id);
		param.put("car_mark", car_mark);
		param.put("report_mobile", report_mobile);
		param.put("longitude", longitude);
		param.put("latitude", latitude);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.REPORTBYONEKEY;
		request.urlId = NetWork.REPORTBYONEKEY;
		request.url = requestURL + REPORTACTION + "reportByOneKey.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void materialSupplement(String policy_ids) {
		mProgressDialog.show();

		/*
		 * URL：/QueryAction/materialSupplement.gy说明： 自助理赔 传入参数： 1.policy_ids 保单号
		 * 返回参数： message 返回信息 report_id 报案编号
		 */
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("policy_ids", policy_ids);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.MATERIALSUPPLEMENT;
		request.urlId = NetWork.MATERIALSUPPLEMENT;
		request.url = requestURL + QUERYACTION + "materialSupplement.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void querySalvationOrderInfo(String car_no, String certificate_no) {
		Log.d(TAG, "querySalvationOrderInfo.gy===car_no:" + car_no + " certificate_no:" + certificate_no);
		
		// As in verifyUserSetting, the dialog is optional here, and replies for this id are
		// forwarded unfiltered by actionResponse.
		if(isShowProgressDialog){
			mProgressDialog.show();	
		}
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("car_no", car_no);
		param.put("certificate_no", certificate_no);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.QUERYSALVATIONORDERINFO;
		request.urlId = NetWork.QUERYSALVATIONORDERINFO;
		request.url = requestURL + RESCUEACTION + "querySalvationOrderInfo.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void receiveRoadSalvationType() {
		mProgressDialog.show();
		/*
		 * URL：/RescueAction/receiveRoadSalvationType.gy 说明： 查询道路救援列表
		 * 包含道路类型信息 传入参数： 返回参数： roadSalvationType 救援对象 code 代码 text 内容
		 * roadSalvation 路上救援对象 code 代码 text 内容
		 */
		HashMap<String, String> param = new HashMap<String, String>();

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.RECEIVEROADSALVATIONTYPE;
		request.urlId = NetWork.RECEIVEROADSALVATIONTYPE;
		request.url = requestURL + RESCUEACTION + "receiveRoadSalvationType.gy";
		// The parameter map is empty, but it is still encoded, so the request body is whatever
		// HttpHelper produces for no parameters.
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 获取救援单编号
	 * 
	 * @param car_mark
	 *            车牌号
	 * @param salvation_code
	 *            救援代码 2:机动车发生交通事故，且地面形式 例如：车是没有坏但是丢了钥匙无法启动等
	 * @param longitude
	 *            出险经度
	 * @param latitude
	 *            出险纬度
	 * @param report_name
	 *            报案人姓名 保险单上的车主姓名
	 * @param report_telephone
	 *            报案人联系电话
	 * @param certificate_no
	 *            被保人身份证号
	 * @param policy_ids
	 *            保单号码
	 */
	public void createSalvationOrderInfo(String car_mark, String salvation_code, String longitude, String latitude,
			String report_name, String report_telephone, String certificate_no, String policy_ids) {
		mProgressDialog.show();

		/*
		 * URL：/RescueAction/createSalvationOrderInfo.gy 说明： 获取救援单编号 传入参数：
		 * 1.car_mark 车牌号 2.salvation_code 救援代码 3.longitude 出险经度 4.latitude
		 * 出险纬度 5.report_name 报案人姓名 6.report_telephone 报案人联系电话 7.certificate_no
		 * 被保人身份证号 8.policy_ids 保单号码 返回参数： salvation_id 救援单编号
		 */

		String app_os_type = "phone:" + Build.MODEL + " os:android_" + Build.VERSION.RELEASE;
		// Device details are added to the caller's eight parameters: app_os_type has the form
		// "phone:<model> os:android_<release>", and app_version comes from G for this Context.
		String app_version = G.getVersionName(mContext);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("car_mark", car_mark);
		param.put("salvation_code", salvation_code);
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("report_name", report_name);
		param.put("report_telephone", report_telephone);
		param.put("certificate_no", certificate_no);
		param.put("policy_ids", policy_ids);
		param.put("app_os_type", app_os_type);
		param.put("app_version", app_version);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.CREATESALVATIONORDERINFO;
		request.urlId = NetWork.CREATESALVATIONORDERINFO;
		request.url = requestURL + RESCUEACTION + "createSalvationOrderInfo.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	public void roadSuccorSatisfactionInfo(String salvation_id, String contentment, String dispose_rate, String remark) {
		mProgressDialog.show();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("salvation_id", salvation_id);
		param.put("contentment", contentment);
		param.put("dispose_rate", dispose_rate);
		param.put("remark", remark);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.ROADSUCCORSATISFACTIONINFO;
		request.urlId = NetWork.ROADSUCCORSATISFACTIONINFO;
		request.url = requestURL + RESCUEACTION + "roadSuccorSatisfactionInfo.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 
	 * URL：/QueryAction/receiveFeedbackInfo.gy 说明： 服务状况反馈 传入参数：
	 * 1.telephone_number 电话号码 2.feedback_content 反馈内容 3.policy_id 保单号
	 * 4.car_mark 车牌号 返回参数： 无返回值
	 */
	public void receiveFeedbackInfo(String telephone_number, String feedback_content, String policy_id,
			String car_mark) {
		mProgressDialog.show();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("telephone_number", telephone_number);
		param.put("feedback_content", feedback_content);
		param.put("policy_id", policy_id);
		param.put("car_mark", car_mark);

		Request request = new Request();
		request.listener = this;
		request.connectionId = NetWork.RECEIVEFEEDBACKINFO;
		request.urlId = NetWork.RECEIVEFEEDBACKINFO;
		request.url = requestURL + QUERYACTION + "receiveFeedbackInfo.gy";
		request.data = HttpHelper.initRequestURLParam(param);
		request.isCache = false;

		this.sendXMLRequest(request);
	}

	/**
	 * 设置进度条内容
	 * 
	 * @param resId
	 */
	public void setPorgressbarText(int resId) {
		// Looks up the resource on this instance's Context and delegates, so the text applies to
		// the dialog shared by every later request.
		String text = mContext.getResources().getString(resId);
		setPorgressbarText(text);
	}

	/**
	 * 设置进度条内容
	 * 
	 * @param text
	 */
	public void setPorgressbarText(String text) {
		// Changes the message of the single shared dialog, so every later show on this instance
		// displays it too.
		mProgressDialog.setMessage(text);
	}

	/**
	 * 设置进度条是否可取消
	 * 
	 * @param flag
	 */
	public void setPorgressbarCancelable(boolean flag) {
		// With true, the back key can dismiss the dialog, after which actionResponse drops the
		// pending reply while isShowProgressDialog is true.
		mProgressDialog.setCancelable(flag);
	}

	public void sendOtherRequestByte(Request request) {
		// Marks the next reply as a byte array so actionResponse clones it as bytes and not as a
		// PAHashMap.
		SENDBYTEREQUEST = true;
		sendOtherRequest(request);
	}

	/**
	 * Handles replies for this instance: uploadPic results arrive here through postResponse, while
	 * simulated replies go straight to the handler and skip this method. The byte flag is consumed
	 * first, then the dialog check decides whether to continue, two ids get raw forwarding, and
	 * everything else is split by state into a cloned success payload or an error dialog.
	 */
	@Override
	protected void actionResponse(int state, Object data, int URLhashCode, int coonectId) {
		boolean isByteReply = SENDBYTEREQUEST;
		// Cleared before the early return below, so a dropped reply still uses up the flag.
		SENDBYTEREQUEST = false;
		// A reply that finds the dialog already gone is discarded, and the handler hears nothing.
		// This also covers uploadPic, which never shows the dialog itself.
		if( isShowProgressDialog ){
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			} else {
				return;
			}			
		}


		boolean isflag = false;
		// For these two ids the handler gets the original state and data for every outcome,
		// failures included. No clone is made and no error dialog is shown, so the handler must
		// deal with errors itself.
		switch (coonectId) {
		case QUERYSALVATIONORDERINFO:
		case VERIFYUSERSETTING:
			isflag = true;
			httpDataHandler.response(state, data, URLhashCode, coonectId);
			break;
		default:
			break;
		}

		if (isflag) {
			return;
		}

		Object o;
		switch (state) {

		case NET_SUCCES:
			// A cast failure here throws ClassCastException if the flag was set but the data is
			// not a byte array.
			if (isByteReply) {
				byte[] ab = (byte[]) data;
				// The handler gets a clone rather than the object passed in. An array clone is a
				// shallow copy.
				o = ab.clone();
			} else if (data instanceof String) {
				// Strings are passed on as they are, because a String is immutable.
				o = data;
			} else {
				// Without the byte flag, other success data must be a PAHashMap, or this cast throws
				// ClassCastException.
				PAHashMap<String, Object> ph = (PAHashMap) data;
				o = ph.clone();
			}
			// Only successful replies reach the handler on this path. Every other state becomes an
			// error dialog, and the handler gets no call.
			httpDataHandler.response(state, o, URLhashCode, coonectId);
			break;
		case NET_CONNECTTIMEOUT:
			showError(R.string.NET_CONNECTTIMEOUT);
			break;
		case NET_CONNECTFAILED:
			showError(R.string.NET_CONNECTFAILED);
			break;
		case NET_PARSEDATA:
			showError(R.string.NET_PARSEDATA);
			break;
		default:
			// Any state not listed above, including codes other than the four constants, shows the
			// generic NET_OTHERERROR message.
			showError(R.string.NET_OTHERERROR);
			break;
		}
	}

	/**
	 * 网络状态信息取值
	 * 
	 * @param ctx
	 * @param state
	 */
	public static int getErrorID(Context ctx, int state) {
		// Maps a state to a string resource id, and any unlisted state maps to NET_OTHERERROR. The
		// ctx argument is not read.
		int i;
		switch (state) {
		case NET_SUCCES:
			i = R.string.NET_CONNECTFAILED;
			break;
		case NET_CONNECTFAILED:
			i = R.string.NET_CONNECTFAILED;
			break;
		case NET_CONNECTTIMEOUT:
			i = R.string.NET_CONNECTTIMEOUT;
			break;
		case NET_PARSEDATA:
			i = R.string.NET_PARSEDATA;
			break;
		default:
			i = R.string.NET_OTHERERROR;
			break;
		}

		return i;
	}

	public static String getErrorText(Context ctx, int state) {

		// Resolves the id from getErrorID into text using the Context that is passed in.
		return ctx.getString(getErrorID(ctx, state));
	}

	/**
	 * 网络错误信息提示
	 * 
	 * @param resId
	 *            信息的int值
	 */
	public void showError(final int resId) {
		// Posted to mHandler, so the dialog is shown on the handler's Looper thread even when
		// showError is called from another thread.
		mHandler.post(new Runnable() {
			public void run() {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, resId);
			}
		});

	}

	/**
	 * 获取Raw中的XML数据并解析
	 * 
	 * @param ctx
	 * @param redID
	 */
	public static Object getResponseData(Context ctx, int redID) {
		// Serves the simulated replies. The stream is closed in finally on every path, including
		// the early return from the try block.
		InputStream is = ctx.getResources().openRawResource(redID);

		try {
			// The raw resource is decoded as GBK.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine removes line terminators and the lines are joined with nothing between
			// them, so the XML reaches the parser as one line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			// getBytes() re-encodes the text in the platform default charset, not GBK, before it
			// is parsed.
			return getResponseData(sb.toString().getBytes());
		} catch (IOException e) {
			Log.d("getResponseData", " read takepicguide error");
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached only after an IOException or OutOfMemoryError, so callers get null in place of
		// data.
		return null;
	}

	/**
	 * 解析xml返回的信息
	 * 
	 * @param data
	 * @return
	 */
	public static Object getResponseData(byte[] data) {
		// Stays null if parsing throws one of the caught errors, so callers must handle a null
		// result.
		Object o = null;
		try {
			PADataHandler pad = new PADataHandler();

			pad.parseData(data); // 解析data

			// The parsed tree is taken from PADataHandler's object map once parseData has returned
			// without error.
			o = pad.getObjectMap();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return o;
	}

	/**
	 * 解析xml返回的信息
	 * 
	 * @param text
	 * @return
	 */
	public static Object getResponseData(String text) {
		// Encodes the text with the platform default charset and reuses the byte parser, so it too
		// returns null on a parse failure.
		return getResponseData(text.getBytes());
	}
	
	/**
	 * Stands in for a network round trip: after sleep ms it runs on mHandler's thread, dismisses
	 * the dialog without checking isShowProgressDialog, and calls the handler directly. Because
	 * actionResponse is bypassed, the data is not cloned, errors never show a dialog, and the URL
	 * hash is always -1.
	 */
	private void simpleActionResponse(final int redID, final int coonectId, final int sleep) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
				// This can be null if the resource cannot be read or parsed, and it is still
				// delivered with NET_SUCCES.
				Object data = getResponseData(mContext, redID);
				httpDataHandler.response(NET_SUCCES, data, -1, coonectId);
			}
		}, sleep);
	}
}
