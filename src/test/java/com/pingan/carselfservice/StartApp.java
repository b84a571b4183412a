// The README's start command (not a test of the normal run): stand-in servers up, the app pointed at them, the manifest's launcher launched under Robolectric, the settled screen printed and saved as a PNG.
package com.pingan.carselfservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.carselfservice.standin.InsurerServer;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.server.TelematicsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动命令：{@code mvn -B -q test -Dtest=StartApp -Dstart=true}
 *
 * <p>The normal test run does not collect this class (its name matches none of surefire's test
 * patterns), and without {@code -Dstart=true} it is skipped. It starts the stand-in servers of
 * stubs/server on free ports of 127.0.0.1 and points the app's settings at them; Robolectric has
 * created the Application the manifest names. The launcher activity (the manifest's MAIN/LAUNCHER
 * entry) is launched with the Intent a home screen sends; every screen the app then opens is
 * followed, and the main looper runs (its clock moving on) until no new screen opens for
 * {@link #QUIET_MS}. The screen it settles on is printed (its visible texts, and those of a dialog
 * over it) and drawn into target/start/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	/** 无新界面打开的这段模拟时间过后视为稳定 */
	private static final long QUIET_MS = 5000;
	/** 最长模拟运行时间 */
	private static final long LIMIT_MS = 60000;
	/**
	 * Simulated time per settle step. The loop adds it on every pass, including passes that open
	 * or go back, so there are at most 60000/100 = 600 passes, and quiet needs 50 passes in a row
	 * with nothing new.
	 */
	private static final long STEP_MS = 100;

	/**
	 * Controllers of the open screens, bottom first; the last one is the top. open appends, close
	 * removes finished ones, and settle pops a finished top.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Set first in start, because open and settle resolve intents and read started activities
	 * through it.
	 */
	private Application mApp;

	@Test
	public void start() throws Exception {
		// Assume turns a missing property into a skipped test, not a failure.
		Assume.assumeTrue("the start command sets -Dstart=true", Boolean.getBoolean("start"));
		mApp = RuntimeEnvironment.getApplication();
		say("application: " + mApp.getClass().getName());
		List<Runnable> stops = startStandIns();
		try {
			Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
			if (launch == null) {
				throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
			}
			launch.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (!open(launch)) {
				throw new AssertionError("the launcher activity cannot be started: " + launch.getComponent());
			}
			settle();
			Activity top = top();
			say("settled on: " + top.getClass().getName());
			// The latest dialog may already be dismissed; only a showing one is printed and drawn.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !dialog.isShowing()) {
				dialog = null;
			}
			printTexts(top.getWindow().getDecorView(), "  ");
			if (dialog != null) {
				say("dialog over it:");
				printTexts(dialog.getWindow().getDecorView(), "  ");
			}
			if (ShadowToast.getLatestToast() != null) {
				say("last toast: " + ShadowToast.getTextOfLatestToast());
			}
			say("screenshot: " + screenshot(top, dialog).getAbsolutePath());
		} finally {
			for (Runnable stop : stops) {
				stop.run();
			}
		}
	}

	/** 启动 stubs/server 的替身服务器，并把应用的设置指向它们；返回各自的停止动作 */
	private List<Runnable> startStandIns() throws Exception {
		List<Runnable> stops = new ArrayList<Runnable>();
		// Port 0 lets the system choose a free port.
		final InsurerServer insurer = InsurerServer.start(0);
		insurer.pointAppAt(mApp);
		stops.add(new Runnable() {
			public void run() {
				insurer.stop();
			}
		});
		say("insurer stand-in: " + insurer.url());
		final TelematicsServer telematics = new TelematicsServer();
		telematics.start(0);
		// One account and one device, the same values printed below, so the started screens have
		// data to use.
		telematics.addAccount("100001", "123456");
		telematics.addDevice("860000000000001", "SN0001", "100002");
		IGlobalConfig config = CEXContext.getGlobalConfig();
		config.setServerIP("127.0.0.1");
		config.setServerPort(telematics.getPort());
		config.setTestServerIP("127.0.0.1");
		config.setTestServerPort(telematics.getPort());
		stops.add(new Runnable() {
			public void run() {
				telematics.stop();
			}
		});
		say("telematics stand-in: 127.0.0.1:" + telematics.getPort()
				+ " (account 100001/123456; device IMEI 860000000000001, SN SN0001)");
		return stops;
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	/** 像系统一样打开一个界面：前一个暂停，新界面创建到获得焦点，前一个停止（已 finish 的销毁） */
	private boolean open(Intent intent) throws Exception {
		// An explicit component is used as given; otherwise the package manager resolves one, and
		// no match gives null.
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = mApp.getPackageManager().resolveActivity(intent, 0);
			cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		// A screen outside this package is reported and returns false, so the caller does not
		// count it as a new screen.
		if (cn == null || !cn.getPackageName().equals(mApp.getPackageName())) {
			say("leaves the app (not followed): " + intent);
			return false;
		}
		Class<?> cls;
		try {
			// The class is loaded by name; a name with no class is reported and skipped.
			cls = Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			say("no class for the screen (not followed): " + cn.getClassName());
			return false;
		}
		say("opens: " + cn.getClassName());
		ActivityController<? extends Activity> prev = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		// A previous screen that is already finishing is not paused here, because close gives it
		// the full pause, stop and destroy.
		if (prev != null && !prev.get().isFinishing()) {
			prev.pause();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
		// setup drives the new screen through create, start and resume until it is visible.
		next.setup();
		if (!next.get().hasWindowFocus()) {
			next.windowFocusChanged(true);
		}
		// Added before close, so removing a finished previous screen still leaves the new one on
		// top.
		mStack.add(next);
		if (prev != null) {
			close(prev);
		}
		return true;
	}

	/**
	 * A finished screen is torn down and dropped from the stack. Any other screen only loses focus
	 * and is stopped, so it stays available for going back.
	 */
	private void close(ActivityController<? extends Activity> c) {
		if (c.get().isFinishing()) {
			c.pause().stop().destroy();
			mStack.remove(c);
		} else {
			c.windowFocusChanged(false);
			c.stop();
		}
	}

	/** 运行主线程（时钟前移），跟随新打开的界面，直到 QUIET_MS 内没有新界面 */
	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = 0;
		// Ends when 5000 ms pass with no new or returning screen, or after 60000 ms of steps. Any
		// open or back resets quiet to 0.
		for (long t = 0; t < LIMIT_MS && quiet < QUIET_MS; t += STEP_MS) {
			looper.idle();
			// Takes at most one started intent per pass. One that open refuses falls through to
			// the idle step and does not reset quiet.
			Intent started = shadowOf(mApp).getNextStartedActivity();
			if (started != null && open(started)) {
				quiet = 0;
				continue;
			}
			// A single finishing screen is left as the top, since there is nothing below it.
			if (top().isFinishing() && mStack.size() > 1) {
				// 顶层界面结束：回到下面的界面
				ActivityController<? extends Activity> gone = mStack.remove(mStack.size() - 1);
				ActivityController<? extends Activity> back = mStack.get(mStack.size() - 1);
				// Same order as the system: pause the leaving screen, bring the one below back to
				// resumed with focus, then stop and destroy the leaving one.
				gone.pause();
				back.restart().resume().windowFocusChanged(true);
				gone.stop().destroy();
				say("back to: " + back.get().getClass().getName());
				quiet = 0;
				continue;
			}
			// 网络请求在后台线程进行，给它们一点真实时间
			Thread.sleep(20);
			// Moves the simulated clock by one step and runs everything that falls due within it.
			looper.idleFor(Duration.ofMillis(STEP_MS));
			quiet += STEP_MS;
		}
		// Runs whatever the last step posted, before the screen is printed.
		looper.idle();
	}

	/**
	 * Depth-first over shown views only, with the same indent at every depth. Text is trimmed and
	 * newlines become spaces. An empty input shows its hint in parentheses, for example "(phone)"
	 * as "[input] (phone)". A clickable text view is marked as a button.
	 */
	private void printTexts(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText().toString().trim().replace('\n', ' ');
			if (text.length() == 0 && v instanceof EditText && tv.getHint() != null) {
				text = "(" + tv.getHint() + ")";
			}
			if (text.length() > 0) {
				say(indent + (v instanceof EditText ? "[input] " : v.isClickable() ? "[button] " : "") + text);
			}
		} else if (v.isClickable() && !(v instanceof ViewGroup)) {
			// 没有文字的按钮：给出 id 与位置
			int[] at = new int[2];
			// For a clickable leaf with no text, it prints the class, id, position in the window
			// and size.
			v.getLocationInWindow(at);
			say(indent + "[" + v.getClass().getSimpleName() + " " + idName(v) + "] at " + at[0] + "," + at[1]
					+ " " + v.getWidth() + "x" + v.getHeight());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i), indent);
			}
		}
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "";
		}
		// Resource ids carry the package in their top byte, so a value such as 5, where the top
		// byte is 0, was set in code. The unsigned shift keeps negative ids from passing this
		// check.
		if ((v.getId() >>> 24) == 0) {
			// 代码里给的数字 id（不是资源）
			return "id " + v.getId();
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "id " + v.getId();
		}
	}

	private File screenshot(Activity activity, Dialog dialog) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Sized to the laid-out decor: at w360dp-h640dp with hdpi (scale 1.5) that is 540×960 px.
		// createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View dv = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(0x80, 0, 0, 0));
			canvas.save();
			// Centers the dialog over the dimmed screen; for example a 480×300 dialog on 540×960
			// is moved by (30, 330).
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		// Relative to the working directory; a later run overwrites the PNG of the same activity
		// name.
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return png;
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
