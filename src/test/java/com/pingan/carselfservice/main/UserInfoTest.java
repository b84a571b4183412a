/*
 * Exercises CarMarkInfo and the UserInfo singleton against verification replies posted through
 * ServerReplies to the InsurerServer. After writing, the tests reinitialise UserInfo from the
 * application, so the assertions check what was stored and not only the in-memory list. They pin
 * the storage rules: a repeated plate is kept once, a different certificate number replaces the
 * list, removal is saved, and the shared account JSON from isCombine carries certificate, phone,
 * plate and package name.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.paframe.util.PAHashMap;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	private static final String CERT = "440301198001011234";
	private InsurerServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Posts the verification request with eid empty; an empty policy id verifies by plate and an
	 * empty plate verifies by policy.
	 */
	private PAHashMap<String, Object> verify(String policyId, String carMark, String certificateNo) throws Exception {
		return ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", policyId, "car_mark", carMark,
				"certificate_no", certificateNo, "eid", "");
	}

	@Test
	public void carMarkInfoTakesPlateAndPoliciesFromTheReply() throws Exception {
		// The second argument is the policy id used for verification, empty for plate
		// verification; policyIds joins the reply's two policies with a comma.
		CarMarkInfo car = new CarMarkInfo(verify("", "粤B12345", CERT), "");
		assertEquals("粤B12345", car.carMark);
		assertEquals("P44030001,P44030002", car.policyIds);
		assertEquals(2, car.policyIdList.size());
	}

	@Test
	public void carsAreSavedReadBackAndRemoved() throws Exception {
		UserInfo user = UserInfo.instance().init(mApp);
		assertTrue(user.addCarMark(verify("", "粤B12345", CERT), "13800138000", CERT, ""));
		// Verifying by policy P44030003 gives the reply's plate 粤B67890.
		user.addCarMark(verify("P44030003", "", CERT), "13800138000", CERT, "P44030003");
		// 同一车牌再认证只留一条
		user.addCarMark(verify("", "粤B12345", CERT), "13800138000", CERT, "");

		// After 粤B12345 is added again it sits after 粤B67890 and is lastVerfiyCar, so
		// getAllPolicyID lists P44030003 first, then the two policies of 粤B12345.
		user = UserInfo.instance().init(mApp);
		List<CarMarkInfo> cars = user.getCarMarkList();
		assertEquals(2, cars.size());
		assertEquals("粤B67890", cars.get(0).carMark);
		assertEquals("粤B12345", user.lastVerfiyCar.carMark);
		assertEquals("P44030003,P44030001,P44030002", user.getAllPolicyID());
		assertTrue(user.getUserIsVerify());

		// removeCarMark is given the instance from the list; the reload shows the removal was
		// saved.
		user.removeCarMark(cars.get(0));
		cars = UserInfo.instance().init(mApp).getCarMarkList();
		assertEquals(1, cars.size());
		assertEquals("粤B12345", cars.get(0).carMark);
	}

	@Test
	public void anotherIdNumberStartsANewCarList() throws Exception {
		UserInfo user = UserInfo.instance().init(mApp);
		user.addCarMark(verify("", "粤B12345", CERT), "13800138000", CERT, "");
		// The second certificate number drops the first user's cars instead of merging them,
		// leaving just 粤A11111.
		user.addCarMark(verify("", "粤A11111", "440106198502022345"), "13900139000", "440106198502022345", "");
		List<CarMarkInfo> cars = UserInfo.instance().init(mApp).getCarMarkList();
		assertEquals(1, cars.size());
		assertEquals("粤A11111", cars.get(0).carMark);
	}

	@Test
	public void sharedAccountFileIsReadBack() throws Exception {
		UserInfo user = UserInfo.instance().init(mApp);
		user.addCarMark(verify("", "粤B12345", CERT), "13800138000", CERT, "");

		// isCombine returns the shared account as a JSON string; getCommonCertificateNo takes the
		// certificate number from its certificate_list.
		JSONObject shared = new JSONObject(user.isCombine(mApp));
		assertEquals(CERT, UserInfo.getCommonCertificateNo(shared.getJSONArray("certificate_list")));
		assertEquals("13800138000", shared.getString("phone"));
		assertEquals("粤B12345", shared.getString("car_mark"));
		assertEquals(mApp.getPackageName(), shared.getString("source"));
	}
}
