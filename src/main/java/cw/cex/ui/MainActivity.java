/*
 * Runs the main screen of the vehicle app. It shows a header with the brand title and connection
 * status, a licence plate button, this month's driving grade with mileage, fuel, time and speed
 * figures, and a grid of feature modules shown in a sliding drawer and in a horizontal strip.
 * onCreate starts CEXService, builds the views, and registers this activity as a listener on the
 * connection director, preferences, driving-behaviour and mileage-and-fuel objects that CEXContext
 * returns for the current CEX number; their callbacks refresh labels and figures here. onResume
 * refreshes the plate, modules and statistics, and asks for this month's remote data when the
 * stored LastRemoteData time passes the REMOTETIME check. serviceEnd moves every listener onto
 * fresh objects, and onDestroy removes the registrations.
 */
package cw.cex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.data.IPreferenceReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.util.DateTools;
import cw.cex.exception.CrashApplication;
import cw.cex.integrate.BadDrivingHabitsDataTimes;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IDrivingBehaviorOptimization;
import cw.cex.integrate.IDrivingBehaviorOptimizationListener;
import cw.cex.integrate.IGlobalConfigListener;
import cw.cex.integrate.ILanguageChanged;
import cw.cex.integrate.IMileageAndFuelMonth;
import cw.cex.integrate.IMileageAndFuelMonthListener;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IPreferenceListener;
import cw.cex.integrate.IServiceEndListener;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.KeyValuePair;
import cw.cex.integrate.MileageAndFuelData;
import cw.cex.logical.CEXService;
import cw.cex.logical.CreateConnectiondirector;
import cw.cex.ui.LocationUtil.AgpsLocationUtil;
import cw.cex.ui.ModuleManager.Analysis;
import cw.cex.ui.ModuleManager.ModuleFactory;
import cw.cex.ui.ModuleManager.ModuleInfo;
import cw.cex.ui.MyGesture.MyApplication;
import cw.cex.ui.custom.CustomRatingBar;
import cw.cex.ui.util.CustomChecker;
import cw.cex.ui.util.DensityUtil;
import cw.cex.ui.util.MyGridViewAdapter;
import cw.cex.ui.util.NoticePopupwindow;
import cw.cex.ui.util.UpDateTool;
import cw.cex.ui.util.UpdateChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity implements IConnectionDirectorListener,
        IGlobalConfigListener, IPreferenceListener, UpdateChecker.IUpdateCheckerListener, CustomChecker.ICustomCheckerListener,
        IMileageAndFuelMonthListener, IDrivingBehaviorOptimizationListener,
        IServiceEndListener, ILanguageChanged, IPreferenceReceiver {

	/**
	 * Fuel per 100 km for the current month, as last computed by getOptimization. It is public
	 * static, so every instance shares one value and it can be read without an instance.
	 */
	public static float MONTH_FUEL;
	/**
	 * This month's grade as last read by getOptimization. A negative value means the grade source
	 * gave no score, and the screen then shows no_points.
	 */
	public static int DB_GRADE;

    /**
     * Preference key holding the session ID text that getSessionID parses for reLogin.
     */
    private static String MAIN_SESSIONID = "main_sessionID";

	/**
	 * Number handed to DateTools.isAfter in onResume, together with the stored and current times,
	 * to decide whether this month's remote data should be synced again.
	 */
	final private int REMOTETIME = 120;

    // 表示当前用户等级
    private int mGrade = -3;
    private ImageView ConnectImage;
    private TextView ConnectText;
    private CustomRatingBar mRatingBars;
    public PopupWindow mPopupWindow, mPopupWindowGrade;
    ImageButton btnManage;
    private ImageButton mBtnInfo;
    private ImageButton mBtnBack;
    private View mLogoutMenuView;
    private PopupWindow mPWLogout;

    /**
     * Set in onCreate and replaced in serviceEnd. onDestroy does not use this field: it looks the
     * director up again through CEXContext.
     */
    private IConnectionDirector mIConnectionDirector;
    private IPreference mIPreference;

    // 行驶模块数据
    float mTripMileage = -1;  //行驶里程
    /**
     * These trip fields stay at -1 until the first getOptimization call and then hold this month's
     * totals. The screen shows the local copies that getOptimization makes of them.
     */
    float mTripFuel = -1;     //行驶油耗
    /**
     * Whole hours and leftover minutes split from the monthly drive time. mA_hour keeps the same
     * total as a fraction of an hour, for the average speed division.
     */
    int mTHour = -1;          //行驶时间
    int mTMin = -1;           //行驶时间
    float mA_hour = -1;       //行驶时间（ 小时）

    // 以下为主页面功能块
    private MyGridViewAdapter adapter;
    private SlidingDrawer drawer1;
    private ImageView myImage1;
    private HorizontalScrollView hsView;
    private GridView myContent1, myScrollContent;
    /**
     * items_name and imafeInfo are parallel arrays rebuilt by getAllModule, with one entry per
     * moduleList element at the same index. The grid adapter and itemListener depend on that
     * alignment.
     */
    String[] items_name = null;
    int[] imafeInfo = null;
    List<ModuleInfo> moduleList;
    private Button addcar, btnDriverFormula;
    private SharedPreferences mLoginPreferences;

    private SharedPreferences mpreferences;
    private String msgCount;

    private IStatistics iStatistics;
    private IDrivingBehaviorOptimization mDrivingBehaviorOptimization;
    private IMileageAndFuelMonth mMileageAndFuelMonth;
    /**
     * Time in ms of the last accepted tap on the grade views. The rating bar and the formula
     * button share it, so opening the grade screen from either one blocks both for one second.
     */
    private long unixTime = 0;

    private Handler mHandler;

    /**
     * Phone number and phone-login flag decide whether the connection label shows the phone
     * number. init reads them and onResume reloads them, so they are still null and false during
     * the first status update that userChangedInit makes.
     */
    private String telphone_NUM;
    private boolean isTElPHONE_LOGIN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.i("CWCEX", "Activity thread: " + Thread.currentThread().toString());

        // Window features must be requested before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.odb_main);
        CrashApplication.changedLanguage(this);
        CEXService.addListener(this);
        SettingsActivity.addListener(this);

        // 启动服务
        Intent intents = new Intent(MainActivity.this, CEXService.class);
        startService(intents);

        mHandler = new Handler();

        //将当前activity加入集合
        MyApplication.getInstance().addActivity(this);

        //设置品牌名称
        TextView title = (TextView) findViewById(R.id.TextTitle);
        // An empty custom_brand_name falls back to the app_name resource. languageChanaged repeats
        // the same title logic.
        String brandName = CEXContext.getPreference(
                CEXContext.getCurrentCexNumber()).getPreference("custom_brand_name")
                .getValue();
        Log.i("lxh", "--------CEXContext.getCurrentCexNumber():" + CEXContext.getCurrentCexNumber());
        if (brandName.equals("")) {
            brandName = getString(R.string.app_name);
        }

        //判断是否为T服，若为T服添加T进行标识
        if (CEXContext.getGlobalConfig().isTestServer()) {
            title.setText(brandName + "-T");
        } else {
            title.setText(brandName);
        }

        CEXContext.getGlobalConfig().Initialize(this);

        addLayout();

        // 监听器加载*******
        CEXContext.getGlobalConfig().addIGlobalConfigListener(this);
        // userChangedInit runs before init, so its status update still sees isTElPHONE_LOGIN as
        // false and labels the connection with the default device user name.
        userChangedInit();
        init();

        checkCustomInfo();


        initInfo();

        // 标定
        initCalibration();

        mIPreference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
        mIConnectionDirector = CEXContext.getConnectionDirector();
        // 优化
        mDrivingBehaviorOptimization = CEXContext.getDrivingBehaviorOptimization(CEXContext.getCurrentCexNumber());
        // 里程和油耗
        mMileageAndFuelMonth = CEXContext.getMileageAndFuelMonth(CEXContext.getCurrentCexNumber());

        mIConnectionDirector.setMainActivity(this);
        mIConnectionDirector.addConnectionDirectorListener(this);

        // 添加驾驶优化和里程油耗的监听
        mDrivingBehaviorOptimization.addDrivingBehaviorOptimizationListener(this);
        mMileageAndFuelMonth.addMileageAndFuelMonthListener(this);
        // 设置驾驶行为介绍的监听器
        btnDriverFormula = (Button) findViewById(R.id.driverFormula);
        btnDriverFormula.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                long tmpTime = calendar.getTimeInMillis();
                // Taps are debounced: a tap counts only when more than 1000 ms have passed since
                // the last accepted one. For example, taps at 0 ms and 800 ms open
                // MainPopGradeActivity once.
                if (tmpTime - unixTime > 1000) {
                    Intent it = new Intent();
                    it.setClass(MainActivity.this, MainPopGradeActivity.class);
                    startActivity(it);
                    unixTime = tmpTime;
                }
            }
        });

    }


    private LinearLayout CalibrationLayout;
    private CheckBox hideCheckBox;
    private CheckBox tipCheckBox;
    private RelativeLayout TalkLayout;
    private ImageView xiaoT;


    /**
     * When the custom_calibration resource is "0", the calibration frame is hidden and no
     * listeners are attached. Otherwise the checkboxes and texts get their listeners, and the
     * frame shows unless the is_tip preference is "1" (see getCalibrationFlag).
     */
    private void initCalibration() {
        CalibrationLayout = (LinearLayout) findViewById(R.id.calibrationFrame);
        String CalibrationFlag = getString(R.string.custom_calibration);
        if (CalibrationFlag.equals("0")) {
            CalibrationLayout.setVisibility(View.GONE);
        } else {
            TextView enterText = (TextView) findViewById(R.id.EnterCalibration);
            TextView enterText2 = (TextView) findViewById(R.id.talk01);
            hideCheckBox = (CheckBox) findViewById(R.id.hideBox);
            tipCheckBox = (CheckBox) findViewById(R.id.NotTipBox);
            TalkLayout = (RelativeLayout) findViewById(R.id.TalkLinearLayout);
            xiaoT = (ImageView) findViewById(R.id.xiaoT);
            hideCheckBox.setOnCheckedChangeListener(checkChangeListener);
            tipCheckBox.setOnCheckedChangeListener(checkChangeListener);
            enterText.setOnClickListener(calibrationListener);
            enterText2.setOnClickListener(calibrationListener);
            xiaoT.setOnClickListener(calibrationListener);
            if (getCalibrationFlag()) {
                CalibrationLayout.setVisibility(View.GONE);
            } else {
                CalibrationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the fortify icon and the plate label, sets speechTag to "on" only when it is
     * empty, caches the preference object that onResume uses, and registers error collection. Both
     * onCreate and serviceEnd call it, and by the serviceEnd call the current CEX number may
     * differ.
     */
    private void initInfo() {
        // 初始化操作
        getFortifyState();

        // 启动车牌
        getUserInfo();

        // 没有语音设置时默认打开语音
        IPreference iPreference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
        if (iPreference.getPreference("speechTag").getValue().equals("")) {
            String speech_Tag = "on";
            iPreference.setPreference(new KeyValuePair("speechTag", speech_Tag));
        }
        mUserPreference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());

        // 设置错误收集
        CEXContext.getIStatistics(CEXContext.getCurrentCexNumber()).setOnError(this);

    }

    /**
     * Re-reads the statistics object for the current CEX number. It then repaints the connection
     * status by passing the director's present state, with 0 as the old state, to
     * OnConnectionStateChanged, which does not look at the old state.
     */
    private void userChangedInit() {
        // 统计
        iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
        OnConnectionStateChanged(CEXContext.getConnectionDirector(),
                CEXContext.getConnectionDirector().getConnectionState(), 0);
        CEXContext.getConnectionDirector().setMainActivity(MainActivity.this);

    }

    // 相应的模块功能
    private void init() {
        // 连接状态图标
        ConnectImage = (ImageView) findViewById(R.id.ic_connect_image);
        ConnectImage.setOnClickListener(listener);

        // 添加车牌
        addcar = (Button) findViewById(R.id.carchoose);
        addcar.setOnClickListener(listener);

        // 添加功能模块区域
        getAllModule();
        myContent1 = (GridView) findViewById(R.id.myContent1);

        //修改位置自适应
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // One column per 70 dp of screen width, using integer division. A 1080 px wide screen at
        // 3x density is 360 dp, which gives 5 columns. The screen must be at least 70 dp wide,
        // because NumColumns is used as a divisor below.
        int dpwidth = DensityUtil.px2dp(this, width);
        int NumColumns = dpwidth / 70;
        myContent1.setNumColumns(NumColumns);
        myScrollContent = (GridView) findViewById(R.id.myscrollContent);

        LayoutParams lp = myScrollContent.getLayoutParams();
        // The strip is as wide as all items laid out at the grid's column width. For 8 items on a
        // 360 dp, 5-column screen this is 8 * 360 / 5 = 576 dp, evaluated left to right in integer
        // dp and then converted to px.
        lp.width = DensityUtil.dp2px(this,items_name.length * dpwidth / NumColumns);
        lp.height = DensityUtil.dp2px(this,65);
        myScrollContent.setLayoutParams(lp);

        // One column per item keeps the strip on a single row inside the HorizontalScrollView.
        myScrollContent.setNumColumns(items_name.length);

        drawer1 = (SlidingDrawer) findViewById(R.id.drawer1);

        // 自动适应抽屉高度
        ViewGroup.LayoutParams lay = drawer1.getLayoutParams();
        lay.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //修改抽屉高度
        int height = (int) Math.ceil(items_name.length / (double) NumColumns) * 75 + 50;
        lay.height = DensityUtil.dp2px(this,height);
        drawer1.setLayoutParams(lay);

        myImage1 = (ImageView) findViewById(R.id.myImage1);
        hsView = (HorizontalScrollView) findViewById(R.id.hsView);

        // One adapter backs both grids, so the drawer and the strip show the same items in the
        // same order.
        adapter = new MyGridViewAdapter(this, items_name, imafeInfo);


        myContent1.setAdapter(adapter);
        myScrollContent.setAdapter(adapter);
        // Opening the drawer hides the scroll strip and switches the indicator to its close image.
        // Closing the drawer restores both, so only one copy of the module list is visible at a
        // time.
        drawer1.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                myImage1.setImageResource(R.drawable.ic_btns_drawer_indicator_close);
                hsView.setVisibility(View.GONE);

            }
        });

        drawer1.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            public void onDrawerClosed() {
                myImage1.setImageResource(R.drawable.ic_btns_drawer_indicator_open);
                hsView.setVisibility(View.VISIBLE);
            }
        });


        myContent1.setOnItemClickListener(itemListener);
        myScrollContent.setOnItemClickListener(itemListener);

        //添加退出弹窗
        mLogoutMenuView = LayoutInflater.from(this).inflate(
                R.layout.logout_pop_menu, null);
        ((Button) mLogoutMenuView.findViewById(R.id.btnChangeUser))
                .setOnClickListener(listener);
        ((Button) mLogoutMenuView.findViewById(R.id.btnLogout))
                .setOnClickListener(listener);
        // The logout popup is built once here and shown below the back button. Its two buttons go
        // to the shared listener, and onDestroy dismisses the popup.
        mPWLogout = new PopupWindow(mLogoutMenuView);
        mPWLogout.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.user_bg));
        // 设置菜单选项可聚焦
        mPWLogout.setFocusable(true);
        // 设置PopupWindow的窗口的大小
        mPWLogout.setWidth(LayoutParams.WRAP_CONTENT);
        mPWLogout.setHeight(LayoutParams.WRAP_CONTENT);

        // 退出登录
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPWLogout.showAsDropDown(findViewById(R.id.btnBack), 5, 5);
            }
        });

        // 帮助
        mBtnInfo = (ImageButton) findViewById(R.id.btnHome);
        mBtnInfo.setImageResource(R.drawable.ic_title_btn_info);
        // The help button is wired up but hidden. If it were made visible, it would open
        // HelpActivity at the #mainActivity anchor.
        mBtnInfo.setVisibility(View.GONE);
        mBtnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                intent.putExtra("anchor", "#mainActivity");
                startActivity(intent);
            }
        });

        // 驾驶行为评分
        mRatingBars = (CustomRatingBar) findViewById(R.id.indicator_ratingbars);
        mRatingBars.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                long tmpTime = calendar.getTimeInMillis();
                if (tmpTime - unixTime > 1000) {
                    Intent it = new Intent();
                    it.setClass(MainActivity.this, MainPopGradeActivity.class);
                    startActivity(it);
                    unixTime = tmpTime;
                }
            }
        });

        // The phone-login state is loaded here, after userChangedInit has already run. onResume
        // reloads it.
        telphone_NUM = CEXContext.getGlobalConfig().getTelphoneNumber(CEXContext.getCurrentCexNumber());
        mLoginPreferences = getSharedPreferences("LoginPreference", MODE_PRIVATE);
        isTElPHONE_LOGIN = mLoginPreferences.getBoolean("ISTELPHONE_LOGIN", false);

    }

    // 按屏幕高度调整顶部区域的高度
    private void addLayout() {
        // Picks a header height in dp from the screen height in dp. Up to 320 dp gives 120 dp,
        // above 480 dp gives 270 dp, and anything in between gives 240 dp. For example, a 640 dp
        // tall screen gets 270 dp, which is converted back to px.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        height = DensityUtil.px2dp(this,height);
        if (320 >= height) {
            height = DensityUtil.dp2px(this,120);
        } else if (height > 480) {
            height = DensityUtil.dp2px(this,270);
        } else {
            height = DensityUtil.dp2px(this,240);
        }
        LayoutParams lp = rl.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;

        rl.setLayoutParams(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setOnResume in onResume. iStatistics comes from userChangedInit, which
        // serviceEnd may run again for another CEX number.
        iStatistics.setOnPause(MainActivity.this);
    }

    private String aMapPackageName = "com.autonavi.minimap";

    private NoticePopupwindow noticePop;

    /**
     * Reads this month's grade, mileage, fuel and drive time for the current CEX number. It then
     * updates the rating bar, the grade text, the static MONTH_FUEL and DB_GRADE, and rebuilds the
     * five-row summary list. onResume, result code 1, user changes, language changes and the
     * mileage and bad-habit callbacks all run it again.
     */
    private void getOptimization(boolean isUpdataGrade) {
        final IDrivingBehaviorOptimization dbo = CEXContext.getDrivingBehaviorOptimization(CEXContext.getCurrentCexNumber());
        final IMileageAndFuelMonth mam = CEXContext.getMileageAndFuelMonth(CEXContext.getCurrentCexNumber());
        TextView DriverGrade = (TextView) findViewById(R.id.driverGrade);
        Date date;
        Calendar cl = Calendar.getInstance();
        date = cl.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String backTime = sdf.format(date);
        String[] ft = backTime.split("-");
        // The range runs from day 01 of the current month to today, both as yyyy-MM-dd. On the
        // 15th of a month, backTime is the 15th and frontTime is the 1st of the same month.
        String frontTime = String.format(Locale.getDefault(), "%s-%s-01", ft[0], ft[1]);
        //获取本月评分
        mGrade = dbo.getDrivingBehaviorGrade(frontTime, backTime);
        DB_GRADE = mGrade;
        // A negative grade is shown as 0 stars with the no_points text. A non-negative grade also
        // gets a unit suffix, except in English locales.
        if (mGrade < 0) {
            //为负数时 评分用0显示
            mRatingBars.setGrade(0);
            DriverGrade.setText(getString(R.string.no_points));
        } else {
            mRatingBars.setGrade(mGrade);

            if (Locale.getDefault().getLanguage().contains("en")) {
                DriverGrade.setText(Integer.toString(mGrade));
            } else {
                DriverGrade.setText(Integer.toString(mGrade) + getString(R.string.pingfendanwei));
            }
        }

        mTripMileage = (float) mam.getCountMileage(frontTime, backTime);
        mTripFuel = (float) mam.getCountFuel(frontTime, backTime);
        // countTime is treated as minutes. For example, 135 gives mTHour 2, mTMin 15 and mA_hour
        // 2.25.
        int countTime = mam.getCountTime(frontTime, backTime);
        mTHour = countTime / 60;
        mTMin = countTime - mTHour * 60;
        mA_hour = (float) (countTime / 60.0);

        float tripMileage = mTripMileage;   //行程
        float tripFuel = mTripFuel;         //油耗
        int tHour = mTHour;
        int tMin = mTMin;
        float a_hour = mA_hour;             //小时
        int a_speed = 0;                    //平均速度
        // Average speed is only computed when the time is not zero. For example, 90 km over 2.25 h
        // rounds to 40 km/h.
        if (0 != a_hour) {
            a_speed = Math.round(tripMileage / a_hour);
        }
        // Fuel per 100 km: 7.2 L over 90 km gives 7.2 * 100 / 90 = 8.0. Zero mileage gives 0
        // instead of dividing by zero.
        if (0 == tripMileage) {
            MONTH_FUEL = DateTools.prograinFloatTo2(0);
        } else {
            MONTH_FUEL = DateTools.prograinFloatTo2(tripFuel * 100 / tripMileage);
        }
        ListView lv = (ListView) findViewById(R.id.mainlistView);
        // The summary list is for display only, so taps on it are disabled.
        lv.setEnabled(false);

        List<Map<String, Object>> lit = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("MainKey", String.format("%s\t", getString(R.string.total_mileage)));
        map1.put("MainValue", String.format("%.2f km", tripMileage));
        lit.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("MainKey", String.format("%s\t", getString(R.string.total_comsumption_of_fuel)));
        map2.put("MainValue", String.format("%.2f L", tripFuel));
        lit.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("MainKey", String.format("%s\t", getString(R.string.curr_month_fuel_comsumption)));
        // Same ratio as MONTH_FUEL, computed again in double and shown with two decimals. Zero
        // mileage again shows 0.
        map3.put("MainValue", String.format("%.2f %s", 0.0f == tripMileage ? 0.0 : tripFuel * 100.0 / tripMileage, getString(R.string.fuel_unit)));
        lit.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("MainKey", String.format("%s\t", getString(R.string.total_driver_time)));
        // Hours and minutes are shown separately, so 135 minutes appears as 2 hours 15 minutes
        // with the unit strings from resources.
        map4.put("MainValue", String.format("%d %s  %d %s", tHour, getString(R.string.unit_hours), tMin, getString(R.string.unit_points)));
        lit.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("MainKey", String.format("%s\t", getString(R.string.main_aver_speed)));
        map5.put("MainValue", String.format("%d %s", a_speed, "km/h"));
        lit.add(map5);
        // This local adapter has the same name as the module-grid field and hides it; the grids
        // keep their own adapter.
        SimpleAdapter adapter = new SimpleAdapter(this, lit, R.layout.main_listview_layout,
                new String[]{"MainKey", "MainValue"},
                new int[]{R.id.mainTV01, R.id.mainTV02});
        lv.setAdapter(adapter);
    }

    // 车辆安防
    private ImageView MaintainFortifySate;

    // 识别当前的用户，是否在手机上已经加防了
    private void getFortifyState() {
        // The car icon shows locked or unlocked according to the platform fortification state of
        // the current CEX number. It is refreshed on every connection state change, on resume and
        // on user change.
        MaintainFortifySate = (ImageView) findViewById(R.id.state_1);
        boolean state = CEXContext.getManualFortify(CEXContext.getCurrentCexNumber()).getPaltformFortificationState();
        if (state) {
            MaintainFortifySate.setBackgroundResource(R.drawable.ic_car_locked);
        } else {
            MaintainFortifySate.setBackgroundResource(R.drawable.ic_car_unlocked);
        }

    }

    /**
     * Builds the plate button label. An empty plate shows only the car_licence caption. A plate
     * equal to the default device user name is shown only for a phone login with a number other
     * than "0"; in every other case it is left blank.
     */
    private void getUserInfo() {
        String plate = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();
        if (plate.equals("")) {
            addcar = (Button) findViewById(R.id.carchoose);
            addcar.setText(getString(R.string.car_licence));

        } else {
            String username = CEXContext.getGlobalConfig().getDefaultDeviceUserName();
            if (username.equals(plate)) {
                if (isTElPHONE_LOGIN && telphone_NUM != null && !telphone_NUM.equals("0")) {
                    plate = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();
                } else {
                    plate = "";
                }
            }
            addcar = (Button) findViewById(R.id.carchoose);
            addcar.setText(getString(R.string.car_licence) + " " + plate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 refreshes the grade and the monthly figures; other results only reach the
        // base class.
        if (1 == requestCode) {
            getOptimization(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs and popups are dismissed before the activity goes away so they are not leaked
        // with its window. After that, the registrations made in onCreate and onResume are undone.
        if (null != updateDialog && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (null != mPWLogout) {
            mPWLogout.dismiss();
        }


        CEXService.removeListener(this);
        SettingsActivity.removeListener(this);
        mHandler.removeCallbacks(mRunAutoCheckUpdate);
        CEXContext.getGlobalConfig().removeIGlobalConfigListener(this);
        CEXContext.getPreference(CEXContext.getCurrentCexNumber()).removePreferenceListener(this);
        // These lookups go through CEXContext instead of the cached fields, so they reach the
        // objects for whichever CEX number is current when the activity is destroyed.
        CEXContext.getConnectionDirector(CEXContext.getCurrentCexNumber()).setMainActivity(null);
        CEXContext.getConnectionDirector(CEXContext.getCurrentCexNumber()).removeConnectionDirectorListener(this);

        // 去除监听器 在被杀死的时候
        CEXContext.getDrivingBehaviorOptimization(CEXContext.getCurrentCexNumber()).removeDrivingBehaviorOptimizationListener(this);
        CEXContext.getMileageAndFuelMonth(CEXContext.getCurrentCexNumber()).removeMileageAndFuelMonthListener(this);

        //关闭位置服务
        AgpsLocationUtil.unregisterListener();

        CEXContext.getNotifyManager().dismissNotifyMessage(MainActivity.this);

        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private Dialog updateDialog;

    private Runnable mRunAutoCheckUpdate;

    /**
     * Builds a quit confirmation: OK finishes the activity and Cancel only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.quit_comfirm));
        builder.setTitle(getString(R.string.notify));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Back finishes the activity at once, without the dialog() confirmation, and consumes the
     * event. Other keys take the default path.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听用户的操作
     */
    private OnClickListener listener = new OnClickListener() {
        // Shared handler for the status icon, the logout popup's two buttons and the plate button,
        // chosen by view ID.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ic_connect_image) {
                // Tapping the status icon logs in again only when the state is
                // STATE_ALREADY_LOGIN, 5 or STATE_DISCONNECTED. It passes the stored session ID,
                // which is 0 when that value is unset or not numeric. In other states the tap does
                // nothing.
                if ((CEXContext.getConnectionDirector().getConnectionState() == IConnectionDirector.STATE_ALREADY_LOGIN)
                        || (CEXContext.getConnectionDirector().getConnectionState() == 5)
                        || (CEXContext.getConnectionDirector().getConnectionState() == IConnectionDirector.STATE_DISCONNECTED)) {
                    CEXContext.getConnectionDirector().reLogin(getSessionID());
                }

            } else if (id == R.id.btnLogout) {
                String is_pa_apk = getResources().getString(R.string.is_pa_apk);
                // When is_pa_apk is "1", logout asks for confirmation first. It then stops every
                // connection, stops CEXService and exits the whole app through MyApplication.
                // Otherwise logout only finishes this activity.
                if (is_pa_apk != null && is_pa_apk.equals("1")) {
                    new AlertDialog.Builder(MainActivity.this).setTitle(
                            R.string.quit_comfirm).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            CreateConnectiondirector cc = new CreateConnectiondirector(MainActivity.this);
                            cc.stopAllConnection(CEXContext.getGlobalConfig());
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, CEXService.class);
                            stopService(i);
                            MyApplication.getInstance().exit();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    finish();
                }
            } else if (id == R.id.btnChangeUser) {
                // Auto-login is turned off for the current CEX number and the director is stopped,
                // so the login screen opens with no automatic reconnect and no running connection.
                CEXContext.getGlobalConfig().setAuto_Login(CEXContext.getCurrentCexNumber(), 0);

                // 停止检测
                CEXContext.getConnectionDirector().stop();

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginAvtivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();

            } else if (id == R.id.carchoose) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, RelateWLTActivity.class);
                MainActivity.this.startActivity(intent);

            }
        }
    };

    /**
     * 响应模块功能
     */
    private OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position indexes moduleList directly; this works because the grid adapter's arrays
            // are filled in moduleList order. The coupon module opens only when the package in
            // ematchPackageName is installed at version 1.2.2 or later. The navigation module
            // needs the package in aMapPackageName with versionCode 300 or higher. If either check
            // fails, a download popup appears instead. Every other module gets its class from
            // ModuleFactory.
            ModuleFactory mf = ModuleFactory.getModuleFactoryInstance();
            Intent itent = new Intent();
            String intentName = moduleList.get(position).getName();
            //判断是否为E惠而充APP
            if (!isExistEMatch() && intentName.equals("cw.cex.ui.ECouponActivity")) {
                noticeDownloadEmatch();
                return;
            } else if (!isNeastVersion() && intentName.equals("cw.cex.ui.ECouponActivity")) {
                noticeDownloadEmatch();
                return;
            }

            //无高德地图就跳到下载页面
            if (!isExistAmap() && intentName.equals("cw.cex.ui.NavigationCallActivity")) {
                noticeNoAmap();
                return;
            }

            itent.setClass(MainActivity.this, mf.getModuleClass(intentName));
            MainActivity.this.startActivity(itent);
        }
    };

    /**
     * Any change to hideBox, ticked or unticked, writes tipFlag to is_tip and hides the frame.
     * NotTipBox only sets tipFlag, so it must be ticked before hideBox for "1" to be saved;
     * getCalibrationFlag then keeps the frame hidden on later starts.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int i = buttonView.getId();
            Log.i("yjj", "id=" + i);
            if (i == R.id.hideBox) {
                saveCalibrationFlag();
                hideFrame();
            } else if (i == R.id.NotTipBox) {
                tipFlag = isChecked;
            }
        }
    };

    /**
     * tipFlag holds the NotTipBox state until saveCalibrationFlag writes it. isTalkShown tracks
     * whether the speech bubble, toggled by the xiaoT image, is visible.
     */
    private boolean tipFlag = false;
    boolean isTalkShown = true;
    OnClickListener calibrationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.xiaoT) {
                // isTalkShown starts true, so the first tap hides the bubble.
                if (isTalkShown) {
                    isTalkShown = false;
                    TalkLayout.setVisibility(View.INVISIBLE);
                } else {
                    isTalkShown = true;
                    TalkLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.EnterCalibration) {
            } else if (id == R.id.talk01) {
            }
        }
    };

    /**
     * The views are looked up on every call, because userChangedInit calls this before init
     * assigns them. The label prefix is the phone number for a phone login with a number other
     * than "0", and the default device user name otherwise.
     */
    @Override
    public void OnConnectionStateChanged(IConnectionDirector director, int newState, int oldState) {
        // 得到当前的连接状态
        ConnectImage = (ImageView) findViewById(R.id.ic_connect_image);
        ConnectText = (TextView) findViewById(R.id.ic_connect_text);
        String userName;
        if (isTElPHONE_LOGIN && telphone_NUM != null && !telphone_NUM.equals("0")) {
            userName = telphone_NUM;
        } else {
            userName = CEXContext.getGlobalConfig().getDefaultDeviceUserName();
        }
        if (newState == IConnectionDirector.STATE_LOGIN) {
            ConnectImage.setBackgroundResource(R.drawable.ic_connect_ok);
            ConnectText.setText("(" + userName + ")" + getString(R.string.connect_ok));
        } else {
            ConnectImage.setBackgroundResource(R.drawable.ic_connect_error);
            // A null default device user name takes precedence over the state and shows
            // connect_start. State 3 shares the error text with STATE_DISCONNECTED, and state 5
            // shows connect_false. Any unmatched state shows the director's login failure code as
            // at least two hex digits; for example, code 10 shows 0x0A.
            if (CEXContext.getGlobalConfig().getDefaultDeviceUserName() == null) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_start));
            } else if ((3 == newState) || (IConnectionDirector.STATE_DISCONNECTED == newState)) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_error));
            } else if (IConnectionDirector.STATE_ALREADY_LOGIN == newState) {
                //此时已在其它地方登录
                ConnectText.setText("(" + userName + ")" + getString(R.string.main_already_login));
            } else if (IConnectionDirector.STATE_CONNECTING == newState) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_start));
            } else if (IConnectionDirector.STATE_STOPPED == newState) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_stop));
            } else if (IConnectionDirector.STATE_NOT_LOGIN == newState) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_no_login));
            } else if (5 == newState) {
                ConnectText.setText("(" + userName + ")" + getString(R.string.connect_false));
            } else {
                ConnectText.setText(String.format("(%s)%s0x%02X",
                        userName,
                        getString(R.string.start_longin_failed),
                        CEXContext.getConnectionDirector().getLoginFailedCode()));
            }

        }

        // The fortify icon is refreshed together with every status change.
        getFortifyState();
    }

    /**
     * 接收到通告消息
     *
     * @param director 连接管理
     * @param message  消息内容
     * @param type     消息类型
     */
    @Override
    public void OnReceivedServerMessage(IConnectionDirector director,
                                        String message, int type) {
    }

    /**
     * The steps before super.onResume update the plate, language, fortify icon and module list.
     * The steps after it resume statistics, rebuild the monthly figures and run the remote sync
     * check.
     */
    @Override
    protected void onResume() {

        // Registers for preference changes so OnPreferenceChanged can update the plate label.
        // onDestroy and serviceEnd remove the registration.
        mIPreference.addPreferenceListener(this);

        //如果没有车牌显示联网更新的车牌


        if (!TextUtils.isEmpty(CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue())) {

            System.out.println("----------有车牌");

            // This label uses a fixed Chinese prefix instead of the car_licence resource used by
            // the other plate labels.
            addcar.setText("车牌：" + CEXContext.getPreference(CEXContext.getCurrentCexNumber()).
                    getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue());

        } else {

            // With no plate stored, the connection director asks the server for preferences, and
            // the reply arrives in OnReceivedPreference. The cast requires the director to
            // implement IProtocolHelper.
            IProtocolHelper mpro = (IProtocolHelper) CEXContext.getConnectionDirector();
            mpro.requestServerPreference(MainActivity.this);


        }

        CrashApplication.changedLanguage(this);
        getFortifyState();
        getAllModule();

        super.onResume();
        iStatistics.setOnResume(this);
        getOptimization(true);


        // 如果和当前时间相差120秒,更新数据

        String lastTime = mUserPreference.getPreference("LastRemoteData").getValue("");
        // When a stored time exists and passes the REMOTETIME check, the current time is saved
        // first and then both syncs start. With no stored time, the current time is only recorded,
        // so that resume never syncs.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nowTime = df.format(new Date());
        if ((lastTime != null) && (!lastTime.equals(""))) {
            if (DateTools.isAfter(lastTime, nowTime, REMOTETIME)) {
                mUserPreference.setPreference(new KeyValuePair("LastRemoteData", nowTime));
                // 同步远程服务器上的驾驶行为数据
                syncRemoteDBO_Data();
                syncRemoteFuelMileage_Data();
            }

            mpreferences = getSharedPreferences("Message", MODE_PRIVATE);
            msgCount = mpreferences.getString("msgCount", "");

            Log.i("YAQI", "resume before.");

            // The module adapter is recreated so the coupon entry can carry the unread count from
            // the Message preferences. A count of "" or "0" adds nothing to getContainItems. This
            // rebuild and the phone-login reload run only when LastRemoteData was already set.
            adapter = new MyGridViewAdapter(this, items_name, imafeInfo);
            if (!msgCount.equals("") && !msgCount.equals("0")) {
                System.out.println("msgCount:" + msgCount);
                Log.i("YAQI", "mainActivity onresume: " + msgCount);
                adapter.getContainItems().put(getResources().getString(R.string.ecoupon), msgCount);
            }

            myContent1.setAdapter(adapter);
            myScrollContent.setAdapter(adapter);
            telphone_NUM = CEXContext.getGlobalConfig().getTelphoneNumber(CEXContext.getCurrentCexNumber());
            mLoginPreferences = getSharedPreferences("LoginPreference", MODE_PRIVATE);
            isTElPHONE_LOGIN = mLoginPreferences.getBoolean("ISTELPHONE_LOGIN", false);
        } else {
            mUserPreference.setPreference(new KeyValuePair("LastRemoteData", nowTime));

        }

    }

    private IPreference mUserPreference;

    /**
     * Refreshes the plate label, fortify icon and monthly figures for whichever CEX number is
     * current. The old and new user names passed in are not used.
     */
    public void OnUserChanged(String oldUserName, String newUserName) {
        addcar.setText(getString(R.string.car_licence) + " " + CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue());
        getFortifyState();
        getOptimization(true);
    }

    // 车牌发生变化
    public void OnPreferenceChanged(IPreference obj, String[] keys) {
        // Only the plate key changes the label, but the delayed plate check below runs for any
        // changed key.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(IPreference.KEY_LICENCE_PLATE_NUM)) {
                addcar.setText(getString(R.string.car_licence) + " " + CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue());
            }
        }

        // 没有车牌时跳转到设置车牌页面
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After 500 ms the plate is read again. If it is empty or equals the current CEX
                // number, SetLicenseActivity opens so a plate can be entered.
                String plate = CEXContext.getPreference(CEXContext.getCurrentCexNumber())
                        .getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();
                if (TextUtils.isEmpty(plate) || plate.equals(CEXContext.getCurrentCexNumber())) {
                    Intent intent = new Intent(MainActivity.this, SetLicenseActivity.class);
                    startActivity(intent);
                }
            }
        }, 500);

    }

    public void OnPreferenceAdded(IPreference obj, String[] keys) {

    }

    public void OnPreferenceDeleted(IPreference obj, String[] keys) {

    }

    /**
     * 获取最近版本回调结果
     *
     * @param needUpdate  是否需要更新
     * @param versionInfo 版本信息
     */

    public void onUpdateCheckResult(boolean needUpdate, UpdateChecker.AppVersionInfo versionInfo) {
        // No dialog is shown when there is no version info, or when the current CEX number is
        // empty or "_default_".
        if ((versionInfo == null) || CEXContext.getCurrentCexNumber().equals("") || CEXContext.getCurrentCexNumber().equals("_default_")) {
            return;
        }
        final String versionUrl = versionInfo.mVersionURL;
        if (needUpdate) {
            String message;
            try {
                // The release-notes file is parsed into a map keyed by language_country, for
                // example "en_US" on a US English device. A missing key falls back to the key
                // named by the default_language resource, and a missing file falls back to the
                // update_remind text. A FileNotFoundException skips the dialog.
                String path = CEXContext.getGlobalConfig().getNewestVerDescFilePath();
                File file = new File(path);
                if (file.exists()) {
                    InputStream in = new FileInputStream(file);
                    HashMap<String, String> map = UpDateTool.parse(in);
                    String key = Locale.getDefault().getLanguage() + "_"
                            + Locale.getDefault().getCountry();
                    if (map.containsKey(key)) {
                        message = map.get(key);
                    } else {
                        message = map.get(getString(R.string.default_language));
                    }

                } else {
                    message = getString(R.string.update_remind);
                }
                updateDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.update) + versionInfo.mVersionName).setMessage(message)
                        .setPositiveButton(getString(R.string.download_now), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                if (versionUrl != null) {
                                    Uri url = Uri.parse(versionUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                                    // The link opens through the saved context, so
                                    // FLAG_ACTIVITY_NEW_TASK is set; Android requires this flag
                                    // when an activity is started from a non-activity Context.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    CEXContext.getGlobalConfig().getSavedContext().startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.download_failed),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();  // 设置对话框对象
                updateDialog.show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Any stored value that does not parse as an int, including an empty one, gives 0.
     */
    private int getSessionID() {
        String mSID = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(MAIN_SESSIONID).getValue();
        int sID = 0;
        try {
            sID = Integer.parseInt(mSID);
        } catch (Exception e) {

        }
        return sID;

    }

    /**
     * Runs only when more than 20 hours (72,000,000 ms) have passed since the time stored under
     * custom_check_day. A missing or unparsable value counts as 0, so the check is then always
     * due. It also returns early when the director has no subcenter ID or custom_file_exists is
     * non-empty. Otherwise a CustomChecker starts with no URLs and reports to customCheckResult.
     */
    private void checkCustomInfo() {
        KeyValuePair kvp = CEXContext.getPreference(
                CEXContext.getCurrentCexNumber())
                .getPreference("custom_check_day");
        Long lastCheckTime = 0L;
        Long currTime = System.currentTimeMillis();

        try {
            lastCheckTime = Long.parseLong(kvp.getValue());
        } catch (Exception e) {

        }

        // 距上次检查超过20小时
        if (currTime - lastCheckTime > 20 * 60 * 60 * 1000) {
            String subcentetID = CEXContext.getConnectionDirector()
                    .getSubCenterID();
            if (subcentetID == null || subcentetID.length() == 0
                    || !CEXContext.getPreference(
                    CEXContext.getCurrentCexNumber()).getPreference(
                    "custom_file_exists").getValue().equals("")) {
                return;
            }

            CustomChecker cuschecker = new CustomChecker();
            cuschecker.addCustomCheckerListener(this);
            cuschecker.execute(new URL[]{});
        }
    }

    public void customCheckResult(boolean needUpdate, CustomChecker.CustomInfo customInfo) {

    }

    /**
     * A change in mileage data rebuilds the monthly figures. Among the callbacks below, only the
     * bad-habit count callback does the same; the others have empty bodies.
     */
    public void OnMileageAndFuelMonthChange() {
        getOptimization(true);
    }

    public void OnComprehensiveFuelConsumptionChange() {

    }

    public void OnDrivingBehaviorGradeChange(float grade) {

    }

    public void OnIdlerTimeChange() {

    }

    public void OnBadDrivingHabitsTimeChange() {

    }

    public void OnBadDrivingHabitsTimesChange() {
        getOptimization(true);
    }

    public void OnMileageAndFuelMonthPer(int per) {

    }

    public void OnDrivingBehaviorOptimizationLoadingDataState(int state) {

    }

    public void OnDrivingBehaviorOptimizationLoadingDataFinish() {

    }

    /**
     * Compares how many bad-habit records are stored for this month with DateTools.getDays over
     * the same range. With fewer records, the update starts at DateTools.getAfterDate(frontTime,
     * size - 1), so 5 stored records give an offset of 4 from frontTime, and none start at
     * frontTime. With an equal count only backTime is updated. A null list, or more records than
     * days, requests nothing.
     */
    private void syncRemoteDBO_Data() {
        // Set Monthly DBO on DB
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date now = new Date();
        String monthText = sf.format(now);

        // frontTime is built from the yyyy-MM month text, so it is always day 01 of the current
        // month.
        String frontTime = monthText + "-" + "01";

        Calendar time = Calendar.getInstance();
        time.setTime(now);
        int curYear = time.get(Calendar.YEAR);
        int curMonth = time.get(Calendar.MONTH);
        int curDay = time.get(Calendar.DAY_OF_MONTH);
        String backTime;
        // On day 1, backTime reuses frontTime. Otherwise Calendar.MONTH, which counts from zero,
        // gets +1, so month index 0 with day 7 gives year-01-07.
        if (curDay == 1) {
            backTime = frontTime;
        } else {
            backTime = String.format(Locale.getDefault(), "%1$4d-%2$02d-%3$02d", curYear, (curMonth + 1), curDay);
        }
        IDrivingBehaviorOptimization dbo = CEXContext.getDrivingBehaviorOptimization(CEXContext.getCurrentCexNumber());
        ArrayList<BadDrivingHabitsDataTimes> bdhtmp = dbo.getBadDrivingHabitsTimesList(frontTime, backTime);

        int cntdays = DateTools.getDays(frontTime, backTime);
        if ((bdhtmp != null) && (bdhtmp.size() < cntdays)) {
            String tmpftime = frontTime;
            if (bdhtmp.size() != 0) {
                tmpftime = DateTools.getAfterDate(frontTime, bdhtmp.size() - 1);
            }

            dbo.updateBadDrivingHabitsTimes(tmpftime, backTime);
        } else if ((bdhtmp != null) && (bdhtmp.size() == cntdays)) {
            dbo.updateBadDrivingHabitsTimes(backTime, backTime);
        }

    }

    /**
     * Uses the same range and record-count rule as syncRemoteDBO_Data, applied to the monthly
     * mileage and fuel records, which it requests from the server.
     */
    private void syncRemoteFuelMileage_Data() {
        // Set Monthly DBO on DB
        IMileageAndFuelMonth mMFDao = CEXContext.getMileageAndFuelMonth(CEXContext.getCurrentCexNumber());

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date now = new Date();
        String monthText = sf.format(now);

        String frontTime = monthText + "-" + "01";

        Calendar time = Calendar.getInstance();
        time.setTime(now);
        int curYear = time.get(Calendar.YEAR);
        int curMonth = time.get(Calendar.MONTH);
        int curDay = time.get(Calendar.DAY_OF_MONTH);
        String backTime;
        if (curDay == 1) {
            backTime = frontTime;
        } else {
            backTime = String.format(Locale.getDefault(), "%1$4d-%2$02d-%3$02d", curYear, (curMonth + 1), curDay);
        }

        ArrayList<MileageAndFuelData> mMFDataList = mMFDao.getMileageAndFuelMonth(frontTime, backTime);
        int cntdays = DateTools.getDays(frontTime, backTime);
        if ((mMFDataList != null) && (mMFDataList.size() < cntdays)) {
            String tmpftime = frontTime;
            if (mMFDataList.size() != 0) {
                // 如果有数据库里有数据,选择日期大的作为起点
                tmpftime = DateTools.getAfterDate(frontTime, mMFDataList.size() - 1);
            }
            mMFDao.requestServerMileageAndFuelMonth(tmpftime, backTime);
        } else if ((mMFDataList != null) && (mMFDataList.size() == cntdays)) {
            mMFDao.requestServerMileageAndFuelMonth(backTime, backTime);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void serviceEnd() {
        CEXService.removeListener(this);
        // 去除监听器
        mIPreference.removePreferenceListener(this);
        mIConnectionDirector.setMainActivity(null);
        mIConnectionDirector.removeConnectionDirectorListener(this);
        mDrivingBehaviorOptimization.removeDrivingBehaviorOptimizationListener(this);
        mMileageAndFuelMonth.removeMileageAndFuelMonthListener(this);


        userChangedInit();
        initInfo();

        // 替换Service
        // 监听器加载*******
        mIPreference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
        mIConnectionDirector = CEXContext.getConnectionDirector();
        // 优化
        mDrivingBehaviorOptimization = CEXContext.getDrivingBehaviorOptimization(CEXContext.getCurrentCexNumber());
        // 里程和油耗
        mMileageAndFuelMonth = CEXContext.getMileageAndFuelMonth(CEXContext.getCurrentCexNumber());

        mIPreference.addPreferenceListener(this);
        mIConnectionDirector.setMainActivity(MainActivity.this);
        mIConnectionDirector.addConnectionDirectorListener(this);

        // 添加驾驶优化和里程油耗的监听
        mDrivingBehaviorOptimization.addDrivingBehaviorOptimizationListener(this);
        mMileageAndFuelMonth.addMileageAndFuelMonthListener(this);
        CEXService.addListener(this);

    }

    /**
     * 得到所有的模块
     */
    private void getAllModule() {
        // Merges the custom module XML into the default module XML through combinelist, then fills
        // imafeInfo and items_name in moduleList order. The coupon entry, found by its localized
        // name, gets the coloured icon only when the package in ematchPackageName is installed and
        // passes isNeastVersion; otherwise it gets the grey icon.
        ModuleFactory mf = ModuleFactory.getModuleFactoryInstance();
        Analysis as = new Analysis();
        moduleList = new ArrayList<ModuleInfo>();
        List<ModuleInfo> customlist = as.getCustomModuleXml(this);
        moduleList = combinelist(customlist, as.getModuleXml(this), mf);

        imafeInfo = new int[moduleList.size()];
        items_name = new String[moduleList.size()];

        for (int i = 0; i < moduleList.size(); i++) {
            imafeInfo[i] = mf.getImgID(moduleList.get(i).getName());
            items_name[i] = mf.getModuleName(this, moduleList.get(i).getName());

            if (items_name[i].equals(getString(R.string.ecoupon))) {
                if (isExistEMatch()) {
                    if (isNeastVersion()) {
                        imafeInfo[i] = R.drawable.ic_coupon;
                    } else {
                        imafeInfo[i] = R.drawable.ic_coupon_gray;
                    }
                } else {
                    imafeInfo[i] = R.drawable.ic_coupon_gray;
                }
            }

        }

    }

    /**
     * 通过对比两个列表，得到最终的显示的列表
     */
    private List<ModuleInfo> combinelist(List<ModuleInfo> less_list,
                                         List<ModuleInfo> more_list, ModuleFactory mf) {

        // Custom entries with id 1 are added to more_list unless ModuleInfo.equals finds them
        // already there; custom entries with any other id go to a delete list. The result keeps
        // more_list entries that have a non-zero id, a non-zero image ID and a non-empty name, and
        // whose name is not on the delete list. For example, custom A(1), B(2) with default B(1),
        // C(1) gives C, A. Both input lists change: more_list gains entries and less_list is
        // cleared.
        List<ModuleInfo> result = new ArrayList<ModuleInfo>();
        List<ModuleInfo> delet_list = new ArrayList<ModuleInfo>();
        // 根据less_list和more_list中对应的功能模块的状态
        for (int i = 0; i < less_list.size(); i++) {
            if (1 == (less_list.get(i).getId())) {
                if (!more_list.contains(less_list.get(i))) {
                    more_list.add(less_list.get(i));
                }
            } else {
                delet_list.add(less_list.get(i));
            }
        }
        less_list.clear();

        for (int k = 0; k < more_list.size(); k++) {
            if (more_list.get(k).getId() != 0
                    && mf.getImgID(more_list.get(k).getName()) != 0
                    && !mf.getModuleName(this, more_list.get(k).getName())
                    .equals("")) {
                boolean flag = true;
                // The inner scan checks every delete entry, so any entry with a matching name
                // excludes the module.
                for (int j = 0; j < delet_list.size(); j++) {
                    if (more_list.get(k).getName()
                            .equals(delet_list.get(j).getName())) {
                        flag = false;
                    }
                }

                if (flag == true) {
                    result.add(more_list.get(k));
                }
            }
        }
        return result;
    }

    //设置标定学习标志
    private void saveCalibrationFlag() {
        // Writes "1" to is_tip when NotTipBox was ticked and "0" otherwise. getCalibrationFlag
        // reads the value back to decide whether the frame shows at startup.
        KeyValuePair kvp = new KeyValuePair();
        kvp.setKey("is_tip");
        kvp.setValue(tipFlag ? "1" : "0");
        CEXContext.getPreference(CEXContext.getCurrentCexNumber()).setPreference(kvp);
    }

    //判断是否有eConpon
    private String ematchPackageName = "com.netwise.ematch.cex";

    /**
     * Scans every installed package for ematchPackageName. Only presence counts here;
     * isNeastVersion checks the version.
     */
    private boolean isExistEMatch() {
        boolean isExist = false;
        ArrayList<PackageInfo> packageInfoList = (ArrayList<PackageInfo>) this.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equals(ematchPackageName)) {
                isExist = true;
            }
        }
        return isExist;
    }

    private void noticeDownloadEmatch() {
        // Only one notice popup exists at a time in noticePop, and a popup already showing is
        // closed before a new one replaces it. OK opens the download link from resources without
        // closing the popup. Cancel closes the popup and clears the field.
        if (noticePop != null && noticePop.isShowing()) {
            noticePop.cancelWindow();
        }
        noticePop = new NoticePopupwindow(this);
        noticePop.setTitle(getResources().getString(R.string.notify));
        noticePop.setMessage(getResources().getString(R.string.notice_NoEcoupon));

        noticePop.btnCancleOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                noticePop.cancelWindow();
                noticePop = null;
            }
        });
        noticePop.btnOKOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.Ematch_DownLoadURL));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        noticePop.showAsDropDown(findViewById(R.id.btnBack));
    }

    /**
     * True only when is_tip is exactly "1".
     */
    private boolean getCalibrationFlag() {
        return CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference("is_tip").getValue("").equals("1");

    }

    private void hideFrame() {
        CalibrationLayout.setVisibility(View.GONE);
    }

    private boolean isNeastVersion() {
        boolean result = true;
        boolean isExist = false;
        String version = null;
        ArrayList<PackageInfo> packageInfoList = (ArrayList<PackageInfo>) this.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equals(ematchPackageName)) {
                isExist = true;
                version = packageInfoList.get(i).versionName;
                break;
            }
        }
        // Only an installed package can fail this check. When the package is absent the result is
        // true, so callers pair it with isExistEMatch. versionName is compared part by part as
        // numbers against "1.2.2".
        if (isExist) {
            if (compareVersion(version, "1.2.2") < 0) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Compares dot-separated versions part by part as numbers. Each part keeps only its leading
     * digits, and a missing or non-numeric part counts as 0. "1.10.0" against "1.2.2" returns 1
     * because 10 > 2. "1.2" against "1.2.2" returns -1 because the missing third part is 0.
     * "1.2.2-beta" compares equal to "1.2.2".
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*$", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*$", "") : "";
            long na = sa.length() == 0 ? 0 : Long.parseLong(sa);
            long nb = sb.length() == 0 ? 0 : Long.parseLong(sb);
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void languageChanaged() {

        //设置品牌名称
        TextView title = (TextView) findViewById(R.id.TextTitle);
        String brandName = CEXContext.getPreference(
                CEXContext.getCurrentCexNumber()).getPreference("custom_brand_name")
                .getValue();
        if (brandName.equals("")) {
            brandName = getString(R.string.app_name);
        }

        if (CEXContext.getGlobalConfig().isTestServer()) {
            title.setText(brandName + "-T");
        } else {
            title.setText(brandName);
        }

        btnDriverFormula = (Button) findViewById(R.id.driverFormula);
        btnDriverFormula.setText(getString(R.string.driver_DBO));

        TextView tv1 = (TextView) findViewById(R.id.textView22);
        tv1.setText(getString(R.string.rating_grade));

        TextView tv2 = (TextView) findViewById(R.id.textView2);
        tv2.setText(getString(R.string.curr_month_rating));

        getOptimization(true);
        getUserInfo();
        OnConnectionStateChanged(CEXContext.getConnectionDirector(),
                CEXContext.getConnectionDirector().getConnectionState(), 0);
    }

    //判断是否有高德地图
    private boolean isExistAmap() {
        // Requires the package named in aMapPackageName with versionCode 300 or more. An older
        // install counts as absent, so itemListener offers the download.
        boolean isExsist = false;
        ArrayList<PackageInfo> packageInfoList = (ArrayList<PackageInfo>) this.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equals(aMapPackageName) && packageInfoList.get(i).versionCode >= 300) {
                isExsist = true;
            }
        }
        return isExsist;
    }

    //无高德地图提示，跳转到下载页面
    private void noticeNoAmap() {
        // Same single-popup handling as noticeDownloadEmatch, with a different message and
        // download link resource.
        if (noticePop != null && noticePop.isShowing()) {
            noticePop.cancelWindow();
        }
        noticePop = new NoticePopupwindow(this);
        noticePop.setTitle(getResources().getString(R.string.notify));
        noticePop.setMessage(getResources().getString(R.string.main_notice_amap));

        noticePop.btnCancleOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                noticePop.cancelWindow();
                noticePop = null;
            }
        });
        noticePop.btnOKOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.gaode_url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        noticePop.showAsDropDown(findViewById(R.id.btnBack));

    }

    @Override
    public void OnReceivedPreference(KeyValuePair[] prefercences) {
        System.out.println("----------接收到车辆资料");
        // Null entries are skipped. The WLT account and plate values are copied into the current
        // CEX number's preferences, and the plate button then shows the plain plate without the
        // car_licence caption. Other keys are ignored, and the same 500 ms plate check as in
        // OnPreferenceChanged follows.
        for (int i = 0, length = prefercences.length; i < length; i++) {
            if (prefercences[i] != null && IPreference.KEY_WLT_ACCOUNT.equals(prefercences[i].getKey(""))) {
                CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_WLT_ACCOUNT).setValue(prefercences[i].getValue());
            } else if (prefercences[i] != null && IPreference.KEY_LICENCE_PLATE_NUM.equals(prefercences[i].getKey(""))) {
                CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).setValue(prefercences[i].getValue());

                addcar.setText(prefercences[i].getValue());
            }
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String plate = CEXContext.getPreference(CEXContext.getCurrentCexNumber())
                        .getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();

                if (TextUtils.isEmpty(plate) || plate.equals(CEXContext.getCurrentCexNumber())) {
                    Intent intent = new Intent(MainActivity.this, SetLicenseActivity.class);
                    startActivity(intent);
                }
            }
        }, 500);
    }

}
