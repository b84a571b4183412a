/*
 * Stores alarm and violation messages for one CEX number in an SQLite file in that user's data
 * folder. Each public method opens the database, runs its statements and closes it, and
 * synchronized methods keep one instance's calls apart. Rows come back as InfoManagerData, with a
 * title derived from the type at read time.
 */
package cw.cex.integrate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cwits.cex.module.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个 CEX 号的消息存储（报警、违章），在该用户数据目录下的 infomanager.db。
 */
public class InfoManager implements IInfoManager {
	private final String mCexNumber;

	InfoManager(String cexNumber) {
		mCexNumber = cexNumber;
	}

	/**
	 * Returns null when no data path can be resolved, and callers then treat the store as empty.
	 * Otherwise it creates the folder and table as needed.
	 */
	private SQLiteDatabase open() {
		String path = CEXContext.getGlobalConfig().getDeviceDataPath(mCexNumber);
		if (path == null) {
			return null;
		}
		new File(path).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(path, "infomanager.db"), null);
		// The autoincrement id rises with each insert, and the latest-per-type query relies on
		// this.
		db.execSQL("create table if not exists InfoManager(id integer primary key autoincrement,"
				+ " type integer, time varchar, data varchar)");
		return db;
	}

	/** 类型的名称（消息列表的标题） */
	static String noteOfType(int type) {
		// Titles come from the current resources, so stored messages follow the active language;
		// an unknown type gets the generic title.
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		if (context == null) {
			return "";
		}
		switch (type) {
		case TYPE_ALARM:
			return context.getString(R.string.alarm_info);
		case TYPE_VIOLATION:
			return context.getString(R.string.traffic_violation);
		default:
			return context.getString(R.string.info_manager);
		}
	}

	@Override
	public synchronized long addInfoManager(int type, String time, String data) {
		SQLiteDatabase db = open();
		if (db == null) {
			return -1;
		}
		try {
			db.execSQL("insert into InfoManager(type, time, data) values(?,?,?)", new Object[] { type, time, data });
			// last_insert_rowid is tracked per connection, so it must run on this handle before
			// the handle is closed.
			Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
			try {
				return cursor.moveToFirst() ? cursor.getLong(0) : -1;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	private ArrayList<InfoManagerData> query(String sql, String[] args) {
		ArrayList<InfoManagerData> list = new ArrayList<InfoManagerData>();
		SQLiteDatabase db = open();
		if (db == null) {
			return list;
		}
		try {
			Cursor cursor = db.rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					InfoManagerData data = new InfoManagerData();
					data.setId(cursor.getLong(0));
					data.setInfoType(cursor.getInt(1));
					// Column 1 is read twice: once as the type and once to pick the title.
					data.setInfoNote(noteOfType(cursor.getInt(1)));
					data.setInfoTime(cursor.getString(2));
					data.setInfoData(cursor.getString(3));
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
	public synchronized ArrayList<InfoManagerData> getInfoManagerByType(int type) {
		return query("select id, type, time, data from InfoManager where type=? order by id",
				new String[] { String.valueOf(type) });
	}

	@Override
	public synchronized ArrayList<InfoManagerData> getLatestInfoManagerOfTypes() {
		// max(id) per type picks the most recently inserted message of each type, giving one row
		// for each type present.
		return query("select id, type, time, data from InfoManager where id in"
				+ " (select max(id) from InfoManager group by type) order by type", null);
	}

	@Override
	public synchronized int getInfoManagerCount(int type) {
		SQLiteDatabase db = open();
		if (db == null) {
			return 0;
		}
		try {
			Cursor cursor = db.rawQuery("select count(*) from InfoManager where type=?", new String[] { String.valueOf(type) });
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	@Override
	public synchronized void deleteInfoManager(ArrayList<Long> ids) {
		// Null or empty lists return before any file is opened.
		if (ids == null || ids.size() == 0) {
			return;
		}
		SQLiteDatabase db = open();
		if (db == null) {
			return;
		}
		try {
			for (Long id : ids) {
				// Each id is deleted by its own statement; an id with no row simply matches
				// nothing.
				db.execSQL("delete from InfoManager where id=?", new Object[] { id });
			}
		} finally {
			db.close();
		}
	}
}
