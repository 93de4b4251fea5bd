/*
 * Starts a BeaconScanner and passes its sorted beacon reports on to a BeaconUpdateListener,
 * ignoring the timeout signal. As a SensorEventListener it also low-pass filters accelerometer
 * readings and combines them with the latest magnetic reading into a smoothed azimuth in degrees.
 * start2 builds a new scanner, whose handlers need the calling thread's Looper. stop unregisters
 * sensor events and stops and drops the scanner, so start2 can be called again.
 */
package com.quarovia.location.uploadlocation.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.quarovia.location.uploadlocation.engine.beacon.BeaconSignal;
import com.fenrovia.engine.SensorElement;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter implements SensorEventListener, BeaconScanner.BeaconListener{
    /**
     * When false, start2 returns without creating a scanner.
     */
    boolean enabled = true;
    private BeaconUpdateListener listener = null;
    private SensorManager sensorManager = null;
    private BeaconScanner scanner = null;


//加速度传感器数据
    private float[] gravity = new float[3];

    //地磁场传感器数据
    private float[] geomagnetic = new float[3];

    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Smoothed heading. It can leave the -180 to 180 range because of the wrap handling in
     * onSensorChanged.
     */
    private double azimuth = 0; // unit: degree

    private List<SensorElement> locations = new ArrayList<>();

    int count = 0;
    long startTime = 0L;
    long endTime = 0L;
    int index = 0;
    private int state = 0;
    private boolean started = false;
    boolean finished = false;

    private final Context context;

    public SensorAdapter(Context context) {
        this.context = context;
    }



    /**
     * Each call replaces the scanner field with a new BeaconScanner, so call stop first to halt
     * the previous one.
     */
    public SensorAdapter start2() {
        if (enabled) {
            scanner = new BeaconScanner(context);
            scanner.setListener(this);
            scanner.startScan();

        }
        return this;
    }

    public SensorAdapter stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
        return this;
    }

    public SensorAdapter setListener(BeaconUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // Each reading moves gravity 20% toward the new value. Starting from 0, a steady 9.8
            // gives 1.96, then 3.53.
            final float alpha = 0.8f;
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic[0] = event.values[0];
            geomagnetic[1] = event.values[1];
            geomagnetic[2] = event.values[2];
        }

        //将计算出的旋转矩阵传入SensorManager.getOrientation()函数中，得到的是设备的旋转弧度
        if (System.currentTimeMillis() - lastUpdateTime > 20) {
            float[] R = new float[16];
            float[] values = new float[16];

            SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);

            SensorManager.getOrientation(R, values);
            double newAzimuth = values[0] * (180 / Math.PI);

            // Shifts the old heading by 360 so the blend goes the short way round. From 170 to a
            // new -170, the old value becomes -190, and -190*0.92 + -170*0.08 gives -188.4.
            if (azimuth - newAzimuth > 180) {
                azimuth -= 360;
            } else if (azimuth - newAzimuth < -180) {
                azimuth += 360;
            }
            // Each update moves the heading 8% of the way toward the new reading.
            azimuth = (azimuth - 0) * (1 - 0.08) + (newAzimuth - 0) * 0.08;
            lastUpdateTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onBeaconsUpdated(List<BeaconSignal> beacons) {
        if (listener != null) {
            listener.onBeaconsUpdated(beacons);
        }

    }

    @Override
    public void onTimeout() {

    }

    /**
     * Location subclass whose getters return its own package-visible fields, not the values stored
     * by Location's setters. It is built with a null provider.
     */
    static class VirtualLocation extends Location {

        double latitude;
        double longitude;
        float accuracy;
        float speed;

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public float getAccuracy() {
            return accuracy;
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        protected VirtualLocation() {
            super((String) null);
        }

    }

}
