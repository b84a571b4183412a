/*
 * Runs one CEX number's line-based TCP session. A Connection thread connects, logs in when the
 * start type is 0, then reads packets and routes them by sequence number. Requests get sequences
 * from newPacket and wait in mPending until the Connection can send them. A reply or a timeout
 * removes the entry and calls its Reply on the main thread. Packets with a sequence of 0 or less
 * are server pushes, routed to listeners, receivers and shared objects. Mutable state is guarded
 * by this object's lock, socket writes go through one writer thread, and callbacks are posted to
 * the main looper.
 */
package cw.cex.logical;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cw.cex.data.IBadDrivingHabitsReceiver;
import cw.cex.data.ICarCoordinateReceiver;
import cw.cex.data.IGetSMSCodeReceiver;
import cw.cex.data.IHistoryTrackReceiver;
import cw.cex.data.IMileageAndFuelReceiver;
import cw.cex.data.IPreferenceReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.ISetParameterReceiver;
import cw.cex.data.IVerifyMSCodeReceiver;
import cw.cex.data.IViolationReceiver;
import cw.cex.integrate.BadDrivingHabitsDataTimes;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.IChangePassword;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IUserRegisterListener;
import cw.cex.integrate.KeyValuePair;
import cw.cex.integrate.ManualFortify;
import cw.cex.integrate.MileageAndFuelData;
import cw.cex.integrate.MileageFuelForDayData;
import cw.cex.ui.alarmManage.IAlarmMessageReceiver;
import cw.cex.ui.task_of_car.ITaskOfCarReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一个 CEX 号与车联网服务器的连接（TCP，协议见 Packet）。
 * start() 在后台线程连接设定的地址：启动类型 0 先登录（用户名、MD5 密码、会话号、软件版本），
 * 类型 1 不登录。连不上或断开时状态为 4，过一会儿重连；登录被拒（5、8、9）或 stop() 后不再重连。
 * 请求在连上（类型 0 为登录成功）后发出，断线重连后未得到应答的请求会再发；超过时限没有应答的
 * 请求以失败（null）回调。状态变化、应答和服务器推送都在主线程交给监听者和接收者。
 */
public class ConnectionDirector implements IConnectionDirector, IProtocolHelper {
	private static final String TAG = "ConnectionDirector";
	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10000;
	/** 断线后重连的间隔（毫秒） */
	private static final int RECONNECT_DELAY = 5000;
	/** 请求等待应答的时限（毫秒） */
	private static final int REQUEST_TIMEOUT = 20000;

	/** 参数号：车牌、WLT 账号 */
	public static final short PARAM_LICENCE_PLATE = (short) 0xA002;
	public static final short PARAM_WLT_ACCOUNT = (short) 0xA0C4;

	private final String mName;
	private String mServerIP = "";
	private int mServerPort = 0;
	/**
	 * 0 makes the connection log in. 1 connects without login and lets only requests that need no
	 * login through.
	 */
	private int mStartType = 0;
	private String mUserName = "";
	private String mPassword = "";
	/**
	 * Sent with the login, and replaced by the session number from a successful login_ack.
	 */
	private int mSessionID = 0;
	private String mSoftVersion = "";
	private String mSubCenterID = "";
	/**
	 * Changed only through setState, which ignores a repeat of the current value and notifies
	 * listeners.
	 */
	private int mState = STATE_NOT_LOGIN;
	/**
	 * Set from the code field of a refused login_ack, and cleared when a new connection starts.
	 */
	private int mLoginFailedCode = 0;

	/**
	 * Created lazily on the main looper; every listener, receiver and reply callback is posted
	 * here.
	 */
	private Handler mMainHandler = null;
	/**
	 * A single thread, so packets reach the socket in the order send was called.
	 */
	private ExecutorService mWriter = null;
	private WeakReference<Activity> mMainActivity = null;

	/** 当前的连接线程；换了连接时旧线程的事都不再算数 */
	private Connection mConnection = null;
	/**
	 * The settings string the current connection was started with; start compares against it to
	 * skip restarting.
	 */
	private String mConnectionConfig = null;
	/**
	 * Shared by requests and logins. It starts at 1, so every sequence handed out is positive,
	 * which is how handle tells replies from pushes.
	 */
	private int mNextSeq = 1;
	/**
	 * A TreeMap keeps requests ordered by sequence, so a resend after reconnect goes out in
	 * creation order.
	 */
	private final TreeMap<Integer, Request> mPending = new TreeMap<Integer, Request>();

	private final ArrayList<IConnectionDirectorListener> mListeners = new ArrayList<IConnectionDirectorListener>();
	private final ArrayList<IAlarmMessageReceiver> mAlarmReceivers = new ArrayList<IAlarmMessageReceiver>();
	private final ArrayList<IViolationReceiver> mViolationReceivers = new ArrayList<IViolationReceiver>();
	/**
	 * Only one real-time receiver exists: a new start replaces it and a stop clears it.
	 */
	private ICarCoordinateReceiver mRealTimeReceiver = null;

	/** 应答的处理（在主线程；null 为没有应答） */
	private interface Reply {
		void onReply(Packet reply);
	}

	/**
	 * sentOn is compared with the sending Connection, so a request goes out once per connection
	 * and again after a reconnect.
	 */
	private static class Request {
		final Packet packet;
		final Reply reply;
		final boolean needLogin;
		/** 已在这个连接上发出 */
		Connection sentOn = null;

		Request(Packet packet, Reply reply, boolean needLogin) {
			this.packet = packet;
			this.reply = reply;
			this.needLogin = needLogin;
		}
	}

	public ConnectionDirector(String name) {
		mName = name;
		// The handler and writer exist from construction, so requests made before start() are
		// queued rather than failing.
		startBackgroundThread();
	}

	/** 准备主线程的回调和发送线程 */
	public synchronized void startBackgroundThread() {
		// Creates the handler only once, and the writer only if it is missing or shut down. Writer
		// threads are daemons and do not keep the process alive.
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		if (mWriter == null || mWriter.isShutdown()) {
			mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ConnectionDirector-writer-" + mName);
					thread.setDaemon(true);
					return thread;
				}
			});
		}
	}

	public synchronized void setSoftVersion(String version) {
		mSoftVersion = version == null ? "" : version;
	}

	@Override
	public synchronized void createConnectionDirector() {
		// Clears the last login failure code only when no connection exists; with one running, it
		// does nothing.
		if (mConnection == null) {
			mLoginFailedCode = 0;
		}
	}

	@Override
	public synchronized void setServerAddress(String ip, int port) {
		mServerIP = ip == null ? "" : ip;
		mServerPort = port;
	}

	@Override
	public synchronized void setStartType(int type) {
		mStartType = type;
	}

	@Override
	public synchronized void setUserName(String userName) {
		mUserName = userName == null ? "" : userName;
	}

	@Override
	public synchronized void setPassword(String md5Password) {
		mPassword = md5Password == null ? "" : md5Password;
	}

	@Override
	public synchronized void setSessionID(int sessionID) {
		mSessionID = sessionID;
	}

	@Override
	public synchronized int getSessionID() {
		return mSessionID;
	}

	@Override
	public synchronized int getConnectionState() {
		return mState;
	}

	@Override
	public synchronized int getLoginFailedCode() {
		return mLoginFailedCode;
	}

	@Override
	public synchronized String getSubCenterID() {
		return mSubCenterID;
	}

	@Override
	public void setMainActivity(Activity activity) {
		mMainActivity = activity == null ? null : new WeakReference<Activity>(activity);
	}

	@Override
	public synchronized void addConnectionDirectorListener(IConnectionDirectorListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeConnectionDirectorListener(IConnectionDirectorListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public synchronized void addIAlarmMessageReceiver(IAlarmMessageReceiver receiver) {
		if (receiver != null && !mAlarmReceivers.contains(receiver)) {
			mAlarmReceivers.add(receiver);
		}
	}

	@Override
	public synchronized void addIViolationReceiver(IViolationReceiver receiver) {
		if (receiver != null && !mViolationReceivers.contains(receiver)) {
			mViolationReceivers.add(receiver);
		}
	}

	private String config() {
		// Joins the settings with colons. For example, host h, port 80, type 0, user u and
		// password p give "h:80:0:u:p". Session number and version are not included, so changing
		// only those does not restart a running connection.
		return mServerIP + ":" + mServerPort + ":" + mStartType + ":" + mUserName + ":" + mPassword;
	}

	/**
	 * 按当前的设定连接；已经以同样的设定在运行时什么也不做，设定变了时重新连接。
	 */
	@Override
	public synchronized void start() {
		startBackgroundThread();
		if (mServerIP.length() == 0) {
			// 没有设过地址：用全局配置中的（正式或测试）服务器
			IGlobalConfig config = CEXContext.getGlobalConfig();
			if (config.isTestServer()) {
				setServerAddress(config.getTestServerIP(), config.getTestServerPort());
			} else {
				setServerAddress(config.getServerIP(), config.getServerPort());
			}
		}
		// With the same settings and a live Connection object, the connection is kept, even if it
		// is between reconnect attempts.
		if (mConnection != null && config().equals(mConnectionConfig)) {
			return;
		}
		if (mConnection != null) {
			// The old thread is closed before being replaced. Because it is no longer mConnection,
			// setState ignores its later events.
			mConnection.close();
		}
		mLoginFailedCode = 0;
		mConnectionConfig = config();
		mConnection = new Connection(mServerIP, mServerPort, mStartType, mUserName, mPassword, mSessionID, mSoftVersion);
		mConnection.start();
	}

	@Override
	public void stop() {
		// Pending requests are dropped without calling their replies. Their timeout runnables
		// later find nothing to do.
		synchronized (this) {
			if (mConnection != null) {
				mConnection.close();
				mConnection = null;
			}
			mConnectionConfig = null;
			mPending.clear();
		}
		// Null applies to any connection, so STOPPED is reported even when none was running,
		// unless the state is already STOPPED.
		setState(null, STATE_STOPPED);
	}

	@Override
	public synchronized void reLogin(int sessionID) {
		// Forces a login connection with the new session number. Clearing mConnection first makes
		// start() build a fresh Connection even when the settings are unchanged.
		mSessionID = sessionID;
		mStartType = 0;
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
		start();
	}

	/** 改状态并告诉监听者；connection 不是当前连接时不算数（null 为不管哪个连接） */
	private void setState(Connection connection, int state) {
		final int oldState;
		final ArrayList<IConnectionDirectorListener> listeners;
		synchronized (this) {
			// Events from a stale Connection are dropped, so a closed thread cannot overwrite its
			// replacement's state.
			if (connection != null && connection != mConnection) {
				return;
			}
			oldState = mState;
			if (oldState == state) {
				return;
			}
			mState = state;
			listeners = new ArrayList<IConnectionDirectorListener>(mListeners);
		}
		final int newState = state;
		// Listeners are snapshotted under the lock and called on the main thread with the old and
		// new values captured here.
		post(new Runnable() {
			@Override
			public void run() {
				for (IConnectionDirectorListener listener : listeners) {
					listener.OnConnectionStateChanged(ConnectionDirector.this, newState, oldState);
				}
			}
		});
	}

	private void post(Runnable runnable) {
		Handler handler;
		synchronized (this) {
			// startBackgroundThread ensures a handler exists before posting.
			startBackgroundThread();
			handler = mMainHandler;
		}
		handler.post(runnable);
	}

	// ---------------------------------------------------------------- 请求

	private void request(Packet packet, Reply reply, boolean needLogin) {
		final int seq = packet.getSeq();
		Request request = new Request(packet, reply, needLogin);
		Connection connection;
		synchronized (this) {
			// The request is registered before sending, so even a fast reply finds it.
			mPending.put(seq, request);
			connection = mConnection;
		}
		// With no connection, or one not yet ready, the request waits in mPending until
		// sendPending runs after connect or login.
		if (connection != null) {
			connection.trySend(request);
		}
		Handler handler;
		synchronized (this) {
			handler = mMainHandler;
		}
		// Every request gets a timeout: if it is still pending 20 s after this call, its Reply
		// gets null, and a later reply finds no entry and is dropped. Requests without a Reply,
		// such as realtime, also stay in mPending until then and can be resent after a reconnect.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Request request;
				synchronized (ConnectionDirector.this) {
					request = mPending.remove(seq);
				}
				if (request != null && request.reply != null) {
					request.reply.onReply(null);
				}
			}
		}, REQUEST_TIMEOUT);
	}

	/**
	 * Login sequences come from the same counter, so no request shares a login's sequence.
	 */
	private synchronized Packet newPacket(String command) {
		startBackgroundThread();
		return new Packet(command, mNextSeq++);
	}

	/** 应答：找到请求，在主线程交给它 */
	private void onReply(final Packet packet) {
		final Request request;
		synchronized (this) {
			// Removal under the lock settles the race with the timeout: whichever removes the
			// entry first calls the Reply, so it runs only once.
			request = mPending.remove(packet.getSeq());
		}
		if (request != null && request.reply != null) {
			post(new Runnable() {
				@Override
				public void run() {
					request.reply.onReply(packet);
				}
			});
		}
	}

	private static TransferableData toTransferableData(Packet reply) {
		if (reply == null) {
			return null;
		}
		// The result code, or -1 if absent, becomes the single fixed pair under key 0. The reply's
		// own pairs become variable data, or null when there are none. A timeout gives null
		// overall.
		KeyValuePair[] fixed = new KeyValuePair[] { new KeyValuePair((short) 0, reply.getInt("result", -1)) };
		KeyValuePair[] variable = reply.getKeyValuePairs();
		return new TransferableData(fixed, variable.length == 0 ? null : variable);
	}

	@Override
	public void requestServerChangePassword(final IChangePassword receiver, String oldPassword, String newPasswordMd5) {
		// Sent with needLogin false, so on a type-1 connection it goes out without a login.
		Packet packet = newPacket("chpw").add("old", oldPassword).add("new", newPasswordMd5);
		request(packet, new Reply() {
			@Override
			public void onReply(Packet reply) {
				// -1 covers both a timeout and a missing result field.
				receiver.OnChangePasswordResponse(reply == null ? -1 : reply.getInt("result", -1));
			}
		}, false);
	}

	@Override
	public void requestServerSetParameter(final ISetParameterReceiver receiver, KeyValuePair[] parameters) {
		Packet packet = newPacket("setparam");
		for (KeyValuePair kvp : parameters) {
			// Null entries in the parameter array are skipped.
			if (kvp != null) {
				packet.add(kvp);
			}
		}
		request(packet, new Reply() {
			@Override
			public void onReply(Packet reply) {
				receiver.onReceivedSetParameter(toTransferableData(reply));
			}
		}, true);
	}

	@Override
	public void requestUserRegister(final IUserRegisterListener receiver, String id1, String id2) {
		Packet packet = newPacket("register").add("id1", id1).add("id2", id2);
		request(packet, new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					// On timeout the receiver gets -1 and empty strings for the CEX number and
					// key.
					receiver.onReceivedRegisterResult(-1, "", "");
				} else {
					receiver.onReceivedRegisterResult(reply.getInt("result", -1), reply.get("cex", ""), reply.get("key", ""));
				}
			}
		}, false);
	}

	/**
	 * 服务器上的车辆资料：参数号换成 IPreference 的键。没有应答时不回调。
	 */
	@Override
	public void requestServerPreference(final IPreferenceReceiver receiver) {
		request(newPacket("getpref"), new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					return;
				}
				KeyValuePair[] kvps = reply.getKeyValuePairs();
				KeyValuePair[] prefs = new KeyValuePair[kvps.length];
				for (int i = 0; i < kvps.length; i++) {
					// A parameter number other than the two known ones leaves its slot null, so
					// the array keeps the reply's length.
					short key = kvps[i].getKey((short) 0);
					if (key == PARAM_LICENCE_PLATE) {
						prefs[i] = new KeyValuePair(IPreference.KEY_LICENCE_PLATE_NUM, kvps[i].getValue());
					} else if (key == PARAM_WLT_ACCOUNT) {
						prefs[i] = new KeyValuePair(IPreference.KEY_WLT_ACCOUNT, kvps[i].getValue());
					}
				}
				receiver.OnReceivedPreference(prefs);
			}
		}, true);
	}

	@Override
	public void requestGetSMSCode(String phone, String cexNumber, final IGetSMSCodeReceiver receiver) {
		Packet packet = newPacket("sms").add("phone", phone).add("cex", cexNumber);
		request(packet, new Reply() {
			@Override
			public void onReply(Packet reply) {
				receiver.onReceivedSMSCode(toTransferableData(reply));
			}
		}, false);
	}

	@Override
	public void requestVerifySMSCode(String code, String phone, String cexNumber, final IVerifyMSCodeReceiver receiver) {
		Packet packet = newPacket("verify").add("code", code).add("phone", phone).add("cex", cexNumber);
		request(packet, new Reply() {
			@Override
			public void onReply(Packet reply) {
				receiver.onReceivedVerifySMSCode(toTransferableData(reply));
			}
		}, false);
	}

	/** 服务器上的出车任务，每条交给 receiver.OnReceivedData */
	@Override
	public boolean requsetTaskOfCar(final ITaskOfCarReceiver receiver) {
		request(newPacket("task"), new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					return;
				}
				List<String> times = reply.getAll("time");
				List<String> contents = reply.getAll("content");
				// Times and contents are paired by index; extra entries in the longer list are
				// ignored.
				for (int i = 0; i < times.size() && i < contents.size(); i++) {
					receiver.OnReceivedData(times.get(i), contents.get(i));
				}
			}
		}, true);
		// Always returns true; the tasks arrive later through the receiver.
		return true;
	}

	@Override
	public void requestMileageAndFuel(String from, String to, final IMileageAndFuelReceiver receiver) {
		request(newPacket("mileage").add("from", from).add("to", to), new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					receiver.OnReceivedMileageAndFuel(null);
					return;
				}
				List<String> dates = reply.getAll("date");
				List<String> mileages = reply.getAll("mileage");
				List<String> fuels = reply.getAll("fuel");
				List<String> minutes = reply.getAll("minutes");
				ArrayList<MileageAndFuelData> datas = new ArrayList<MileageAndFuelData>();
				// The other lists are indexed by position in the date list. A shorter list or a
				// non-numeric value throws here, on the main thread.
				for (int i = 0; i < dates.size(); i++) {
					MileageAndFuelData data = new MileageAndFuelData();
					data.setDate(dates.get(i));
					data.setMileage(Double.parseDouble(mileages.get(i)));
					data.setFuel(Double.parseDouble(fuels.get(i)));
					data.setDriveTime(Integer.parseInt(minutes.get(i)));
					datas.add(data);
				}
				receiver.OnReceivedMileageAndFuel(datas);
			}
		}, true);
	}

	@Override
	public void requestBadDrivingHabits(String from, String to, final IBadDrivingHabitsReceiver receiver) {
		request(newPacket("habits").add("from", from).add("to", to), new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					receiver.OnReceivedBadDrivingHabits(null);
					return;
				}
				List<String> dates = reply.getAll("date");
				ArrayList<BadDrivingHabitsDataTimes> datas = new ArrayList<BadDrivingHabitsDataTimes>();
				for (int i = 0; i < dates.size(); i++) {
					BadDrivingHabitsDataTimes data = new BadDrivingHabitsDataTimes();
					data.setDate(dates.get(i));
					// Counts for flags 1 to HABIT_COUNT come from the lists flag1, flag2 and so
					// on, each indexed by the same day position.
					for (int flag = 1; flag <= BadDrivingHabitsDataTimes.HABIT_COUNT; flag++) {
						data.setTimes(flag, Integer.parseInt(reply.getAll("flag" + flag).get(i)));
					}
					datas.add(data);
				}
				receiver.OnReceivedBadDrivingHabits(datas);
			}
		}, true);
	}

	private static CarCoordinate toCarCoordinate(Packet packet) {
		// A packet without lat counts as having no position and yields null, as does a timeout.
		if (packet == null || packet.get("lat") == null) {
			return null;
		}
		CarCoordinate c = new CarCoordinate();
		c.setLatitude(packet.getDouble("lat", 0));
		c.setLongitude(packet.getDouble("lon", 0));
		c.setAltitude(packet.getDouble("alt", 0));
		c.setSpeed((float) packet.getDouble("speed", 0));
		c.setOrientation((float) packet.getDouble("dir", 0));
		c.setTime(packet.get("time", ""));
		c.setPrecision((float) packet.getDouble("precision", 0));
		return c;
	}

	@Override
	public void requestCarCoordinate(final ICarCoordinateReceiver receiver) {
		request(newPacket("pos"), new Reply() {
			@Override
			public void onReply(Packet reply) {
				// false marks a one-off answer; position pushes pass true.
				receiver.OnReceivedCarCoordinate(toCarCoordinate(reply), false);
			}
		}, true);
	}

	@Override
	public void requestRealTimeTrack(boolean start, ICarCoordinateReceiver receiver) {
		synchronized (this) {
			// Set before sending, so positions pushed once streaming begins find the receiver.
			mRealTimeReceiver = start ? receiver : null;
		}
		// No Reply is given, so the answer is only used to clear the pending entry. on is 1 to
		// start streaming and 0 to stop.
		request(newPacket("realtime").add("on", start ? 1 : 0), null, true);
	}

	@Override
	public void requestHistoryTrack(String fromTime, String toTime, final IHistoryTrackReceiver receiver) {
		request(newPacket("track").add("from", fromTime).add("to", toTime), new Reply() {
			@Override
			public void onReply(Packet reply) {
				if (reply == null) {
					receiver.OnReceivedHistoryTrack(null);
					return;
				}
				List<String> times = reply.getAll("time");
				ArrayList<MileageFuelForDayData> datas = new ArrayList<MileageFuelForDayData>();
				for (int i = 0; i < times.size(); i++) {
					MileageFuelForDayData data = new MileageFuelForDayData();
					data.setTime(times.get(i));
					// Each list is looked up by name again for every point, and each must be at
					// least as long as the time list.
					data.setLatitude(Double.parseDouble(reply.getAll("lat").get(i)));
					data.setLongitude(Double.parseDouble(reply.getAll("lon").get(i)));
					data.setSpeed(Float.parseFloat(reply.getAll("speed").get(i)));
					data.setGpsSpeed(Float.parseFloat(reply.getAll("gpsspeed").get(i)));
					data.setDirection(Float.parseFloat(reply.getAll("dir").get(i)));
					data.setAltitude(Double.parseDouble(reply.getAll("alt").get(i)));
					data.setDboFlag(Integer.parseInt(reply.getAll("flag").get(i)));
					datas.add(data);
				}
				receiver.OnReceivedHistoryTrack(datas);
			}
		}, true);
	}

	// ---------------------------------------------------------------- 服务器推送

	private void onPush(final Packet packet) {
		final String cmd = packet.getCommand();
		// Handled on the reading thread, not posted. The state is set before finish, while this
		// connection is still current, so setState accepts it. STATE_ALREADY_LOGIN is used when
		// the packet carries no state.
		if ("state".equals(cmd)) {
			// 账号在别处登录：本连接被挤掉，不再重连
			Connection connection;
			synchronized (this) {
				connection = mConnection;
			}
			setState(connection, packet.getInt("state", STATE_ALREADY_LOGIN));
			// finish clears mConnection, so a later start() builds a new connection.
			if (connection != null) {
				connection.finish();
			}
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				dispatchPush(cmd, packet);
			}
		});
	}

	private void dispatchPush(String cmd, Packet packet) {
		ArrayList<IConnectionDirectorListener> listeners;
		ArrayList<IAlarmMessageReceiver> alarms;
		ArrayList<IViolationReceiver> violations;
		ICarCoordinateReceiver realTime;
		synchronized (this) {
			listeners = new ArrayList<IConnectionDirectorListener>(mListeners);
			alarms = new ArrayList<IAlarmMessageReceiver>(mAlarmReceivers);
			violations = new ArrayList<IViolationReceiver>(mViolationReceivers);
			realTime = mRealTimeReceiver;
		}
		if ("message".equals(cmd)) {
			for (IConnectionDirectorListener listener : listeners) {
				listener.OnReceivedServerMessage(this, packet.get("text", ""), packet.getInt("type", 0));
			}
		} else if ("alarm".equals(cmd)) {
			for (IAlarmMessageReceiver receiver : alarms) {
				receiver.OnReceivedAlarmMessage(mName, packet.get("time", ""), packet.get("content", ""));
			}
		} else if ("violation".equals(cmd)) {
			for (IViolationReceiver receiver : violations) {
				receiver.OnReceivedViolation(packet.get("time", ""), packet.get("content", ""));
			}
		} else if ("task".equals(cmd)) {
			// Task pushes go to the shared task object for this CEX number, not to registered
			// receivers.
			CEXContext.getTaskOfCar(mName).notifyReceived(packet.get("time", ""), packet.get("content", ""),
					packet.get("chuche", ""), packet.get("finish", ""), 0);
		} else if ("pos".equals(cmd)) {
			// Position pushes are dropped unless real-time tracking was started with a receiver.
			if (realTime != null) {
				realTime.OnReceivedCarCoordinate(toCarCoordinate(packet), true);
			}
		} else if ("fortify".equals(cmd)) {
			// The fortify state is stored in preferences, where ManualFortify reads it. A missing
			// state stores "0".
			CEXContext.getPreference(mName).setPreference(new KeyValuePair(ManualFortify.KEY_PLATFORM_FORTIFICATION,
					packet.get("state", "0")));
		}
	}

	// ---------------------------------------------------------------- 连接线程

	/**
	 * 一次连接：连上、（登录、）发出待发的请求、读服务器的消息，断开后重连，直到被关闭。
	 */
	private class Connection extends Thread {
		/**
		 * Settings are captured at creation, so later setter calls do not affect a running thread.
		 */
		private final String mIP;
		private final int mPort;
		private final int mType;
		private final String mUser;
		private final String mPwd;
		private final int mSid;
		private final String mVersion;
		/**
		 * volatile because run reads these flags while other threads set them.
		 */
		private volatile boolean mRunning = true;
		private volatile boolean mLoggedIn = false;
		/** 待发的请求已经发出 */
		private volatile boolean mReady = false;
		private volatile Socket mSocket = null;
		/**
		 * The sequence of this connection's latest login packet; handle matches login_ack against
		 * it.
		 */
		private int mLoginSeq = 0;

		Connection(String ip, int port, int type, String user, String pwd, int sid, String version) {
			super("ConnectionDirector-" + mName);
			setDaemon(true);
			mIP = ip;
			mPort = port;
			mType = type;
			mUser = user;
			mPwd = pwd;
			mSid = sid;
			mVersion = version;
		}

		/** 关闭，不再重连 */
		void close() {
			// Clearing mRunning and closing the socket makes a blocked readLine fail, so run
			// leaves its loop. A connect in progress completes and then sees mRunning false.
			mRunning = false;
			Socket socket = mSocket;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// 已关闭
				}
			}
		}

		/** 结束这个连接（状态留着） */
		void finish() {
			// Clears the director's reference only if it still points here, so finishing a stale
			// thread cannot remove its replacement. The state is left as is.
			close();
			synchronized (ConnectionDirector.this) {
				if (mConnection == this) {
					mConnection = null;
					mConnectionConfig = null;
				}
			}
		}

		/** 请求在这个连接上还没发出、现在可以发时发出（待发的请求都发出以后才直接发，保持先后） */
		void trySend(Request request) {
			synchronized (ConnectionDirector.this) {
				// Until sendPending has run, new requests wait for it, which keeps them from
				// overtaking older pending ones.
				if (!mReady || !canSend(request)) {
					return;
				}
				request.sentOn = this;
				send(request.packet);
			}
		}

		private boolean canSend(Request request) {
			// A request can go out if it has not been sent on this connection, the socket is open,
			// and either the connection is logged in or it is a type-1 connection and the request
			// needs no login.
			return request.sentOn != this && mSocket != null && (mLoggedIn || (!request.needLogin && mType == 1));
		}

		void send(final Packet packet) {
			// The socket is captured now, so a write queued before a reconnect fails on the old
			// socket rather than reaching the new one.
			final Socket socket = mSocket;
			ExecutorService writer;
			synchronized (ConnectionDirector.this) {
				writer = mWriter;
			}
			if (socket == null || writer == null) {
				return;
			}
			writer.execute(new Runnable() {
				@Override
				public void run() {
					try {
						OutputStream out = socket.getOutputStream();
						// One packet per UTF-8 line. Write errors are only logged, and the request
						// stays pending until a reply or its timeout.
						out.write((packet.encode() + "\n").getBytes("UTF-8"));
						out.flush();
					} catch (IOException e) {
						Log.w(TAG, "send: " + e);
					}
				}
			});
		}

		/** 按先后发出所有还没得到应答、现在可以发的请求 */
		private void sendPending() {
			synchronized (ConnectionDirector.this) {
				for (Request request : mPending.values()) {
					if (canSend(request)) {
						request.sentOn = this;
						send(request.packet);
					}
				}
				// mReady is set under the same lock as the loop, so no trySend can slip between
				// the resend and the switch to direct sending.
				mReady = true;
			}
		}

		@Override
		public void run() {
			while (mRunning) {
				// Each attempt reports CONNECTING; setState suppresses the repeat when the state
				// is already CONNECTING.
				setState(this, STATE_CONNECTING);
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(mIP, mPort), CONNECT_TIMEOUT);
					mSocket = socket;
					// close() may have run during connect, before mSocket was set. Checking here
					// avoids logging in on a closed connection, and finally closes the socket.
					if (!mRunning) {
						break;
					}
					if (mType == 0) {
						synchronized (ConnectionDirector.this) {
							mLoginSeq = mNextSeq++;
						}
						// Pending requests are not sent yet; they go out only after a successful
						// login_ack in handle.
						send(new Packet("login", mLoginSeq).add("user", mUser).add("password", mPwd).add("session", mSid)
								.add("version", mVersion));
					} else {
						// Without login, the connection reports NOT_LOGIN and releases requests
						// that need no login right away.
						setState(this, STATE_NOT_LOGIN);
						sendPending();
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line;
					// Undecodable lines (null) are skipped, and readLine returning null means the
					// server closed the stream.
					while (mRunning && (line = reader.readLine()) != null) {
						Packet packet = Packet.decode(line);
						if (packet != null) {
							handle(packet);
						}
					}
				} catch (IOException | IllegalArgumentException e) {
					Log.w(TAG, mName + ": " + e);
				} finally {
					// Requests sent on this connection are marked unsent, so the next connect
					// resends them.
					mSocket = null;
					mLoggedIn = false;
					mReady = false;
					synchronized (ConnectionDirector.this) {
						for (Request request : mPending.values()) {
							if (request.sentOn == this) {
								request.sentOn = null;
							}
						}
					}
					try {
						socket.close();
					} catch (IOException e) {
						// 已关闭
					}
				}
				// A closed connection exits without reporting DISCONNECTED. Otherwise the thread
				// waits 5 s after each failure and tries again.
				if (!mRunning) {
					break;
				}
				setState(this, STATE_DISCONNECTED);
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					// An interrupt ends the thread without further retries.
					break;
				}
			}
		}

		private void handle(Packet packet) {
			// Only a login_ack carrying this connection's login sequence counts as the login
			// answer; any other positive sequence is a reply.
			if (mType == 0 && packet.getSeq() == mLoginSeq && "login_ack".equals(packet.getCommand())) {
				int state = packet.getInt("state", STATE_LOGIN_FAILED);
				synchronized (ConnectionDirector.this) {
					// A stale connection's login answer changes nothing.
					if (mConnection != this) {
						return;
					}
					if (state == STATE_LOGIN) {
						// Keeps the old session number if the ack carries none.
						mSessionID = packet.getInt("session", mSessionID);
						mSubCenterID = packet.get("subcenter", "");
					} else {
						mLoginFailedCode = packet.getInt("code", 0);
					}
				}
				if (state == STATE_LOGIN) {
					mLoggedIn = true;
					setState(this, STATE_LOGIN);
					// A successful login releases the pending requests that need it.
					sendPending();
				} else {
					setState(this, state);
					// A refused login reports its state value and ends this connection with no
					// retry, while mLoginFailedCode keeps the reason.
					finish();
				}
			} else if (packet.getSeq() > 0) {
				onReply(packet);
			} else {
				onPush(packet);
			}
		}
	}
}
