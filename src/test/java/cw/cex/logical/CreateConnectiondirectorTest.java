package cw.cex.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cw.cex.data.IGetSMSCodeReceiver;
import cw.cex.data.IPreferenceReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.ISetParameterReceiver;
import cw.cex.data.IVerifyMSCodeReceiver;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IChangePassword;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IUserRegisterListener;
import cw.cex.integrate.KeyValuePair;
import cw.cex.ui.CexServerTestBase;
import cw.cex.ui.util.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateConnectiondirectorTest extends CexServerTestBase {
	private final List<Object> mReplies = new ArrayList<Object>();

	private List<Integer> recordStates(IConnectionDirector director) {
		final List<Integer> states = new ArrayList<Integer>();
		director.addConnectionDirectorListener(new IConnectionDirectorListener() {
			@Override
			public void OnConnectionStateChanged(IConnectionDirector d, int newState, int oldState) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				states.add(newState);
			}

			@Override
			public void OnReceivedServerMessage(IConnectionDirector d, String message, int type) {
			}
		});
		return states;
	}

	private IConnectionDirector connect(String user, String password) throws Exception {
		IConnectionDirector director = CEXContext.getConnectionDirector(user);
		final List<Integer> states = recordStates(director);
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector(user, MD5Tool.md5(password));
		waitFor(() -> states.contains(2) || states.contains(5) || states.contains(8) || states.contains(9));
		return director;
	}

	@Test
	public void startNewDirectorLogsInAndKeepsTheSession() throws Exception {
		IConnectionDirector director = connect("100001", "123456");
		assertEquals(2, director.getConnectionState());
		assertEquals("0755", director.getSubCenterID());
		assertTrue(mServer.isOnline("100001"));
		// 偏好设置也是连接的监听者：记下了会话号
		assertEquals(String.valueOf(director.getSessionID()),
				CEXContext.getPreference("100001").getPreference("main_sessionID").getValue());
	}

	@Test
	public void refusedLoginsGiveTheirStates() throws Exception {
		assertEquals(5, connect("100001", "654321").getConnectionState());
		IConnectionDirector unknown = connect("999999", "123456");
		assertEquals(9, unknown.getConnectionState());
		assertEquals(1, unknown.getLoginFailedCode());
		// 已在别处登录：另一个连接用别的会话号登录同一账号
		connect("100001", "123456");
		ConnectionDirector other = new ConnectionDirector("100001");
		final List<Integer> states = recordStates(other);
		other.setServerAddress("127.0.0.1", mServer.getPort());
		other.setUserName("100001");
		other.setPassword(MD5Tool.md5("123456"));
		other.start();
		waitFor(() -> states.contains(8));
		other.stop();
	}

	@Test
	public void startAllDirectorLogsInAutoLoginUsersAndStopAllConnectionStopsThem() throws Exception {
		IGlobalConfig config = CEXContext.getGlobalConfig();
		config.addDeviceUserName("100001", 1, 1, "0");
		CEXContext.getPreference("100001").setPreference(new KeyValuePair(IPreference.KEY_PASSWORD, MD5Tool.md5("123456")));
		final IConnectionDirector director = CEXContext.getConnectionDirector("100001");
		CreateConnectiondirector cd = new CreateConnectiondirector(RuntimeEnvironment.getApplication());
		cd.startAllDirector(config);
		waitFor(() -> director.getConnectionState() == 2);
		assertTrue(cd.stopAllConnection(config));
		assertEquals(7, director.getConnectionState());
		assertTrue(!cd.stopAllConnection(config));
	}

	@Test
	public void aParameterSetIsReadBackAndAPlateInUseIsRefused() throws Exception {
		mServer.setPlate("100002", "粤B00002");
		IConnectionDirector director = connect("100001", "123456");
		ISetParameterReceiver receiver = new ISetParameterReceiver() {
			@Override
			public void onReceivedSetParameter(TransferableData data) {
				mReplies.add(data);
			}
		};
		director.requestServerSetParameter(receiver, new KeyValuePair[] { new KeyValuePair((short) 0xA002, "粤B12345") });
		director.requestServerSetParameter(receiver, new KeyValuePair[] { new KeyValuePair((short) 0xA002, "粤B00002") });
		((IProtocolHelper) director).requestServerPreference(new IPreferenceReceiver() {
			@Override
			public void OnReceivedPreference(KeyValuePair[] prefercences) {
				mReplies.add(prefercences);
			}
		});
		waitForReplies(3);
		TransferableData accepted = (TransferableData) mReplies.get(0);
		assertEquals(0, accepted.getFixedKVPs()[0].getValue(1));
		assertNull(accepted.getVariableKVPs());
		TransferableData used = (TransferableData) mReplies.get(1);
		assertEquals(1, used.getFixedKVPs()[0].getValue(0));
		assertEquals(1, used.getVariableKVPs()[0].getKey((short) 0));
		assertEquals(1, used.getVariableKVPs()[0].getValue(0));
		KeyValuePair[] prefs = (KeyValuePair[]) mReplies.get(2);
		String plate = null;
		for (KeyValuePair kvp : prefs) {
			if (kvp != null && IPreference.KEY_LICENCE_PLATE_NUM.equals(kvp.getKey(""))) {
				plate = kvp.getValue();
			}
		}
		assertEquals("粤B12345", plate);
	}

	private void waitForReplies(final int count) throws Exception {
		waitFor(() -> mReplies.size() >= count);
	}

	@Test
	public void registerThenSmsCodeThenVerifyThenNewPasswordLogsIn() throws Exception {
		mServer.addDevice("860000000000001", "SN0001", "100009");
		IConnectionDirector director = CEXContext.getConnectionDirector();
		director.setStartType(1);
		director.start();
		director.requestUserRegister(new IUserRegisterListener() {
			@Override
			public void onReceivedRegisterResult(int code, String cexNumber, String key) {
				mReplies.add(code + ":" + cexNumber);
			}
		}, "860000000000001", "SN0001");
		director.requestUserRegister(new IUserRegisterListener() {
			@Override
			public void onReceivedRegisterResult(int code, String cexNumber, String key) {
				mReplies.add(code + ":" + cexNumber);
			}
		}, "860000000000001", "SN0002");
		director.start();
		((IProtocolHelper) director).requestGetSMSCode("13800000000", "100009", new IGetSMSCodeReceiver() {
			@Override
			public void onReceivedSMSCode(TransferableData resp) {
				mReplies.add(resp);
			}
		});
		waitForReplies(3);
		assertEquals("0:100009", mReplies.get(0));
		assertEquals("2:", mReplies.get(1));
		assertEquals(0, ((TransferableData) mReplies.get(2)).getFixedKVPs()[0].getValue(1));

		IVerifyMSCodeReceiver verify = new IVerifyMSCodeReceiver() {
			@Override
			public void onReceivedVerifySMSCode(TransferableData resp) {
				mReplies.add(resp);
			}
		};
		((IProtocolHelper) director).requestVerifySMSCode("000000".equals(mServer.getSmsCode("13800000000")) ? "111111"
				: "000000", "13800000000", "100009", verify);
		((IProtocolHelper) director).requestVerifySMSCode(mServer.getSmsCode("13800000000"), "13800000000", "100009", verify);
		waitForReplies(5);
		assertEquals(1, ((TransferableData) mReplies.get(3)).getFixedKVPs()[0].getValue(0));
		TransferableData ok = (TransferableData) mReplies.get(4);
		assertEquals(0, ok.getFixedKVPs()[0].getValue(1));
		String cex = null;
		String password = null;
		for (KeyValuePair kvp : ok.getVariableKVPs()) {
			if (kvp.getKey((short) 1) == -24559) {
				cex = kvp.getValue("");
			} else if (kvp.getKey((short) 1) == -24558) {
				password = kvp.getValue("");
			}
		}
		assertEquals("100009", cex);

		director.requestServerChangePassword(new IChangePassword() {
			@Override
			public void OnChangePasswordResponse(int state) {
				mReplies.add(state);
			}
		}, password, MD5Tool.md5("135790"));
		waitForReplies(6);
		assertEquals(0, mReplies.get(5));
		director.stop();
		// 用绑定的手机号和新密码登录
		assertEquals(2, connect("13800000000", "135790").getConnectionState());
	}
}
