/*
 * Checks the bank picker. The row at position 10 shows the icon for bank code 308, and clicking it
 * finishes the screen with RESULT_OK and returns the code and name extras. Every row has an icon
 * created from a drawable resource. setUp sets CSSApplication.APPISKILL to "yes" before each
 * activity is built.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankListTest {

	@Before
	public void setUp() {
		// Set before each test so the flag has the same value whenever BankList is built.
		CSSApplication.APPISKILL = "yes";
	}

	@Test
	public void pickedBankIsReturnedToTheCaller() {
		BankList activity = Robolectric.buildActivity(BankList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_banklist_listView);
		// Position 10 is the bank with code 308; the same position is used in
		// CompensateResultTest.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(10, null, list);
		// 每家银行的图标都在
		assertEquals(shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId(),
				R.drawable.banklist_icon_308);

		// Passes the row view, its position and an id of 10, as a real list click would.
		list.performItemClick(row, 10, 10);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("308", shadowOf(activity).getResultIntent().getStringExtra(Bank.BANK_TYPE_CODE));
		assertEquals("招商银行", shadowOf(activity).getResultIntent().getStringExtra(Bank.BANK_TYPE_NAME));
		// The static lookup by code must give the same name that the result intent carried.
		assertEquals("招商银行", BankList.getBankNameByBankCode(activity, "308"));
	}

	@Test
	public void everyBankIconNamedInTheDataExists() {
		BankList activity = Robolectric.buildActivity(BankList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_banklist_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			// A nonzero resource id shows that the row's drawable was created from a resource, so
			// the icon name in the bank data matched a drawable.
			assertNotEquals(0, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
	}
}
