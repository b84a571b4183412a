/*
 * Runs in the background to upload the not-yet-uploaded pictures of one claim and reports progress
 * by broadcast. The constructor loads the claim's task JSON through TaskManage and counts the
 * pictures whose state is above zero as the total. doInBackground walks the same list and counts
 * already-uploaded pictures as done. It posts each taken picture file with its location and type,
 * and on success marks it uploaded and saves the JSON at once, so a later run skips it. Each
 * success and the final result are broadcast with the total, the success count and an error string
 * id.
 */
package com.pingan.carselfservice.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.main.TaskManage;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsyncTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = UploadAsyncTask.class.getSimpleName();
	private Context mContext;// 上下文
	private JSONObject mLocalTaskInfo;// 上传的出险案件信息
	private JSONArray mPicList = new JSONArray();
	/**
	 * Stays -1 when the run finishes without error; otherwise it holds the string id broadcast as
	 * "exception".
	 */
	private int mErrorStrId = -1;// 异常信息
	private TaskManage mTaskManage;
	public String mReportId = ""; // 报案号
	public String mDamageId = "";// 出险ID
	public String mUploadUrl = "";// 上传URL
	private int mUploadCount = 0; // 图片总数量
	private int mUploadSuccessCount = 0;// 图片上传成功数量
	private final String resultSuccStr = "<code>00</code>";// 服务器端成功字符串
	private boolean isRunning = false;

	public UploadAsyncTask(Context ctx,
			String report_id, String damage_id,
			String uploadUrl) {
		// The application context is kept, not the caller's, for TaskManage and the broadcasts.
		mContext = ctx.getApplicationContext();
		this.mReportId = report_id;
		this.mDamageId = damage_id;
		this.mUploadUrl = uploadUrl;
		mTaskManage = new TaskManage(mContext);
		try {
			// If loading the task or its picList fails, mPicList keeps its empty array and the
			// total stays zero, so a run uploads nothing and reports no error.
			mLocalTaskInfo = mTaskManage.combineTask(report_id, damage_id);
			mPicList = mLocalTaskInfo.getJSONArray("picList");

			for (int i = 0; i < mPicList.length(); i++) {
				JSONArray picItemList = mPicList.getJSONObject(i).getJSONArray(
						"picItemList");

				for (int j = 0; j < picItemList.length(); j++) {
					JSONObject picItem = picItemList.getJSONObject(j);
					int picState = picItem.getInt("picState");
					// Any state above zero counts toward the total; an item matching neither state
					// handled in doInBackground leaves the success count short, which yields
					// network_upload_fail.
					if (picState > 0) {
						mUploadCount++;
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... param) {
		isRunning = true;
		try {
			for (int i = 0; i < mPicList.length(); i++) {

				JSONArray picItemList = mPicList.getJSONObject(i).getJSONArray(
						"picItemList");

				for (int j = 0; j < picItemList.length(); j++) {
					JSONObject picItem = picItemList.getJSONObject(j);
					int picState = picItem.getInt("picState");
					if (picState == TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH) {
						// 图片状态 1:表示需要去上传 3:表示上传成功
						mUploadSuccessCount++;
						continue;
					} else if (picState == TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC) {
						String picType = picItem.getString("picType");// 真实存储的图片描述，服务器用来匹配图片信息
						String longitude = picItem.getString("Longitude");
						String latitude = picItem.getString("Latitude");
						String fileName = picItem.getString("picName");
						String filePath = G.getTaskFolderPath(mReportId)
								+ "/" + fileName;
						
						File file =new File(filePath);
						if(file.exists()){
							Map<String, File> files = new HashMap<String, File>();
							files.put(file.getName(), file);
							Map<String, String> params = new HashMap<String, String>();
							params.put("report_id", mReportId);
							params.put("damage_id", mDamageId);
							params.put("longitude", longitude);
							params.put("latitude", latitude);
							params.put("remark", picType);
							params.put("memo", "");

							String result="";
							// At most two attempts, stopping at the first success. For example, a
							// first attempt that times out leaves result empty, so a second
							// attempt is made.
							for(int reCount=0;result.toLowerCase().indexOf(resultSuccStr)==-1&&reCount<2;reCount++){
								// In this mode no network call is made and the picture is treated
								// as uploaded.
								if (G.ISSIMPLECOMPENSATE) {
									result = resultSuccStr;
								}else{
									try {
										Log.d(TAG, "upload begin");
										result = HttpFileUpTool.post(mUploadUrl, params, files);
										Log.d(TAG, "upload end");
									} catch (SocketTimeoutException e) {											
										Log.d(TAG, "SocketTimeoutException "+reCount+"  "+e.getMessage());
									}
								}
								if (result.toLowerCase().indexOf(resultSuccStr) >= 0) {
									mUploadSuccessCount++;
									// The new state is written to disk right away, so an
									// interrupted run keeps the pictures already uploaded.
									picItem.put("picState", TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH);
									mTaskManage.sevaTaskJson(mReportId,
											mLocalTaskInfo.toString());
									publishProgress(mUploadSuccessCount);
									break;
								}
							}						
						}else{
							// A missing file is counted as a success so it cannot fail the run.
							mUploadSuccessCount++;
							Log.d(TAG, "file not find :"+filePath);
						}
					}					
				}
			}
			// Any shortfall marks the run as failed; for example, 4 successes out of 5 gives
			// network_upload_fail.
			if (mUploadSuccessCount != mUploadCount) {
				mErrorStrId = R.string.network_upload_fail;
			}
		} catch (JSONException e) {			
		} catch (SocketException e) {
			e.printStackTrace();
			mErrorStrId = R.string.network_bad_request;
		}catch (IOException e ) {
			e.printStackTrace();
			Log.d(TAG, String.valueOf(e.getMessage()));
			mErrorStrId = R.string.network_bad_request;
		} 
		// Called directly, so this final broadcast is sent from the background thread after the
		// error id is set.
		onProgressUpdate("");
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		// Receivers read the totals and the error id from the extras "uploadcount",
		// "uploadsuccesscount" and "exception".
		Intent intent = new Intent(
				"com.pingan.carselfservice.main.UploadChangeReceiver");
		intent.putExtra("uploadcount", mUploadCount);
		intent.putExtra("uploadsuccesscount", mUploadSuccessCount);
		intent.putExtra("exception", mErrorStrId);
		mContext.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Object stage) {
		isRunning = false;
	}

	@Override
	protected void onCancelled() {
		isRunning = false;
	}

	/**
	 * True from the start of doInBackground until onPostExecute or onCancelled runs.
	 */
	public boolean getIsRunning() {
		return this.isRunning;
	}

	public int getUploadCount() {
		return mUploadCount;
	}

	public int getUploadSuccessCount() {
		return mUploadSuccessCount;
	}

}
