/*
 * Shared setup for the telematics tests. Before each test it starts a TelematicsServer on port 0,
 * adds two accounts with one password, and points CEXContext's global config at it. After each
 * test it releases CEXContext and stops the server. The helpers wait for the server's asynchronous
 * answers by running the main looper until a condition holds.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.logical.CreateConnectiondirector;
import cw.cex.server.TelematicsServer;
import cw.cex.ui.util.MD5Tool;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 车联网界面测试的公共部分：进程内的服务器替身，全局配置指向它 */
public abstract class CexServerTestBase {
	protected TelematicsServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = new TelematicsServer();
		mServer.start(0);
		mServer.addAccount("100001", "123456");
		mServer.addAccount("100002", "123456");
		CEXContext.getGlobalConfig().setServerIP("127.0.0.1");
		CEXContext.getGlobalConfig().setServerPort(mServer.getPort());
	}

	@After
	public void stopServer() {
		// CEXContext is released before the server stops, so no test's state is carried into the
		// next.
		CEXContext.release();
		mServer.stop();
	}

	/** 处理主线程的消息，直到条件成立 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the 10-second deadline on each pass, so a condition
		// already met returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs callbacks posted to the main thread, and the short sleep gives
			// background threads time to move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** 登录并设为当前用户，如登录界面所做 */
	protected static void login(String user, String password) throws Exception {
		// The director is fetched before starting, so the state it reaches can be polled on the
		// same object.
		final IConnectionDirector director = CEXContext.getConnectionDirector(user);
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector(user, MD5Tool.md5(password));
		waitFor(() -> director.getConnectionState() == IConnectionDirector.STATE_LOGIN);
		// The user is made the default device only after login succeeds.
		CEXContext.getGlobalConfig().setDefaultDevice(user);
	}

	/** 等 from 打开下一个界面（须是 cls），用它发出的 Intent 建起这个界面 */
	protected static <T extends Activity> T follow(final Activity from, Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
		// one-element array for use after the wait.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** 最近弹出的提示窗（WaitingPop）上的文字 */
	protected static String popupTitle() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup exists or the latest one is no longer showing.
		return pop == null || !pop.isShowing() ? null
				: ((TextView) pop.getContentView().findViewById(R.id.title)).getText().toString();
	}
}
