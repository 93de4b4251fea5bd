/*
 * Tests simulation mode and compass calibration callbacks on the sample building. In simulation
 * the position getters return exactly the set floor, point and heading. A floor change after start
 * is reported once, and each floor's distance scale divides map distances. For the compass, Radio
 * feeds unreliable then tilted then reliable sensor readings in IMU mode, and the callbacks must
 * report need, then tilt, then finish.
 */
package com.fenrovia.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E5 simulation mode and E6 compass calibration callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenrovia.engine")
public class SimulationAndCompassTest {

    @Test
    public void simulationReportsTheSetPosition() throws Exception {
        SAILS sails = SampleBuilding.load();
        SampleBuilding.standAt(sails, "F1", 118.7803, 32.06005);
        final List<String> floors = new ArrayList<>();
        sails.setOnFloorChangeListener(new SAILS.OnFloorChangeListener() {
            @Override
            public void onFloorChanged(String floorName) {
                floors.add(floorName);
            }
        });
        // The heading and the F1 position are set before the engine starts; only the change to F2
        // after start reaches the listener, so the list holds just "F2".
        sails.setSimulationUserHeading(90);
        sails.startLocatingEngine();
        sails.setSimulationFloor("F2");
        assertEquals(118.7803, sails.getLongitude(), 0);
        assertEquals(32.06005, sails.getLatitude(), 0);
        assertEquals("F2", sails.getFloor());
        assertEquals(2, sails.getFloorNumber());
        assertEquals(90, sails.getUserHeading(), 0);
        // Simulation reports a fixed accuracy of 0.01.
        assertEquals(0.01, sails.getAccuracy(), 0);
        assertTrue(sails.isLocationFix() && sails.isInThisBuilding());
        assertEquals(java.util.Collections.singletonList("F2"), floors);
        sails.stopLocatingEngine();
    }

    @Test
    public void simulationFloorGivesItsOwnDistanceScale() throws Exception {
        SAILS sails = SampleBuilding.load();
        SampleBuilding.standAt(sails, "F1", 118.7803, 32.06005);
        // The distance is measured on F1 first. floors.get(1) is F2, and giving it a scale of 2.0
        // makes the same segment measure half as far once F2 is the simulated floor.
        double metres = sails.getMapDistanceByLngLat(118.7801, 32.0602, 118.7807, 32.0602);
        sails.engine.buildingData.floors.get(1).distanceScale = 2.0;
        sails.setSimulationFloor("F2");
        assertEquals(2.0, sails.getMapScale(), 0);
        assertEquals(metres / 2, sails.getMapDistanceByLngLat(118.7801, 32.0602, 118.7807, 32.0602), 1e-9);
    }

    @Test
    public void compassCalibrationCallbacks() throws Exception {
        SAILS sails = SampleBuilding.load();
        Radio.device();
        final List<String> events = new ArrayList<>();
        final float[] tilt = {0};
        sails.setMagneticCalibrationCallback(new SAILS.NeedMagneticCalibrationCallback() {
            @Override
            public void onCalibrationTiltAngleUpdated(float firstAngle, float secondAngle, List<Integer> values, int count) {
                tilt[0] = Math.max(tilt[0], secondAngle);
                if (!events.contains("tilt"))
                    events.add("tilt");
            }

            @Override
            public void onFinishCalibration() {
                events.add("finish");
            }

            @Override
            public void onNeedCalibration(int code) {
                events.add("need " + code);
            }
        });
        sails.setMode(SAILS.BLE_GFP_IMU);
        sails.startLocatingEngine();
        // an unreliable compass asks for calibration; tilting the phone reports the tilt
        for (int i = 0; i < 3; i++)
            Radio.stillNorth(0);
        for (int i = 0; i < 200; i++) {
            // Gravity split as 7 along y and 6.8 along z tilts the phone by atan(7/6.8), about
            // 46°, which easily passes the test's need for a tilt angle above 20°.
            Radio.sense(android.hardware.Sensor.TYPE_ACCELEROMETER, 3, 0f, 7f, 6.8f);
            Radio.sense(android.hardware.Sensor.TYPE_GYROSCOPE, 3, 0f, 0f, 0f);
            Radio.sense(android.hardware.Sensor.TYPE_MAGNETIC_FIELD, 0, 0f, 25f, -30f);
        }
        // a reliable compass ends it
        Radio.stillNorth(3);
        Radio.stillNorth(3);
        assertEquals("need 0", events.get(0));
        assertEquals("tilt", events.get(1));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(tilt[0] > 20);
        sails.stopLocatingEngine();
    }
}
