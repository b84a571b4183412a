/*
 * Drives the car-task feature through its screens against the test server base. The first test has
 * the server push a task to a logged-in account and waits for it to reach the account's task
 * store. It then follows the user's path: the notification, the info list, whose last row holds
 * the tasks, and the task list. Opening the task in the detail screen must mark it read, and a
 * long-press delete must remove it from the list, the adapter and the store. The second test
 * checks that the current and history sections of the task list toggle so that only one shows at a
 * time.
 */
package cw.cex.ui.task_of_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.ui.CexServerTestBase;
import cw.cex.ui.InfoManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskCarListTest extends CexServerTestBase {
	/**
	 * Used both to log in and as the key for CEXContext.getTaskOfCar, so the push, the store and
	 * the screens all refer to one account.
	 */
	private static final String CEX = "100001";
	private static final String CONTENT = "福田区会展中心到宝安机场";

	@Before
	public void setUp() throws Exception {
		login(CEX, "123456");
	}

	/**
	 * Linear search by task content that returns -1 when no task matches; the deletion asserts
	 * rely on that -1. The given content must be non-null, since equals is called on it.
	 */
	private static int indexOf(List<TaskOfCarData> tasks, String content) {
		for (int i = 0; i < tasks.size(); i++) {
			if (content.equals(tasks.get(i).getTaskContent())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void pushedTaskIsListedThenReadThenDeleted() throws Exception {
		mServer.pushTask(CEX, "2026-12-16 09:00", CONTENT, "2026-12-16 09:30", "2026-12-16 12:00");
		// Delivery of the push is asynchronous, so the test polls the store until the task shows
		// up among the type 1 tasks before touching any screen.
		waitFor(() -> indexOf(CEXContext.getTaskOfCar(CEX).getTaskByType(1), CONTENT) >= 0);
		// 用户的路：点通知打开消息管理，最后一行是出车任务，点它打开任务列表
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Builds the activity from the intent saved in the first notification posted, so the
		// screen opens from the same intent a tap on the notification would fire.
		InfoManagerActivity info = Robolectric.buildActivity(InfoManagerActivity.class,
				shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent()).setup().get();
		assertEquals(View.GONE, info.findViewById(R.id.no_info_tv).getVisibility());
		ListView types = (ListView) info.findViewById(R.id.infoManager_List);
		// The task entry is expected as the last row. Its count text must equal the account's
		// total stored tasks, formatted through the info_count string.
		int last = types.getAdapter().getCount() - 1;
		View taskRow = types.getAdapter().getView(last, null, types);
		assertEquals(info.getString(R.string.taskof_car_list),
				((TextView) taskRow.findViewById(R.id.tvInfoNote)).getText().toString());
		assertEquals(String.format(info.getString(R.string.info_count), CEXContext.getTaskOfCar(CEX).getAllTask().size()),
				((TextView) taskRow.findViewById(R.id.tvInfoCount)).getText().toString());
		types.performItemClick(taskRow, last, last);
		TaskCarListActivity activity = follow(info, TaskCarListActivity.class);
		ListView now = (ListView) activity.findViewById(R.id.now_task_listView);
		// The row is found by content, not by a fixed position, so tasks already stored for this
		// account do not shift it.
		int position = indexOf(activity.data1, CONTENT);
		View row = now.getAdapter().getView(position, null, now);
		assertEquals("2026-12-16 09:00", ((TextView) row.findViewById(R.id.task_Issued_time_tv)).getText().toString());
		// A new task shows the unread mark before it is opened.
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_new).getVisibility());

		// 打开：详情界面收到这个任务，列表和存储里都标为已读
		now.performItemClick(row, position, position);
		DetialTaskofCarActivity detail = Robolectric.buildActivity(DetialTaskofCarActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(detail.getString(R.string.now_task),
				((TextView) detail.findViewById(R.id.detial_task_title)).getText().toString());
		assertEquals(CONTENT, ((TextView) detail.findViewById(R.id.taskContent_tv)).getText().toString());
		assertEquals("2026-12-16 09:30", ((TextView) detail.findViewById(R.id.chuche_time_tv)).getText().toString());
		assertEquals("2026-12-16 12:00", ((TextView) detail.findViewById(R.id.finish_time_tv)).getText().toString());
		detail.findViewById(R.id.dtBtn).performClick();
		assertTrue(detail.isFinishing());
		// The id comes from the activity's list entry, so the read flag is checked in the store
		// itself, not only in the list.
		long id = activity.data1.get(position).getId();
		assertEquals(1, CEXContext.getTaskOfCar(CEX).getTaskById(id).getIsRead());
		// A fresh row from the adapter must have lost the unread mark, which shows that the list
		// data changed and not just the old row view.
		assertEquals(View.GONE, now.getAdapter().getView(position, null, now).findViewById(R.id.image_new).getVisibility());

		// 长按删除，确认后从列表和存储里去掉
		now.getOnItemLongClickListener().onItemLongClick(now, row, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirmation queued on the main thread, so the removal has happened
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, indexOf(activity.data1, CONTENT));
		// The adapter count must match data1, so the adapter was refreshed after the removal.
		assertEquals(activity.data1.size(), now.getAdapter().getCount());
		assertEquals(-1, indexOf(CEXContext.getTaskOfCar(CEX).getAllTask(), CONTENT));
	}

	@Test
	public void sectionsOpenOneAtATime() {
		TaskCarListActivity activity = Robolectric.buildActivity(TaskCarListActivity.class).setup().get();
		View now = activity.findViewById(R.id.now_task_listView_layout);
		View history = activity.findViewById(R.id.history_task_layout);
		activity.findViewById(R.id.historyTaskTitle).performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, now.getVisibility());
		// 一次点击就回到当前任务
		activity.findViewById(R.id.nowTaskTitle).performClick();
		assertEquals(View.VISIBLE, now.getVisibility());
		assertEquals(View.GONE, history.getVisibility());
	}
}
