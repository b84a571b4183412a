/*
 * Callbacks that LocationTrackManager uses to push results to a map screen: car positions, history
 * track data, bad-behavior points, overlay clearing, and dialogs by id. The screen also supplies
 * the adapters its popups need and its Handler, from which the manager removes pending runnables.
 */
package cw.cex.ui.locationTrack;

import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.MileageFuelForDayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 位置轨迹地图界面（谷歌地图、百度地图）给 LocationTrackManager 的回调
 */
public interface ILocationTrackInterface {
	/** 在地图上标出不良驾驶行为点 */
	void showBadBehavior(List<MileageFuelForDayData> tracklist);

	void getCarCoordinateList(List<CarCoordinate> carCoordinateList);

	/** 车辆位置变了：count 为实时跟踪收到的第几个点，单次定位为 1 */
	void carCoodinateChanage(CarCoordinate carCoordinate, String msg, int count, boolean isRealTimeTrack,
			String strTimeString);

	void clearOverlay();

	/**
	 * Handler from which onDistoryMethod removes the playback and real-time runnables; the manager
	 * also copes with null.
	 */
	Handler gethandle();

	/** 历史轨迹查询结束 */
	void historyTrackFinish(ArrayList<MileageFuelForDayData> datas, List<MileageFuelForDayData> list, float[] sum,
			int[] driverData, boolean isBack, Button btnData);

	/** 显示界面的对话框 */
	void dialogShow(int id);

	void showHistoryTrack();

	/** 实时跟踪结束 */
	void cancelReatime_track(PopupWindow pop_time);

	/** 关闭历史轨迹 */
	void cancle_HistoryTrack(PopupWindow driving_pop, Button btnData);

	void getHistoryTrackPoint(List<MileageFuelForDayData> historyTrackData);

	/** 历史轨迹查询时长的下拉列表 */
	ArrayAdapter<String> getTimeAdapter();

	/** 不良驾驶行为明细的列表 */
	SimpleAdapter getSimpleAdapter(List<HashMap<String, Object>> list);
}
