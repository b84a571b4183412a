/*
 * Holds app-wide settings and helpers as statics. setRequestURL must run before getRequestURL or
 * UPLOADPICTUREURL are used, since both stay null until it does. Other helpers cover task folders
 * on external storage, the photo-guide template, recursive deletion, bitmap sample sizes,
 * phone-number checks, dialling, toasts and sizing a ListView to its full content.
 */
package com.pingan.carselfservice.global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pingan.carselfservice.R;

/**
 * 全局配置与公用方法
 */
public class G {
	private static final String TAG = "G";

	/** 服务器地址设置项（默认 SharedPreferences），未设置时取 R.string.net_type */
	public static final String REQUESTURL_KEY = "request_url";

	/** 模拟理赔开关：为 true 时 NetWork 从 R.raw 中的 xml 应答 */
	public static boolean ISSIMPLECOMPENSATE = false;

	/** 系统 SDK 版本 */
	public static int SYSVERSION = Build.VERSION.SDK_INT;

	/** 照片上传地址，随请求地址一起设置 */
	public static String UPLOADPICTUREURL = null;

	/** 任务文件根目录（外部存储下） */
	private static final String TASKFOLDER = "/carselfservice/task/";

	/**
	 * Base server address with no trailing slash; null until setRequestURL runs.
	 */
	private static String mRequestURL = null;

	/**
	 * 从设置读取服务器地址
	 */
	public static void setRequestURL(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String url = prefs.getString(REQUESTURL_KEY, ctx.getString(R.string.net_type));
		// 去掉末尾的 "/"，调用处拼接的路径以 "/" 开头
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		mRequestURL = url;
		// Derived here so that the upload address always matches the request address in use.
		UPLOADPICTUREURL = mRequestURL + "/BaseDataAction/upload.gym";
	}

	public static String getRequestURL() {
		return mRequestURL;
	}

	public static String getPhoneCurrentTime() {
		return getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getPhoneCurrentTime(String fmt) {
		// A new SimpleDateFormat per call, using the default locale and time zone, so calls from
		// different threads share no formatter.
		return new SimpleDateFormat(fmt).format(new Date());
	}

	/**
	 * null 转为空字符串
	 */
	public static String isStringEmptyOrNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 验证手机号码：11 位数字，第一位 1，第二位 3 到 9
	 */
	public static boolean verifyMobileNo(String mobile) {
		if (mobile == null) {
			return false;
		}
		// The whole string must match: '1', then 3-9, then nine more digits, so "13800000000"
		// passes while a 10-digit value or a leading space fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 任务照片文件夹（不存在时创建），末尾不带 "/"
	 */
	public static String getTaskFolderPath(String reportId) {
		// The folder is created on first use, so getTaskFilePath always returns a path whose
		// folder exists, unless mkdirs fails.
		File folder = new File(Environment.getExternalStorageDirectory() + TASKFOLDER + reportId);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * 任务 json 文件，位于任务文件夹下
	 */
	public static String getTaskFilePath(String reportId) {
		return getTaskFolderPath(reportId) + "/" + reportId + ".json";
	}

	/**
	 * 读取拍照引导模板（R.raw.takepicguide）
	 */
	public static JSONArray getTakeGuideJson(Context ctx) {
		InputStream is = ctx.getResources().openRawResource(R.raw.takepicguide);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The whole resource is buffered before decoding, so multi-byte UTF-8 characters are
			// never split across reads.
			return new JSONArray(new String(out.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "read takepicguide error", e);
		} catch (JSONException e) {
			Log.e(TAG, "parse takepicguide error", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a read or parse error, so callers get an empty array rather than
		// null.
		return new JSONArray();
	}

	/**
	 * 删除文件或文件夹（含子文件）
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, because a directory must be empty before File.delete can
		// remove it.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 计算图片缩放比例：高度不超过 maxHeightPixels，像素数不超过 maxPixels（-1 表示不限）
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxHeightPixels, int maxPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		// Without decoded bounds (e.g. options not yet filled by a bounds-only decode), no scaling
		// is applied.
		if (w <= 0 || h <= 0) {
			return sampleSize;
		}
		// Doubles until both limits hold; e.g. 4000x3000 with maxHeightPixels 800 goes 3000 to
		// 1500 to 750 and returns 4, and a limit of zero or below is skipped. The product is taken
		// as long so large sizes cannot overflow int.
		while ((maxHeightPixels > 0 && h / sampleSize > maxHeightPixels)
				|| (maxPixels > 0 && (long) (w / sampleSize) * (h / sampleSize) > maxPixels)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static void showToast(Context ctx, String text, boolean isLong) {
		Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 拨打电话
	 */
	public static void call(Context ctx, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// NEW_TASK lets a non-activity Context such as the application start the dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 按所有子项高度设置 ListView 高度（ListView 在 ScrollView 中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new view for each row, so no
			// on-screen row is disturbed.
			View item = adapter.getView(i, null, listView);
			// Gives a view with no layout parameters a default set before it is measured.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Rows plus dividers between rows plus padding: 3 rows of 100 px with a 2 px divider and
		// 10 px top and bottom padding give 324; Math.max keeps an empty list from counting -1
		// dividers.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
