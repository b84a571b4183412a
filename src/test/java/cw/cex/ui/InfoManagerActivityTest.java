/*
 * Tests the info manager screens end to end. Messages the server pushes after login are counted by
 * IInfoManager, listed by type in InfoManagerActivity, and shown in InfoManagerDetailActivity,
 * where a long press and a confirmed dialog delete one.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class InfoManagerActivityTest extends CexServerTestBase {

	private static View row(ListView list, int position) {
		// Each call builds a fresh row view from the adapter, which is enough to read its text.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void anAlarmFromTheServerIsListedAndDeletedByLongPress() throws Exception {
		CEXContext.getGlobalConfig().addDeviceUserName("100001", 1, 0, "0");
		login("100001", "123456");
		mServer.pushAlarm("100001", "2026-12-16 10:20:00", "车辆发生碰撞");
		mServer.pushViolation("100001", "2026-12-15 09:00:00", "闯红灯");
		final IInfoManager infoManager = CEXContext.getInfoManager("100001");
		// The screen is built only after both pushed messages are counted, so its list is complete
		// when it loads.
		waitFor(() -> infoManager.getInfoManagerCount(IInfoManager.TYPE_ALARM) == 1
				&& infoManager.getInfoManagerCount(IInfoManager.TYPE_VIOLATION) == 1);

		InfoManagerActivity list = Robolectric.buildActivity(InfoManagerActivity.class).setup().get();
		ListView types = (ListView) list.findViewById(R.id.infoManager_List);
		// The list has one row per message type, with the alarm type first and showing its latest
		// message.
		assertEquals(2, types.getAdapter().getCount());
		View alarmRow = row(types, 0);
		assertEquals("报警信息", ((TextView) alarmRow.findViewById(R.id.tvInfoNote)).getText().toString());
		assertEquals("车辆发生碰撞", ((TextView) alarmRow.findViewById(R.id.tvInfoData)).getText().toString());
		types.performItemClick(alarmRow, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoManagerDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The detail screen is built from the intent the list screen sent, so it opens on the
		// alarm type.
		InfoManagerDetailActivity detail = Robolectric.buildActivity(InfoManagerDetailActivity.class, intent).setup().get();
		assertEquals("报警信息", ((TextView) detail.findViewById(R.id.TextTitle)).getText().toString());
		ListView messages = (ListView) detail.findViewById(R.id.infoDetial_List);
		assertEquals(1, messages.getAdapter().getCount());
		assertTrue(((TextView) row(messages, 0).findViewById(R.id.infodetial_time)).getText().toString()
				.endsWith("2026-12-16 10:20:00"));
		// The long-press listener is called directly, which opens the delete confirmation dialog.
		messages.getOnItemLongClickListener().onItemLongClick(messages, row(messages, 0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion finish on the main thread before the list and counts are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, messages.getAdapter().getCount());
		assertEquals(0, infoManager.getInfoManagerCount(IInfoManager.TYPE_ALARM));
		// Deleting the alarm leaves the violation count unchanged.
		assertEquals(1, infoManager.getInfoManagerCount(IInfoManager.TYPE_VIOLATION));
	}
}
