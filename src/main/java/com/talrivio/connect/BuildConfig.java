package com.talrivio.connect;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.talrivio.connect";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String VERSION_NAME = "1.2";
  public static final int VERSION_CODE = 102;
}
