package com.belvoro.xyx;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hxsd.ltszz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ltsgz";
  public static final int VERSION_CODE = 20251110;
  public static final String VERSION_NAME = "1.0";
}
