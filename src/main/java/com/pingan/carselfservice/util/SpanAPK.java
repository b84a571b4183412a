/*
 * Static helpers that check whether a package is installed and launch a named activity in another
 * app. Although the class extends Activity, both methods act only through the Context passed in.
 */
package com.pingan.carselfservice.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class SpanAPK extends Activity{
	/**
	 * 检测手机中是否存在该APK
	 * @param context
	 * @param APKName 包名
	 * @return
	 */
	public static boolean detectionAPK(Context context,String APKName){
		boolean isapkTag=false;
		PackageManager pManager=context.getPackageManager();

		// Flag 0 requests basic PackageInfo only. The loop stops at the first package whose name
		// equals APKName exactly, case-sensitively.
		List<PackageInfo> paklist=pManager.getInstalledPackages(0);
		for(int i=0;i<paklist.size();i++){
			PackageInfo pak=paklist.get(i);
			String appname= ((pak.applicationInfo.packageName));
			if(appname.equals(APKName)){
				isapkTag=true;
				break;
			}
		}
		return isapkTag;
	}
	//跳转到某个第三方app的activity
	/**
	 * 
	 * @param context
	 * @param APKName  包名
	 * @param activityName  待跳转activity名字，全程要加包名，比如com.example.app.XXXXXActivity
	 */
	public static void spanActivity(Context context,String APKName, String activityName){
		try
		{
			Intent intent=new Intent();
			// An explicit component needs both the package and the fully qualified class name; if
			// no such activity exists, startActivity throws and the catch below handles it.
			ComponentName toActivity=new ComponentName(APKName,activityName);
			intent.setComponent(toActivity);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.e(SpanAPK.class.getSimpleName(), "跳转"+activityName+"错误");
			// Any launch failure is reported through a log line and a short toast rather than
			// rethrown, so callers get no signal of failure.
			Toast.makeText(context, "跳转错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
