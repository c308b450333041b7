package com.baijiayun.livecore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baijiayun.livecore";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_LIBRARY = true;
  public static final int FLAVOR_INDEX = 1;
  public static final int VERSION_CODE = 20240307;
  public static final String VERSION_NAME_FULL = "2.6.8-rocky";
}
