/*
 * Manages app-wide state for the process. On create it logs the start time, sets the request URL
 * through G, stores the singleton and initialises the map SDK. It keeps a static registry of
 * upload tasks keyed by report id, which screens add to and read from. It starts and stops one
 * shared location client. exit() cancels every registered task, clears the registry, stops
 * location and then ends the process.
 */
package com.pingan.carselfservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.UploadAsyncTask;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CSSApplication extends Application implements HttpDataHandler {
    private static final String TAG = "CSSApplication";
    private static BaiduLocation mBaiduLocation = null;
    // 车险信息手机key
    public static final String strKey = "YOUR_APP_KEY";
    /**
     * Static, so it starts as null whenever the process is recreated; AppISKill reads it to detect
     * that case.
     */
    public static String APPISKILL = null;    //若APP被强杀，APPISKILL会为空
    private static CSSApplication mInstance = null;

    private static HashMap<String, UploadAsyncTask> sUploadTaskList = new HashMap<String, UploadAsyncTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, getClass().getSimpleName() + " onCreate " + G.getPhoneCurrentTime());
        initApplication();
        // Assigned after initApplication(), so getInstance() still returns null while
        // G.setRequestURL runs.
        mInstance = this;
        SDKInitializer.initialize(this);

    }

    public static CSSApplication getInstance () {
        return mInstance;
    }

    /**
     * Returns true and finishes the given activity when APPISKILL is null; otherwise returns false
     * and does nothing, so callers can return early from onCreate.
     */
    public static boolean AppISKill(Activity _activity){
        boolean isSkill = false;
        if(APPISKILL == null){
            _activity.finish();
            isSkill = true;
            Log.d(TAG, _activity.toString() + " onCreate " + G.getPhoneCurrentTime());
        }
        return isSkill;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initApplication() {
        G.setRequestURL(this);
    }

    /**
     * 获得正在执行的上传任务
     *
     * @return list
     */
    public static List<UploadAsyncTask> getUploadAsyncTasks() {
        // Copies the values into a new list, so changing the returned list leaves the registry
        // untouched; the order follows HashMap iteration and is unspecified.
        List<UploadAsyncTask> list = new ArrayList<UploadAsyncTask>();
        for (Map.Entry<String, UploadAsyncTask> entry : sUploadTaskList.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }
    public static void addUploadAsyncTask(String report_Id, UploadAsyncTask uat){
        // A second task stored under the same report id replaces the first one in the registry.
        sUploadTaskList.put(report_Id, uat);
    }
    public static UploadAsyncTask getUploadAsyncTask(String report_Id){
        // Returns null when no task is registered under the id.
        if(sUploadTaskList.containsKey(report_Id)){
            return sUploadTaskList.get(report_Id);
        }
        return null;
    }
    /**
     * 开启监听服务
     */
    public static void startLocationService(Context ctx){
        LocationClientOption mOption = new LocationClientOption();
        mOption.setOpenGps(true);
        // 15 * 1000 = 15000 ms, so the client requests a location every 15 seconds.
        int span = 15*1000;
        mOption.setScanSpan(span);
        mOption.setAddrType("all");
        mOption.setCoorType("gcj02");
        mOption.setServiceName("com.baidu.location.service_v2.9");
        mOption.setPriority(LocationClientOption.GpsFirst);
        // Each call re-initialises the shared instance with these options before starting it.
        mBaiduLocation = BaiduLocation.instance();
        mBaiduLocation.init(ctx, mOption);
        mBaiduLocation.start();
    }

    /**
     * 关闭监听服务
     */
    public static void stopLocationService(){
        // Does nothing if startLocationService was never called.
        if(mBaiduLocation!=null){
            mBaiduLocation.stop();
        }
    }

    public static void exit(){
        Iterator<Map.Entry<String, UploadAsyncTask>> it = sUploadTaskList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UploadAsyncTask> entry = it.next();
            UploadAsyncTask task = entry.getValue();
            task.cancel(true);
        }
        sUploadTaskList.clear();
        CSSApplication.stopLocationService();

        // System.exit ends the process, so every clean-up step must come before this line.
        System.exit(0);
    }

    /**
     * Empty callback, so HTTP responses routed to the application are ignored.
     */
    @Override
    public void response(int state, Object data, int urlHashCode,
            int connectId) {
    }
}
