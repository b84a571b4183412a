/*
 * Pauses and resumes the upload tasks held in the application-wide list on CSSApplication as
 * connectivity broadcasts arrive. When the network goes from unavailable to available, a check is
 * scheduled 10 seconds later. If the network is still up then, each task whose upload count
 * differs from its success count is cancelled and replaced by a new task with the same report id,
 * damage id and URL. When no network is available, every running task is cancelled.
 */
package com.pingan.carselfservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.net.UploadAsyncTask;

import java.util.Iterator;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver
{
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * Starts false, so the first available-network broadcast this instance receives schedules a
     * restart. Later broadcasts do nothing until a lost network resets the flag.
     */
    private boolean networkIsAvailable = false;
    /**
     * Delay in milliseconds before uploads restart: 10000 ms is 10 seconds.
     */
    private int changeTime = 10000;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            Log.d(TAG, "网络状态已经改变");
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable())
            {
                if (!networkIsAvailable)
                {
                    String name = info.getTypeName();
                    Log.d(TAG, "当前网络名称：" + name);
                    // 网络可用，开启上传产品变为true
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, changeTime);
                    networkIsAvailable = true;
                }
            } else
            {
                Log.d(TAG, "没有可用网络");
                // 网络不可用
                networkIsAvailable = false;
                // Only tasks that report running are cancelled. Finished tasks stay in the list,
                // where a later restart compares their counts.
                cancelUploadAsyncTask();
            }
        }
    }
    /**
     * 此方法用于手机不在线后取消产品的执行 原理是：手机不在线后 通过CSSApplication获取所有的任务，取消在正常范围内的产品上传任务。
     */
    public void cancelUploadAsyncTask()
    {
        List<UploadAsyncTask> list = CSSApplication.getUploadAsyncTasks();
        Iterator<UploadAsyncTask> it = list.iterator();
        while (it.hasNext())
        {
            UploadAsyncTask uat = it.next();
            if (uat.getIsRunning())
            {
                uat.cancel(true);
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs the receiver, which is where the delayed
     * runnable executes.
     */
    Handler mHandler = new Handler();

    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The flag is checked again because the network may have dropped during the 10-second
            // delay.
            if (networkIsAvailable)
            {
                startUploadAsyncTask();
            }
        }
    };

    public void startUploadAsyncTask()
    {
        List<UploadAsyncTask> list = CSSApplication.getUploadAsyncTasks();
        Iterator<UploadAsyncTask> it = list.iterator();
        while (it.hasNext())
        {
            UploadAsyncTask uat = it.next();
            // 如果上传程序已经运行完毕，那么上传的图片数量应该与上传成功的数量一致。
            if (uat.getUploadCount() != uat.getUploadSuccessCount())
            {
                // 取消上传任务，在重新启动一个上传任务，这样才能让内部的线程一一执行。
                String report_id = uat.mReportId;
                String damage_id = uat.mDamageId;
                String uploadUrl = uat.mUploadUrl;
                uat.cancel(true);
                UploadAsyncTask uat1 = new UploadAsyncTask(mContext, report_id, damage_id, uploadUrl);
                // The replacement is registered under the same report id before it is started.
                CSSApplication.addUploadAsyncTask(report_id, uat1);
                uat1.execute("");
            }
        }
    }

}
