/*
 * Guides the user through a series of photo steps for one report, where each step is one entry of
 * the task's "picList" JSON array and is shown as one gallery page with a dot indicator and
 * left/right arrows. initView loads the list, report id, damage id and task stage from the
 * TaskManage singleton and wires the gallery, whose selection callback runs onStepChange to keep
 * CURRENT_STEP, the title, the dots, the arrows and the button text in step. takePic sends the
 * camera to write into the file named by the chosen picture item; onActivityResult then marks that
 * item taken, stores its location and saves the image, and the save callback refreshes the
 * gallery. The title-bar button checks that every step has a photo, asks the server for the report
 * status, and on code "00" offers to upload the pictures and move on. CURRENT_STEP, CURRENT_INDEX
 * and CURRENT_IMAGEPATH go into the saved instance state, so a camera result can still be matched
 * to its step and file after the activity is recreated.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.TakePicGuideGalleryAdapter;
import com.pingan.carselfservice.camera.SaveImage;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.listeners.IRemovePictrueListener;
import com.pingan.carselfservice.listeners.ISaveImageListener;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.net.UploadAsyncTask;
import com.pingan.carselfservice.ui.MyGallery;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePicGuide extends Activity implements HttpDataHandler{

	private String TAG=getClass().getSimpleName();
	private Context mContext;
	private Titlebar2 mTitlebar;
	/** 当前任务阶段，0 代表其他，1证件已拍完，2定责拍摄照片已完成*/
	private int CURRENT_TASKSTAGE=0;
	/** 当前操作步骤*/
	private int CURRENT_STEP=0;
	/** 当前步骤下，照片拍摄的数量索引*/
	private int CURRENT_INDEX=0;
	/**
	 * Absolute path of the file the camera was told to write, set in takePic and read in
	 * onActivityResult to save the image.
	 */
	private String CURRENT_IMAGEPATH="";
	
	/**
	 * Each element holds "picTemp" (Description, PicLimit) and "picItemList" (items with picName
	 * and picState); an element's index is also its gallery position and CURRENT_STEP.
	 */
	private JSONArray mPicListData;
	private TaskManage mTaskManage;
	private String mReportId;
	private String mDamageId;
	//请求码
	private int REQUEST_CODE_TAKEPIC = 10;
	/**拍证件的进行到的步骤节点*/
	private int CERTIFICATE_POSITION=4;
	
	private TextView	mSecondtitleTxt;
	private Button mTakePicBtn;
	private LinearLayout mRoundDotContainer;
	private ImageButton mSliderLeftBtn;
	private ImageButton mSliderRightBtn;
	private MyGallery mGallery;
	private TakePicGuideGalleryAdapter mGalleryAdapter;

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are only built when CSSApplication.AppISKill returns false.
		if(!CSSApplication.AppISKill(this)){
			setContentView(R.layout.main_takepicguide);
			mContext=this;
			// The intent's "currentstep" picks the start page; a saved state overrides it and
			// falls back to the intent value if the key is missing.
			int currentStep=getIntent().getIntExtra("currentstep", 0);
			CURRENT_STEP=currentStep;
			if(savedInstanceState!=null){
				CURRENT_STEP=savedInstanceState.getInt("currentstep", currentStep);
				CURRENT_INDEX=savedInstanceState.getInt("currentindex", 0);
				String imagePath=savedInstanceState.getString("currentimagepath");
				if(imagePath!=null){
					CURRENT_IMAGEPATH=imagePath;
				}
			}
			initView();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentstep", CURRENT_STEP);
		outState.putInt("currentindex", CURRENT_INDEX);
		outState.putString("currentimagepath", CURRENT_IMAGEPATH);
	}
	
	public void initView(){
		initTitleBar();
		mSecondtitleTxt=(TextView)findViewById(R.id.main_takepicguide_secondtitle_Txt);
		mTakePicBtn=(Button)findViewById(R.id.main_takepicguide_takepicBtn);
		mTakePicBtn.setOnClickListener(mTakePicBtnOnClickListener);
		mTaskManage=TaskManage.instance();
		try {
			// A JSONException here is only printed, and the reads after the failing one are
			// skipped.
			mPicListData=mTaskManage.getLocalTaskInfo().getJSONArray("picList");
			mReportId=mTaskManage.getReportId();
			mDamageId=mTaskManage.getDamageId();
			CURRENT_TASKSTAGE=mTaskManage.getLocalTaskInfo().getInt("taskStage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		mGallery=(MyGallery)findViewById(R.id.main_takepicguide_gallery);
		// The adapter gets the same picList and report id; picture removal from a page reports
		// back through mIRemovePictrueListener.
		mGalleryAdapter=new TakePicGuideGalleryAdapter(mContext, mPicListData,R.layout.main_takepicguide_gallery_adpter_item,mReportId);
		mGalleryAdapter.setParent(mGallery);
		mGalleryAdapter.setIRemovePictrueListener(mIRemovePictrueListener);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(mGalleryItemSelectedListener);
		 
		//圆点
		mRoundDotContainer=(LinearLayout)findViewById(R.id.main_takepicguide_roundDotContainer);
		// One dot is added per step; this must come before setSelection, because onStepChange
		// calls setEnabled on the dots at the old and new positions.
		addRoundDot(mPicListData,CURRENT_STEP);
		
		mSliderLeftBtn=(ImageButton)findViewById(R.id.main_takepicguide_slideLeftBtn);
		mSliderLeftBtn.setOnClickListener(mSliderLeftBtnOnClickListener);
		
		mSliderRightBtn=(ImageButton)findViewById(R.id.main_takepicguide_slideRightBtn);
		mSliderRightBtn.setOnClickListener(mSliderRightBtnOnClickListener);
		
		// The gallery's item-selected listener is what runs onStepChange, so the title, dots and
		// button are filled in through this selection.
		mGallery.setSelection(CURRENT_STEP, true);
		
	}

	public void initTitleBar(){
		mTitlebar = (Titlebar2) findViewById(R.id.titleBar);
		mTitlebar.showLeft();
		mTitlebar.setCenterText(R.string.main_takepicguide_titlebar_centerTxt);
		mTitlebar.showRight(mTitleRightBtnOnClickListener);
		mTitlebar.setRightText(R.string.main_takepicguide_rightBtn_txt);
	}
	
	//向左的按钮
	View.OnClickListener mSliderLeftBtnOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The arrows only move the gallery; CURRENT_STEP itself changes in onStepChange when
			// the gallery reports the new selection.
			if(CURRENT_STEP>0){
				mGallery.setSelection(CURRENT_STEP-1);
			}
		}
	};
	//右边向右的按钮
	View.OnClickListener mSliderRightBtnOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(CURRENT_STEP<mPicListData.length()-1){
				mGallery.setSelection(CURRENT_STEP+1);
			}
		}
	};
	//右边完成按钮点击事件
	View.OnClickListener mTitleRightBtnOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//模拟下证件已上传完毕
			if(getResources().getBoolean(R.bool.debug)){
				mTaskManage.modifyLocalTaskState(mReportId,2);
			}
			// Checks every step from 0 to the last; an empty result means each step has at least
			// one item in the taken state.
			String lackStr=checkLackPicStep(mPicListData.length()-1);
			if(lackStr.equals("")){
				//调取getReportStatus接口获取更新状态
				NetWork network=new NetWork(TakePicGuide.this);
				// The answer comes back through response(), responseHandler and
				// receiveGetReportStatus.
				network.getReportStatus(mReportId);
			}else{
				// The missing step names replace "%@"; each is quoted and followed by a comma,
				// e.g. two missing steps A and B give "A","B", in the message.
				String toastStr=getString(R.string.main_takepicguide_certificateDialog_message).replace("%@", lackStr);
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, toastStr);
			}
		}
	};
	
	//滑动图标事件
	AdapterView.OnItemSelectedListener mGalleryItemSelectedListener=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long id) {
			onStepChange(position);
			// Moving past step 4 while any of steps 0 to 4 lack a photo shows the missing names
			// and snaps back to step 4; that snap-back fires this listener again with position 4,
			// which passes the check.
			if(position>CERTIFICATE_POSITION){
				String lackStr=checkLackPicStep(CERTIFICATE_POSITION);
				if(!lackStr.equals("")){
					String toastStr=getString(R.string.main_takepicguide_certificateDialog_message).replace("%@", lackStr);
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, toastStr);
					mGallery.setSelection(CERTIFICATE_POSITION);
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {	 
		}	
	};
	
	//拍照按钮点击事件
	View.OnClickListener mTakePicBtnOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			takePic();
		}
	};
	
	private IRemovePictrueListener mIRemovePictrueListener=new IRemovePictrueListener() {
		@Override
		public void removePicture(int index) {
			// The removed item of the current step is written back with state 0.
			int picState=0;
			try {
				mTaskManage.modifyPicState(mReportId, CURRENT_STEP, index, picState);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	public void finishTakePic(){
		AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		HashMap<String, String> map=getTakepicInfo();
		String totalPic=map.get("totalPic");
		// totalSize is in bytes and is shown as whole kilobytes by integer division, e.g.
		// 2,600,000 bytes gives 2539.
		int totalSize=Integer.valueOf(map.get("totalSize"));
		String finishMessageString=String.format(getString(R.string.main_takepicguide_takePicFinishDialog_message),
				totalPic,totalSize/1024);
		alert.setMessage(finishMessageString);
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//标识已结束并设置此定责为已完成，跳转到查看定责界面
				mTaskManage.modifyLocalTaskState(mReportId,2);
				UploadAsyncTask uat=new UploadAsyncTask(mContext.getApplicationContext(),mReportId,mDamageId,G.UPLOADPICTUREURL);
				CSSApplication.addUploadAsyncTask(mReportId, uat);
				uat.execute("");
				Intent intent=new Intent(mContext,CollectTaskInfo.class);
				startActivity(intent);
				finish();
			}
		});
		alert.show();
	}
	
	
	/**
	 * Counts items in state 1 whose file exists in the report's task folder and sums each file's
	 * available() byte count; both totals are returned as strings under "totalPic" and
	 * "totalSize", and an exception stops the loop and keeps the totals reached so far.
	 */
	public HashMap<String, String> getTakepicInfo(){
		HashMap<String, String> map = new HashMap<String, String>();
		int totalPic=0;
		int totalSize=0;
		try {
			for(int k=0;k<mPicListData.length();k++){
				JSONObject picItem=mPicListData.getJSONObject(k);
				JSONArray picItemList=picItem.getJSONArray("picItemList");
				for(int j=0;j<picItemList.length();j++){
					JSONObject json=picItemList.getJSONObject(j);
					int picstate=json.getInt("picState");
					if(picstate==1){
						String folder=G.getTaskFolderPath(mReportId);
						String filename=json.getString("picName");
						String path=folder+"/"+filename;
						File file=new File(path);
						if(file.exists()){
							totalPic++;
							FileInputStream fis=new FileInputStream(file);
							totalSize+=fis.available();
							fis.close();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		map.put("totalPic", totalPic+"");
		map.put("totalSize",totalSize+"");
		return map;
	}
	
	/**
	 * 添加下面的小圆点
	 * @param array
	 * @param currentStep 当前的图片所在的位置
	 */
	public void addRoundDot(JSONArray array,int currentStep){
		// Each dot is a 10dip square button with a 10dip right margin; its selector is driven by
		// the enabled state, and onStepChange disables the dot of the selected step.
		for(int i=0;i<array.length();i++){
			Button btn =new Button(mContext);
			int dimen10=getResources().getDimensionPixelSize(R.dimen.dip10);
			LinearLayout.LayoutParams btnLP=new LinearLayout.LayoutParams(dimen10,dimen10);
			btnLP.setMargins(0, 0, dimen10, 0);
			btn.setLayoutParams(btnLP);
			btn.setBackgroundResource(R.drawable.main_takepicguide_gallery_item_rounddot_selector);
			mRoundDotContainer.addView(btn);
		}
	}
	
	/**
	 * 图库滑动后标题的改变及步骤的变迁
	 * @param position
	 */
	public void onStepChange(int position){
		try {
			// The page title is the step's "Description" from picTemp.
			String text = mPicListData.getJSONObject(position).getJSONObject("picTemp").getString("Description");
			mSecondtitleTxt.setText(text);
			//控制下面的原点的变迁
			mRoundDotContainer.getChildAt(CURRENT_STEP).setEnabled(true);
			mRoundDotContainer.getChildAt(position).setEnabled(false);
			CURRENT_STEP=position;
			//显示左右的图标
			mSliderLeftBtn.setVisibility(View.VISIBLE);
			mSliderRightBtn.setVisibility(View.VISIBLE);
			// The first step hides the left arrow and the last step hides the right one; both
			// arrows are shown again first so that moving away from an end restores them.
			if(CURRENT_STEP==0){
				mSliderLeftBtn.setVisibility(View.INVISIBLE);
			}else if(CURRENT_STEP==mPicListData.length()-1){
				mSliderRightBtn.setVisibility(View.INVISIBLE);
			}
			modifyButtonText(position);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据位置以及图片数量的限制修改拍照按钮的显示
	 * @param position
	 * @throws JSONException
	 */
	public void modifyButtonText(int position) throws JSONException{
		// A step limited to one picture reads "retake" once its only item is taken; steps that
		// allow several pictures always show the normal label.
		int picLimit=mPicListData.getJSONObject(position).getJSONObject("picTemp").getInt("PicLimit");
		if(picLimit==1){
			int picState=mPicListData.getJSONObject(position).getJSONArray("picItemList").getJSONObject(0).getInt("picState");
			if(picState==TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC){
				mTakePicBtn.setText(R.string.main_takepicguide_takepicBtn_retaketxt);
			}else{
				mTakePicBtn.setText(R.string.main_takepicguide_takepicBtn_txt);
			}
		}else{
			mTakePicBtn.setText(R.string.main_takepicguide_takepicBtn_txt);
		}
		
	}
	
	/**
	 * 获取拍照照片进行到哪一步了
	 * @return
	 */
	public int gsTakePicStep(){
		// Returns the index of the first step with no item in the taken state, or the list length
		// if every step has one; e.g. steps 0 to 5 taken and step 6 empty gives 6, which
		// changePicState reads as steps 0 to 4 being done.
		int step = mPicListData.length();
		for(int i=0;i<mPicListData.length();i++){
			try {
				JSONArray picList=mPicListData.getJSONObject(i).getJSONArray("picItemList");
				int takeFlag=picList.length();
				for(int j=0;j<picList.length();j++){
					if(picList.getJSONObject(j).getInt("picState")==TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC){
						takeFlag=j;
						break;
					}
				}
				if(takeFlag==picList.length()){
					step=i;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return step;
	}
	
	/**
	 * 根据当前完成的步骤提示没有拍照的步骤
	 * @param finishStep 已完成的照片步骤
	 */
	public String checkLackPicStep(int finishStep){
		// Collects the quoted descriptions of steps 0 to finishStep that have no taken item; an
		// empty string means none are missing.
		String lackStr="";
		for(int i=0;i<=finishStep;i++){
			try {
				JSONArray picList=mPicListData.getJSONObject(i).getJSONArray("picItemList");
				int takeFlag=picList.length();
				for(int j=0;j<picList.length();j++){
					if(picList.getJSONObject(j).getInt("picState")==TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC){
						takeFlag=j;
						break;
					}
				}
				if(takeFlag==picList.length()){
					JSONObject picTemp=mPicListData.getJSONObject(i).getJSONObject("picTemp");
					lackStr+="\""+picTemp.getString("Description")+"\",";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lackStr;
	}
	/**
	 * 返回当前步骤下应该拍照的CURRENT_INDEX
	 * @param step 
	 * @return
	 * @throws JSONException
	 */
	public int getCurrentIndex(int step) throws JSONException{

		// Picks the first item of the current step still in the untaken state, or the last item if
		// none is left, so a full step reuses its last file; e.g. states taken, untaken, untaken
		// give 1, and three taken items give 2.
		JSONArray picList=mPicListData.getJSONObject(CURRENT_STEP).getJSONArray("picItemList");
		int index=picList.length()-1;
		for(int i=0;i<picList.length();i++){
			int picState=picList.getJSONObject(i).getInt("picState");
			if(picState==TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_NOTAKEPIC){
				index=i;
				break;
			}
		}
 		return index;
	}
	

	/**
	 * 拍照
	 */
	public void takePic() {
		try {
			int picLimit=mPicListData.getJSONObject(CURRENT_STEP).getJSONObject("picTemp").getInt("PicLimit");
			@SuppressWarnings({ "rawtypes", "unchecked" })
			List<Bitmap> list=(List<Bitmap>) ((HashMap)mGalleryAdapter.getItem(CURRENT_STEP)).get("grids");
			// picCount is one less than the size of the adapter's "grids" list for this step.
			int picCount=list.size()-1;
			// The limit dialog only appears for steps allowing more than one picture that have
			// reached their limit; single-picture steps always go on to the camera and retake.
			if(picLimit>1&& picLimit==picCount){
				TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT,R.string.main_takepicguide_takePicLimitDialog_message);
			}else{
				CURRENT_INDEX=getCurrentIndex(CURRENT_STEP);
				String fileName=mPicListData.getJSONObject(CURRENT_STEP).getJSONArray("picItemList").getJSONObject(CURRENT_INDEX).getString("picName");
				//获取以任务号为名字的文件夹
				String path=G.getTaskFolderPath(mReportId)+"/"+fileName;
				File file=new File(path);	 
				CURRENT_IMAGEPATH=file.getAbsolutePath();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, REQUEST_CODE_TAKEPIC);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or another request code changes nothing, so the item's state and
		// file stay as they were.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_TAKEPIC){
			//改变图片的状态
			try {
				// Uses CURRENT_STEP and CURRENT_INDEX as set in takePic, or as restored from the
				// saved state if the activity was recreated meanwhile.
				changePicState(CURRENT_STEP, CURRENT_INDEX);
				SaveImage saveImage=new SaveImage(mContext,CURRENT_IMAGEPATH);
				saveImage.setISaveImageListener(mISaveImageListener);
				saveImage.savePicture();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		
		}
	}
	
	private ISaveImageListener mISaveImageListener =new ISaveImageListener() {
		@Override
		public void saveFinish(String path) {
			// Places the saved image at CURRENT_INDEX as it is when the save finishes.
			setImage(path, CURRENT_INDEX);
		}
		@Override
		public void saveError(int errorCode) {
			// Codes 1 and 2 both log the same message; other codes are ignored.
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
	
	/**
	 * 根据当前步骤和当前位置界面更改显示
	 * @param currentSetp
	 * @param currentIndex
	 * @throws JSONException
	 * @throws IOException
	 */
	public void changePicState(int currentSetp,int currentIndex) throws JSONException, IOException{
		JSONObject styleJsonObject=mPicListData.getJSONObject(currentSetp);
		JSONArray picItemList=styleJsonObject.getJSONArray("picItemList");
		int picState=picItemList.getJSONObject(currentIndex).getInt("picState");
		// Only an untaken item switches to taken, so a retake keeps its state, while the location
		// below is written on every capture.
		if(picState==TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_NOTAKEPIC){
			picState=TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_TAKEPIC;
			mTaskManage.modifyPicState(mReportId, currentSetp, currentIndex, picState);
			Log.d(TAG, "jsonStr"+mTaskManage.getLocalTaskInfo().toString());
		}
		//更改本地照片位置
		mTaskManage.modifyPicLocation(mReportId,currentSetp,currentIndex,BaiduLocation.instance().LOCAITON_LONITUDE,BaiduLocation.instance().LOCAITON_LATITUDE);
		
		// While the task is in the accident stage, finishing steps 0 to 4 moves the stored stage
		// to the certificate stage once and shows a tip; re-reading the stored stage stops the
		// move and the tip from repeating.
		if(CURRENT_TASKSTAGE==TaskManage.TASKSTAGE_ACCIDENT_TAKEPIC){
			//检测下是否证件照已经拍摄完毕
			int finishStep=gsTakePicStep();
			if(finishStep>CERTIFICATE_POSITION){
				int stage=mTaskManage.getLocalTaskInfo().getInt("taskStage");
				if(stage==TaskManage.TASKSTAGE_ACCIDENT_TAKEPIC){
					mTaskManage.modifyLocalTaskState(mReportId, TaskManage.TASKSTAGE_CERTIFICATE_TAKEPIC);
					CURRENT_TASKSTAGE=TaskManage.TASKSTAGE_CERTIFICATE_TAKEPIC;
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_takepicguide_takePicCertificateDialog_message);
				}
			}
		}
	}
	
	 

	 /**
	  * 设置图片
	  * @param bmpPath 图片路径
	  * @param index 所在图库中第几个
	  */
	 public  void setImage(String bmpPath,int index){
		 try {
			// The adapter gets the step, its picture limit, the saved path and the item index, and
			// the button text is refreshed so a single-picture step now reads "retake".
			int picLimit=mPicListData.getJSONObject(CURRENT_STEP).getJSONObject("picTemp").getInt("PicLimit");
			mGalleryAdapter.setPositionBitmap(CURRENT_STEP, picLimit, bmpPath, index);
			modifyButtonText(CURRENT_STEP); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  
	 }


	@Override
	public void response(int state, Object data, int urlHashCode, int connectId) {
		// Data for connectId 12 is posted to responseHandler, so receiveGetReportStatus and its dialogs
		// run on the thread the handler was created with, the activity's main thread.
		if (connectId==NetWork.GETREPORTSTATUS) {
			// Responses for other connection ids are ignored.
			Message msg = responseHandler.obtainMessage();
			msg.what = NetWork.GETREPORTSTATUS;
			msg.obj = data;
			msg.sendToTarget();
		}
	}
	
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.GETREPORTSTATUS:// 获取报案状态
				receiveGetReportStatus(msg.obj);
				break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	public void receiveGetReportStatus(Object data){
		PAHashMap<String, Object> paMap=(PAHashMap<String, Object>) data;
		// Code "00" opens the finish dialog; "02" shows a dialog that cannot be cancelled and
		// returns to Main with FLAG_ACTIVITY_CLEAR_TOP; any other code shows the server's
		// "/packet/error" text, or a generic network error when that text is null or empty.
		String code=paMap.getStringBykey("/packet/code");
		if (code.equals("00")) {
			finishTakePic();
		}else if(code.equals("02")){
			AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_takepicguide_getreportstatus_02);
			dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(mContext,Main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}else{
			String tips=paMap.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
			
		}
	}
}
