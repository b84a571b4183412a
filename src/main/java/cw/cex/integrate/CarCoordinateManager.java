/*
 * Keeps the last known position for one CEX number and passes every position it receives on to
 * registered listeners. The request methods forward to the user's connection, fetched from
 * CEXContext on each call, and pass this object as the receiver. Replies and real-time pushes
 * therefore come back through OnReceivedCarCoordinate, while history tracks go straight to the
 * caller's receiver.
 */
package cw.cex.integrate;

import cw.cex.data.ICarCoordinateReceiver;
import cw.cex.data.IHistoryTrackReceiver;
import cw.cex.data.IProtocolHelper;

import java.util.ArrayList;

/**
 * 一个 CEX 号的车辆位置：经该用户的连接请求当前位置、实时跟踪、历史轨迹，位置交给各监听者。
 */
public class CarCoordinateManager implements ICarCoordinate, ICarCoordinateReceiver {
	private final String mCexNumber;
	/**
	 * The last non-null position received; it stays null until the first reply arrives.
	 */
	private CarCoordinate mLast = null;
	private boolean mRealTime = false;
	private final ArrayList<ICarCoordinateReceiver> mListeners = new ArrayList<ICarCoordinateReceiver>();

	CarCoordinateManager(String cexNumber) {
		mCexNumber = cexNumber;
	}

	private IProtocolHelper helper() {
		return (IProtocolHelper) CEXContext.getConnectionDirector(mCexNumber);
	}

	@Override
	public CarCoordinate getCarCoordinate() {
		// The reply arrives later through OnReceivedCarCoordinate, so this returns the previously
		// cached point, which is null on the first call.
		helper().requestCarCoordinate(this);
		return mLast;
	}

	@Override
	public synchronized void addCarCoordinateListener(ICarCoordinateReceiver listener) {
		// Adding the same listener twice keeps a single entry, so it is called once per position.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeCarCoordinateListener(ICarCoordinateReceiver listener) {
		mListeners.remove(listener);
	}

	@Override
	public void startRealTimeTrack() {
		// The flag is set locally before the request and reflects what was asked, not a
		// confirmation from the server.
		mRealTime = true;
		helper().requestRealTimeTrack(true, this);
	}

	@Override
	public void stopRealTimeTrack() {
		mRealTime = false;
		helper().requestRealTimeTrack(false, this);
	}

	@Override
	public boolean isRealTimeTracking() {
		return mRealTime;
	}

	@Override
	public void requestHistoryTrack(String fromTime, String toTime, IHistoryTrackReceiver receiver) {
		helper().requestHistoryTrack(fromTime, toTime, receiver);
	}

	@Override
	public void OnReceivedCarCoordinate(CarCoordinate coordinate, boolean isRealTime) {
		if (coordinate != null) {
			// A null coordinate (no reply) does not erase the cached point, but listeners are
			// still called with null.
			mLast = coordinate;
		}
		ArrayList<ICarCoordinateReceiver> listeners;
		synchronized (this) {
			// Callbacks run on a copy outside the lock, so a listener may add or remove listeners
			// while being called.
			listeners = new ArrayList<ICarCoordinateReceiver>(mListeners);
		}
		for (ICarCoordinateReceiver listener : listeners) {
			listener.OnReceivedCarCoordinate(coordinate, isRealTime);
		}
	}
}
