/*
 * Checks the phone-number rule and that every photo-guide template carries the fields tasks are
 * built from. Only "13812345678" passes: ten or twelve digits, a leading 2, a letter or an empty
 * string all fail.
 */
package com.pingan.carselfservice.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	public void takeGuideTemplatesHoldWhatTheTaskIsBuiltFrom() throws Exception {
		// Loaded through the application context.
		JSONArray templates = G.getTakeGuideJson(RuntimeEnvironment.getApplication());
		// 前 5 步为单证，第 6 步起为事故照片
		assertTrue(templates.length() >= 6);
		for (int i = 0; i < templates.length(); i++) {
			JSONObject t = templates.getJSONObject(i);
			assertTrue(t.getInt("PicLimit") > 0);
			// getString throws when a key is missing, so these calls check that each key is
			// present.
			t.getString("PicType");
			t.getString("Description");
			t.getString("PicSampleName");
			t.getString("PicTemplateName");
		}
	}
}
