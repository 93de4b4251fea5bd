package com.fenrovia.engine;

public final class BuildConfig {
	
	// The building cloud; BuildingClient sets it from the string resource sails_cloud_url.
	public static String cloud_url="http://127.0.0.1:8790";
	
	// fields from default config
	public static final String APPLICATION_ID = "com.fenrovia.engine";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "ipsmap";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";
	// Field from build type: release

	public static final boolean DEBUG = false;
	// Fields from product flavor: ipsmap
	public static final float PLAZA_TRACE_BOUND_ANGLE = 0.5f;
	public static final int MIN_POWER_LEVEL_1 = -100;
	public static final int MIN_POWER_LEVEL_FOR_GPS = -98;
	public static final float TRACE_BOUND_ANGLE = 45;
	public static final int STRONG_POWER_LEVEL_FOR_BEACON = -75;
	public static final int FIRST_WAITING_TIME = 2500;

}
