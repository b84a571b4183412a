/*
 * Checks that TaskManage builds a local task from one case row of the server's case list, and
 * keeps its stage and picture states in the task file across init calls. setUp marks external
 * storage as mounted and deletes the task folder for REPORT, so each test starts without a saved
 * task. It then fetches the case list by the request path TaskList uses and keeps the row whose
 * report_id equals REPORT. TaskManage is a singleton, and a second init with the same case is
 * expected to read back what the earlier calls saved.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;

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
public class TaskManageTest {
	/**
	 * Selects the case row in setUp, names the task folder and prefixes the picture file names,
	 * such as R2013001_4_2.jpg.
	 */
	private static final String REPORT = "R2013001";
	private InsurerServer mServer;
	private Application mApp;
	/**
	 * Stays null if the case list has no row for REPORT, and init would then get null.
	 */
	private PAHashMap<String, Object> mCase;

	@Before
	public void setUp() throws Exception {
		// Reported as mounted before the task folder is deleted or written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
		// Without this delete, init could load a task file left by an earlier test instead of
		// building a new one.
		G.deleteFile(new File(G.getTaskFolderPath(REPORT)));
		// TaskList 读案件列表的路径
		List<PAHashMap<String, Object>> cases = ServerReplies.post("/BaseDataAction/getCaseLl.gy", "policy_ids", "P44030001")
				.getListByKey("map/packet/case_info_list", "case_info");
		// If several rows carry REPORT, the last one is kept.
		for (PAHashMap<String, Object> row : cases) {
			if (row.getStringBykey("report_id").equals(REPORT)) {
				mCase = row;
			}
		}
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void newTaskHoldsTheCaseItsPartnersAndOnePictureSlotPerAllowedPhoto() throws Exception {
		TaskManage task = TaskManage.instance();
		task.init(mApp, mCase);

		assertEquals(REPORT, task.getReportId());
		assertEquals("D2013001", task.getDamageId());
		// TASKJSONOBJECT is read as a public field; the server data gives this case two
		// recommended partners.
		JSONArray partners = task.TASKJSONOBJECT.getJSONArray(TaskManage.RECOMMEND_INFO_LIST);
		assertEquals(2, partners.length());
		assertEquals("深圳平安汽车维修中心", partners.getJSONObject(0).getString(TaskManage.RECOMMENDINFO_PARTNERNAME));

		JSONObject local = task.getLocalTaskInfo();
		assertEquals(TaskManage.TASKSTAGE_ACCIDENT_TAKEPIC, local.getInt(TaskManage.LOCALTASKINFO_TASKSTAGE));
		JSONArray templates = G.getTakeGuideJson(mApp);
		JSONArray picList = local.getJSONArray(TaskManage.LOCALTASKINFO_PICLIST);
		// The picture list holds one group per take-guide template, and group 4 holds PicLimit
		// slots named report_group_slot.jpg, so slot 2 of group 4 is R2013001_4_2.jpg, in state 0.
		assertEquals(templates.length(), picList.length());
		JSONArray items = picList.getJSONObject(4).getJSONArray(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST);
		assertEquals(templates.getJSONObject(4).getInt("PicLimit"), items.length());
		assertEquals("R2013001_4_2.jpg", items.getJSONObject(2).getString(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICNAME));
		assertEquals(0, items.getJSONObject(2).getInt(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE));
	}

	@Test
	public void pictureStatesAndStageAreKeptInTheTaskFile() throws Exception {
		TaskManage.instance().init(mApp, mCase);
		// Both calls are addressed by report id: picture 0 of group 1 is marked upload-finished
		// and the stage moves to TASKSTAGE_USER_INFO.
		TaskManage.instance().modifyPicState(REPORT, 1, 0, TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH);
		TaskManage.instance().modifyLocalTaskState(REPORT, TaskManage.TASKSTAGE_USER_INFO);

		// If this init rebuilt the task instead of loading the saved file, the stage would be back
		// at TASKSTAGE_ACCIDENT_TAKEPIC and the picture state at 0.
		TaskManage.instance().init(mApp, mCase);
		JSONObject local = TaskManage.instance().getLocalTaskInfo();
		assertEquals(TaskManage.TASKSTAGE_USER_INFO, local.getInt(TaskManage.LOCALTASKINFO_TASKSTAGE));
		JSONObject item = local.getJSONArray(TaskManage.LOCALTASKINFO_PICLIST).getJSONObject(1)
				.getJSONArray(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST).getJSONObject(0);
		assertEquals(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH,
				item.getInt(TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE));
	}
}
