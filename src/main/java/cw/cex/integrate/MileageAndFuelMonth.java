/*
 * Caches per-day mileage, fuel and driving minutes for one CEX number in the MileageAndFuel table
 * of its dbo database, and answers date-range queries from that table. A server request goes out
 * through the connection. The reply comes back to OnReceivedMileageAndFuel, which writes each day
 * and then tells the listeners, who read again through the getters. Each query opens and closes
 * its own database handle, and the object's lock keeps reads and writes from overlapping.
 */
package cw.cex.integrate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cw.cex.data.IMileageAndFuelReceiver;
import cw.cex.data.IProtocolHelper;

import java.util.ArrayList;

/**
 * 每日里程、油耗、驾驶时间：从服务器取来存进 dbo.db，按日期段求和。
 */
public class MileageAndFuelMonth implements IMileageAndFuelMonth, IMileageAndFuelReceiver {
	private final String mCexNumber;
	private final ArrayList<IMileageAndFuelMonthListener> mListeners = new ArrayList<IMileageAndFuelMonthListener>();

	MileageAndFuelMonth(String cexNumber) {
		mCexNumber = cexNumber;
	}

	/**
	 * total() yields 0.0 rather than NULL when no rows match, so an empty range sums to 0, and a
	 * missing database also gives 0. Dates compare as text, which keeps zero-padded year-month-day
	 * strings in calendar order.
	 */
	private double sum(String column, String from, String to) {
		SQLiteDatabase db = DboDatabase.open(mCexNumber);
		if (db == null) {
			return 0;
		}
		try {
			Cursor cursor = db.rawQuery("select total(" + column + ") from MileageAndFuel where date between ? and ?",
					new String[] { from, to });
			try {
				return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	@Override
	public synchronized double getCountMileage(String from, String to) {
		return sum("mileage", from, to);
	}

	@Override
	public synchronized double getCountFuel(String from, String to) {
		return sum("fuel", from, to);
	}

	@Override
	public synchronized int getCountTime(String from, String to) {
		// Minutes are summed as a double and rounded back. For example, 45 and 30 give 75.0, which
		// returns 75.
		return (int) Math.round(sum("drivetime", from, to));
	}

	@Override
	public synchronized ArrayList<MileageAndFuelData> getMileageAndFuelMonth(String from, String to) {
		ArrayList<MileageAndFuelData> list = new ArrayList<MileageAndFuelData>();
		SQLiteDatabase db = DboDatabase.open(mCexNumber);
		if (db == null) {
			return list;
		}
		try {
			Cursor cursor = db.rawQuery("select date, mileage, fuel, drivetime from MileageAndFuel"
					+ " where date between ? and ? order by date", new String[] { from, to });
			try {
				while (cursor.moveToNext()) {
					MileageAndFuelData data = new MileageAndFuelData();
					data.setDate(cursor.getString(0));
					data.setMileage(cursor.getDouble(1));
					data.setFuel(cursor.getDouble(2));
					data.setDriveTime(cursor.getInt(3));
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

	@Override
	public void requestServerMileageAndFuelMonth(String from, String to) {
		((IProtocolHelper) CEXContext.getConnectionDirector(mCexNumber)).requestMileageAndFuel(from, to, this);
	}

	/** 服务器的每日数据：存入（同一天的覆盖），再告诉监听者 */
	@Override
	public void OnReceivedMileageAndFuel(ArrayList<MileageAndFuelData> datas) {
		// Null is what the connection passes when no reply came in time. Nothing is stored and
		// listeners are not told.
		if (datas == null) {
			return;
		}
		synchronized (this) {
			SQLiteDatabase db = DboDatabase.open(mCexNumber);
			if (db == null) {
				return;
			}
			try {
				for (MileageAndFuelData data : datas) {
					db.execSQL("insert or replace into MileageAndFuel(date, mileage, fuel, drivetime) values(?,?,?,?)",
							new Object[] { data.getDate(), data.getMileage(), data.getFuel(), data.getDriveTime() });
				}
			} finally {
				db.close();
			}
		}
		// Listeners are copied under the lock and called outside it, so a callback may add or
		// remove listeners without disturbing this loop.
		ArrayList<IMileageAndFuelMonthListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IMileageAndFuelMonthListener>(mListeners);
		}
		for (IMileageAndFuelMonthListener listener : listeners) {
			listener.OnMileageAndFuelMonthChange();
		}
	}

	@Override
	public synchronized void addMileageAndFuelMonthListener(IMileageAndFuelMonthListener listener) {
		// Adding the same listener twice keeps one entry, so it is notified once per update.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeMileageAndFuelMonthListener(IMileageAndFuelMonthListener listener) {
		mListeners.remove(listener);
	}
}
