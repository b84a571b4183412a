/*
 * Applies the language saved in the default shared preferences to the Locale default and to the
 * given context's resources. With no language saved it changes nothing, so the system language
 * stays in effect.
 */
package cw.cex.exception;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 模块的语言设置（不是清单中的Application，宿主的Application是CSSApplication）
 */
public class CrashApplication {

	/** 设置界面保存语言的键，值如 "zh_CN"、"en_US"；为空时跟随系统 */
	public static final String KEY_LANGUAGE = "language";

	/**
	 * 应用设置界面保存的语言
	 */
	public static void changedLanguage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String language = sp.getString(KEY_LANGUAGE, "");
		if (TextUtils.isEmpty(language)) {
			return;
		}
		String[] parts = language.split("_");
		// "zh_CN" splits into Locale("zh", "CN"), while a value without an underscore, such as
		// "en", becomes Locale("en").
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		// Strings loaded through these resources after the update use the new locale.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
