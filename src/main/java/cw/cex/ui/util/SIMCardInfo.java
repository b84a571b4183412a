/*
 * Reads the SIM operator code from the telephony service, turning a missing service or a null
 * result into an empty string.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡信息
 */
public class SIMCardInfo {

	private TelephonyManager mTelephonyManager;

	public SIMCardInfo(Context context) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商代码（MCC+MNC，如46000），无SIM卡时为空串
	 */
	public String getProviderCode() {
		String code = mTelephonyManager == null ? null : mTelephonyManager.getSimOperator();
		return code == null ? "" : code;
	}
}
