/*
 * Guides the user to supply one photo for a material. The screen shows the material's doc_name and
 * a preview, which is either the photo already taken or a drawable named by preview_pic. Each
 * button creates a fresh pic item, with the current location and its own file path, before
 * starting the camera (request 1000) or the album (handled as request 1001). onActivityResult
 * passes the image to SaveImage for the item's path. saveFinish then calls setImage, which marks
 * the item as taken, stores it as pic_list[0] and calls notifysevaData.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.camera.CameraHelper;
import com.pingan.carselfservice.camera.SaveImage;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.listeners.ISaveImageListener;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.util.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSupplementGuide extends Activity{
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	private TextView mSecondtitleTxt;
	private ImageView mPreviewImage;
	private Button mTakepicBtn;
	private Button mAlbumSelectBtn;//相册选择
	
	private String mDocType;
	private String mDocName;
	private String mReportId;
	private MaterialTypeManage mMaterialTypeManage;
	private JSONObject mCurrentMaterialObj;
	/**
	 * Set when a button is tapped, and recreated in onActivityResult if it is null when a result
	 * arrives.
	 */
	private JSONObject mCurrentPicItem;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!CSSApplication.AppISKill(MaterialSupplementGuide.this)){
			Log.d("welcome", getClass().getSimpleName()+" onCreate "+G.getPhoneCurrentTime());
			mContext = this;
			setContentView(R.layout.main_materialsupplementguide);
			initView();
        }
    }
    
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_materialsupplementinfo_titlebar_centerTxt);
	}
	
	public void initView(){
		initTitleBar();
		Intent intent = this.getIntent();
		mDocType = intent.getStringExtra("doc_type");
		mDocName = intent.getStringExtra("doc_name");
		mReportId = intent.getStringExtra("report_id");
		
		mSecondtitleTxt = (TextView)findViewById(R.id.main_materialsupplementguide_secondtitle_Txt);;
		mPreviewImage = (ImageView)findViewById(R.id.main_materialsupplementguide_previewImage);
		mTakepicBtn = (Button)findViewById(R.id.main_materialsupplementguide_takepicBtn);
		mTakepicBtn.setOnClickListener(mTakepicBtnOnClickListener);
		mAlbumSelectBtn = (Button)findViewById(R.id.main_materialsupplementguide_albumSelectBtn);
		mAlbumSelectBtn.setOnClickListener(mAlbumSelectBtnOnClickListener);
		
		mMaterialTypeManage = MaterialTypeManage.instance();
		mCurrentMaterialObj = mMaterialTypeManage.queryMaterialByDocType(mDocType);
		// A missing doc_name throws here, so neither the subtitle nor the preview is set.
		try {
			String doc_name = mCurrentMaterialObj.getString("doc_name");
			mSecondtitleTxt.setText(doc_name);
			setPreviewImage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Shows the saved photo only when the first item's stage equals PIC_ITEM_STAHE_TAKEPIC.
	 * Otherwise preview_pic is resolved at runtime as a drawable name, and getIdentifier yields 0
	 * when no drawable has that name.
	 */
	public void setPreviewImage()throws JSONException{
		boolean isSetImage = false;
		String path = null;
		JSONArray picList = mCurrentMaterialObj.getJSONArray("pic_list");
		if(picList.length() > 0){
			JSONObject picitem = picList.getJSONObject(0);
			
			// getInt throws if the stage is missing, and the exception propagates to initView's
			// catch.
			if(picitem.getInt("pic_item_stage") == MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC){
				isSetImage = true;
			}
			
			if(isSetImage){
				path = picitem.getString("pic_item_filepath");
				Bitmap bm = BitmapUtil.getSampleBitmap(path);
				mPreviewImage.setImageBitmap(bm);
				// The button switches to its retake text once a photo exists.
				mTakepicBtn.setText(R.string.main_takepicguide_takepicBtn_retaketxt);
			}
		}
		if(!isSetImage){
			String preview_pic = mCurrentMaterialObj.getString("preview_pic");
			int imageId = mContext.getResources().getIdentifier(preview_pic, "drawable", mContext.getPackageName());
			mPreviewImage.setImageResource(imageId);
		}
	}
	
	/**
	 * Called from saveFinish. Needs mCurrentPicItem to be set, and overwrites index 0 of pic_list,
	 * so a new photo replaces the earlier one before notifysevaData runs.
	 */
	public void setImage(String path){
		Bitmap bm = BitmapUtil.getSampleBitmap(path);
		mPreviewImage.setImageBitmap(bm);
		mTakepicBtn.setText(R.string.main_takepicguide_takepicBtn_retaketxt);
		try {
			mCurrentPicItem.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC);
			JSONArray picList = mCurrentMaterialObj.getJSONArray("pic_list");
			picList.put(0, mCurrentPicItem);
			
			mMaterialTypeManage.notifysevaData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener mTakepicBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
			// Location is read from the BaiduLocation singleton's fields at the moment of the tap.
			String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
			String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
			
			// A new item is created on every tap, so its file path is new each time.
			mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
			
			try {
					String filePath = mCurrentPicItem.getString("pic_item_filepath");
					// Request code 1000 is matched in onActivityResult, where the file written by
					// the camera is handed to SaveImage.
					CameraHelper.startTakePicture((Activity)mContext, filePath, 1000);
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
			
			mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
			
			// The album result is handled under request code 1001 in onActivityResult.
			CameraHelper.selectedPictureByMedia(MaterialSupplementGuide.this);
		} 
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK){
			return;
		}
		
		// Camera branch: SaveImage gets only the item's own path, where the camera was told to
		// write.
		if(requestCode == 1000){
			try {
				if(mCurrentPicItem == null){
					String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
					String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
					mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
				}
				
				String picFilePath = mCurrentPicItem.getString("pic_item_filepath");
				SaveImage saveImage = new SaveImage(mContext, picFilePath);
				saveImage.setISaveImageListener(mISaveImageListener);
				saveImage.savePicture();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(requestCode == 1001){
			try {
				// Resolves the returned content Uri to a file path through the MediaStore DATA
				// column.
				Uri uri1 = data.getData();   
				Log.e("uri", uri1.toString());
				String ActivityResultPath;  
			    String[] proj = { MediaStore.Images.Media.DATA };  
			    //好像是android多媒体数据库的封装接口，具体的看Android文档  
			    Cursor cursor = managedQuery(uri1, proj, null, null, null);   
			    //获取图片路径所在列的索引  
			    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			    //将光标移至开头 ，这个很重要，不小心很容易引起越界  
			    cursor.moveToFirst();   
			    //最后根据索引值获取图片路径  
			    ActivityResultPath = cursor.getString(column_index);  
			    // The SDK string is parsed to an int to compare with ICE_CREAM_SANDWICH; the
			    // cursor is closed here only below that level.
			    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			        cursor.close();
			    }
			    
			    if(mCurrentPicItem == null){
			    	String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
			    	String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
			    	mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, longitude, latitude);
			    }
			    String savePath = mCurrentPicItem.getString("pic_item_filepath");
			    // Album branch: SaveImage gets both the picked file's path and the item's own save
			    // path.
			    SaveImage saveImage = new SaveImage(mContext, ActivityResultPath, savePath);
			    saveImage.setISaveImageListener(mISaveImageListener);
			    saveImage.savePicture();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	/**
	 * Shared by the camera and album branches; a successful save goes through setImage.
	 */
	private ISaveImageListener mISaveImageListener = new ISaveImageListener() {
		@Override
		public void saveFinish(String path) {
			setImage(path);
		}

		@Override
		public void saveError(int errorCode) {
			// Codes 1 and 2 log the same message, and any other code is ignored.
			switch (errorCode){
				case 1:{
					Log.d(TAG, getString(R.string.ERROR_FILENOTFIND));
				}
				break;
				case 2:{
					Log.d(TAG, getString(R.string.ERROR_FILENOTFIND));
				}
				break;
			}
		}
	};
}
