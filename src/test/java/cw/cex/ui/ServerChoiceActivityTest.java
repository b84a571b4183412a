/*
 * Verifies that choosing a test server in the engineering menu is saved to the global config and
 * reroutes the connection. The official server port is pointed at a port with no listener, so the
 * later registration reply can only come from the test server typed into ServerChoiceActivity. The
 * official port itself stays unchanged; the test-server flag decides which one is used.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceActivityTest extends CexServerTestBase {

	@Test
	public void testServerChosenInTheEngineeringMenuIsSavedAndUsed() throws Exception {
		// 正式服务器的地址上没有服务
		ServerSocket dead = new ServerSocket(0);
		// Binding port 0 and closing it at once leaves a port number that nothing listens on.
		dead.close();
		IGlobalConfig config = CEXContext.getGlobalConfig();
		config.setServerPort(dead.getLocalPort());
		// The device is registered to 100003 so the registration reply has a known number.
		mServer.addDevice("860000000000001", "SN0001", "100003");

		// 登录界面输入工程密码进入工程菜单
		LoginAvtivity login = Robolectric.setupActivity(LoginAvtivity.class);
		((EditText) login.findViewById(R.id.LOGINPASSWORD)).setText("*(0607)#");
		login.findViewById(R.id.loginOK).performClick();
		ProjectMenuActivity menu = follow(login, ProjectMenuActivity.class);
		// Idling the main looper lets the menu list fill before its first item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		menu.getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ServerChoiceActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the intent the menu started, so the screen gets the same extras.
		ServerChoiceActivity activity = Robolectric.buildActivity(ServerChoiceActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.etTestServersIp)).setText("127.0.0.1");
		((EditText) activity.findViewById(R.id.etTestServersPort)).setText(String.valueOf(mServer.getPort()));
		activity.findViewById(R.id.radioBtnTest).performClick();
		activity.findViewById(R.id.btnSave).performClick();

		assertTrue(activity.isFinishing());
		assertTrue(config.isTestServer());
		assertEquals("127.0.0.1", config.getTestServerIP());
		assertEquals(mServer.getPort(), config.getTestServerPort());
		assertEquals(dead.getLocalPort(), config.getServerPort());

		// 连接已改用测试服务器：注册请求得到它的应答
		final List<String> replies = new ArrayList<String>();
		// The callback receives code, user number and key. The expected "0:100003" is code 0 plus
		// the number seeded above.
		CEXContext.getConnectionDirector().requestUserRegister(
				(code, cexNumber, key) -> replies.add(code + ":" + cexNumber), "860000000000001", "SN0001");
		waitFor(() -> !replies.isEmpty());
		assertEquals("0:100003", replies.get(0));
	}
}
