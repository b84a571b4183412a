/*
 * Sits between a map screen and the car-coordinate service of the current CEX number. It registers
 * as coordinate and history listener, sends position, real-time and history requests, and turns
 * the answers into calls on the interface set by setIHistoryTrackInterface, which must be set
 * first. The flags isWaitingLocation and isQuerying pair each reply with its request, so
 * unsolicited replies are dropped. The query window is mStartTime plus the spinner's hour count.
 * Switching between position, real-time and history views goes through confirm dialogs shown by
 * id.
 */
package cw.cex.ui.locationTrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.cwits.cex.module.R;

import cw.cex.data.ICarCoordinateReceiver;
import cw.cex.data.IHistoryTrackReceiver;
import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.HistoryTrackData;
import cw.cex.integrate.ICarCoordinate;
import cw.cex.integrate.MileageFuelForDayData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 位置轨迹界面的业务：车辆位置、实时跟踪、历史轨迹查询（时段弹窗、日期时间选择）、
 * 回放结束后的不良驾驶行为明细、最近保存的位置，结果经 ILocationTrackInterface 交给地图界面。
 */
public class LocationTrackManager implements ICarCoordinateReceiver, IHistoryTrackReceiver {
	// 对话框 id，与地图界面的 onCreateDialog 一致
	private static final int NOTICE_TIMEMUSTBEFORE = 5;
	private static final int NOTICE_CHANGGETOCARCOORDINATE = 6;
	private static final int NOTICE_CHANGETOCAR = 8;
	private static final int NOTICE_CHANGETOHISTORY = 9;
	private static final int NOTICE_CHANGETOREATIME = 10;
	/** track_choose_times 各项对应的小时数 */
	private static final int[] TRACK_HOURS = { 1, 2, 4, 8, 12, 24 };
	/** 不良驾驶行为标志 1..6 的名称 */
	private static final int[] BEHAVIOR_NAMES = { R.string.slowdDown, R.string.speedUp, R.string.quickTurn,
			R.string.engineighrotation, R.string.mismatch, R.string.overSpeed };
	/**
	 * SharedPreferences file for the last saved position, keyed by CEX number plus _lat or _lon.
	 */
	private static final String PREFERENCE_NAME = "location_track";
	/**
	 * Format of the query bounds sent to the server, and of converted fix times.
	 */
	private static final String QUERY_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Context mContext;
	private ILocationTrackInterface mTrackInterface;
	private ICarCoordinate mCarCoordinate;
	private String mCexNumber;
	private PopupWindow mTimePop;
	private PopupWindow mDetailPop;
	private TextView mTvDate;
	private TextView mTvTime;
	private Spinner mTimeSpinner;
	private Button mBtnData;
	private ProgressDialog mProgressDialog;
	/**
	 * Start of the history window, kept to whole minutes; the end is never stored, only derived as
	 * start plus the spinner's hours.
	 */
	private Calendar mStartTime;
	/**
	 * True while a one-off position reply is awaited; a non-real-time reply that arrives while it
	 * is false is ignored.
	 */
	private boolean isWaitingLocation;
	/**
	 * True from a history request until its reply; replies that arrive while it is false are
	 * ignored.
	 */
	private boolean isQuerying = false;
	/**
	 * Real-time points received since tracking last started, passed to the screen as the point
	 * index.
	 */
	private int mRealTimeCount = 0;
	/**
	 * Progress bar shown when real-time tracking starts and hidden again by the first real-time
	 * point.
	 */
	private ProgressBar mRealTimeProg;
	/**
	 * Last history summary {distance in km, mean speed, max speed}, reused by showMoreInfo.
	 */
	private float[] mSum;

	public LocationTrackManager(Context context) {
		mContext = context;
		mCexNumber = CEXContext.getCurrentCexNumber();
		mCarCoordinate = CEXContext.getCarCoordinate(mCexNumber);
		// Registered here and again in onResumeMethod; it is removed only in onDistoryMethod.
		mCarCoordinate.addCarCoordinateListener(this);
		// 界面打开时就请求车辆位置，应答到了就标出来
		isWaitingLocation = true;
		// The default window starts one hour before now, truncated to the minute.
		mStartTime = Calendar.getInstance();
		mStartTime.add(Calendar.HOUR_OF_DAY, -1);
		mStartTime.set(Calendar.SECOND, 0);
		mStartTime.set(Calendar.MILLISECOND, 0);
	}

	public void setIHistoryTrackInterface(ILocationTrackInterface trackInterface) {
		mTrackInterface = trackInterface;
	}

	/**
	 * 历史轨迹时段弹窗
	 */
	public void init_pop(Activity activity, View.OnClickListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.history_time_pop, null);
		mTvDate = (TextView) view.findViewById(R.id.e_date);
		mTvTime = (TextView) view.findViewById(R.id.e_time);
		mTimeSpinner = (Spinner) view.findViewById(R.id.timeChoose);
		// The track interface must already be set, because the spinner adapter comes from it.
		mTimeSpinner.setAdapter(mTrackInterface.getTimeAdapter());
		int[] ids = { R.id.e_date, R.id.i_date, R.id.e_time, R.id.i_time, R.id.btnQuery, R.id.btnCancel };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
		// Focusable popup; the transparent background lets a touch outside dismiss it.
		mTimePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mTimePop.setBackgroundDrawable(new ColorDrawable(0));
		mTimePop.setOutsideTouchable(true);
		// Fills the date and time fields now that they exist; before this, showStartTime does
		// nothing.
		showStartTime();
	}

	/**
	 * 地图界面上的按钮都交给界面的 onClick
	 */
	public void initViewaandButton(Activity activity, View.OnClickListener listener) {
		int[] ids = { R.id.btnGetPosition, R.id.btnChoose, R.id.btnRealtime_track, R.id.btnData, R.id.btnStop,
				R.id.btnRew, R.id.btnFf };
		for (int id : ids) {
			activity.findViewById(id).setOnClickListener(listener);
		}
		// Kept so it can be handed to historyTrackFinish and cancle_HistoryTrack.
		mBtnData = (Button) activity.findViewById(R.id.btnData);
	}

	/**
	 * 位置轨迹界面没有主页按钮
	 */
	public void initBtnHome(Activity activity, int layoutId) {
		activity.findViewById(layoutId).findViewById(R.id.btnHome).setVisibility(View.INVISIBLE);
	}

	/**
	 * 回放结束后的不良驾驶行为明细弹窗
	 */
	public void initDetailPopu(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.history_more_info_pop, null);
		mDetailPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mDetailPop.setBackgroundDrawable(new ColorDrawable(0));
		mDetailPop.setOutsideTouchable(true);
	}

	/**
	 * 最近保存的车辆位置 {纬度×1E6, 经度×1E6}，没有时为 {0, 0}
	 */
	public int[] getLastSavedLatLong() {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return new int[] { sp.getInt(mCexNumber + "_lat", 0), sp.getInt(mCexNumber + "_lon", 0) };
	}

	public void setLastSavedLatLong(int latitude, int longitude) {
		// commit writes synchronously, so the values are stored when this returns.
		mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(mCexNumber + "_lat", latitude).putInt(mCexNumber + "_lon", longitude).commit();
	}

	/**
	 * 显示本次轨迹的里程、速度和不良驾驶行为明细
	 */
	public void showMoreInfo(List<MileageFuelForDayData> list, Activity activity) {
		// Nothing happens before initDetailPopu or while the activity is closing.
		if (mDetailPop == null || activity.isFinishing()) {
			return;
		}
		View view = mDetailPop.getContentView();
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		int[] counts = new int[BEHAVIOR_NAMES.length];
		if (list != null) {
			for (MileageFuelForDayData data : list) {
				int flag = data.getDboFlag();
				// Only flags 1..6 count as bad behavior and map to BEHAVIOR_NAMES[flag - 1]; every
				// other flag, including 0, is skipped.
				if (flag < 1 || flag > BEHAVIOR_NAMES.length) {
					continue;
				}
				counts[flag - 1]++;
				HashMap<String, Object> row = new HashMap<String, Object>();
				// These keys go to the adapter from getSimpleAdapter, so they must agree with that
				// adapter's column mapping.
				row.put("1", data.getTime());
				row.put("2", activity.getString(BEHAVIOR_NAMES[flag - 1]));
				row.put("5", (int) speedOf(data));
				row.put("6", (int) data.getDirection());
				row.put("7", (int) data.getAltitude());
				rows.add(row);
			}
		}
		// One behavior_count entry for each behavior that occurred, in flag order, joined by a
		// full-width comma; the text is empty when none occurred.
		StringBuilder countText = new StringBuilder();
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0) {
				if (countText.length() > 0) {
					countText.append("，");
				}
				countText.append(activity.getString(R.string.behavior_count, activity.getString(BEHAVIOR_NAMES[i]),
						counts[i]));
			}
		}
		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		// mSum is set only by a history reply; before the first reply the summary text is left as
		// it was.
		if (mSum != null) {
			tvInfo.setText(activity.getString(R.string.track_summary, mSum[0], mSum[1], mSum[2]));
		}
		((TextView) view.findViewById(R.id.tvInfoCount)).setText(countText);
		((ListView) view.findViewById(R.id.mileagefuel_listViews)).setAdapter(mTrackInterface.getSimpleAdapter(rows));
		// An open popup is only refreshed, not shown a second time.
		if (!mDetailPop.isShowing()) {
			mDetailPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void onPauseMethod() {
		// Pausing only drops the progress dialog; listeners and pending requests stay active.
		dismissProgress();
	}

	public void onResumeMethod() {
		mCarCoordinate.addCarCoordinateListener(this);
	}

	public void onStopMethod() {
		// Only the time popup is closed on stop; the detail popup stays.
		if (mTimePop != null && mTimePop.isShowing()) {
			mTimePop.dismiss();
		}
	}

	/**
	 * 界面销毁：停止回放和实时跟踪，不再接收位置
	 */
	public void onDistoryMethod(Runnable mapRunnable, Runnable realTimeRunnable) {
		// Pending runnables are removed first, so no playback or tracking step runs after
		// teardown.
		Handler handler = mTrackInterface.gethandle();
		if (handler != null) {
			if (mapRunnable != null) {
				handler.removeCallbacks(mapRunnable);
			}
			if (realTimeRunnable != null) {
				handler.removeCallbacks(realTimeRunnable);
			}
		}
		if (mCarCoordinate.isRealTimeTracking()) {
			mCarCoordinate.stopRealTimeTrack();
		}
		// With the listener removed and both flags cleared, a reply already in flight finds
		// nothing waiting.
		mCarCoordinate.removeCarCoordinateListener(this);
		isWaitingLocation = false;
		isQuerying = false;
		dismissProgress();
		if (mTimePop != null && mTimePop.isShowing()) {
			mTimePop.dismiss();
		}
		if (mDetailPop != null && mDetailPop.isShowing()) {
			mDetailPop.dismiss();
		}
	}

	/**
	 * 返回键关闭界面，清理与销毁时相同
	 */
	public void onKeyBackMethod(Runnable mapRunnable, Runnable realTimeRunnable) {
		onDistoryMethod(mapRunnable, realTimeRunnable);
	}

	/**
	 * 查看车辆位置：实时跟踪或历史轨迹显示中时先问是否切换
	 */
	public void btnGetLocation(Activity activity, ILocationTrackInterface trackInterface, Handler handler,
			boolean isHistoryTrackShow, TableRow tableRow) {
		// Real-time tracking is checked before a shown history track, so it decides which confirm
		// dialog appears.
		if (mCarCoordinate.isRealTimeTracking()) {
			trackInterface.dialogShow(NOTICE_CHANGETOCAR);
		} else if (isHistoryTrackShow) {
			trackInterface.dialogShow(NOTICE_CHANGGETOCARCOORDINATE);
		} else {
			requestLocation(activity);
		}
	}

	/**
	 * 按时段弹窗的开始时间和时长查询历史轨迹
	 */
	public void queryHistory(Activity activity, Handler handler, ILocationTrackInterface trackInterface,
			boolean isHistoryTrackShow, ArrayList<HistoryTrackData> historyTrackDatas) {
		Calendar now = Calendar.getInstance();
		// The start must be strictly before now; otherwise the time-must-be-before dialog is shown
		// and nothing is sent.
		if (!mStartTime.before(now)) {
			trackInterface.dialogShow(NOTICE_TIMEMUSTBEFORE);
			return;
		}
		Calendar end = (Calendar) mStartTime.clone();
		// The spinner position picks hours from TRACK_HOURS; with no selection (-1) it falls back
		// to position 0, one hour.
		end.add(Calendar.HOUR_OF_DAY, TRACK_HOURS[Math.max(0, mTimeSpinner.getSelectedItemPosition())]);
		// The end is capped at now: a start of 10:00 with 8 hours, queried at 14:30, asks for
		// 10:00 to 14:30.
		if (end.after(now)) {
			end = now;
		}
		mTimePop.dismiss();
		SimpleDateFormat format = new SimpleDateFormat(QUERY_FORMAT, Locale.getDefault());
		// Set before the request, so a fast reply is not discarded.
		isQuerying = true;
		showProgress(activity);
		mCarCoordinate.requestHistoryTrack(format.format(mStartTime.getTime()), format.format(end.getTime()), this);
	}

	public void btnPop_timeCancle() {
		mTimePop.dismiss();
	}

	/**
	 * 历史轨迹按钮：实时跟踪中先问是否切换；回放中先暂停，再选时段
	 */
	public void btnChoose(Activity activity, ToggleButton togBtnPlay, ILocationTrackInterface trackInterface,
			boolean isHistoryTrackShow) {
		if (mCarCoordinate.isRealTimeTracking()) {
			trackInterface.dialogShow(NOTICE_CHANGETOHISTORY);
			return;
		}
		// Checking the play toggle is how playback is paused here, before the time popup opens.
		if (isHistoryTrackShow && togBtnPlay != null && !togBtnPlay.isChecked()) {
			togBtnPlay.setChecked(true);
		}
		showTimePop(activity);
	}

	/**
	 * 轨迹点列表：回放暂停，列表返回时由界面的 onActivityResult 继续
	 */
	public void btnDataListener(Activity activity, ILocationTrackInterface trackInterface, ToggleButton togBtnPlay,
			int requestCode, ArrayList<HistoryTrackData> historyTrackDatas) {
		if (togBtnPlay != null && !togBtnPlay.isChecked()) {
			togBtnPlay.setChecked(true);
		}
		Intent intent = new Intent(activity, HistoryTrackListActivity.class);
		// History points travel as a parcelable list under the key data; the list screen answers
		// under requestCode to the screen's onActivityResult.
		intent.putParcelableArrayListExtra("data", historyTrackDatas);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 实时跟踪开关：历史轨迹显示中先问是否切换
	 */
	public void btnrealtimetrack(Activity activity, ImageView icon, ProgressBar progressBar, boolean isHistoryTrackShow) {
		// A running track is stopped whether or not a history track is shown.
		if (mCarCoordinate.isRealTimeTracking()) {
			stopRealTime(mTrackInterface);
		} else if (isHistoryTrackShow) {
			mTrackInterface.dialogShow(NOTICE_CHANGETOREATIME);
		} else {
			startRealTime(progressBar, icon);
		}
	}

	public Dialog dataPickerStart(Activity activity) {
		return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Calendar.set(year, month, day) keeps the chosen hour and minute; month is
				// zero-based, as the picker supplies it.
				mStartTime.set(year, month, day);
				showStartTime();
			}
		}, mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH), mStartTime.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 按结束日期选：开始时间随之前移，时长不变
	 */
	public Dialog datePickerEnd(Activity activity) {
		// The initial values come from the end at creation time; the listener recomputes the end,
		// so a later spinner change is taken into account.
		Calendar end = endTime();
		return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar end = endTime();
				end.set(year, month, day);
				setEndTime(end);
			}
		}, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
	}

	public Dialog timePickerStart(Activity activity) {
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// Only hour and minute change; the date and the zero seconds stay as they were.
				mStartTime.set(Calendar.HOUR_OF_DAY, hour);
				mStartTime.set(Calendar.MINUTE, minute);
				showStartTime();
			}
		}, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), true);
	}

	public Dialog timePickerEnd(Activity activity) {
		Calendar end = endTime();
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				Calendar end = endTime();
				end.set(Calendar.HOUR_OF_DAY, hour);
				end.set(Calendar.MINUTE, minute);
				setEndTime(end);
			}
		}, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), true);
	}

	public Dialog noticeTimeMustBefore(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.notify)
				.setMessage(R.string.notice_time_must_before).setPositiveButton(R.string.ok, null).create();
	}

	/**
	 * 历史轨迹显示中查看车辆位置
	 */
	public Dialog notice_trackToCarCoodinate(final Activity activity, final ILocationTrackInterface trackInterface) {
		return confirmDialog(activity, R.string.changetocarcoordinate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The history track and its popup are closed before the position request, so the
				// map shows only the new position.
				trackInterface.cancle_HistoryTrack(mDetailPop, mBtnData);
				requestLocation(activity);
			}
		});
	}

	/**
	 * 实时跟踪中查看车辆位置
	 */
	public Dialog realTimeToCarCoodinate(final Activity activity, final ILocationTrackInterface trackInterface,
			Handler handler) {
		return confirmDialog(activity, R.string.changetocarcoordinate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tracking is stopped before the one-off request, so real-time points no longer
				// reach the map.
				stopRealTime(trackInterface);
				requestLocation(activity);
			}
		});
	}

	/**
	 * 实时跟踪中查询历史轨迹
	 */
	public Dialog changeToHistoryTrack(final Activity activity, final ILocationTrackInterface trackInterface) {
		return confirmDialog(activity, R.string.changeToHistory, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopRealTime(trackInterface);
				showTimePop(activity);
			}
		});
	}

	/**
	 * 历史轨迹显示中开始实时跟踪
	 */
	public Dialog changeToRealtime(Activity activity, final ProgressBar progressBar, final ImageView icon) {
		return confirmDialog(activity, R.string.changeToRealTime, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTrackInterface.cancle_HistoryTrack(mDetailPop, mBtnData);
				startRealTime(progressBar, icon);
			}
		});
	}

	/**
	 * 服务器返回或推送的车辆位置
	 */
	@Override
	public void OnReceivedCarCoordinate(CarCoordinate coordinate, boolean isRealTime) {
		// Replies that arrive before setIHistoryTrackInterface are dropped.
		if (mTrackInterface == null) {
			return;
		}
		if (isRealTime) {
			// Null points, and points that arrive after tracking stopped, are ignored and not
			// counted.
			if (coordinate == null || !mCarCoordinate.isRealTimeTracking()) {
				return;
			}
			// Counted before the call, so the first point of a session is passed as 1.
			mRealTimeCount++;
			if (mRealTimeProg != null) {
				mRealTimeProg.setVisibility(View.INVISIBLE);
			}
			mTrackInterface.carCoodinateChanage(coordinate, locationMessage(coordinate), mRealTimeCount, true,
					timeText(coordinate.getTime()));
		} else if (isWaitingLocation) {
			// Cleared first, so a duplicate reply is ignored; a null coordinate means the position
			// could not be obtained.
			isWaitingLocation = false;
			dismissProgress();
			if (coordinate == null) {
				notifyMessage(R.string.location_fail);
			} else {
				mTrackInterface.carCoodinateChanage(coordinate, locationMessage(coordinate), 1, false,
						timeText(coordinate.getTime()));
			}
		}
	}

	/**
	 * 服务器返回的历史轨迹：统计里程、速度和各类不良驾驶行为后交给界面
	 */
	@Override
	public void OnReceivedHistoryTrack(ArrayList<MileageFuelForDayData> datas) {
		// A reply with no query pending, such as one after teardown, is ignored.
		if (!isQuerying || mTrackInterface == null) {
			return;
		}
		isQuerying = false;
		dismissProgress();
		// Null means the query failed, while an empty list is a valid result with all-zero totals.
		if (datas == null) {
			notifyMessage(R.string.history_query_fail);
			return;
		}
		List<MileageFuelForDayData> badBehaviors = new ArrayList<MileageFuelForDayData>();
		int[] driverData = new int[BEHAVIOR_NAMES.length];
		float distance = 0;
		float speedSum = 0;
		float maxSpeed = 0;
		for (int i = 0; i < datas.size(); i++) {
			MileageFuelForDayData data = datas.get(i);
			int flag = data.getDboFlag();
			if (flag >= 1 && flag <= BEHAVIOR_NAMES.length) {
				badBehaviors.add(data);
				driverData[flag - 1]++;
			}
			// Every point counts toward the mean and max speed, not only the bad-behavior points.
			float speed = speedOf(data);
			speedSum += speed;
			maxSpeed = Math.max(maxSpeed, speed);
			// Distance sums the great-circle legs between consecutive points in list order; a
			// single point gives 0.
			if (i > 0) {
				distance += distanceKm(datas.get(i - 1), data);
			}
		}
		// Speeds 40, 60 and 50 give a mean of 50 and a max of 60; an empty list gives 0 instead of
		// dividing by zero.
		mSum = new float[] { distance, datas.size() == 0 ? 0 : speedSum / datas.size(), maxSpeed };
		// isBack is true when the manager's context is an activity that is already finishing.
		boolean isBack = mContext instanceof Activity && ((Activity) mContext).isFinishing();
		mTrackInterface.historyTrackFinish(datas, badBehaviors, mSum, driverData, isBack, mBtnData);
	}

	private void requestLocation(Activity activity) {
		// Set before the request so a fast reply is accepted; showProgress replaces any dialog
		// already showing.
		isWaitingLocation = true;
		showProgress(activity);
		mCarCoordinate.getCarCoordinate();
	}

	private void startRealTime(ProgressBar progressBar, ImageView icon) {
		// Reset so the first point of this session is numbered 1; the first real-time reply hides
		// the bar again.
		mRealTimeCount = 0;
		mRealTimeProg = progressBar;
		icon.setImageResource(R.drawable.switch_on);
		progressBar.setVisibility(View.VISIBLE);
		mCarCoordinate.startRealTimeTrack();
	}

	private void stopRealTime(ILocationTrackInterface trackInterface) {
		mCarCoordinate.stopRealTimeTrack();
		// The screen is told that tracking ended, with no popup passed.
		trackInterface.cancelReatime_track(null);
	}

	private void showTimePop(Activity activity) {
		// Refreshes the fields in case mStartTime changed while the popup was closed; init_pop
		// must have run first.
		showStartTime();
		mTimePop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private Calendar endTime() {
		// Cloned so that adding hours does not move mStartTime.
		Calendar end = (Calendar) mStartTime.clone();
		end.add(Calendar.HOUR_OF_DAY, TRACK_HOURS[Math.max(0, mTimeSpinner.getSelectedItemPosition())]);
		return end;
	}

	private void setEndTime(Calendar end) {
		// Subtracting the current spinner hours turns the picked end back into a start: an end of
		// 18:00 with 4 hours gives a start of 14:00.
		end.add(Calendar.HOUR_OF_DAY, -TRACK_HOURS[Math.max(0, mTimeSpinner.getSelectedItemPosition())]);
		// The passed calendar itself becomes the new start, so callers must not reuse it.
		mStartTime = end;
		showStartTime();
	}

	private void showStartTime() {
		// Both fields are created together in init_pop, so checking one is enough; earlier calls
		// do nothing.
		if (mTvDate != null) {
			mTvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(mStartTime.getTime()));
			mTvTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mStartTime.getTime()));
		}
	}

	private Dialog confirmDialog(Activity activity, int messageId, DialogInterface.OnClickListener onOk) {
		// Cancel has no listener and only closes the dialog.
		return new AlertDialog.Builder(activity).setTitle(R.string.notify).setMessage(messageId)
				.setPositiveButton(R.string.ok, onOk).setNegativeButton(R.string.cancel, null).create();
	}

	private void showProgress(Activity activity) {
		// Any previous dialog is dismissed first, so at most one is held.
		dismissProgress();
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(activity.getString(R.string.waiting_ing));
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so no activity is held
		// through it.
		mProgressDialog = null;
	}

	private void notifyMessage(int textId) {
		CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, mContext.getString(textId),
				NotifyManager.SHOWTIME_SHORT);
	}

	/** 位置弹框里的速度和方向 */
	private String locationMessage(CarCoordinate coordinate) {
		// The speed is truncated to a whole number.
		return mContext.getString(R.string.location_msg, (int) coordinate.getSpeed(), coordinate.getOrientation());
	}

	/** 定位时间（UTC 的 yyMMddHHmmss）转成本地时间显示 */
	private static String timeText(String utcTime) {
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
		// Parsed as UTC and formatted in the default time zone: a fix at 083000 UTC shows as
		// 16:30:00 on a device at UTC+8.
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = utc.parse(utcTime);
			return new SimpleDateFormat(QUERY_FORMAT, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			// Input that does not parse is shown unchanged.
			return utcTime;
		}
	}

	/** 速度为 0 时用 GPS 速度，与轨迹回放一致 */
	private static float speedOf(MileageFuelForDayData data) {
		return data.getSpeed() == 0 ? data.getGpsSpeed() : data.getSpeed();
	}

	/** 两点间的大圆距离（公里） */
	private static float distanceKm(MileageFuelForDayData from, MileageFuelForDayData to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
		// Haversine formula on degrees converted to radians, with an Earth radius of 6371 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		return (float) (6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
