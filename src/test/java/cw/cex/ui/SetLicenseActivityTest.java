/*
 * Covers submitting a licence plate for user 100001: commit logs in, types the plate and presses
 * commit, and plate reads the locally saved value. An accepted plate closes the screen, is stored
 * on both server and device, and shows as the first row of the car info list. A plate already held
 * by 100002 is refused, and nothing changes on either side.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetLicenseActivityTest extends CexServerTestBase {

	private SetLicenseActivity commit(String plate) throws Exception {
		login("100001", "123456");
		SetLicenseActivity activity = Robolectric.setupActivity(SetLicenseActivity.class);
		((EditText) activity.findViewById(R.id.license_et)).setText(plate);
		activity.findViewById(R.id.commit_btn).performClick();
		return activity;
	}

	private static String plate() {
		return CEXContext.getPreference("100001").getPreference(IPreference.KEY_LICENCE_PLATE_NUM).getValue();
	}

	@Test
	public void acceptedPlateIsSavedAndShownOnTheCarScreen() throws Exception {
		final SetLicenseActivity activity = commit("粤B54321");
		waitFor(() -> activity.isFinishing());
		assertEquals("粤B54321", mServer.getPlate("100001"));
		assertEquals("粤B54321", plate());

		CarInfomActivity car = Robolectric.setupActivity(CarInfomActivity.class);
		// Car info rows are maps, and the plate sits under the key informat.
		Map<?, ?> row = (Map<?, ?>) ((ListView) car.findViewById(R.id.listview01)).getAdapter().getItem(0);
		assertEquals("粤B54321", row.get("informat"));
	}

	@Test
	public void plateOfAnotherAccountIsRefused() throws Exception {
		mServer.setPlate("100002", "粤B12345");
		final SetLicenseActivity activity = commit("粤B12345");
		waitFor(() -> activity.getString(R.string.license_already_used).equals(popupTitle()));
		// On refusal the screen stays open so another plate can be entered.
		assertFalse(activity.isFinishing());
		assertEquals("", plate());
		assertEquals("粤B12345", mServer.getPlate("100002"));
	}
}
