/*
 * Drives the two material-supplement photo screens under Robolectric and checks what ends up in
 * the material JSON file on disk. setUp registers a content provider under MediaStore.AUTHORITY
 * and seeds MaterialTypeManage with two materials for report R2013004 before any screen opens.
 * Each test opens a screen through open, which passes doc_type, doc_name and report_id extras. It
 * then feeds camera results through takePicture and album picks as content URIs, and reads the
 * saved pic_list back through savedPictures. sAlbumFile is static and shared by every test, so a
 * test that picks from the album sets it just before the click.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.paframe.util.PAHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MaterialSupplementPhotoTest {

	private static final String REPORT = "R2013004";

	/**
	 * Builds one entry of the case's material list with the keys MaterialTypeManage.init is given
	 * here; every entry gets the limit "5" as a string.
	 */
	private static PAHashMap<String, Object> attach(String docType, String docName) {
		PAHashMap<String, Object> map = new PAHashMap<String, Object>();
		map.put("doc_type", docType);
		map.put("doc_name", docName);
		map.put("limit_conut", "5");
		return map;
	}

	/** 设备的媒体库：登记相机要写的文件（交回同一个 file:// 地址），相册图片的 DATA 列为 sAlbumFile（为 null 时查无此行） */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static so a test can change what the next query returns after the provider already
		 * exists; null makes query hand back an empty cursor.
		 */
		static String sAlbumFile;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor always has this one column, whatever projection, selection or uri is
			// asked for, so every query sees at most one row.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (sAlbumFile != null) {
				cursor.addRow(new Object[] { sAlbumFile });
			}
			return cursor;
		}

		/**
		 * The remaining operations do nothing: no MIME type, no inserted row and zero rows
		 * changed.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		CSSApplication.APPISKILL = "yes";
		// Registered before every test, so any query the screens make against MediaStore.AUTHORITY
		// reaches MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// MaterialSupplementInfo 打开这些页面前对案件的材料清单做的初始化
		List<PAHashMap<String, Object>> list = new ArrayList<PAHashMap<String, Object>>();
		list.add(attach("101", "被保险人身份证"));
		list.add(attach("219", "其他证明材料"));
		// init runs before open, and both tests rely on materials 101 and 219 existing for REPORT.
		MaterialTypeManage.instance().init(RuntimeEnvironment.getApplication(), REPORT, list);
	}

	private static <T extends Activity> T open(Class<T> screen, String docType, String docName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("doc_type", docType).putExtra("doc_name", docName).putExtra("report_id", REPORT);
		// setup() takes the screen through create, start and resume, so views exist and click
		// listeners are wired before the caller touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** 点拍照按钮，相机把照片写到指定文件后返回 */
	static void takePicture(Activity activity, int buttonId) throws Exception {
		activity.findViewById(buttonId).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen must start ACTION_IMAGE_CAPTURE with request code 1000. The test writes a
		// real JPEG at the EXTRA_OUTPUT path, then delivers RESULT_OK with a null data intent, so
		// the photo sits where the screen asked the camera to put it.
		assertEquals(1000, camera.requestCode);
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Idling the main looper lets work posted from onActivityResult finish before the caller
		// reads the saved file.
		ShadowLooper.idleMainLooper();
	}

	private static void writeJpeg(File out) throws Exception {
		FileOutputStream fos = new FileOutputStream(out);
		// A blank 320x240 bitmap compressed at quality 90 gives a non-empty file, which the length
		// check in the guide test depends on.
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
	}

	/** 磁盘上的材料文件里某类材料的照片 */
	private static JSONArray savedPictures(String docType) throws Exception {
		File file = new File(MaterialTypeManage.instance().getMaterialFilePath(REPORT));
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		Scanner s = new Scanner(file, "UTF-8").useDelimiter("\\A");
		String json = s.next();
		s.close();
		// The JSON is keyed by doc_type, each holding a pic_list array; a missing key throws
		// JSONException and fails the test.
		return new JSONObject(json).getJSONObject(docType).getJSONArray("pic_list");
	}

	@Test
	public void guideKeepsOnePhotoByCameraOrAlbum() throws Exception {
		MaterialSupplementGuide guide = open(MaterialSupplementGuide.class, "101", "被保险人身份证");
		ImageView preview = (ImageView) guide.findViewById(R.id.main_materialsupplementguide_previewImage);
		// The preview drawable follows the doc type, here material_preview_101 for 101.
		assertEquals(R.drawable.material_preview_101, shadowOf(preview.getDrawable()).getCreatedFromResId());

		takePicture(guide, R.id.main_materialsupplementguide_takepicBtn);
		// Kept so the later check can show that the album pick replaced this path rather than
		// adding a second item.
		String taken = savedPictures("101").getJSONObject(0).getString("pic_item_filepath");

		// 再从相册选一张，取代刚拍的那张
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		writeJpeg(album);
		// Set before the click so the provider's query returns this file's path for the chosen
		// content URI.
		MediaStoreStandIn.sAlbumFile = album.getPath();
		guide.findViewById(R.id.main_materialsupplementguide_albumSelectBtn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(guide).getNextStartedActivityForResult();
		// Album picks use request code 1001, apart from the camera's 1000.
		assertEquals(1001, pick.requestCode);
		shadowOf(guide).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowLooper.idleMainLooper();

		// 媒体库查不到所选图片：界面照旧，已存的那张不变
		MediaStoreStandIn.sAlbumFile = null;
		guide.findViewById(R.id.main_materialsupplementguide_albumSelectBtn).performClick();
		shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		ShadowLooper.idleMainLooper();

		JSONArray pics = savedPictures("101");
		// One item after a photo and two album picks shows the guide replaces its single photo
		// instead of appending.
		assertEquals(1, pics.length());
		assertTrue(!taken.equals(pics.getJSONObject(0).getString("pic_item_filepath")));
		assertEquals(1, pics.getJSONObject(0).getInt("pic_item_stage"));
		assertTrue(new File(pics.getJSONObject(0).getString("pic_item_filepath")).length() > 0);
		// Once a photo is kept, the camera button shows the retake text.
		assertEquals(guide.getString(R.string.main_takepicguide_takepicBtn_retaketxt),
				((Button) guide.findViewById(R.id.main_materialsupplementguide_takepicBtn)).getText().toString());
	}

	@Test
	public void otherKeepsManyPhotosWithMemosAndDeletesByLongPress() throws Exception {
		MaterialSupplementOther other = open(MaterialSupplementOther.class, "219", "其他证明材料");
		takePicture(other, R.id.main_materialsupplementother_takepicBtn);
		takePicture(other, R.id.main_materialsupplementother_takepicBtn);
		ListView list = (ListView) other.findViewById(R.id.main_materialsupplementother_list);
		// populateItems lays out the adapter's rows, so getChildAt returns real row views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());

		EditText memo = (EditText) list.getChildAt(1).findViewById(R.id.edit1);
		memo.requestFocus();
		memo.setText("事故证明 ");
		// Focus in, set the text, focus out: the memo is read when the field loses focus. The
		// trailing space typed here is absent in the stored memo.
		memo.clearFocus();

		// Long-pressing row 0 opens a dialog whose first item deletes that row, leaving row 1,
		// which holds the memo.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		JSONArray pics = savedPictures("219");
		assertEquals(1, pics.length());
		assertEquals("事故证明", pics.getJSONObject(0).getString("memo"));
		// The remaining item's name starts with the doc type 219, then 1 and an underscore.
		assertTrue(pics.getJSONObject(0).getString("pic_item_name").startsWith("2191_"));
	}
}
