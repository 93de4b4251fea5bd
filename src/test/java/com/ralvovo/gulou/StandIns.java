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
        // The hospital API outside the sandboxes, so that standin.Billing reaches the copy that serves.
        Class.forName("standin.HospitalApi", true, ClassLoader.getSystemClassLoader()).getMethod("start").invoke(null);
        System.setProperty("standins.started", "true");
    }
}
