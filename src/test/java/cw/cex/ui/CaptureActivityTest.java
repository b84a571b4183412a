/*
 * Tests CaptureActivity's scanning of a camera photo. scan opens the activity, catches its camera
 * request, writes the given pixels as a PNG at the output URI it asked for, and hands back
 * RESULT_OK. The activity must then finish with the decoded text or with a cancel.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import com.pingan.carselfservice.main.MaterialSupplementPhotoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixels, so compressing and decoding the image works.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	@Before
	public void setUp() {
		// MaterialSupplementPhotoTest.MediaStoreStandIn is registered under the MediaStore
		// authority for the activity's media calls.
		Robolectric.setupContentProvider(MaterialSupplementPhotoTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** 打开扫描页，把 pixels 作为相机拍到的照片交回，返回扫描页 */
	private static CaptureActivity scan(int size, int[] pixels) throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The activity starts the camera on its own as soon as it is set up.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		FileOutputStream out = new FileOutputStream(output.getPath());
		out.write(png.toByteArray());
		out.close();
		// The result has no data intent, so the activity must read the photo from the file at the
		// output URI.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void codeInThePhotoIsReturnedUnderBothKeys() throws Exception {
		String text = "DZ2013440300001234567";
		// The encoder returns a 240 by 240 module grid, already scaled to the bitmap size.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Pixels are stored row by row, so (x, y) goes to index y * 240 + x; set modules
				// become black and the rest white.
				pixels[y * 240 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		CaptureActivity activity = scan(240, pixels);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
		// The same text is returned under both extras, "result" and "planarcode".
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("planarcode"));
	}

	@Test
	public void photoWithoutACodeIsCancelled() throws Exception {
		int[] pixels = new int[100 * 100];
		// An all-white image has no code to find, so the activity cancels.
		java.util.Arrays.fill(pixels, Color.WHITE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(100, pixels)).getResultCode());
	}
}
