/*
 * Single callback that tells observers to re-read the stored counts.
 */
package cw.cex.integrate;

/**
 * 不良驾驶习惯次数更新（从服务器取到新数据并存好后，在主线程回调）。
 */
public interface IDrivingBehaviorOptimizationListener {
	void OnBadDrivingHabitsTimesChange();
}
