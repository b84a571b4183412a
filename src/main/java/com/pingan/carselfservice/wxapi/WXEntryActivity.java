/*
 * Captures the share screen's content view into a PNG file and hands that image and the typed text
 * to an app that accepts ACTION_SEND. A tap on submit calls saveScreenShot. That method returns
 * null when nothing can be captured or written, and the share intent is built only when a file
 * comes back.
 */
package com.pingan.carselfservice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pingan.carselfservice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏分享：评价提交后打开，截取本页画面，连同输入的文字通过系统分享发给其他应用
 */
public class WXEntryActivity extends Activity {
	private final String TAG = getClass().getSimpleName();

	private View mContentView;
	private EditText mShareEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_share);
		mContentView = findViewById(R.id.main_share_content);
		mShareEdit = (EditText) findViewById(R.id.main_share_edit);
		Button submitBtn = (Button) findViewById(R.id.main_share_submit);
		submitBtn.setOnClickListener(mSubmitOnClickListener);
	}

	View.OnClickListener mSubmitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File shot = saveScreenShot();
			if (shot == null) {
				Toast.makeText(WXEntryActivity.this, "截屏失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
			intent.putExtra(Intent.EXTRA_TEXT, mShareEdit.getText().toString());
			// The chooser lets the user pick the receiving app each time instead of using a stored
			// default.
			startActivity(Intent.createChooser(intent, getString(R.string.main_share_title)));
		}
	};

	/**
	 * 把当前画面画到图片里，存为 PNG；失败时返回 null
	 */
	private File saveScreenShot() {
		int width = mContentView.getWidth();
		int height = mContentView.getHeight();
		// Before layout the view is 0x0, and a bitmap of that size cannot be created, so null is
		// returned instead.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// ARGB_8888 takes four bytes per pixel, so a 1080x1920 view needs about 8 MB until the
		// recycle below.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mContentView.draw(new Canvas(bitmap));
		// 外部缓存目录可被接收分享的应用读取
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		// The name is fixed, so each share overwrites the previous screenshot.
		File file = new File(dir, "share_screenshot.png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			Log.e(TAG, "save screenshot error", e);
			return null;
		} finally {
			// The bitmap is recycled on every path once the PNG is written; the file, not the
			// bitmap, is what gets shared.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close screenshot error", e);
				}
			}
		}
	}
}
