/*
 * Holds build-time constants: the application id, build type, version code and name, a debug flag,
 * a Google API key, the directions endpoint URL and a timeout value.
 */
package com.renreto.bacameter;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.renreto.bacameter";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
  public static final String DIRECTION_URL_API = "https://maps.googleapis.com/maps/api/directions/json?" ;
  public static final int timeout = 30000 ;
}
