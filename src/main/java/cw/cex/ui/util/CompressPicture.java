/*
 * Decodes images from files, resources and byte arrays into Bitmaps, mostly in two passes: a first
 * decode with inJustDecodeBounds set fills only the size fields of an Options object, a sample
 * size is worked out from them, and a second decode with the same Options produces the pixels. The
 * size-based helpers differ in how they round and choose that ratio. Other helpers PNG-encode a
 * Bitmap to bytes, decode bytes back, and write bytes to a JPEG file, sending a file-open failure
 * to the CEX statistics interface.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cw.cex.integrate.CEXContext;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CompressPicture {
	/*
	 * 读取图片的真实大小。
	 */
	public static Bitmap getBitmap(String path) {
		// Decodes at full resolution with default options, so the bitmap holds every source pixel
		// in memory.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 依据指定的宽高对资源图片进行压缩
	 * 
	 * @param res
	 * @param id
	 * @param width
	 * @param hight
	 * @return
	 */
	public static Bitmap getBitmap(Resources res, int id, int width, int hight) {
		BitmapFactory.Options op = new BitmapFactory.Options();

		// inJustDecodeBounds如果设置为true的时候不会读取图片的像素,而是读取图片的大小

		op.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, id, op);

		/*
		 * 为了能够清晰的显示图片,通过读取图片的长宽的大小,来保存他的原始比例大小
		 */

		int xScale = op.outWidth / width;

		// Integer division rounds each ratio down, and a zero target width or height throws
		// ArithmeticException.
		int yScale = op.outHeight / hight;

		// Taking the smaller ratio keeps the result at least the requested size on both axes: a
		// 1000x800 resource with target 200x200 gives ratios 5 and 4, so the sample size is 4.
		op.inSampleSize = xScale < yScale ? xScale : yScale;

		// RGB_565 stores two bytes per pixel and has no alpha channel.
		op.inPreferredConfig = Bitmap.Config.RGB_565;

		// Must be cleared before the second decode, or it would again return only the size fields.
		op.inJustDecodeBounds = false;
		Log.i("getBitmap", "width = " + width + " heigh = " + hight
				+ " xScale = " + xScale + " yScale" + yScale);
		return BitmapFactory.decodeResource(res, id, op);
	}

	/**
	 * 按传入的压缩比例读取图片。
	 * 
	 * @param path
	 * @param size
	 * @return
	 */
	public static Bitmap getBitmap(String path, int size) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// 设置图片的压缩的比例，在进行赋值。
		op.inSampleSize = size;
		// The caller's value is used directly as the sample size, with no bounds pass.
		return BitmapFactory.decodeFile(path, op);
	}

	/**
	 * 按指定的宽高缩小读取图片
	 * 
	 * @param path
	 * @param width
	 * @param heigh
	 * @return
	 */
	public static Bitmap getBitmap(String path, int width, int heigh) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// 读取bitmap参数,但没有实际读取图片,也没有分配内存空间。
		BitmapFactory.decodeFile(path, op);

		// 为了能够清晰的显示图片,通过读取图片的长宽的大小,来保存他的原始比例大小
		int xScale = op.outWidth / width;
		int yScale = op.outHeight / heigh;

		// Same smaller-ratio rule as the resource overload, applied to a file path.
		op.inSampleSize = xScale < yScale ? xScale : yScale;
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inJustDecodeBounds = false;

		Log.i("getBitmap", "width = " + width + " heigh = " + heigh
				+ " xScale = " + xScale + " yScale" + yScale);
		return BitmapFactory.decodeFile(path, op);
	}
	/*
	 * 压缩图片的尺寸
	 */
	public static Bitmap getBitmap2(String imageFilePath, int displayWidth,
			int displayHeight) {
		// 首先不加载图片,仅获取图片尺寸
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
		bitmapOptions.inJustDecodeBounds = true;
		// 此时仅会将图片信息会保存至bitmapFactory中,并不会占用内存
		BitmapFactory.decodeFile(imageFilePath, bitmapOptions);

		// 计算图片缩放比例
		int widthRatio = (int) Math.ceil((float) bitmapOptions.outWidth / displayWidth);
		int heightRatio = (int) Math.ceil((float) bitmapOptions.outHeight / displayHeight);
		// Rounding up and then taking the larger ratio makes the image fit inside the display:
		// 3000x2000 into 1000x1000 gives 3 and 2, so 3. If either ratio is 1 or less, the default
		// sample size stays and the full image is decoded.
		if (widthRatio > 1 && heightRatio > 1) {
			if (widthRatio > heightRatio) {
				// 两个比例都大于1时,取较大的比例作为缩小值
				bitmapOptions.inSampleSize = widthRatio;
			} else {
				bitmapOptions.inSampleSize = heightRatio;
			}
		}

		// 设置好缩放比例后,加载图片进内容
		bitmapOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imageFilePath, bitmapOptions);
	}

	
	
	/**
	 * 获取一张图片的真实的高度和宽度
	 * 
	 * @param imageFilePath
	 */
	public static void getBitmapSize(String imageFilePath, int inHight,
			int inWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 只解码边界时不返回位图,尺寸从options中读取
		BitmapFactory.decodeFile(imageFilePath, options);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		byte[] b = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();                   
            // PNG output is lossless, so the array can be much larger than a JPEG of the same
            // image.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            b = baos.toByteArray();                 
            baos.close();		
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null if closing the stream throws IOException.
		return b;
	}
	
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array gives null; a null array throws NullPointerException at this check.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}
	public static void Bytes2jpg(byte[] b, String filePath,int height,int width,int quality,final Context context){
		// Declared outside the try so the error report can include it; it stays 0 if the array is
		// empty.
		int be = 0;
		try
        {

             BitmapFactory.Options options = new BitmapFactory.Options();

             options.inJustDecodeBounds = true;

             //获得数据源

              if (b.length != 0)
              {

 	                BitmapFactory.decodeByteArray(b, 0, b.length,
                       options);
                 // Example: outHeight 1200 with height 100 gives 12, while any result of 4 or less
                 // is raised to 4.
                 be = options.outHeight/ height;

                     if (be <= 4)
                     {

                           be = 4;
                     }

              options.inSampleSize = 1;

              options.inJustDecodeBounds = false;

              Bitmap bitmap1 =BitmapFactory.decodeByteArray(b, 0, b.length,
                             options);

             FileOutputStream out = new FileOutputStream(filePath);
             try {

              // quality is the JPEG compression level from 0 to 100.
              bitmap1.compress(Bitmap.CompressFormat.JPEG,quality, out);

                      out.flush();

             } finally {
               // Closing in finally frees the file handle even when compress or flush throws.
               out.close();
             }
               // The bitmap is not returned, so its pixel memory is freed as soon as it has been
               // written.
               if (!bitmap1.isRecycled()) {
            	   bitmap1.recycle();
               }
              System.gc();

		 }
       }
		//在这里上报异常
        catch (FileNotFoundException e1) {
        	final String errinfo = String.format(Locale.getDefault(),"CEX errinfo: be = %d",be);
        	// Only FileNotFoundException, such as a filePath that cannot be opened, is reported
        	// with be; other IOExceptions are only printed.
        	CEXContext.getIStatistics(CEXContext.getCurrentCexNumber()).reportError(context,errinfo);
            e1.printStackTrace();
        }
		catch (IOException e)
        {
              e.printStackTrace();
        }
	}
}
