/*
 * Replays a recorded list of SensorElement events at their original pace, handing each to a
 * SensorEventListener and reporting progress to a LocationSignalPlayerListener. setElements loads
 * the list and computes its total duration. start or play launch a background thread that
 * dispatches the element at position, advances it and sleeps until the next timestamp. pause and
 * reset clear playing, and reset and seekToPercent move the shared position. playing and
 * activeThread are volatile because the calling thread and the playback thread both touch them.
 */
package com.fenrovia.engine;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

// A player to serve as mock sensor provider by playing SensorElement
class LocationSignalPlayer {

	private List<SensorElement> elements = new ArrayList<>();
	private SensorEventListener sensorListener = null;
	private LocationSignalPlayerListener progressListener = null;

	/**
	 * A listener for SensorElement
	 */
	interface SensorEventListener {
		void onStep();
		void onBLEScan(List<SmoothedBeacon> scanSamples);
		void onGPS(Location location);
		void onHeading(double heading);
	}

	/**
	 * Dispatch a SensorElement data as per its type
	 * @param e the element to dispatch
	 */
	private void dispatchElement(SensorElement e) {
		if (sensorListener != null) {
			switch (e.getType()) {
				case SensorElement.TYPE_BEACON:
					List<SmoothedBeacon> newScan = new ArrayList<>();
					// Only the id and the recorded value are restored; that value, taken from
					// getSmoothedValue at recording time, is fed in as the raw value and smoothed
					// again.
					for (SensorElement.Beacon b : e.scanResult) {
						Beacon bb = new Beacon();
						bb.btleId =  b.id_btle;
						SmoothedBeacon ss = new SmoothedBeacon(bb);
						ss.setRawValue(b.rssi);
						ss.applySmoothing();
						newScan.add(ss);
					}
					sensorListener.onBLEScan(newScan);
					break;
				case SensorElement.TYPE_STEP:
					sensorListener.onStep();
					break;
				case SensorElement.TYPE_GPS:
					SimpleLocation l = new SimpleLocation(
						e.longitude, e.latitude, (float) e.accuracy, (float) e.speed);
					sensorListener.onGPS(l);
					break;
				case SensorElement.TYPE_HEADING:
					sensorListener.onHeading(e.heading);
					break;
			}
		}
	}

	/**
	 * Location built from a recorded GPS element.
	 */
	static class SimpleLocation extends Location {
		/**
		 * The coordinates live in these fields, and the overridden getters below read them instead
		 * of Location's own state.
		 */
		final double longitude;
		final double latitude;
		float accuracy;
		float speed;

		public SimpleLocation(double longitude, double latitude, float accuracy, float speed) {
			super("");
			this.longitude = longitude;
			this.latitude = latitude;
			this.accuracy = accuracy;
			this.speed = speed;
		}

		@Override
		public boolean hasAccuracy() {
			// Accuracy counts as known only below 100.
			return accuracy < 100;
		}

		@Override
		public float getAccuracy() {
			return accuracy;
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		@Override
		public float getSpeed() {
			return speed;
		}
	}

	int position = 0;
	long playbackTime = 0;
	long wallClockStart = 0;
	private int seekIndex = 0;
	private void seekTo(int pos) {
		seekToIndex(pos, false);
	}
	/**
	 * Clamps pos into the list: below 0 goes to the first element, and past the end goes to the
	 * last and clears playing, which ends a running playback loop.
	 */
	private void seekToIndex(int pos, boolean force) {
		if (pos < 0) {
			seekIndex = 0;
			position = 0;
			notifyProgress();
		}
		else if (pos > elements.size()-1) {
			seekIndex = elements.size()-1;
			position = seekIndex;
			notifyProgress();
			playing = false;
		}
		else {
			// notify only when the progress changed noticeably, unless forced; position is
			// moved first, since notifyProgress reports the progress of position
			double currProgress = (double)(elements.get(seekIndex).timestamp - elements.get(pos).timestamp)/totalDuration;
			position = pos;
			if (Math.abs(currProgress) > 0.0001 || force) {
				seekIndex = pos;
				notifyProgress();
			}
		}
	}
	private void notifyProgress() {
		if (progressListener != null) {
			double currElapsed = elements.get(position).timestamp - elements.get(0).timestamp;
			double currRemains = this.totalDuration - (elements.get(position).timestamp - elements.get(0).timestamp);
			double progress = (double)(elements.get(position).timestamp - elements.get(0).timestamp) / totalDuration;
			// Elapsed and remaining milliseconds are cut to tenths of a second, e.g. 12345 ms
			// gives (int)123.45 = 123, then 12.3; progress is the elapsed fraction of
			// totalDuration.
			progressListener.onProgressChanged((float)progress, (int)(currElapsed/100.)/10f, (int)(currRemains/100.)/10f);
		}
	}

	volatile boolean playing = false;
	private volatile Thread activeThread = null;

	private void startPlaybackThread() {
		playing = true;
		wallClockStart = System.currentTimeMillis();
		Thread playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Checking activeThread makes an older thread quit once a newer one has been
				// started.
				while (playing && activeThread == Thread.currentThread()) {
					SensorElement currentElement = elements.get(position);
					dispatchElement(currentElement);
					seekTo(position + 1);

					if (position < elements.size()) {
						SensorElement nextElement = elements.get(position);
						// playbackTime is the recording time that matched wallClockStart, so this
						// is the wait still due; e.g. playbackTime 1000, next timestamp 1500 and
						// 200 ms elapsed give 300.
						long sleepTime = nextElement.timestamp - playbackTime - (System.currentTimeMillis() - wallClockStart);
						// When more than 300 ms behind, the next element is dispatched without any
						// sleep.
						if (sleepTime < -300) {
							// playback fell behind, resynchronize the clocks
							playbackTime = nextElement.timestamp;
							wallClockStart = System.currentTimeMillis();
						} else {
							// Wakes 5 ms early, and never sleeps less than 1 ms; the 300 above
							// becomes 295.
							if (sleepTime - 5 > 0)
								sleepTime = sleepTime - 5;
							else
								sleepTime = 1;
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						playing = false;
						break;
					}
				}
			}
		});
		activeThread = playThread;
		playThread.start();
	}

	private long totalDuration;

	LocationSignalPlayer seekToPercent(float percent) {

		if (percent <= 0) {
			// beginning
			seekToIndex(0, true);
			playbackTime = elements.get(0).timestamp;
			return this;
		}

		if (percent >= 100) {
			// end
			seekToIndex(elements.size()-1, true);
			playbackTime = elements.get(elements.size()-1).timestamp;
			return this;
		}

		// need is a timestamp: e.g. first timestamp 0, totalDuration 60000 and 25 percent give
		// 15000, and playback moves to the first element later than that, with playbackTime
		// following it.
		double need = elements.get(0).timestamp + (percent/100.0) * totalDuration;
		for (int i = 0; i < elements.size(); i ++) {
			if (elements.get(i).timestamp > need) {
				seekToIndex(i, true);
				playbackTime = elements.get(i).timestamp;
				break;
			}
		}
		return this;
	}

	LocationSignalPlayer setSensorListener(SensorEventListener sensorListener) {
		this.sensorListener = sensorListener;
		return this;
	}

	LocationSignalPlayer setProgressListener(LocationSignalPlayerListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}

	LocationSignalPlayer setElements(List<SensorElement> elements) {
		// reset runs on the old list before it is replaced. Start time and duration are only set
		// up for lists of two or more elements.
		reset();
		this.elements = elements;
		if (elements.size() > 1) {
			playbackTime = elements.get(0).timestamp;
			totalDuration = elements.get(elements.size()-1).timestamp - playbackTime;
			seekToIndex(0, true);
		}
		return this;
	}

	void pause() {
		playing = false;
	}

	void reset() {
		playing = false;
		if (elements.size() == 0)
			return;
		seekToIndex(0, true);
		playbackTime = elements.get(0).timestamp;
	}

	boolean start() {
		if (elements.size() == 0)
			return false;
		play();
		return true;
	}


	void play() {
		if (!playing) {
			playing = true;
			// Resuming restarts the playback clock at the current element, and startPlaybackThread
			// sets wallClockStart, so timing continues from position. A non-empty list is needed,
			// which start checks.
			playbackTime = elements.get(position).timestamp;
			startPlaybackThread();
		}
	}

}
