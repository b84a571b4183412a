// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: form parameters.
package com.pingan.paframe.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpHelper {

	/**
	 * 参数表编为 UTF-8 表单串 a=1&b=2（null 值发空串）
	 */
	public static String initRequestURLParam(HashMap<String, String> param) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : param.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
