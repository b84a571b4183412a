/*
 * Tests the cache of server responses kept per URL in BaseSQLiteHelper. Each table keeps rows for
 * a limited time. Ages are simulated by rewriting the stored date column, not by waiting. Each
 * test starts from a freshly built helper singleton.
 */
package com.pingan.carselfservice.netto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSQLiteHelperTest {
	private static final String URL = "http://127.0.0.1:8080/QueryAction/getPledgeClassListFromCsmsToMobile.gy";
	private BaseSQLiteHelper mHelper;

	@Before
	public void setUp() throws Exception {
		// 单例保存第一次的 Context，每个测试用新的
		Field f = BaseSQLiteHelper.class.getDeclaredField("baseSQLiteHelper");
		f.setAccessible(true);
		// Clearing the static field through reflection makes getInstance build a new helper with
		// the current test's application.
		f.set(null, null);
		mHelper = BaseSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private void setAge(String table, int minutes) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Every row of the table gets the current time minus the given minutes, in the same format
		// the helper stores, so the next read judges that age.
		db.execSQL("update " + table + " set date = ?",
				new Object[] { DataUtil.getCurTimeAddM(-minutes, "yyyy-MM-dd HH:mm:ss") });
		db.close();
	}

	@Test
	public void freshResponseIsServedAndUnknownUrlIsNot() {
		mHelper.addPromise(URL, "<packet><code>00</code></packet>");
		assertEquals("<packet><code>00</code></packet>", mHelper.getPromiseRetByUrl(URL));
		// Lookup matches the whole URL, so the same path with a query string finds nothing.
		assertNull(mHelper.getPromiseRetByUrl(URL + "?v_serviceclassid=1"));
	}

	@Test
	public void staleResponseIsDroppedAfterItsTableLifetime() {
		mHelper.addPromise(URL, "a");
		mHelper.addServiceNetWork(URL, "b");
		// Promise rows outlive 300 minutes while network rows are gone at 61, so the two tables
		// have different lifetimes.
		setAge("pingan_promise", 300);
		setAge("pingan_servicenetwork", 61);
		assertEquals("a", mHelper.getPromiseRetByUrl(URL));
		assertNull(mHelper.getServiceNetWorkRetByUrl(URL));

		// At 361 minutes the promise row is dropped too, which puts its lifetime between 300 and
		// 361 minutes.
		setAge("pingan_promise", 361);
		assertNull(mHelper.getPromiseRetByUrl(URL));
	}

	@Test
	public void savingAgainReplacesTheRowAndRenewsIt() {
		mHelper.addServiceNetWork(URL, "old");
		// The old row is aged past the 61 minutes that drops network rows, so reading "new" shows
		// that saving again also renewed the date.
		setAge("pingan_servicenetwork", 61);
		mHelper.addServiceNetWork(URL, "new");
		assertEquals("new", mHelper.getServiceNetWorkRetByUrl(URL));

		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from pingan_servicenetwork", null);
		c.moveToFirst();
		// A single row after two saves of one URL shows the second save replaced the first instead
		// of adding to it.
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}
}
