/*
 * Keeps a lazily loaded map of key-value pairs mirroring one user's shared preferences file and
 * hands out the live pair objects. Each pair records this object as its owner, and onPairValueSet
 * is where a stored pair's new value is committed and announced as added or changed. setPreference
 * copies a value into the stored pair for its key, so it takes the same path. As a connection
 * listener it saves the session number whenever the state becomes logged-in.
 */
package cw.cex.integrate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个 CEX 号的偏好设置，保存在 SharedPreferences "cex_preference_&lt;CEX号&gt;"。
 * 取到的键值对是存储中的那一个：对它 setValue 即写入并通知监听者。
 * 它也监听该用户的连接：登录成功时记下会话号（main_sessionID）。
 */
public class Preference implements IPreference, IConnectionDirectorListener {
	public static final String KEY_SESSION_ID = "main_sessionID";

	private final String mCexNumber;
	private HashMap<String, KeyValuePair> mPairs = null;
	private final ArrayList<IPreferenceListener> mListeners = new ArrayList<IPreferenceListener>();

	Preference(String cexNumber) {
		mCexNumber = cexNumber;
	}

	private SharedPreferences store() {
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		if (context == null) {
			return null;
		}
		return context.getApplicationContext().getSharedPreferences("cex_preference_" + mCexNumber, Context.MODE_PRIVATE);
	}

	/**
	 * Every stored value becomes a string via String.valueOf, so an int 1 reads back as "1".
	 * Without a saved context the map stays empty, and because mPairs is then non-null it is never
	 * loaded again.
	 */
	private synchronized HashMap<String, KeyValuePair> pairs() {
		if (mPairs == null) {
			mPairs = new HashMap<String, KeyValuePair>();
			SharedPreferences sp = store();
			if (sp != null) {
				for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
					KeyValuePair kvp = new KeyValuePair(entry.getKey(), String.valueOf(entry.getValue()));
					kvp.mOwner = this;
					mPairs.put(entry.getKey(), kvp);
				}
			}
		}
		return mPairs;
	}

	@Override
	public synchronized KeyValuePair getPreference(String key) {
		KeyValuePair kvp = pairs().get(key);
		if (kvp == null) {
			// 没有的键：给出空值的键值对，它 setValue 时才存入
			kvp = new KeyValuePair(key, "");
			kvp.mOwner = this;
			pairs().put(key, kvp);
		}
		return kvp;
	}

	@Override
	public void setPreference(KeyValuePair kvp) {
		// When getKey yields null for this pair, nothing is stored.
		String key = kvp.getKey((String) null);
		if (key == null) {
			return;
		}
		KeyValuePair stored;
		synchronized (this) {
			stored = pairs().get(key);
			if (stored == null) {
				stored = new KeyValuePair(key, "");
				stored.mOwner = this;
				pairs().put(key, stored);
			}
		}
		stored.setValue(kvp.getValue());
	}

	/** 存储中的键值对被 setValue：写入，并在值有变化时通知 */
	void onPairValueSet(KeyValuePair kvp) {
		String key = kvp.getKey((String) null);
		String value = kvp.getValue();
		boolean added;
		ArrayList<IPreferenceListener> listeners;
		synchronized (this) {
			SharedPreferences sp = store();
			if (sp == null) {
				return;
			}
			// A key not yet in the file counts as added, even with an empty value. An existing key
			// with an equal value returns early, so writing the same value twice notifies only
			// once.
			added = !sp.contains(key);
			if (!added && value.equals(sp.getString(key, ""))) {
				return;
			}
			// commit() writes synchronously while the lock is held, so two writers cannot
			// interleave their check and write.
			sp.edit().putString(key, value).commit();
			listeners = new ArrayList<IPreferenceListener>(mListeners);
		}
		for (IPreferenceListener listener : listeners) {
			if (added) {
				listener.OnPreferenceAdded(this, new String[] { key });
			} else {
				listener.OnPreferenceChanged(this, new String[] { key });
			}
		}
	}

	@Override
	public synchronized void addPreferenceListener(IPreferenceListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removePreferenceListener(IPreferenceListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void OnConnectionStateChanged(IConnectionDirector director, int newState, int oldState) {
		// Only the move into the logged-in state stores the session number. For example, session
		// 1234 is saved as the string "1234" under main_sessionID.
		if (newState == IConnectionDirector.STATE_LOGIN) {
			setPreference(new KeyValuePair(KEY_SESSION_ID, String.valueOf(director.getSessionID())));
		}
	}

	@Override
	public void OnReceivedServerMessage(IConnectionDirector director, String message, int type) {
	}
}
