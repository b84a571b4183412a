/*
 * Logs in with a mobile number against an InsurerServer and checks that TaskList opens listing
 * that holder's cases. The finally block clears the static TaskList.DATALIST and stops the server
 * even if an assertion fails.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void phoneNumberOpensTheCaseList() throws Exception {
		CSSApplication.APPISKILL = "yes";
		InsurerServer server = InsurerServer.start(0);
		server.pointAppAt(RuntimeEnvironment.getApplication());
		try {
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			UserVerifyTest.type(login, R.id.main_login_phoneEdit, "13800138000");
			login.findViewById(R.id.main_login_compensateBtn).performClick();
			// Polls up to 500 times with a 10 ms sleep, about 5 seconds in all. Each pass runs
			// queued main-looper work, so the server reply can be handled and Login can finish.
			for (int i = 0; i < 500 && !login.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(login).getNextStartedActivity();
			assertEquals(TaskList.class.getName(), next.getComponent().getClassName());
			TaskList list = Robolectric.buildActivity(TaskList.class, next).setup().get();
			// 该手机号投保人的案件，资料缺失（状态 4）的不列出
			assertEquals(4, ((ListView) list.findViewById(R.id.main_tasklist_list)).getAdapter().getCount());
		} finally {
			// The static reply is cleared so it does not carry over into later tests.
			TaskList.DATALIST = null;
			server.stop();
		}
	}
}
