/*
 * Shows one material document type of a report as a list of its pictures, and lets the user add a
 * picture by taking a photo or picking an image from the media store. The data comes from the
 * shared MaterialTypeManage singleton, which must already hold the report's task. Each button
 * first creates a pending pic item whose file path is where the image will go, then starts the
 * camera or the picker. When the image is saved, the save listener marks the item as taken,
 * appends it to the material's pic_list, writes the whole task to disk and refreshes the list.
 * mCurrentPicItem carries the pending item from the button press to the save callback.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.MaterialSupplementOtherAdapter;
import com.pingan.carselfservice.camera.CameraHelper;
import com.pingan.carselfservice.camera.SaveImage;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.listeners.ISaveImageListener;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.ui.Titlebar2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSupplementOther extends Activity{
	
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private MaterialSupplementOtherAdapter mMaterialSupplementOtherAdapter;
	public ListView mList;
	private String mDocType,mDocName,mReportId;
	private Button mTakepicBtn,mAlbumSelectBtn;
	private MaterialTypeManage mMaterialTypeManage;
	
	/**
	 * Node taken from the singleton's task tree by doc_type, so appending to its pic_list changes
	 * the tree that notifysevaData writes out.
	 */
	private JSONObject mCurrentMaterialObj;
	/**
	 * Pending item built when a button is pressed; the save listener stores it, and
	 * onActivityResult builds a new one if it is null.
	 */
	private JSONObject mCurrentPicItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.d("welcome", getClass().getSimpleName()+" onCreate "+G.getPhoneCurrentTime());
		// When AppISKill returns true, setup stops here, so no layout or listeners are set.
		if (CSSApplication.AppISKill(this))
			return;
		
		mContext = this;
		setContentView(R.layout.main_materialsupplementother);
		
		initView();
	}

	public void initTitleBar(){
		String titleName =  getIntent().getStringExtra(MaterialTypeManage.DOC_NAME);
		Titlebar2 mTitlebar = (Titlebar2)findViewById(R.id.titleBar);
		mTitlebar.showLeft(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beforeFinish();
			}
		});
		mTitlebar.setCenterText(titleName);
		
	}
	
	public void initView(){
		initTitleBar();
		// The doc type and name extras feed both the material lookup and each new pic item, so its
		// file name and stored fields match this screen.
		mDocType = getIntent().getStringExtra(MaterialTypeManage.DOC_TYPE);
		mDocName = getIntent().getStringExtra(MaterialTypeManage.DOC_NAME);
		mReportId = getIntent().getStringExtra("report_id");
		
		mList = (ListView)findViewById(R.id.main_materialsupplementother_list);
		mList.setOnItemClickListener(mListOnItemClickListener);
		View listEmptyView = findViewById(R.id.main_materialsupplementother_list_emptyView);
		mList.setEmptyView(listEmptyView);
		
		mTakepicBtn = (Button)findViewById(R.id.main_materialsupplementother_takepicBtn);
		mTakepicBtn.setOnClickListener(mTakepicBtnOnClickListener);
		
		mAlbumSelectBtn = (Button)findViewById(R.id.main_materialsupplementother_albumSelectBtn);
		mAlbumSelectBtn.setOnClickListener(mAlbumSelectBtnOnClickListener);
		
		mMaterialTypeManage = MaterialTypeManage.instance();
		// Null when the task has no entry for this doc type, since queryMaterialByDocType returns
		// null for unknown keys.
		mCurrentMaterialObj = mMaterialTypeManage.queryMaterialByDocType(mDocType);
		
		setListAdapter();
	}
	
	public void setListAdapter(){
		mMaterialSupplementOtherAdapter = new MaterialSupplementOtherAdapter(mContext,
				mCurrentMaterialObj,R.layout.main_materialsupplementother_adapter_item);
		mList.setAdapter(mMaterialSupplementOtherAdapter);
		
	}
	
	
	/**
	 * List taps are ignored; pictures are only added through the two buttons.
	 */
	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}
		
	};
	
	View.OnClickListener mTakepicBtnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
			String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
			// The item is not yet in pic_list and its stage is NOTAKEPIC; its file path is built
			// from the current picture count and a timestamp.
			mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId,mDocType,mDocName,longitude,latitude);
			Log.d(TAG,""+mCurrentPicItem);
			try {
				String picPath = mCurrentPicItem.getString(MaterialTypeManage.PIC_ITEM_FILEPATH);
				// Request code 1000 is the one onActivityResult checks to handle the camera result
				// with this item's path.
				CameraHelper.startTakePicture((Activity)mContext, picPath, 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}; 
	
	View.OnClickListener mAlbumSelectBtnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
			String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
			// The item is created before the picker opens so that its file path can be the copy
			// target once an image is chosen.
			mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
			CameraHelper.selectedPictureByMedia(MaterialSupplementOther.this);
		}
	}; 
	
	private ISaveImageListener mISaveImageListener = new ISaveImageListener() {
		
		@Override
		public void saveFinish(String absoluteFilePath) {
			try {
				// The stage moves to TAKEPIC only after the file is saved; after an upload,
				// combineMaterial keeps only items at this stage.
				mCurrentPicItem.put(MaterialTypeManage.PIC_ITEM_STAHE, MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC);
				
				JSONArray picList = mCurrentMaterialObj.getJSONArray(MaterialTypeManage.PIC_LIST);
				// Appending changes the singleton's tree in place, so the next line writes the new
				// item to the report's JSON file.
				picList.put(mCurrentPicItem);
				mMaterialTypeManage.notifysevaData();
				mMaterialSupplementOtherAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void saveError(int errorCode) {
			// Codes 1 and 2 log the same message, and any other code is ignored.
			switch (errorCode) {
			case 1:
				Log.d(TAG, getString(R.string.ERROR_FILENOTFIND));
				break;
			case 2:
				Log.d(TAG, getString(R.string.ERROR_FILENOTFIND));
				break;
			}
			
		}
	};
	
	private void beforeFinish(){
		// Writes the whole task tree for the current report before the screen closes, so picture
		// changes are kept even when no new image was added.
		mMaterialTypeManage.notifysevaData();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Saves first, then the key event still goes on to the superclass.
			beforeFinish();
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and the pending item is left as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				try {
					// A fresh item is built when none is pending, so SaveImage always gets a
					// target path.
					if(mCurrentPicItem == null){
						Log.e(TAG, mCurrentPicItem+" null");
						String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
						String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
						mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
						
					}
					String picItemFilePath = mCurrentPicItem.getString(MaterialTypeManage.PIC_ITEM_FILEPATH);
					
					// The two-argument SaveImage works on the file at the item's path, which is
					// where the camera was told to write.
					SaveImage mSaveImage = new SaveImage(mContext,picItemFilePath);
					mSaveImage.setISaveImageListener(mISaveImageListener);
					mSaveImage.savePicture();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestCode == 1001){
				
				try {
					//获得图片的uri 
					Uri originalUri = data.getData(); 
					Log.e("uri", originalUri.toString());
					String[] proj = {MediaStore.Images.Media.DATA};  
		            
		            //查询图片在本地的路径
		            @SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);  
		            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		            cursor.moveToFirst();  
		            String mediaPath = cursor.getString(column_index);  
		            String curVersion = android.os.Build.VERSION.SDK; //得到当前android版本  
		              
		            //低版本时关闭游标
		            if (Integer.parseInt(curVersion)<14) {  
		                cursor.close();  
		            }  
					//保存图片
					if(mCurrentPicItem == null){
						String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
						String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
						mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
					}
					String savePath = mCurrentPicItem.getString(MaterialTypeManage.PIC_ITEM_FILEPATH);
					// The three-argument SaveImage copies from the media path into the pending
					// item's path.
					SaveImage mSaveImage = new SaveImage(mContext, mediaPath,savePath);
					mSaveImage.setISaveImageListener(mISaveImageListener);
					mSaveImage.savePicture();
					
				} catch (Exception e) { 
					e.printStackTrace();
				} 
			}
		}
    }
	
}
