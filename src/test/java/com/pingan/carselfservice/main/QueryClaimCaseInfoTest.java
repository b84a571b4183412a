/*
 * Renders QueryClaimCaseInfo from a parsed XML reply placed in the static QUERYCLAIMCASEINFODATA
 * before the activity is built. row reads each list row back as its text1 to text4 values, each
 * followed by |. tearDown clears that static so later tests do not see it.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.paframe.datahandle.PADataHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryClaimCaseInfoTest {

	@After
	public void tearDown() {
		QueryClaimCaseInfo.QUERYCLAIMCASEINFODATA = null;
	}

	private static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Rows are built off screen with no convertView and a fresh FrameLayout as parent.
		View row = adapter.getView(position, null, new FrameLayout(list.getContext()));
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 }) {
			TextView text = (TextView) row.findViewById(id);
			// A row with fewer than four of these views just yields fewer fields; a missing id is
			// skipped, not an error.
			if (text != null) {
				sb.append(text.getText()).append('|');
			}
		}
		return sb.toString();
	}

	@Test
	public void caseClaimsUnderATitleRowAndMaskedPayments() throws Exception {
		CSSApplication.APPISKILL = "yes";
		String xml = "<packet><report_id>R2013003</report_id><car_mark>粤B12345</car_mark><report_time>2013-03-15</report_time>"
				+ "<case_status>已结案</case_status><case_type>单车</case_type><case_info_list><case_info>"
				+ "<claim_information_list><claim_info><policy_id>P44030001</policy_id><claim_amount>4950.50</claim_amount></claim_info></claim_information_list>"
				+ "<payment_info_list><payment_info><client_name>张三</client_name><pay_amount>4950.50</pay_amount>"
				+ "<client_bank_account>6222020200112233445</client_bank_account><paymentstatus>已支付</paymentstatus></payment_info></payment_info_list>"
				+ "</case_info></case_info_list></packet>";
		PADataHandler handler = new PADataHandler();
		handler.parseData(xml.getBytes("UTF-8"));
		// The map from getObjectMap is what the screen reads when it is created.
		QueryClaimCaseInfo.QUERYCLAIMCASEINFODATA = handler.getObjectMap();

		QueryClaimCaseInfo screen = Robolectric.buildActivity(QueryClaimCaseInfo.class).setup().get();
		assertEquals("已结案", ((TextView) screen.findViewById(R.id.main_queryclaimcaseinfo_caseStatusTxt)).getText().toString());
		ListView claims = (ListView) screen.findViewById(R.id.main_queryclaimcaseinfo_claiminfoList);
		// Two rows for one claim: row 0 is the column-title row and row 1 the claim itself.
		assertEquals(2, claims.getAdapter().getCount());
		assertEquals("保单号|赔款金额|", row(claims, 0));
		assertEquals("P44030001|4950.50|", row(claims, 1));
		ListView payments = (ListView) screen.findViewById(R.id.main_queryclaimcaseinfo_paymentinfoList);
		// The 19-digit account keeps its first 4 and last 4 digits, with the middle 11 shown as
		// asterisks.
		assertEquals("张三|4950.50|6222***********3445|已支付|", row(payments, 0));
	}
}
