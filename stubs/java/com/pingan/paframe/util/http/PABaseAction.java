// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: sends a request off the main thread and hands the reply back on it.
package com.pingan.paframe.util.http;

import android.os.Handler;
import android.os.Looper;

import com.pingan.paframe.datahandle.PADataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求基类：表单 POST 到 request.url，结果经 actionResponse(state, data, urlHashCode, connectionId) 在主线程交回。
 * state：0 成功，11 连接失败，12 连接超时，20 解析失败，13 服务器其他错误。
 */
public abstract class PABaseAction {

	private static final int NET_SUCCES = 0;
	private static final int NET_CONNECTFAILED = 11;
	private static final int NET_CONNECTTIMEOUT = 12;
	private static final int NET_OTHERERROR = 13;
	private static final int NET_PARSEDATA = 20;

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PABaseAction");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PABaseAction(HttpDataHandler handler) {
	}

	protected abstract void actionResponse(int state, Object data, int urlHashCode, int connectId);

	/**
	 * 发送请求，回复为 XML，解析成 PAHashMap
	 */
	public void sendXMLRequest(Request request) {
		send(request, true);
	}

	/**
	 * 发送请求，回复为原始 byte[]
	 */
	public void sendOtherRequest(Request request) {
		send(request, false);
	}

	private void send(final Request request, final boolean isXml) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int state;
				Object data = null;
				try {
					byte[] body = post(request.url, request.data);
					if (isXml) {
						PADataHandler pad = new PADataHandler();
						pad.parseData(body);
						data = pad.getObjectMap();
					} else {
						data = body;
					}
					state = NET_SUCCES;
				} catch (SocketTimeoutException e) {
					state = NET_CONNECTTIMEOUT;
				} catch (ServerException e) {
					state = NET_OTHERERROR;
				} catch (IOException e) {
					state = NET_CONNECTFAILED;
				} catch (Exception e) {
					state = NET_PARSEDATA;
				}
				deliver(request, state, data);
			}
		});
	}

	private void deliver(final Request request, final int state, final Object data) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				PABaseAction action = request.listener != null ? request.listener : PABaseAction.this;
				int hash = request.url == null ? 0 : request.url.hashCode();
				action.actionResponse(state, data, hash, request.connectionId);
			}
		});
	}

	private static byte[] post(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] out = (form == null ? "" : form).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(out.length);
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ServerException(code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** 服务器回了非 200 的状态 */
	private static class ServerException extends IOException {
		ServerException(int code) {
			super("HTTP " + code);
		}
	}
}
