/*
 * Shares one SQLiteDatabase connection per file path under a reference count. The first time a
 * file is missing or empty, a bundled raw resource is copied into place. openDatabase and
 * closeDatabase must be called in pairs, and closeAll drops every connection and count at once.
 * The pool methods are synchronized on the class, so the two maps always change together.
 */
package cw.cex.data.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cw.cex.integrate.CEXContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 数据库工具。同一个文件只开一个连接：openDatabase 在它已开着时交回同一个连接并记一次，
 * closeDatabase 减一次，最后一次才真的关闭。这样一个方法开着数据库读的时候，另一个方法
 * 再开再关，也不会关掉前者的连接。
 */
public class DatabaseTools {
	/**
	 * Maps each path to its live connection; sCounts holds, for each connection, how many
	 * openDatabase calls closeDatabase has not yet matched.
	 */
	private static final HashMap<String, SQLiteDatabase> sOpened = new HashMap<String, SQLiteDatabase>();
	private static final HashMap<SQLiteDatabase, Integer> sCounts = new HashMap<SQLiteDatabase, Integer>();

	/**
	 * 打开 path 的数据库；文件不存在时先从 rawRes 复制出来。出错时返回 null。
	 */
	public static synchronized SQLiteDatabase openDatabase(SQLiteDatabase database, String path, int rawRes) {
		if (path == null) {
			return null;
		}
		SQLiteDatabase db = sOpened.get(path);
		if (db != null && db.isOpen()) {
			// Example: two opens of the same path give a count of 2; the first close drops it to
			// 1, and the connection stays usable.
			sCounts.put(db, sCounts.get(db) + 1);
			return db;
		}
		try {
			// An empty file is treated like a missing one, so a zero-length leftover is
			// overwritten by the bundled copy.
			if (!new File(path).exists() || new File(path).length() == 0) {
				new DatabaseTools().copyDatabase(path, rawRes);
			}
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
			// On failure nothing is recorded in the maps, so the next call starts again from the
			// beginning.
			e.printStackTrace();
			return null;
		}
		sOpened.put(path, db);
		sCounts.put(db, 1);
		return db;
	}

	public static synchronized void closeDatabase(SQLiteDatabase database) {
		if (database == null) {
			return;
		}
		Integer count = sCounts.get(database);
		// A connection the maps do not know, such as one opened elsewhere or left over from before
		// closeAll, is closed at once.
		if (count == null) {
			if (database.isOpen()) {
				database.close();
			}
			return;
		}
		if (count > 1) {
			sCounts.put(database, count - 1);
			return;
		}
		sCounts.remove(database);
		// Removes the path entry whose value is this connection, so the next open of that path
		// starts fresh.
		sOpened.values().remove(database);
		if (database.isOpen()) {
			database.close();
		}
	}

	/** 关闭所有打开的连接 */
	public static synchronized void closeAll() {
		// Closes every connection regardless of counts; anyone still holding one finds it closed
		// afterwards.
		for (SQLiteDatabase db : sOpened.values()) {
			if (db.isOpen()) {
				db.close();
			}
		}
		sOpened.clear();
		sCounts.clear();
	}

	/** 是否有 TaskOfcar 表 */
	public static boolean isExistsTaskOfCar(SQLiteDatabase database) {
		if (database == null || !database.isOpen()) {
			return false;
		}
		// The bound name with collate nocase also matches a table named taskofcar or TASKOFCAR.
		Cursor cursor = database.rawQuery("select count(*) from sqlite_master where type='table' and name=? collate nocase",
				new String[] { "TaskOfcar" });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/** 把原始资源 rawRes 复制为 path 的文件 */
	public void copyDatabase(String path, int rawRes) throws IOException {
		// The copy needs the context saved in the global config; without it an IOException is
		// thrown, which openDatabase turns into null.
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		if (context == null) {
			throw new IOException("no context");
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = context.getResources().openRawResource(rawRes);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				// read returns -1 at the end of the resource, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
