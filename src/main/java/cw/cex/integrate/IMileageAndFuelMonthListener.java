/*
 * Single callback that tells observers to re-read mileage and fuel data.
 */
package cw.cex.integrate;

/**
 * 里程油耗数据更新（从服务器取到新数据并存好后，在主线程回调）。
 */
public interface IMileageAndFuelMonthListener {
	void OnMileageAndFuelMonthChange();
}
