package com.fenrovia.engine;

import com.ralvovo.gulou.StandIns;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test fixture for engine tests: the sample building of the building cloud stand-in
 * (stubs/server/data/building/sample01), loaded into a new SAILS through loadCloudBuilding.
 * Floors F1 (1) and F2 (2); stores A101 (Coffee), A102 (Books), B201 (Pharmacy), parking P1,
 * restroom WC2, stairs and elevator on both floors, boundary "Sample Hall".
 */
public final class SampleBuilding {
    public static final String ID = "sample01";

    private SampleBuilding() {}

    /** Starts the stand-ins and returns a SAILS (made on this Looper thread) with the building. */
    public static SAILS load() throws Exception {
        StandIns.start();
        SAILS sails = new SAILS(RuntimeEnvironment.getApplication());
        final String[] failure = {null};
        final CountDownLatch done = new CountDownLatch(1);
        sails.loadCloudBuilding("test-token", ID, new SAILS.OnFinishCallback() {
            @Override
            public void onFailed(String message) {
                failure[0] = message;
                done.countDown();
            }

            @Override
            public void onSuccess(String message) {
                done.countDown();
            }
        });
        if (!done.await(30, TimeUnit.SECONDS))
            throw new AssertionError("sample building not loaded");
        if (failure[0] != null)
            throw new AssertionError("sample building failed: " + failure[0]);
        return sails;
    }

    /** Simulation mode at the point on the floor, so the position getters return it. */
    public static void standAt(SAILS sails, String floor, double lon, double lat) {
        sails.setMode(SAILS.SIMULATION);
        sails.setSimulationFloor(floor);
        sails.setSimulationLongitude(lon);
        sails.setSimulationLatitude(lat);
    }

    public static LocationRegion region(SAILS sails, String label) {
        return sails.findRegionByLabel(label).get(0);
    }
}
