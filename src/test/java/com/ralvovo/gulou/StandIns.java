package com.ralvovo.gulou;

/** Starts the stand-in servers that the app talks to (README, "Stand-ins"), once per JVM. */
public final class StandIns {
    private StandIns() {}

    public static synchronized void start() throws Exception {
        // Each Robolectric sandbox loads these classes anew, so "once per JVM" is kept in a
        // system property (java.lang.System is shared by all sandboxes).
        if (Boolean.getBoolean("standins.started"))
            return;
        standin.BuildingCloud.start();
        standin.ParseServer.start();
        standin.HospitalApi.start();
        System.setProperty("standins.started", "true");
    }
}
