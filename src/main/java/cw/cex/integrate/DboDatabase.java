/*
 * Opens the per-user driving database, creating its folder, file and both daily tables when they
 * are absent. It returns null only when no data path can be resolved, and each call opens a new
 * handle that the caller must close.
 */
package cw.cex.integrate;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 一个 CEX 号的驾驶数据库（该用户数据目录下的 dbo.db）：每日里程油耗与每日不良驾驶习惯次数。
 */
class DboDatabase {
	static SQLiteDatabase open(String cexNumber) {
		String path = CEXContext.getGlobalConfig().getDeviceDataPath(cexNumber);
		if (path == null) {
			return null;
		}
		new File(path).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(path, "dbo.db"), null);
		db.execSQL("create table if not exists MileageAndFuel(date varchar primary key, mileage real,"
				+ " fuel real, drivetime integer)");
		db.execSQL("create table if not exists BadDrivingHabits(date varchar primary key, slowdown integer,"
				+ " speedup integer, quickturn integer, highrotation integer, mismatch integer, overspeed integer)");
		return db;
	}
}
