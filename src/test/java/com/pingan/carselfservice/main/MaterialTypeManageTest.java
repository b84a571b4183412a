/*
 * Checks how MaterialTypeManage builds a report's material list from the list the server returns,
 * and what survives a reload. setUp marks external storage mounted and starts InsurerServer,
 * pointing the app at it. It then deletes the report's task folder so no earlier material file
 * survives, and fetches the needed-attachment rows through ServerReplies.post. Tests call init on
 * the shared instance, change pic_list, save with notifysevaData and call init again to see what
 * is kept.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Environment;

import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.paframe.util.PAHashMap;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialTypeManageTest {
	private static final String REPORT = "R2013004";
	private InsurerServer mServer;
	private Application mApp;
	private List<PAHashMap<String, Object>> mNeedUpload;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
		// Removing the task folder means the first init in every test starts with no saved
		// material file, whatever an earlier test wrote.
		G.deleteFile(new File(G.getTaskFolderPath(REPORT)));
		// MaterialSupplementList 与 MaterialSupplementInfo 读补件列表的路径
		PAHashMap<String, Object> row = ServerReplies.post("/QueryAction/materialSupplement.gy", "policy_ids", "P44030001,P44030002")
				.getListByKey("map/packet/case_info_list", "case_info").get(0);
		// Only the first case_info row is used, and it must belong to this report.
		assertEquals(REPORT, row.getStringBykey("report_id"));
		mNeedUpload = row.getListByKey("/caseinfo/need_upload_attach_list/", "need_upload_attach_info");
	}

	@After
	public void tearDown() {
		// The server is stopped after every test so each setUp starts a new one.
		mServer.stop();
	}

	@Test
	public void everyMaterialTheServerAsksForGetsItsPreviewFromTheLocalList() throws Exception {
		MaterialTypeManage manage = MaterialTypeManage.instance();
		manage.init(mApp, REPORT, mNeedUpload);

		// The server asks for four materials. Each must come back with its name, an empty pic_list
		// and a preview name that resolves to a drawable in the app package; getIdentifier returns
		// 0 when none exists.
		assertEquals(4, mNeedUpload.size());
		for (PAHashMap<String, Object> need : mNeedUpload) {
			JSONObject material = manage.queryMaterialByDocType(need.getStringBykey("doc_type"));
			assertEquals(need.getStringBykey("doc_name"), material.getString(MaterialTypeManage.DOC_NAME));
			assertEquals(0, material.getJSONArray(MaterialTypeManage.PIC_LIST).length());
			String preview = material.getString(MaterialTypeManage.PREVIEW_PIC);
			assertNotEquals(0, mApp.getResources().getIdentifier(preview, "drawable", mApp.getPackageName()));
		}
		assertEquals("2", manage.queryMaterialByDocType("101").getString(MaterialTypeManage.LIMITE_COUNT));
		// A fresh init with no upload yet reports getHasUpload as false.
		assertFalse(manage.getHasUpload());
	}

	@Test
	public void afterAnUploadOnlyTakenPicturesStayAndNewMaterialsAreAdded() throws Exception {
		MaterialTypeManage manage = MaterialTypeManage.instance();
		// The first init sees only two of the four materials, so payment_info must be added by the
		// second init.
		manage.init(mApp, REPORT, mNeedUpload.subList(0, 2));
		JSONArray pics = manage.queryMaterialByDocType("101").getJSONArray(MaterialTypeManage.PIC_LIST);
		// One photo in the taken stage and one in the upload-finished stage; createPicItem returns
		// a JSONObject, so put chains the stage onto it.
		pics.put(manage.createPicItem(REPORT, "101", "", "0", "0").put(MaterialTypeManage.PIC_ITEM_STAHE, MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC));
		pics.put(manage.createPicItem(REPORT, "101", "", "0", "0").put(MaterialTypeManage.PIC_ITEM_STAHE, MaterialTypeManage.PIC_ITEM_STAHE_UPLOADFINISH));
		// hasUpload is set before notifysevaData so it is saved. The reload then drops the
		// finished photo, keeps the taken one, adds the missing materials and clears the flag.
		manage.setHasUpload(true);
		manage.notifysevaData();

		manage.init(mApp, REPORT, mNeedUpload);
		pics = manage.queryMaterialByDocType("101").getJSONArray(MaterialTypeManage.PIC_LIST);
		assertEquals(1, pics.length());
		assertEquals(MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC, pics.getJSONObject(0).getInt(MaterialTypeManage.PIC_ITEM_STAHE));
		assertEquals("银行账户信息", manage.queryMaterialByDocType("payment_info").getString(MaterialTypeManage.DOC_NAME));
		assertFalse(manage.getHasUpload());
	}

	@Test
	public void beforeAnUploadSavedPicturesAreKept() throws Exception {
		MaterialTypeManage manage = MaterialTypeManage.instance();
		manage.init(mApp, REPORT, mNeedUpload);
		manage.queryMaterialByDocType("102").getJSONArray(MaterialTypeManage.PIC_LIST)
				.put(manage.createPicItem(REPORT, "102", "", "0", "0").put(MaterialTypeManage.PIC_ITEM_STAHE, MaterialTypeManage.PIC_ITEM_STAHE_UPLOADFINISH));
		// No setHasUpload(true) here, so even a photo in the finished stage survives the next
		// init.
		manage.notifysevaData();

		manage.init(mApp, REPORT, mNeedUpload);
		assertEquals(1, manage.queryMaterialByDocType("102").getJSONArray(MaterialTypeManage.PIC_LIST).length());
	}
}
