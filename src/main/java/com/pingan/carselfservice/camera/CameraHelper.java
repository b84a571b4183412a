/*
 * Starts the system camera so that it writes its photo to a given file, or starts the gallery
 * picker for one image. Both return through the calling activity's onActivityResult, the camera
 * with the caller's request code and the picker with 1001.
 */
package com.pingan.carselfservice.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照与选图：调用系统相机把照片写到指定文件，或从相册选一张图片（结果码 1001）。
 */
public class CameraHelper
{
	/**
	 * 打开系统相机，照片写入 outFilePath，结果以 requestCode 返回
	 */
	public static void startTakePicture(Activity activity, String outFilePath, int requestCode)
	{
		File file = new File(outFilePath);
		// 相机只写文件，不建目录
		if (file.getParentFile() != null && !file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the photo is written to this file, so the caller reads it from
		// outFilePath instead of the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选一张图片，结果 (requestCode 1001) 的 data.getData() 为图片的 Uri
	 */
	public static void selectedPictureByMedia(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1001);
	}
}
