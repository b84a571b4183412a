/*
 * Scans a QR code or barcode by asking a camera app to save a photo into a fixed cache file, then
 * decoding that file with ZXing when the camera returns. onCreate picks the file and launches the
 * camera only on a fresh start. onActivityResult decodes and finishes with RESULT_OK and the text,
 * or with RESULT_CANCELED after a cancelled capture or failed decode. decode is static and works
 * on any image path: it reads the bounds, loads a downsampled bitmap, then tries two binarizers in
 * turn.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码/条码扫描：用系统相机拍一张照片，再用 ZXing 从照片中识别。
 * 识别成功时以 RESULT_OK 返回，文本同时放在 "result"（PolicyIdGuide 读取）和 "planarcode"（绑定页读取）中。
 */
public class CaptureActivity extends Activity {

	/** 绑定页之间传递设备号的 extra 键 */
	public static final String CEXNUNBER = "cexnumber";

	/**
	 * onActivityResult checks this code and ignores results it did not request.
	 */
	private static final int REQUEST_CODE_TAKEPIC = 10;
	/** 解码前照片缩小到的最大边长 */
	private static final int MAX_SIDE = 1600;

	private File mImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		mImageFile = new File(dir, "capture.jpg");
		// 重建时相机已在前台，不再重复打开
		if (savedInstanceState == null) {
			takePic();
		}
	}

	private void takePic() {
		// Deleting the previous photo first keeps an old capture from being decoded if the camera
		// writes nothing this time.
		mImageFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera app writes the full image to this file rather than
		// returning a small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		try {
			startActivityForResult(intent, REQUEST_CODE_TAKEPIC);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_TAKEPIC) {
			return;
		}
		String text = null;
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK triggers decoding; any other result code leaves text null and
			// cancels.
			text = decode(mImageFile.getAbsolutePath());
			if (text == null) {
				Toast.makeText(this, "未能识别二维码，请重新扫描", Toast.LENGTH_SHORT).show();
			}
		}
		if (text != null) {
			Intent result = new Intent();
			result.putExtra("result", text);
			// The same text goes under both keys so either kind of caller can read it.
			result.putExtra("planarcode", text);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 从图片文件中识别二维码或条码，识别不出时返回 null
	 */
	public static String decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated; a missing or undecodable file leaves them at zero, giving null below.
		decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// sample doubles until the longer side fits MAX_SIDE: for 4000x3000, 4000/1 and
		// 4000/2=2000 exceed 1600, 4000/4=1000 does not, so sample is 4 and the bitmap is about
		// 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// New Options resets inJustDecodeBounds, so this call really loads pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are copied out first so the bitmap can be recycled before the slower ZXing work.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes ZXing search the photo more thoroughly at the cost of time.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 光照不均的照片换一种二值化再试
			reader.reset();
		}
		try {
			// Second attempt with a global-histogram threshold on the same luminance source; only
			// ReaderException is turned into null.
			return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// decodeStream returns null for data it cannot decode; a missing file throws
			// FileNotFoundException, an IOException, caught below.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 读完的文件关闭失败不影响识别结果
				}
			}
		}
	}
}
