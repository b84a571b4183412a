/*
 * Writes a 1280×960 blue JPEG, saves it through SaveImage and checks the file rewritten in place.
 * It expects 640×480, an orange logo at bottom right, the blue body unchanged and white time text
 * at bottom left. A second pass with an unreadable source and a separate target path expects error
 * 1 and no output file.
 */
package com.pingan.carselfservice.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.pingan.carselfservice.listeners.ISaveImageListener;
import com.pingan.carselfservice.location.BaiduLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTest
{
	/**
	 * Set by the listener; each save overwrites it, so the second assertion sees only the second
	 * result.
	 */
	private String mResult = "";

	@Test
	public void writesADownsampledJpegStampedWithTimeAndLogo() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// External storage is created first so the save has a directory to use.
		Environment.getExternalStorageDirectory().mkdirs();
		File photo = new File(app.getCacheDir(), "photo.jpg");
		Bitmap source = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		source.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A static field, so it is set here rather than left from another test in the same run.
		BaiduLocation.LOCAITON_SUCCESS = false;

		SaveImage saveImage = new SaveImage(app, photo.getAbsolutePath());
		ISaveImageListener listener = new ISaveImageListener()
		{
			@Override
			public void saveFinish(String path)
			{
				mResult = "finish " + path;
			}

			@Override
			public void saveError(int error)
			{
				mResult = "error " + error;
			}
		};
		saveImage.setISaveImageListener(listener);
		saveImage.savePicture();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("finish " + photo.getAbsolutePath(), mResult);
		Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// 右下角的 logo（橙色占位图，137×31，距右边 5 像素，顶边在 h-60）
		int logo = saved.getPixel(640 - 5 - 70, 480 - 45);
		// Red above 180 and blue below 90 tells the logo from the blue background.
		assertTrue(Color.red(logo) > 180 && Color.blue(logo) < 90);
		assertTrue(Color.blue(saved.getPixel(320, 100)) > 180);
		// 左下角的时间文字为白色
		boolean white = false;
		// Scans x 10 to 199 and y 414 to 429 for any near-white pixel. The bounds are loose
		// because JPEG blurs the text edges.
		for (int x = 10; x < 200 && !white; x++)
		{
			for (int y = 480 - 66; y < 480 - 50 && !white; y++)
			{
				int c = saved.getPixel(x, y);
				white = Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
			}
		}
		assertTrue(white);

		// 解不出图的源文件：不写出副本，报保存失败
		File copy = new File(app.getCacheDir(), "copy.jpg");
		FileOutputStream text = new FileOutputStream(photo);
		text.write("not a picture".getBytes("UTF-8"));
		text.close();
		// Three-argument form: the result would be written to copy, not over the source.
		saveImage = new SaveImage(app, photo.getAbsolutePath(), copy.getAbsolutePath());
		saveImage.setISaveImageListener(listener);
		saveImage.savePicture();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("error 1", mResult);
		assertTrue(!copy.exists());
	}
}
