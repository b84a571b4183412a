/*
 * Hooks a screen calls on pause and resume, plus crash collection setup and error reporting.
 */
package cw.cex.integrate;

import android.content.Context;

/**
 * 统计：界面暂停/恢复、崩溃收集与错误报告。
 */
public interface IStatistics {
	void setOnPause(Context context);

	void setOnResume(Context context);

	void setOnError(Context context);

	void reportError(Context context, String error);
}
