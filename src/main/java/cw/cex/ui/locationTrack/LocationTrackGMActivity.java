/*
 * Shows a vehicle's position, a live track and a replayable history track on a Google map, with
 * LocationTrackManager handling queries, popups and dialogs and calling back into the activity
 * through ILocationTrackInterface. History data arrives in historyTrackFinish and is turned into
 * parallel point arrays and per-point details. A background thread then walks those points and
 * posts one marker update per step to the shared static Handler, waiting sleepNum*100 ms between
 * steps. Play, pause, stop and speed buttons and activity results steer that thread through
 * isStop, sleepNum and notify on the thread object, while carCoodinateChanage collects live fixes
 * and redraws a marker or a red polyline.
 */
package cw.cex.ui.locationTrack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cwits.cex.module.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.HistoryTrackData;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.MileageFuelForDayData;
import cw.cex.ui.util.Coordinate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocationTrackGMActivity extends FragmentActivity implements android.view.View.OnClickListener,
	ILocationTrackInterface, GoogleMap.OnMarkerClickListener
{
	/**
	 * Keys of the row maps given to getSimpleAdapter; each one names a TextView column of the
	 * mileage and fuel list row.
	 */
	private static final String FIVTH_COLUMN = "5";
	private static final String FIRST_COLUMN = "1";
	private static final String SECOND_COLUMN = "2";
	private static final String SIXTH_COLUMN = "6";
	private static final String SEVENTH_COLUMN = "7";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; the NOTICE ids can also
	 * arrive through dialogShow.
	 */
	private static final int DATEPICKER_START = 1;
	private static final int DATEPICKER_END = 2;
	private static final int TIMEPICKER_START = 3;
	private static final int TIMEPICKER_END = 4;
	/**
	 * Result codes checked in onActivityResult when the data list screen started through
	 * btnDataListener returns.
	 */
	private static final int RESULT_PALY = 10;
	private static final int RESULT_BACK = 11;
	private static final int NOTICE_TIMEMUSTBEFORE = 5;
	private static final int NOTICE_CHANGGETOCARCOORDINATE = 6;
	private static final int NOTICE_CHANGETOHISTORY = 9;
	private static final int NOTICE_CHANGETOREATIME = 10;
	private static final int NOTICE_CHANGETOCAR = 8;

	private ImageButton btnBack;
	/**
	 * Points being replayed, chosen in showHistoryTrack from one of the two arrays below; their
	 * indexes match historyTrackDatas one to one.
	 */
	private LatLng[] trackPointArr;
	/**
	 * History points after Coordinate.wgtochina, used on the normal map type; the satellite array
	 * holds the same fixes unconverted.
	 */
	private LatLng[] pointArrMapMode;
	private LatLng[] pointArrSatelliteMode;
	/**
	 * The same pairing for live fixes, rebuilt from the whole list on every getCarCoordinateList
	 * call.
	 */
	private LatLng[] carArrMapMode;
	private LatLng[] carArrSatelliteMode;
	private IStatistics iStatistics;
	private LocationTrackManager historyManager;
	private TextView tvShow;// 显示速度X倍
	private Thread thread;// 供线程包围
	private ToggleButton togBtn;
	private TableRow tableRowControl;
	private ToggleButton togBtnPlay;
	private Dialog dialog;
	private Runnable realTiemMap_runnable;
	private int sleepNum;// 控制历史轨迹下个点的显示（休眠时间）
	/**
	 * sleepTag keeps the chosen step, between 2 and 10, so that a resume can restore sleepNum
	 * after a pause has overwritten it.
	 */
	private int sleepTag;// 历史轨迹步值标签
	private int showSleep;// 速度X倍
	private List<MileageFuelForDayData> historyDatas;
	private ProgressBar realTimeTrackProg;
	/**
	 * The single marker moved along during replay; the previous one is removed before each new one
	 * is added.
	 */
	private Marker historyMarker;
	private ArrayList<HistoryTrackData> historyTrackDatas;
	private ImageView ic_realTime_track;
	private Runnable updateRunnable;
	private Runnable map_runnable;
	private GoogleMap gmap;
	/**
	 * True once playback has ended or been stopped. The replay thread then skips its waits, and
	 * the play toggle restarts from the first point instead of resuming.
	 */
	private boolean isStop = false;
	/**
	 * Static, and set to null in onDestroy and on back; after that the replay thread and its
	 * runnables stop posting to it.
	 */
	private static Handler mHandler;
	private boolean isHistoryTrackShow = false; // 历史轨迹是否展示了
	/**
	 * carLocationDataList mirrors the last list given to getCarCoordinateList, while
	 * locationPointList grows by one copy per live fix and is not cleared here.
	 */
	private List<CarCoordinate> carLocationDataList;
	private List<CarCoordinate> locationPointList = null;

	private LatLng mGeoPoint; // 用于标识当前位置的经纬度
	private LatLng mNewGeoPotint;

	/**
	 * Whether the latest fix is under ten minutes old; it picks the moving or the stopped marker
	 * icon.
	 */
	boolean isNewPos = false;
	private Marker locationMarker = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The manager must exist before inni runs, because inni hands it this activity for popups,
		// views and the home button.
		historyManager = new LocationTrackManager(this);
		historyManager.setIHistoryTrackInterface(this);
		setContentView(R.layout.historytrack);

		CEXContext.getCarCoordinate(CEXContext.getCurrentCexNumber()).getCarCoordinate();
		inni();

	}

	private void inni()
	{
		historyTrackDatas = new ArrayList<HistoryTrackData>();
		historyDatas = new ArrayList<MileageFuelForDayData>();
		historyManager.init_pop(this, this);
		tvShow = (TextView) findViewById(R.id.tvShow);
		tvShow.setShadowLayer(3, 3, 3, Color.GRAY);
		historyManager.initViewaandButton(this, this);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		carLocationDataList = new ArrayList<CarCoordinate>();
		locationPointList = new ArrayList<CarCoordinate>();
		realTimeTrackProg = (ProgressBar) findViewById(R.id.realTrackProg);
		realTimeTrackProg.setVisibility(View.INVISIBLE);
		ic_realTime_track = (ImageView) findViewById(R.id.ic_realTime_track);
		historyManager.initBtnHome(this, R.id.historytrack_google_linear);
		TextView tv_title = (TextView) findViewById(R.id.TextTitle);
		tv_title.setText(getResources().getString(R.string.parking_track));

		gmap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapView02))
			.getMap();
		// Default longitude and latitude, in that order, used unless a saved position exists; the
		// info-window texts are kept only for this default case.
		double[] d = { 113.941117, 22.55585 };
		int[] lastPoint = this.historyManager.getLastSavedLatLong();
		String msg = getString(R.string.location_ok);
		String title = getString(R.string.morenweizhi);
		// The saved point is stored as integer micro-degrees with latitude first, e.g. 31234567
		// becomes 31.234567. Both values must be nonzero, so a saved value of exactly 0 on either
		// axis counts as missing.
		if (lastPoint[0] != 0 && lastPoint[1] != 0)
		{
			d[1] = (double) lastPoint[0] / 1E6;
			d[0] = (double) lastPoint[1] / 1E6;
			msg = "";
			title = "";
		}

		// mGeoPoint keeps the unconverted point, while the camera and marker use the converted
		// one; wgtochina takes longitude then latitude and returns them in that same order.
		mGeoPoint = new LatLng(d[1], d[0]);
		double[] doub = Coordinate.wgtochina(d[0], d[1]);
		this.mNewGeoPotint = new LatLng(doub[1], doub[0]);

		MapsInitializer.initialize(this);
		if (gmap != null)
		{
			gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(mNewGeoPotint, 12.0f));
			gmap.setInfoWindowAdapter(new CarInfoAdapter());
			gmap.setOnMarkerClickListener(this);
			// With a saved point both texts are empty, so showCarIcon adds the marker without
			// opening its info window.
			showCarIcon(mNewGeoPotint, msg, title);

			final View mapView = getSupportFragmentManager().findFragmentById(R.id.MapView02)
				.getView();
			// The layout listener unregisters itself on its first call, so it runs only once.
			if (mapView.getViewTreeObserver().isAlive())
			{
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						public void onGlobalLayout()
						{
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
			}
		}
		// A step of 6 means 600 ms between points, shown as 3X; initTog sets the same values
		// again.
		sleepNum = 6;// 控制历史轨迹下个点的显示（休眠时间）
		sleepTag = sleepNum;
		showSleep = 3;
		tvShow.setText(showSleep + getString(R.string.X));
		initTog();
		mHandler = new Handler();
		// Posted by the replay thread after its last point. On a natural end it marks playback
		// stopped and opens the details; after a stop press the details were already shown.
		// Checking the play toggle shows the play icon and sets sleepNum to the pause value.
		updateRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (isStop == false) // 判断是否點擊了停止按鈕
				{
					isStop = true;
					historyManager.showMoreInfo(historyDatas, LocationTrackGMActivity.this);
				}
				togBtnPlay.setChecked(true); // 最后按钮为暂停状态
			}
		};

		// Statistics hooks used by onPause and onResume, where they run after the framework call
		// and after the manager's own hooks.
		iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
		// 设置pop的item
		historyManager.initDetailPopu(this);
	}

	protected void onPause()
	{

		historyManager.onPauseMethod();
		super.onPause();
		iStatistics.setOnPause(this);
	}

	protected void onResume()
	{

		historyManager.onResumeMethod();
		super.onResume();
		iStatistics.setOnResume(this);
	}

	protected void onStop()
	{

		historyManager.onStopMethod();
		super.onStop();
	}

	protected void onDestroy()
	{

		// Stops the manager's runnables, then the replay thread and any queued marker or finish
		// step. Only after that is the static handler dropped, so nothing is posted afterwards.
		historyManager.onDistoryMethod(map_runnable, realTiemMap_runnable);
		stopPlayback();
		if (mHandler != null)
		{
			// 取消updateRunnable所有更新
			if (updateRunnable != null)
			{
				mHandler.removeCallbacks(updateRunnable);
			}
		}
		mHandler = null;
		if (togBtn != null)
		{
			// Unchecking the map type toggle fires its listener if it was checked, which switches
			// the map back to the normal type.
			togBtn.setChecked(false);
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{

		// Dispatches on view id. The date and time views open only the start pickers;
		// DATEPICKER_END and TIMEPICKER_END are not opened from here.
		int viewId = v.getId();
		// 查看地址
		if (viewId == R.id.btnGetPosition)
		{
			// isHistoryTrackShow is passed by value, so the manager sees a snapshot and can change
			// the activity's state only through the callbacks below.
			historyManager.btnGetLocation(this, this, mHandler, isHistoryTrackShow, tableRowControl);
			// 回退
		}
		else if (viewId == R.id.btnBack)
		{
			finish();
			// 回到主页面
		}
		else if (viewId == R.id.btnHome)
		{
			// 开始日期
		}
		else if (viewId == R.id.e_date || viewId == R.id.i_date)
		{
			showDialog(DATEPICKER_START);
			// 开始时间
		}
		else if (viewId == R.id.e_time || viewId == R.id.i_time)
		{
			showDialog(TIMEPICKER_START);
			// 查询历史轨迹
		}
		else if (viewId == R.id.btnQuery)
		{
			historyManager.queryHistory(this, mHandler, this, isHistoryTrackShow, historyTrackDatas);
			// 取消pop按钮
		}
		else if (viewId == R.id.btnCancel)
		{
			historyManager.btnPop_timeCancle();
			// 选择按钮
		}
		else if (viewId == R.id.btnChoose)
		{
			historyManager.btnChoose(this, togBtnPlay, this, isHistoryTrackShow);
			// 显示数据列表按钮
		}
		else if (viewId == R.id.btnData)
		{
			historyManager.btnDataListener(this, this, togBtnPlay, RESULT_PALY, historyTrackDatas);
			// 停止按钮
		}
		else if (viewId == R.id.btnStop)
		{
			// Stop: with isStop set, the replay thread skips its remaining waits, so each
			// remaining point replaces the queued runnable and the loop reaches its end at once.
			// The notify wakes a thread that is waiting now. The final updateRunnable then finds
			// isStop true and does not show the details a second time.
			isStop = true;
			togBtnPlay.setChecked(true);
			MapsInitializer.initialize(this);
			if (gmap != null)
			{
				gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointArrSatelliteMode[pointArrSatelliteMode.length - 1],
					10));
				synchronized (thread)
				{
					thread.notify();
				}
				historyManager.showMoreInfo(historyDatas, this);
			}
			// 快退按钮
		}
		else if (viewId == R.id.btnRew)
		{
			// Slower: the step grows by 2 up to 10 while the shown factor falls, e.g. 6 (600 ms,
			// 3X) to 8 (2X) to 10 (1X), where the guard blocks further presses.
			if (sleepTag < 10)
			{
				sleepNum += 2; // 数值越大跑的越慢
				sleepTag += 2;
				showSleep--;
				tvShow.setText(showSleep + getString(R.string.X));
			}
			// 快进按钮
		}
		else if (viewId == R.id.btnFf)
		{
			// Faster: the step shrinks by 2 down to 2, e.g. 6 to 4 (4X) to 2 (5X, 200 ms). While
			// paused, sleepNum is 99999 and changes to it are discarded, because resume copies
			// sleepTag.
			if (sleepTag > 2)
			{
				sleepNum -= 2;
				sleepTag -= 2;
				showSleep++;
				tvShow.setText(showSleep + getString(R.string.X));
			}
			// 实时轨迹按钮
		}
		else if (viewId == R.id.btnRealtime_track)
		{
			historyManager.btnrealtimetrack(this, ic_realTime_track, realTimeTrackProg,
				isHistoryTrackShow);

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only the result code is checked; the request code and the intent are ignored.
		switch (resultCode)
		{

			// Back from the data list with a play request. If the toggle was checked, unchecking
			// it fires its listener, and because isStop is true the listener replays from the
			// first point. This relies on historyTrackFinish having assigned tableRowControl and
			// togBtnPlay.
			case RESULT_PALY:
				isStop = true;
				tableRowControl.setVisibility(View.VISIBLE);
				togBtnPlay.setChecked(false);
				isHistoryTrackShow = true;
				break;
			case RESULT_BACK:
				// A plain return while playback was running: unchecking resumes the waiting thread
				// at its current point.
				if (isStop == false)
				{
					togBtnPlay.setChecked(false);
				}
				break;

		}
	}

	protected Dialog onCreateDialog(int id)
	{

		// Each dialog is built through the manager and also kept in the dialog field, so an
		// unlisted id returns the most recently built dialog.
		switch (id)
		{
		// 开始日期dialog
			case DATEPICKER_START:
				dialog = historyManager.dataPickerStart(this);
				break;
			// 结束日期dialog
			case DATEPICKER_END:
				dialog = historyManager.datePickerEnd(this);
				break;
			// 开始时间dialog
			case TIMEPICKER_START:
				dialog = historyManager.timePickerStart(this);
				break;
			// 结束时间dialog
			case TIMEPICKER_END:
				dialog = historyManager.timePickerEnd(this);
				break;
			// 时间提醒dialog
			case NOTICE_TIMEMUSTBEFORE:
				dialog = historyManager.noticeTimeMustBefore(this);
				break;
			// 从历史轨迹转到实时轨迹
			case NOTICE_CHANGGETOCARCOORDINATE:
				dialog = historyManager.notice_trackToCarCoodinate(this, this);
				break;
			// 从实时轨迹转换到车辆当前位置
			case NOTICE_CHANGETOCAR:
				dialog = historyManager.realTimeToCarCoodinate(this, this, mHandler);
				break;
			case NOTICE_CHANGETOHISTORY:
				dialog = historyManager.changeToHistoryTrack(this, this);
				break;
			case NOTICE_CHANGETOREATIME:
				dialog = historyManager.changeToRealtime(this, realTimeTrackProg, ic_realTime_track);
				break;
		}

		return dialog;

	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{

		super.onPrepareDialog(id, dialog);
	}

	public void showHistoryTrack()
	{

		// The normal map type replays converted points and satellite replays raw ones. If the
		// preferred array is empty the other branch is tried, and with both empty trackPointArr
		// keeps its earlier value.
		if ((gmap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) == false && pointArrMapMode != null && pointArrMapMode.length > 0)
		{
			trackPointArr = pointArrMapMode;
		}
		else if (pointArrSatelliteMode != null && pointArrSatelliteMode.length > 0)

		{
			trackPointArr = pointArrSatelliteMode;
		}

		if (gmap != null)
		{
			// Clearing also removes behaviour and live markers, so callers redraw behaviour
			// markers afterwards. The green polyline is built from pointArrMapMode whatever the
			// map type.
			gmap.clear();
			gmap.addPolyline(new PolylineOptions().add(pointArrMapMode)
				.width(5)
				.color(Color.GREEN)
				.geodesic(true));
		}

		// Any earlier replay thread is retired first, so only one thread walks the points at a
		// time.
		stopPlayback();
		// The replay thread uses itself as the monitor for its timed wait; the stop, pause and
		// resume code wake it with notify on that same object.
		thread = new Thread()
		{

			public void run()
			{

				// 判断数组是否为空
				if (trackPointArr == null || trackPointArr.length == 0)
				{
					return;
				}
				// 显示每个位置的间隔
				for (int i = 0; i < trackPointArr.length; i++)
				{
					// Exits once stopPlayback or a newer showHistoryTrack has replaced the thread
					// field.
					if (thread != this)
					{
						return;
					}
					// The index is copied to a final local because the runnable runs later, on the
					// handler's thread.
					final int index = i;

					// 将trackPointArr数组内的第i个点传递到handler中

					if (mHandler != null && map_runnable != null)
					{
						mHandler.removeCallbacks(map_runnable);
					}
					map_runnable = new Runnable()
					{
						public void run()
						{

							// Title and snippet come from historyTrackDatas at the same index, so
							// that list must be as long as trackPointArr; the snippet is speed,
							// then direction, between fixed resource strings.
							LatLng point = new LatLng(trackPointArr[index].latitude,
								trackPointArr[index].longitude);

							String msg = null;
							String title = null;
							title = historyTrackDatas.get(index).getTrackTime();

							float direction = historyTrackDatas.get(index).getTrackDirection();
							int speed = (int) historyTrackDatas.get(index).getTrackSpeed();
							msg = getString(R.string.history_speed) + speed
								+ getString(R.string.history_direction) + direction
								+ getString(R.string.history_limit);

							// Both branches do the same work: move the camera to the point at zoom
							// 13, replace the single history marker and open its info window.
							if (index != 0)
							{
								MapsInitializer.initialize(LocationTrackGMActivity.this);
								if (gmap != null)
								{

									gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackPointArr[index],
										13));
									// 清除上一个marker
									if (historyMarker != null)
									{
										historyMarker.remove();
										historyMarker = null;
									}

									// 设置下一个位置的marker
									historyMarker = gmap.addMarker(new MarkerOptions().position(point) // 位置
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark)) // 设置Icon
									.title(title) // 设置title
									.snippet(msg)); // 设置弹出框信息
									historyMarker.showInfoWindow();
								}
							}
							else
							{
								MapsInitializer.initialize(LocationTrackGMActivity.this);
								if (gmap != null)
								{

									gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackPointArr[index],
										13));
									// 清除上一个位置（即第一个位置的marker显示）
									if (historyMarker != null)
									{
										historyMarker.remove();
										historyMarker = null;
									}

									// 设置下一个位置的marker
									historyMarker = gmap.addMarker(new MarkerOptions().position(point) // 位置
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark)) // 设置Icon
									.title(title) // 设置title
									.snippet(msg)); // 设置弹出框信息
									historyMarker.showInfoWindow();
								}
							}

						}
					};

					if (mHandler != null && map_runnable != null)
					{
						mHandler.post(map_runnable);

					}
					synchronized (this)
					{
						try
						{
							// The wait is skipped once playback is stopped or superseded. At the
							// default step of 6 it lasts 600 ms; at the pause value of 99999 it
							// lasts about 10,000 seconds unless a notify ends it early.
							if (isStop == false && thread == this)
							{
								this.wait(sleepNum * 100);
							}

						}
						catch (InterruptedException e)
						{

							e.printStackTrace();
						}
					}

					// 播放结束时执行
					if (i == trackPointArr.length - 1 && thread == this)
					{
						try
						{

							if (mHandler != null)
							{
								mHandler.removeCallbacks(updateRunnable);
								mHandler.post(updateRunnable);
							}
						}
						catch (Exception e)
						{

							e.printStackTrace();
						}
					}
				}
			}

		};
		thread.start();

	}

	/**
	 * Clearing the field before notify lets the woken thread see thread != this and return. Queued
	 * marker and finish runnables are removed so nothing from the old run reaches the map.
	 */
	private void stopPlayback()
	{
		Thread old = thread;
		thread = null;
		if (old != null)
		{
			synchronized (old)
			{
				old.notify();
			}
		}
		if (mHandler != null)
		{
			if (map_runnable != null)
			{
				mHandler.removeCallbacks(map_runnable);
			}
			if (updateRunnable != null)
			{
				mHandler.removeCallbacks(updateRunnable);
			}
		}
	}

	public void showRealTimeCar(int count)
	{

	}

	/**
	 * Ends the live-track display: isStop is set, the progress spinner is hidden and the switch
	 * icon is turned off; a null or hidden popup is left alone.
	 */
	public void cancelReatime_track(PopupWindow pop_time)
	{

		isStop = true;
		realTimeTrackProg.setVisibility(View.INVISIBLE);
		ic_realTime_track.setImageResource(R.drawable.switch_off);
		if (pop_time != null)
		{
			if (pop_time.isShowing())
			{
				pop_time.dismiss();
			}
		}

	}

	/**
	 * Takes down a shown history track: stops replay, clears every map overlay, pauses the toggle,
	 * hides the controls and data button, and marks no track as shown.
	 */
	public void cancle_HistoryTrack(PopupWindow driving_pop, final Button btnData)
	{

		isStop = true;
		stopPlayback();
		gmap.clear();
		togBtnPlay.setChecked(true);
		tableRowControl.setVisibility(View.GONE);
		isHistoryTrackShow = false;
		btnData.setVisibility(View.INVISIBLE);
		findViewById(R.id.track_data_icon).setVisibility(View.INVISIBLE);
		if (driving_pop != null)
		{
			if (driving_pop.isShowing())
			{
				driving_pop.dismiss();
			}
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// On back, the manager's runnables and the finish step are removed and the static handler
		// is dropped before the framework handles the key; later calls to gethandle return null.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			historyManager.onKeyBackMethod(map_runnable, realTiemMap_runnable);
			if (mHandler != null)
			{
				// 取消updateRunnable所有更新
				if (updateRunnable != null)
				{
					mHandler.removeCallbacks(updateRunnable);
				}
			}
			mHandler = null;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showBadBehavior(List<MileageFuelForDayData> tracklist)
	{

		// Each record is converted with wgtochina and marked according to its behaviour flag.
		// Flags 1 to 6 use the titles slowdDown, speedUp, quickTurn, engineighrotation, mismatch
		// and overSpeed, each with its own colour, and other flags add nothing. anchor(0, 0) pins
		// the icon's top-left corner to the point.
		for (int i = 0; i < tracklist.size(); i++)
		{
			double[] d =Coordinate.wgtochina(tracklist.get(i).getLongitude(), tracklist.get(i).getLatitude());
			LatLng GeoPoint = new LatLng(d[1],d[0]);
			if (tracklist.get(i).getDboFlag() == 1)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.blue))
					.title(getResources().getString(R.string.slowdDown))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}
			else if (tracklist.get(i).getDboFlag() == 2)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.red))
					.title(getResources().getString(R.string.speedUp))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}
			else if (tracklist.get(i).getDboFlag() == 3)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.green))
					.title(getResources().getString(R.string.quickTurn))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}
			else if (tracklist.get(i).getDboFlag() == 4)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.cambridge_blue))
					.title(getResources().getString(R.string.engineighrotation))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}
			else if (tracklist.get(i).getDboFlag() == 5)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.purple))
					.title(getResources().getString(R.string.mismatch))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}
			else if (tracklist.get(i).getDboFlag() == 6)
			{
				gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.yellow))
					.title(getResources().getString(R.string.overSpeed))
					.snippet(tracklist.get(i).getTime())
					.position(GeoPoint)
					.anchor(0, 0));
			}

		}
	}

	public void getHistoryTrackPoint(List<MileageFuelForDayData> historyTrackData)
	{

		// Null or empty input returns at once, leaving the previous arrays and details in place.
		if (historyTrackData == null || historyTrackData.size() == 0)
		{
			return;
		}
		pointArrSatelliteMode = new LatLng[historyTrackData.size()];
		pointArrMapMode = new LatLng[historyTrackData.size()];
		// Rebuilds three parallel structures with one entry per record: the details in
		// historyTrackDatas, the converted points and the raw points. The replay runnable indexes
		// all of them by the same i.
		historyTrackDatas.clear();
		for (int i = 0; i < historyTrackData.size(); i++)
		{
			HistoryTrackData mHistoryTrackData = new HistoryTrackData();
			mHistoryTrackData.setTrackTime(historyTrackData.get(i).getTime());
			mHistoryTrackData.setTrackLatitude(historyTrackData.get(i).getLatitude());
			mHistoryTrackData.setTrackLongitude(historyTrackData.get(i).getLongitude());
			// A reported speed of 0 falls back to the GPS speed, so a record with speed 0 and GPS
			// speed 42 shows 42.
			if (historyTrackData.get(i).getSpeed() == 0)
			{
				mHistoryTrackData.setTrackSpeed(historyTrackData.get(i).getGpsSpeed());
			}
			else
			{
				mHistoryTrackData.setTrackSpeed(historyTrackData.get(i).getSpeed());
			}
			mHistoryTrackData.setTrackDirection(historyTrackData.get(i).getDirection());
			mHistoryTrackData.setTrackElevation(historyTrackData.get(i).getAltitude());
			historyTrackDatas.add(mHistoryTrackData);

			double[] d;
			d = Coordinate.wgtochina(historyTrackData.get(i).getLongitude(), historyTrackData.get(i).getLatitude());
			double latitude = d[1];
			double longitude = d[0];
			pointArrMapMode[i] = new LatLng(latitude, longitude);
			pointArrSatelliteMode[i] = new LatLng(historyTrackData.get(i).getLatitude(),
				historyTrackData.get(i).getLongitude());

		}

	}

	public ArrayAdapter<String> getTimeAdapter()
	{

		// Spinner adapter over the track_choose_times string array.
		String[] tlist = getResources().getStringArray(R.array.track_choose_times);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item,
			tlist);
		return adapter;
	}

	// 为历史里程油耗创建新的adapter
	public SimpleAdapter getSimpleAdapter(List<HashMap<String, Object>> list)
	{

		// Maps row keys 1, 2, 5, 6 and 7 to the five text views in the same order; the adapter
		// ignores any other keys in the maps.
		String[] from = {FIRST_COLUMN, SECOND_COLUMN, FIVTH_COLUMN, SIXTH_COLUMN, SEVENTH_COLUMN};
		int[] to = new int[5];
		to[0] = R.id.FirstText_m;
		to[1] = R.id.SecondText_m;
		to[2] = R.id.FifthText_m;
		to[3] = R.id.SixthText_m;
		to[4] = R.id.SeventhText_m;
		return new SimpleAdapter(LocationTrackGMActivity.this, list, R.layout.mileagefuel_list, from, to);
	}

	@Override
	public void getCarCoordinateList(List<CarCoordinate> carCoordinateList)
	{

		// Both arrays are sized from the whole list on every call, so with n live fixes each call
		// converts all n; the last element is the list's last fix.
		carArrSatelliteMode = new LatLng[carCoordinateList.size()];
		carArrMapMode = new LatLng[carCoordinateList.size()];

		carLocationDataList.clear();
		for (int i = 0; i < carCoordinateList.size(); i++)
		{
			CarCoordinate mCarCoordinate = new CarCoordinate();
			mCarCoordinate.setAltitude(carCoordinateList.get(i).getAltitude());
			mCarCoordinate.setLatitude(carCoordinateList.get(i).getLatitude());
			mCarCoordinate.setLongitude(carCoordinateList.get(i).getLongitude());
			mCarCoordinate.setSpeed(carCoordinateList.get(i).getSpeed());
			mCarCoordinate.setOrientation(carCoordinateList.get(i).getOrientation());
			mCarCoordinate.setTime(carCoordinateList.get(i).getTime());
			mCarCoordinate.setPrecision(carCoordinateList.get(i).getPrecision());
			carLocationDataList.add(mCarCoordinate);

			double[] d;
			d = Coordinate.wgtochina(carCoordinateList.get(i).getLongitude(), carCoordinateList.get(i).getLatitude());
			double latitude = d[1];
			double longitude = d[0];

			carArrMapMode[i] = new LatLng(latitude, longitude);
			carArrSatelliteMode[i] = new LatLng(carCoordinateList.get(i).getLatitude(),
				carCoordinateList.get(i).getLongitude());

		}

	}

	@Override
	public void carCoodinateChanage(CarCoordinate carCoordinate, String msg, int count,
		boolean isRealTimeTrack, String strTimeString)
	{

		// The fix time is parsed as yyMMddHHmmss in UTC, and a fix under 600,000 ms old counts as
		// new. For example, a fix 9 minutes old gives 540,000 ms and the moving icon. A parse
		// failure leaves isNewPos at its previous value.
		SimpleDateFormat sdfUTC = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		try
		{

			Date d = sdfUTC.parse(carCoordinate.getTime());
			Date now = new Date();
			// 十分钟以内的位置视为新位置
			isNewPos = ((now.getTime() - d.getTime()) < 10 * 60 * 1000L);
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		// mGeoPoint ends up as the converted point; this raw assignment is overwritten three lines
		// below.
		mGeoPoint = new LatLng(carCoordinate.getLatitude(),
			carCoordinate.getLongitude());
		double[] d = Coordinate.wgtochina(carCoordinate.getLongitude(), carCoordinate.getLatitude());

		mGeoPoint = new LatLng(d[1], d[0]);
		// Saved as truncated integer micro-degrees of the raw WGS-84 point, e.g. 22.55585 becomes
		// 22555850; inni divides by 1E6 and converts it once, like a fresh fix.
		this.historyManager.setLastSavedLatLong((int) (carCoordinate.getLatitude() * 1e6),
			(int) (carCoordinate.getLongitude() * 1e6));
		try
		{
			if (isRealTimeTrack == true)
			{
				// The appended copy is stamped with strTimeString rather than the fix's own time,
				// and the track list grows by one per live fix.
				CarCoordinate mCarCoordinate = new CarCoordinate();
				mCarCoordinate.setLatitude(carCoordinate.getLatitude());
				mCarCoordinate.setLongitude(carCoordinate.getLongitude());
				mCarCoordinate.setAltitude(carCoordinate.getAltitude());
				mCarCoordinate.setOrientation(carCoordinate.getOrientation());
				mCarCoordinate.setPrecision(carCoordinate.getPrecision());
				mCarCoordinate.setTime(strTimeString);
				mCarCoordinate.setSpeed(carCoordinate.getSpeed());
				if (mCarCoordinate != null)
				{
					locationPointList.add(mCarCoordinate);
				}

				if (locationPointList != null && locationPointList.size() > 0)
				{
					// A single fix clears the map and recentres on the newest point while keeping
					// the user's current zoom.
					if (count == 1) // 表示执行单次定位
					{
						CameraPosition camera = gmap.getCameraPosition();
						float zoom = camera.zoom;

						gmap.clear();
						getCarCoordinateList(locationPointList);
						MapsInitializer.initialize(this);
						if (gmap != null)
						{

							gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(carArrMapMode[carArrMapMode.length - 1],
								zoom));
							if (locationMarker != null)
							{
								locationMarker.remove();
								locationMarker = null;
							}
							locationMarker = gmap.addMarker(new MarkerOptions().position(carArrMapMode[carArrMapMode.length - 1]) // 位置
							.title(strTimeString) // 设置title
							.snippet(msg) // 设置弹出框信息
							.icon(BitmapDescriptorFactory.fromResource(isNewPos ? R.drawable.map_mark
								: R.drawable.map_mark_stop)));
							locationMarker.showInfoWindow();

						}

					}
					// Repeated fixes add a red polyline over all points without clearing the map,
					// which needs at least two points; the marker is replaced, so only one stays.
					if (count > 1) // 执行多次定位，即需要画线
					{
						getCarCoordinateList(locationPointList);
						if (carArrMapMode.length > 1)
						{
							gmap.addPolyline(new PolylineOptions().add(carArrMapMode)
								.width(6)
								.color(Color.RED)
								.geodesic(true));
							CameraPosition camera = gmap.getCameraPosition();
							float zoom = camera.zoom;
							MapsInitializer.initialize(this);
							gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(carArrMapMode[carArrMapMode.length - 1],
								zoom));
							if (locationMarker != null)
							{
								locationMarker.remove();
								locationMarker = null;
							}
							locationMarker = gmap.addMarker(new MarkerOptions().position(carArrMapMode[carArrMapMode.length - 1]) // 位置
							.title(strTimeString) // 设置title
							.snippet(msg) // 设置弹出框信息
							.icon(BitmapDescriptorFactory.fromResource(isNewPos ? R.drawable.map_mark
								: R.drawable.map_mark_stop)));
							locationMarker.showInfoWindow();
						}

					}

				}

			}

			else if (mGeoPoint != null)
			{
				// Outside live tracking, the map is cleared and a single marker is placed at the
				// converted point, with an animated move at the current zoom.
				CameraPosition camera = gmap.getCameraPosition();
				float zoom = camera.zoom;

				gmap.clear();
				MapsInitializer.initialize(this);

				gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(mGeoPoint, zoom));
				Marker m = gmap.addMarker(new MarkerOptions().position(mGeoPoint) // 位置
				.title(strTimeString) // 设置title
				.snippet(msg) // 设置弹出框信息
				.icon(BitmapDescriptorFactory.fromResource(isNewPos ? R.drawable.map_mark
					: R.drawable.map_mark_stop)));
				m.showInfoWindow();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void clearOverlay()
	{

		gmap.clear();

	}

	@Override
	public Handler gethandle()
	{

		return mHandler;
	}

	@Override
	public void historyTrackFinish(ArrayList<MileageFuelForDayData> datas,
		List<MileageFuelForDayData> list, float[] sum, int[] driverData, boolean isBack,
		Button btnData)
	{
		// With isBack true nothing happens. For non-empty data the order matters: showHistoryTrack
		// reads the arrays that getHistoryTrackPoint fills, and it clears the map before
		// showBadBehavior draws on it.
		if (isBack == false)
		{
			if (datas.size() != 0)
			{
				isStop = false;
				tableRowControl = (TableRow) findViewById(R.id.tableRowControl);
				tableRowControl.setVisibility(View.VISIBLE);
				initTogBtnPlay();
				togBtnPlay.setChecked(false);
				isHistoryTrackShow = true;
				btnData.setVisibility(View.VISIBLE);
				findViewById(R.id.track_data_icon).setVisibility(View.VISIBLE);
				getHistoryTrackPoint(datas);
				showHistoryTrack();
				showBadBehavior(list);
				// Kept for replays started from the play toggle and for the details shown when
				// playback ends.
				historyDatas = list;

			}
			else
			{
				/** 如果数据为空，取最近保存的经纬度展示 **/
				if (list == null || list.size() == 0)
				{
					// Neither track points nor behaviour records came back, so a short info notice
					// is shown.
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO,
						getString(R.string.no_historyData),
						NotifyManager.SHOWTIME_SHORT);
				}
				// Whether or not a notice was shown, the camera returns to the last known position
				// at zoom 12 and the old replay details are dropped.
				if (mGeoPoint != null)
				{

					MapsInitializer.initialize(LocationTrackGMActivity.this);
					gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(mGeoPoint, 12.0f));
					historyTrackDatas.clear();
				}
			}
		}

	}

	@Override
	public void dialogShow(int id)
	{
		// Lets the manager open dialogs by id through onCreateDialog.
		showDialog(id);
	}

	/**
	 * The toggle is looked up and its listener attached anew on each call, replacing the one from
	 * a previous query.
	 */
	private void initTogBtnPlay()
	{

		// 播放暂停按钮初始化，用togBtnPlay
		togBtnPlay = (ToggleButton) findViewById(R.id.togBtnPlay);
		// 设置按钮背景图片
		togBtnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_pause_selector));

		togBtnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// 按钮状态发生改变时
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// Checked means paused. With sleepNum at 99999, the thread's next wait lasts about
				// 10,000 seconds unless it is woken.
				if (isChecked)
				{
					// 设置按钮背景图片
					togBtnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_play_selector));
					// 将休眠时间改为暂停，当再次播放时，会重新把播放时间赋值给休眠时间
					sleepNum = 99999;
				}
				else
				{

					// 设置按钮背景图片
					togBtnPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_pause_selector));
					// 重新播放
					if (isStop == true)
					{
						// 赋值重新播放的时间
						sleepNum = sleepTag;
						// A stopped or finished playback restarts from the first point, and the
						// behaviour markers are redrawn because showHistoryTrack clears the map.
						isStop = false;

						showHistoryTrack(); // 展示历史轨迹
						showBadBehavior(historyDatas);
					}
					else
					{ // 继续播放
					// 赋值重新播放的时间
						sleepNum = sleepTag;
						// A running playback resumes: notify ends the long pause wait, and the
						// following waits use the restored step.
						if (thread != null)
						{
							synchronized (thread)
							{ // 激活锁的唤醒方法

								thread.notify();
							}
						}
					}
				}
			}

		});

	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{

		// Returning false keeps the map's default marker click behaviour of centring the marker
		// and opening its info window.
		return false;
	}

	/**
	 * msg is used as the marker title and title as its snippet. The info window opens only when
	 * both are non-empty.
	 */
	private void showCarIcon(LatLng GeoPoint, String msg, String title)
	{

		BitmapDescriptor ico = BitmapDescriptorFactory.fromResource(isNewPos ? R.drawable.map_mark
			: R.drawable.map_mark_stop);
		gmap.clear();
		Marker marker = gmap.addMarker(new MarkerOptions().icon(ico) // ico地址
		.position(GeoPoint) // 位置
		.title(msg) // 设置title
		.snippet(title)); // 设置弹出框信息
		if (marker.getTitle().equals("") == false && marker.getSnippet().equals("") == false)
		{
			marker.showInfoWindow();
		}
	}

	private void initTog()
	{

		sleepNum = 6;// 控制历史轨迹下个点的显示（休眠时间）
		sleepTag = sleepNum;
		showSleep = 3;
		tvShow.setText(showSleep + getString(R.string.X));
		togBtn = (ToggleButton) findViewById(R.id.togBtn);

		MapsInitializer.initialize(this);
		if (gmap != null)
		{
			// The toggle mirrors the map type: checked means satellite, and the background shows
			// the mode a press would switch to.
			if (gmap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
			{
				togBtn.setChecked(true);
				togBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_mode));
			}
			else
			{
				togBtn.setChecked(false);
				togBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.satellite_mode));
			}
			togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				// 按钮状态发生改变时
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{

					/**************** 在此添加切换监听 ************************/
					if (isChecked == false)
					{
						gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						// 设置按钮背景图片
						togBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.satellite_mode));
					}
					else
					{
						gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						// 设置按钮背景图片
						togBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_mode));
					}
					/**************** 在此添加切换监听 ************************/
				}
			});
		}

	}

	/**
	 * Both views are inflated once and refilled on each call. Because getInfoWindow returns a
	 * view, the Maps API uses it for the whole window and does not call getInfoContents.
	 */
	class CarInfoAdapter implements GoogleMap.InfoWindowAdapter
	{
		private View mWindow = getLayoutInflater().inflate(R.layout.history_detail_pop, null);

		private View mContent = getLayoutInflater().inflate(R.layout.location_customer_pop, null);

		@Override
		public View getInfoContents(Marker marker)
		{

			render(marker, mContent);
			return mContent;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{

			render(marker, mWindow);
			return mWindow;
		}

		/**
		 * A null title or snippet is shown as empty text, so a reused view does not keep the
		 * previous marker's text.
		 */
		private void render(Marker marker, View view)
		{

			TextView tvTitle = ((TextView) view.findViewById(R.id.tvTitle));
			TextView tvMsg = ((TextView) view.findViewById(R.id.tvMsg));
			String title = marker.getTitle();
			if (title != null)
			{

				SpannableString titleText = new SpannableString(title);
				tvTitle.setText(titleText);

			} else {
                tvTitle.setText("");
            }
			String snippet = marker.getSnippet();
			if (snippet != null)
			{

				SpannableString snippetText = new SpannableString(snippet);
				tvMsg.setText(snippetText);

			} else {
                tvMsg.setText("");
            }
		}
	}

}
