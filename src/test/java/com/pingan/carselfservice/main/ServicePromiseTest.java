/*
 * Tests of the service pledge list and its detail page against a local InsurerServer, and of the
 * list being shown from the SQLite cache after the server stops. setUp clears the cached
 * BaseSQLiteHelper singleton by reflection and starts a fresh server. waitForList idles until the
 * activity's list container becomes visible, which is the sign that the data has arrived. The
 * cache test waits for the stored reply before stopping the server, then opens the list again.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.netto.db.BaseSQLiteHelper;
import com.pingan.carselfservice.standin.InsurerServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicePromiseTest {

	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		// 缓存单例保存第一次的 Context，每个测试用新的
		Field f = BaseSQLiteHelper.class.getDeclaredField("baseSQLiteHelper");
		f.setAccessible(true);
		f.set(null, null);
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 等后台请求回来，直到列表显示出来 */
	private static LinearLayout waitForList(Activity activity) throws InterruptedException {
		LinearLayout prolist = (LinearLayout) activity.findViewById(R.id.prolist);
		// The loop allows up to 250 rounds of 20 ms, about 5 s, and the container's visibility is
		// the signal that the list is ready.
		for (int i = 0; i < 250 && prolist.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, prolist.getVisibility());
		return prolist;
	}

	private static String rowText(LinearLayout prolist, int row, int id) {
		return ((TextView) prolist.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void pledgeTitlesListedAndRowOpensItsParagraphs() throws Exception {
		ServicePromise list = Robolectric.buildActivity(ServicePromise.class).setup().get();
		LinearLayout prolist = waitForList(list);
		assertEquals(3, prolist.getChildCount());
		assertEquals("报案服务承诺", rowText(prolist, 0, R.id.promise_title));
		// The third and last row has its divider hidden.
		assertEquals(View.GONE, prolist.getChildAt(2).findViewById(R.id.prou_line).getVisibility());

		// Row 1 starts the detail screen with its id and title as extras, and the detail activity
		// is then built from that intent.
		prolist.getChildAt(1).findViewById(R.id.linlayout1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ServicePromiseInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("detail_id"));
		assertEquals("理赔时效承诺", intent.getStringExtra("promise_title"));

		ServicePromiseInfo info = Robolectric.buildActivity(ServicePromiseInfo.class, intent).setup().get();
		LinearLayout paragraphs = waitForList(info);
		assertEquals(2, paragraphs.getChildCount());
		assertEquals("资料齐全后三个工作日内结案。", rowText(paragraphs, 0, R.id.txt2));
		assertEquals("超时按约定给予补偿。", rowText(paragraphs, 1, R.id.txt2));
	}

	@Test
	public void listIsServedFromTheCacheWhenTheServerIsGone() throws Exception {
		waitForList(Robolectric.buildActivity(ServicePromise.class).setup().get());
		// 应答在后台线程写入缓存
		BaseSQLiteHelper cache = BaseSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		String url = mServer.url() + "/QueryAction/getPledgeClassListFromCsmsToMobile.gy";
		// The cache write happens off the main thread, so the test polls the cache directly and
		// does not rely on the visible list.
		for (int i = 0; i < 250 && cache.getPromiseRetByUrl(url) == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull(cache.getPromiseRetByUrl(url));
		// With the server stopped, the list opened next can come only from the cache, and it still
		// shows three rows.
		mServer.stop();

		LinearLayout prolist = waitForList(Robolectric.buildActivity(ServicePromise.class).setup().get());
		assertEquals(3, prolist.getChildCount());
	}
}
