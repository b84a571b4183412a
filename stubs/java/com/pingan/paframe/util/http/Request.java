// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: one request.
package com.pingan.paframe.util.http;

/**
 * 一次请求：url、表单参数（HttpHelper.initRequestURLParam 的结果）与回调的 action
 */
public class Request {

	public PABaseAction listener;
	public int connectionId;
	public int urlId;
	public String url;
	public String data;
	public boolean isCache;
}
