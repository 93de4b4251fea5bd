/*
 * Records one sensor event for later replay: a type tag, the wall-clock time it was built and the
 * fields that type uses. Each builder method sets the type, copies its inputs, stamps the time and
 * returns this. Fields of other types are left as they were.
 */
package com.fenrovia.engine;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class SensorElement {

	public static final int TYPE_STEP 		= 1;
	public static final int TYPE_HEADING 	= 2;
	public static final int TYPE_BEACON 	= 3;
	public static final int TYPE_GPS 		= 4;

	public static class Beacon {
		public long id_btle;
		public double rssi;
	}

	/**
	 * One of the TYPE_ constants, set by whichever builder ran last.
	 */
	public int type;

	public int step;	// Step Type
	public long timestamp;

	public double heading;	// Heading

	public double longitude; // GPS
	public double latitude;
	public double accuracy;
	public double speed;

	public List<Beacon> scanResult;

	public SensorElement step(int step) {
		this.type = TYPE_STEP;
		this.step = step;
		this.timestamp = System.currentTimeMillis();
		return this;
	}

	public SensorElement beacon(List<SmoothedBeacon> scanResult) {
		this.type = TYPE_BEACON;

		List<Beacon> b = new ArrayList<>();
		// Only the beacon id and its smoothed value are kept per sample.
		for (SmoothedBeacon s : scanResult) {
			Beacon bb = new Beacon();
			bb.id_btle = s.beacon.btleId;
			bb.rssi = s.getSmoothedValue();
			b.add(bb);
		}
		this.scanResult = b;
		this.timestamp = System.currentTimeMillis();
		return this;
	}

	public SensorElement gps(Location location) {
		this.type = TYPE_GPS;
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		this.accuracy = location.getAccuracy();
		this.speed = location.getSpeed();
		this.timestamp = System.currentTimeMillis();
		return this;
	}

	public SensorElement heading(double heading) {
		this.type = TYPE_HEADING;
		this.heading = heading;
		this.timestamp = System.currentTimeMillis();
		return this;
	}

	public int getType() {
		return type;
	}
}
