/*
 * Decodes image files into Bitmaps at full size, at a caller-given sample factor, or downsampled
 * against height and pixel limits. The limited path reads the file twice. The first pass is a
 * bounds-only decode that fills outWidth and outHeight. The result of G.computeSampleSize becomes
 * inSampleSize. The second pass is a real decode that reuses the same options object.
 */
package com.pingan.carselfservice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pingan.carselfservice.global.G;

/**
 * 图片读取 类
 *
 */
public class BitmapUtil {
	private static int maxNumWidthPixels = 640;// 最大宽度像素
	private static int maxNumHeightPixels = 480;// 最大高度像素
	/**
	 * Default pixel budget: 640 × 480 = 307200 pixels. It is used together with the 480 height
	 * limit when the caller passes no limits.
	 */
	private static int maxNumPixels = maxNumWidthPixels * maxNumHeightPixels;

	public static Bitmap getBitmap(String filepath) {
		return BitmapFactory.decodeFile(filepath, null);
	}

	public static Bitmap getSampleBitmap(String filepath) {
		BitmapFactory.Options options = getBitmapFactoryOptions(filepath);

		return BitmapFactory.decodeFile(filepath, options);
	}

	/**
	 * 直接指定缩放倍数的方式
	 * 
	 * @param filepath
	 * @param size
	 * @return
	 */
	public static Bitmap getBitmap(String filepath, int size) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of n keeps every n-th pixel along each axis, so 2 yields a quarter of
		// the pixels; values below 1 act as 1.
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(filepath, options);
	}

	public static Bitmap getSampleBitmap(String filepath, int maxHeightPixels,
			int maxPixels) {
		BitmapFactory.Options options = getBitmapFactoryOptions(filepath,
				maxHeightPixels, maxPixels);
		return BitmapFactory.decodeFile(filepath, options);
	}

	private static BitmapFactory.Options getBitmapFactoryOptions(String filepath) {
		return getBitmapFactoryOptions(filepath, maxNumHeightPixels,
				maxNumPixels);
	}

	public static BitmapFactory.Options getBitmapFactoryOptions(
			String filepath, int maxHeightPixels, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
		// outHeight, so this pass allocates no pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		// inNativeAlloc is looked up by reflection. If the running platform lacks the field, the
		// exception is printed and the options are still returned.
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(
					options, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		options.inSampleSize = G.computeSampleSize(options, maxHeightPixels,
				maxPixels);
		// This must be reset, or the caller's decodeFile would again return only bounds and a null
		// Bitmap.
		options.inJustDecodeBounds = false;
		return options;
	}
}
