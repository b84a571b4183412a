/*
 * Times how long each screen stays in the foreground and appends error text to a per-user
 * error.log. setOnResume stamps the clock, and setOnPause logs the elapsed milliseconds.
 * setOnError installs a process-wide crash handler that writes the stack trace through reportError
 * before passing the exception on.
 */
package cw.cex.integrate;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统计：记下各界面的停留时间（日志），把错误报告和未捕获的异常写进该用户数据目录下的 error.log。
 */
public class Statistics implements IStatistics {
	private static final String TAG = "CEXStatistics";
	private final String mCexNumber;
	private long mResumeTime = 0;

	Statistics(String cexNumber) {
		mCexNumber = cexNumber;
	}

	@Override
	public void setOnResume(Context context) {
		mResumeTime = System.currentTimeMillis();
	}

	@Override
	public void setOnPause(Context context) {
		// A pause with no preceding resume (stamp 0) logs nothing. Resetting to 0 keeps a second
		// pause from logging again.
		if (mResumeTime > 0) {
			Log.i(TAG, context.getClass().getSimpleName() + " " + (System.currentTimeMillis() - mResumeTime) + " ms");
		}
		mResumeTime = 0;
	}

	/**
	 * 收集崩溃：未捕获的异常先写进错误日志，再交给原来的处理者。
	 */
	@Override
	public void setOnError(final Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// If the default handler is already a CrashHandler, nothing is installed, so repeated
		// calls neither chain handlers nor write a crash twice.
		if (previous instanceof CrashHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous, context));
	}

	@Override
	public void reportError(Context context, String error) {
		String path = CEXContext.getGlobalConfig().getDeviceDataPath(mCexNumber);
		if (path == null) {
			return;
		}
		new File(path).mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			// Opens in append mode, so each report adds one timestamped entry. An I/O failure is
			// only logged, so reporting never throws IOException to the caller.
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path, "error.log"), true), "UTF-8");
			try {
				writer.write(time + " " + error + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "reportError", e);
		}
	}

	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;
		private final Context mContext;

		CrashHandler(Thread.UncaughtExceptionHandler previous, Context context) {
			mPrevious = previous;
			mContext = context;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			reportError(mContext, sw.toString());
			// Passing the exception to the previous handler lets the usual crash handling run
			// after the log is written. With no previous handler, nothing further runs here.
			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, ex);
			}
		}
	}
}
