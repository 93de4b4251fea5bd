package com.ralvovo.gulou;

/** Starts the stand-in servers that the app talks to (README, "Stand-ins"), once per JVM. */
public final class StandIns {
    private StandIns() {}

    public static synchronized void start() throws Exception {
    }
}
