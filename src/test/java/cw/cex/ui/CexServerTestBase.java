package cw.cex.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
		CEXContext.release();
		mServer.stop();
	}

	/** 处理主线程的消息，直到条件成立 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** 登录并设为当前用户，如登录界面所做 */
	protected static void login(String user, String password) throws Exception {
		final IConnectionDirector director = CEXContext.getConnectionDirector(user);
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector(user, MD5Tool.md5(password));
		waitFor(() -> director.getConnectionState() == 2);
		CEXContext.getGlobalConfig().setDefaultDevice(user);
	}

	/** 最近弹出的提示窗（WaitingPop）上的文字 */
	protected static String popupTitle() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop == null || !pop.isShowing() ? null
				: ((TextView) pop.getContentView().findViewById(R.id.title)).getText().toString();
	}
}
