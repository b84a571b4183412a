/*
 * Drives the hardware camera through static state. createCameraInstance binds a SurfaceView and a
 * Handler; the surface callback then opens the camera, sets picture size and JPEG format, and
 * starts the preview, and takePic asks for a shot. The JPEG bytes reach pictureCallback, which
 * stops the preview and hands them to SavePictureTask. That task writes the file under the device
 * data folder and posts its path to the Handler as CAMERAMESSAGE. All fields are static, so a
 * second binding replaces the first view and Handler, and surfaceDestroyed releases the camera and
 * drops the Handler.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cw.cex.integrate.CEXContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CameraTools {
	
	public  static Context mContext;
	/**
	 * 摄像机硬件对象实例
	 */
	private static Camera mCamcera=null;
	/**
	 * 自定义surfaceview对象实例
	 */
	private static SurfaceView mSurfaceView;
	/**
	 * surfaceholder对象实例
	 */
	private static SurfaceHolder mSurfaceHolder;
	/**
	 * 主线程的handle
	 */
	private static Handler mHandler;

	/**
	 * 保存图片的名称
	 */
	private static File picture;
	protected static final String TAG = "cameraTools";
	/**
	 * 保存图片文件夹的名字
	 */
	public static final String FOLDER = "photo";
	/**
	 * 和主县城通信 的handle msg值
	 */
	public static final int CAMERAMESSAGE = 1000000;
	/**
	 * 和主县城通信 的handle msg值
	 */
	public static final int CAMERA_TXT = 1000001;
	public static final String SERIALIZABLE_FILE = "serializable.ser";
	public static final String MESSAGE_SERIALIZABLE_FILE = "message_serializable.ser";
	/**
	 * 存到外部sdcard的图片名称的格式
	 */
	public static final String DATE_DEMOL = "MMddhhmmss";
	/**
	 * 理赔的名称
	 */
	public static final String INSURANCE = "INSURANCE";
	
	private static boolean misContinue ;
	/** 
	 * surface的回调函数实例
	 */
	private static SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
			/*释放CAMERA，将其停止预览，并且将其置空*/
			if (mCamcera != null) {
				mCamcera.stopPreview();
				mCamcera.release();
				mCamcera=null;
			}
			picture=null;
			mHandler=null;
			//垃圾回收
			System.gc();
		}
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				//打开相机
				mCamcera=Camera.open();
				//设置预览显示的surfaceview
				mCamcera.setPreviewDisplay(holder);
				
			} catch (IOException e) {
				//出现错误，将数据恢复
				mCamcera.release();
				mCamcera=null;
			}
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			//开始预览
			if (mCamcera == null) {
				return;
			}
			Camera.Parameters params=mCamcera.getParameters();
			        ArrayList<Camera.Size> sizes=(ArrayList<Camera.Size>) params.getSupportedPictureSizes();
			        // Takes the last entry of the supported size list as the picture size; which
			        // size that is depends on the order the device reports.
			        params.setPictureSize(sizes.get(sizes.size()-1).width, sizes.get(sizes.size()-1).height);
			int format1=params.getPictureFormat();
			Log.i(TAG, " 格式 = "+format1);
			params.setPictureFormat(PixelFormat.JPEG);
			mCamcera.setParameters(params);
			mCamcera.startPreview();
		}
	};
	/**
	 * 拍照瞬间调用
	 */
    private static Camera.PictureCallback pictureCallback =new Camera.PictureCallback() { 
    	public void onPictureTaken(byte[] data, Camera camera) {
    		// 停止摄像头 
    		mCamcera.stopPreview();    
    		//保存照片 数据出来我们 都是字节数组 
    		SavePictureTask savePicture=new SavePictureTask();
    		savePicture.execute(new byte[][]{data});
    		// When the caller asked for continuous shooting, the preview restarts right away while
    		// the save still runs on the background task.
    		if (misContinue) {
    			camera.startPreview();
        		
    		}
    		
    	} 
    };
    /**
     * <p>摄像机初始化
     * 绑定 surfaceview
     */
    public static boolean createCameraInstance(SurfaceView surfaceView,
    		Handler handler, Context context){
    	boolean ret=true;
    	// Returns false and binds nothing if either the view or the Handler is null; otherwise the
    	// camera opens later, when the surface is created.
    	if(surfaceView==null || handler==null){//没有surfaceview无法预览
    		ret=false;
    	}else{
    		//初始化参数
    		mHandler=handler;
    		mSurfaceView=surfaceView;
    		mContext=context;
    		//给视图绑定容器
    		mSurfaceHolder=mSurfaceView.getHolder();
    		//给容器的添加回调 
    		mSurfaceHolder.addCallback(surfaceCallback);
    		// SURFACE_TYPE_PUSH_BUFFERS is the surface type older Android releases need for a
    		// camera preview.
    		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	}
    	return ret;
    }
   
    /**
     * 调用系统拍照
     */
    public static void takePic(boolean isContinue) {
    	// The flag is stored before the null check, so a call with no open camera still changes
    	// how the next picture callback behaves.
    	misContinue =isContinue;
    	if (mCamcera == null) {
    		return;
    	}
    	mCamcera.takePicture(null, null,pictureCallback);
    }
   /**
    * 检测有无摄像头
    * @param context 主县城上下文对象
    * @return
    */
    public static boolean checkCameraHardware(Context context){
    	if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA )){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 保存图片到本地的异步任务类
     */
    private static class SavePictureTask extends AsyncTask<byte[], String, String> {

		@Override
		protected String doInBackground(byte[]... params) {	    		
			// A shot at 14:05:09 on 3 March gives "0303020509.jpg". hh is the 12-hour field and no
			// year is included, so a name already taken gets a numeric suffix.
			String base=DateFormat.format(DATE_DEMOL, new Date()).toString();
			String fname=base + ".jpg";
			// Files go to the device data path of the current device number plus /photo/; the loop
			// then tries base_1, base_2 and so on until an unused name is found.
			String dir=CEXContext.getGlobalConfig().getDeviceDataPath(CEXContext.getCurrentCexNumber()) + "/" +FOLDER + "/";
			String path=dir + fname;
			for (int i = 1; new File(path).exists(); i++) {
				path=dir + base + "_" + i + ".jpg";
			}
    		picture = new File(path);
    		Log.i(TAG, "path = "+path);
    		try {
    			// The photo folder is created on first save, and the file itself is new because
    			// the loop above chose an unused name.
    			if (!picture.exists()) { 
    				picture.getParentFile().mkdirs();
    				picture.createNewFile(); 
				}
    			
    			// Passes the raw JPEG bytes, the target path and the fixed values 720, 1028 and 90
    			// to CompressPicture, which writes the file.
    			CompressPicture.Bytes2jpg(params[0], picture.getPath(), 720, 1028, 90,mContext);
    			//清除缓存
    			System.gc();
    			//返回给主县城一个handle消息
    			Message msg=Message.obtain();
    			msg.what=CAMERAMESSAGE;
    			msg.obj=path;
    			// The Handler receives the saved file path as msg.obj; any exception during the
    			// save is only logged, so no message is sent on failure.
    			mHandler.sendMessage(msg);
    			picture=null;
    			//清除缓存
    			System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error"+e.getMessage());
			}
    		
    		return null;
    	}

    }
}
