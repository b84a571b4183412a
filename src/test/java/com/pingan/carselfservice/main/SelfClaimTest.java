/*
 * End-to-end tests of the self-service claim flow against a local InsurerServer. A MediaStore
 * content provider is registered, and native graphics mode lets real JPEG bitmaps be written.
 * Static helpers move a test from screen to screen: each screen is built from the intent the
 * previous screen queued, and background requests are waited for by idling the main looper between
 * short sleeps. A photo is taken by writing a bitmap to the file named in the capture intent and
 * returning RESULT_OK. Results are checked in the task file stored for the report and in the
 * server's case fields.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.carselfservice.ui.MyGallery;
import com.pingan.paframe.util.PAHashMap;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** 自助理赔：任务列表 → 任务引导 → 拍照 → 上传 → 合作伙伴与银行账户 → 提交 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfClaimTest {

	/**
	 * This is the report id of the case the tests open; picState and stored read the task file for
	 * this report.
	 */
	private static final String REPORT = "R2013001";

	private InsurerServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		BaiduLocation.LOCAITON_SUCCESS = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
		// The MediaStore provider class declared in MaterialSupplementPhotoTest is registered
		// under the MediaStore authority, so the app's MediaStore calls reach it during these
		// tests.
		Robolectric.setupContentProvider(MaterialSupplementPhotoTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// TaskList.DATALIST is static; clearing it keeps the next test from seeing this test's
		// case list.
		TaskList.DATALIST = null;
		mServer.stop();
	}

	/** 主线程空转，等后台的请求、上传回来 */
	static void idle(int rounds) throws InterruptedException {
		// Each round runs queued main-thread work, then sleeps 10 ms so background threads can
		// post their replies. For example, idle(20) allows about 200 ms of waiting on top of the
		// work itself.
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Main 开启的定位服务收到一个定位（由系统的 LocationManager 给出） */
	static void locate(double lon, double lat) {
		// The location service is started before the fix is simulated, and the final idle delivers
		// the fix to listeners on the main looper.
		CSSApplication.startLocationService(RuntimeEnvironment.getApplication());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok() {
		// The positive button of the latest alert is clicked, then the looper is idled so the work
		// posted by its handler runs.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main 收到案件列表后打开任务列表 */
	static TaskList openTaskList(String policyIds) throws Exception {
		// The static case list is filled with the server's reply before TaskList is built, and the
		// reporting mobile number is passed as an extra.
		TaskList.DATALIST = ServerReplies.post("/BaseDataAction/getCaseLl.gy", "policy_ids", policyIds);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskList.class).putExtra("report_mobile", "13800138000");
		return Robolectric.buildActivity(TaskList.class, intent).setup().get();
	}

	/** 点击报案号为 report 的任务 */
	@SuppressWarnings("unchecked")
	static void clickCase(TaskList list, String report) {
		ListView view = (ListView) list.findViewById(R.id.main_tasklist_list);
		// Rows are matched by the report_id of each adapter item, and getView with a null convert
		// view supplies the row to click. If no row matches, the AssertionError carries the
		// missing report id.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (((PAHashMap<String, Object>) view.getAdapter().getItem(i)).getStringBykey("report_id").equals(report)) {
				view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
				return;
			}
		}
		throw new AssertionError(report);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the queued intent off the queue, checks that it targets type, and builds that
		// activity from the same intent so its extras carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 拍照：相机把一张图片写到要求的文件 */
	private static void shoot(TakePicGuide guide) throws Exception {
		// The capture request is taken off the queue. A 64x48 JPEG at quality 80 is written to the
		// EXTRA_OUTPUT path before RESULT_OK is returned with no data intent.
		Intent camera = shadowOf(guide).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(guide).receiveResult(camera, Activity.RESULT_OK, null);
		idle(5);
	}

	/** 任务列表点开新案件，任务引导里同意定位，进入拍照 */
	private TakePicGuide openPhotos() throws Exception {
		// A location fix at longitude 113.94, latitude 22.54 is simulated before the task list
		// opens.
		locate(113.94, 22.54);
		TaskList list = openTaskList("P44030001,P44030002");
		clickCase(list, REPORT);
		TaskGuide guide = next(list, TaskGuide.class);
		// The guide's title-bar right button brings up a dialog, and ok() accepts it before
		// TakePicGuide is started.
		guide.findViewById(R.id.titlebar_rightBtn).performClick();
		ok(); // 同意定位
		return next(guide, TakePicGuide.class);
	}

	private static String picState(int step, int index) throws Exception {
		// picList in the task file is a JSON array of steps, each holding a picItemList. For
		// example, picState(4, 0) is the state of the first photo slot of the fifth step, returned
		// as text.
		return String.valueOf(new org.json.JSONArray(stored(REPORT, "picList")).getJSONObject(step).getJSONArray("picItemList")
				.getJSONObject(index).get("picState"));
	}

	private static String stored(String report, String key) throws Exception {
		java.util.Scanner s = new java.util.Scanner(new java.io.File(G.getTaskFilePath(report)), "UTF-8");
		// The "\\A" delimiter matches only at the start of the input, so next() returns the whole
		// file as one token.
		String text = s.useDelimiter("\\A").next();
		s.close();
		return String.valueOf(new JSONObject(text).get(key));
	}

	@Test
	public void aNewCaseThroughPhotosUploadAndSubmitReachesStageThree() throws Exception {
		TakePicGuide photos = openPhotos();
		// The loop covers nine steps with one photo each; right after the fifth photo (step 4) the
		// certificate prompt's text is checked.
		for (int step = 0; step < 9; step++) {
			photos.findViewById(R.id.main_takepicguide_takepicBtn).performClick();
			shoot(photos);
			if (step == 4) {
				assertEquals(mApp.getString(R.string.main_takepicguide_takePicCertificateDialog_message),
						shadowOf(latestDialog()).getMessage().toString());
			}
			photos.findViewById(R.id.main_takepicguide_slideRightBtn).performClick();
			idle(2);
		}
		// The title-bar button ends the photo stage. After idling, the dialog about photo count
		// and size is accepted, and the guide finishes and starts CollectTaskInfo.
		photos.findViewById(R.id.titlebar_rightBtn).performClick();
		idle(20);
		ok(); // 照片张数与大小
		assertTrue(photos.isFinishing());
		CollectTaskInfo info = next(photos, CollectTaskInfo.class);
		// The loop waits up to 300 rounds for all nine uploads to reach the server, and ten more
		// rounds give the upload bar time to show its finished text.
		for (int i = 0; i < 300 && mServer.uploadCount(REPORT) < 9; i++) {
			idle(1);
		}
		idle(10);
		assertEquals(9, mServer.uploadCount(REPORT));
		assertEquals(mApp.getString(R.string.main_collecttaskinfo_uploadBar_promptTxt_finish_text),
				((TextView) info.findViewById(R.id.main_collecttaskinfo_uploadBar_promptTxt)).getText().toString());

		// 选银行（BankList 交回），账号未填时提示
		ListView accounts = (ListView) info.findViewById(R.id.main_collecttaskinfo_accountInfoList);
		// Account row 2 starts BankList for a result, and bank row 10 is picked. The result is
		// returned to CollectTaskInfo with the intent it started.
		accounts.performItemClick(accounts.getChildAt(2), 2, 1);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		BankList banks = Robolectric.buildActivity(BankList.class, pick).setup().get();
		ListView bankList = (ListView) banks.findViewById(R.id.main_banklist_listView);
		bankList.performItemClick(bankList.getAdapter().getView(10, null, bankList), 10, 10);
		shadowOf(info).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// With a bank chosen but no account number, submit is stopped with the bank-account
		// prompt.
		info.findViewById(R.id.main_collecttaskinfo_submitBtn).performClick();
		assertEquals(mApp.getString(R.string.main_collecttaskinfo_submitVerify_bankAccount), shadowOf(latestDialog()).getMessage().toString());

		// The adapter items are the row layouts themselves, and the second child of item 3 is the
		// account-number field.
		EditText account = (EditText) ((LinearLayout) accounts.getAdapter().getItem(3)).getChildAt(1);
		account.setText("6222020200112233");
		info.findViewById(R.id.main_collecttaskinfo_submitBtn).performClick();
		idle(60);
		assertEquals(mApp.getString(R.string.main_collecttaskinfo_submit_finish), shadowOf(latestDialog()).getMessage().toString());
		// After the submit, the task file's stage is 3 and the server's case holds the partner,
		// deal status, account number and bank type code.
		assertEquals("3", stored(REPORT, "taskStage"));
		assertEquals("PT001", mServer.field("case", "report_id", REPORT, "partner_id"));
		assertEquals("2", mServer.field("case", "report_id", REPORT, "case_deal_status"));
		assertEquals("6222020200112233", mServer.field("case", "report_id", REPORT, "bank_account"));
		assertEquals("308", mServer.field("case", "report_id", REPORT, "bank_type_code"));
		ok();
		// Accepting the final dialog leads back to Main.
		assertEquals(Main.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRemovedPhotoCountsAsMissingAndMissingCertificatesHoldTheGuide() throws Exception {
		// The test moves right four times to reach the fifth step, takes one photo, and then
		// deletes it through the gallery grid, so that slot's state goes from "1" back to "0".
		TakePicGuide photos = openPhotos();
		MyGallery gallery = (MyGallery) photos.findViewById(R.id.main_takepicguide_gallery);
		for (int i = 0; i < 4; i++) {
			photos.findViewById(R.id.main_takepicguide_slideRightBtn).performClick();
			idle(2);
		}
		photos.findViewById(R.id.main_takepicguide_takepicBtn).performClick();
		shoot(photos);
		assertEquals("1", picState(4, 0));
		// getSelectedView is the page of the current step, and tapping its first grid cell asks
		// for confirmation before the photo is removed.
		GridView grid = (GridView) gallery.getSelectedView().findViewById(R.id.main_takepicguide_gallery_adpter_item_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ok(); // 确认删除
		assertEquals("0", picState(4, 0));

		// Leaving the step with certificates missing shows a tip that names them, and the gallery
		// stays at position 4.
		photos.findViewById(R.id.main_takepicguide_slideRightBtn).performClick();
		idle(2);
		String tip = shadowOf(latestDialog()).getMessage().toString();
		assertTrue(tip, tip.contains("驾驶证") && tip.contains("其他单证"));
		assertEquals(4, gallery.getSelectedItemPosition());
		// Finishing from the title bar is refused as well, with a message that mentions the frame
		// number.
		photos.findViewById(R.id.titlebar_rightBtn).performClick();
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("车架号"));
	}

	@Test
	public void theOtherPartnerChosenIsTheOneSubmitted() throws Exception {
		// The task list is skipped: the case list is fetched directly and TaskManage is started on
		// the row for REPORT, so CollectTaskInfo opens on that case.
		PAHashMap<String, Object> cases = ServerReplies.post("/BaseDataAction/getCaseLl.gy", "policy_ids", "P44030001");
		for (PAHashMap<String, Object> row : cases.getListByKey("map/packet/case_info_list", "case_info")) {
			if (row.getStringBykey("report_id").equals(REPORT)) {
				TaskManage.instance().init(mApp, row);
			}
		}
		CollectTaskInfo info = Robolectric.buildActivity(CollectTaskInfo.class).setup().get();
		ListView partners = (ListView) info.findViewById(R.id.main_collecttaskinfo_partnerList);
		assertEquals(4, partners.getCount()); // 表头、两家推荐、其他
		// Clicking the "other" row at position 3 starts PartnerList for a result once the idling
		// lets the background work finish.
		partners.performItemClick(partners.getChildAt(3), 3, 2);
		idle(30);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		PartnerList others = Robolectric.buildActivity(PartnerList.class, pick).setup().get();
		ListView list = (ListView) others.findViewById(R.id.main_partnerlist_currentPartnerList);
		// Null items are skipped, and the row whose partner_id is PT003 is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row != null && "PT003".equals(((java.util.Map<?, ?>) row).get("partner_id"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The back button closes PartnerList, and its result code and intent are then handed to
		// CollectTaskInfo.
		others.findViewById(R.id.titlebar_leftBtn).performClick();
		shadowOf(info).receiveResult(pick, shadowOf(others).getResultCode(), shadowOf(others).getResultIntent());

		// 先选回第一家推荐的，再点“其他”那一行的选择框
		ListAdapter rows = partners.getAdapter();
		((LinearLayout) rows.getItem(1)).getChildAt(0).performClick();
		((LinearLayout) rows.getItem(3)).getChildAt(0).performClick();
		info.findViewById(R.id.main_collecttaskinfo_submitBtn).performClick();
		ok(); // 不填银行账户，只提交合作伙伴
		idle(60);
		assertEquals(mApp.getString(R.string.main_collecttaskinfo_submit_finish), shadowOf(latestDialog()).getMessage().toString());
		// The server keeps PT003, not the first recommended partner chosen in between.
		assertEquals("PT003", mServer.field("case", "report_id", REPORT, "partner_id"));
	}
}
