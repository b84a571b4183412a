/*
 * Background task that probes the given URLs in order and returns a CustomInfo on the first HTTP
 * 200, or null. The result is then passed on the UI thread to every listener added before
 * completion.
 */
package cw.cex.ui.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 定制信息检查：依次请求给定的地址，第一个应答成功的地址即为定制信息
 */
public class CustomChecker extends AsyncTask<URL, Void, CustomChecker.CustomInfo> {

	public interface ICustomCheckerListener {
		void customCheckResult(boolean needUpdate, CustomInfo customInfo);
	}

	/** 定制信息 */
	public static class CustomInfo {
	}

	/**
	 * Not synchronized; add listeners on the UI thread before the task finishes.
	 */
	private List<ICustomCheckerListener> mListeners = new ArrayList<ICustomCheckerListener>();

	public void addCustomCheckerListener(ICustomCheckerListener listener) {
		mListeners.add(listener);
	}

	@Override
	protected CustomInfo doInBackground(URL... urls) {
		// Stops at the first URL that answers 200; other answers and exceptions move on to the
		// next URL.
		for (URL url : urls) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				// Limits of 10 s to connect and 10 s to read per URL, so each failing URL can cost
				// about 20 s.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int code = conn.getResponseCode();
				conn.disconnect();
				if (code == HttpURLConnection.HTTP_OK) {
					return new CustomInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(CustomInfo result) {
		for (ICustomCheckerListener listener : mListeners) {
			// needUpdate is true only when some URL answered 200; with no URLs, or none
			// succeeding, the result is null.
			listener.customCheckResult(result != null, result);
		}
	}
}
