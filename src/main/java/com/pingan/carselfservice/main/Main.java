/*
 * The app's main screen: it picks the background image whose aspect ratio best fits the screen,
 * overlays image buttons scaled from that image's pixel coordinates, and routes taps to feature
 * screens. onCreate must pick the background first, because getBgResource sets bgSize and
 * initButtonData reads its offsets; the buttons are added on the first window focus, once the
 * layout has measured sizes. Most taps show a warning dialog before pipeiAnniu runs; protected
 * actions first go through yanzheng's server check. Network replies come into response(), are
 * posted to mResponseHandler and handed to the receive* methods. Those methods store the packet in
 * a static field of the target activity and then start it. The pending action is shared through
 * btnId, policyId and the static USERNONOTVALID.
 */
package com.pingan.carselfservice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.global.FullCharConverter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.MyCarUtil;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.util.APPInfo;
import com.pingan.carselfservice.util.NetUtil;
import com.pingan.carselfservice.util.SpanAPK;
import com.pingan.carselfservice.util.VersionTool;
import com.pingan.paframe.PAFrameConfig;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;
import com.tendcloud.tenddata.TCAgent;

import cw.cex.ui.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class Main extends Activity implements HttpDataHandler{

	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * Reset to false in onCreate; onStart calls exit() when it is true, so the app closes once
	 * this screen comes back to the front.
	 */
	public static boolean EXIT_APP = false;


	private UserInfo mUserInfo;
	/**
	 * Stay at -1 until LayoutButton copies the layout's measured size into them.
	 */
	private int screenX = -1;
	private int screenY = -1;


	/**
	 * Set by the version-check callback and cleared in onDestroy.
	 */
	public static VersionTool.VersionData VERSIONDATA = null;

	// 用户是否已经验证，如果作为没有验证的标志，App退出运行时是从新验证一次吧。
	public static boolean USERNONOTVALID = false;

	private APPInfo mAppInfoChexian;
	private APPInfo mAppInfoSuixing;

	/**
	 * One candidate background: its pixel size, a status height, its drawable, and an x/y offset
	 * added to every button's design coordinates. For example, the 600-wide image uses offx 60, so
	 * each button sits 60 pixels further right than on the 540-wide image.
	 */
	class PicSize{
		public int width, height;
		public int statusHeight;

		public int resourceID;

		public int offx, offy;

		public PicSize(int _width, int _height, int _statusHeight, int _resourceID, int _offx, int _offy){
			width = _width;
			height = _height;
			statusHeight = _statusHeight;
			resourceID = _resourceID;

			offx = _offx;
			offy = _offy;
		}
	};

	/**
	 * Id of the last tapped button, kept so the dialog's cancel handler and
	 * receiveVerifyUserSetting can resume that action later; a newer tap overwrites it.
	 */
	private int btnId;
	PicSize bgSize;
	RelativeLayout mContenLayout;
	List<ButtonArrtibute> mButtonArrtibuteList = new ArrayList<ButtonArrtibute>();
	public ImageButton mChexianBtn;
	public ImageButton mSuixingBtn;

	/**
	 * Focus changes happen many times; this flag makes sure the buttons are created and added only
	 * once.
	 */
	private boolean isLayoutFinish = false;
	/**
	 * Button sizes in background-image pixels; LayoutButton scales them to the screen.
	 */
	private int bigImageWidth = 155;
	private int bigImageHeight = 155;
	private int smallImageWidth = 96;
	private int smallmageHeight = 119;

	/**
	 * These values are used both as view ids for the buttons and as the case labels in pipeiAnniu
	 * and receiveVerifyUserSetting.
	 */
	private final int REPORTCASE = 1;
	private final int SELFCOMPENSATE = 2;
	private final int ROADSIDEASSISTANCE = 3;
	private final int PERSONINJURE = 4;
	private final int FILEUPLOAD = 5;
	private final int TASKQUERY = 6;
	private final int NETADDRESS = 7;

	private final int SERVICE_INFOMATION = 9;
	private final int SUGGESTION = 10;
	private final int USERSETTING = 11;
	private final int MOREAPP_CHEXIAN = 12;
	private final int MOREAPP_SUIXING = 13;
	private final int MOREAPP = 14;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CSSApplication.APPISKILL = "yes";
		Log.d("welcome",getClass().getSimpleName()+" onCreate "+G.getPhoneCurrentTime());

		EXIT_APP = false;
		mContext = this;

		mContenLayout = new RelativeLayout(this);
		mContenLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// createBgResource must fill the candidate list before getBgResource reads its first entry
		// and sets bgSize.
		createBgResource();
		mContenLayout.setBackgroundResource(getBgResource());

		setContentView(mContenLayout);

		PAFrameConfig.config(getApplicationContext());
		mUserInfo = UserInfo.instance().init(mContext);

		// Package, launch activity and download link for the two external apps; onStart uses them
		// for the button images and jumpMoreApp uses them to launch or download.
		mAppInfoChexian = new APPInfo();
		mAppInfoChexian.app_package = "com.pingan.carinsure";
		mAppInfoChexian.app_package_main = "com.pingan.carinsure.activity.LoadingActivity";
		mAppInfoChexian.app_link = "https://apps-one.example/insure.apk";


		mAppInfoSuixing = new APPInfo();
		mAppInfoSuixing.app_package = "com.yeetouch.pingan.abc";
		mAppInfoSuixing.app_package_main = "com.yeetouch.pingan.first.KaijiAct";
		mAppInfoSuixing.app_link = "https://apps-two.example/get_apk?popularize=1";

		// Must run after getBgResource, because every button position adds bgSize.offx/offy.
		initButtonData();
		initVersionName();

		// Asks the server for the current version; a reply goes to mIVersionToolShowDialog.
		VersionTool versionTool = new VersionTool(Main.this, mIVersionToolShowDialog);
		versionTool.getServiceAndroidVersion();

	}



	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so TCAgent sees each resume and pause of this screen.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the images each time the screen returns, since the app may have been installed
		// while away; the null checks cover the first start, when the buttons have not been
		// created yet.
		if (this.mChexianBtn != null)
		{
			this.mChexianBtn.setBackgroundResource(getChexianBtnImageRes(mContext,mAppInfoChexian.app_package));
		}
		if (this.mSuixingBtn != null)
		{
			this.mSuixingBtn.setBackgroundResource(getSuixingBtnImageRes(mContext,mAppInfoSuixing.app_package));
		}

        if (EXIT_APP) {
            exit();
        }
	}

	/**
	 * 根据应用商店的包名判断，返回相应app的按钮图片
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public int getChexianBtnImageRes(Context ctx,String packageName)
	{
		// The ctx and packageName arguments are not read; the check uses mContext and the package
		// stored in mAppInfoChexian.
		if (SpanAPK.detectionAPK(mContext, mAppInfoChexian.app_package))
		{
			return R.drawable.main_main_image_moreappchexian_install_selector;
		}
		else
		{
			return R.drawable.main_main_image_moreappchexian_noinstall_selector;
		}
	}

	/**
	 * 根据应用商店的包名判断，返回相应app的按钮图片
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public int getSuixingBtnImageRes(Context ctx,String packageName)
	{
		// As above, the check uses mContext and mAppInfoSuixing's package, not the arguments.
		if (SpanAPK.detectionAPK(mContext, mAppInfoSuixing.app_package))
		{
			return R.drawable.main_main_image_moreappsuixing_install_selector;
		}
		else
		{
			return R.drawable.main_main_image_moreappsuixing_noinstall_selector;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first focus comes after layout, so mContenLayout's measured width and height are
		// known here.
		if (!isLayoutFinish)
		{
			this.LayoutButton();
			// Looks up the views with ids 12 and 13; when no child has such an id, the lookup
			// yields null and onStart skips that button.
			mChexianBtn = (ImageButton)this.mContenLayout.findViewById(12);
			mSuixingBtn = (ImageButton)this.mContenLayout.findViewById(13);
			if (!DefaultSharedPreferences.getIsAllowLocation(mContext))
			{
				// The dialog's positive button only saves the permission; startLocationService
				// below runs right away, whatever the user answers.
				DefaultSharedPreferences.showLocationDialog(mContext, R.string.location_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DefaultSharedPreferences.setIsAllowLocation(mContext);
					}
				});
			}

			startLocationService();
		}
	}
	public void initButtonData(){
		// Positions are given in background-image pixels plus the chosen image's offset, with five
		// large and six small buttons; the list order is the order of addView.
		mButtonArrtibuteList.add(getButtonArrtibute(bigImageWidth, bigImageHeight, bgSize.offx+376, bgSize.offy+139, REPORTCASE, R.drawable.main_main_image_reportcase_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(bigImageWidth, bigImageHeight, bgSize.offx+199, bgSize.offy+207, SELFCOMPENSATE, R.drawable.main_main_image_selfcompensate_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(bigImageWidth, bigImageHeight, bgSize.offx+80, bgSize.offy+351, ROADSIDEASSISTANCE, R.drawable.main_main_image_roadsideassistance_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(bigImageWidth, bigImageHeight, bgSize.offx+44, bgSize.offy+532, PERSONINJURE, R.drawable.main_main_image_personinjure_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(bigImageWidth, bigImageHeight, bgSize.offx+106, bgSize.offy+700, FILEUPLOAD, R.drawable.main_main_image_fileupload_selector) );

		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+312, bgSize.offy+350, TASKQUERY, R.drawable.main_main_image_taskquery_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+428, bgSize.offy+350, NETADDRESS, R.drawable.main_main_image_netaddress_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+270, bgSize.offy+506, SERVICE_INFOMATION, R.drawable.main_main_image_serviceinfo_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+410, bgSize.offy+506, SUGGESTION, R.drawable.main_main_image_suggestion_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+305, bgSize.offy+655, USERSETTING, R.drawable.main_main_image_usersetting_selector) );
		mButtonArrtibuteList.add(getButtonArrtibute(smallImageWidth, smallmageHeight, bgSize.offx+428, bgSize.offy+655, MOREAPP, R.drawable.main_main_image_more_selector) );
	}
	public ButtonArrtibute getButtonArrtibute(int width, int height, int left, int top, int viewID, int imageRes){
		// The Point x/y fields hold width/height for the size and left/top for the position.
		return new ButtonArrtibute(new Point(width, height), new Point(left, top), viewID, imageRes);
	}
	/**
	 * Scales every design rectangle by the ratio between the measured layout and the background
	 * image, with x and y scaled on their own axes. Example: a 1080x1832 layout over the 540x916
	 * image gives ratios of 2.0 and 2.0. REPORTCASE at (376,139) sized 155x155 then gets left 752,
	 * top 278 and a size of 310x310.
	 */
	public void LayoutButton(){
		screenX = mContenLayout.getMeasuredWidth();
		screenY = mContenLayout.getMeasuredHeight();

		float xRadio = (float)screenX/bgSize.width;
		float yRadio = (float)screenY/bgSize.height;

		for(ButtonArrtibute button : mButtonArrtibuteList){
			ImageButton view = new ImageButton(mContext);
			view.setId(button.mId);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setOnClickListener(mButtonOnClickListener);
			view.setBackgroundResource(button.mImageRes);

			// The casts truncate toward zero, so edges can be up to one pixel short.
			int top = (int) (button.mPos.y * yRadio);
			int left = (int) (button.mPos.x * xRadio);
			int width = (int) (button.mSize.x * xRadio);
			int height = (int) (button.mSize.y * yRadio);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
			// Only left and top margins are set, so each button is placed from the layout's
			// top-left corner.
			params.setMargins(left, top, 0, 0);

			view.setLayoutParams(params);
			mContenLayout.addView(view);
		}
		isLayoutFinish = true;
	}

	@SuppressLint("NewApi") 
	public void downLoad(String path) {
		// The request allows mobile and Wi-Fi and stays out of the downloads list; the returned id
		// is not kept.
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(path);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以 
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|
		DownloadManager.Request.NETWORK_WIFI); 
		request.setVisibleInDownloadsUi(false); 
		downloadManager.enqueue(request); 
	}
	View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a network, the tap does nothing here.
			if (NetUtil.checkNetwork(Main.this)) {
				boolean isVerify = mUserInfo.getUserIsVerify();

				btnId = v.getId();
				// Report-case opens directly; every other button first shows the upgrade notice.
				if (btnId != REPORTCASE) {
					Log.e("id", btnId + "");
					String msgText = "";
					// The service-info button gets its own notice text; all other buttons share
					// one.
					if (btnId == SERVICE_INFOMATION) {
						msgText = "快易免app已升级为“平安好车主”，更多功能，快来体验吧！" + "您的OBD设备可以继续使用， "
								+ "“我的爱车”功能已升级为“平安好车主”的“平安行”。" + "使用原快易免注册手机号码+验证码可以直接登录好车主。"
								+ "给您带来的不便敬请谅解。";
					}else{
						msgText = "快易免app已升级为“平安好车主”，更多功能，快来体验吧！" + "快易免app将于2015年5月22日停止服务,"
								+ "给您带来的不便敬请谅解。";
					}
					final String message = msgText;
					new SweetAlertDialog(Main.this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(message)
							.setCancelText("稍后下载")
							.setConfirmText("下载好车主").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// Choosing "later" dismisses the notice and then runs the
									// button's normal action with the verify flag read at tap
									// time.
									sDialog.dismiss();
									pipeiAnniu(btnId,isVerify);
								}
							})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											// Choosing download only opens the download link with
											// a VIEW intent; the button's action is not run.
											sDialog.dismiss();
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											Uri content_url = Uri
													.parse("https://promo-host.example/app.apk");
											intent.setData(content_url);
											Main.this.startActivity(intent);
										}
									}).show();
				} else {
					reportCase();
				}
			}
				
		}
	};
	/**
	 * Protected actions run only when both the stored verify flag and USERNONOTVALID are true.
	 * USERNONOTVALID is static, so it lasts for this process and is set only after a successful
	 * server check in receiveVerifyUserSetting. Otherwise yanzheng sends the check, and its reply
	 * resumes the action saved in btnId. Report case, net address, service info, suggestion and
	 * the more-app buttons need no check.
	 */
	public void pipeiAnniu(int id,boolean isVerify){
		switch (id) {
            case REPORTCASE:
                reportCase();
                break;
            case SELFCOMPENSATE:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        selfCompensate();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case ROADSIDEASSISTANCE:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        roadSideAssistance();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case PERSONINJURE:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        personInjure();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case FILEUPLOAD:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        materialSupplement();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case TASKQUERY:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        queryClaimCaseList();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case NETADDRESS:
                netAddress();
                break;
            case SERVICE_INFOMATION:
                serviceInfomation();
                break;
            case SUGGESTION:
                suggestion();
                break;
            case USERSETTING:
                if (!isVerify) {
                    yanzheng();
                } else {
                    if (USERNONOTVALID) {
                        userSetting();
                    } else {
                        yanzheng();
                    }
                }
                break;
            case MOREAPP_CHEXIAN:
                moreAppChexian();
                break;
            case MOREAPP_SUIXING:
                moreAppSuiXing();
                break;
            case MOREAPP:
                moreapp();
                break;
            // Any id with no case shows the generic alert.
            default:
                TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
                        R.string.main_main_alertDialog_message);
                break;
        }
	}

	/**
	 * Set by yanzheng from the newest car and read again in receiveVerifyUserSetting, which passes
	 * it to addCarMark.
	 */
	private String policyId;

	/**
	 * Verifies only the last car in the list. When that car has a policy id, the car mark is sent
	 * as an empty string. Otherwise the mark is normalized by FullCharConverter and the policy id
	 * is sent as an empty string. With no cars, userSetting opens the setting or verification
	 * screen instead.
	 */
	public void yanzheng() {
		List<CarMarkInfo> carMarList = mUserInfo.getCarMarkList();
        if (carMarList.size() > 0) {// user have carlist

            String identieyNum = mUserInfo.certificateNo;

            int carDBlen = carMarList.size();
            CarMarkInfo carMarkInfo = carMarList.get(carDBlen - 1);
            String carMark = carMarkInfo.carMark;
            policyId = carMarkInfo.policyId;
            if (policyId != null && !policyId.equals("")) {
                carMark = "";
            } else {
                carMark = FullCharConverter.full2HalfChangeAndRemoveBlank(carMark);
                policyId = "";
            }
            String eid = MyCarUtil.getEid(mContext);
            Log.w(TAG, "=========eid:" + eid);
            NetWork mNetWork = new NetWork(this,
                    getResources().getString(R.string.network_yanzheng_loading));
            // Asynchronous; the reply comes back through response() under
            // NetWork.VERIFYUSERSETTING.
            mNetWork.verifyUserSetting(policyId, carMark, identieyNum, eid);
        } else {// user havn't carlist
            userSetting();
        }
	}
	
	/**
	 * A packet code of "00" means the check passed: USERNONOTVALID is set and the car is added
	 * before the saved action runs. If addCarMark returns false, nothing further happens. Any
	 * other code shows a dialog whose positive button opens user setting.
	 */
	public void receiveVerifyUserSetting(Object data) {
		Log.w(TAG, btnId + " receiveVerifyUserSetting data:" + data.toString());

		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			// 用户验证的逻辑在此验证
			USERNONOTVALID = true;

			String reportMobile = mUserInfo.reportMobile;
			String identieyNum = mUserInfo.certificateNo;

			boolean addSucc = mUserInfo.addCarMark(paMap, reportMobile, identieyNum, policyId);
            if (addSucc) {
                // Only the protected button ids reach here, because yanzheng is called only from
                // those cases in pipeiAnniu.
                switch (btnId) {
                    case SELFCOMPENSATE:
                        selfCompensate();
                        break;
                    case ROADSIDEASSISTANCE:
                        roadSideAssistance();
                        break;
                    case PERSONINJURE:
                        personInjure();
                        break;
                    case FILEUPLOAD:
                        materialSupplement();
                        break;
                    case TASKQUERY:
                        queryClaimCaseList();
                        break;
                    case USERSETTING:
                        userSetting();
                        break;
                    default:
                        TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
                                R.string.main_main_alertDialog_message);
                        break;
                }
            }
        } else {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(R.string.tipsdialog_title);
			alert.setMessage(R.string.main_main_selfCompansateDialog_message);
			alert.setNegativeButton(R.string.tipsdialog_Negative, null);
			alert.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					userSetting();
				}
			});
			alert.show();
		}

	}
	private void startLocationService(){
		CSSApplication.startLocationService(mContext);
	}

	/**
	 * If location is not yet allowed, NetAddress opens only after the dialog's positive button,
	 * which also saves the permission.
	 */
	private void netAddress(){
		if (!DefaultSharedPreferences.getIsAllowLocation(mContext))
		{
			DefaultSharedPreferences.showLocationDialog(mContext, R.string.location_reportCseemessage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DefaultSharedPreferences.setIsAllowLocation(mContext);
					Intent intent = new Intent();
					intent.setClass(mContext,  NetAddress.class);
					startActivity(intent);
				}
			});

		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(mContext,  NetAddress.class);
			startActivity(intent);

		}

	}

	/**
	 * 查看和安装车险app
	 */
	public void moreAppChexian(){
		APPInfo mCsAppInfo = new APPInfo();
		mCsAppInfo.app_package = "com.pingan.carinsure";
		mCsAppInfo.app_package_main = "com.pingan.carinsure.activity.LoadingActivity";
		mCsAppInfo.app_link = "https://apps-one.example/insure.apk";

		jumpMoreApp(mAppInfoChexian);
	}
	/**
	 * 查看和安装随行app
	 */
	public void moreAppSuiXing(){
		jumpMoreApp(mAppInfoSuixing);

	}
	/**
	 * Launches the app's main activity when the package is installed; otherwise asks first and
	 * then opens its download link.
	 */
	public void jumpMoreApp(final APPInfo _appInfo){
		if(SpanAPK.detectionAPK(mContext, _appInfo.app_package)){
			SpanAPK.spanActivity(mContext, _appInfo.app_package, _appInfo.app_package_main);
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_moreapp_installAppDialog_message);
			dialog.setNegativeButton(R.string.tipsdialog_Negative, null);
			dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadApp(_appInfo.app_link);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Tries the stock browser component first; if it cannot be resolved, the component is cleared
	 * so the system picks any activity for the VIEW intent.
	 */
	public void downloadApp(String link){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(link);
		intent.setData(content_url);
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setComponent(null);
		}
		mContext.startActivity(intent);
	}
	/**
	 * Needs no verification and no network reply.
	 */
	public void reportCase(){
		Intent intent = new Intent(mContext,CallReportCase.class);
		this.startActivity(intent);

	}
	/**
	 * Checks only the stored flag. When it is false, it shows the dialog that leads to user
	 * setting and returns false, and the callers then do nothing more.
	 */
	private boolean isVerifyUserInfo()
	{
		boolean isVerify = mUserInfo.getUserIsVerify();
		if (!isVerify)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(R.string.tipsdialog_title);
			alert.setMessage(R.string.main_main_selfCompansateDialog_message);
			alert.setNegativeButton(R.string.tipsdialog_Negative, null);
			alert.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					userSetting();
				}
			});
			alert.show();
		}
		return isVerify;
	}
	/**
	 * Joins every car as "carMark:policyIds|" and drops the final bar. For cars A with p1 and B
	 * with p2 this sends "A:p1|B:p2". An empty list shows an alert instead of a request.
	 */
	public void roadSideAssistance(){
		if (isVerifyUserInfo())
		{
			// POLICY_IDS	carMark1:policyId1|carForm2:policyId2|
			String carNums = "";
			List<CarMarkInfo> list = mUserInfo.getCarMarkList();
            if (list.size() != 0) {
                for (CarMarkInfo carMarkInfo : list) {
                    String carInfo = carMarkInfo.carMark + ":" + carMarkInfo.policyIds + "|";
                    carNums = carNums + carInfo;
                }
                // Safe because the size check above means at least one "|" was appended.
                carNums = carNums.substring(0, carNums.length() - 1);

                NetWork mNetWork = new NetWork(this);
                mNetWork.querySalvationOrderInfo(carNums, mUserInfo.certificateNo);
            } else {
                TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
                        R.string.main_main_showCurrentorderDialog_message);
            }
		}
	}
	/**
	 * UserSetting needs both the stored flag and this process's server check; otherwise the
	 * verification screen opens.
	 */
	public void userSetting(){
		Intent intent = new Intent();
		if(mUserInfo.getUserIsVerify() && USERNONOTVALID)
		{
			intent.setClass(mContext, UserSetting.class);
		}
		else
		{
			intent.setClass(mContext, UserVerify.class);
		}
		startActivity(intent);
	}
	public void moreapp(){
		Intent intent = new Intent();
		intent.setClass(mContext, MoreApp.class);
		startActivity(intent);
	}
	/**
	 * Sends all policy ids; the reply is handled by receiveGetCaseLl through mResponseHandler.
	 */
	public void selfCompensate(){
		if (isVerifyUserInfo())
		{
			String policy_ids = mUserInfo.getAllPolicyID();
			NetWork mNetWork = new NetWork(this);
			mNetWork.getCaseLl(policy_ids);
		}
	}
	/**
	 * The reply is handled by receiveGetInjuredCaseLl.
	 */
	public void personInjure(){
		if (isVerifyUserInfo()) {
            String policy_ids = mUserInfo.getAllPolicyID();
            NetWork mNetWork = new NetWork(this);
            mNetWork.getInjuredCaseLl(policy_ids);
        }
	}
	/**
	 * The reply is handled by receiveQueryClaimCaseInfo.
	 */
	public void queryClaimCaseList(){
		if (isVerifyUserInfo()) {
            String policy_ids = mUserInfo.getAllPolicyID();

            NetWork mNetWork = new NetWork(this);
            mNetWork.queryClaimCaseInfo(policy_ids);
        }
	}
	/**
	 * Same location gate as netAddress: without saved permission, the request is sent only from
	 * the dialog's positive button.
	 */
	public void materialSupplement(){
		if (!DefaultSharedPreferences.getIsAllowLocation(mContext))
		{
			DefaultSharedPreferences.showLocationDialog(mContext, R.string.location_reportCseemessage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DefaultSharedPreferences.setIsAllowLocation(mContext);

					if (isVerifyUserInfo())
					{
						String policy_ids = mUserInfo.getAllPolicyID();
						NetWork mNetWork = new NetWork(Main.this);
						mNetWork.materialSupplement(policy_ids);
					}
				}
			});
		}
		else
		{
			if (isVerifyUserInfo())
			{
				String policy_ids = mUserInfo.getAllPolicyID();
				NetWork mNetWork = new NetWork(this);
				mNetWork.materialSupplement(policy_ids);
			}

		}
	}
	/**
	 * Sets the package explicitly on the class-based intent, so it targets the SplashActivity
	 * class within that package.
	 */
	public void serviceInfomation(){
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setPackage("cw.cex.ui");
		startActivity(intent);
	}
	public void questionsAnswers(){
		Intent intent = new Intent();
		intent.setClass(mContext, QuestionsAnswers.class);
		startActivity(intent);
	}
	public void suggestion(){
		Intent intent = new Intent();
		intent.setClass(mContext,  Suggestion.class);
		startActivity(intent);
	}

	/**
	 * Stores the version data in the static field and shows the update dialog only for non-null
	 * data.
	 */
	VersionTool.IVersionToolShowDialog mIVersionToolShowDialog = new VersionTool.IVersionToolShowDialog() {

		@Override
		public void ShowDialog(VersionTool.VersionData versionData) {
			VERSIONDATA = versionData;
			if (VERSIONDATA != null) {
				VersionTool.showUpdateDialog(mContext, VERSIONDATA);
			}
		}
	};
	// msg.what is the request's connectID, msg.arg1 its state (0 = success)
	Handler mResponseHandler = new Handler() {
		// Only the verify and salvation cases check arg1 before reading the reply; the other four
		// pass msg.obj straight to their receive method, which reads the packet code.
		@Override
		public void handleMessage(Message msg) {
			Log.w(TAG, "NetWork status:" + msg.arg1);

			switch (msg.what) {
			case NetWork.VERIFYUSERSETTING:
			{
				if (msg.arg1 == NetWork.NET_SUCCES) {
					Log.w(TAG, "NetWork.VERIFYUSERSETTING====NET_SUCCES===msg.arg1:" + msg.arg1);
					receiveVerifyUserSetting(msg.obj);
				} else {
					Log.w(TAG, "NetWork.VERIFYUSERSETTING=======msg.arg1:" + msg.arg1);
					int error = NetWork.getErrorID(mContext, msg.arg1);
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
				}
				break;
			}
			case NetWork.GETCASELL:
				receiveGetCaseLl(msg.obj);
				break;
			case NetWork.GETINJUREDCASELL:
				receiveGetInjuredCaseLl(msg.obj);
				break;
			case NetWork.QUERYCLAIMCASEINFO:
				receiveQueryClaimCaseInfo(msg.obj);
				break;
			case NetWork.MATERIALSUPPLEMENT:
				receiveMaterialSupplement(msg.obj);
				break;
			case NetWork.QUERYSALVATIONORDERINFO:
			{
				if (msg.arg1 == NetWork.NET_SUCCES) {
					receiveQuerySalvationOrderInfo(msg.obj);

				} else {
					int error = NetWork.getErrorID(mContext, msg.arg1);
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
				}
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Turns each HTTP callback into a message on mResponseHandler. The handler was created with
	 * the activity on the main thread, so the dialogs and activity starts in the receive methods
	 * run there.
	 */
	@Override
	public void response(int responseState, Object object, int requestHashCode, int connectID) {

		Message msg = mResponseHandler.obtainMessage();
		msg.what = connectID;
		msg.obj = object;
		msg.arg1 = responseState;
		msg.sendToTarget();
	}
	/**
	 * The same pattern is used by every receive method: code "00" stores the whole packet in a
	 * static field of the target activity and starts it; any other code shows the packet's
	 * /packet/error text.
	 */
	public void receiveGetInjuredCaseLl(Object data){

		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			// The policy_id extra is always an empty string.
			String policy_id="";
			PersonInjure.PRESONINJUREDATA = data;
			Intent intent = new Intent(mContext, PersonInjure.class);
			intent.putExtra("policy_id", policy_id);
			startActivity(intent);
		} else {
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
	}
	public void receiveGetCaseLl(Object data){
		PAHashMap<String, Object> paMap= (PAHashMap<String, Object>)data;

		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			// The reporting mobile goes in the intent, while the packet itself goes through
			// TaskList.DATALIST.
			String report_mobile = mUserInfo.reportMobile;
			TaskList.DATALIST = data;
			Intent intent = new Intent(mContext, TaskList.class);
			intent.putExtra("report_mobile", report_mobile);
			startActivity(intent);

		} else {
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
	}

	public void receiveQueryClaimCaseInfo(Object data){
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			QueryClaimCaseList.QUERYCLAIMCASELISTDATA = data;
			Intent intent = new Intent(mContext, QueryClaimCaseList.class);
			startActivity(intent);

		} else {
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
	}
	public void receiveMaterialSupplement(Object data){
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			MaterialSupplementList.DATALIST = data;
			Intent intent = new Intent(mContext, MaterialSupplementList.class);
			startActivity(intent);

		} else {
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
	}
	public void receiveQuerySalvationOrderInfo(Object data){
		Log.d(TAG, "data:"+data.toString());
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		String code = paMap.getStringBykey("/packet/code");

		if (code.equals("00")) {
			Currentorder.ORDERDATA = data;
			Intent intent = new Intent(mContext, Currentorder.class);
			startActivity(intent);

		}else {
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
	}

	/**
	 * Posts to the handler so this can be called from a non-UI thread.
	 */
	public void showError(final String text) {
		mResponseHandler.post(new Runnable() {
			@Override
			public void run() {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, text);
			}
		});
	}

	public void exit() {
        CSSApplication.exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static version data and stops the location service started on first focus.
		VERSIONDATA = null;
		CSSApplication.stopLocationService();

	}

	// 根据不同分辨尺寸获取不同的尺寸图片资源，这里如果需要拉伸的，注意质量问题
	ArrayList<PicSize> bgPicList = new ArrayList<Main.PicSize>();
	/**
	 * Two candidates, both 916 high: 540 wide with no offset, and 600 wide shifted 60 pixels to
	 * the right.
	 */
	private void createBgResource(){
		PicSize picTem = new PicSize(540, 916, 44, R.drawable.main_main_bg540, 0, 0);
		bgPicList.add(picTem);

		PicSize picTem1 = new PicSize(600, 916, 44, R.drawable.main_main_bg600, 60, 0);
		bgPicList.add(picTem1);
	}
	/**
	 * Picks the candidate whose width/height ratio is closest to the visible frame's, after taking
	 * 44 pixels off its height. Example: 1080x1920 gives 1080/1876 ≈ 0.576; 540/916 ≈ 0.590
	 * differs by 0.014, and 600/916 ≈ 0.655 differs by 0.079, so the 540 image wins. Ties keep the
	 * earlier entry because the test is strict.
	 */
	private int getBgResource(){

		Rect frame = new Rect(); 
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 

		int screenWidth = frame.right; 
		int screenHeight = frame.bottom-44;

		float diff = 1000000f;
		// Starts from the first entry, so bgSize is never null after this even if no ratio beats
		// the initial difference.
		bgSize = bgPicList.get(0);
		for(PicSize picTemp : bgPicList){
			float radio = (float)picTemp.width/(float)picTemp.height;
			float diffradio = Math.abs(radio-(float)screenWidth/(float)screenHeight);
			if(diffradio < diff){
				bgSize = picTemp;
				diff = diffradio;
			}
		}
		return bgSize.resourceID;
	}
	/* 显示version */
	public void initVersionName() {
		// Waits 1000 ms so the window frame and status bar height are known. The "v" label is
		// placed at 7/8 of the screen width and 9/10 of the height below the status bar. Example:
		// 1080x1920 with a 60-pixel status bar gives margins 945 left and 1674 top.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				String vname = G.getVersionName(Main.this);
				TextView vtv = new TextView(Main.this);
				RelativeLayout.LayoutParams vrlay = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				vrlay.setMargins(screenWidth - (screenWidth / 8),
						screenHeight - statusBarHeight
								- (screenHeight - statusBarHeight) / 10,
						0, 0);
				vtv.setTextColor(getResources().getColor(R.color.bodd));
				vtv.setTextSize((float) 14);
				vtv.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				vtv.setLayoutParams(vrlay);
				vtv.setText("v" + vname);
				mContenLayout.addView(vtv);
			}
		}, 1000);
	}

}
