/*
 * Exercises case bills opened from the task list against an InsurerServer. openBill clicks case
 * R2013003 in a TaskList, waits for the bill to be fetched and builds the CompensateResult that
 * was started. The first test enters a bank account through BankList, confirms the bill, rates the
 * service and reaches the share screen, checking the server after each step. The second refuses
 * the bill, then reopens it from the same list, which has not been refreshed. The confirm that
 * follows shows the server's refusal and leaves the stored result unchanged. The third shows that
 * a case still in hand offers a call to its surveyor. tearDown clears the static
 * TaskList.DATALIST.
 */
package com.pingan.carselfservice.main;

import static com.pingan.carselfservice.main.SelfClaimTest.clickCase;
import static com.pingan.carselfservice.main.SelfClaimTest.idle;
import static com.pingan.carselfservice.main.SelfClaimTest.latestDialog;
import static com.pingan.carselfservice.main.SelfClaimTest.next;
import static com.pingan.carselfservice.main.SelfClaimTest.ok;
import static com.pingan.carselfservice.main.SelfClaimTest.openTaskList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.carselfservice.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 任务列表里已定损（3）与处理中（2）的案件：定损单确认/不同意、收款账户、评价、分享；致电查勘员 */
@RunWith(RobolectricTestRunner.class)
public class CompensateResultTest {

	/**
	 * Report id of the case whose assessment is ready; every server check in the bill tests reads
	 * this record.
	 */
	private static final String BILL = "R2013003";

	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The static list reply would otherwise carry over into the next test.
		TaskList.DATALIST = null;
		mServer.stop();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 任务列表点开已定损的案件，取回定损单后打开定损结果 */
	private static CompensateResult openBill(TaskList list) throws Exception {
		// The wait gives the bill request time to return before the started screen is built.
		clickCase(list, BILL);
		idle(30);
		return next(list, CompensateResult.class);
	}

	@Test
	public void billWithAccountEnteredConfirmedThenRatedOpensTheShareScreen() throws Exception {
		CompensateResult bill = openBill(openTaskList("P44030001"));
		assertEquals("定损总金额：2650.50元", text(bill, R.id.main_compensateresult_worktimeInfo_totalAmount));
		assertTrue(text(bill, R.id.main_compensateresult_promptTxt).contains("13900000003"));
		assertEquals(View.VISIBLE, bill.findViewById(R.id.main_compensateresult_accountLayout).getVisibility());

		// 未赔付时录入收款账户：先选银行
		ListView accounts = (ListView) bill.findViewById(R.id.main_compensateresult_accountInfoList);
		// Clicks row 2 of the account list with id 1, which opens the bank picker for a result.
		accounts.performItemClick(accounts.getChildAt(2), 2, 1);
		// The same intent builds BankList and is passed back in receiveResult, so the result
		// matches the request.
		Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
		BankList banks = Robolectric.buildActivity(BankList.class, pick).setup().get();
		ListView bankList = (ListView) banks.findViewById(R.id.main_banklist_listView);
		// Position 10 is bank 308.
		bankList.performItemClick(bankList.getAdapter().getView(10, null, bankList), 10, 10);
		// BankList's own result code and intent are handed back unchanged.
		shadowOf(bill).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// The adapter's items are the row layouts themselves; the last child of row 1 is the
		// modify button.
		LinearLayout nameRow = (LinearLayout) accounts.getAdapter().getItem(1);
		View modify = nameRow.getChildAt(nameRow.getChildCount() - 1);
		// Pressed before any account number is typed, so the validation error dialog is expected.
		modify.performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_collecttaskinfo_submitVerify_bankAccountError),
				shadowOf(latestDialog()).getMessage().toString());
		((EditText) ((LinearLayout) accounts.getAdapter().getItem(3)).getChildAt(1)).setText("6225880112345678");
		// The second press submits. The server then stores pay_status "2" and the account, and the
		// screen hides the account layout and shows the unpaid status.
		modify.performClick();
		idle(30);
		assertEquals("2", mServer.field("case", "report_id", BILL, "pay_status"));
		assertEquals("6225880112345678", mServer.field("case", "report_id", BILL, "bank_account"));
		assertEquals(View.GONE, bill.findViewById(R.id.main_compensateresult_accountLayout).getVisibility());
		assertEquals("未支付", text(bill, R.id.main_compensateresult_payStatustxt));

		// Confirming and accepting the dialog stores confirm_results "1", finishes the bill and
		// starts ServiceRating.
		bill.findViewById(R.id.main_compensateresult_confirmBtn).performClick();
		ok();
		idle(30);
		assertEquals("1", mServer.field("case", "report_id", BILL, "confirm_results"));
		assertTrue(bill.isFinishing());
		ServiceRating rating = next(bill, ServiceRating.class);
		// Choosing not satisfied with a remark stores evaluation_evel "3" and the remark text.
		rating.findViewById(R.id.main_servicerating_noSatisfiedCheck).performClick();
		((EditText) rating.findViewById(R.id.main_servicerating_noSatisfiedEdit)).setText("等待太久");
		rating.findViewById(R.id.main_servicerating_submitBtn).performClick();
		idle(30);
		assertEquals("3", mServer.field("case", "report_id", BILL, "evaluation_evel"));
		assertEquals("等待太久", mServer.field("case", "report_id", BILL, "evaluation_mark"));
		// After the rating is submitted, the share screen WXEntryActivity is started.
		assertEquals(WXEntryActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void billRefusedOnceThenAnsweredAgainShowsTheServersRefusal() throws Exception {
		TaskList list = openTaskList("P44030001");
		CompensateResult bill = openBill(list);
		// Refusing and accepting the dialog stores confirm_results "2" and still starts the rating
		// screen.
		bill.findViewById(R.id.main_compensateresult_cancelBtn).performClick();
		assertEquals("确定不同意本次定损结果吗？", shadowOf(latestDialog()).getMessage().toString());
		ok();
		idle(30);
		assertEquals("2", mServer.field("case", "report_id", BILL, "confirm_results"));
		assertEquals(ServiceRating.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());

		// 列表未刷新，再次打开同一张定损单确认：服务器已有结果，显示其失败原因
		bill = openBill(list);
		bill.findViewById(R.id.main_compensateresult_confirmBtn).performClick();
		ok();
		idle(30);
		assertEquals("该案件不能确认理算结果", shadowOf(latestDialog()).getMessage().toString());
		assertEquals("2", mServer.field("case", "report_id", BILL, "confirm_results"));
	}

	@Test
	public void caseInHandOffersACallToItsSurveyor() throws Exception {
		// A different policy's list; the case in hand opens no screen but a dialog with the
		// surveyor's number, and accepting it starts the call from the list activity.
		TaskList list = openTaskList("P44030002");
		clickCase(list, "R2013002");
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("13900000002"));
		ok();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}
}
