// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: the reply callback.
package com.pingan.paframe.util.http;

/**
 * 请求结果回调：state 为 0 时成功，data 为解析后的数据
 */
public interface HttpDataHandler {

	void response(int state, Object data, int urlHashCode, int urlId);
}
