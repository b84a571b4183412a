/*
 * Background service that listens to the global config while it is alive. When the default user
 * changes, it calls serviceEnd on a snapshot of the static listener list. onDestroy unregisters
 * the service and releases the module's shared objects.
 */
package cw.cex.logical;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IGlobalConfigListener;
import cw.cex.integrate.IServiceEndListener;

import java.util.ArrayList;

/**
 * 车联网模块的后台服务：运行期间，默认用户换了时告诉各监听者（serviceEnd），它们按新的 CEX 号
 * 重新取各对象；服务结束时停止所有连接并丢弃模块的对象。
 */
public class CEXService extends Service implements IGlobalConfigListener {
	/**
	 * Static, so listeners can register whether or not a service is running. It is guarded by the
	 * class lock, which OnUserChanged also takes to copy the list.
	 */
	private static final ArrayList<IServiceEndListener> sListeners = new ArrayList<IServiceEndListener>();

	public static synchronized void addListener(IServiceEndListener listener) {
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static synchronized void removeListener(IServiceEndListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CEXContext.getGlobalConfig().addIGlobalConfigListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky: if the system kills the service, it is not restarted automatically.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void OnUserChanged(String oldUserName, String newUserName) {
		ArrayList<IServiceEndListener> listeners;
		synchronized (CEXService.class) {
			listeners = new ArrayList<IServiceEndListener>(sListeners);
		}
		for (IServiceEndListener listener : listeners) {
			listener.serviceEnd();
		}
	}

	@Override
	public void onDestroy() {
		CEXContext.getGlobalConfig().removeIGlobalConfigListener(this);
		CEXContext.release();
		super.onDestroy();
	}
}
