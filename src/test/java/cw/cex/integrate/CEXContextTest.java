/*
 * Tests CEXContext's per-user preferences, the global config and the monthly mileage and
 * driving-habit data. Each test runs against the server from CexServerTestBase. CEXContext.release
 * drops the objects held in memory, so reading again afterwards shows what was stored. Listeners
 * record events in lists that the assertions compare in order.
 */
package cw.cex.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.carselfservice.global.MyCarUtil;

import cw.cex.logical.CreateConnectiondirector;
import cw.cex.ui.CexServerTestBase;
import cw.cex.ui.util.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CEXContextTest extends CexServerTestBase {
	@Test
	public void preferencesSurviveARestartAndALivePairWritesThrough() {
		IPreference pref = CEXContext.getPreference("100001");
		final List<String> events = new ArrayList<String>();
		pref.addPreferenceListener(new IPreferenceListener() {
			@Override
			public void OnPreferenceChanged(IPreference obj, String[] keys) {
				// Only the first key of each event is recorded, which is enough because each
				// change here touches one key.
				events.add("changed " + keys[0]);
			}

			@Override
			public void OnPreferenceAdded(IPreference obj, String[] keys) {
				events.add("added " + keys[0]);
			}
		});
		// An unset key reads as an empty string, not as null.
		assertEquals("", pref.getPreference(IPreference.KEY_WLT_ACCOUNT).getValue());
		// Setting the value on the pair that was read back raises no listener event, since the
		// expected list has only the two setPreference events.
		pref.getPreference(IPreference.KEY_WLT_ACCOUNT).setValue("wlt01");
		pref.setPreference(new KeyValuePair(IPreference.KEY_WLT_ACCOUNT, "wlt02"));
		// The first setPreference reports the key as added. Repeating it with the same value still
		// reports a change.
		pref.setPreference(new KeyValuePair(IPreference.KEY_WLT_ACCOUNT, "wlt02"));
		assertEquals(Arrays.asList("added " + IPreference.KEY_WLT_ACCOUNT, "changed " + IPreference.KEY_WLT_ACCOUNT), events);

		CEXContext.release();
		// After release the stored value is read back from storage, and another user's preference
		// stays empty.
		assertEquals("wlt02", CEXContext.getPreference("100001").getPreference(IPreference.KEY_WLT_ACCOUNT).getValue());
		assertEquals("", CEXContext.getPreference("100002").getPreference(IPreference.KEY_WLT_ACCOUNT).getValue());
	}

	@Test
	public void usersAreKeptWhereTheInsuranceAppReadsTheDefaultOne() {
		IGlobalConfig config = CEXContext.getGlobalConfig();
		// Before any device is chosen, the current number is "_default_".
		assertEquals("_default_", CEXContext.getCurrentCexNumber());
		assertTrue(config.addDeviceUserName("100001", 1, 1, "13800000000"));
		config.setDefaultDevice("100001");
		// MyCarUtil reads the default device, so the insurance side sees the account chosen here.
		assertEquals("100001", MyCarUtil.getEid(RuntimeEnvironment.getApplication()));

		CEXContext.release();
		config = CEXContext.getGlobalConfig();
		// After release the chosen default device is restored as the current number, together with
		// its auto-login entry, phone number and the port set in CexServerTestBase.
		assertEquals("100001", CEXContext.getCurrentCexNumber());
		assertEquals(Arrays.asList("100001"), config.getAutoLoginUsers());
		assertEquals("13800000000", config.getTelphoneNumber("100001"));
		assertEquals(mServer.getPort(), config.getServerPort());
		config.setAuto_Login("100001", 0);
		// Setting auto-login to 0 takes the user out of the auto-login list.
		assertEquals(0, config.getAutoLoginUsers().size());
	}

	@Test
	public void monthRowsFromTheServerAreSummedAndGraded() throws Exception {
		// One row lies on the day before the requested range and must not be counted.
		mServer.setMileage("100001", "2026-11-30", 500, 50, 300);
		mServer.setMileage("100001", "2026-12-01", 120.5, 10, 90);
		mServer.setMileage("100001", "2026-12-03", 79.5, 6, 45);
		mServer.setHabits("100001", "2026-12-01", new int[] { 1, 2, 0, 0, 0, 1 });
		// The user logs in first, since the month and habit requests below go through the
		// connection.
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector("100001", MD5Tool.md5("123456"));
		final IMileageAndFuelMonth mam = CEXContext.getMileageAndFuelMonth("100001");
		final IDrivingBehaviorOptimization dbo = CEXContext.getDrivingBehaviorOptimization("100001");
		final List<String> changes = new ArrayList<String>();
		mam.addMileageAndFuelMonthListener(new IMileageAndFuelMonthListener() {
			@Override
			public void OnMileageAndFuelMonthChange() {
				changes.add("mileage");
			}
		});
		dbo.addDrivingBehaviorOptimizationListener(new IDrivingBehaviorOptimizationListener() {
			@Override
			public void OnBadDrivingHabitsTimesChange() {
				changes.add("habits");
			}
		});
		// Before any habit data has arrived, the grade is -1.
		assertEquals(-1, dbo.getDrivingBehaviorGrade("2026-12-01", "2026-12-31"));
		mam.requestServerMileageAndFuelMonth("2026-12-01", "2026-12-04");
		dbo.updateBadDrivingHabitsTimes("2026-12-01", "2026-12-04");
		// Both requests answer on their own; waiting for the two listener calls ensures both sets
		// of data are stored before counting.
		waitFor(() -> changes.size() == 2);
		// 每天一行，没开车的日子为 0；11 月 30 日不在所取的范围内
		assertEquals(4, mam.getMileageAndFuelMonth("2026-12-01", "2026-12-31").size());
		// Mileage 120.5 + 79.5 = 200, fuel 10 + 6 = 16, and time 90 + 45 = 135; the row before the
		// range adds nothing.
		assertEquals(200.0, mam.getCountMileage("2026-12-01", "2026-12-31"), 0.001);
		assertEquals(16.0, mam.getCountFuel("2026-12-01", "2026-12-31"), 0.001);
		assertEquals(135, mam.getCountTime("2026-12-01", "2026-12-31"));
		// A range covering only the first two days gives 120.5, because the second day has no
		// driving.
		assertEquals(120.5, mam.getCountMileage("2026-12-01", "2026-12-02"), 0.001);
		// 200 公里 4 次：每百公里 2 次，扣 4 分
		assertEquals(96, dbo.getDrivingBehaviorGrade("2026-12-01", "2026-12-31"));
	}
}
