/*
 * Shared setup for the rescue tests. start launches an InsurerServer and points the app at it.
 * verifiedUser asks the server to verify a policy and car, then records the reply in UserInfo
 * together with the mobile and certificate numbers. waitFor idles the main looper until a
 * condition holds.
 */
package com.pingan.carselfservice.main;

import android.os.Looper;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.paframe.util.PAHashMap;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** 测试用：起保险公司替身服务器、认证用户，等请求回来 */
class StandIn {

	static InsurerServer start() throws Exception {
		CSSApplication.APPISKILL = "yes";
		InsurerServer server = InsurerServer.start(0);
		server.pointAppAt(RuntimeEnvironment.getApplication());
		return server;
	}

	/** 一个已认证的用户：证件号与保单（UserVerify 认证成功后的状态） */
	static void verifiedUser(InsurerServer server, String policyId, String carMark, String certificateNo, String mobile) throws Exception {
		PAHashMap<String, Object> verified = ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", policyId,
				"car_mark", carMark, "certificate_no", certificateNo, "eid", "");
		UserInfo user = UserInfo.instance().init(RuntimeEnvironment.getApplication());
		user.addCarMark(verified, mobile, certificateNo, policyId);
	}

	/** 空转主线程直到 done 成立（请求在后台线程上）；读到正被改写的数据时算未成立 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The loop allows up to 300 rounds of 20 ms, about 6 s, and it does not fail on timeout,
		// so callers assert afterwards. The final idleMainLooper runs any work posted after the
		// condition became true.
		for (int i = 0; i < 300 && !holds(done); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean holds(java.util.concurrent.Callable<Boolean> done) {
		try {
			// Any exception thrown by the condition, such as one from reading a list while it is
			// being changed, counts as not yet true.
			return done.call();
		} catch (Exception e) {
			return false;
		}
	}
}
