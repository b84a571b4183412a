/*
 * Keeps app-wide settings in memory and mirrors them to one XML file in the app's private CWCEX
 * directory. Each accessor of cached values first calls load, which parses the file once into
 * fields and the user map. Each change is followed by save, which rewrites the whole file from all
 * fields. Values never saved fall back to string resources, and a change of default user is
 * announced to listeners on the main thread.
 */
package cw.cex.integrate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.cwits.cex.module.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 全局配置，保存在 getDir("CWCEX")/UsersConfig.xml：根元素 users 的属性是默认用户
 * （default_username，车险应用也从这里读）、服务器与测试服务器地址及切换、退出状态；
 * 每个 user 子元素是一个用户（是否保存密码、是否自动登录、电话号码）。
 * 服务器地址没有保存过时取资源中的设置（cex_server_ip 等）。
 */
public class GlobalConfig implements IGlobalConfig {
	/**
	 * Sentinel meaning no default user; it is saved as an empty default_username and also names
	 * the data folder for an empty CEX number.
	 */
	public static final String NO_USER = "_default_";
	private static final String CONFIG_DIR = "CWCEX";
	private static final String CONFIG_FILE = "UsersConfig.xml";

	/**
	 * Null before Initialize; getSavedContext then falls back to the process application.
	 */
	private Context mSavedContext = null;
	/**
	 * Set only once a Context is available, so calls made before any Context exists retry loading
	 * later.
	 */
	private boolean mLoaded = false;
	private String mDefaultUser = NO_USER;
	private String mServerIP = null;
	private int mServerPort = -1;
	private String mTestServerIP = null;
	private int mTestServerPort = -1;
	private boolean mTestServer = false;
	private boolean mExitState = false;
	/** 用户名 → {是否保存密码, 是否自动登录, 电话号码} */
	private final LinkedHashMap<String, String[]> mUsers = new LinkedHashMap<String, String[]>();
	private final ArrayList<IGlobalConfigListener> mListeners = new ArrayList<IGlobalConfigListener>();

	/** 当前进程的 Application（没有 Context 时用） */
	static Context currentApplication() {
		try {
			// Reads the current application through ActivityThread by reflection; any failure
			// yields null instead of an exception.
			Class<?> c = Class.forName("android.app.ActivityThread");
			return (Context) c.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized void Initialize(Context context) {
		mSavedContext = context;
		load();
	}

	@Override
	public synchronized Context getSavedContext() {
		if (mSavedContext != null) {
			return mSavedContext;
		}
		return currentApplication();
	}

	private Context appContext() {
		Context context = getSavedContext();
		// File and resource access use the application context, and null passes through when no
		// Context exists.
		return context == null ? null : context.getApplicationContext();
	}

	private File configFile() {
		Context context = appContext();
		if (context == null) {
			return null;
		}
		return new File(context.getDir(CONFIG_DIR, Context.MODE_PRIVATE), CONFIG_FILE);
	}

	private synchronized void load() {
		if (mLoaded) {
			return;
		}
		File file = configFile();
		if (file == null) {
			return;
		}
		// Marked as loaded before parsing, so a missing or unparsable file is not retried and the
		// defaults stay in force.
		mLoaded = true;
		if (!file.exists()) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = doc.getDocumentElement();
			String defaultUser = root.getAttribute("default_username");
			mDefaultUser = defaultUser.length() == 0 ? NO_USER : defaultUser;
			mServerIP = attr(root, "server_ip");
			// A missing or non-numeric port becomes -1, meaning not set, so the getter falls back
			// to resources.
			mServerPort = parseInt(root.getAttribute("server_port"), -1);
			mTestServerIP = attr(root, "test_server_ip");
			mTestServerPort = parseInt(root.getAttribute("test_server_port"), -1);
			mTestServer = "1".equals(root.getAttribute("test_server"));
			mExitState = "1".equals(root.getAttribute("exit_state"));
			// A repeated user name keeps the settings of the last matching element.
			NodeList users = root.getElementsByTagName("user");
			for (int i = 0; i < users.getLength(); i++) {
				Element user = (Element) users.item(i);
				mUsers.put(user.getAttribute("name"), new String[] { user.getAttribute("password_saved"),
						user.getAttribute("auto_login"), user.getAttribute("telphone") });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String attr(Element e, String name) {
		String value = e.getAttribute(name);
		return value.length() == 0 ? null : value;
	}

	private static int parseInt(String text, int defaultValue) {
		// Null or unparsable text returns the default, because trim on null throws inside the try.
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static String escape(String text) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// for example, a"b&c becomes a&quot;b&amp;c.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized void save() {
		File file = configFile();
		if (file == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<users");
		// Absent server fields and negative ports are left out of the file, so they read back as
		// unset.
		sb.append(" default_username=\"").append(escape(NO_USER.equals(mDefaultUser) ? "" : mDefaultUser)).append('"');
		if (mServerIP != null) {
			sb.append(" server_ip=\"").append(escape(mServerIP)).append('"');
		}
		if (mServerPort >= 0) {
			sb.append(" server_port=\"").append(mServerPort).append('"');
		}
		if (mTestServerIP != null) {
			sb.append(" test_server_ip=\"").append(escape(mTestServerIP)).append('"');
		}
		if (mTestServerPort >= 0) {
			sb.append(" test_server_port=\"").append(mTestServerPort).append('"');
		}
		sb.append(" test_server=\"").append(mTestServer ? "1" : "0").append('"');
		sb.append(" exit_state=\"").append(mExitState ? "1" : "0").append("\">\n");
		for (String name : mUsers.keySet()) {
			String[] u = mUsers.get(name);
			sb.append("\t<user name=\"").append(escape(name)).append("\" password_saved=\"").append(escape(u[0]))
					.append("\" auto_login=\"").append(escape(u[1])).append("\" telphone=\"").append(escape(u[2]))
					.append("\" />\n");
		}
		sb.append("</users>\n");
		try {
			// Overwrites the file in full as UTF-8, matching the declaration; a write failure is
			// only printed and the in-memory values remain.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(sb.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String resourceString(int id) {
		Context context = appContext();
		return context == null ? "" : context.getString(id);
	}

	@Override
	public synchronized boolean isTestServer() {
		load();
		return mTestServer;
	}

	@Override
	public synchronized void setTestServer(boolean isTest) {
		load();
		mTestServer = isTest;
		save();
	}

	@Override
	public synchronized String getServerIP() {
		load();
		// Resource defaults are read on each call, not cached, and give "" when no Context exists.
		return mServerIP != null ? mServerIP : resourceString(R.string.cex_server_ip);
	}

	@Override
	public synchronized int getServerPort() {
		load();
		// A missing or unparsable resource port yields 0.
		return mServerPort >= 0 ? mServerPort : parseInt(resourceString(R.string.cex_server_port), 0);
	}

	@Override
	public synchronized String getTestServerIP() {
		load();
		return mTestServerIP != null ? mTestServerIP : resourceString(R.string.cex_test_server_ip);
	}

	@Override
	public synchronized int getTestServerPort() {
		load();
		return mTestServerPort >= 0 ? mTestServerPort : parseInt(resourceString(R.string.cex_test_server_port), 0);
	}

	@Override
	public synchronized void setServerIP(String ip) {
		load();
		mServerIP = ip;
		// Passing null here, or a negative port to the port setters, makes the getters return the
		// resource default again.
		save();
	}

	@Override
	public synchronized void setServerPort(int port) {
		load();
		mServerPort = port;
		save();
	}

	@Override
	public synchronized void setTestServerIP(String ip) {
		load();
		mTestServerIP = ip;
		save();
	}

	@Override
	public synchronized void setTestServerPort(int port) {
		load();
		mTestServerPort = port;
		save();
	}

	@Override
	public synchronized void addIGlobalConfigListener(IGlobalConfigListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeIGlobalConfigListener(IGlobalConfigListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public synchronized String getTelphoneNumber(String cexNumber) {
		load();
		String[] u = mUsers.get(cexNumber);
		// Unknown users and empty stored numbers both read as "0", which matches how
		// addDeviceUserName stores "0" as "".
		return (u == null || u[2].length() == 0) ? "0" : u[2];
	}

	@Override
	public synchronized String getDefaultDeviceUserName() {
		load();
		return mDefaultUser;
	}

	/**
	 * 换默认用户；换了时告诉各监听者（在主线程）。
	 */
	@Override
	public void setDefaultDevice(String userName) {
		final String oldUser;
		// A null or empty name selects NO_USER.
		final String newUser = (userName == null || userName.length() == 0) ? NO_USER : userName;
		final ArrayList<IGlobalConfigListener> listeners;
		synchronized (this) {
			load();
			oldUser = mDefaultUser;
			mDefaultUser = newUser;
			// The file is saved even when the user is unchanged; only the notification is skipped.
			save();
			listeners = new ArrayList<IGlobalConfigListener>(mListeners);
		}
		if (oldUser.equals(newUser)) {
			return;
		}
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				for (IGlobalConfigListener listener : listeners) {
					listener.OnUserChanged(oldUser, newUser);
				}
			}
		};
		// The callback runs directly on the main thread or is posted to it, so listeners run on
		// the main thread with the snapshot taken under the lock.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notify.run();
		} else {
			new Handler(Looper.getMainLooper()).post(notify);
		}
	}

	@Override
	public synchronized void setAuto_Login(String cexNumber, int autoLogin) {
		load();
		String[] u = mUsers.get(cexNumber);
		// Unknown users are ignored and the file is not rewritten.
		if (u != null) {
			u[1] = String.valueOf(autoLogin);
			save();
		}
	}

	@Override
	public synchronized List<String> getAutoLoginUsers() {
		load();
		List<String> list = new ArrayList<String>();
		for (String name : mUsers.keySet()) {
			// Only the exact text "1" counts as auto-login.
			if ("1".equals(mUsers.get(name)[1])) {
				list.add(name);
			}
		}
		return list;
	}

	@Override
	public synchronized String[] getAllDeviceUserName() {
		load();
		// Names come out in map insertion order: file order first, then newly added names, and an
		// updated name keeps its place.
		return mUsers.keySet().toArray(new String[mUsers.size()]);
	}

	/**
	 * 加入一个用户，已有的用户更新它的设置；用户名为空时返回 false。
	 */
	@Override
	public synchronized boolean addDeviceUserName(String userName, int passwordSaved, int autoLogin, String telphoneNumber) {
		load();
		if (userName == null || userName.length() == 0) {
			return false;
		}
		// Flags are stored as decimal text, and a "0" or null phone number is stored as empty.
		mUsers.put(userName, new String[] { String.valueOf(passwordSaved), String.valueOf(autoLogin),
				(telphoneNumber == null || "0".equals(telphoneNumber)) ? "" : telphoneNumber });
		save();
		return true;
	}

	@Override
	public void createAllFilesForDirector(String cexNumber) {
		String path = getDeviceDataPath(cexNumber);
		if (path != null) {
			// mkdirs also creates the user's data folder itself.
			new File(path, "photo").mkdirs();
		}
	}

	@Override
	public String getDeviceDataPath(String cexNumber) {
		Context context = appContext();
		if (context == null) {
			return null;
		}
		// Not synchronized; it only builds a path and does not create the folder.
		String name = (cexNumber == null || cexNumber.length() == 0) ? NO_USER : cexNumber;
		return new File(context.getDir(CONFIG_DIR, Context.MODE_PRIVATE), name).getAbsolutePath();
	}

	@Override
	public String getNewestVerDescFilePath() {
		Context context = appContext();
		if (context == null) {
			return null;
		}
		return new File(context.getDir(CONFIG_DIR, Context.MODE_PRIVATE), "NewestVersionDesc.xml").getAbsolutePath();
	}

	@Override
	public synchronized void setExitState(boolean exit) {
		load();
		mExitState = exit;
		save();
	}

	@Override
	public String getServiceCenterNumber() {
		return resourceString(R.string.cex_service_center_number);
	}

	@Override
	public String getAppVersionName() {
		Context context = appContext();
		if (context == null) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A lookup failure or a package without a version name yields "".
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
