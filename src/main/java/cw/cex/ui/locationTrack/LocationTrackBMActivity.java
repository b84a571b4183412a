/*
 * Reuses the Google-map screen and shifts each result code down by RESULT_OFFSET_BM before passing
 * it to that screen's handling.
 */
package cw.cex.ui.locationTrack;

import android.content.Intent;

/**
 * 选择百度地图时的位置轨迹界面。这里没有百度地图，沿用谷歌地图的界面；
 * 历史数据列表在百度地图下返回 14/15，换成谷歌地图的 10/11。
 */
public class LocationTrackBMActivity extends LocationTrackGMActivity {
	private static final int RESULT_OFFSET_BM = 4;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode - RESULT_OFFSET_BM, data);
	}
}
