/*
 * Reports which map engine the user picked by reading an int from private shared preferences on
 * every call.
 */
package cw.cex.integrate;

import android.content.Context;

/**
 * 地图引擎的选择，保存在 SharedPreferences "cex_map_engine"；默认谷歌地图。
 */
public class MapEngineChooser {
	public static final int MAP_GOOGLE = 0;
	public static final int MAP_BAIDU = 1;
	public static final int MAP_ABC = 2;

	/**
	 * Without a saved context, or with no stored value, the result is MAP_GOOGLE. A stored number
	 * other than 0, 1 or 2 makes all three checks false.
	 */
	private int engine() {
		Context context = CEXContext.getGlobalConfig().getSavedContext();
		if (context == null) {
			return MAP_GOOGLE;
		}
		return context.getApplicationContext().getSharedPreferences("cex_map_engine", Context.MODE_PRIVATE)
				.getInt("engine", MAP_GOOGLE);
	}

	public boolean isGoogleMapsSelected() {
		return engine() == MAP_GOOGLE;
	}

	public boolean isBaiduMapsSelected() {
		return engine() == MAP_BAIDU;
	}

	public boolean isMapABCSelected() {
		return engine() == MAP_ABC;
	}
}
