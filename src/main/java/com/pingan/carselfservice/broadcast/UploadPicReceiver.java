/*
 * Declared as a receiver for picture-upload broadcasts; onReceive ignores every broadcast it gets.
 */
package com.pingan.carselfservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 上传产品的广播接收器
 * 
 */
public class UploadPicReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

}
