/*
 * Keeps per-day bad-driving counts for one CEX number and scores a date range from them. A refresh
 * asks the connection for data and passes this object as the receiver. The reply arrives in
 * OnReceivedBadDrivingHabits, which upserts the rows into dbo.db and then notifies listeners.
 * Reads and writes each open and close their own handle under this object's lock, and the grade
 * combines the stored counts with the range's mileage.
 */
package cw.cex.integrate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cw.cex.data.IBadDrivingHabitsReceiver;
import cw.cex.data.IProtocolHelper;

import java.util.ArrayList;

/**
 * 驾驶行为：每日不良驾驶习惯次数（从服务器取来存进 dbo.db）与日期段内的评分。
 * 评分 = 100 − 每百公里不良驾驶次数 × 2（里程不足 100 公里按 100 公里算），最低 0 分。
 */
public class DrivingBehaviorOptimization implements IDrivingBehaviorOptimization, IBadDrivingHabitsReceiver {
	private final String mCexNumber;
	private final ArrayList<IDrivingBehaviorOptimizationListener> mListeners = new ArrayList<IDrivingBehaviorOptimizationListener>();

	DrivingBehaviorOptimization(String cexNumber) {
		mCexNumber = cexNumber;
	}

	@Override
	public int getDrivingBehaviorGrade(String from, String to) {
		ArrayList<BadDrivingHabitsDataTimes> list = getBadDrivingHabitsTimesList(from, to);
		if (list.size() == 0) {
			return -1;
		}
		int times = 0;
		for (BadDrivingHabitsDataTimes data : list) {
			times += data.getTotalTimes();
		}
		// Mileage below 100 km is raised to 100 km, so a short distance cannot inflate the per-100
		// km rate.
		double mileage = Math.max(100, CEXContext.getMileageAndFuelMonth(mCexNumber).getCountMileage(from, to));
		// Example: 15 events over 250 km gives 15*100/250*2 = 12, so the grade is 88. 15 events
		// over 30 km counts as 100 km, which gives 30 and a grade of 70.
		int grade = (int) Math.round(100 - times * 100 / mileage * 2);
		return Math.max(0, grade);
	}

	@Override
	public synchronized ArrayList<BadDrivingHabitsDataTimes> getBadDrivingHabitsTimesList(String from, String to) {
		ArrayList<BadDrivingHabitsDataTimes> list = new ArrayList<BadDrivingHabitsDataTimes>();
		SQLiteDatabase db = DboDatabase.open(mCexNumber);
		if (db == null) {
			return list;
		}
		try {
			// Dates are compared as text, so BETWEEN includes both ends and follows calendar order
			// only for zero-padded dates.
			Cursor cursor = db.rawQuery("select date, slowdown, speedup, quickturn, highrotation, mismatch, overspeed"
					+ " from BadDrivingHabits where date between ? and ? order by date", new String[] { from, to });
			try {
				while (cursor.moveToNext()) {
					BadDrivingHabitsDataTimes data = new BadDrivingHabitsDataTimes();
					data.setDate(cursor.getString(0));
					// The column index equals the habit flag, so the select order of the count
					// columns fixes which flag each count lands in.
					for (int flag = 1; flag <= BadDrivingHabitsDataTimes.HABIT_COUNT; flag++) {
						data.setTimes(flag, cursor.getInt(flag));
					}
					list.add(data);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Passing this as the receiver routes the server reply back to OnReceivedBadDrivingHabits.
	 */
	@Override
	public void updateBadDrivingHabitsTimes(String from, String to) {
		((IProtocolHelper) CEXContext.getConnectionDirector(mCexNumber)).requestBadDrivingHabits(from, to, this);
	}

	/** 服务器的每日次数：存入（同一天的覆盖），再告诉监听者 */
	@Override
	public void OnReceivedBadDrivingHabits(ArrayList<BadDrivingHabitsDataTimes> datas) {
		if (datas == null) {
			return;
		}
		synchronized (this) {
			SQLiteDatabase db = DboDatabase.open(mCexNumber);
			if (db == null) {
				return;
			}
			try {
				for (BadDrivingHabitsDataTimes data : datas) {
					// The date primary key makes insert or replace overwrite a day that is already
					// stored.
					db.execSQL("insert or replace into BadDrivingHabits(date, slowdown, speedup, quickturn, highrotation,"
							+ " mismatch, overspeed) values(?,?,?,?,?,?,?)", new Object[] { data.getDate(),
							data.getTimes(1), data.getTimes(2), data.getTimes(3), data.getTimes(4), data.getTimes(5),
							data.getTimes(6) });
				}
			} finally {
				db.close();
			}
		}
		ArrayList<IDrivingBehaviorOptimizationListener> listeners;
		synchronized (this) {
			// Listeners are copied under the lock and called outside it, on the thread that
			// delivered the data, so a callback may add or remove listeners without disturbing the
			// loop.
			listeners = new ArrayList<IDrivingBehaviorOptimizationListener>(mListeners);
		}
		for (IDrivingBehaviorOptimizationListener listener : listeners) {
			listener.OnBadDrivingHabitsTimesChange();
		}
	}

	@Override
	public synchronized void addDrivingBehaviorOptimizationListener(IDrivingBehaviorOptimizationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeDrivingBehaviorOptimizationListener(IDrivingBehaviorOptimizationListener listener) {
		mListeners.remove(listener);
	}
}
