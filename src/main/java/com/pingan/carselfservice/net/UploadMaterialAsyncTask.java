/*
 * Uploads the photos of a list of claim materials one at a time and reports each step to a
 * listener. doInBackground walks each map's "material" JSON and sends every picture still at the
 * take-picture stage through uploadPic. It edits that picture's stage in place and calls
 * notifysevaData after each change. Progress reaches IUploadFinishedListener as UploadState
 * objects, ending with STATE_UPLOADFINISH unless a failed upload stops the run early.
 * onPostExecute and onCancelled both drop the listener and set
 * MaterialSupplementInfo.ISUPLOADFINISHED to true.
 */
package com.pingan.carselfservice.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.listeners.IUploadFinishedListener;
import com.pingan.carselfservice.main.MaterialSupplementInfo;
import com.pingan.carselfservice.main.MaterialTypeManage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMaterialAsyncTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Passed as the second argument of uploadFinished: obj is the material map for STATE_UPDATEUI,
	 * the failing material's doc_name for STATE_UPLOADFAIL, and null for STATE_UPLOADFINISH.
	 */
	public class UploadState{
		public static final int STATE_UPLOADFAIL = 1;
		public static final int STATE_UPLOADFINISH =  2;
		public static final int STATE_UPDATEUI = 3;
		public UploadState(int _state,Object _obj){
			obj = _obj;
			state = _state;
		}
		public int state;
		public Object obj;
	}

	private static final String TAG =  UploadAsyncTask.class.getSimpleName();
	/**
	 * A response counts as a success when this text appears anywhere in it; the empty string
	 * returned by a failed request never contains it, so that case counts as a failure.
	 */
	private final  String resultSuccStr = "<code>00</code>";
	
	private MaterialSupplementInfo mActivity;
	
	public String mReportId = "";
	public String mDamageId = "";
	public String mUploadUrl = "";
	Handler mHandler = new Handler();
	private MaterialTypeManage mMaterialTypeManage;
	
	public List<HashMap<String, Object>> mCanUploadMaterialList;
	
	private IUploadFinishedListener mIUploadFinishedListener;
	/**
	 * Rises by one per material that doInBackground gets through, including one whose JSON threw,
	 * but not for a material whose upload failed. Example: three materials with a failure on the
	 * second ends at 1 while itemCount returns 3.
	 */
	private int mRuningCount = 0;
	public int getRuningCount(){
		return mRuningCount ;
	}
	public int itemCount(){
		return mCanUploadMaterialList.size();
	}
	
	
	public UploadMaterialAsyncTask(MaterialSupplementInfo activity,String report_id,String damage_id,
			    List<HashMap<String, Object>> maps,IUploadFinishedListener listener){
		mActivity = activity;
		mReportId = report_id;
		mDamageId = damage_id;
		mUploadUrl = G.getRequestURL()+"/BaseDataAction/"+"upload.gym";
		mCanUploadMaterialList = maps ;
		mIUploadFinishedListener = listener;
		mMaterialTypeManage = MaterialTypeManage.instance();
	}
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		for (int k = 0; k < mCanUploadMaterialList.size(); k++) {
			HashMap<String, Object> uploadMap = mCanUploadMaterialList
					.get(k);
			JSONObject materialJson = (JSONObject) uploadMap.get("material");
			try {
				final JSONArray picList = materialJson.getJSONArray("pic_list");
				String doc_type = materialJson.getString("doc_type");
				String doc_name = materialJson.getString("doc_name");
				for (int i = 0; i < picList.length(); i++) {
					JSONObject picItem = picList.getJSONObject(i);
					int pic_item_stage = picItem.getInt("pic_item_stage");
					final String longitude = picItem.getString("longitude");
					final String latitude = picItem.getString("latitude");
					// only pictures waiting for upload are sent
					if(pic_item_stage !=  MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC){
						continue;
					}
					final String remark = doc_type;
					
					picItem.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_UPLOAD);
					mMaterialTypeManage.notifysevaData();
					UploadState uploadState = new UploadState(UploadState.STATE_UPDATEUI,uploadMap);
					this.onProgressUpdate(uploadState);
					
					// For payment_info the picture keeps the upload stage and only a UI update is
					// sent; no file is posted, and the loop moves on to the next picture.
					if(doc_type.equals("payment_info"))
					{
						UploadState uploadState1 = new UploadState(
								UploadState.STATE_UPDATEUI, uploadMap);
										this.onProgressUpdate(uploadState1);
						continue;
					}
					
					String memo = picItem.getString("memo");
					String filePath = picItem.getString("pic_item_filepath");
					String resultMsg = uploadPic(mUploadUrl, mReportId, mDamageId, longitude, latitude,remark, memo, filePath);
					// On failure the stage goes back to take-picture, so the stage filter above
					// picks the picture up again in a later run; the return below skips
					// STATE_UPLOADFINISH.
					if (resultMsg.indexOf(resultSuccStr) < 0) {
						Log.e(TAG, "upload fail filePath:" + filePath );
						picItem.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC);
						mMaterialTypeManage.notifysevaData();
						UploadState uploadState1 = new UploadState(UploadState.STATE_UPLOADFAIL,doc_name);
						this.onProgressUpdate(uploadState1);
						return null;
					} else {
						picItem.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_UPLOADFINISH);
						mMaterialTypeManage.notifysevaData();
						UploadState uploadState1 = new UploadState(UploadState.STATE_UPDATEUI,uploadMap);
						this.onProgressUpdate(uploadState1);
					}
				}
			} catch (JSONException e) {
				// A missing key or a wrong type ends only this material's picture loop; pictures
				// already handled keep their new stage, and the outer loop continues.
				e.printStackTrace();
			}
			mRuningCount ++ ;
		}
		UploadState uploadState = new UploadState(UploadState.STATE_UPLOADFINISH,null);
		this.onProgressUpdate(uploadState);
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		// The listener can be cleared at any time, so updates made while none is set are dropped;
		// the outcome is read from the UploadState in progress[0].
		if(mIUploadFinishedListener != null){
			mIUploadFinishedListener.uploadFinished(true,progress[0]);
		}
		Log.d(TAG,"upload succ");
	}

	@Override
	protected void onPostExecute(Object stage) {
		removemUploadFinishedListener();
		MaterialSupplementInfo.ISUPLOADFINISHED = true;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		removemUploadFinishedListener();
		MaterialSupplementInfo.ISUPLOADFINISHED = true;
	}

	/**
	 * Posts one file plus the report and location fields through HttpFileUpTool.post and returns
	 * the response text. Any exception is logged and yields an empty string. The file map is keyed
	 * by the file's name, and "type" is fixed to "attach".
	 */
	public String uploadPic(String url, String report_id, String damage_id,
			String longitude, String latitude, String remark, String memo,
			String filePath) {
		String resultMsg = "";
		try {
			File file = new File(filePath);
			Map<String, File> files = new HashMap<String, File>();
			files.put(file.getName(), file);

			Map<String, String> params = new HashMap<String, String>();
			params.put("report_id", report_id);
			params.put("damage_id", damage_id);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("remark", remark);
			params.put("memo", memo);
			params.put("type", "attach");

			resultMsg = HttpFileUpTool.post(url, params, files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMsg;
	}
	
	public void removemUploadFinishedListener(){
		mIUploadFinishedListener = null;
	}
	
	public void setUploadFinishedListener(IUploadFinishedListener l){
		mIUploadFinishedListener = l;
	}
}
