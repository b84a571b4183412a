/*
 * Shows one short toast at a time through the saved global context and cancels any toast it showed
 * before. It does nothing while no context is saved.
 */
package cw.cex.data;

import android.content.Context;
import android.widget.Toast;

import cw.cex.integrate.CEXContext;

/**
 * 屏幕上的简短提示（Toast）。
 */
public class NotifyManager {
	public static final int TYPE_INFO = 0;
	public static final int SHOWTIME_SHORT = Toast.LENGTH_SHORT;

	private Toast mToast = null;

	public void showNotifyMessage(int type, String text, int showTime) {
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		if (context == null) {
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		// The application context keeps the toast from holding on to an Activity, and keeping
		// mToast lets the next call or dismissNotifyMessage cancel it.
		mToast = Toast.makeText(context.getApplicationContext(), text, showTime);
		mToast.show();
	}

	public void dismissNotifyMessage(Context context) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
