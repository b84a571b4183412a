package cw.cex.ui.util;

import android.content.Context;

/**
 * dp 与 px 之间的换算，按屏幕密度四舍五入
 */
public class DensityUtil {

	/**
	 * 把 dp 转成 px
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把 px 转成 dp
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
