/*
 * Checks the FAQ screen. The first question opens IntimateOnlineDetail showing its title, and the
 * consult button dials 95511. When the screen is opened with an injure_survey_user_tel extra, the
 * button dials that number instead.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntimateOnlineTest {

	@Before
	public void setUp() {
		CSSApplication.APPISKILL = "yes";
	}

	@Test
	public void questionOpensDetailAndConsultCallsTheSurveyorOr95511() {
		IntimateOnline activity = Robolectric.buildActivity(IntimateOnline.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_intimateonline_FQAList);
		// The list's children exist because setup has already laid the screen out.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntimateOnlineDetail.class.getName(), detail.getComponent().getClassName());
		IntimateOnlineDetail shown = Robolectric.buildActivity(IntimateOnlineDetail.class, detail).setup().get();
		assertEquals("一、贴心在线是什么",
				((TextView) shown.findViewById(R.id.main_intimateonlinedetail_titleTxt)).getText().toString());

		activity.findViewById(R.id.main_intimateonline_consultBtn).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95511", call.getDataString());

		Intent withTel = new Intent().putExtra("injure_survey_user_tel", "13800138000");
		// A second screen is built with the extra, so the default number and the case number are
		// checked on separate instances.
		IntimateOnline fromCase = Robolectric.buildActivity(IntimateOnline.class, withTel).setup().get();
		fromCase.findViewById(R.id.main_intimateonline_consultBtn).performClick();
		assertEquals("tel:13800138000", shadowOf(fromCase).getNextStartedActivity().getDataString());
	}
}
