/*
 * Checks linking a wlt account to the logged-in user: saving it through the server, reading it
 * back when the local preference is empty, and refusing an account another user already holds.
 * open waits until the content layout becomes visible, which the tests treat as the server's
 * vehicle data having arrived. wlt reads the value saved locally for user 100001.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.KeyValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RelateWLTActivityTest extends CexServerTestBase {

	/** 打开界面，等服务器的车辆资料到了 */
	private RelateWLTActivity open() throws Exception {
		final RelateWLTActivity activity = Robolectric.setupActivity(RelateWLTActivity.class);
		waitFor(() -> activity.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static void save(RelateWLTActivity activity, String account) {
		((EditText) activity.findViewById(R.id.wlt_et)).setText(account);
		// The rightTv view acts as the save button.
		activity.findViewById(R.id.rightTv).performClick();
	}

	private static String wlt() {
		return CEXContext.getPreference("100001").getPreference(IPreference.KEY_WLT_ACCOUNT).getValue();
	}

	@Test
	public void accountIsLinkedAndReadBackFromTheServer() throws Exception {
		login("100001", "123456");
		final RelateWLTActivity activity = open();
		assertEquals(activity.getString(R.string.please_input_wlt),
				((TextView) activity.findViewById(R.id.hintText)).getText().toString());
		save(activity, "wlt_zhang");
		waitFor(() -> activity.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wlt_zhang", wlt());
		// After a successful save the field is locked against editing.
		assertFalse(activity.findViewById(R.id.wlt_et).isEnabled());

		// 本地没有时从服务器取回，只读显示，可点修改
		CEXContext.getPreference("100001").setPreference(new KeyValuePair(IPreference.KEY_WLT_ACCOUNT, ""));
		RelateWLTActivity again = open();
		EditText field = (EditText) again.findViewById(R.id.wlt_et);
		assertEquals("wlt_zhang", field.getText().toString());
		assertFalse(field.isEnabled());
		// The update button unlocks the field for a new account.
		again.findViewById(R.id.update_btn).performClick();
		assertTrue(field.isEnabled());
	}

	@Test
	public void accountOfAnotherUserIsRefused() throws Exception {
		login("100002", "123456");
		// User 100002 links wlt_zhang first; the toast only signals that its reply has arrived.
		save(open(), "wlt_zhang");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Stops the current connection so the next login is made as 100001.
		CEXContext.getConnectionDirector().stop();
		login("100001", "123456");
		final RelateWLTActivity activity = open();
		save(activity, "wlt_zhang");
		waitFor(() -> activity.getString(R.string.wlt_save_error).equals(popupTitle()));
		// A refused account is not saved locally, so the preference stays empty.
		assertEquals("", wlt());
	}
}
