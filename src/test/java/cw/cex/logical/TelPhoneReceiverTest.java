/*
 * Tests that the manifest-registered TelPhoneReceiver clears the saved navigation-call flag and
 * call time when a phone state broadcast arrives.
 */
package cw.cex.logical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelPhoneReceiverTest {

	@Test
	public void endOfANavigationCallClearsItsFlag() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences call = context.getSharedPreferences("call", Context.MODE_PRIVATE);
		// The call started 20 seconds ago. commit writes the values synchronously, so the receiver
		// reads them.
		call.edit().putInt("is_navi_call", TelPhoneReceiver.IS_NAVI_CALL)
				.putLong("callTime", System.currentTimeMillis() - 20000).commit();

		// 清单中登记的接收者收到通话状态广播（空闲 = 挂断）
		context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		// Idling the main looper delivers the broadcast to the receiver before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// The -1 defaults make sure the receiver wrote zeros and did not just remove the keys.
		assertEquals(0, call.getInt("is_navi_call", -1));
		assertEquals(0L, call.getLong("callTime", -1));
	}
}
