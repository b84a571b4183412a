/*
 * Static registry of the module's per-user objects, each map keyed by CEX number through key(),
 * plus a few shared single instances. Every getter is synchronized and first runs
 * checkApplication. It then returns the cached object, or creates and stores one, so repeated
 * calls for the same number get the same instance. When the application context has changed,
 * checkApplication calls release, which stops every connection, empties every map and single
 * instance, and closes all pooled databases.
 */
package cw.cex.integrate;

import android.content.Context;

import cw.cex.data.IProtocolHelper;
import cw.cex.data.NotifyManager;
import cw.cex.data.util.DatabaseTools;
import cw.cex.logical.ConnectionDirector;
import cw.cex.ui.alarmManage.AlarmInfoManage;
import cw.cex.ui.task_of_car.ITaskOfCar;
import cw.cex.ui.task_of_car.TaskOfCar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车联网模块的对象定位：每个 CEX 号（用户）各有一个连接、偏好设置、消息、驾驶行为、里程油耗、
 * 车辆位置、出车任务等对象，第一次取时创建，以后取到的是同一个。全局配置随时可取。
 * 应用（进程）换了时，旧的对象全部停止并丢弃。
 */
public class CEXContext {
	/**
	 * Connections per CEX number; release stops each one before the maps are cleared.
	 */
	private static final HashMap<String, ConnectionDirector> sDirectors = new HashMap<String, ConnectionDirector>();
	private static final HashMap<String, Preference> sPreferences = new HashMap<String, Preference>();
	private static final HashMap<String, Statistics> sStatistics = new HashMap<String, Statistics>();
	private static final HashMap<String, InfoManager> sInfoManagers = new HashMap<String, InfoManager>();
	private static final HashMap<String, DrivingBehaviorOptimization> sOptimizations = new HashMap<String, DrivingBehaviorOptimization>();
	private static final HashMap<String, MileageAndFuelMonth> sMileageAndFuels = new HashMap<String, MileageAndFuelMonth>();
	private static final HashMap<String, ManualFortify> sFortifies = new HashMap<String, ManualFortify>();
	private static final HashMap<String, TrafficViolation> sViolations = new HashMap<String, TrafficViolation>();
	private static final HashMap<String, CarCoordinateManager> sCoordinates = new HashMap<String, CarCoordinateManager>();
	private static final HashMap<String, TaskOfCar> sTaskOfCars = new HashMap<String, TaskOfCar>();
	private static GlobalConfig sGlobalConfig = null;
	private static NotifyManager sNotifyManager = null;
	private static AlarmInfoManage sAlarmInfoManage = null;
	private static MapEngineChooser sMapEngineChooser = null;
	/**
	 * The application context the cached objects were created under; it stays null until a getter
	 * first sees a non-null application.
	 */
	private static Context sApplication = null;

	/** 应用换了（新的进程、测试）时丢弃旧的对象 */
	private static synchronized void checkApplication() {
		Context app = GlobalConfig.currentApplication();
		// A null application keeps the cache, and the first non-null one is only recorded. release
		// runs only when a different application replaces a known one.
		if (app != null && app != sApplication) {
			if (sApplication != null) {
				release();
			}
			sApplication = app;
		}
	}

	/**
	 * 停止所有连接，丢弃所有对象（CEXService 结束时）。
	 */
	public static synchronized void release() {
		// Iterates over a copy so that stop() can change sDirectors without breaking the loop.
		for (ConnectionDirector director : new ArrayList<ConnectionDirector>(sDirectors.values())) {
			director.stop();
		}
		sDirectors.clear();
		sPreferences.clear();
		sStatistics.clear();
		sInfoManagers.clear();
		sOptimizations.clear();
		sMileageAndFuels.clear();
		sFortifies.clear();
		sViolations.clear();
		sCoordinates.clear();
		sTaskOfCars.clear();
		// Single instances are dropped too, so the next getter builds fresh ones; sApplication is
		// kept, so the same application does not trigger another release.
		sGlobalConfig = null;
		sNotifyManager = null;
		sAlarmInfoManage = null;
		sMapEngineChooser = null;
		DatabaseTools.closeAll();
	}

	private static String key(String cexNumber) {
		// null and "" share one entry, so a missing number still gets a working set of objects.
		return cexNumber == null ? "" : cexNumber;
	}

	/** 当前（默认）用户的 CEX 号；没有时为 "_default_" */
	public static String getCurrentCexNumber() {
		return getGlobalConfig().getDefaultDeviceUserName();
	}

	public static synchronized IGlobalConfig getGlobalConfig() {
		checkApplication();
		if (sGlobalConfig == null) {
			sGlobalConfig = new GlobalConfig();
		}
		return sGlobalConfig;
	}

	public static IConnectionDirector getConnectionDirector() {
		// The current number is read at each call, so after the default user changes this returns
		// that user's connection.
		return getConnectionDirector(getCurrentCexNumber());
	}

	public static synchronized IConnectionDirector getConnectionDirector(String name) {
		checkApplication();
		ConnectionDirector director = sDirectors.get(key(name));
		if (director == null) {
			// The director is created with the normalized key, so a null name gives a director for
			// "".
			director = new ConnectionDirector(key(name));
			sDirectors.put(key(name), director);
		}
		return director;
	}

	/** 丢弃一个连接（不停止它；调用者先 stop） */
	public static synchronized void deleteConnectionDirector(String name) {
		// The next getConnectionDirector for this name creates a new director, while the user's
		// other objects stay cached; a TaskOfCar created earlier keeps the director it was given.
		sDirectors.remove(key(name));
	}

	public static synchronized IPreference getPreference(String cexNumber) {
		checkApplication();
		Preference preference = sPreferences.get(key(cexNumber));
		if (preference == null) {
			preference = new Preference(key(cexNumber));
			sPreferences.put(key(cexNumber), preference);
		}
		return preference;
	}

	public static synchronized IStatistics getIStatistics(String cexNumber) {
		checkApplication();
		Statistics statistics = sStatistics.get(key(cexNumber));
		if (statistics == null) {
			statistics = new Statistics(key(cexNumber));
			sStatistics.put(key(cexNumber), statistics);
		}
		return statistics;
	}

	/**
	 * One NotifyManager serves all users, so a toast for one user cancels the previous toast of
	 * another.
	 */
	public static synchronized NotifyManager getNotifyManager() {
		checkApplication();
		if (sNotifyManager == null) {
			sNotifyManager = new NotifyManager();
		}
		return sNotifyManager;
	}

	public static synchronized IInfoManager getInfoManager(String cexNumber) {
		checkApplication();
		InfoManager infoManager = sInfoManagers.get(key(cexNumber));
		if (infoManager == null) {
			infoManager = new InfoManager(key(cexNumber));
			sInfoManagers.put(key(cexNumber), infoManager);
		}
		return infoManager;
	}

	public static synchronized IDrivingBehaviorOptimization getDrivingBehaviorOptimization(String cexNumber) {
		checkApplication();
		DrivingBehaviorOptimization dbo = sOptimizations.get(key(cexNumber));
		if (dbo == null) {
			dbo = new DrivingBehaviorOptimization(key(cexNumber));
			sOptimizations.put(key(cexNumber), dbo);
		}
		return dbo;
	}

	public static synchronized IMileageAndFuelMonth getMileageAndFuelMonth(String cexNumber) {
		checkApplication();
		MileageAndFuelMonth mam = sMileageAndFuels.get(key(cexNumber));
		if (mam == null) {
			mam = new MileageAndFuelMonth(key(cexNumber));
			sMileageAndFuels.put(key(cexNumber), mam);
		}
		return mam;
	}

	public static synchronized ManualFortify getManualFortify(String cexNumber) {
		checkApplication();
		ManualFortify fortify = sFortifies.get(key(cexNumber));
		if (fortify == null) {
			fortify = new ManualFortify(key(cexNumber));
			sFortifies.put(key(cexNumber), fortify);
		}
		return fortify;
	}

	/** 报警消息的接收者（所有用户共用，消息按 CEX 号存入各自的消息存储） */
	public static synchronized AlarmInfoManage getAlarmInfoManage() {
		checkApplication();
		if (sAlarmInfoManage == null) {
			sAlarmInfoManage = new AlarmInfoManage();
		}
		return sAlarmInfoManage;
	}

	/** 违章消息的接收者 */
	public static synchronized TrafficViolation getTrafficViolation(String cexNumber) {
		checkApplication();
		TrafficViolation violation = sViolations.get(key(cexNumber));
		if (violation == null) {
			violation = new TrafficViolation(key(cexNumber));
			sViolations.put(key(cexNumber), violation);
		}
		return violation;
	}

	public static synchronized MapEngineChooser getMapEngineChooser() {
		checkApplication();
		if (sMapEngineChooser == null) {
			sMapEngineChooser = new MapEngineChooser();
		}
		return sMapEngineChooser;
	}

	/**
	 * The manager looks up this user's connection on each request, so it keeps working after
	 * deleteConnectionDirector.
	 */
	public static synchronized ICarCoordinate getCarCoordinate(String cexNumber) {
		checkApplication();
		CarCoordinateManager coordinate = sCoordinates.get(key(cexNumber));
		if (coordinate == null) {
			coordinate = new CarCoordinateManager(key(cexNumber));
			sCoordinates.put(key(cexNumber), coordinate);
		}
		return coordinate;
	}

	/**
	 * 出车任务：数据库在该用户的数据目录下，经连接向服务器请求。
	 */
	public static synchronized ITaskOfCar getTaskOfCar(String cexNumber) {
		checkApplication();
		TaskOfCar taskOfCar = sTaskOfCars.get(key(cexNumber));
		if (taskOfCar == null) {
			taskOfCar = new TaskOfCar(key(cexNumber));
			sTaskOfCars.put(key(cexNumber), taskOfCar);
			// Files and directories for this user are created before the database path under
			// getDeviceDataPath is handed to TaskOfCar.
			getGlobalConfig().createAllFilesForDirector(key(cexNumber));
			taskOfCar.SetDataStorageLocation(getGlobalConfig().getDeviceDataPath(key(cexNumber))
					+ File.separator + "taskofcar.db");
			// Connects TaskOfCar to this user's connection once, at creation; this relies on
			// ConnectionDirector also being an IProtocolHelper.
			taskOfCar.setIProtocolHelper((IProtocolHelper) getConnectionDirector(key(cexNumber)));
		}
		return taskOfCar;
	}
}
