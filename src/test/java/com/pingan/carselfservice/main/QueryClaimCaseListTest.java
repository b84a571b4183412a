/*
 * Covers the claim-case list and the newer detail screen against a local InsurerServer. The list
 * reads the static QUERYCLAIMCASELISTDATA, and a row click starts QueryClaimCaseInfoNew with the
 * report id. The detail screen then fetches its data in the background and fills its sections.
 * openDetail waits for the loading dialog to close, and rows flattens each section's caseinfou
 * rows into text. tearDown clears the static list data and stops the server.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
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
public class QueryClaimCaseListTest {

	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		QueryClaimCaseList.QUERYCLAIMCASELISTDATA = null;
		mServer.stop();
	}

	private static QueryClaimCaseInfoNew openDetail(Intent intent) throws InterruptedException {
		QueryClaimCaseInfoNew activity = Robolectric.buildActivity(QueryClaimCaseInfoNew.class, intent).setup().get();
		// 等后台请求回来、onPostExecute 关掉等待框
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** 一段里每行的文字（u1/u2 行的 TextView 依次连起来） */
	private static List<String> rows(QueryClaimCaseInfoNew activity, int sectionId) {
		List<String> rows = new ArrayList<String>();
		LinearLayout section = (LinearLayout) activity.findViewById(sectionId);
		for (int i = 0; i < section.getChildCount(); i++) {
			// Only children with id caseinfou count, and every child of a counted row must be a
			// TextView or the cast fails.
			if (section.getChildAt(i).getId() == R.id.caseinfou) {
				ViewGroup row = (ViewGroup) section.getChildAt(i);
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < row.getChildCount(); j++) {
					sb.append(((TextView) row.getChildAt(j)).getText()).append('|');
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	@Test
	public void claimListThenDetailSectionsFilledFromTheServersData() throws Exception {
		// Main.receiveQueryClaimCaseInfo 收到的答复
		QueryClaimCaseList.QUERYCLAIMCASELISTDATA = ServerReplies.post("/QueryAction/queryClaimCaseInfoApp.gy", "policyId", "'P44030001'");
		QueryClaimCaseList list = Robolectric.buildActivity(QueryClaimCaseList.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.main_queryclaimcaselist_list);
		// The reply holds two cases; row 1 is report R2013003.
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("报案号：R2013003", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("案件状态：已结案", ((TextView) row.findViewById(R.id.text5)).getText().toString());
		shadowOf(listView).performItemClick(1);

		Intent toDetail = shadowOf(list).getNextStartedActivity();
		// The row click passes the report id as the reportId extra.
		assertEquals("R2013003", toDetail.getStringExtra("reportId"));
		QueryClaimCaseInfoNew detail = openDetail(toDetail);
		assertEquals("报案号R2013003的理赔详情：", ((TextView) detail.findViewById(R.id.text_reportname)).getText().toString());
		assertEquals("[1|粤B12345|, 更换 前保险杠|1200.00元|, 更换 左前大灯|850.50元|, 修理工时 钣金喷漆|600.00元|]",
				rows(detail, R.id.layout_car).toString());
		assertEquals("[道路护栏|500.00元|, 核损金额：500.00元|减残值项：0元|]", rows(detail, R.id.layout_cargo).toString());
		assertEquals("[姓名：王五|, 人伤状态：医疗费|, 核损金额|1800.00元|]", rows(detail, R.id.layout_person).toString());
		// The pay section shows 4950.5 with no trailing zero, and masks the account as 4 digits, 6
		// asterisks and 4 digits.
		assertEquals("[赔付金额|4950.5元|, 领款人|张三|, 领款账号|6222******3445|]", rows(detail, R.id.layout_pay).toString());
	}

	@Test
	public void refusedDetailLeavesTheSectionsEmpty() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryClaimCaseInfoNew.class)
				.putExtra("reportId", "R2013003").putExtra("policyId", "P44010001");
		QueryClaimCaseInfoNew detail = openDetail(intent);
		assertTrue(rows(detail, R.id.layout_car).isEmpty());
		assertTrue(rows(detail, R.id.layout_pay).isEmpty());
	}

	@Test
	public void noCasesShowTheEmptyText() {
		// No list data was placed in QUERYCLAIMCASELISTDATA, so the list is empty and its empty
		// view shows.
		QueryClaimCaseList list = Robolectric.buildActivity(QueryClaimCaseList.class).setup().get();
		View empty = list.findViewById(R.id.listView_emptyview);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(list.getString(R.string.main_queryclaimcaselist_list_listView_empText),
				((TextView) empty.findViewById(R.id.listview_emptyView_contnetTxt)).getText().toString());
	}
}
