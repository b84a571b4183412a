/*
 * Sends one request through the app's request framework and blocks the test until the reply
 * arrives. post builds form parameters from name/value pairs and sends the request with a fresh
 * instance as its listener. It then idles the main looper until actionResponse records a state,
 * asserts that the state is 0, and returns the parsed reply map.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.carselfservice.global.G;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpHelper;
import com.pingan.paframe.util.http.PABaseAction;
import com.pingan.paframe.util.http.Request;

import java.util.HashMap;

/**
 * 测试用：像 NetWork 那样向服务器发一个请求，主线程空转到回复到达，返回解析后的回复
 */
class ServerReplies extends PABaseAction {
	/**
	 * The value -1 means no reply has arrived yet, and actionResponse replaces it with the reply's
	 * state.
	 */
	private int mState = -1;
	private Object mData;

	private ServerReplies() {
		super(null);
	}

	@Override
	protected void actionResponse(int state, Object data, int urlHashCode, int connectId) {
		mData = data;
		mState = state;
	}

	/** path 如 "/QueryAction/verifyUserSetting.gy"，其后为参数名、值交替 */
	@SuppressWarnings("unchecked")
	static PAHashMap<String, Object> post(String path, String... nameValues) throws InterruptedException {
		HashMap<String, String> param = new HashMap<String, String>();
		// Arguments are read two at a time, so an odd count makes the last name throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			param.put(nameValues[i], nameValues[i + 1]);
		}
		ServerReplies action = new ServerReplies();
		Request request = new Request();
		request.listener = action;
		request.connectionId = 1;
		request.urlId = 1;
		request.url = G.getRequestURL() + path;
		request.data = HttpHelper.initRequestURLParam(param);
		action.sendXMLRequest(request);
		// The loop allows up to 1000 rounds of 10 ms, about 10 s; if it times out, the state stays
		// -1 and the assertion below fails.
		for (int i = 0; i < 1000 && action.mState == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(0, action.mState);
		return (PAHashMap<String, Object>) action.mData;
	}
}
