/*
 * Follows material supplement from the home screen to upload against an InsurerServer. setUp
 * registers a verified user on policy P44030002, mounts storage and registers the MediaStore
 * provider class from MaterialSupplementPhotoTest. It then allows location and calls
 * Main.materialSupplement, opens the single case in MaterialSupplementList, and keeps the
 * MaterialSupplementInfo controller, screen and materials list in fields. takeGuidePhoto
 * photographs one material and upload returns to the info screen and confirms the upload.
 * savedStage reads a material's first picture stage from the file on disk. One test uploads a
 * photo and a bank account and checks the server; the other removes a photo file and checks that
 * the upload stops at that material.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.standin.InsurerServer;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 资料补充：Main 取回案件 → 案件的材料 → 拍照、银行账户 → 上传 */
@RunWith(RobolectricTestRunner.class)
public class MaterialSupplementFlowTest {

	private static final String REPORT = "R2013004";

	private InsurerServer mServer;
	/**
	 * Kept so that upload can take the screen through leaving and returning.
	 */
	private ActivityController<MaterialSupplementInfo> mInfoController;
	private MaterialSupplementInfo mInfo;
	private ListView mMaterials;

	@Before
	public void setUp() throws Exception {
		mServer = StandIn.start();
		StandIn.verifiedUser(mServer, "P44030002", "粤B12345", "440301198001011234", "13800138000");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under MediaStore's authority, so content calls made while taking a picture
		// reach that provider class.
		Robolectric.setupContentProvider(MaterialSupplementPhotoTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		DefaultSharedPreferences.setIsAllowLocation(RuntimeEnvironment.getApplication());

		// Main 的“资料补充”：向服务器取待补资料的案件，再打开案件列表
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.materialSupplement();
		// The case list starts only after the server has replied, so this waits for a started
		// activity.
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		MaterialSupplementList cases = Robolectric.buildActivity(MaterialSupplementList.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView caseList = (ListView) cases.findViewById(R.id.main_materialsupplementlist_list);
		// This user has exactly one case awaiting materials.
		assertEquals(1, caseList.getAdapter().getCount());
		shadowOf(caseList).performItemClick(0);
		mInfoController = Robolectric.buildActivity(MaterialSupplementInfo.class, shadowOf(cases).getNextStartedActivity()).setup();
		mInfo = mInfoController.get();
		mMaterials = (ListView) mInfo.findViewById(R.id.main_materialsupplementinfo_list);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 点材料页第 position 项，在打开的页面里拍一张 */
	private void takeGuidePhoto(int position) throws Exception {
		// Each material row opens MaterialSupplementGuide, built here from the intent the info
		// screen started.
		shadowOf(mMaterials).performItemClick(position);
		MaterialSupplementGuide guide = Robolectric.buildActivity(MaterialSupplementGuide.class,
				shadowOf(mInfo).getNextStartedActivity()).setup().get();
		MaterialSupplementPhotoTest.takePicture(guide, R.id.main_materialsupplementguide_takepicBtn);
	}

	/** 回到材料页，点上传并确认 */
	private View upload() {
		// Runs the info screen through pause, stop, restart, start and resume, as after returning
		// from the guide and bank screens.
		mInfoController.pause().stop().restart().start().resume();
		View upload = mInfo.findViewById(R.id.main_materialsupplementinfo_uploadBtn);
		upload.performClick();
		// Accepts the upload confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return upload;
	}

	/** 磁盘上材料文件里某类材料第一张的状态 */
	private static int savedStage(String docType) throws Exception {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole file
		// as one token.
		Scanner s = new Scanner(new File(MaterialTypeManage.instance().getMaterialFilePath(REPORT)), "UTF-8").useDelimiter("\\A");
		JSONObject json = new JSONObject(s.next());
		s.close();
		// Only the first picture of the material is inspected.
		return json.getJSONObject(docType).getJSONArray("pic_list").getJSONObject(0).getInt("pic_item_stage");
	}

	@Test
	public void photoAndBankAccountUploadedAndTheServersCaseShowsThem() throws Exception {
		assertEquals(REPORT, ((TextView) mInfo.findViewById(R.id.main_materialsupplementinfo_reportIdTxt)).getText().toString());
		// Four materials are listed; in these tests position 3 is the bank account.
		assertEquals(4, mMaterials.getAdapter().getCount());
		takeGuidePhoto(0);

		// 银行账户：选银行、填账号
		shadowOf(mMaterials).performItemClick(3);
		MaterialSupplementBankAccout bank = Robolectric.buildActivity(MaterialSupplementBankAccout.class,
				shadowOf(mInfo).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) bank.findViewById(R.id.main_materialsupplementbankaccout_accountInfoList);
		shadowOf(rows).populateItems();
		// Row 1 opens the bank picker; its result is supplied directly with name and code 102.
		shadowOf(rows).performItemClick(1);
		ShadowActivity.IntentForResult toBanks = shadowOf(bank).getNextStartedActivityForResult();
		shadowOf(bank).receiveResult(toBanks.intent, Activity.RESULT_OK,
				new Intent().putExtra("bank_type_name", "工商银行").putExtra("bank_type_code", "102"));
		((EditText) ((LinearLayout) ((LinearLayout) rows.getChildAt(2)).getChildAt(0)).getChildAt(1)).setText("6222020200998877665");
		bank.findViewById(R.id.main_materialsupplementbankaccout_settingBtn).performClick();
		assertTrue(bank.isFinishing());

		upload();
		// Waits until the bank account entry reaches stage 3; the uploaded photo of type 101 is
		// then expected at stage 3 as well.
		StandIn.waitFor(() -> savedStage("payment_info") == 3);

		assertEquals(3, savedStage("101"));
		// Exactly one picture upload is recorded for this case.
		assertEquals(1, mServer.uploadCount(REPORT));
		assertEquals("6222020200998877665", mServer.field("case", "report_id", REPORT, "bank_account"));
		assertEquals("102", mServer.field("case", "report_id", REPORT, "bank_type_code"));
		assertEquals("1", mServer.field("case", "report_id", REPORT, "material_end"));
	}

	@Test
	public void uploadRefusedMidWayNamesTheMaterialAndOffersTheButtonAgain() throws Exception {
		// Photos are taken for the materials at positions 0 and 1, which the stage checks below
		// read as types 101 and 102.
		takeGuidePhoto(0);
		takeGuidePhoto(1);
		// 驾驶证的照片已不在：第二张传不上
		String licence = MaterialTypeManage.instance().queryMaterialByDocType("102").getJSONArray("pic_list")
				.getJSONObject(0).getString("pic_item_filepath");
		// Deleting the licence photo file makes the second picture fail to upload.
		new File(licence).delete();

		View upload = upload();
		// The expected failure message is the resource format filled with the material's name.
		final String failed = String.format(mInfo.getString(R.string.main_materialsupplementinfo_uploadDialog_uploadfailMessage), "驾驶证");
		StandIn.waitFor(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// After the failure the upload button is enabled again. Only the first photo reached the
		// server, so type 101 is at stage 3 and type 102 stays at stage 1.
		assertTrue(upload.isEnabled());
		assertEquals(1, mServer.uploadCount(REPORT));
		assertEquals(3, savedStage("101"));
		assertEquals(1, savedStage("102"));
	}
}
