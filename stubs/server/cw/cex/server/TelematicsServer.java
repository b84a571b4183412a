// Stand-in for the telematics (车联网) server: a plain TCP server speaking the connection director's protocol.
package cw.cex.server;

import cw.cex.logical.Packet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 车联网服务器的替身：按 {@link cw.cex.logical.ConnectionDirector} 的协议（{@link Packet}，每行一条消息）
 * 应答，数据都存在内存里：账号（CEX 号、MD5 密码、绑定的手机、车牌、WLT 账号）、它认识的设备
 * （IMEI/PN 与 ICCID/SN）、发出的短信验证码、每日里程油耗与驾驶时间、每日不良驾驶习惯次数、
 * 车辆位置与轨迹、出车任务；还能向在线的客户端推送任务、报警、违章，或把它挤下线。
 *
 * <p>测试里这样用（在进程内，空闲端口，全局配置的地址指向它）：
 * <pre>
 * TelematicsServer server = new TelematicsServer();
 * server.start(0);                                   // 0 = 任一空闲端口，只听 127.0.0.1
 * IGlobalConfig config = CEXContext.getGlobalConfig();
 * config.setServerIP("127.0.0.1");
 * config.setServerPort(server.getPort());            // 测试服务器：setTestServerIP/Port + setTestServer(true)
 * server.addAccount("100001", "123456");             // 账号与明文密码（存 MD5）
 * server.addDevice("860000000000001", "SN0001", "100002"); // 可注册的设备及其 CEX 号
 * ... 界面或 CreateConnectiondirector 发请求；应答在主线程回调，
 *     等待时反复 shadowOf(Looper.getMainLooper()).idle() 并稍等 ...
 * server.getSmsCode("13800000000");                  // 读发出的验证码
 * server.pushTask("100001", "2026-12-16 08:00:00", "送货", "2026-12-16 09:00:00", "2026-12-16 18:00:00");
 * server.stop();
 * </pre>
 * 命令行运行：{@code java -cp <classes> cw.cex.server.TelematicsServer [端口]}（默认 9600，
 * 即资源 cex_server_port），启动时放入一个演示设备和账号并打印出来。
 *
 * <p>请求（客户端的序号 &gt; 0，应答为 命令_ack、同一序号）：login user password(MD5) session version →
 * state(2 成功/5 密码错/8 已在别处登录/9 失败，code)、session、subcenter；register id1 id2 → result(0/1 已注册/2 不认识)、
 * cex、key；sms phone cex → result(0/1/2 手机已被使用；cex 为空是找回密码，手机须已绑定)；verify code phone cex →
 * result(0/1 验证码错/2)、#A011 CEX 号、#A012 一次性密码；chpw old new(MD5) → result；setparam #A002 车牌 / #A0C4 WLT →
 * result(0/1/2)、!0001 原因(车牌 1 已被使用、2 无效；WLT 3)；getpref → #A002、#A0C4；mileage from to → 每天一组
 * date mileage fuel minutes；habits from to → 每天一组 date flag1..flag6；task → time content（每条一组）；pos → lat lon alt
 * speed dir time(yyMMddHHmmss UTC) precision；realtime on(1/0)；track from to → 每点一组 time lat lon speed gpsspeed dir alt flag。
 * 推送（序号 0）：state、alarm、violation、task、pos（实时跟踪）。
 */
public class TelematicsServer {
	private static final String DATE = "yyyy-MM-dd";

	/** 一个账号 */
	private static class Account {
		final String cex;
		String md5Password;
		String oneTimePassword = null;
		String phone = "";
		String plate = "";
		String wlt = "";
		int session = 0;
		Client online = null;
		final TreeMap<String, double[]> mileage = new TreeMap<String, double[]>();
		final TreeMap<String, int[]> habits = new TreeMap<String, int[]>();
		final List<String[]> track = new ArrayList<String[]>();
		String[] position = null;
		final List<String[]> tasks = new ArrayList<String[]>();

		Account(String cex, String md5Password) {
			this.cex = cex;
			this.md5Password = md5Password;
		}
	}

	/** 一个认识的设备 */
	private static class Device {
		final String id1;
		final String id2;
		final String cex;
		boolean registered = false;

		Device(String id1, String id2, String cex) {
			this.id1 = id1;
			this.id2 = id2;
			this.cex = cex;
		}
	}

	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final List<Device> mDevices = new ArrayList<Device>();
	private final Map<String, String> mSmsCodes = new HashMap<String, String>();
	private final List<Client> mClients = new ArrayList<Client>();
	private final Random mRandom = new Random();
	private ServerSocket mServerSocket;
	private int mNextSession = 1000;

	// ---------------------------------------------------------------- 运行

	/** 在 127.0.0.1 的 port（0 为任一空闲端口）上开始接受连接 */
	public void start(int port) throws IOException {
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("TelematicsServer") {
			@Override
			public void run() {
				while (true) {
					Socket socket;
					try {
						socket = mServerSocket.accept();
					} catch (IOException e) {
						return;
					}
					Client client = new Client(socket);
					synchronized (TelematicsServer.this) {
						mClients.add(client);
					}
					client.start();
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	/** 停止：关闭所有连接 */
	public void stop() {
		try {
			mServerSocket.close();
		} catch (IOException e) {
			// 已关闭
		}
		List<Client> clients;
		synchronized (this) {
			clients = new ArrayList<Client>(mClients);
		}
		for (Client client : clients) {
			client.close();
		}
	}

	public static void main(String[] args) throws Exception {
		TelematicsServer server = new TelematicsServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9600);
		server.addAccount("100001", "123456");
		server.addDevice("860000000000001", "SN0001", "100002");
		System.out.println("telematics stand-in on 127.0.0.1:" + server.getPort()
				+ "  account 100001/123456, device IMEI 860000000000001 SN SN0001 (CEX 100002)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- 数据

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 加一个账号（明文密码，存 MD5） */
	public synchronized void addAccount(String cexNumber, String password) {
		mAccounts.put(cexNumber, new Account(cexNumber, md5(password)));
	}

	/** 账号绑定手机 */
	public synchronized void bindPhone(String cexNumber, String phone) {
		mAccounts.get(cexNumber).phone = phone;
	}

	/** 加一个认识的设备：id1 为 IMEI 或 PN，id2 为 ICCID 或 SN，注册后的 CEX 号 */
	public synchronized void addDevice(String id1, String id2, String cexNumber) {
		mDevices.add(new Device(id1, id2, cexNumber));
	}

	/** 最近发给这个手机的验证码（没有时为 null） */
	public synchronized String getSmsCode(String phone) {
		return mSmsCodes.get(phone);
	}

	/** 账号是否有此密码 */
	public synchronized boolean checkPassword(String cexNumber, String password) {
		Account account = mAccounts.get(cexNumber);
		return account != null && account.md5Password.equals(md5(password));
	}

	public synchronized String getPlate(String cexNumber) {
		return mAccounts.get(cexNumber).plate;
	}

	public synchronized void setPlate(String cexNumber, String plate) {
		mAccounts.get(cexNumber).plate = plate;
	}

	/** 一天的里程（km）、油耗（L）、驾驶时间（分钟） */
	public synchronized void setMileage(String cexNumber, String date, double mileage, double fuel, int minutes) {
		mAccounts.get(cexNumber).mileage.put(date, new double[] { mileage, fuel, minutes });
	}

	/** 一天的不良驾驶习惯次数（6 项：急减速、急加速、急转弯、高转速、挡位不匹配、超速） */
	public synchronized void setHabits(String cexNumber, String date, int[] times) {
		mAccounts.get(cexNumber).habits.put(date, times.clone());
	}

	/** 加一个轨迹点（时间 "yyyy-MM-dd HH:mm:ss"，驾驶行为标志 0..6） */
	public synchronized void addTrackPoint(String cexNumber, String time, double lat, double lon, float speed,
			float direction, double altitude, int flag) {
		mAccounts.get(cexNumber).track.add(new String[] { time, String.valueOf(lat), String.valueOf(lon),
				String.valueOf(speed), String.valueOf(speed), String.valueOf(direction), String.valueOf(altitude),
				String.valueOf(flag) });
	}

	/**
	 * 车辆的当前位置（时间为 UTC 的 "yyMMddHHmmss"）；实时跟踪中的客户端收到推送。
	 */
	public void moveCar(String cexNumber, double lat, double lon, float speed, float direction, String utcTime) {
		Client client;
		Packet push = new Packet("pos", 0);
		synchronized (this) {
			Account account = mAccounts.get(cexNumber);
			account.position = new String[] { String.valueOf(lat), String.valueOf(lon), "0", String.valueOf(speed),
					String.valueOf(direction), utcTime, "10" };
			addPosition(push, account.position);
			client = account.online;
			if (client != null && !client.realTime) {
				client = null;
			}
		}
		if (client != null) {
			client.send(push);
		}
	}

	private static void addPosition(Packet packet, String[] p) {
		packet.add("lat", p[0]).add("lon", p[1]).add("alt", p[2]).add("speed", p[3]).add("dir", p[4]).add("time", p[5])
				.add("precision", p[6]);
	}

	private void push(String cexNumber, Packet packet) {
		Client client;
		synchronized (this) {
			client = mAccounts.get(cexNumber).online;
		}
		if (client != null) {
			client.send(packet);
		}
	}

	/** 下达一个出车任务：存下，在线时推送 */
	public void pushTask(String cexNumber, String time, String content, String chucheTime, String finishTime) {
		synchronized (this) {
			mAccounts.get(cexNumber).tasks.add(new String[] { time, content });
		}
		push(cexNumber, new Packet("task", 0).add("time", time).add("content", content).add("chuche", chucheTime)
				.add("finish", finishTime));
	}

	public void pushAlarm(String cexNumber, String time, String content) {
		push(cexNumber, new Packet("alarm", 0).add("time", time).add("content", content));
	}

	public void pushViolation(String cexNumber, String time, String content) {
		push(cexNumber, new Packet("violation", 0).add("time", time).add("content", content));
	}

	/** 把账号从在线的连接上挤下去（它收到状态 8） */
	public void kick(String cexNumber) {
		Client client;
		synchronized (this) {
			Account account = mAccounts.get(cexNumber);
			client = account.online;
			account.online = null;
		}
		if (client != null) {
			client.account = null;
			client.send(new Packet("state", 0).add("state", 8));
		}
	}

	/** 账号是否在线 */
	public synchronized boolean isOnline(String cexNumber) {
		return mAccounts.get(cexNumber).online != null;
	}

	// ---------------------------------------------------------------- 应答

	private Account findAccount(String user) {
		Account account = mAccounts.get(user);
		if (account == null) {
			for (Account a : mAccounts.values()) {
				if (a.phone.length() > 0 && a.phone.equals(user)) {
					return a;
				}
			}
		}
		return account;
	}

	private static List<String> days(String from, String to) {
		List<String> days = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE, Locale.US);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(from));
			Calendar end = Calendar.getInstance();
			end.setTime(sdf.parse(to));
			while (!c.after(end) && days.size() < 366) {
				days.add(sdf.format(c.getTime()));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (ParseException e) {
			// 空列表
		}
		return days;
	}

	private synchronized Packet answer(Client client, Packet request) {
		String cmd = request.getCommand();
		Packet reply = new Packet(cmd + "_ack", request.getSeq());
		Account account = client.account;
		if ("login".equals(cmd)) {
			Account a = findAccount(request.get("user", ""));
			if (a == null) {
				return reply.add("state", 9).add("code", 1);
			}
			if (!a.md5Password.equalsIgnoreCase(request.get("password", ""))) {
				return reply.add("state", 5);
			}
			if (a.online != null && a.online != client && a.session != request.getInt("session", -1)) {
				return reply.add("state", 8);
			}
			if (a.online != null && a.online != client) {
				a.online.account = null;
			}
			a.online = client;
			a.session = mNextSession++;
			client.account = a;
			return reply.add("state", 2).add("session", a.session).add("subcenter", "0755");
		} else if ("register".equals(cmd)) {
			String id1 = request.get("id1", "");
			String id2 = request.get("id2", "");
			for (Device device : mDevices) {
				if (device.id1.equals(id1) && device.id2.equals(id2)) {
					if (device.registered) {
						return reply.add("result", 1);
					}
					device.registered = true;
					return reply.add("result", 0).add("cex", device.cex).add("key", md5(id1 + id2).substring(0, 8));
				}
			}
			return reply.add("result", 2);
		} else if ("sms".equals(cmd)) {
			String phone = request.get("phone", "");
			String cex = request.get("cex", "");
			if (phone.length() == 0) {
				return reply.add("result", 1);
			}
			Account bound = findAccount(phone);
			if (cex.length() == 0 || "null".equals(cex)) {
				// 找回密码：手机须已绑定
				if (bound == null || !phone.equals(bound.phone)) {
					return reply.add("result", 1);
				}
			} else if (bound != null && phone.equals(bound.phone) && !bound.cex.equals(cex)) {
				return reply.add("result", 2);
			}
			mSmsCodes.put(phone, String.format("%06d", mRandom.nextInt(1000000)));
			return reply.add("result", 0);
		} else if ("verify".equals(cmd)) {
			String phone = request.get("phone", "");
			String code = request.get("code", "");
			String cex = request.get("cex", "");
			if (code.length() == 0 || !code.equals(mSmsCodes.get(phone))) {
				return reply.add("result", 1);
			}
			Account a;
			if (cex.length() == 0 || "null".equals(cex)) {
				a = findAccount(phone);
			} else {
				a = mAccounts.get(cex);
				if (a == null) {
					a = new Account(cex, "");
					mAccounts.put(cex, a);
				}
			}
			if (a == null) {
				return reply.add("result", 2);
			}
			mSmsCodes.remove(phone);
			a.phone = phone;
			a.oneTimePassword = String.format("%06d", mRandom.nextInt(1000000));
			return reply.add("result", 0).add("#A011", a.cex).add("#A012", a.oneTimePassword);
		} else if ("chpw".equals(cmd)) {
			String old = request.get("old", "");
			String md5New = request.get("new", "");
			for (Account a : mAccounts.values()) {
				if (old.length() > 0 && old.equals(a.oneTimePassword)) {
					a.oneTimePassword = null;
					a.md5Password = md5New;
					return reply.add("result", 0);
				}
			}
			if (account != null && account.md5Password.equalsIgnoreCase(md5(old))) {
				account.md5Password = md5New;
				return reply.add("result", 0);
			}
			return reply.add("result", 1);
		}
		if (account == null) {
			// 以下的请求都要先登录
			return reply.add("result", 2).add("!0001", 0);
		}
		if ("setparam".equals(cmd)) {
			String plate = request.get("#A002");
			String wlt = request.get("#A0C4");
			if (plate != null) {
				if (plate.trim().length() == 0) {
					return reply.add("result", 2).add("!0001", 2);
				}
				for (Account a : mAccounts.values()) {
					if (a != account && plate.equals(a.plate)) {
						return reply.add("result", 1).add("!0001", 1);
					}
				}
			}
			if (wlt != null) {
				if (wlt.trim().length() == 0) {
					return reply.add("result", 2).add("!0001", 3);
				}
				for (Account a : mAccounts.values()) {
					if (a != account && wlt.equals(a.wlt)) {
						return reply.add("result", 1).add("!0001", 3);
					}
				}
			}
			if (plate != null) {
				account.plate = plate;
			}
			if (wlt != null) {
				account.wlt = wlt;
			}
			return reply.add("result", 0);
		} else if ("getpref".equals(cmd)) {
			return reply.add("#A002", account.plate).add("#A0C4", account.wlt);
		} else if ("mileage".equals(cmd)) {
			for (String day : days(request.get("from", ""), request.get("to", ""))) {
				double[] m = account.mileage.get(day);
				reply.add("date", day).add("mileage", m == null ? 0 : m[0]).add("fuel", m == null ? 0 : m[1])
						.add("minutes", m == null ? 0 : (long) m[2]);
			}
			return reply;
		} else if ("habits".equals(cmd)) {
			for (String day : days(request.get("from", ""), request.get("to", ""))) {
				int[] h = account.habits.get(day);
				reply.add("date", day);
				for (int flag = 1; flag <= 6; flag++) {
					reply.add("flag" + flag, h == null ? 0 : h[flag - 1]);
				}
			}
			return reply;
		} else if ("task".equals(cmd)) {
			for (String[] task : account.tasks) {
				reply.add("time", task[0]).add("content", task[1]);
			}
			return reply;
		} else if ("pos".equals(cmd)) {
			if (account.position != null) {
				addPosition(reply, account.position);
			}
			return reply;
		} else if ("realtime".equals(cmd)) {
			client.realTime = request.getInt("on", 0) == 1;
			return reply;
		} else if ("track".equals(cmd)) {
			String from = request.get("from", "");
			String to = request.get("to", "");
			for (String[] p : account.track) {
				if (p[0].compareTo(from) >= 0 && p[0].compareTo(to) <= 0) {
					reply.add("time", p[0]).add("lat", p[1]).add("lon", p[2]).add("speed", p[3]).add("gpsspeed", p[4])
							.add("dir", p[5]).add("alt", p[6]).add("flag", p[7]);
				}
			}
			return reply;
		}
		return reply.add("result", -1);
	}

	/** 一个客户端连接 */
	private class Client extends Thread {
		private final Socket mSocket;
		volatile Account account = null;
		volatile boolean realTime = false;

		Client(Socket socket) {
			super("TelematicsServer-client");
			setDaemon(true);
			mSocket = socket;
		}

		synchronized void send(Packet packet) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write((packet.encode() + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					Packet request = Packet.decode(line);
					if (request != null && request.getSeq() > 0) {
						send(answer(this, request));
					}
				}
			} catch (IOException e) {
				// 断开
			} finally {
				close();
				synchronized (TelematicsServer.this) {
					mClients.remove(this);
					if (account != null && account.online == this) {
						account.online = null;
					}
				}
			}
		}
	}
}
