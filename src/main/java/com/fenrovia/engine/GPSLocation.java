/*
 * Tracks GPS fixes from Android's LocationManager, grades each fix by accuracy and speed into an
 * availability flag, and exposes a smoothed position. processLocation stores every fix as the raw
 * position. A PollHandler on the main looper repeatedly blends the raw position into the smoothed
 * one through smoothPosition, and the getters return only the smoothed values. startFastPolling
 * registers for updates and starts the smoothing ticks, and stopFastPolling stops both.
 * Registration and removal are posted to the main looper, so they take effect after the calling
 * method returns.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class GPSLocation implements LocationListener {
	/**
	 * Interval in ms for requestLocationUpdates; onProviderEnabled uses it through
	 * defaultIntervalMs, while startFastPolling uses slowIntervalMs (1000).
	 */
	private final int fastIntervalMs = 5000;
	private final int slowIntervalMs = 1000;

	/**
	 * The interval currently requested. stopGpsUpdates resets it to 0, which lets startFastPolling
	 * run again.
	 */
	private int intervalMs = 0;
	private double rawLongitude = 0d;
	private double rawLatitude = 0d;
	private double accuracy; // 单位m

	private boolean available = false;

	private LocationManager locationManager = null;

	/**
	 * Weight kept from the previous smoothed value on each tick; the new raw value supplies the
	 * remaining 0.05.
	 */
	private static final double SMOOTHING = .95;
	private double smoothedLongitude;
	private double smoothedLatitude;
	
	private Context context = null;

	private long lastFixTime = 0L;
	/**
	 * After a fix fails the accuracy test, available keeps its value until this many ms have
	 * passed since the last accepted fix.
	 */
	private long fixTimeoutMs = 10000L;

	private PollHandler pollHandler;

	long lastRequestTime = 0;

	boolean stopped = false;
	/**
	 * Set while LocationSignalPlayer replays recorded fixes; live fixes are then ignored.
	 */
	boolean replaying = false;
	private int defaultIntervalMs = fastIntervalMs;

	public GPSLocation(Context context) {
		super();
		this.context = context;
	}

	private void setRawPosition(double smoothedLongitude,
			double smoothedLatitude) {
		this.rawLongitude = smoothedLongitude;
		this.rawLatitude = smoothedLatitude;
	}

	/**
	 * 请求GPS定位,可define传感器刷新频率s
	 * 
	 * @param milliseconds
	 */
	private void requestGpsUpdates(final int milliseconds) {
		if (stopped)
			return;

		if (locationManager == null)
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// The manager is fetched again here because a stopGpsUpdates runnable queued
				// earlier may have set it to null.
				if (locationManager == null)
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
					// Clears this listener's earlier registration so the new interval, with a 1 m
					// minimum distance, replaces it. Nothing is registered when the device has no
					// GPS provider.
					locationManager.removeUpdates(GPSLocation.this);
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, milliseconds, 1,
							GPSLocation.this);
				}
			}
			
		});


	}

	/**
	 * If either smoothed coordinate is 0 (the state startFastPolling resets to), it snaps to the
	 * raw position. Otherwise, for example, smoothed 120.00 and raw 120.10 give 120.00*0.95 +
	 * 120.10*0.05 = 120.005.
	 */
	private void smoothPosition() {
		if (smoothedLongitude == 0d || smoothedLatitude == 0d) {
			smoothedLongitude = rawLongitude;
			smoothedLatitude = rawLatitude;
			return;
		}

		smoothedLongitude = (smoothedLongitude * SMOOTHING)
				+ (rawLongitude * (1 - SMOOTHING));
		smoothedLatitude = (smoothedLatitude * SMOOTHING)
				+ (rawLatitude * (1 - SMOOTHING));
	}

	/**
	 * 处理定位服务返回的结果
	 * 
	 * @param location
	 */
	void processLocation(Location location) {
		// Accepts a fix with accuracy of at most 10 m, or at most 20 m with speed under 7 m/s; a
		// fix of 15 m at 8 m/s is rejected.
		if ((location.hasAccuracy() && location.getAccuracy() <= 10)
				|| (location.hasAccuracy() && location.getAccuracy() <= 20
				&& location.hasSpeed() && location.getSpeed() < 7)) {
			// 精度小于或等于10m认为可用
			// 精度小于或等于20m and 速度小于7m/s认为可用
		
			accuracy = location.getAccuracy();
			this.lastFixTime = System.currentTimeMillis();
			available = true;

		} else {
			// A rejected fix that has an accuracy leaves available and accuracy unchanged while
			// under 10 s have passed since the last accepted fix. After that, or when the fix has
			// no accuracy, available turns false.
			if (location.hasAccuracy()
					&& System.currentTimeMillis() - lastFixTime < fixTimeoutMs)
				;
			else {
				if (location.hasAccuracy())
					accuracy = location.getAccuracy();
				available = false;
			}
		}

		// The raw position is stored for every fix, accepted or not, so smoothing follows rejected
		// fixes too.
		setRawPosition(location.getLongitude(), location.getLatitude());
	}

	/**
	 * Returns true at most once per 1000 ms. lastRequestTime moves only when true is returned, so
	 * calls that return false don't extend the wait.
	 */
	boolean isRequestDue() {
		boolean due = false;

		if (System.currentTimeMillis() - lastRequestTime < 1000)
			due = false;
		else {
			due = true;
			lastRequestTime = System.currentTimeMillis();
		}

		return due;
	}

	void startFastPolling() {
		if (intervalMs == slowIntervalMs)
			return;
		intervalMs = slowIntervalMs;

		requestGpsUpdates(intervalMs);
		{
			// Zeroing the smoothed coordinates makes the first tick snap to the raw position
			// instead of blending from a stale one.
			smoothedLongitude = 0;
			smoothedLatitude = 0;
			pollHandler = new PollHandler(this);
			// The first tick comes after 500 ms, then one follows every delayMs (50 ms).
			pollHandler.start(500);
		}
	}

	void stopFastPolling() {
		if (intervalMs == fastIntervalMs)
			return;

		intervalMs = fastIntervalMs;
		// stopGpsUpdates also resets intervalMs to 0.
		stopGpsUpdates();

		if (pollHandler != null) {
			pollHandler.stop();
			pollHandler = null;
		}

	}

	/**
	 * 移除GPS监听
	 */
	void stopGpsUpdates() {
		if (stopped)
			return;
		available = false;

		intervalMs = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (locationManager != null) {
					locationManager.removeUpdates(GPSLocation.this);
					// Dropping the manager makes the next requestGpsUpdates fetch it again.
					locationManager = null;
				}
			}
			
		});



	}

	public double getAccuracy() {
		return accuracy;
	}

	public double getLatitude() {
		return smoothedLatitude;
	}

	public double getLongitude() {
		return smoothedLongitude;
	}

	public boolean isAvaliable() {
		return available;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Once stopped is set, or while a replay feeds recorded fixes, no live fix reaches
		// processLocation.
		if (stopped || replaying)
			return;
		processLocation(location);

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		requestGpsUpdates(defaultIntervalMs);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Main-looper handler that calls smoothPosition on each tick. It holds its owner weakly, so a
	 * pending message doesn't keep the GPSLocation reachable, and it does nothing once the owner
	 * is gone.
	 */
	static class PollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (ownerRef.get() == null)
				return;

			if (ownerRef.get() != null)
				ownerRef.get().smoothPosition();

			// After stop, the message already queued still runs one smoothing step, and then no
			// new one is scheduled.
			if (running)
				scheduleNext(delayMs);
		}

		boolean running = true;
		WeakReference<GPSLocation> ownerRef;

		int delayMs = 50;

		PollHandler(GPSLocation owner) {
			super(Looper.getMainLooper());
			ownerRef = new WeakReference<GPSLocation>(owner);
		}

		void stop() {
			running = false;
		}

		void start(int aDelayMs) {
			running = true;

			scheduleNext(aDelayMs);
		}

		void scheduleNext(long delayMs) {
			// Removing any queued message 0 first keeps at most one tick pending, so a second
			// start doesn't double the rate.
			removeMessages(0);
			sendMessageDelayed(this.obtainMessage(0), delayMs);
		}
	}
}
