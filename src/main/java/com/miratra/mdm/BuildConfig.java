package com.miratra.mdm;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.miratra.mdm";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 63;

  public static final String VERSION_NAME = "0.11.15";

  public static final String MINI_STORE_PLAY_DISPENSER_URL = "";

  public static final String MINI_STORE_PLAY_CLIENT_TOKEN = "";
}
