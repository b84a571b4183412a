/*
 * Checks the task store behind the car-task feature. The first test connects account 100001
 * directly and waits until the test server sees it online. It then pushes one task and expects it
 * stored unread as type 1, with a notification that opens InfoManagerActivity. Finally it asks the
 * server for tasks and expects one listener callback carrying the time and content. The second
 * test adds three tasks back to back and expects none to be lost.
 */
package cw.cex.ui.task_of_car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cw.cex.integrate.CEXContext;
import cw.cex.logical.CreateConnectiondirector;
import cw.cex.ui.CexServerTestBase;
import cw.cex.ui.InfoManagerActivity;
import cw.cex.ui.util.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskOfCarTest extends CexServerTestBase {
	@Test
	public void aTaskPushedByTheServerIsStoredUnreadAndNotified() throws Exception {
		// The password is passed as its MD5 hash.
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector("100001", MD5Tool.md5("123456"));
		final ITaskOfCar taskOfCar = CEXContext.getTaskOfCar("100001");
		// The test waits for the server to see the account online, so the push has a connection to
		// go to.
		waitFor(() -> mServer.isOnline("100001"));
		mServer.pushTask("100001", "2026-12-16 08:00:00", "南山区科技园到蛇口港", "2026-12-16 09:00:00", "2026-12-16 18:00:00");
		waitFor(() -> taskOfCar.getTaskByType(1).size() == 1);
		TaskOfCarData task = taskOfCar.getTaskByType(1).get(0);
		assertEquals("南山区科技园到蛇口港", task.getTaskContent());
		assertEquals("2026-12-16 09:00:00", task.getDispatchVehicleTime());
		// 0 means unread; TaskCarListTest expects 1 once the detail screen has been opened.
		assertEquals(0, task.getIsRead());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(InfoManagerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent()
				.getComponent().getClassName());

		// 向服务器要任务：每条交给接收的监听者
		final List<String> received = new ArrayList<String>();
		taskOfCar.addReceiveListener(new IReceivedTaskOfCarListener() {
			@Override
			public void receivedDataOver(String time, String content) {
				// Time and content are joined with one space, so the whole callback can be checked
				// with a single assert.
				received.add(time + " " + content);
			}
		});
		taskOfCar.requestTaskOfCar();
		waitFor(() -> received.size() == 1);
		assertEquals("2026-12-16 08:00:00 南山区科技园到蛇口港", received.get(0));
	}

	@Test
	public void tasksAddedBackToBackAreAllKept() {
		// A different account from the first test, so these counts do not include the task pushed
		// to 100001.
		ITaskOfCar taskOfCar = CEXContext.getTaskOfCar("100003");
		for (int i = 0; i < 3; i++) {
			// All three tasks share the same time and empty fields and differ only in content, so
			// none may be dropped as a duplicate.
			taskOfCar.addTask("2026-12-16 08:00:00", "任务" + i, "", "", 1, 2);
		}
		assertEquals(3, taskOfCar.getAllTask().size());
		assertEquals(3, taskOfCar.getTaskByType(2).size());
	}
}
