/*
 * Shows the preference screen and, while it is in the foreground, watches the stored preferences.
 * A change to the language key applies the language through CrashApplication, then calls every
 * registered ILanguageChanged. The listener list is static, so it outlives any one settings
 * screen, and listeners must remove themselves.
 */
package cw.cex.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cwits.cex.module.R;

import cw.cex.exception.CrashApplication;
import cw.cex.integrate.ILanguageChanged;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置（res/xml/settings.xml）：改变语言后应用新语言，并通知已注册的界面
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Shared by all instances and guarded by the class lock that the synchronized static methods
	 * hold.
	 */
	private static List<ILanguageChanged> mListeners = new ArrayList<ILanguageChanged>();

	public static synchronized void addListener(ILanguageChanged listener) {
		// A listener already in the list is not added twice, so it is called once per change.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public static synchronized void removeListener(ILanguageChanged listener) {
		mListeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so a change made while this screen is
		// hidden is not handled here.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (CrashApplication.KEY_LANGUAGE.equals(key)) {
			CrashApplication.changedLanguage(this);
			List<ILanguageChanged> listeners;
			// The list is copied under the lock, so a listener that adds or removes itself during
			// its callback does not disturb the loop below.
			synchronized (SettingsActivity.class) {
				listeners = new ArrayList<ILanguageChanged>(mListeners);
			}
			for (ILanguageChanged listener : listeners) {
				listener.languageChanaged();
			}
		}
	}
}
