/*
 * Exercises the home screen after a login: monthly figures, driving grade and plate filled from
 * server data, the two-minute sync throttle, the missing-plate redirect, the connection-status
 * line and its re-login icon, the module grid, and the change-user and logout menu. Figures are
 * read from the list adapter's row maps, and status text from TextViews, while waitFor covers
 * answers that arrive on the server's schedule.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.KeyValuePair;
import cw.cex.logical.CEXService;
import cw.cex.ui.locationTrack.StartLocationTrackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CexServerTestBase {

	/** 本月汇总的第 row 行的值 */
	private static String figure(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.mainlistView);
		// Each adapter row is a map, and the displayed value sits under the key MainValue.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("MainValue");
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsPlateMonthFiguresAndGradeFromTheServer() throws Exception {
		// Today's date in the same yyyy-MM-dd form used to seed the server's daily mileage.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		mServer.setPlate("100001", "粤B54321");
		// Worked figures: 120 km and 9 L give 9 / 120 × 100 = 7.50 per fuel unit. Ninety shows as
		// 1 hour 30 minutes, and 120 km over 1.5 h gives 80 km/h.
		mServer.setMileage("100001", today, 120, 9, 90);
		mServer.setHabits("100001", today, new int[] { 1, 1, 0, 0, 0, 0 });
		login("100001", "123456");
		// 上次同步在两分钟以前
		CEXContext.getPreference("100001").setPreference(new KeyValuePair("LastRemoteData", "2000-01-01 00:00:00"));
		// The controller is kept so the same activity can later be paused and resumed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// Waits for both the mileage row and the static DB_GRADE, since they may be filled by
		// separate replies.
		waitFor(() -> "120.00 km".equals(figure(main, 0)) && MainActivity.DB_GRADE == 97);
		assertEquals("9.00 L", figure(main, 1));
		assertEquals("7.50 " + main.getString(R.string.fuel_unit), figure(main, 2));
		assertEquals("1 " + main.getString(R.string.unit_hours) + "  30 " + main.getString(R.string.unit_points), figure(main, 3));
		assertEquals("80 km/h", figure(main, 4));
		assertTrue(text(main, R.id.driverGrade).startsWith("97"));
		assertTrue(text(main, R.id.carchoose).contains("粤B54321"));
		assertTrue(text(main, R.id.ic_connect_text).contains(main.getString(R.string.connect_ok)));

		// 两分钟内再回到主界面不再同步
		mServer.setMileage("100001", today, 200, 15, 120);
		controller.pause().resume();
		// The sleep gives any background reply time to arrive, and idling runs it on the main
		// thread. An unchanged 120.00 km then shows that no second sync happened.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("120.00 km", figure(main, 0));

		main.findViewById(R.id.indicator_ratingbars).performClick();
		follow(main, MainPopGradeActivity.class);
	}

	@Test
	public void withoutPlateTheServerIsAskedThenThePlateMustBeSet() throws Exception {
		login("100001", "123456");
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// With no plate stored, the check idles the main looper 600 ms per pass until the home
		// screen has started another activity.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		follow(main, SetLicenseActivity.class);
	}

	@Test
	public void statusShowsALoginElsewhereAndTheIconLogsInAgain() throws Exception {
		login("100001", "123456");
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The server drops the session as if the account logged in on another device.
		mServer.kick("100001");
		waitFor(() -> text(main, R.id.ic_connect_text).endsWith(main.getString(R.string.main_already_login)));
		main.findViewById(R.id.ic_connect_image).performClick();
		// Tapping the status icon logs in again, and the status text turns back to connected.
		waitFor(() -> text(main, R.id.ic_connect_text).endsWith(main.getString(R.string.connect_ok)));
		assertTrue(mServer.isOnline("100001"));
	}

	@Test
	public void gridOpensTheTrackModule() throws Exception {
		login("100001", "123456");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.myscrollContent);
		// Only one module is listed in the grid, and clicking it opens the track module's entry
		// screen.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(StartLocationTrackActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeUserAndLogout() throws Exception {
		login("100001", "123456");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnBack).performClick();
		// The back button opens a popup menu, whose buttons are reached through the latest popup
		// window's content view.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btnChangeUser).performClick();
		LoginAvtivity login = follow(main, LoginAvtivity.class);
		// Changing user removes 100001 from the auto-login list and disconnects it from the
		// server.
		assertFalse(CEXContext.getGlobalConfig().getAutoLoginUsers().contains("100001"));
		waitFor(() -> !mServer.isOnline("100001"));

		((TextView) login.findViewById(R.id.LOGINPASSWORD)).setText("123456");
		login.findViewById(R.id.loginOK).performClick();
		main = follow(login, MainActivity.class);
		main.findViewById(R.id.btnBack).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btnLogout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing the positive button confirms the logout dialog.
		waitFor(() -> !mServer.isOnline("100001"));
		assertTrue(main.isFinishing());
		// Logging out also stops CEXService and finishes the home screen.
		assertEquals(CEXService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
