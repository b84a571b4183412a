package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QueryClaimCaseInfoNewTest {

	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private QueryClaimCaseInfoNew open(String reportId, String policyId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryClaimCaseInfoNew.class)
				.putExtra("reportId", reportId).putExtra("policyId", policyId);
		QueryClaimCaseInfoNew activity = Robolectric.buildActivity(QueryClaimCaseInfoNew.class, intent).setup().get();
		// 等后台请求回来、onPostExecute 关掉等待框
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** 各段里每行的文字（u1/u2 行的 TextView 依次连起来） */
	private static List<String> rows(QueryClaimCaseInfoNew activity, int sectionId) {
		List<String> rows = new ArrayList<String>();
		LinearLayout section = (LinearLayout) activity.findViewById(sectionId);
		for (int i = 0; i < section.getChildCount(); i++) {
			if (section.getChildAt(i).getId() != R.id.caseinfou) {
				continue;
			}
			ViewGroup row = (ViewGroup) section.getChildAt(i);
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				sb.append(((TextView) row.getChildAt(j)).getText()).append('|');
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void detailSectionsAreFilledFromTheServersCase() throws Exception {
		QueryClaimCaseInfoNew activity = open("R2013003", "P44030001");

		assertEquals("报案号R2013003的理赔详情：", ((TextView) activity.findViewById(R.id.text_reportname)).getText().toString());
		assertEquals("[1|粤B12345|, 更换 前保险杠|1200.00元|, 更换 左前大灯|850.50元|, 修理工时 钣金喷漆|600.00元|]",
				rows(activity, R.id.layout_car).toString());
		assertEquals("[道路护栏|500.00元|, 核损金额：500.00元|减残值项：0元|]", rows(activity, R.id.layout_cargo).toString());
		assertEquals("[姓名：王五|, 人伤状态：医疗费|, 核损金额|1800.00元|]", rows(activity, R.id.layout_person).toString());
		assertEquals("[赔付金额|4950.5元|, 领款人|张三|, 领款账号|6222******3445|]", rows(activity, R.id.layout_pay).toString());
	}

	@Test
	public void aCaseOfAnotherPolicyLeavesTheSectionsEmpty() throws Exception {
		QueryClaimCaseInfoNew activity = open("R2013003", "P44010001");

		assertTrue(rows(activity, R.id.layout_car).isEmpty());
		assertTrue(rows(activity, R.id.layout_pay).isEmpty());
	}
}
