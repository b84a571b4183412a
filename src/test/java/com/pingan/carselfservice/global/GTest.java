package com.pingan.carselfservice.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTest {

	@Test
	public void verifyMobileNoAcceptsOnlyElevenDigitsStartingWithOne() {
		assertTrue(G.verifyMobileNo("13812345678"));
		assertFalse(G.verifyMobileNo("1381234567"));
		assertFalse(G.verifyMobileNo("138123456789"));
		assertFalse(G.verifyMobileNo("23812345678"));
		assertFalse(G.verifyMobileNo("1381234567a"));
		assertFalse(G.verifyMobileNo(""));
	}

	@Test
	public void requestUrlComesFromTheSettingAndTheUploadUrlFollows() {
		Application app = RuntimeEnvironment.getApplication();
		G.setRequestURL(app);
		assertEquals("http://127.0.0.1:8080", G.getRequestURL());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(G.REQUESTURL_KEY, "http://127.0.0.1:5001/").commit();
		G.setRequestURL(app);
		assertEquals("http://127.0.0.1:5001", G.getRequestURL());
		assertEquals("http://127.0.0.1:5001/BaseDataAction/upload.gym", G.UPLOADPICTUREURL);
	}

	@Test
	public void takeGuideTemplatesHoldWhatTheTaskIsBuiltFrom() throws Exception {
		JSONArray templates = G.getTakeGuideJson(RuntimeEnvironment.getApplication());
		// 前 5 步为单证，第 6 步起为事故照片
		assertTrue(templates.length() >= 6);
		for (int i = 0; i < templates.length(); i++) {
			JSONObject t = templates.getJSONObject(i);
			assertTrue(t.getInt("PicLimit") > 0);
			t.getString("PicType");
			t.getString("Description");
			t.getString("PicSampleName");
			t.getString("PicTemplateName");
		}
	}

	@Test
	public void taskFileCanBeCreatedInItsReportFolder() throws Exception {
		File file = new File(G.getTaskFilePath("R001"));
		assertTrue(file.createNewFile());
		assertEquals(G.getTaskFolderPath("R001"), file.getParent());

		G.deleteFile(new File(G.getTaskFolderPath("R001")));
		assertFalse(file.exists());
	}
}
