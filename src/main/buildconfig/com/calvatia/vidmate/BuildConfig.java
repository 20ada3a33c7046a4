package com.calvatia.vidmate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvatia.vidmate";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.2";
  public static final String SITE_URL = "${site.url}";
  public static final String REMOTE_CONFIG_URL = "${remote.config.url}";
}
