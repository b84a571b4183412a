// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: framework start-up.
package com.pingan.paframe;

import android.content.Context;

/**
 * 框架初始化：记下应用上下文（Welcome、Main 启动时调用）
 */
public class PAFrameConfig {

	private static Context mAppContext;

	public static void config(Context context) {
		mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
