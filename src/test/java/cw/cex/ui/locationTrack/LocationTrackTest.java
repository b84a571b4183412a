/*
 * Tests the location-track module on its Google map screen. It covers the entry activity choosing
 * which map screen to start, the car position request and its marker, and history queries that
 * draw a track with behaviour markers and list the points. It also covers real-time tracking and
 * the empty-history message. Each test logs in as 100001 in setUp and seeds positions on mServer.
 * openTrackScreen keeps the controller in mController for tearDown. Expected positions pass
 * through china to match the converted coordinates the map holds. Marker titles are local times
 * truncated to whole seconds, because server times carry no milliseconds.
 */
package cw.cex.ui.locationTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cwits.cex.module.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import cw.cex.integrate.MapEngineChooser;
import cw.cex.ui.CexServerTestBase;
import cw.cex.ui.util.Coordinate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackTest extends CexServerTestBase {
	private static final String CEX = "100001";
	private ActivityController<LocationTrackGMActivity> mController;

	@Before
	public void setUp() throws Exception {
		login(CEX, "123456");
	}

	@After
	public void tearDown() {
		// It is null when no screen was opened, or when a test has already destroyed it itself.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	/** 从模块入口打开地图界面 */
	private LocationTrackGMActivity openTrackScreen() {
		// The entry activity only forwards: it starts the map screen and finishes itself.
		StartLocationTrackActivity start = Robolectric.buildActivity(StartLocationTrackActivity.class).setup().get();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertTrue(start.isFinishing());
		mController = Robolectric.buildActivity(LocationTrackGMActivity.class, intent).setup();
		return mController.get();
	}

	private static GoogleMap map(LocationTrackGMActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.MapView02)).getMap();
	}

	private static LatLng china(double lat, double lon) {
		// wgtochina takes longitude first, and its result is read as longitude at index 0 and
		// latitude at index 1. LatLng wants latitude first.
		double[] d = Coordinate.wgtochina(lon, lat);
		return new LatLng(d[1], d[0]);
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// A tolerance of 1e-6 degrees absorbs floating-point error from the conversion.
		assertEquals(expected.latitude, actual.latitude, 1e-6);
		assertEquals(expected.longitude, actual.longitude, 1e-6);
	}

	/**
	 * Returns the first marker with an equal title, or null when none has it yet, which the
	 * waitFor checks rely on.
	 */
	private static Marker markerTitled(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	private static String utc(long time) {
		// The server's time format, in UTC with no milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private static String local(long time) {
		// Uses the device's default zone, as the marker titles and the history seeding do.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** 历史轨迹按钮，再在时段弹窗里点查询（默认最近一小时） */
	private static void queryLastHour(LocationTrackGMActivity activity) {
		activity.findViewById(R.id.btnChoose).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btnQuery).performClick();
		// Pressing query also closes the period popup.
		assertTrue(!pop.isShowing());
	}

	@Test
	public void entryOpensTheScreenOfTheChosenEngine() {
		StartLocationTrackActivity start = Robolectric.buildActivity(StartLocationTrackActivity.class).setup().get();
		assertEquals(LocationTrackGMActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Storing MAP_BAIDU under engine in cex_map_engine makes the entry start the Baidu screen;
		// without it the Google screen is chosen.
		RuntimeEnvironment.getApplication().getSharedPreferences("cex_map_engine", Context.MODE_PRIVATE).edit().putInt("engine", MapEngineChooser.MAP_BAIDU).commit();
		start = Robolectric.buildActivity(StartLocationTrackActivity.class).setup().get();
		assertEquals(LocationTrackBMActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void carPositionIsRequestedAndMarked() throws Exception {
		final long now = System.currentTimeMillis();
		mServer.moveCar(CEX, 22.54, 113.95, 36, 90, utc(now));
		final GoogleMap map = map(openTrackScreen());
		// 打开时就请求位置：标出车辆，标题为本地时间，信息窗显示速度
		waitFor(() -> markerTitled(map, local(now / 1000 * 1000)) != null);
		// Truncating to seconds matches the title: for example, 123456 ms becomes 123000 ms,
		// because the UTC string dropped the 456.
		Marker car = markerTitled(map, local(now / 1000 * 1000));
		assertAt(china(22.54, 113.95), car.getPosition());
		assertEquals(R.drawable.map_mark, car.getIcon().getResourceId());
		assertTrue(car.getSnippet().contains("36"));
		// 车走了，再点车辆位置：标在新位置；老的定位点显示为停车图标
		final long old = now - 3600 * 1000L;
		mServer.moveCar(CEX, 22.60, 114.05, 0, 0, utc(old));
		mController.get().findViewById(R.id.btnGetPosition).performClick();
		waitFor(() -> markerTitled(map, local(old / 1000 * 1000)) != null);
		// The new fix replaces the old car marker rather than adding a second one.
		assertEquals(1, map.getMarkers().size());
		assertAt(china(22.60, 114.05), map.getMarkers().get(0).getPosition());
		// The hour-old fix with speed 0 is drawn with the stop icon.
		assertEquals(R.drawable.map_mark_stop, map.getMarkers().get(0).getIcon().getResourceId());
		// 下次打开、还没有应答时，车辆标在最近保存的位置
		mController.pause().stop().destroy();
		// With the server stopped no reply can arrive, so the marker must come from the saved
		// position. mController is cleared so tearDown does not destroy the screen again.
		mServer.stop();
		mController = null;
		GoogleMap again = map(openTrackScreen());
		assertAt(china(22.60, 114.05), again.getMarkers().get(0).getPosition());
	}

	@Test
	public void historyQueryDrawsTheTrackAndItsBehavioursAndListsThePoints() throws Exception {
		long now = System.currentTimeMillis();
		double[][] points = { { 22.50, 113.90 }, { 22.51, 113.91 }, { 22.52, 113.92 }, { 22.53, 113.93 } };
		int[] flags = { 0, 2, 0, 6 };
		for (int i = 0; i < points.length; i++) {
			// Worked seeding: point i is placed (40 − 10i) minutes ago with speed 50 + i, so i = 1
			// falls 30 minutes ago at 51.
			mServer.addTrackPoint(CEX, local(now - (40 - i * 10) * 60000L), points[i][0], points[i][1], 50 + i, 180, 12,
					flags[i]);
		}
		// 一小时以前的点不在查询时段里
		mServer.addTrackPoint(CEX, local(now - 3 * 3600000L), 22.0, 113.0, 10, 0, 0, 1);
		final LocationTrackGMActivity activity = openTrackScreen();
		final GoogleMap map = map(activity);
		queryLastHour(activity);
		waitFor(() -> !map.getPolylines().isEmpty());
		PolylineOptions line = map.getPolylines().get(0);
		// History tracks are drawn in green, and only the four points inside the last hour are
		// joined.
		assertEquals(Color.GREEN, line.getColor());
		assertEquals(4, line.getPoints().size());
		assertAt(china(22.53, 113.93), line.getPoints().get(3));
		// Flag 2 on the second point gives a speed-up marker, and flag 6 on the fourth gives an
		// over-speed marker.
		assertAt(china(22.51, 113.91), markerTitled(map, activity.getString(R.string.speedUp)).getPosition());
		assertAt(china(22.53, 113.93), markerTitled(map, activity.getString(R.string.overSpeed)).getPosition());
		// Points flagged 0 add no behaviour marker, so only those two remain.
		assertEquals(2, markerList(activity).size());
		// 数据按钮：回放暂停，列表界面显示各点
		activity.findViewById(R.id.btnData).performClick();
		// Opening the data list checks the play toggle, pausing the replay.
		assertTrue(((ToggleButton) activity.findViewById(R.id.togBtnPlay)).isChecked());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		HistoryTrackListActivity list = Robolectric.buildActivity(HistoryTrackListActivity.class, intent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.historyListView);
		assertEquals(4, listView.getAdapter().getCount());
		// Row 1 is the second point, seeded with speed 51.
		TextView speed = (TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.tvSpeed);
		assertEquals("51", speed.getText().toString());
	}

	@Test
	public void realTimeTrackingAddsPointsAsTheServerSendsThem() throws Exception {
		LocationTrackGMActivity activity = openTrackScreen();
		final GoogleMap map = map(activity);
		activity.findViewById(R.id.btnRealtime_track).performClick();
		final long now = System.currentTimeMillis();
		// 服务器收到开始跟踪后才推送：推到第一个点出现为止
		waitFor(() -> {
			// Pushes the position again on every poll, since pushes sent before tracking starts
			// are not drawn.
			mServer.moveCar(CEX, 22.54, 113.95, 30, 0, utc(now));
			return markerTitled(map, local(now / 1000 * 1000)) != null;
		});
		mServer.moveCar(CEX, 22.55, 113.96, 40, 0, utc(now + 5000));
		waitFor(() -> markerTitled(map, local(now / 1000 * 1000 + 5000)) != null);
		// The newest polyline must run from the first pushed point to the latest one.
		List<LatLng> line = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
		// Real-time track lines are drawn in red.
		assertEquals(Color.RED, map.getPolylines().get(0).getColor());
		assertAt(china(22.54, 113.95), line.get(0));
		assertAt(china(22.55, 113.96), line.get(line.size() - 1));
		// Only one car marker remains, moved to the latest point.
		assertEquals(1, map.getMarkers().size());
		// 再点一次停止跟踪：之后推送的点不再画
		activity.findViewById(R.id.btnRealtime_track).performClick();
		int lines = map.getPolylines().size();
		mServer.moveCar(CEX, 22.56, 113.97, 40, 0, utc(now + 10000));
		// The sleep gives a push time to arrive and idling would draw it, so an unchanged line
		// count shows it was ignored.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lines, map.getPolylines().size());
	}

	@Test
	public void emptyHistoryShowsItsMessage() throws Exception {
		final LocationTrackGMActivity activity = openTrackScreen();
		queryLastHour(activity);
		// An empty history answer only shows a toast and draws no track or behaviour markers.
		waitFor(() -> activity.getString(R.string.no_historyData).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map(activity).getPolylines().isEmpty());
		assertTrue(markerList(activity).isEmpty());
	}

	/** 不良驾驶行为的标记（车辆图标以外的） */
	private static List<Marker> markerList(LocationTrackGMActivity activity) {
		// Filtering on the two car icons leaves only the behaviour markers.
		List<Marker> result = new ArrayList<Marker>();
		for (Marker marker : map(activity).getMarkers()) {
			if (marker.getIcon().getResourceId() != R.drawable.map_mark
					&& marker.getIcon().getResourceId() != R.drawable.map_mark_stop) {
				result.add(marker);
			}
		}
		return result;
	}
}
