/*
 * Singleton list of open activities so exit can finish them all at once. addActivity skips
 * duplicates, removeActivity drops one entry, and exit finishes every listed activity not already
 * finishing, then empties the list.
 */
package cw.cex.ui.MyGesture;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录模块中打开的Activity，退出时统一关闭（不是清单中的Application）
 */
public class MyApplication {

	private static MyApplication mInstance;

	private List<Activity> mActivityList = new LinkedList<Activity>();

	private MyApplication() {
	}

	public static synchronized MyApplication getInstance() {
		if (null == mInstance) {
			mInstance = new MyApplication();
		}
		return mInstance;
	}

	/**
	 * 将Activity加入集合
	 */
	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	/**
	 * 将Activity移出集合
	 */
	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 关闭集合中所有的Activity
	 */
	public void exit() {
		for (Activity activity : mActivityList) {
			// Activities already finishing are skipped so finish is not called twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references so finished activities are not kept alive by this
		// singleton.
		mActivityList.clear();
	}
}
