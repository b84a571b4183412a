/*
 * Tests the connection director's login, bulk start and stop, and parameter setting through the
 * server from CexServerTestBase. recordStates attaches a listener before a director starts, so it
 * sees each state change. connect logs one user in and waits for an outcome. mReplies collects the
 * server's answers in arrival order, and the assertions read them by index.
 */
package cw.cex.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cw.cex.data.IPreferenceReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.ISetParameterReceiver;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.integrate.IPreference;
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
				// The check runs inside the callback, so any state change delivered off the main
				// thread fails the test.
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
		// The director is fetched and watched before StartNewDirector, so no early state change is
		// missed.
		IConnectionDirector director = CEXContext.getConnectionDirector(user);
		final List<Integer> states = recordStates(director);
		new CreateConnectiondirector(RuntimeEnvironment.getApplication()).StartNewDirector(user, MD5Tool.md5(password));
		// Waiting for any of these states lets connect return on a failed login as well as a
		// successful one.
		waitFor(() -> states.contains(IConnectionDirector.STATE_LOGIN) || states.contains(5) || states.contains(IConnectionDirector.STATE_ALREADY_LOGIN) || states.contains(IConnectionDirector.STATE_LOGIN_FAILED));
		return director;
	}

	@Test
	public void startAllDirectorLogsInAutoLoginUsersAndStopAllConnectionStopsThem() throws Exception {
		IGlobalConfig config = CEXContext.getGlobalConfig();
		config.addDeviceUserName("100001", 1, 1, "0");
		// startAllDirector logs in with the password stored in the user's preferences, so the MD5
		// hash is saved there first.
		CEXContext.getPreference("100001").setPreference(new KeyValuePair(IPreference.KEY_PASSWORD, MD5Tool.md5("123456")));
		final IConnectionDirector director = CEXContext.getConnectionDirector("100001");
		CreateConnectiondirector cd = new CreateConnectiondirector(RuntimeEnvironment.getApplication());
		cd.startAllDirector(config);
		waitFor(() -> director.getConnectionState() == IConnectionDirector.STATE_LOGIN);
		// The first stop returns true and leaves the director STOPPED. A second stop returns
		// false.
		assertTrue(cd.stopAllConnection(config));
		assertEquals(IConnectionDirector.STATE_STOPPED, director.getConnectionState());
		assertTrue(!cd.stopAllConnection(config));
	}

	@Test
	public void aParameterSetIsReadBackAndAPlateInUseIsRefused() throws Exception {
		// The server gives another account the plate requested second, so that request should be
		// refused.
		mServer.setPlate("100002", "粤B00002");
		IConnectionDirector director = connect("100001", "123456");
		ISetParameterReceiver receiver = new ISetParameterReceiver() {
			@Override
			public void onReceivedSetParameter(TransferableData data) {
				mReplies.add(data);
			}
		};
		// The two requests are sent back to back, and the indexes used below assume replies come
		// in the order of the requests.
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
		// The accepted request returns a fixed pair of 0 and no variable pairs.
		assertEquals(0, accepted.getFixedKVPs()[0].getValue(1));
		assertNull(accepted.getVariableKVPs());
		TransferableData used = (TransferableData) mReplies.get(1);
		// The refused request returns a fixed pair of 1 plus a variable pair of key 1 and value 1.
		assertEquals(1, used.getFixedKVPs()[0].getValue(0));
		assertEquals(1, used.getVariableKVPs()[0].getKey((short) 0));
		assertEquals(1, used.getVariableKVPs()[0].getValue(0));
		KeyValuePair[] prefs = (KeyValuePair[]) mReplies.get(2);
		String plate = null;
		// Entries can be null, so they are skipped before comparing keys.
		for (KeyValuePair kvp : prefs) {
			if (kvp != null && IPreference.KEY_LICENCE_PLATE_NUM.equals(kvp.getKey(""))) {
				plate = kvp.getValue();
			}
		}
		// The stored plate is the accepted one, so the refused request changed nothing.
		assertEquals("粤B12345", plate);
	}

	private void waitForReplies(final int count) throws Exception {
		waitFor(() -> mReplies.size() >= count);
	}
}
